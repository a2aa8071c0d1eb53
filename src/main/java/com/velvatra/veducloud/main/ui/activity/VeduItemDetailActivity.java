/*
 * Shows one course's detail screen on top of the video-playing base activity, with a tabbed pager
 * whose three fragments (directory, introduction, recommendations) each get the course id from the
 * launching intent. A chapter tapped in the directory fragment comes back through playVideo, which
 * builds a title and starts playback. Favorites are toggled with REST calls, and the status flag
 * holds the last known favorite state. Reviews are written in a bottom popup and submitted through
 * priseCommit, and the review list is a separate overlay that showPrisePager and showNativePager
 * swap with the course pager, tracked by isPriseBack. refresh switches to another course by
 * rebuilding the adapter and flagging every tab fragment to be replaced.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.ViewPageInfo;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.askfor.TecherPriseResp;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.PriseCommitInfo;
import com.velvatra.common.http.model.PriseInfoResp;
import com.velvatra.common.http.model.ResultIntResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.MyEdiText;
import com.velvatra.common.widget.PagerSlidingTabStrip;
import com.velvatra.veducloud.diyview.VeduPriseItemView;
import com.velvatra.veducloud.main.ui.frgment.ClassDirFragment;
import com.velvatra.veducloud.main.ui.frgment.ClassIntroFragment;
import com.velvatra.veducloud.main.ui.frgment.ClassRelateFragment;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 教育云课程
 */
public class VeduItemDetailActivity extends VeduVideoPlayActivity implements ClassDirFragment.CourseChapterListener {
    /**
     * The index in this array is also the KEY_QUERY_TYPE given to each fragment and the position
     * used later by getItem(0) for the directory and fragments.get(1) for the introduction.
     */
    private final static String[] TITLES = new String[] {"目录", "介绍", "推荐"};
    public FrameLayout nodata_net;
    private TextView prise_commit;
    private MyEdiText prise_saying;
    private RatingBar rating_choose;

    private ViewPageFragmentAdapter mTabsAdapter;
    private PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;

    private ImageView mDownLoadIv, mCollectIv, mShareIv;
    private TextView mGoPrise;
    private VeduPriseItemView prisePager;
    private RelativeLayout nativaPager;

    private TecherPriseResp resp;
    /**
     * Intent extras, captured only in the one-argument onSetupTabAdapter; getBundle falls back to
     * it and initParams reads KEY_ID and KEY_URL from it.
     */
    private Bundle mBundle;
    /**
     * Course id sent with the play-count, favorite and review requests; it is read from KEY_ID in
     * initParams and replaced by refresh.
     */
    private String courseId;
    private String localVideoUrl;
    /**
     * True when the course is known to be a favorite; both favorite clicks use it to choose
     * between the delete and add requests, and the REST callbacks and showCollection update it.
     */
    private boolean status;
    /**
     * Holds the course detail passed with the most recent chapter tap in playVideo.
     */
    private CourseDetailResp currentCourseDetail;

    public VeduPriseItemView getPrisePager() {
        return prisePager;
    }

