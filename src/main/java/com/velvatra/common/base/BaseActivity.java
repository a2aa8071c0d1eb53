/*
 * Base screen for the app's activities. onCreate either restarts the app when both status flags
 * show a killed process, or registers the activity, starts analytics and push, loads a shared
 * frame layout and fills its three ViewStubs from the subclass's layout-id and callback pairs. The
 * shared frame also holds a no-data view and a lazily inflated no-network view; the helpers switch
 * between these and the center area. Network checks report their result through a Handler. Other
 * helpers cover a reusable waiting dialog, navigation through SkipActivity, and the theme's close
 * animation, which finish plays.
 */
package com.velvatra.common.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.Serializable;

public abstract class BaseActivity extends FragmentActivity {

    private final String TAG = "BASEACTIVITY";

    /**
     * Filled lazily by getBaseApplication; onCreate registers this activity with it and onDestroy
     * removes it.
     */
    public BaseApplication mBaseApplication;

    private ViewStub mNetEmptyStub;

    private TextView mNoDataView;

    private TextView add_data;

    private LinearLayout no_data_ll;

    /**
     * mNonetView is inflated from the no-network stub on the first showNetWorkOut. mCenterView is
     * the inflated center layout, hidden whenever the no-data or no-network view is shown.
     */
    private View mNonetView, mCenterView;

    /**
     * True from onResume until onStop; showWaiting does nothing while it is false.
     */
    public boolean isActivityShow = true;

    /**
     * 界面初始化
     */
    public abstract void onActivityCreated();

    /**
     * Returning 0 leaves the matching stub uninflated, and its callback then receives null.
     */
    public abstract int topLayoutId();

    public abstract void onTopViewCreated(View topView);

    public abstract int topCenterLayoutId();

    public abstract void onTopCenterViewCreated(View topView);

    public abstract int centerLayoutId();

    public abstract void onCenterViewCreated(View centerView);

    private TextView mEmptyStub;

    /**
     * Message codes for mHandler, which handles only SHOW_NET_ERROR and SHOW_NET_RIGHT.
     */
    private static final int SHOW_WAITING = 1;

    private static final int HIDE_WAITING = 2;

    private static final int SHOW_NO_DATA = 3;

    private static final int HIDE_NO_DATA = 4;

    private static final int SHOW_NET_ERROR = 5;

    private static final int SHOW_NET_RIGHT = 6;

    /**
     * When false, finish skips the theme's close animation.
     */
    private boolean isOpenCloseAnimation = true;

    /**
     * Read from the theme by initThemeStyleParam; they stay 0 if that read fails.
     */
    private int activityCloseEnterAnimation;
    private int activityCloseExitAnimation;
    private Dialog waitingDialog;
    /**
     * Stored by the two-argument showWaiting and applied on every later showWaiting call.
     */
    private boolean dialogCancelable = false;

