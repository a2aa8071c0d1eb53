/*
 * Base fragment that turns view creation and setUserVisibleHint calls into a one-time
 * first-visible callback and repeated visibility-change callbacks for subclasses. It reports page
 * start and end to Umeng analytics under a per-page tag. It also offers shared UI helpers: a
 * lazily built waiting dialog, a no-data text view, a network-error view inflated from a stub, and
 * activity navigation through SkipActivity. The visibility state lives in isFirstVisible,
 * isFragmentVisible and rootView, which initVariable resets together in onCreate and onDestroy.
 * Network checks post messages to mHandler, which swaps the error view and the content view, and
 * the error view's retry button calls tryLoadDataAgin for subclasses to override.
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
import android.view.View;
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

public abstract class BaseNoLazyLoadingNoContentCfFragment extends Fragment {
    /**
     * 日志输出标志
     **/
    private static final String TAG = BaseNoLazyLoadingNoContentCfFragment.class.getSimpleName();
    private static final int SHOW_WAITING = 1;
    private static final int HIDE_WAITING = 2;
    private static final int SHOW_NO_DATA = 3;
    private static final int HIDE_NO_DATA = 4;
    /**
     * Message codes handled by mHandler; SHOW_NET_ERROR also dismisses the waiting dialog.
     */
    private static final int SHOW_NET_ERROR = 5;
    private static final int SHOW_NET_RIGHT = 6;
    /** 是否第一次可见 */
    private boolean isFirstVisible;
    /** 当前Fragment 是否可见 */
    private boolean isFragmentVisible;
    /** Fragment 视图是否可复用，避免 Fragment 视图被重新创建 */
    private boolean isReuseView;
    /** Fragment 视图，避免重复创建视图 */
    private View rootView;

    private View mNonetView;
    private ViewStub mNetEmptyStub;
    private ViewStub mEmptyStub;
    private View mContentView;
    private TextView mNoDataView;
    private LinearLayout no_data_ll;
    /**
     * Text saved by showCustomNoData; when it is non-empty it takes priority over the message
     * passed to showNoData.
     */
    private String showNoDataText = "";

    /**
     * Public switch read by showWaiting: while it is false, no dialog is built or shown.
     */
    public boolean isActivityShow = true;

    /**
     * 初始化UM统计页面信息
     */
    public static final String UMENG_TAG = "UMENG_TAG";
    /**
     * Page name passed to both MobclickAgent.onPageStart and onPageEnd, so start and end are
     * reported under the same value; it is set once in onCreate.
     */
    private String umengTag;
    private Dialog waitingDialog;
    /**
     * Read only when the dialog is built, so a change takes effect on the next dialog created
     * after hideWaiting has cleared waitingDialog.
     */
    private boolean dialogCancleable = false;

    /** 在主线程切换网络错误视图与内容视图 */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the looper of the thread that constructed the
            // fragment, so these view changes run there even when showNetError is called from
            // elsewhere.
            switch (msg.what) {
                case SHOW_NET_ERROR:
                    showNetWorkOut();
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

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated there is no view to act on; onViewCreated replays the visible case
        // from getUserVisibleHint, so a hint received earlier is not lost.
        if (rootView == null) return;
        // 如果是第一次可见，则执行懒加载
        if (isFirstVisible && isVisibleToUser) {
            onFragmentFirstVisible();
            isFirstVisible = false;
        }
        // Each visible hint fires onFragmentVisibleChange(true), even when the fragment is already
        // visible; on the first one it comes after onFragmentFirstVisible.
        if (isVisibleToUser) {
            onFragmentVisibleChange(true);
            isFragmentVisible = true;
            return;
        }
        // 如果之前可见，设置变量并回调更改可见方法
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUM();
        initVariable();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // rootView is only cleared in onCreate and onDestroy, so a view created again after
        // onDestroyView keeps the first view here and does not replay the visibility callbacks.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstVisible) {
                    onFragmentFirstVisible();
                    isFirstVisible = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        // 根据用户设置是否重用视图
        super.onViewCreated(isReuseView ? rootView : view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the visibility flags and drops rootView, so a reused instance starts again with a
        // first-visible callback.
        initVariable();
    }

    /**
     * 设置UM统计页面信息
     */
    private void initUM() {
        Bundle mBundle = getArguments();
        if (null != mBundle) {
            // With arguments present, the tag is the UMENG_TAG value, or the class name when that
            // key is missing.
            umengTag = mBundle.getString(UMENG_TAG, getClass().getName());
        } else {
            // With no arguments, the tag is the full class name, an underscore and the Class
            // object's hash code in decimal; that value is the same for every instance of the
            // class in one process.
            umengTag = String.format("%s_%d", getClass().getName(), getClass().hashCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(umengTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(umengTag);
    }

    /** 初始化变量 */
    private void initVariable() {
        // Restores the defaults: first-visible pending, not visible, no saved view, view reuse on.
        isFirstVisible = true;
        isFragmentVisible = false;
        rootView = null;
        isReuseView = true;
    }

    /** 设置是否使用 view 的复用，默认开启 */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    /** 当前 Fragment 可见状态发生变化时会回调该方法，如果当前第一次可见， 只会在 {@link #onFragmentFirstVisible()} 之后回调 <br/>
     * 可在该回调方法里进行一些ui显示与隐藏 */
    protected void onFragmentVisibleChange(boolean isVisible) {}

    /** 在 {@link #onFragmentVisibleChange(boolean)} 之前调用该方法 <br/>
     * 一般在初始化 view 之后，即 {@link #onViewCreated(View, Bundle)} 调用 <br/>
     * 在这里可以进行一些数据加载操作 */
    protected void onFragmentFirstVisible() {}

    /** 判断 Fragment 是否可见 */
    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }


    /**
     * 路由跳转
     * @param clazz
     */
    public void skipToActivity(Class<?> clazz){
        SkipActivity.get(this.getContext()).skipToActivity(clazz);
    }

    /**
     * 路由跳转
     * @param clazz 目标类
     * @param key  key值
     * @param value 数据
     */
    public void skipToActivity(Class<?> clazz,String key,Serializable value){
        SkipActivity.get(this.getContext()).skipToActivity(clazz,key,value);
    }

    /**
     * 路由跳转
     * @param clazz 目标类
     * @param key  key值
     * @param value 数据
     */
    public void skipToActivity(Class<?> clazz,String key,Bundle value){
        SkipActivity.get(this.getContext()).skipToActivity(clazz,key,value);
    }

    /**
     * 路由跳转
     * @param clazz 目标类
     * @param keys  key值 可以是多个
     * @param values 数据 可以是多个
     */
    public void skipToActivity(Class<?> clazz,String[] keys,String[] values){
        SkipActivity.get(this.getContext()).skipToActivity(clazz,keys,values);
    }


    /**
     * 路由跳转
     * @param clazz 目标类
     * @param keys  key值 可以是多个
     * @param values 数据 可以是多个
     */
    public void skipToActivity(Class<?> clazz,String[] keys,String[] values,String bundle_key,Serializable bundle){
        SkipActivity.get(this.getContext()).skipToActivity(clazz,keys,values,bundle_key,bundle);
    }


    /**
     * 展示等待框
     */
    protected void showWaiting(String text) {
        if (!isActivityShow) {
            return;
        }
        // The dialog is built once and kept until hideWaiting clears it; its cancelable setting is
        // fixed at that point from dialogCancleable.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(this.getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            if (!dialogCancleable) {
                waitingDialog.setCancelable(false); // 设置是否可以通过点击Back键取消
            } else {
                waitingDialog.setCancelable(true);//设置点击屏幕Dialog不消失，点击back消失
            }
        }

        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText(TextUtils.isEmpty(text) ? "正在加载中..." : text);
        // The dialog is shown only while the hosting activity is neither finishing nor destroyed;
        // otherwise the dialog object is still kept for later.
        if (isValidContext(this.getActivity())) {
            waitingDialog.show();
            // Touches outside never dismiss it, whatever the Back-key setting.
            waitingDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * @param text             提示文字
     * @param dialogCancleable 加载对话框是否可以通过Back键取消
     */
    protected void showWaiting(String text, boolean dialogCancleable) {
        // The flag is stored before delegating, but an already built dialog keeps its earlier
        // cancelable setting.
        this.dialogCancleable = dialogCancleable;
        showWaiting(text);
    }

    /**
     * 取消等待框
     */
    protected void hideWaiting() {
        // If the activity is no longer valid, the dialog is neither cancelled nor released, so
        // waitingDialog stays set.
        if (waitingDialog != null && isValidContext(this.getActivity())) {
            waitingDialog.cancel();
            // Clearing the reference makes the next showWaiting build a fresh dialog.
            waitingDialog = null;
        }
    }


    /**
     * 防止Activity finished 显示Dialog 报错异常的问题
     */
    private boolean isValidContext(Context c) {
        // Callers pass getActivity(), which is an Activity or null, so the cast holds; null yields
        // false.
        Activity a = (Activity) c;
        if (a != null) {
            if (!a.isDestroyed() && !a.isFinishing()) {
                return true;
            } else {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 显示空视图
     */
    protected void showNoData(String emptyMsg) {
        // Only the network view is null-checked here; the content view, the text view and its
        // layout are used directly.
        if (null != mNonetView) {
            mNonetView.setVisibility(View.GONE);
        }

        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // For example, after showCustomNoData("空", 2, id), a call to showNoData("other") still
        // shows 空, because the saved text wins until showCustomNoData is called with an empty
        // message.
        if (!showNoDataText.equals("")) {
            mNoDataView.setText(showNoDataText);
        } else {
            mNoDataView.setText(!TextUtils.isEmpty(emptyMsg) ? emptyMsg : "");
        }
    }


    /**
     * 显示带图片以及文字的无数据界面
     */
    protected void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        if (null != mNonetView) {
            mNonetView.setVisibility(View.GONE);
        }
        // hideNoData makes the content visible just before the next line hides it again; the net
        // effect is that only the no-data views show.
        hideNoData();
        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // getResources needs the fragment attached; when it is detached, the text is still set but
        // no image is added.
        if (isAdded()) {
            // setCompoundDrawables draws with the drawable's own bounds, which is why the bounds
            // are set from its minimum size before use.
            Drawable drawable = getResources().getDrawable(PhotoId);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // location picks the side in setCompoundDrawables order: 1 left, 2 top, 3 right, 4
            // bottom; any other value adds no image but still sets the 15-pixel padding.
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
        // The message is saved so that later showNoData calls keep it; an empty message clears the
        // override.
        showNoDataText = TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg;
        mNoDataView.setText(!TextUtils.isEmpty(emptyMsg) ? emptyMsg : "");
    }

    protected void showDefaultNoData() {
        // Reading the string resource needs an attached context; when the fragment is detached,
        // the literal fallback is used.
        if (this.isAdded()) {
            showNoData(this.getContext().getResources().getString(R.string.no_data));
        } else {
            showNoData("暂无相关数据哦～～");
        }

    }

    /**
     * 隐藏空视图
     */
    protected void hideNoData() {
        if (null != mNonetView) {
            mNonetView.setVisibility(View.GONE);
        }

        mContentView.setVisibility(View.VISIBLE);
        // The text view is null-checked here, and no_data_ll is assumed to be present along with
        // it.
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
            no_data_ll.setVisibility(View.GONE);
        }
    }


    protected boolean showNetError() {
        boolean mIsOut = false;
        // Returns true when offline; the view switch is posted, so it happens after this call
        // returns, while callers can act on the result at once.
        if (!AppUtil.checkNetState(getContext())) {
            mIsOut = true;
            mHandler.sendEmptyMessage(SHOW_NET_ERROR);
        } else {
            mHandler.sendEmptyMessage(SHOW_NET_RIGHT);
        }
        return mIsOut;
    }

    /**
     * Only shows a toast; unlike showNetError, it leaves the views untouched.
     */
    protected boolean showNetErrorToast() {
        boolean mIsOut = false;
        if (!AppUtil.checkNetState(getContext())) {
            mIsOut = true;
            ToastManager.getInstance(getContext()).show("无法连接网络，请检查网络配置");
        }
        return mIsOut;
    }


    public TextView getmNoDataView() {
        return mNoDataView;
    }

    private void showNetWorkOn() {
        if (null != mNonetView) {
            mNonetView.setVisibility(View.GONE);
        }

        mContentView.setVisibility(View.VISIBLE);
    }

    protected void showNetWorkOut() {
        // The content is hidden even when there is no stub to inflate, and in that case the method
        // returns with nothing else shown.
        mContentView.setVisibility(View.GONE);
        if (null == mNonetView) {
            // A ViewStub can inflate only once, so the inflated view is cached in mNonetView and
            // later calls just make it visible again.
            if (null != mNetEmptyStub) {
                mNonetView = mNetEmptyStub.inflate();
                ImageView nonet_img = (ImageView) mNonetView.findViewById(R.id.nonet_img);
                // The teacher client type gets one image; any other client type gets the other.
                if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                    nonet_img.setImageResource(R.drawable.net_work_out);
                } else {
                    nonet_img.setImageResource(R.drawable.net_work_out1);
                }
            }else{
                return;
            }

        }else{
            mNonetView.setVisibility(View.VISIBLE);
        }
        // The retry listener is set again on every call, replacing the previous one, and forwards
        // to tryLoadDataAgin.
        mNonetView.findViewById(R.id.load_agin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadDataAgin();
            }
        });
    }

    /**
     * 重试
     */
    public void tryLoadDataAgin() {
    }



}
