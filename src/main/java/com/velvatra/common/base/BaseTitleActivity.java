/*
 * Supplies a shared title bar and common helpers for activities built on BaseActivity. The title
 * views are looked up once in onTopViewCreated, and onClick routes their taps to the abstract
 * leftClick, rightClick and onOtherClick. onActivityCreated applies student styling for the
 * STUDENT client type, calls initParams, setListener and setData in that order, and then reads
 * getPERMISSIONS. Each onResume checks those permissions, opening PermissionsActivity when any is
 * missing and calling onResumePermissions otherwise, and pairs with onPause to report page start
 * and end to MobclickAgent. Toast and two-button dialog helpers build their views from fixed
 * layouts on every call.
 */
package com.velvatra.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.velvatra.common.app.activity.PermissionsActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.zenvotra.veducloud.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseTitleActivity extends BaseActivity implements View.OnClickListener,WidgetDataListener{

	/**
	 * Assigned in initTopWidget; these stay null until the top view has been created.
	 */
	public Button leftBtnView,rightBtnView;
	public ImageView leftImgView,rightImgView,rightImgView1;
	private TextView middleTxtView,title_tv;
	private LinearLayout BgLayout;

	/**
	 * Holds the latest toast; every showToast variant replaces it with a new instance.
	 */
	private Toast sToast = null;
	/**
	 * The dialog most recently built by notifyDialog; the default positiveClick and nagetiveClick
	 * dismiss this one.
	 */
	public AlertDialog dialog;
	/**
	 * Created lazily by showToast(String, Context) on the main looper of the context passed in.
	 */
	private Handler mHandler;
	private View mTopView;
	private View title_line;
	/**
	 * Used both to launch PermissionsActivity and to match its result in onActivityResult.
	 */
	private static final int REQUEST_CODE = 2130;
	/**
	 * Filled from getPERMISSIONS in onActivityCreated; a null or empty array turns permission
	 * checks off.
	 */
	protected String[] PERMISSIONS;

	public abstract void leftClick(View v);
	public abstract void rightClick(View v);
	public abstract void onOtherClick(View v);

	@Override
	public int topLayoutId() {
		return R.layout.layout_common_title;
	}

	@Override
	public void onTopViewCreated(View rootView) {
		mTopView = rootView;
		initTopWidget(rootView);
	}

	/**
	 * Every id looked up here must exist in the top layout, since listeners and text are set with
	 * no null checks; initTopWidgetSun runs last, so an override sees every field already set.
	 */
	private void initTopWidget(View v){
		leftImgView = (ImageView) v.findViewById(R.id.title_left_img);
		leftBtnView = (Button) v.findViewById(R.id.title_left_btn);
		middleTxtView = (TextView) v.findViewById(R.id.title_middle);
		rightBtnView = (Button) v.findViewById(R.id.title_right_btn);
		rightImgView = (ImageView) v.findViewById(R.id.title_right_img);
		title_line = v.findViewById(R.id.title_line);
		title_tv = (TextView) v.findViewById(R.id.title_tv);
		BgLayout = (LinearLayout) v.findViewById(R.id.commonn_layout);
		leftImgView.setOnClickListener(this);
		leftBtnView.setOnClickListener(this);
		rightImgView.setOnClickListener(this);
		rightBtnView.setOnClickListener(this);
		// An activity with no title shows an empty string.
		middleTxtView.setText(TextUtils.isEmpty(getTitle()) ? "":getTitle());
		rightImgView1 = (ImageView) v.findViewById(R.id.title_right_img1);
		rightImgView1.setOnClickListener(this);
		initTopWidgetSun(v);
	}
	public void initTopWidgetSun(View v) {}

	/**
	 * Returns false for a null context or when there is no active network; otherwise it reports
	 * whether the active network is available.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public void hideTileLine(){
		title_line.setVisibility(View.GONE);
	}

	@Override
	public int topCenterLayoutId() {
		return 0;
	}

	@Override
	public void onTopCenterViewCreated(View rootView) {

	}

	@Override
	public void onActivityCreated() {

		// Student styling is applied before setData, so title changes a subclass makes in setData
		// take effect over it.
		if((AppUtil.getClientType(getContext())).equals(ClientType.STUDENT)){
			setStudentTitle();
		}

		// BaseSwipeListViewActivity relies on this order: it creates its handler in initParams
		// before setData starts loading.
		initParams();
		setListener();
		setData();

		PERMISSIONS = getPERMISSIONS();
		// The checker is created only for a non-empty permission list; onResume tests the same
		// condition before it uses the checker.
		if(PERMISSIONS != null && PERMISSIONS.length>0){
			mPermissionsChecker = new PermissionsChecker(this);
		}
	}

	public void showTopView(boolean show) {
		mTopView.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * On each side the image and the button are kept exclusive: showing one hides the other with
	 * GONE.
	 */
	public void showLeftImg(){
		leftImgView.setVisibility(View.VISIBLE);
		hideLeftBtn();
	}

	private void hideLeftImg(int sisibility){
		leftImgView.setVisibility(sisibility);
	}

	public void showLeftBtn(){
		hideLeftImg(View.GONE);
		leftBtnView.setVisibility(View.VISIBLE);
	}

	private void hideLeftBtn(){
		leftBtnView.setVisibility(View.GONE);
	}

	public void showRightImg(){
		rightImgView.setVisibility(View.VISIBLE);
		hideRightBtn();
	}

	private void hideRightImg(int sisibility){
		rightImgView.setVisibility(sisibility);
	}

	/**
	 * Shows the second right image next to the first; only the right button is hidden.
	 */
	public void showRightImg1(){
		rightImgView1.setVisibility(View.VISIBLE);
		hideRightBtn();
	}

	public void showRightBtn(){
		hideRightImg(View.GONE);
		rightBtnView.setVisibility(View.VISIBLE);
	}

	private void hideRightBtn(){
		rightBtnView.setVisibility(View.GONE);
	}

	/**
	 * The image becomes INVISIBLE and keeps its space, while the button becomes GONE.
	 */
	public void hideLeft(){
		hideLeftImg(View.INVISIBLE);
		hideLeftBtn();
	}

	public void hideRight(){
		hideRightImg(View.INVISIBLE);
		hideRightBtn();
	}

	public void setLeftImgResource(int resId){
		leftImgView.setImageResource(resId);
	}

	public void setLeftBtnTxt(String text){
		leftBtnView.setText(text);
	}

	public void setLeftBtnBackground(int resId){
		leftBtnView.setBackgroundResource(resId);
	}

	public void setMiddleTxt(String text){
		middleTxtView.setText(text);
	}

	public TextView getMiddleTxtView(){
		return middleTxtView;
	}

	public void setMiddleTextVisibility(int v){
		middleTxtView.setVisibility(v);
	}

	public void setRightImgResource(int resId){
		rightImgView.setImageResource(resId);
	}

	public void setRightImgResource1(int resId){
		rightImgView1.setImageResource(resId);
	}

	public void setRightBtnTxt(String text){
		rightBtnView.setText(text);
	}

	public String getRightBtnTxt(){
		return rightBtnView.getText().toString();
	}

	public Button getRightBtnTextView(){
		return rightBtnView;
	}


	public void setRightBtnBackground(int resId){
		rightBtnView.setBackgroundResource(resId);
	}

	public void setLeftBtnTxtColor(int color){
		leftBtnView.setTextColor(color);
	}

	public void setRightBtnTxtColor(int color){
		rightBtnView.setTextColor(color);
	}

	public void setMiddleTxtColor(int color){
		middleTxtView.setTextColor(color);
	}
	/**
	 * Swaps the bar background, back arrow and text colours for the student theme.
	 */
	public void setStudentTitle(){
		BgLayout.setBackgroundResource(R.drawable.selector_common_title_bg_color_student);
		setLeftImgResource(R.drawable.arrow_left_green);
		setLeftBtnTxtColor(getResources().getColor(R.color.student_style_green));
		setRightBtnTxtColor(getResources().getColor(R.color.student_style_green));
		setMiddleTxtColor(getResources().getColor(R.color.text_color_01));
	}

	public TextView getHeadTitle_Text() {
		return title_tv;
	}

	public void setHeadTitle_Text(String HeadTextstr) {
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(HeadTextstr);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so any other view that uses this activity as its click listener
		// falls through to onOtherClick.
		int id = v.getId();
		if (id == leftImgView.getId()) {
			// Both left views hide the soft keyboard before leftClick runs; the right views do
			// not.
			AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
			leftClick(v);
		} else if (id == leftBtnView.getId()) {
			AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
			leftClick(v);
		} else if (id == rightImgView.getId()) {
			rightClick(v);
		} else if (id == rightImgView1.getId()) {
			rightClick(v);
		} else if (id == rightBtnView.getId()) {
			rightClick(v);
		} else {
			onOtherClick(v);
		}
	}

	private PermissionsChecker mPermissionsChecker ;
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every resume: when the list is non-empty and any permission is missing,
		// PermissionsActivity is launched and onResumePermissions waits for its result; otherwise
		// it is called at once.
		if(PERMISSIONS!=null&& PERMISSIONS.length>0 && mPermissionsChecker.lacksPermissions(PERMISSIONS)){
			PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
		}else {
			onResumePermissions();
		}
		// The page name is the simple class name; onPause ends that same name, so each start has a
		// matching end.
		MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面

	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	/**
	 * 所需权限已具备时回调
	 */
	protected  void onResumePermissions(){}
	/**
	 * Subclasses override this to ask for runtime permissions; the default null skips every check.
	 */
	protected String[] getPERMISSIONS() {
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for REQUEST_CODE are handled. PERMISSIONS_DENIED finishes this activity,
		// PERMISSIONS_GRANTED calls onResumePermissions, and anything else does nothing.
		if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
			finish();
		} else if(requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
			onResumePermissions();
		}
	}

	protected void showToast(String info){
		// Each call inflates a fresh toast_custom view, and the icon keeps the layout's default
		// image.
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, null);

		TextView title = (TextView) layout.findViewById(R.id.tv_toast);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon_notify);

		title.setText(info);

		sToast = new Toast(getActivity().getApplicationContext());
		sToast.setView(layout);
		sToast.setGravity(Gravity.CENTER, 0, 0);
		sToast.setDuration(200);
		sToast.show();
	}
	protected void showToast(final String info, Context context){
		// The handler is built once from the first context passed and is reused by later calls.
		if(mHandler == null){
			mHandler = new Handler(context.getMainLooper());
		}
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		// The view is inflated and filled on the calling thread; only creating and showing the
		// Toast is posted to the main looper.
		final View layout = inflater.inflate(R.layout.toast_custom, null);

		TextView title = (TextView) layout.findViewById(R.id.tv_toast);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon_notify);

		title.setText(info);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				sToast = new Toast(getActivity().getApplicationContext());
				sToast.setView(layout);
				sToast.setGravity(Gravity.CENTER, 0, 0);
				sToast.setDuration(200);
				sToast.show();
			}
		});
	}

	protected void showToast(String info, boolean rightOrWrong){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, null);

		TextView title = (TextView) layout.findViewById(R.id.tv_toast);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon_notify);

		title.setText(info);
		// true shows the right icon and false shows the error icon.
		if(rightOrWrong)
			icon.setImageResource(R.drawable.notify_right);
		else
			icon.setImageResource(R.drawable.notify_error);

		sToast = new Toast(getActivity().getApplicationContext());
		sToast.setView(layout);
		sToast.setGravity(Gravity.CENTER, 0, 0);
		sToast.setDuration(200);
		sToast.show();
	}

	/**
	 * 只弹出文字
	 * @param info
	 */
	protected void showToastNomal(String info){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_custom, null);

		TextView title = (TextView) layout.findViewById(R.id.tv_toast);
		ImageView icon = (ImageView) layout.findViewById(R.id.icon_notify);

		title.setText(info);
		// The icon is removed so only the text shows.
		icon.setVisibility(View.GONE);

		sToast = new Toast(getActivity().getApplicationContext());
		sToast.setView(layout);
		sToast.setGravity(Gravity.CENTER, 0, 0);
		sToast.setDuration(200);
		sToast.show();

	}

	public void notifyDialog(int titleID ,int contentID,int nagetiveID,int positiviID){

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
		// show() comes before setContentView so the custom layout replaces the content the dialog
		// installs when it is first shown.
		dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);

		TextView remarkNotifyPositive =(TextView) dialog.getWindow().findViewById(R.id.positive);
		TextView remarkNotifyNegative =(TextView) dialog.getWindow().findViewById(R.id.nagetive);
		TextView dia_title = (TextView) dialog.getWindow().findViewById(R.id.dia_title);
		TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		// The width is three quarters of the screen, e.g. a 1080 px screen gives 810; the
		// multiplication happens before the integer division.
		p.width = getScreenWidth()*3/4;
		dialogWindow.setAttributes(p);

		// A zero resource id leaves that view's text unset and hides it below, so passing 0 for a
		// button removes that button.
		if(titleID != 0 )
			dia_title.setText(titleID);
		if(contentID != 0 )
			dia_content.setText(contentID);
		if(positiviID != 0 )
			remarkNotifyPositive.setText(positiviID);
		if(nagetiveID != 0 )
			remarkNotifyNegative.setText(nagetiveID);

		if(titleID == 0 )
			dia_title.setVisibility(View.GONE);

		if(contentID == 0 )
			dia_content.setVisibility(View.GONE);

		if(nagetiveID == 0 )
			remarkNotifyNegative.setVisibility(View.GONE);

		if(positiviID == 0 )
			remarkNotifyPositive.setVisibility(View.GONE);

		// The buttons call the overridable positiveClick and nagetiveClick, which by default only
		// dismiss the dialog.
		remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				positiveClick();
			}
		});
		remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nagetiveClick();
			}
		});

	}
	public void notifyDialog(String title ,String content,String negativeText,String positiveText){
		// Same dialog as the resource-id version, but built from getContext() and driven by
		// strings.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
		dialog = builder.create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);

		TextView remarkNotifyPositive =(TextView) dialog.getWindow().findViewById(R.id.positive);
		TextView remarkNotifyNegative =(TextView) dialog.getWindow().findViewById(R.id.nagetive);
		TextView dia_title = (TextView) dialog.getWindow().findViewById(R.id.dia_title);
		TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = getScreenWidth()*3/4;
		dialogWindow.setAttributes(p);

		// Text is set first; null or empty strings then hide their view, since TextUtils.isEmpty
		// treats both alike.
		dia_title.setText(title);
		dia_content.setText(content);
		remarkNotifyPositive.setText(positiveText);
		remarkNotifyNegative.setText(negativeText);

		if(TextUtils.isEmpty(title) )
			dia_title.setVisibility(View.GONE);

		if(TextUtils.isEmpty(content) )
			dia_content.setVisibility(View.GONE);

		if(TextUtils.isEmpty(negativeText) )
			remarkNotifyNegative.setVisibility(View.GONE);

		if(TextUtils.isEmpty(positiveText) )
			remarkNotifyPositive.setVisibility(View.GONE);

		remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				positiveClick();
			}
		});
		remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				nagetiveClick();
			}
		});

	}
	public void nagetiveClick(){
		dialog.dismiss();
	}
	public void positiveClick(){
		dialog.dismiss();
	}
	/**
	 * True only for an Activity that is neither destroyed nor finishing; any other context, null
	 * included, gives false, and the API level matches Activity.isDestroyed.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static boolean isDialogValidContext(Context context) {
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			if (activity != null) {
				if (activity.isDestroyed() || activity.isFinishing()) {
					Log.i("hellowithinfo:", "Activity is invalid. " + "isDestoryed-->" + activity.isDestroyed()
							+ " isFinishing-->" + activity.isFinishing());
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