    /**
     * Set only by showNoData and hideNoData; the showCustomNoData variants leave it unchanged.
     */
    public boolean isNoData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mBaseApplication = getBaseApplication();
        // Runs before the status check below, so an override can change what that check reads.
        setAppstatu();
        // When both statuses indicate a killed process, the app is restarted and this activity
        // finishes. None of the setup in the else branch runs, and the activity is never added to
        // the stack.
        if(mBaseApplication.appStatu == 0 && AppManager.getAppManager().getAppStatus() == AppManager.STATUS_FORCE_KILLED){// 应用状态为0时重新启动应用
            SharedUtil.putBoolean(getApplicationContext(), "KEY_HUAWEI", false);
            AppUtil.restartApp(this);
            BaseActivity.this.finish();
        }else{
            mBaseApplication.addActivity(this);
            MobclickAgent.setSessionContinueMillis(60 * 1000);// 从后台切到应用继续访问判断为统一次访问时间为60秒。
            PushAgent.getInstance(this).onAppStart();
            // The frame layout must be set before initStub, which looks up the stubs inside it.
            setContentView(R.layout.activity_base_layout);
            initStub();
            // Runs after the stub callbacks, so subclasses can already use the views inflated
            // there.
            onActivityCreated();
            initThemeStyleParam();
        }
    }

    public void setAppstatu(){}

    private void initThemeStyleParam(){
        try {
            int rid;
            // Two-step lookup: first the style set as windowAnimationStyle, then the close enter
            // and exit animations inside that style. getResourceId returns 0 for a missing
            // attribute, and any exception is only logged.
            TypedArray ta = getTheme().obtainStyledAttributes(new int[]{ android.R.attr.windowAnimationStyle });
            rid = ta.getResourceId(0, 0);
            ta.recycle();
            ta = getTheme().obtainStyledAttributes(rid, new int[]{ android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
            activityCloseEnterAnimation = ta.getResourceId(0, 0);
            activityCloseExitAnimation = ta.getResourceId(1, 0);
            ta.recycle();
        }catch (Exception ex){
            LogUtils.e(TAG, ex.getMessage());
        }
    }

    public BaseApplication getBaseApplication(){
        if(mBaseApplication == null){
            mBaseApplication = (BaseApplication)getApplication();
        }
        return mBaseApplication;
    }

    private void initStub(){
        ViewStub mTopStub = (ViewStub) findViewById(R.id.top_sub);
        ViewStub mTopCenterStub = (ViewStub) findViewById(R.id.top_center_sub);
        ViewStub mCenterStub = (ViewStub) findViewById(R.id.center_sub);
        mNoDataView = (TextView) findViewById(R.id.nodata_sub);
        no_data_ll = (LinearLayout) findViewById(R.id.no_data_ll);
        mNetEmptyStub = (ViewStub) findViewById(R.id.nonetwork_sub);
        add_data = (TextView) findViewById(R.id.add_data);
        // Callbacks run in the order top, top-center, then center, and each gets null when its
        // layout id is 0.
        onTopViewCreated(setLayout(mTopStub, topLayoutId()));
        onTopCenterViewCreated(setLayout(mTopCenterStub, topCenterLayoutId()));
        onCenterViewCreated(mCenterView = setLayout(mCenterStub, centerLayoutId()));
    }

    private View setLayout(ViewStub mStub, int layoutId){
        // A ViewStub can inflate only once, so each stub is used here a single time.
        if(layoutId != 0 ){
            mStub.setLayoutResource(layoutId);
            return mStub.inflate();
        }
        return null;
    }

    /**
     * Need to show waiting.
     *
     * @param text
     *            The prompt to be shown.
     */
    protected void showWaiting(String text) {
        if(!isActivityShow)
            return;
        // The dialog is created on first use and reused until hideWaiting clears it.
        if (this.waitingDialog == null) {
            this.waitingDialog = new Dialog(this, R.style.progress_dialog);
            this.waitingDialog.setContentView(R.layout.dialog_common_waiting);
        }
        if(!dialogCancelable){
            waitingDialog.setCancelable(false);
        } else {
            waitingDialog.setCancelable(true); // 可以dismiss
        }
        TextView msg = (TextView) this.waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // A null or empty text falls back to the loading string.
        msg.setText(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);
        // Shown only while the activity is neither finishing nor destroyed, and only if it is not
        // already showing.
        if(isValidContext(BaseActivity.this) && !this.waitingDialog.isShowing())
            this.waitingDialog.show();
    }

    /**
     * @param text            The prompt to be shown.
     * @param dialogCancelable  Whether the dialog can be cancelled.
     */
    protected void showWaiting(String text ,boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
        showWaiting(text);
    }

    /**
     * Need to dismiss waiting.
     */
    protected void hideWaiting() {
        if (this.waitingDialog != null && isValidContext(BaseActivity.this)) {
            // The reference is cleared after cancelling, so the next showWaiting builds a fresh
            // dialog.
            this.waitingDialog.cancel();
            this.waitingDialog = null;
        }
    }

    public  boolean isValidContext(Context c) {
        // The argument must be an Activity, or the cast throws ClassCastException; null returns
        // false.
        Activity a = (Activity) c;
        if (a != null) {
            if (a.isDestroyed() || a.isFinishing()) {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->"+ a.isFinishing());
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    protected void setCanceledOnTouchOutside(boolean cancel) {
        if (this.waitingDialog != null) {
            this.waitingDialog.setCanceledOnTouchOutside(cancel);
        }
    }

    protected void showNoData(String show){
        if(mNonetView != null)
            mNonetView.setVisibility(View.GONE);
        isNoData = true;
        // mCenterView is null when centerLayoutId returns 0, so calling this needs a center
        // layout.
        mCenterView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
        no_data_ll.setVisibility(View.VISIBLE);
        mNoDataView.setText(TextUtils.isEmpty(show) ? "" : show);
    }

    protected void showCustomNoData(String show){
        if(mNonetView != null)
            mNonetView.setVisibility(View.GONE);
        mCenterView.setVisibility(View.GONE);
        no_data_ll.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.VISIBLE);
        /* Android方法设置TextView各个方向（上下左右）的图片 */
        Drawable drawable = getResources().getDrawable(R.drawable.my_no_zone);
        /**此处设置图片大小，根据实际情况设置**/
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                .getMinimumHeight());
        // setCompoundDrawables needs explicit bounds, so the bounds above are set from the
        // drawable's minimum size.
        mNoDataView.setCompoundDrawables(drawable, null, null, null);
        mNoDataView.setCompoundDrawablePadding(8); // 设置间隔
        mNoDataView.setText(TextUtils.isEmpty(show) ? "" : show);
    }

    /**
     * 自定义文字和图片
     * @param show  展示文字
     * @param icon   1 左；2 上；3 右；4 下
     * @param resourceId 图片的id
     */
    protected void showCustomNoData(String show,int icon, int resourceId){
        if(mNonetView != null)
            mNonetView.setVisibility(View.GONE);
        mCenterView.setVisibility(View.GONE);
        no_data_ll.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.VISIBLE);
        /* Android方法设置TextView各个方向（上下左右）的图片 */
        Drawable drawable =  getResources().getDrawable(resourceId);
        /**此处设置图片大小，根据实际情况设置**/
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // An icon value outside 1 to 4 sets no drawable, but the padding and text are still
        // applied.
        if(icon==1){
            mNoDataView.setCompoundDrawables(drawable, null, null, null);
        }else if(icon==2){
            mNoDataView.setCompoundDrawables(null, drawable, null, null);
        }else if(icon==3){
            mNoDataView.setCompoundDrawables(null, null, drawable, null);
        }else if(icon==4){
            mNoDataView.setCompoundDrawables(null, null, null, drawable);
        }
        mNoDataView.setCompoundDrawablePadding(10); // 设置间隔
        mNoDataView.setText(TextUtils.isEmpty(show) ? "" : show);
    }

    protected void showCustomNoData(String show,int icon, int resourceId, String addticte, int addId, View.OnClickListener onClickListener){
        showCustomNoData(show,icon,resourceId);
        // Adds an action button under the custom no-data view; hideNoData does not hide it again.
        add_data.setVisibility(View.VISIBLE);
        add_data.setText(addticte);
        add_data.setBackgroundResource(addId);
        add_data.setOnClickListener(onClickListener);
    }

    protected void showDefaultNoData() {
        showNoData(getResources().getString(R.string.no_data));
    }

    protected void hideNoData(){
        if(mNonetView != null)
            mNonetView.setVisibility(View.GONE);
        isNoData = false;
        // Restores the center area; the no-data views are hidden only when mNoDataView was found.
        mCenterView.setVisibility(View.VISIBLE);
        if (null != mNoDataView) {
            mNoDataView.setVisibility(View.GONE);
            no_data_ll.setVisibility(View.GONE);
        }
    }

    /**
     *
     * @return true 表示无网络
     */
    protected boolean showNetError(){
        if(!AppUtil.checkNetState(getApplicationContext())){
            // The return value is immediate, but the view change runs later, when mHandler
            // processes the message.
            mHandler.sendEmptyMessage(SHOW_NET_ERROR);
            return true;
        }
        mHandler.sendEmptyMessage(SHOW_NET_RIGHT);
        return false;
    }

    /**
     * 无网络时弹出提示
     * @return true 表示无网络
     */
    protected boolean showNetErrorToast(){
        if(!AppUtil.checkNetState(getApplicationContext())){
            // Shows only a toast and leaves the layout untouched, unlike showNetError.
            ToastManager.getInstance(getApplicationContext()).show("无法连接网络，请检查网络配置");
            return true;
        }
        return false;
    }

    public Context getContext(){
        return getActivity();
    }

    public Activity getActivity(){
        return this;
    }

    /**
     * 跳转到无参Activity
     *
     * @param cls
     *            目标activity.class
     */
    public void skipToActivity(Class<?> cls) {
        SkipActivity.get(getApplicationContext()).skipToActivity(cls);
        // Only this overload sets a slide transition here; the other overloads call no
        // overridePendingTransition.
        overridePendingTransition(R.anim.ease_slide_in_from_right, R.anim.ease_slide_out_to_left);

    }

    /**
     * @param cls   　目标Activity.class
     * @param key   　　参数key
     * @param value 　　参数value
     */
    public void skipToActivity(Class<?> cls, String key, Serializable value) {
        SkipActivity.get(getApplicationContext()).skipToActivity(cls, key, value);

    }

    /**
     * 多个参数跳转至下一个activity
     *
     * @param mActivity
     *            目标Activity
     * @param keys
     *            参数key
     * @param values
     *            参数value
     */
    public void skipToActivity(Class<?> mActivity, String[] keys, String[] values) {
        SkipActivity.get(getApplicationContext()).skipToActivity(mActivity, keys, values);

    }

    /**
     * Bundle传参跳转至下一个activity
     * @param mActivity
     *            目标Activity
     * @param mBundle         参数Bundle
     */
    public void skipToActivity(Class<?> mActivity,Bundle mBundle) {
         SkipActivity.get(getApplicationContext()).skipToActivity(mActivity,mBundle);

    }

    protected void setOpenCloseAnimation(boolean is){
        this.isOpenCloseAnimation = is;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityShow = true;
        // Pages are named after the concrete subclass's simple class name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityShow = false;
        AppUtil.hideKeyBoard(BaseActivity.this, getWindow().getDecorView());
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, so the later hideWaiting finds no dialog
        // and does nothing.
        if (this.waitingDialog != null) {
            this.waitingDialog.dismiss();
            this.waitingDialog = null;
        }
        super.onDestroy();
        mBaseApplication.removeActivity(this);
        hideWaiting();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            if (isOpenCloseAnimation) {
                // Must follow super.finish to affect this transition. Ids of 0 mean no animation,
                // and any exception is ignored.
                overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back hides the keyboard and finishes, returning true so that default back handling
            // does not run; other keys go to the superclass.
            case KeyEvent.KEYCODE_BACK:
                AppUtil.hideKeyBoard(BaseActivity.this, getWindow().getDecorView());
                finish();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public int getScreenWidth() {
        Integer width = null;
        if (width == null) {
            width = getWindowManager().getDefaultDisplay().getWidth();
        }
        return width;
    }

    public int getScreenHeight() {
        Integer height = null;
        if (height == null) {
            height = getWindowManager().getDefaultDisplay().getHeight();
        }
        return height;
    }

    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // Exactly 1 clears the dim flag; any other value, such as 0.5, adds it and applies that
        // alpha.
        if (bgAlpha == 1) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        getWindow().setAttributes(lp);
    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * activity.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
           {
                case SHOW_NET_ERROR:
                    showNetWorkOut();
                    // A network error also closes the waiting dialog.
                    hideWaiting();
                    break;
                case SHOW_NET_RIGHT:
                    showNetWorkOn();
                    break;
            }
        };
    };

    /**
     * 隐藏无网络
     */
    private void showNetWorkOn(){
        if(mNonetView != null)
            mNonetView.setVisibility(View.GONE);
        mCenterView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示无网络界面，点击可重新加载
     */
    protected void showNetWorkOut(){
        mCenterView.setVisibility(View.GONE);
        // The first call inflates the stub and picks the image by client type; later calls only
        // make the existing view visible again.
        if(mNonetView == null && mNetEmptyStub != null){
            mNonetView = mNetEmptyStub.inflate();
            ImageView nonet_img = (ImageView) mNonetView.findViewById(R.id.nonet_img);
            //判断是什么类型的用户，显示界面背景不同
            if (AppUtil.getClientType(getApplicationContext()).equals(ClientType.TEACHER)) {
                nonet_img.setImageResource(R.drawable.net_work_out);
            } else {
                nonet_img.setImageResource(R.drawable.net_work_out1);
            }
        }else if(mNonetView != null)
            mNonetView.setVisibility(View.VISIBLE);

        // The listener is set again on every call, replacing the previous one; tryLoadDataAgin is
        // empty here and is meant to be overridden.
        mNonetView.findViewById(R.id.load_agin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLoadDataAgin();
            }
        });
    }

    /**
     * 点击重新加载
     */
    public void tryLoadDataAgin(){

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
