/*
 * Base fragment that puts a subclass's content layout inside a shell with a no-data text and a
 * lazily built offline view. onCreateView inflates the shell and fills the content stub, then
 * calls initWidget, initParams and setListener in that order. Visibility is tracked through
 * setUserVisibleHint and onViewCreated, so onFragmentFirstVisible fires once per instance and
 * onFragmentVisibleChange fires on transitions. The flags are reset in onCreate and onDestroy. A
 * lazily created waiting dialog, the no-data state and the network state each switch the content
 * view's visibility. Page start and end are reported to Umeng analytics under a tag taken from the
 * arguments.
 */
package com.velvatra.common.nativepage.edufrg.frg.nolazyloading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public abstract class BaseNoLazyLoadingFragment extends Fragment {

    private static final String TAG = BaseNoLazyLoadingFragment.class.getSimpleName();
    /**
     * Argument key under which a caller may give the page name used for analytics.
     */
    public static final String UMENG_TAG = "UMENG_TAG";

    private View rootView;

    /**
     * True until onFragmentFirstVisible has fired. It is set back to true by initVariable.
     */
    private boolean isFirstVisible;
    private boolean isFragmentVisible;
    /**
     * When true, which is the default set by initVariable, super.onViewCreated receives the first
     * stored rootView instead of the new view.
     */
    private boolean isReuseView;

    private View mContentView;

    private static final int SHOW_WAITING = 1;
    private static final int HIDE_WAITING = 2;
    private static final int SHOW_NO_DATA = 3;
    private static final int HIDE_NO_DATA = 4;
    private static final int SHOW_NET_ERROR = 5;
    /**
     * SHOW_NET_ERROR and SHOW_NET_RIGHT are the codes that showNetError posts and mHandler acts
     * on.
     */
    private static final int SHOW_NET_RIGHT = 6;
    /**
     * Created lazily by showWaiting and nulled by hideWaiting, so each show after a hide builds a
     * new dialog and reads dialogCancleable again.
     */
    private Dialog waitingDialog;

    private LinearLayout no_data_ll;
    private TextView mNoDataView;
    /**
     * Built from mNetEmptyStub on the first offline display and reused after that. initViews sets
     * it back to null for each new view.
     */
    private View mNonetView;
    private ViewStub mEmptyStub;

    private ViewStub mNetEmptyStub;
    /**
     * Set by showCustomNoData. While it is non-empty, it replaces the text passed to later
     * showNoData calls.
     */
    private String showNoDataText = "";

    //umeng统计所用的字段
    private String umengTag;

    /**
     * While false, showWaiting does nothing.
     */
    public boolean isActivityShow = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is only recorded. onViewCreated replays it once the view
        // is there.
        if (rootView == null) {
            return;
        }
        // The first-visible hook runs before the visible-change hook. For example, true followed
        // by false gives onFragmentFirstVisible, then change(true), then change(false).
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // The hidden callback fires only after a visible state, so repeated false hints report
        // nothing. Repeated true hints report true each time.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUM reads the arguments, so they must be set before onCreate, as with setArguments
        // right after construction.
        initUM();
        initVariable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes on the shell's root are not applied.
        View fragmentView = inflater.inflate(R.layout.fragment_base, null);
        initViews(fragmentView, savedInstanceState);
        return fragmentView;
    }

    /**
     * Runs inside onCreateView. All three subclass hooks therefore finish before onViewCreated
     * fires any visibility callback.
     */
    private void initViews(View view, Bundle savedInstanceState) {
        ViewStub contentStub = view.findViewById(R.id.content_sub);
        no_data_ll = view.findViewById(R.id.no_data_ll);
        mNoDataView = view.findViewById(R.id.nodata_sub);
        mNetEmptyStub = view.findViewById(R.id.nonetwork_sub);
        mNonetView = null;

        // Null when initLayoutId() returns 0. showCustomNoData, hideNoData and the network views
        // then dereference a null content view.
        mContentView = setLayout(contentStub, initLayoutId());

        initWidget(mContentView, savedInstanceState);
        initParams();
        setListener();
    }


    /**
     * A layout id of 0 leaves the stub uninflated. ViewStub.inflate swaps the stub for the layout
     * and can only run once per stub.
     */
    private View setLayout(ViewStub stub, int layoutId) {
        if (layoutId != 0) {
            stub.setLayoutResource(layoutId);
            return stub.inflate();
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // rootView is cleared only by initVariable, not by onDestroyView. A view recreated on the
        // same instance therefore skips this block and does not fire the first-visible hook again.
        if (rootView == null) {
            rootView = view;
            // Covers a fragment that is already visible when its view appears, since
            // setUserVisibleHint returned early before that.
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        super.onViewCreated(isReuseView ? rootView : view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the visibility flags so a reused instance starts over as never shown.
        initVariable();
    }

    private void initUM() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With arguments but no UMENG_TAG, the class name is the tag.
            umengTag = bundle.getString(UMENG_TAG, getClass().getName());
        } else {
            // Uses the class name, an underscore and the hash of the Class object. Every instance
            // of the same class gets the same tag.
            umengTag = String.format("%s_%d", getClass().getName(), getClass().hashCode());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same tag, so each resume/pause pair
        // records one page visit.
        MobclickAgent.onPageStart(umengTag);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umengTag);
    }

    private void initVariable() {
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    /**
     * Passing false makes onViewCreated hand the current view to super rather than the first
     * stored one.
     */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }


    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    protected void onFragmentFirstVisible() {

    }

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    /**
     * 内容布局的ID，为0时不加载内容布局
     *
     * @return 布局ID
     */
    protected abstract int initLayoutId();

    /**
     * 内容布局加载后初始化控件
     *
     * @param rootView
     * @param savedInstanceState
     */
    protected abstract void initWidget(View rootView, Bundle savedInstanceState);

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * 视图初始化完毕之后，为View添加事件
     */
    protected abstract void setListener();

    /**
     * 跳转到指定Activity
     *
     * @param clazz
     */
    public void skipToActivity(Class<?> clazz) {
        SkipActivity.get(getContext()).skipToActivity(clazz);
    }

    /**
     * 跳转到指定Activity，并带有自定义参数
     *
     * @param clazz
     * @param extraName
     * @param extraData
     */
    public void skipToActivity(Class<?> clazz, String extraName, Serializable extraData) {
        SkipActivity.get(getContext()).skipToActivity(clazz, extraName, extraData);
    }

    /**
     * 跳转到指定Activity，并带有Bundle参数
     *
     * @param clazz
     * @param extraName
     * @param extraData
     */
    public void skipToActivity(Class<?> clazz, String extraName, Bundle extraData) {
        SkipActivity.get(getContext()).skipToActivity(clazz, extraName, extraData);
    }

    /**
     * 跳转到指定Activity，并带有自定义参数
     *
     * @param clazz
     * @param extraName
     * @param extraData
     */
    public void skipToActivity(Class<?> clazz, String[] extraName, String[] extraData) {
        SkipActivity.get(getContext()).skipToActivity(clazz, extraName, extraData);
    }

    /**
     * 跳转到指定Activity，并带有自定义参数及序列化数据
     *
     * @param clazz
     * @param extraNames
     * @param extraDatas
     * @param key
     * @param bundle
     */
    public void skipToActivity(Class<?> clazz, String[] extraNames, String[] extraDatas, String key, Serializable bundle) {
        SkipActivity.get(getContext()).skipToActivity(clazz, extraNames, extraDatas, key, bundle);
    }


    /**
     * Needs an attached activity. The dialog is shown only while that activity is neither
     * finishing nor destroyed.
     */
    protected void showWaiting(String showText) {
        if (!isActivityShow || getActivity() == null) {
            return;
        }
        // The dialog is built once, and its cancelable flag is fixed at that point. A later
        // showWaiting(text, cancelable) does not change a dialog that already exists.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);

            if (!dialogCancleable) {
                waitingDialog.setCancelable(false);
            } else {
                waitingDialog.setCancelable(true);
            }

        }

        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // A null or empty text falls back to the default loading message.
        msg.setText(TextUtils.isEmpty(showText) ? "正在加载中..." : showText);
        if (isValidContext(getActivity())) {
            waitingDialog.show();
            waitingDialog.setCanceledOnTouchOutside(false);  //点击外部不能取消
        }

    }

    private boolean dialogCancleable = false;

    protected void showWaiting(String showText, boolean cancelable) {
        // Takes effect only when the next showWaiting creates the dialog.
        dialogCancleable = cancelable;
        showWaiting(showText);
    }

    protected void hideWaiting() {
        // If the activity is finishing but not yet destroyed, the dialog is dismissed; it is released in every case.
        if (waitingDialog != null) {
            if (isValidContext(getActivity())) {
                waitingDialog.cancel();
            } else if (waitingDialog.isShowing() && getActivity() != null && !getActivity().isDestroyed()) {
                waitingDialog.dismiss();
            }
            waitingDialog = null;
        }

    }

    /**
     * 检查Activity是否被销毁
     *
     * @param context 上下文
     * @return
     */
    private boolean isValidContext(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                return true;
            } else {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
                return false;
            }
        }
        return false;
    }

    /**
     * Hides the offline view and the content, then shows the message. A stored custom text from
     * showCustomNoData takes precedence over showText.
     */
    protected void showNoData(String showText) {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        if (mContentView != null) {
            mContentView.setVisibility(View.GONE);
        }
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        if (!showNoDataText.equals("")) {
            mNoDataView.setText(showNoDataText);
        } else {
            mNoDataView.setText(TextUtils.isEmpty(showText) ? "" : showText);
        }
    }

    /**
     * Location codes 1 to 4 put the icon left, top, right or bottom. Any other value leaves the
     * TextView's current icons unchanged.
     */
    protected void showCustomNoData(String showText, int loaction, int PhotoId) {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        // hideNoData makes the content visible, and the next line hides it again, so the content
        // ends up gone.
        hideNoData();
        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // getResources needs the fragment attached, so the icon is set only while added.
        if (isAdded()) {
            Drawable drawable = getResources().getDrawable(PhotoId);
            // setCompoundDrawables draws nothing unless bounds are set, so the drawable's own
            // minimum size is used.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            if (loaction == 1) {
                mNoDataView.setCompoundDrawables(drawable, null, null, null); //设置左图标
            } else if (loaction == 2) {
                mNoDataView.setCompoundDrawables(null, drawable, null, null); //设置上图标
            } else if (loaction == 3) {
                mNoDataView.setCompoundDrawables(null, null, drawable, null); //设置右图标
            } else if (loaction == 4) {
                mNoDataView.setCompoundDrawables(null, null, null, drawable); //设置下图标
            }
            mNoDataView.setCompoundDrawablePadding(15);
        }
        // Stored so later showNoData calls reuse this text. An empty text clears the stored value.
        showNoDataText = TextUtils.isEmpty(showText) ? "" : showText;
        mNoDataView.setText(TextUtils.isEmpty(showText) ? "" : showText);
    }

    protected void showDefaultNoData() {
        // When not attached, a built-in literal replaces the string resource, which would need
        // getResources.
        if (isAdded()) {
            showNoData(getContext().getResources().getString(R.string.no_data));
        } else {
            showNoData("暂无相关数据哦～～");
        }
    }

    protected void hideNoData() {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        // Brings the content back and hides both the no-data text and its container.
        mContentView.setVisibility(View.VISIBLE);
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
            no_data_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示网络断开的提示界面
     * 在网络改变或恢复时都调用此方法来判断是否显示网络断开的提示页面
     *
     * @return true表示显示网络断开的提示页面，false表示不显示
     */
    protected boolean showNetError() {
        if (!AppUtil.checkNetState(getContext())) {//网络不可用，显示网络断开页面
            mHandler.sendEmptyMessage(SHOW_NET_ERROR);
            return true;
        } else {//网络可用，则显示与原布局一致
            mHandler.sendEmptyMessage(SHOW_NET_RIGHT);
        }
        return false;
    }

    /**
     * Shows only a toast, with no change to the views.
     */
    protected boolean showNetErrorToast() {
        if (!AppUtil.checkNetState(getContext())) {
            ToastManager.getInstance(getContext()).show("无法连接网络，请检查网络配置");
            return true;
        }
        return false;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the posted view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SHOW_NET_ERROR:
                    showNetWorkOut();
                    // The offline state also closes any waiting dialog.
                    hideWaiting();
                    break;

                case SHOW_NET_RIGHT:
                    showNetWorkOn();
                    break;

                default:
                    break;
            }
        }

    };

    public TextView getmNoDataView() {
        return mNoDataView;
    }

    private void showNetWorkOn() {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * On the first offline display the stub is inflated, and the image is chosen by client type:
     * teacher gets one picture, every other type gets the other.
     */
    protected void showNetWorkOut() {
        mContentView.setVisibility(View.GONE);
        if (mNonetView == null) {
            if (mNetEmptyStub != null) {
                mNonetView = mNetEmptyStub.inflate();
                ImageView iv = mNonetView.findViewById(R.id.nonet_img);
                if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                    iv.setImageResource(R.drawable.net_work_out);
                } else {
                    iv.setImageResource(R.drawable.net_work_out1);
                }
            } else {
                mNonetView.setVisibility(View.VISIBLE);
            }
        } else {
            mNonetView.setVisibility(View.VISIBLE);
        }
        //点击重新加载
        mNonetView.findViewById(R.id.load_agin)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tryLoadDataAgin();
                    }
                });
    }

    /**
     * Called by the reload button on the offline view. It does nothing unless a subclass overrides
     * it.
     */
    public void tryLoadDataAgin() {
    }
}
