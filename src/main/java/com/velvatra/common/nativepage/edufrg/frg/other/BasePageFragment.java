/*
 * Provides a base fragment that inflates a shared frame layout, swaps a subclass layout into its
 * content stub, and switches that content against an empty-data panel and a no-network panel that
 * is built on first use. onCreateView fixes the setup order: the subclass layout id, then
 * initWidget, initParams and setListener. Loading waits for two steps: setUserVisibleHint and
 * onActivityCreated each call prepareFetchData, and fetchData runs once both flags are set, then
 * not again unless forced. Page start and end go to Umeng analytics under a tag fixed in onCreate,
 * and one cached waiting dialog is shown and released through showWaiting and hideWaiting.
 */
package com.velvatra.common.nativepage.edufrg.frg.other;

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
import android.view.WindowManager;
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

/**
 * Fragment基类.
 *
 */
public abstract class BasePageFragment extends Fragment{

    /**
     * Set only from setUserVisibleHint; it is one of the three gates checked in prepareFetchData.
     */
    protected boolean isVisibleToUser;  //Fragment对用户可见的标记
    /**
     * Becomes true in onActivityCreated, after onCreateView has built the views, and is never
     * cleared in this class.
     */
    protected boolean isViewInitiated;  //Fragment的View加载完毕的标记
    /**
     * Set after the first fetchData call; while true, prepareFetchData skips fetching unless
     * forceUpdate is passed.
     */
    protected boolean isDataInitiated;
    /**
     * Root of the subclass layout inflated from the content stub, or null when initLayoutId
     * returns 0.
     */
    private View mContentView;
    private ViewStub mEmptyStub;
    /**
     * Container shown and hidden together with mNoDataView by the empty-data methods.
     */
    private LinearLayout no_data_ll;
    private TextView mNoDataView;
    private Dialog waitingDialog;
    private ViewStub mNetEmptyStub;
    /**
     * Inflated on the first showNetWorkOut call and reused after that; null means the no-network
     * panel has never been shown.
     */
    private View mNonetView;
    /**
     * Sticky empty-state text: once showCustomNoData stores a non-empty message, showNoData shows
     * it in place of its own argument.
     */
    private String showNoDataText = "";
    /**
     * Public switch checked by showWaiting; when false, no dialog is created or shown.
     */
    public boolean isActivityShow=true;
    /**
     * Argument key whose value, if present, becomes the analytics page tag.
     */
    public static final String UMENG_TAG = "UMENG_TAG";
    private String umengTag;
    /**
     * Read only when the waiting dialog is first created, so it fixes cancelability until
     * hideWaiting discards that dialog.
     */
    private boolean dialogCancleable = false;

    /***
     * 在view初始化完成之前调用初始化方法
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can run before the view exists; prepareFetchData then returns false until
        // onActivityCreated sets isViewInitiated.
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        prepareFetchData();
    }

    /**
     * 子类不操作
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag must be set here, before onResume reports it to MobclickAgent.
        initUM();
    }

    /**
     * 获取Umeng 标签统计
     *
     * @param
     */
    private void initUM() {
        Bundle mBundle = this.getArguments();
        if (mBundle!=null) {
            // If arguments exist but lack UMENG_TAG, the class name is used as the default.
            umengTag = mBundle.getString(UMENG_TAG, this.getClass().getName());
        } else {
            // Without arguments the tag is the class name, an underscore and the hash code of the
            // Class object, e.g. a class com.a.Home whose Class hashes to 42 gives com.a.Home_42.
            umengTag = String.format("%s_%d", this.getClass().getName(), this.getClass().hashCode());
        }
    }

    /**
     * 子类不操作
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the frame's root layout params are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_base, null);
        initViews(view,savedInstanceState);
        return view;
    }

    /**
     * 子类不操作
     *
     * @param view
     */
    private void initViews(View view,Bundle savedInstanceState) {
        ViewStub mContentStub = (ViewStub) view.findViewById(R.id.content_sub);
        no_data_ll = (LinearLayout) view.findViewById(R.id.no_data_ll);
        mNoDataView = (TextView) view.findViewById(R.id.nodata_sub);
        mNetEmptyStub = (ViewStub) view.findViewById(R.id.nonetwork_sub);
        mNonetView = null;
        // The content stub must be inflated before initWidget, which receives the result;
        // initWidget gets null when initLayoutId returns 0.
        mContentView = setLayout(mContentStub, initLayoutId());
        // initWidget, initParams and setListener run in this fixed order, so later steps can rely
        // on widgets already found.
        this.initWidget(mContentView,savedInstanceState);
        this.initParams();
        this.setListener();
    }

