/*
 * Supplies a fragment shell that inflates fragment_base and fills its ViewStubs with an optional
 * top layout and the subclass's content layout. It then calls initTopContent, initWidget,
 * initParams and setListener in that order. Loading is deferred: lazyLoad runs loadData once, only
 * when the views are prepared, the fragment has been marked visible and this is the first load. It
 * is tried from onActivityCreated and from BaseFragment's visibility callback. The other methods
 * switch the screen among the content, a no-data message and a no-network view, and show a waiting
 * dialog only while the activity is shown.
 */
package com.velvatra.common.base.fragment;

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

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

/**
 * Fragment基类
 */

public abstract class BaseDataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for mHandler; only SHOW_NET_ERROR and SHOW_NET_RIGHT are sent and handled.
     */
    private static final int SHOW_WAITING = 1;
    private static final int HIDE_WAITING = 2;
    private static final int SHOW_NO_DATA = 3;
    private static final int HIDE_NO_DATA = 4;
    private static final int SHOW_NET_ERROR = 5;
    private static final int SHOW_NET_RIGHT = 6;
    /**
     * Created by the first showWaiting and set to null by hideWaiting and onDestroy, so the next
     * showWaiting builds a fresh dialog.
     */
    private Dialog waitingDialog;
    // 无数据提示控件
    private LinearLayout no_data_ll;
    private ViewStub mEmptyStub;
    private TextView mNoDataView;
    // 无网络提示控件
    private ViewStub mNetEmptyStub;
    private View mNonetView;

    private View mContentView;
    private View mContentTopView;

    private boolean isPrepared;
    private boolean isFirstLoad = true;
    /**
     * Read only when the dialog is created, so a new value has no effect on a dialog that already
     * exists.
     */
    private boolean dialogCancleable = false;
    /**
     * Custom no-data text saved by showCustomNoData; while non-empty it overrides the message
     * passed to showNoData.
     */
    private String showNoDataText = "";

    //页面的联网请求对应Activity生命周期更新。确保Fragment所对应的Activity显示时保存会更新UI
    public boolean isActivityShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout params of fragment_base are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_base, null);
        initViews(view, savedInstanceState);
        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        ViewStub mTopContentStub = (ViewStub) view.findViewById(R.id.top_content_sub);
        ViewStub mContentStub = (ViewStub) view.findViewById(R.id.content_sub);
        no_data_ll = view.findViewById(R.id.no_data_ll);
        mNoDataView = (TextView) view.findViewById(R.id.nodata_sub);
        mNetEmptyStub = (ViewStub) view.findViewById(R.id.nonetwork_sub);
        // A top layout id of 0 leaves mContentTopView null, and initTopContent still runs with
        // that null view.
        mContentTopView = setLayout(mTopContentStub, initTopContentId());
        initTopContent(mContentTopView, savedInstanceState);
        // initLayoutId must return a nonzero layout, since the show and hide methods below set
        // mContentView's visibility.
        mContentView = setLayout(mContentStub, initLayoutId());
        initWidget(mContentView, savedInstanceState);
        isPrepared = true;  //所有布局都初始化完毕
        isFirstLoad = true; //重置置首次加载数据
        initParams();
        setListener();
    }

    //若不需要实现和使用中间顶部布局，initTopContentId()重写返回0，initTopContent()重写为空
    public int initTopContentId() {
        return 0;
    }

    public void initTopContent(View contentView, Bundle savedInstanceState) {

    }

    /**
     * Sets the stub's layout and inflates it, returning the inflated root; a ViewStub can be
     * inflated only once.
     */
    private View setLayout(ViewStub mStub, int layoutId) {
        if (layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            return mStub.inflate();
        }
        return null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One of two entry points into lazyLoad; the other is onVisible when the visibility hint
        // changes.
        lazyLoad();

    }

    @Override
    protected void lazyLoad() {
        // Example: in a pager the hint true can arrive before onCreateView, so that call returns
        // on !isPrepared; onActivityCreated then finds all three conditions met and loads. A
        // fragment that never receives a true hint never loads.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        // Cleared before loadData so a reentrant call does not load twice; only initViews sets it
        // back to true when the views are rebuilt.
        isFirstLoad = false;
        loadData();
    }

    /**
     * 页面的联网请求对应Activity生命周期更新。确保Fragment所对应的Activity显示时保存会更新UI
     */
    @Override
    public void onResume() {
        super.onResume();
        // isActivityShow is true from onResume to onStop, and showWaiting does nothing outside
        // that window.
        isActivityShow = true;
    }

    /**
     * 页面的联网请求对应Activity生命周期更新。确保Fragment所对应的Activity显示时保存会更新UI
     */
    @Override
    public void onStop() {
        super.onStop();
        isActivityShow = false;
    }

    @Override
    public void onDestroy() {
        // Dismissed before the fragment goes away so no dialog stays attached to the activity
        // window.
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        super.onDestroy();
    }

    /**
     * 菊花转显示方法
     */
    protected void showWaiting(String text) {
        // Returns early while stopped, so a request that finishes after onStop shows no dialog.
        if (!isActivityShow) {
            return;
        }
        // The dialog is reused between calls until hideWaiting or onDestroy clears it; only its
        // text changes.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            //限制是否可以取消Dialog
            if (!dialogCancleable) {
                waitingDialog.setCancelable(false);
            } else {
                waitingDialog.setCancelable(true);
            }
        }
        TextView msg = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // Null or empty text falls back to the default loading message.
        msg.setText(TextUtils.isEmpty(text) ? "正在加载中..." : text);
        //activity之间跳转的时候waitingDialog对象还没有制空，所以这里要判断一下接口的页面被销毁状态，否则报错
        if (isValidContext(getActivity())) {
            waitingDialog.show();
            waitingDialog.setCanceledOnTouchOutside(false);
        }
    }

    protected void showWaiting(String text, boolean dialogCancleable) {
        // The flag stays in the field and also applies to dialogs created by later one-argument
        // calls.
        this.dialogCancleable = dialogCancleable;
        showWaiting(text);
    }

    /**
     * 菊花转隐藏方法
     */
    protected void hideWaiting() {
        //activity之间跳转的时候waitingDialog对象还没有制空，所以这里要判断一下接口的页面被销毁状态，否则报错
        if (waitingDialog != null && isValidContext(getActivity())) {
            // If the activity is finishing or destroyed, the dialog and its reference are left as
            // they are and onDestroy dismisses it.
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    //判断Activity是否仍可用（未销毁且未结束）
    private boolean isValidContext(Context c) {
        // getActivity is null when the fragment is detached, which gives false.
        Activity a = (Activity) c;
        if (a != null) {
            if (!((a).isDestroyed() || (a).isFinishing())) {
                return true;
            } else {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                return false;
            }
        }
        return false;
    }

    /**
     * 无数据的显示，已设置定制文字时优先显示定制文字
     *
     * @param emptyMsg 提示文字
     */
    protected void showNoData(String emptyMsg) {
        // Hides the no-network view and the content, then shows the message row.
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // Example: after showCustomNoData("No orders", ...), every later showNoData("x") still
        // shows "No orders" until showCustomNoData is called with an empty message.
        if (!showNoDataText.equals("")) {
            mNoDataView.setText(showNoDataText);
        } else {
            mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
        }

    }

    /**
     * 无数据的显示，定制的图标的显示在文字的上下左右
     *
     * @param emptyMsg 提示文字
     * @param location 图标显示到文字的左(1)，上(2)，右(3)，下(4)，其他值不显示图标
     * @param PhotoId  显示图片的id
     */
    protected void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        // hideNoData first makes the content visible and the next lines hide it again, so the
        // result is the no-data state.
        hideNoData();
        mContentView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        // The drawable is loaded only while the fragment is attached; otherwise only the text is
        // set.
        if (isAdded()) {
            Drawable drawable = getResources().getDrawable(PhotoId);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Locations 1 to 4 place the icon left, top, right or bottom; any other value leaves
            // the previous compound drawables in place.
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
        // Saving the message makes it apply to later showNoData calls as well.
        showNoDataText = TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg;
        mNoDataView.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }

    /**
     * 无数据的默认显示
     */
    protected void showDefaultNoData() {
        // The string resource needs an attached fragment; when detached a literal default text is
        // used.
        if (isAdded()) {
            showNoData(getContext().getResources().getString(R.string.no_data));
        } else {
            showNoData("暂无相关数据哦～～");
        }
    }

    /**
     * 隐藏无数据和无网络提示，显示内容视图
     */
    protected void hideNoData() {
        // Restores the content view from either empty state and hides no_data_ll along with the
        // text.
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        mContentView.setVisibility(View.VISIBLE);
        if (mNoDataView != null) {
            mNoDataView.setVisibility(View.GONE);
            no_data_ll.setVisibility(View.GONE);
        }
    }

    /**
     * 这个方法不在该方法里面处理显示，通过发handle来实现，自己刷新视图
     *
     * @return 无网络时返回true
     */
    protected boolean showNetError() {
        // Only posts a message; the views change later on mHandler. The result is true when there
        // is no network.
        if (AppUtil.checkNetState(getContext())) {  //有网没数据
            mHandler.sendEmptyMessage(SHOW_NET_RIGHT);
            return false;
        } else {    //网络问题
            mHandler.sendEmptyMessage(SHOW_NET_ERROR);
            return true;
        }
    }

    /**
     * 网络问题
     *
     * @return 无网络时返回true
     */
    protected boolean showNetErrorToast() {
        // Same network check without touching the views, for callers that report the error
        // themselves.
        if (AppUtil.checkNetState(getContext())) {  //有网没数据
            return false;
        } else {    //网络问题
            return true;
        }
    }

    /**
     * 得到无数据提示的提示文字视图控件
     */
    public TextView getmNoDataView() {
        return mNoDataView;
    }

    /**
     * 网络恢复时候调用该方法
     */
    private void showNetWorkOn() {
        if (mNonetView != null) {
            mNonetView.setVisibility(View.GONE);
        }
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * 网络出现问题时候更新界面
     */
    protected void showNetWorkOut() {
        // The no-network view is inflated from its stub on first use and reused afterwards; the
        // image depends on whether the client type is TEACHER.
        mContentView.setVisibility(View.GONE);
        if (mNonetView == null) { // 复用视图
            if (mNetEmptyStub != null) { // 第一次执行
                mNonetView = mNetEmptyStub.inflate();
                ImageView nonet_img = (ImageView) mNonetView.findViewById(R.id.nonet_img);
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
        // The retry listener is set again on every call, replacing the previous one, and routes to
        // tryLoadDataAgin.
        mNonetView.findViewById(R.id.load_agin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryLoadDataAgin();
            }
        });
    }

    public View getmContentView() {
        return mContentView;
    }

    /**
     * 错误后反馈方法，该方法可以为空方法
     */
    public void tryLoadDataAgin() {
    }

    /**
     * 实现背景的透明度
     *
     * @param bgAlpha 0.0-1.0
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; a value of exactly 1 clears the dim flag
        // and any other value adds it. Example: backgroundAlpha(0.5f) while a popup shows, then
        // backgroundAlpha(1f) when it closes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        if (bgAlpha == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * Created at field initialization on the current thread's looper, so the view updates run
     * after showNetError returns; SHOW_NET_ERROR also hides the waiting dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    /**
     * Called at most once per view creation, from lazyLoad.
     */
    protected abstract void loadData();

    protected abstract void setListener();

    protected abstract void initWidget(View rootView, Bundle savedInstanceState);

    protected abstract int initLayoutId();

    protected abstract void initParams();

}
