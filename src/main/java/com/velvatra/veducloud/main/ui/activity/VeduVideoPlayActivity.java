/*
 * An abstract Android activity that plays course chapter videos with ijkplayer and overlays touch
 * gestures for seeking, volume and brightness. Playback starts in preparePlay, which rebuilds the
 * chapter popup and calls playVideo. A PlayAsyncTask then swaps in a downloaded file for the URL
 * when one exists and hands the result to the IjkVideoView. When the course carries a saved browse
 * point, onPrepared defers the start to the handler, which seeks before playing. The position is
 * kept as "mm:ss" text in point on pause and on network loss, and is posted to the "learn" REST
 * service from onPause and onDestroy.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.NetWorkType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.EvduPointResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.PriseCommitInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadInfo;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;
import com.velvatra.commonlib.diyview.appview.MediaController;
import com.velvatra.veducloud.diyview.PlayListPopup;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Abstract, so a subclass supplies the chapter data and calls preparePlay or playLocalVidel.
 * onCreate registers the activity itself as the video view's completion and error listener.
 */
public abstract class VeduVideoPlayActivity extends VeduTitleActivity implements IMediaPlayer.OnCompletionListener,
		IMediaPlayer.OnErrorListener,IMediaPlayer.OnBufferingUpdateListener{

	//手势调节进度时的有效滑动门槛（dp）
	private static final float STEP_PROGRESS = 2f;
	//手势调节音量时的有效滑动门槛（dp）
	private static final float STEP_VOLUME = 2f;
	/**
	 * Chapter now playing. The three-argument preparePlay sets it together with courseDetailResp,
	 * so it is non-null whenever that field is, and commitStopTime relies on this.
	 */
	private CourseDetailResp.CourseInfoChapter mCourseInfo;

	private IjkVideoView mVideoView;
	private MediaController mMediaController;
	private PlayListPopup mPlayListPopup;
	private View mLoadingView;
	private TextView mPlayFaliure;
	private View mRetryPlay;
	private ImageView iv_vedu_item_back;
	//重播控制
	private FrameLayout video_try_agin,network_try_aginbg;

	private View mVolumeBrightnessLayout;//表示音量和亮度的布局
	private ImageView mOperationBg;//表示音量和亮度的背景
	private ImageView mOperationFull;//满格显示图片
	private ImageView mOperationPercent;//剩余百分比显示图片
	private View mProgressLayout;//手势滑动设置视频播放进度的背景布局控件
	private ImageView mProgressBg;//手势滑动设置视频播放进度的控件，上面显示进度前进和后退的图片
	private TextView mProgressPercent;//手势滑动设置视频播放进度的时间控件

	/**
	 * Both stay 0 until the first layout pass and are refreshed on every scroll. Gestures use them
	 * to pick screen zones and to scale brightness.
	 */
	private int playerWidth,playerHeight;//播放器的宽和高
	private RelativeLayout mParentVideoView;//视频的父控件
	/**
	 * Last URL given to playVideo. The replay button reuses it, and a change of URL clears
	 * isOnResome.
	 */
	private String mCurrVideoUrl;

	private GestureDetector mGestureDetector;
	private AudioManager mAudioManager;

	private int mMaxVolume;//最大声音
	/**
	 * Stays -1 until the first volume action. Each step reads the stream volume again before
	 * changing it.
	 */
	private int mCurrVolume = -1;    //当前声音
	/**
	 * onDown sets this and every onScroll clears it, so the gesture type is chosen only from the
	 * first scroll event of a touch.
	 */
	private boolean firstScroll = false;    //每次触摸屏幕后，第一次scroll的标志
	/**
	 * Reset to GESTURE_FREE on ACTION_UP, so each touch picks its mode afresh.
	 */
	private GestureState mGestureState = GestureState.GESTURE_FREE;// GESTURE_MODIFY_PROGRESS:调节进度 GESTURE_MODIFY_VOLUME:调节音量 GESTURE_MODIFY_BRIGHT:调节亮度
	/**
	 * -1 means "read from the window on the next brightness scroll". onDown resets it, so every
	 * touch starts from the current brightness.
	 */
	private float mBrightness = -1; // 亮度
	/**
	 * Playback position in ms captured on pause or network loss. Handler message 1 seeks to it
	 * when isOnResome is set.
	 */
	private long exptTime = 0;   //暂停时获取此时的时间点
	/**
	 * Set after a pause or a network loss so the next prepared playback resumes at exptTime.
	 * Playing a different URL clears it.
	 */
	private boolean isOnResome = false;//用来在视频播放监听到网络断开之后进行异常处理
	private IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);//初始化receiver 准备接收广播
	private NoisyAudioStreamReceiver myNoisyAudioStreamReceiver;
	/**
	 * Only the first handled message 1 seeks to the server's saved browse point.
	 */
	private boolean isTheFirstTimePlayVideo = true;
	/**
	 * preparePlay shows this when the device is off Wi-Fi and the stored preference does not allow
	 * such playback.
	 */
	private AlertDialog notOnWifiDialog;


	/**
	 * The numeric values match the ordinals. valueOf(int) maps a number back to a constant.
	 */
	private enum GestureState {
		GESTURE_FREE(0), GESTURE_MODIFY_PROGRESS(1), GESTURE_MODIFY_VOLUME(2), GESTURE_MODIFY_BRIGHT(3);

		private int value = 1;

		GestureState(int value) {
			this.value = value;
		}

		/**
		 * Overloads the generated valueOf(String). For example 2 gives GESTURE_MODIFY_VOLUME, and
		 * any unknown number such as 7 falls back to GESTURE_FREE.
		 */
		public static GestureState valueOf(int value) {
			switch (value) {
				case 0:
					return GESTURE_FREE;
				case 1:
					return GESTURE_MODIFY_PROGRESS;
				case 2:
					return GESTURE_MODIFY_VOLUME;
				case 3:
					return GESTURE_MODIFY_BRIGHT;
				default:
					return GESTURE_FREE;
			}
		}

		public int value() {
			return this.value;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built here so preparePlay can show it at any later time. The message tells the user that
		// non-Wi-Fi playback is blocked and where to switch it on.
		notOnWifiDialog = new AlertDialog.Builder(getContext()).setTitle("小e提示").setMessage("为保护你的流量，已限制在非WIFI网络情况下禁止播放.\n如您仍需要使用流量播放，请在 云端校园 -> 左侧滑个人中心页面 -> 开启非WIFI网络下播放 -> 开关,\n该开关决定是否允许进行流量观看,小e特别提示，播放视频流量消耗巨大，请谨慎开启").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				// Confirming also closes the player, so the user cannot stay on it while blocked.
				finish();
			}
		}).create();

		//播放视频返回箭头
		iv_vedu_item_back = (ImageView) findViewById(R.id.iv_vedu_item_back);
		iv_vedu_item_back .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		mParentVideoView = (RelativeLayout) findViewById(R.id.parent_video_view);
		mVideoView  = (IjkVideoView ) findViewById(R.id.video_view);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnErrorListener(this);
		// Loads the ijkplayer native libraries before any playback. native_profileBegin is paired
		// with native_profileEnd in onStop.
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");
		mLoadingView = findViewById(R.id.video_loading);
		mPlayFaliure = (TextView) findViewById(R.id.tv_noPlay);
		mRetryPlay = findViewById(R.id.rl_replay);
		// This view and video_try_agin both use the activity as click listener. onOtherClick tells
		// them apart by view id.
		mRetryPlay.setOnClickListener(this);
		//显示音量和亮度的布局视图
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		//显示音量和亮度的背景视图
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		//音量和亮度 满格时图片的显示视图
		mOperationFull = (ImageView) findViewById(R.id.operation_full);
		//音量和亮度 满格中间按比例缩放的图片
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		//显示进度的布局对象
		mProgressLayout = findViewById(R.id.fl_set_progress);
		//显示进度条的背景图片（上面显示"前进"  "后退" 的背景图）
		mProgressBg = (ImageView) findViewById(R.id.iv_progress_bg);
		//显示进度条上的进度和总时长的进度文本对象
		mProgressPercent = (TextView) findViewById(R.id.tv_progress);
		//视频加载失败时控制的显示文本以及重播的布局视图
		video_try_agin = (FrameLayout) findViewById(R.id.video_try_agin);
		video_try_agin.setOnClickListener(this);
		//获取自定义的无网络图片背景（透明蒙版背景）
		network_try_aginbg = (FrameLayout)findViewById(R.id.network_try_aginbg);
		// Must exist before any preparePlay call, because preparePlay sets the file name on it.
		mMediaController = getMediaControllers();
		mVideoView.setMediaController(mMediaController);
		mPlayListPopup = new PlayListPopup(getContext());
		// Picking a chapter posts its index on EventBus for other subscribers, then replays
		// through the Wi-Fi-checked preparePlay with the stored course.
		mPlayListPopup.setItemOnClickListener(new PlayListPopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(PlayListPopup.ActionItem item, int position) {
				CourseDetailResp.CourseInfoChapter chapter = (CourseDetailResp.CourseInfoChapter) item.getRealData();
				EventBus.getDefault().post(initEventData(position));
				preparePlay(chapter.getName(), chapter, courseDetailResp);
			}
		});
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mGestureDetector = new GestureDetector(getContext(),new MyGestureListener());
		ViewTreeObserver viewObserver = mParentVideoView.getViewTreeObserver();
		viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first pass, so the size is read once here;
				// scrolls refresh it later.
				mParentVideoView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				playerWidth = mParentVideoView.getWidth();
				playerHeight = mParentVideoView.getHeight();
			}
		});
		mParentVideoView.setLongClickable(true);
		// ACTION_UP resets the gesture mode and hides both overlays before the event reaches the
		// detector. The detector's result is returned.
		mParentVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mGestureState = GestureState.GESTURE_FREE;
					mVolumeBrightnessLayout.setVisibility(View.GONE);
					//隐藏进度布局
					mProgressLayout.setVisibility(View.GONE);
				}
				return mGestureDetector.onTouchEvent(event);
			}
		});
		//监听耳机或者音频外放设备的拔插状态
		myNoisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
		// Registered here and unregistered in onDestroy. The two calls must stay paired.
		startNoisyAudioStreamReceiver();
	}

	/**
	 * Re-adds every chapter to the popup and selects each one whose URL matches
	 * case-insensitively; with duplicate URLs the last match wins. Unlike the other overload, it
	 * skips the Wi-Fi check and does not store the course or chapter. A null url throws at
	 * equalsIgnoreCase.
	 */
	protected void preparePlay(String title, String url, List<CourseDetailResp.CourseInfoChapter> playItems) {
		mMediaController.setFileName(title);
		mPlayListPopup.cleanAction();
		for (int i = 0; i < playItems.size(); i++) {
			CourseDetailResp.CourseInfoChapter chapter = playItems.get(i);
			if (url.equalsIgnoreCase(chapter.getUrl())) {
				mPlayListPopup.setSelectedIndex(i);
			}
			mPlayListPopup.addAction(new PlayListPopup.ActionItem<CourseDetailResp.CourseInfoChapter>(chapter.getName(),chapter));
		}
		playVideo(url);
	}

	private CourseDetailResp courseDetailResp;//当前播放的课程详情
	protected void preparePlay(String title, CourseDetailResp.CourseInfoChapter playItem, CourseDetailResp mCourseDetailResp) {
		NetWorkType netWorkType = AppUtil.getNetWorkType(this);
		// The preference defaults to false, so off-Wi-Fi playback stays blocked until the user
		// opts in.
		boolean allowNotWifiTodo = SharedUtil.getBoolean(this, "PRE_ALLOW_NOT_WIFI_TODO", false);
		if (!allowNotWifiTodo) {//不允许在非wifi网络下播放
			if (netWorkType != NetWorkType.NET_WIFI) {
				notOnWifiDialog.show();
				return;
			}
		}
		// Stored before playback starts, because the prepared callback, the handler and
		// commitStopTime read these fields.
		mCourseInfo = playItem;
		courseDetailResp = mCourseDetailResp;
		List<CourseDetailResp.CourseInfoChapter> playItems = mCourseDetailResp.getCourseChapterList();
		String url = playItem.getUrl();
		mMediaController.setFileName(title);
		mPlayListPopup.cleanAction();
		for (int i = 0; i < playItems.size(); i++) {
			CourseDetailResp.CourseInfoChapter chapter = playItems.get(i);
			if (url.equalsIgnoreCase(chapter.getUrl())) {
				mPlayListPopup.setSelectedIndex(i);
			}
			mPlayListPopup.addAction(new PlayListPopup.ActionItem<CourseDetailResp.CourseInfoChapter>(chapter.getName(), chapter));
		}
		playVideo(url);
	}

	/**
	 * Plays a path directly, skipping the chapter list and the Wi-Fi check. PlayAsyncTask still
	 * looks up downloads for it.
	 */
	protected void playLocalVidel(String localUrl){
		playVideo(localUrl);
	}
	private void playVideo(String url) {
		// TextUtils.equals accepts nulls. Replaying the same URL keeps isOnResome, so the saved
		// position still applies.
		if (!TextUtils.equals(url, mCurrVideoUrl)) {
			isOnResome = false;
		}
		mCurrVideoUrl = url;
		// A fresh task on every call, since an AsyncTask instance can run only once.
		new PlayAsyncTask().execute(url);
	}

	private void pausePlayer() {
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	public void stopPlayer(){
		if(mVideoView!=null){
			mVideoView.stopPlayback();
		}
	}

	@Override
	public void initParams() {

	}

	@Override
	public int topCenterLayoutId() {
		return R.layout.layout_videio_play;
	}

	@Override
	public void onTopCenterViewCreated(View viewRoot) {

	}

	@Override
	public void setData() {

	}

	/**
	 * The Bundle marks a chapter change ("change_item") and carries the popup index of the picked
	 * chapter.
	 */
	private DataChanged<Bundle> initEventData(int position) {
		Bundle mBundle = new Bundle();
		mBundle.putString("EVDU_PRISE", "change_item");
		mBundle.putInt("EVDU_CHANGE", position);
		return new DataChanged<Bundle>(mBundle);
	}

	@Override
	public void setListener() {

	}

	@Override
	public void onOtherClick(View v) {
		// The replay button restarts the current URL. The retry overlay checks the network: if it
		// is still offline, the overlay stays up and the position is saved the same way
		// onBufferingUpdate does; otherwise the overlay is hidden without restarting playback.
		if (v.getId() == mRetryPlay.getId()) {
			playVideo(mCurrVideoUrl);
		}else if(v.getId()==video_try_agin.getId()){
			if(!AppUtil.checkNetState(getContext())){
				network_try_aginbg.setVisibility(View.VISIBLE);
				video_try_agin.setVisibility(View.VISIBLE);
				mLoadingView.setVisibility(View.GONE);
				mPlayFaliure.setVisibility(View.VISIBLE);
				mPlayFaliure.setText("网络未连接，请检查网络设置");
				exptTime = mVideoView.getCurrentPosition();
				point = generateTime(exptTime);
				isOnResome = true;
				return;
			}
			video_try_agin.setVisibility(View.GONE);
			mPlayFaliure.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建播放控制器
	 */
	private MediaController getMediaControllers() {
		// The play-list button opens the chapter popup at the controller's anchor view. A pause
		// click hides every retry and loading overlay.
		final MediaController mMediaController = new MediaController(this);
		mMediaController.setPlayListListener(new MediaController.onPlayListListener() {
			@Override
			public void showPlayList(Context mContext,View view) {
				mPlayListPopup.show(mMediaController.getAchorView());
			}
		});
		//设置暂停时的回调方法，隐藏重播及加载相关的视图
		mMediaController.setOnPauseClick(new MediaController.OnPauseListener() {
			@Override
			public void pauseClick() {
				network_try_aginbg.setVisibility(View.GONE);
				video_try_agin.setVisibility(View.GONE);
				mPlayFaliure.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.GONE);
			}
		});
		return  mMediaController;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the current resources, not from newConfig.
		int mCurrentOrientation = getResources().getConfiguration().orientation;
		if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the window leaves fullscreen and the player height is fixed to the dp200
			// dimension, with the back arrow shown. Landscape fills the screen and hides the
			// arrow.
			full(false);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getVideoHeight());
			mParentVideoView.setLayoutParams(layoutParams);
			//这里设置再次竖屏后的设置
			if (mVideoView != null) {
				// The video view gets the parent's params object. The controller is attached again
				// so it lays out against the new size.
				mVideoView.setLayoutParams(mParentVideoView.getLayoutParams());
				mVideoView.setMediaController(mMediaController);
				iv_vedu_item_back.setVisibility(View.VISIBLE);
			}
		} else if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			full(true);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mParentVideoView.setLayoutParams(layoutParams);
			if (mVideoView != null) {
				mVideoView.setLayoutParams(mParentVideoView.getLayoutParams());
				mVideoView.setMediaController(mMediaController);
				iv_vedu_item_back.setVisibility(View.GONE);
			}
		}
		super.onConfigurationChanged(newConfig);
	}

	private int getVideoHeight() {
		return (int) getResources().getDimension(R.dimen.dp200);
	}

	/**
	 * Toggles FLAG_FULLSCREEN through the window attributes and LAYOUT_NO_LIMITS through add or
	 * clear. The title top view is hidden in both cases.
	 */
	private void full(boolean enable) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams attrs = mWindow.getAttributes();
		if (enable) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		mWindow.setAttributes(attrs);
		showTopView(false);
	}

	// Android使用distanceY来表示手指在上下方向划动的距离，向上滑动时该值为正值，向下滑动时该值为负值．
	private class MyGestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			firstScroll = true;
			mBrightness = -1;
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Either event may be null; the scroll is then ignored.
			if (e1 == null || e2 == null) {
				return false;
			}
			//当滑动时，不显示控制器
			mMediaController.hide();
			// Re-read on every scroll so the zones follow orientation changes.
			playerWidth = mParentVideoView.getWidth();
			playerHeight = mParentVideoView.getHeight();
			float mOldX = e1.getX(),mOldY = e1.getY();
			int y = (int) e2.getY();
			// Horizontal movement picks seek mode. Vertical movement picks volume when the touch
			// started in the right two fifths and brightness in the left two fifths. For example,
			// with a width of 1000, x > 600 gives volume and x < 400 gives brightness; in between,
			// the overlay is shown but the mode stays as it was.
			if (firstScroll) {
				//判断是横向滑动还是纵向滑动
				if (Math.abs(distanceX) >= Math.abs(distanceY)) {
					//当手指横向向左或者向右滑动。控制播放进度
					//显示进度的布局
					mProgressLayout.setVisibility(View.VISIBLE);
					mVolumeBrightnessLayout.setVisibility(View.GONE);
					mGestureState = GestureState.GESTURE_MODIFY_PROGRESS;
				} else {//当手指在屏幕上下滑动的时，不显示播放进度的布局
					mProgressLayout.setVisibility(View.GONE);
					mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
					//当手指按下的X坐标大于播放器宽度的3/5时，进行对音量的控制
					if (mOldX > playerWidth * 3.0 / 5) {//右边滑动，声音调节
						//显示音量的背景图
						mOperationBg.setImageResource(R.drawable.video_volumn_bg);
						mGestureState = GestureState.GESTURE_MODIFY_VOLUME;
					} else if (mOldX < playerWidth * 2.0 / 5) {//左边滑动，亮度调节
						//显示亮度的背景图
						mOperationBg.setImageResource(R.drawable.video_brightness_bg);
						mGestureState = GestureState.GESTURE_MODIFY_BRIGHT;
					}
				}
			}
			//判断当前的操作事件是对视频进度、亮度或音量的控制
			switch (mGestureState) {
				// distanceX is the previous x minus the current x, so a positive value means the
				// finger moved left, which rewinds.
				case GESTURE_MODIFY_PROGRESS:
					//distanceX=lastScrollPositionX-currentScrollPositionX，因此为正时是快退
					if (Math.abs(distanceX) > Math.abs(distanceY)) {//有效滑动。首先以x轴位移为主。再门槛判断is it valid
						if (distanceX >= DensityUtil.dip2px(getContext(), STEP_PROGRESS)) {
							mProgressBg.setImageResource(R.drawable.btn_back_forword);//快退图片
						} else if (distanceX <= -DensityUtil.dip2px(getContext(), STEP_PROGRESS)) {
							mProgressBg.setImageResource(R.drawable.btn_fast_forword);//快进图片
						}
						// Each event seeks relative to the current position. For example, if the
						// threshold converts to 6 px, a distanceX of -12 adds 2000 ms.
						long exptTime = (long) mVideoView.getCurrentPosition() + (long) ((-distanceX * 1000) / DensityUtil.dip2px(getContext(), STEP_PROGRESS));
						Log.e("获取视屏播放时长", "onScroll: "+ exptTime);
						long totalTime = mVideoView.getDuration();
						// Keeps the target at least 5 s before the end, then at least 0. If the
						// duration is under 5000 ms, the first clamp goes negative and the second
						// sets 0.
						if (exptTime > (totalTime - 5000L)) {
							exptTime = totalTime - 5000L;
						}
						if (exptTime < 0) {
							exptTime = 0;
						}
						//设置快进或后退时的文本显示时间
						mProgressPercent.setText(generateTime(exptTime)+"/"+generateTime(mVideoView.getDuration()));
						//跳转到新的进度
						mVideoView.seekTo((int) exptTime);
					}
					break;
				// The system volume is read again on each event, so changes made elsewhere are
				// respected. Any qualifying event moves one step, however far past the threshold.
				case GESTURE_MODIFY_VOLUME:
					//第一步，获取当前媒体音量
					mCurrVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					//首先判断有效滑动，只进行纵向的滑动的操作，因此上下滑动移动的Y轴距离必须大于横向滑动的X轴距离
					if (Math.abs(distanceY) > Math.abs(distanceX)) {
						//屏幕向上滑动，音量增大；屏幕向下滑动，音量减小
						if (distanceY >= DensityUtil.dip2px(getContext(), STEP_VOLUME)) {//增大音量
							//第二步：判断有效结果，当改变后的音量大于或者等于最大音量时，音量就不能改变了
							if (mCurrVolume < mMaxVolume) {
								mCurrVolume++;
							}
						} else if (distanceY <= -DensityUtil.dip2px(getContext(), STEP_VOLUME)) {//减小音量
							if (mCurrVolume > 0) {
								mCurrVolume--;
								int curVolume = mCurrVolume;
							}
						}
						//第三步：设置新的音量
						if (mCurrVolume < 0) {
							mCurrVolume = 0;
						}
						setVolume();
					}
					break;
				case GESTURE_MODIFY_BRIGHT:
					// screenBrightness is negative when the window follows the system setting, so
					// 0.5 is used as the start value.
					if (mBrightness < 0) {
						// 设置当前场景合适亮度
						mBrightness = getWindow().getAttributes().screenBrightness;
						if (mBrightness <= 0.00f) {
							// 默认亮度
							mBrightness = 0.50f;
						}
						if (mBrightness < 0.01f) {
							// 有一些手机获得的亮度比较小，因此这个地方要进行一下修正，否则界面就没有反应
							mBrightness = 0.01f;
						}
					}
					WindowManager.LayoutParams lpa = getWindow().getAttributes();
					//按手指纵向移动距离占播放器高度的比例调整亮度
					lpa.screenBrightness = mBrightness + (mOldY - y) / playerHeight;
					if (lpa.screenBrightness > 1.00f) {
						lpa.screenBrightness = 1.00f;
					} else if (lpa.screenBrightness < 0.01f) {
						lpa.screenBrightness = 0.01f;
					}
					getWindow().setAttributes(lpa);
					ViewGroup.LayoutParams l = mOperationPercent.getLayoutParams();
					// The percent bar's width is the full bar's width times the brightness
					// fraction.
					l.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
					mOperationPercent.setLayoutParams(l);
					break;
			}
			firstScroll = false;
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

	//设置音量
	private void setVolume() {
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrVolume, 0);
		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width * mCurrVolume / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}

	/**
	 * 重写父类onKeyDown方法:内容为加减音量的按键监听以及返回键的重写
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				//第一步：判断是否为按下事件
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					//第二步，获取当前媒体音量
					mCurrVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					//第三步：判断有效结果，当改变后的音量大于或者等于最大音量时，音量就不能改变了
					if (mCurrVolume < mMaxVolume) {
						mCurrVolume++;
					}
					//第四步：设置新的音量
					setVolume();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					mCurrVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					if (mCurrVolume > 0) {
						mCurrVolume--;
						int curVolume = mCurrVolume;
					}
					//第三步：设置新的音量
					if (mCurrVolume < 0) {
						mCurrVolume = 0;
					}
					setVolume();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_BACK:
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	//添加音频拔出的回调方法
	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fires when audio is about to switch to the loudspeaker, for example when headphones
			// are unplugged; playback is then paused.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				pausePlayer();
			}
		}
	}

	/**
	 * 动态注册耳机拔出广播接收者
	 */
	private void startNoisyAudioStreamReceiver() {
		//动态注册广播
		registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
	}

	/**
	 * 注销
	 */
	private void stopNoisyAudioStreamReceiver() {
		unregisterReceiver(myNoisyAudioStreamReceiver);
	}

	/**
	 * Resolves the play path off the main thread, preferring a downloaded copy, and starts
	 * playback on the main thread.
	 */
	class PlayAsyncTask extends AsyncTask<String, Integer, String> {

		private String mVideoNetUrl;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view is shown and the replay button hidden before the lookup begins.
			mLoadingView.setVisibility(View.VISIBLE);
			mRetryPlay.setVisibility(View.GONE);
		}

		@Override
		protected String doInBackground(String... params) {
			mVideoNetUrl = params[0];
			// An empty URL returns null, which onPostExecute ignores, so nothing is played.
			if (TextUtils.isEmpty(mVideoNetUrl)) {
				ToastManager.getInstance(getContext()).show("播放地址不能为空");
				return null;
			}
			// Downloads are looked up by the network URL. A saved file path replaces that URL when
			// one is recorded.
			DownloadInfo downloadInfo = DownloadVideoManager.getDownloadVideoManager(getContext())
					.getDownloadInfo(mVideoNetUrl);
			String videoUrl = null;
			if (downloadInfo != null) {
				videoUrl = downloadInfo.getFileSavePath();
			}
			return videoUrl == null ? mVideoNetUrl : videoUrl;
		}

		@Override
		protected void onPostExecute(String videoUrl) {
			super.onPostExecute(videoUrl);
			if (TextUtils.isEmpty(videoUrl)) {
				return;
			}

			LogUtils.i("视频播放地址：" + videoUrl);
			if(videoUrl.startsWith("http://")){
				playNetVideo(videoUrl);
			} else {
				try {
					File videoFile = new File(videoUrl);
					if (videoFile.exists()) {
						playNetVideo(videoUrl);
					} else {
						playNetVideo(mVideoNetUrl);
					}
				} catch (Exception e) {

				}
			}
		}

		/**
		 * A new prepared listener is set for each URL. With a saved browse point, the start is
		 * delayed 400 ms through handler message 1; otherwise playback starts at once.
		 */
		private void playNetVideo(String url) {
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mp) {
					LogUtils.i("视频播放的onPrepared方法执行");
					if(courseDetailResp!=null&&courseDetailResp.getBrowse()!=null&&!TextUtils.isEmpty(courseDetailResp.getBrowse().point)) {
						mhandler.sendEmptyMessageDelayed(1,400);
						LogUtils.i("视频播放的onPrepared方法执行，发送了消息1 ");
					}else {
						mVideoView.start();
						mLoadingView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 视频播放出错时显示重试布局
	 */
	@Override
	public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
		// Shows the retry overlay. Returning true tells the player the error has been handled.
		network_try_aginbg.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.GONE);
		mPlayFaliure.setVisibility(View.VISIBLE);
		video_try_agin.setVisibility(View.VISIBLE);
		return true;
	}

	private long frontPauseTime = 0;
	private boolean isNetWorkOut = false;
	@Override
	public void onCompletion(IMediaPlayer mp) {
		// Playback stops and the replay button appears. Replay uses mCurrVideoUrl, so isOnResome
		// is left as it was.
		stopPlayer();
		mRetryPlay.setVisibility(View.VISIBLE);
	}


	/**
	 * 视频播放缓冲更新的方法，这里监听到缓冲时认为是网络缓慢或者断开
	 */
	private boolean isCheckNetwork = false;
	@Override
	public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
		// Offline: the network message is shown and the position saved, as on pause. Online while
		// playing: the loading view is shown, and at most one 60 s check is pending at a time,
		// guarded by isCheckNetwork.
		if(!AppUtil.checkNetState(getContext())){
			network_try_aginbg.setVisibility(View.VISIBLE);
			video_try_agin.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mPlayFaliure.setVisibility(View.VISIBLE);
			mPlayFaliure.setText("网络未连接，请检查网络设置");
			exptTime = mVideoView.getCurrentPosition();
			point = generateTime(exptTime);
			isOnResome = true;
		}else{
			if(mVideoView.isPlaying()){
				mLoadingView.setVisibility(View.VISIBLE);
				if(!isCheckNetwork){
					//60秒后检查播放进度是否停滞
					mhandler.sendEmptyMessageDelayed(2,60000);
					isCheckNetwork = true;
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After a back press the player is fully released; otherwise it only enters background
		// mode. It is then paused unless background play is enabled.
		if (mBackPressed) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		} else {
			mVideoView.enterBackground();
		}
		if(!mVideoView.isBackgroundPlayEnabled()){
			pausePlayer();
		}
		IjkMediaPlayer.native_profileEnd();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the position and marks it for resuming before posting it to the server.
		exptTime = mVideoView.getCurrentPosition();
		point = generateTime(exptTime);
		isOnResome = true;
		commitPlayerStopTime();
	}

	/**
	 * 是否按下了返回键
	 */
	private boolean mBackPressed;

	@Override
	public void onBackPressed() {
		// Set before super so that onStop, which follows, knows to release the player.
		mBackPressed = true;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posts the position once more, unregisters the receiver, and drops pending handler
		// messages so a delayed 1 or 2 cannot touch the stopped view.
		commitPlayerStopTime();
		stopNoisyAudioStreamReceiver();
		mhandler.removeCallbacksAndMessages(null);
		//停止播放
		mVideoView.stopPlayback();
	}

	/**
	 * Created during construction on the main thread, so it runs messages on that looper.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					// The first message seeks to the server's browse point. A set isOnResome then
					// overrides it with the locally saved exptTime before starting.
					if(isTheFirstTimePlayVideo) {
						mVideoView.seekTo((int) getGenerateTime(DataConvertUtils.StringIsNullConvert(courseDetailResp.getBrowse().point, "00:00")));
						isTheFirstTimePlayVideo = false;
					}
					if (isOnResome) {
						mVideoView.seekTo((int) exptTime);
					}
					mVideoView.start();
					mLoadingView.setVisibility(View.GONE);
					LogUtils.i("视频播放的onPrepared方法执行，执行了消息1 ");
					break;
				case 2:
					long currentPauseTime = mVideoView.getCurrentPosition();
					if(frontPauseTime == currentPauseTime){
						long pausedTime = frontPauseTime;
					}
					// Records the position for the next 60 s check and clears isCheckNetwork so a
					// later buffering update can schedule another check.
					frontPauseTime = currentPauseTime;
					isCheckNetwork = false;
					break;
			}
		}
	};

	/**
	 * Truncates to whole seconds. For example, 3725000 ms gives "01:02:05" and 65000 ms gives
	 * "01:05"; hours appear only when above zero.
	 */
	public String generateTime(long time) {
		int totalSeconds = (int) (time / 1000);
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d", minutes, seconds);
	}

	//将字符转换为相应的毫秒值
	public long getGenerateTime(String time) {
		long pointTime = 0;
		String[] times = time.split(":");
		if (times != null) {
			switch (times.length) {
				case 3:
					pointTime = (((Integer.parseInt(times[0])) * 60 * 60) + (Integer.parseInt(times[1])) * 60 + Integer.parseInt(times[2])) * 1000;
					break;
				case 2:
					pointTime = (((Integer.parseInt(times[0])) * 60) + Integer.parseInt(times[1])) * 1000;
					break;
				case 1:
					pointTime = Integer.parseInt(times[0]) * 1000L;
					break;
				default:
			}
		}
		return pointTime;
	}

	private void commitPlayerStopTime() {
		// The commit runs as a task on RESTUtil's executor instead of the calling thread.
		RESTUtil.getRest().executeTask(new CommitPlayerStopTimeRunnable());
	}

	/**
	 * Text form of the last captured position, sent as the stop point.
	 */
	private String point;

	/**
	 * Returns early when no course was prepared or no login is cached. Otherwise it sends the
	 * course id, chapter id and name, and point, with the access token. A failed response has its
	 * error body parsed for display, and a transport failure hides the waiting indicator.
	 */
	private void commitStopTime() {
		EvduPointResp resp = new EvduPointResp();
		if(courseDetailResp==null){
			return;
		}
		resp.setCourseId(courseDetailResp.getCourseId());
		resp.setChapterId(mCourseInfo.getChapterId());
		resp.setChapterName(mCourseInfo.getName());
		resp.setPoint(point);
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
		if(mLoginResp==null){
			return;
		}
		RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
		Call<PriseCommitInfo> mCall = mRestService.commitPlayerStopCount(resp,mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<PriseCommitInfo>() {
			@Override
			public void onResponse(Response<PriseCommitInfo> response, Retrofit retrofit) {
				if(response.isSuccess()){
					PriseCommitInfo info = response.body();
					info.isResult();
				}else{
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
			}
			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
			}
		});
	}

	/**
	 * Wraps commitStopTime so it can be handed to the REST executor.
	 */
	private class CommitPlayerStopTimeRunnable implements Runnable{
		CommitPlayerStopTimeRunnable() {
		}

		@Override
		public void run() {
			commitStopTime();
		}
	}
}