    @Override
    public int centerLayoutId() {
        // Students get their own layout; every other client type shares the default detail layout.
        return AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? //
                R.layout.activity_vedu_item_detail_student_layout : R.layout.activity_vedu_item_detail_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Toggles the favorite in the same way as the collect icon in setListener, but logs the
        // ES_ELN_ADDFAV analytics event instead of ES_ELN_ADDZAN.
        if (status) {
            RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
        } else {
            RESTUtil.getRest().executeTask(new AddVeduFavoriteRunnable());
        }
        EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_ELN_ADDFAV.name(),
                                        UMengDataDistribution.ES_ELN_ADDFAV.value());
    }

    @Override
    public void rightTwoClick(View v) {
        ToastManager.getInstance(getContext()).show("课程缓存功能暂未开放!");
    }

    /**
     * 点击目录列表里的item传递的数据
     * 
     * @param mCourseDetailResp
     * @param item
     */
    @Override
    public void playVideo(CourseDetailResp mCourseDetailResp, CourseDetailResp.CourseInfoChapter item) {
        // Ignores the call when either argument is null. Otherwise the title joins name and
        // chapter count, each run through StringIsNullConvert with an empty fallback. For example,
        // name "Java" and count "12" give "Java(共12课时)", which is passed with the chapter and
        // detail to preparePlay.
        if (null != mCourseDetailResp && null != item) {
            currentCourseDetail = mCourseDetailResp;
            String title = String.format("%s(共%s课时)",
                                         DataConvertUtils.StringIsNullConvert(mCourseDetailResp.getName(), ""),
                                         DataConvertUtils.StringIsNullConvert(mCourseDetailResp.getChapterNum(), ""));
            String url = item.getUrl();
            preparePlay(title, item, mCourseDetailResp);
        }
    }

    /**
     * 点击视频编辑页面点击跳转传过来的数据
     */
    @Override
    public void playVideo() {
        // Plays the KEY_URL extra captured in initParams and does nothing when it is empty.
        if (!TextUtils.isEmpty(localVideoUrl)) {//根据视频网址判断是否需要播放
            playLocalVidel(localVideoUrl);
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Builds the tab pager before the other views. The one-argument onSetupTabAdapter reads
        // the intent extras into mBundle, and getBundle depends on those extras.
        showTopView(false);

        nativaPager = (RelativeLayout) findViewById(R.id.pager_native);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With three tabs, a limit of 2 keeps every tab alive from any page; for example, from
        // page 0 both pages 1 and 2 are retained.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setCurrentItem(0);
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        onSetupTabAdapter(mTabsAdapter);
        mTabsAdapter.notifyDataSetChanged();
        nodata_net = (FrameLayout) findViewById(R.id.nodata_net);
        mDownLoadIv = (ImageView) findViewById(R.id.iv_vedu_item_download);
        mCollectIv = (ImageView) findViewById(R.id.iv_vedu_item_collect);
        mShareIv = (ImageView) findViewById(R.id.iv_vedu_item_share);
        mGoPrise = (TextView) findViewById(R.id.tv_vedu_item_send);

        prisePager = (VeduPriseItemView) findViewById(R.id.vedu_prise);
        // The review list only loads more on scroll; pull-to-refresh is turned off.
        prisePager.mXListView.setPullRefreshEnable(false);
        prisePager.mXListView.setPullLoadEnable(true);
        EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_ELN_DETAILS.name(),
                                        UMengDataDistribution.ES_ELN_DETAILS.value());
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter) {
        // Stores the extras first so that getBundle can resolve the "0" placeholder to the KEY_ID
        // extra.
        mBundle = getIntent().getExtras();
        onSetupTabAdapter(mTabsAdapter, "0");
    }

    private void onSetupTabAdapter(ViewPageFragmentAdapter mTabsAdapter, String courseId) {
        // All three tabs share one course id; only the query type (0, 1 or 2) differs.
        mTabsAdapter.addTab(TITLES[0], TITLES[0], ClassDirFragment.class, getBundle(0, courseId));
        mTabsAdapter.addTab(TITLES[1], TITLES[1], ClassIntroFragment.class, getBundle(1, courseId));
        mTabsAdapter.addTab(TITLES[2], TITLES[2], ClassRelateFragment.class, getBundle(2, courseId));
    }

    private Bundle getBundle(int index, String courseId) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_QUERY_TYPE", index);
        // When the one-argument setup passes its literal "0", the id comes from the intent's
        // KEY_ID (default "0"); any other id given by refresh is used as it is.
        mBundle.putString("KEY_ID", courseId == "0" ? this.mBundle.getString("KEY_ID", "0") : courseId);
        return mBundle;
    }

    @Override
    public void setListener() {
        super.setListener();
        // The no-data view reloads the directory tab, which is always added first at position 0 as
        // a ClassDirFragment.
        nodata_net.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //网络出错或者没有数据
                ClassDirFragment fragment = (ClassDirFragment) mTabsAdapter.getItem(0);
                fragment.loadDataAgin();
            }
        });

        mDownLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastManager.getInstance(getContext()).show("课程缓存功能暂未开放!");
            }
        });

        mCollectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the delete request when status says the course is already a favorite,
                // otherwise the add request; the callbacks update the icon and status.
                if (status) {
                    RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
                } else {
                    RESTUtil.getRest().executeTask(new AddVeduFavoriteRunnable());
                }
                EventUtil.setMobclickAgentEvent(getActivity(), UMengDataDistribution.ES_ELN_ADDZAN.name(),
                                                UMengDataDistribution.ES_ELN_ADDZAN.value());
            }
        });

        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        mGoPrise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrise();
            }
        });

        // Closing the review overlay returns to the course pager and resets its paging flags.
        prisePager.setVeduCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNativePager();
            }
        });

        prisePager.setVeduGoPriseListenner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToPrise();
            }
        });
        //评价分页
        prisePager.setOnDataRefreshListener(new VeduPriseItemView.OnDataRefreshListener() {
            @Override
            public void reFreshMore() {
            }

            @Override
            public void loadMore() {
                // Skips load-more while a page is still loading. Otherwise the introduction
                // fragment at position 1 fetches the next page of reviews.
                if (prisePager.isOnLoading()) {
                    return;
                }
                if (mTabsAdapter.fragments != null && mTabsAdapter.fragments.get(1) != null) {
                    ClassIntroFragment fg1 = (ClassIntroFragment) mTabsAdapter.fragments.get(1);
                    fg1.goThreadForPriseAdd();
                }
            }
        });
    }

    private PopupWindow popupWindow;
    /**
     * Rating sent with a review; it starts at 5.0, is updated by the popup's rating bar and keeps
     * its value between popups.
     */
    private float score = 5.0f;
    /**
     * True while the review overlay is shown. The back key and showPrisePager read it.
     */
    private boolean isPriseBack = false;//是否是评论页


    private void goToPrise() {
        // Dims with backgroundAlpha(0.5f) and restores 1f on dismiss. initPopuWindow builds a new
        // window each time and stores it in popupWindow, so the isShowing check applies to that
        // new window.
        backgroundAlpha(0.5f);
        initPopuWindow();
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            // Message 1 reaches mhandler 100 ms after the popup is shown, and mhandler then opens
            // the keyboard on the review field.
            mhandler.sendEmptyMessageDelayed(1, 100);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
    }

    private InputMethodManager inputMethodManager;

    /**
     * Handles only message 1, sent by goToPrise; it forces the soft keyboard onto prise_saying on
     * the main thread.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showSoftKeyboard(VeduItemDetailActivity.this, prise_saying);
            }
        }
    };

    private void initPopuWindow() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflates with a null parent because the view becomes the PopupWindow content rather than
        // part of the activity layout.
        final View view = inflater.inflate(R.layout.dialog_pop_veduitemdetail_popu, null);
        rating_choose = (RatingBar) view.findViewById(R.id.rating_choose);
        // Every rating change is copied into the shared score field, which the commit click later
        // sends.
        rating_choose.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score = rating;
            }
        });
        prise_saying = (MyEdiText) view.findViewById(R.id.prise_saying);

        prise_commit = (TextView) view.findViewById(R.id.prise_commit);
        if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            prise_commit.setTextColor(getResources().getColor(R.color.text_main_color_student));
        } else {
            prise_commit.setTextColor(getResources().getColor(R.color.text_main_color_tech));
        }

        prise_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the trimmed review text; empty text only shows a toast and keeps the popup
                // open. Otherwise the keyboard is hidden, the submit starts with the current score
                // and the popup is dismissed right away, without waiting for the response.
                String prise_content = ((EditText) view.findViewById(R.id.prise_saying)).getText().toString().trim();
                if (TextUtils.isEmpty(prise_content) || "".equals(prise_content)) {
                    ToastManager.getInstance(getContext()).show("请先输入评价内容！");
                } else {
                    //隐藏键盘
                    hideSoftKeyboard(VeduItemDetailActivity.this);
                    //网络操作
                    initPriseCommit(score, prise_content);
                    popupWindow.dismiss();
                }
            }
        });
        //取消
        prise_saying.setOnCancelPopuWindow(new MyEdiText.OnCancelPopuWindow() {
            @Override
            public void onCancelPopuWindow() {
                //隐藏键盘
                hideSoftKeyboard(VeduItemDetailActivity.this);
                popupWindow.dismiss();
            }

        });

        //设置宽高
        popupWindow = new PopupWindow(view, getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A non-null transparent background together with outside touch lets a tap outside the
        // popup dismiss it, which fires the listener that restores the background alpha.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setTouchable(true);
        // Focusable so that the EditText inside the popup can take keyboard input.
        popupWindow.setFocusable(true);
        //键盘顶起布局
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 隐藏键盘
     * 
     * @param activity
     */
    public void hideSoftKeyboard(Activity activity) {
        // Uses the window token of prise_saying whatever activity is passed, so the popup must
        // have been built by initPopuWindow first.
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(prise_saying.getWindowToken(), 0);
        }
    }

    /**
     * 显示键盘
     * 
     * @param activity
     */
    public void showSoftKeyboard(Activity activity, View view) {
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideSoftKeyboard
            // does on commit or cancel.
            inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        }
    }

    public void showNativePager() {
        // Undoes showPrisePager and re-enables load-more, clearing the loaded-all flag so the next
        // time the overlay opens it can page from the start.
        nativaPager.setVisibility(View.VISIBLE);
        prisePager.setVisibility(View.GONE);
        isPriseBack = false;
        prisePager.mXListView.setPullLoadEnable(true);
        prisePager.mXListView.setLoadedAllData(false);
    }

    @Override
    public void initParams() {
        super.initParams();
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));

        setRightImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? //
                R.drawable.vedu_favorite_normal_student : R.drawable.vedu_favorite_normal);

        setRightTwoImgResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)
                ? R.drawable.vedu_offline_download_student : R.drawable.vedu_offline_download);
        // mBundle is set only in onSetupTabAdapter; if it is still null here, courseId and
        // localVideoUrl stay unset.
        if (null != mBundle) {
            courseId = mBundle.getString("KEY_ID", "0");
            localVideoUrl = mBundle.getString("KEY_URL", "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the review overlay is visible only returns to the course pager and consumes
        // the key; any other case goes to the base activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPriseBack) {//评价页显示时，返回到课程页
                showNativePager();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the review overlay and decides how to use the data. On the first display (isPriseBack
     * false) data is set only when rows are present. Later calls either append a load-more page or
     * replace the list. The method always ends with isPriseBack true.
     */
    public void showPrisePager(PriseInfoResp priseInfo) {
        nativaPager.setVisibility(View.GONE);
        prisePager.setVisibility(View.VISIBLE);
        if (!isPriseBack) {
            // A null or empty first result leaves the overlay showing whatever it already held.
            if (priseInfo == null || priseInfo.getRows() == null || priseInfo.getRows().size() == 0) {

            } else {
                prisePager.setData(priseInfo);
            }
        } else {
            // A load-more reply clears the loading flag. An empty page marks all data loaded so
            // the list stops asking; otherwise the rows are appended to the adapter.
            if (prisePager.isOnLoading()) {
                prisePager.setOnLoading(false);
                if (priseInfo.getRows() == null || priseInfo.getRows().isEmpty()) {
                    ((VeduItemDetailActivity) getActivity()).getPrisePager().setLoadAllData(true);
                } else {
                    prisePager.adapter.addData(priseInfo.getRows());
                }
            } else {
                // When not paging, exactly one row goes through setData and any other count goes
                // through changeData.
                if (priseInfo.getRows() != null && 1 == priseInfo.getRows().size()) {
                    prisePager.setData(priseInfo);
                } else {
                    prisePager.changeData(priseInfo);
                }

            }
        }
        isPriseBack = true;
    }

    public void refresh(String courseId) {
        // The new adapter's constructor attaches itself to the same pager and tab strip, replacing
        // the old adapter. The course id is stored before the tabs are built, and playback is
        // stopped before the new fragments take over.
        mTabsAdapter = new ViewPageFragmentAdapter(getSupportFragmentManager(), mTabStrip, mViewPager);
        this.courseId = courseId;
        setData();
        stopPlayer();
        onSetupTabAdapter(mTabsAdapter, courseId);
        mTabsAdapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged, by which point the pager has called getCount and
        // sized fragmentsUpdateFlag to the three tabs. The flags make instantiateItem swap in the
        // new course's fragments instead of the ones the FragmentManager kept under the same tags.
        mTabsAdapter.upDateFragments(0, 1, 2);
    }

    @Override
    public void setData() {
        super.setData();
    }

    /**
     * 提交好评，分为请求过程，返回加载过程
     */
    private void initPriseCommit(float score, String prise_content) {
        // Shows the waiting message and disables the commit button until a response or failure
        // arrives.
        showWaiting("请等待提交！");
        prise_commit.setClickable(false);
        RESTUtil.getRest().executeTask(new PriseCommitRunnable(score, prise_content));
    }

    /**
     * 提交好评
     */
    private void priseCommit(float score, String prise_content) {
        // Builds the review request from the current courseId; commentIds is sent as null.
        resp = new TecherPriseResp();
        resp.setMaterialId(courseId);
        // The float rating becomes text, so a rating of 4.5 is sent as "4.5".
        resp.setScore(String.valueOf(score));
        resp.setComments(prise_content);
        resp.setCommentIds(null);
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login, nothing is sent.
        if (mLoginResp == null)
            return;
        // 登录信息
        RESTService mRestService = RESTUtil.getRest().getVeduServiceVersion1("comment");
        Call<PriseCommitInfo> mCall = mRestService.addPriseComments(resp, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<PriseCommitInfo>() {
            @Override
            public void onResponse(Response<PriseCommitInfo> response, Retrofit retrofit) {
                // Both outcomes re-enable the commit button and hide the waiting message before
                // the body is checked.
                prise_commit.setClickable(true);
                hideWaiting();
                if (response.isSuccess()) {
                    popupWindow.dismiss();
                    PriseCommitInfo mBaseResp = response.body();
                    // An accepted review posts an EVDU_PRISE event through EventBus, asks the
                    // introduction fragment to reload its reviews and logs the comment analytics
                    // event. A rejected result does nothing further.
                    if (mBaseResp.isResult()) {
                        //请求评论列表的接口
                        EventBus.getDefault().post(initEventData());
                        // The introduction fragment sits at position 1 because of the order in
                        // which onSetupTabAdapter adds the tabs.
                        if (mTabsAdapter.fragments != null && mTabsAdapter.fragments.get(1) != null) {
                            ClassIntroFragment fg1 = (ClassIntroFragment) mTabsAdapter.fragments.get(1);
                            fg1.goThreadForPrise();
                        }
                        EventUtil.setMobclickAgentEvent(getActivity(),
                                                        UMengDataDistribution.ES_ELN_ADDPINGLUN.name(),
                                                        UMengDataDistribution.ES_ELN_ADDPINGLUN.value());
                    }
                } else {
                    // http error
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A network failure only restores the button and hides the waiting message; the
                // popup is already gone and no message is shown.
                prise_commit.setClickable(true);
                hideWaiting();
                // 网络失败
            }
        });
    }

    /**
     * Bundle with the EVDU_PRISE key set to "1", wrapped in DataChanged for EventBus subscribers.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putString("EVDU_PRISE", "1");
        return new DataChanged<Bundle>(mBundle);
    }

    /**
     * 累加播放次数
     */
    private void addPlayCount() {
        // Sends the play-count increment for courseId and only logs the result; nothing is shown
        // to the user.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        // 登录信息
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<ResultResp> mCall = mRestService.addPlayCount(courseId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mBaseResp = response.body();
                    if (mBaseResp.isResult()) {
                        LogUtils.e("添加次数成功");
                    } else {
                        LogUtils.e("添加次数失败");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * 查询我的收藏
     */
    private void checkVeduFavorite() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        // 登录信息
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        // Asks the server whether courseId is a favorite.
        Call<ResultIntResp> mCall = mRestService.checkVeduFavorite(courseId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultIntResp>() {
            @Override
            public void onResponse(Response<ResultIntResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultIntResp mBaseResp = response.body();
                    // A result of 1 shows the pressed icon and sets status true, and -1 shows the
                    // normal icon and sets status false. Any other value leaves both as they were.
                    if (mBaseResp.getResult() == 1) {//被收藏
                        mCollectIv.setImageResource(R.drawable.collection_press);
                        status = true;
                    } else if (mBaseResp.getResult() == -1) {//没有被收藏
                        mCollectIv.setImageResource(R.drawable.collection_icon);
                        status = false;
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * 添加收藏
     */
    private void addVeduFavorite() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        // 登录信息
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<ResultResp> mCall = mRestService.addVeduFavorite(courseId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // An HTTP error only passes the error body to ErrorParseHelper, leaving status and
                // the icon unchanged.
                if (response.isSuccess()) {
                    ResultResp mBaseResp = response.body();
                    // A false result resets the icon and status to not-favorite and shows a
                    // failure toast.
                    if (mBaseResp.isResult()) {
                        mCollectIv.setImageResource(R.drawable.vedu_item_collect_press);
                        ToastManager.getInstance(getContext()).show("收藏成功");
                        status = true;
                    } else {
                        mCollectIv.setImageResource(R.drawable.vedu_item_collect);
                        ToastManager.getInstance(getContext()).show("未能收藏成功");
                        status = false;
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }


    /**
     * 取消收藏
     */
    private void deleteVeduFavorite() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        // 登录信息
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        // The delete API takes a list of ids; only the current course is sent.
        List<String> list = new ArrayList<String>();
        list.add(courseId);
        Call<ResultResp> mCall = mRestService.deleteVeduFavorite(list, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mBaseResp = response.body();
                    // Success marks the course as not a favorite. A false result puts the pressed
                    // icon back and leaves status true.
                    if (mBaseResp.isResult()) {
                        mCollectIv.setImageResource(R.drawable.vedu_item_collect);
                        ToastManager.getInstance(getContext()).show("已取消收藏");
                        status = false;
                    } else {
                        mCollectIv.setImageResource(R.drawable.vedu_item_collect_press);
                        ToastManager.getInstance(getContext()).show("取消收藏失败");
                        status = true;
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
            }
        });
    }

    /**
     * Sets the collect icon and status directly from a known favorite state, without a request.
     */
    public void showCollection(boolean isCollection) {
        if (isCollection) {//被收藏
            mCollectIv.setImageResource(R.drawable.vedu_item_collect_press);
            status = true;
        } else {
            mCollectIv.setImageResource(R.drawable.vedu_item_collect);
            status = false;
        }
    }


    /**
     * Holds tab descriptions and a matching, pre-built fragment list, and also acts as the tab
     * strip's page listener. A fragment is replaced only for positions flagged through
     * upDateFragment or upDateFragments.
     */
    public class ViewPageFragmentAdapter extends FragmentPagerAdapter
                                         implements ViewPager.OnPageChangeListener {
        private final Context mContext;
        protected PagerSlidingTabStrip mPagerStrip;
        private ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
        private final ViewPager mViewPager;
        /**
         * Built in addTab in the same order as mTabs, so index i is tab i's fragment.
         */
        protected List<Fragment> fragments = new ArrayList<Fragment>();
        /**
         * Per-position flags; a true entry makes instantiateItem replace the stored fragment once.
         */
        private boolean[] fragmentsUpdateFlag;
        private int currentItem;
        private FragmentManager fm;

        public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip,
                                       ViewPager pager) {
            super(fm);
            this.fm = fm;
            mContext = pager.getContext();
            mPagerStrip = pageStrip;
            mViewPager = pager;
            // Registers this adapter with the pager and hooks the strip to page changes before any
            // tab is added.
            mViewPager.setAdapter(this);
            mPagerStrip.setOnPageChangeListener(this);
            mPagerStrip.setViewPager(mViewPager);
        }

        public void addTab(String title, String tag, Class<?> clss, Bundle args) {
            ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
            mTabs.add(info);
            // The directory fragment gets this activity as its chapter listener, which is how a
            // chapter tap reaches playVideo.
            if (clss.getName().equalsIgnoreCase(ClassDirFragment.class.getName())) {
                ClassDirFragment fragment = (ClassDirFragment) Fragment
                                                                       .instantiate(mContext,
                                                                                    info.clss.getName(),
                                                                                    info.args);
                fragment.setCourseChapterListener(VeduItemDetailActivity.this);
                fragments.add(fragment);
            } else {
                fragments.add(Fragment.instantiate(mContext, info.clss.getName(), info.args));
            }

        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on each
            // notifyDataSetChanged, so instantiateItem runs again for each position.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter returns the fragment already stored under this position's tag.
            // When the position is flagged, that fragment is removed and the list's fragment is
            // added under the same tag in one transaction, and the flag is cleared.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                String fragmentTag = fragment.getTag();
                FragmentTransaction ft = fm.beginTransaction();
                ft.remove(fragment);
                if (fragments.get(position) != null) {
                    fragment = fragments.get(position);
                    ft.add(container.getId(), fragment, fragmentTag);
                    ft.attach(fragment);
                    ft.commit();
                }
                fragmentsUpdateFlag[position] = false;
            }
            return fragment;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Rebuilds all tab views from mTabs on every call, then colors the current tab.
            // mTabStrip is the same strip as mPagerStrip for both adapters this activity creates.
            mPagerStrip.clearTab();
            for (ViewPageInfo viewPageInfo : mTabs) {
                TextView v = (TextView) LayoutInflater.from(mContext)
                                                      .inflate(R.layout.layout_sliding_tab_item,
                                                               null);
                v.setText(viewPageInfo.title);
                mPagerStrip.addTab(v);
            }
            // The selected tab is colored green for students and with zone_bule otherwise.
            mTabStrip.setPageTabTitleColor(currentItem, AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? //
                    R.color.student_style_green : R.color.zone_bule);
        }

        @Override
        public int getCount() {
            // Allocates a new all-false array whenever the tab count changes, so any flags set
            // before a size change are lost.
            if (fragmentsUpdateFlag == null
                || fragmentsUpdateFlag.length != mTabs.size()) {
                fragmentsUpdateFlag = new boolean[mTabs.size()];
            }
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The list's fragment is only used by FragmentPagerAdapter when no fragment with this
            // position's tag exists yet.
            if (fragments.get(position) != null) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mTabs.get(position) != null)
                return mTabs.get(position).title;
            return "";
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the selected position and rebuilds the tab views so the highlight follows the
            // page.
            currentItem = position;
            notifyDataSetChanged();
        }

        public void upDateFragment(int position) {
            // Flags one position and notifies, so the pager recreates it through instantiateItem.
            fragmentsUpdateFlag[position] = true;
            notifyDataSetChanged();
        }

        public void upDateFragments(int... positions) {
            for (int i = 0; i < positions.length; i++) {
                // Sets every requested flag before a single notify, so all those positions are
                // replaced in one pass.
                fragmentsUpdateFlag[positions[i]] = true;
            }
            notifyDataSetChanged();
        }
    }






    /**
     * 添加播放次数线程
     *
     */
    private class AddPlayCountRunnable implements Runnable {

        public AddPlayCountRunnable() {
        }

        @Override
        public void run() {
            // Wraps addPlayCount so it can be passed to RESTUtil's executeTask.
            addPlayCount();
        }
    }

    /**
     * 检查收藏
     */
    private class CheckVeduFavoriteRunnable implements Runnable {

        public CheckVeduFavoriteRunnable() {
        }

        @Override
        public void run() {
            // Wraps checkVeduFavorite for executeTask.
            checkVeduFavorite();
        }
    }

    /**
     * 添加收藏
     */
    private class AddVeduFavoriteRunnable implements Runnable {

        public AddVeduFavoriteRunnable() {
        }

        @Override
        public void run() {
            // Wraps addVeduFavorite so the rightClick and collect handlers can queue it with
            // executeTask.
            addVeduFavorite();
        }
    }

    /**
     * 取消收藏
     */
    private class DeleteVeduFavoriteRunnable implements Runnable {

        public DeleteVeduFavoriteRunnable() {
        }

        @Override
        public void run() {
            // Wraps deleteVeduFavorite for the same favorite-toggle handlers.
            deleteVeduFavorite();
        }
    }

    /**
     * 提交好评
     */
    private class PriseCommitRunnable implements Runnable {

        /**
         * Keeps the score and text captured at click time, so later changes to the shared score
         * field do not change this submission.
         */
        float score;
        String content;

        PriseCommitRunnable(float score, String content) {
            this.score = score;
            this.content = content;
        }

        @Override
        public void run() {
            // Runs the review request with the captured values; its callback re-enables the commit
            // button.
            priseCommit(score, content);
        }
    }


}