    /**
     * 子类不操作
     *
     * @param mStub 外部布局
     * @return 内部布局
     */
    private View setLayout(ViewStub mStub, int layoutId) {
        // A layout id of 0 leaves the stub uninflated and returns null.
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            // ViewStub.inflate replaces the stub in its parent and returns the inflated root; a
            // stub can be inflated only once.
            return mStub.inflate();
        }
        return null;
    }

    /**
     * 初始化视图并且Fragment对用户可见的时候再加载数据
     * 子类不操作
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setting the flag before the check lets a fragment already marked visible load its data
        // now.
        isViewInitiated = true;
        prepareFetchData();
    }

    /**
     * 在满足初始化View以及用户可见的情况下才去加载数据
     *
     * @return
     */
    public boolean prepareFetchData() {
        return prepareFetchData(false);
    }

    /**
     * 加载数据
     */
    public abstract void fetchData();

    /**
     * 是否强制执行刷新操作
     * forceUpdate
     **/
    public boolean prepareFetchData(boolean forceUpdate) {
        // All three must hold: visible, views ready, and either not yet loaded or forced. E.g.
        // visible, ready, loaded and force false gives false; the same with force true calls
        // fetchData again.
        if (isVisibleToUser && isViewInitiated && (!isDataInitiated || forceUpdate)) {
            fetchData();
            // Set only after fetchData returns, so an exception thrown from fetchData leaves it
            // false and a later call retries.
            isDataInitiated = true;
            return true;
        }
        return false;
    }

    /**
     * 加载数据
     */
    protected abstract void loadData();

    /**
     * 获取布局ID
     *
     * @return
     */
    protected abstract int initLayoutId();

    /**
     * 子类UI操作
     *
     * @param savedInstanceState
     */
    protected abstract void initWidget(View view,Bundle savedInstanceState);

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * 点击事件监听
     */
    protected abstract void setListener();

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd are paired on resume and pause with the same tag from initUM.
        MobclickAgent.onPageStart(umengTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umengTag);
    }

    /**
     * 无参数跳转页面
     *
     * @param clazz
     */
    public void skipToActivity(Class<?> clazz) {
        // Every skipToActivity overload delegates to SkipActivity bound to getContext(); they
        // differ only in how extras are passed.
        SkipActivity.get(getContext()).skipToActivity(clazz);
    }

    /**
     * 单个参数跳转页面 -这个方法用于String跳转
     *
     * @param clazz 页面
     * @param key   参数key
     * @param value 参数value
     */
    public void skipToActivity(Class<?> clazz, String key, Serializable value) {
        SkipActivity.get(getContext()).skipToActivity(clazz, key, value);
    }

    /**
     * 多个参数跳转页面
     *
     * @param clazz 页面
     * @param key   参数key
     * @param bundle   参数Bundle
     */
    public void skipToActivity(Class<?> clazz, String key, Bundle bundle) {
        SkipActivity.get(getContext()).skipToActivity(clazz, key, bundle);
    }

    /**
     * 多个参数跳转页面
     *
     * @param clazz 页面
     * @param keys  参数keys集合
     * @param vals  参数values集合
     */
    public void skipToActivity(Class<?> clazz, String[] keys, String[] vals) {
        SkipActivity.get(getContext()).skipToActivity(clazz, keys, vals);
    }

    /**
     * 有参数和bean对象跳转页面
     *
     * @param clazz   页面
     * @param keys    参数keys集合
     * @param vals    参数values集合
     * @param beanKey key
     * @param bean    对象
     */
    public void skipToActivity(Class<?> clazz, String[] keys, String[] vals, String beanKey, Serializable bean) {
        SkipActivity.get(getContext()).skipToActivity(clazz, keys, vals, beanKey, bean);
    }

    /**
     * 返回子布局View
     * @return
     */
    public View getmContentView() {
        return mContentView;
    }

    /**
     * 改变fragment 背景
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
            // Changes the alpha of the host activity's window, not of the fragment view;
            // getActivity() is dereferenced, so the fragment must be attached.
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha; //0.0-1.0
            // Only exactly 1 clears FLAG_DIM_BEHIND; any other value, e.g. 0.5, sets it.
            if (bgAlpha == 1) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 显示默认的等待弹框
     *
     */
    protected void showWaiting(String text) {
        // Does nothing when the isActivityShow switch is off or the fragment has no activity.
        if (!isActivityShow || getActivity() == null) {
            return;
        }
        // One dialog is created and reused across calls until hideWaiting nulls it; later calls
        // only change its text.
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
        // A null or empty text falls back to the built-in loading message.
        msg.setText(TextUtils.isEmpty(text) ? "正在加载中..." : text);
        // Shows only while the activity is neither finishing nor destroyed; the text is updated
        // either way.
        if (isValidContext(getActivity())) {
            waitingDialog.show();
            waitingDialog.setCanceledOnTouchOutside(false);
        }
    }
    /**
     * 显示默认的等待弹框
     * 传入返回是否可点击状态
     * 设置dialogCancleable.
     * @param text
     * @param dialogCancleable
     */
    protected void showWaiting(String text,boolean dialogCancleable) {
        // Takes effect only if no waiting dialog exists yet, since cancelability is applied at
        // creation.
        this.dialogCancleable=dialogCancleable;
        showWaiting(text);
    }
    /**
     * 隐藏默认的等待弹框
     */
    protected void hideWaiting() {
        if (waitingDialog != null) {
            // If the activity is finishing but not yet destroyed, the dialog is dismissed; it is released in every case.
            if (isValidContext(getActivity())) {
                waitingDialog.cancel();
            } else if (waitingDialog.isShowing() && getActivity() != null && !getActivity().isDestroyed()) {
                waitingDialog.dismiss();
            }
            // Dropping the reference makes the next showWaiting build a new dialog using the
            // current dialogCancleable.
            waitingDialog = null;
        }
    }

    /**
     * 判断Activity是否销毁
     * @param context
     * @return
     */
    private boolean isValidContext(Context context){
        // Expects an Activity or null; callers here pass getActivity().
        final Activity activity = (Activity) context;
        if (activity != null) {
            // Valid means neither destroyed nor finishing; a finishing activity counts as invalid
            // even before it is destroyed.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                return true;
            }
            Log.i("hellowithinfo:","Activity is invalid. isDestoryed-->"+activity.isDestroyed() +" isFinishing-->"+activity.isFinishing());
            return false;
        } else {
            return false;
        }
    }

    /**
     * 当执行加载方法,并未获取到数据的时候进行提示
     *
     */
    protected void showNoData(String emptyMsg) {
        // The no-network panel is hidden first so only the empty-data panel shows in place of the
        // hidden content.
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);

        }
        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // A stored custom message wins over emptyMsg; with neither, the text is set to an empty
        // string.
        if (!showNoDataText.equals("")) {
            mNoDataView.setText(showNoDataText);
        } else {

            mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
        }
    }

    /**
     * 显示计划空数据样式
     *
     * @param emptyMsg 空内容显示
     * @param location 图片位置，值为1=左，2=上，3=右，4=下
     *
     */
    protected void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        // hideNoData restores the content, then the next lines hide it again, leaving the
        // empty-data panel with the image.
        hideNoData();
        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // Resources are read only while attached; if not, the text is still set but no image is
        // attached.
        if ( isAdded()) {
            Drawable drawable = getResources().getDrawable(PhotoId);
// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Locations 1 to 4 put the image left, top, right or bottom; any other value leaves
            // the current drawables as they are, though the 15 px padding is still set.
            if (location == 1) {
                mNoDataView.setCompoundDrawables(drawable, null, null, null);
            } else if (location == 2) {
                mNoDataView.setCompoundDrawables(null, drawable, null, null);
            } else if (location == 3) {
                mNoDataView.setCompoundDrawables(null, null, drawable, null);
            } else if (location == 4) {
                mNoDataView.setCompoundDrawables(null, null, null, drawable);
            }
            mNoDataView.setCompoundDrawablePadding(15);
        }
        // Stored so later showNoData calls repeat this message.
        showNoDataText = TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg;
        mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }

    protected void showDefaultNoData() {
        // The string resource needs an attached fragment; otherwise an inline message is used.
        if (isAdded()) {
            showNoData(getContext().getResources().getString(R.string.no_data));
        } else {
            showNoData("暂无相关数据哦～～");
        }
    }

    /**
     * 当执行加载方法,提示成功的时候进行提示
     * show Message
     */
    protected void hideNoData() {
        // Shows the content and hides both the no-network and empty-data panels, skipping any
        // panel not yet created.
        if (mNonetView != null) mNonetView.setVisibility(View.GONE);

        mContentView.setVisibility(View.VISIBLE);
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
            no_data_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 构造显示无网络布局
     */
    protected boolean showNetError() {
//        判别网络是否在连接
        if (!AppUtil.checkNetState(getContext())) {
            // The switch is posted to mHandler, so the panels change on a later pass of the
            // message loop while the result returns at once: true means no network.
            this.mHandler.sendEmptyMessage(SHOW_NET_ERROR);
            return true;
        } else {
            this.mHandler.sendEmptyMessage(SHOW_NET_RIGHT);
            return false;
        }
    }

    protected boolean showNetErrorToast() {
        //       判别网络是否在连接
        if (!AppUtil.checkNetState(getContext())) {
            // Only shows a toast and never touches the layout; returns true when there is no
            // network.
            ToastManager.getInstance(getContext()).show("无法连接网络，请检查网络配置");
            return true;
        } else {
            return false;
        }
    }

    public TextView getmNoDataView() {
        return mNoDataView;
    }

    /**
     * Message codes for mHandler; only SHOW_NET_ERROR and SHOW_NET_RIGHT are sent and handled in
     * this class.
     */
    private static final int SHOW_WAITING = 1;
    private static final int HIDE_WAITING = 2;
    private static final int SHOW_NO_DATA = 3;
    private static final int HIDE_NO_DATA = 4;
    private static final int SHOW_NET_ERROR = 5;
    private static final int SHOW_NET_RIGHT = 6;

    /**
     * 主线程Handler
     * 页面状态
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 显示网络错误布局
                case SHOW_NET_ERROR:
                    showNetWorkOut();
                    // The waiting dialog is released together with showing the no-network panel,
                    // so a loading dialog does not stay on top of it.
                    hideWaiting();
                    break;
                // 显示网络正常布局
                case SHOW_NET_RIGHT:
                    showNetWorkOn();
                    break;
            }
        }
    };

    private void showNetWorkOn() {
        // Hides the no-network panel if it was ever inflated and shows the content again; the
        // empty-data panel is left as it was.
        if (mNonetView != null) mNonetView.setVisibility(View.GONE);

        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无网络布局
     */
    protected void showNetWorkOut() {
        mContentView.setVisibility(View.GONE);
        // The stub is inflated once; later calls only make the cached panel visible.
        if (mNonetView == null) {
            if (mNetEmptyStub != null) {
                mNonetView = mNetEmptyStub.inflate();
                ImageView nonet_img = (ImageView) mNonetView.findViewById(R.id.nonet_img);
                // The image shown depends on whether the client type is TEACHER.
                if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                    nonet_img.setImageResource(R.drawable.net_work_out);
                } else {
                    nonet_img.setImageResource(R.drawable.net_work_out1);
                }
            } else {

                mNonetView.setVisibility(View.VISIBLE);
            }
        } else {
            mNonetView.setVisibility(View.VISIBLE);
        }
        // The retry listener is set again on every call, replacing the previous one, and calls
        // tryLoadDataAgin, which does nothing unless a subclass overrides it.
        mNonetView.findViewById(R.id.load_agin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadDataAgin();
            }
        });
    }

    /**
     * 无网络环境下尝试重新加载
     **/
    public void tryLoadDataAgin(){

    }
}
