/*
 * Shows the chapter list of one course and starts playback of a chapter through a listener
 * supplied by the host. loadData reads a cached course detail, and on the first load it also
 * requests fresh detail from the "learn" service. A successful response is saved under the same
 * cache key, and refreshUI renders it. refreshUI picks the chapter named in the browse record and
 * hands it once to CourseChapterListener. clickPos is the highlighted row; refreshUI, the
 * adapter's click handler and the DataChanged subscriber all share it. isFirstTimeAdd gates both
 * the network request and the automatic playback, and loadDataAgin sets it again.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.CourseDetailResp.CourseInfoChapter;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;
import com.zenvotra.veducloud.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class ClassDirFragment extends BaseDataFragment implements AdapterView.OnItemClickListener {
    private TextView mClassDirTxt;
    private ListView mListView;

    private CourseDetailResp mCourseDetailResp;
    private CourseListAdapter mCourseAdapter;

    private CourseChapterListener mCourseChapterListener;
    private boolean mReadCacheData = false;
    private String courseId;
    private boolean isStudent;
    /**
     * True until refreshUI has auto-played a chapter. While true, loadData goes to the network and
     * refreshUI may move clickPos to the browsed chapter.
     */
    private boolean isFirstTimeAdd = true;
    /**
     * Index of the highlighted row. The adapter compares each row position against it, so changing
     * it needs notifyDataSetChanged to show.
     */
    int clickPos = 0;

    @Override
    protected void showNoData(String emptyMsg) {
        // Ignores emptyMsg and always shows this fixed message and image.
        showCustomNoData("还没有内容哦~~", 2, R.drawable.ic_nodata_img);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.layout_vedu_dir;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {
        mClassDirTxt = (TextView) view.findViewById(R.id.tv_dir_name);
        mListView = (ListView) view.findViewById(R.id.lv_vedu_dir);
    }

    @Override
    protected void initParams() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            courseId = mBundle.getString("KEY_ID");
        }
        // Chooses between the student highlight colors (green) and the others (blue) in the
        // adapter.
        isStudent = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        // The guard keeps repeated initParams calls from registering twice. onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void loadData() {
        // Stored in the field so that a failed HTTP response in reqCourseDir still renders this
        // cached detail.
        mCourseDetailResp = getCacheCourseDetailResp();
        // After the first successful load, only the cache is rendered and no request is sent.
        if (isFirstTimeAdd == false) {
            refreshUI(mCourseDetailResp);
        }
        if (isFirstTimeAdd) {
            showWaiting("");
            // Asks for page 1 with a page size of 1000, meant to fetch the whole chapter list in
            // one call.
            RESTUtil.getRest().executeTask(new CourseInfoRunnable(1, 1000));
        }
    }

    @Override
    protected void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Resetting the flag makes loadData fetch again and lets refreshUI re-select the browsed
     * chapter and auto-play it.
     */
    public void loadDataAgin() {
        isFirstTimeAdd = true;
        hideNoData();
        loadData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts only when the bundle's "EVDU_PRISE" value is "change_item". It then moves the
     * highlight to the row in "EVDU_CHANGE", which defaults to 0, and redraws the list.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event) {
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            String change_item = mBundle.getString("EVDU_PRISE", "");
            int position = mBundle.getInt("EVDU_CHANGE", 0);
            if ("change_item".equals(change_item)) {
                clickPos = position;
                mCourseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns the last detail loaded, from cache or network, or null before any has been loaded.
     */
    public CourseDetailResp getCourseDetailResp() {
        return mCourseDetailResp;
    }


    /**
     * Returns the cached detail for the current account type and course, or null. mReadCacheData
     * records whether one was found.
     */
    private CourseDetailResp getCacheCourseDetailResp() {
        // The key holds the class name, the account type value and the course id, so each account
        // type keeps one cached detail per course.
        String cacheFileName = String.format("%s_%d_%s", ClassDirFragment.class.getName(), AppUtil.getAccountType(getContext()).value(), courseId);
        CourseDetailResp mCourseDetailResp = (CourseDetailResp) AppUtil.getCacheResp(getContext(), cacheFileName);
        mReadCacheData = true;
        if (mCourseDetailResp == null) {
            mCourseDetailResp = null;
            mReadCacheData = false;
        }
        return mCourseDetailResp;
    }

    /**
     * Without a cached login, no request is made and only the waiting indicator is cleared.
     * View.post queues that call on the UI thread.
     */
    private void reqCourseDir(int nextPage, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    hideWaiting();
                }
            });
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        // Passes 1 as the second argument, where ClassIntroFragment passes 2 for the same
        // endpoint. The access token comes from the cached login.
        Call<CourseDetailResp> mCall = mRestService.getCourseDetail(courseId, 1, nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<CourseDetailResp>() {
            @Override
            public void onResponse(Response<CourseDetailResp> response, Retrofit retrofit) {
                // A response that arrives after the fragment is detached is dropped, because the
                // code below casts getActivity().
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccess()) {
                    mCourseDetailResp = response.body();
                    ((VeduItemDetailActivity) getActivity()).nodata_net.setVisibility(View.GONE);
                    // Same key format as getCacheCourseDetailResp, so the next cached read returns
                    // this response.
                    String cacheFileName = String.format("%s_%d_%s", ClassDirFragment.class.getName(), AppUtil.getAccountType(getContext()).value(), courseId);
                    AppUtil.saveObject(getContext(), mCourseDetailResp, cacheFileName);
                } else {
                    ((VeduItemDetailActivity) getActivity()).nodata_net.setVisibility(View.VISIBLE);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // On an error response, the field still holds the cached detail from loadData, so
                // that detail is rendered instead.
                if (mCourseDetailResp != null) {
                    refreshUI(mCourseDetailResp);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
               ((VeduItemDetailActivity) getActivity()).nodata_net.setVisibility(View.VISIBLE);
                // Failure ignores any cache. refreshUI(null) shows the no-data view, may ask the
                // listener for its no-argument playVideo, and clears the waiting indicator.
                refreshUI(null);
            }
        });

    }

    /**
     * With null, shows no data; if the device is offline, it also calls the no-argument playVideo.
     * Otherwise it fills the title and rebuilds the adapter, auto-plays once, and updates the
     * host's collection state.
     */
    private void refreshUI(CourseDetailResp mCourseDetailResp) {
        if (mCourseDetailResp == null) {
            showDefaultNoData();
            if (AppUtil.checkNetState(getContext()) == false) {
                if (mCourseChapterListener != null) {
                    mCourseChapterListener.playVideo();
                }
            }
        } else {
            // For example, name "Java" with chapterNum 12 gives "Java(共12课时)".
            mClassDirTxt.setText(mCourseDetailResp.getName() + "(" + "共" + mCourseDetailResp.getChapterNum() + "课时" + ")");
            List<CourseDetailResp.CourseInfoChapter> mChapters = mCourseDetailResp.getCourseChapterList();
            CourseInfoChapter chapter = null;
            if (mChapters != null && mChapters.size() > 0) {
                // Scans every chapter and keeps the last one whose id equals the browse record's
                // chapterId. clickPos follows it only on the first load, so a row the user picked
                // later stays highlighted on refresh.
                for (CourseDetailResp.CourseInfoChapter mChapter : mChapters) {
                    if (mCourseDetailResp.getBrowse() != null && mChapter.getChapterId().equals(mCourseDetailResp.getBrowse().chapterId)) {
                        chapter = mChapter;
                        if (isFirstTimeAdd) {
                            clickPos = mChapters.indexOf(chapter);
                        }
                    }
                }
            }
            if (mChapters == null || mChapters.isEmpty()) {
                showDefaultNoData();
            } else {
                // A new adapter is built on every refresh, so it always reflects this response's
                // chapter list.
                mCourseAdapter = new CourseListAdapter(mListView, R.layout.layout_classdir_item, mChapters);
                mListView.setAdapter(mCourseAdapter);
                // Plays the browsed chapter, or the first chapter if none matched. Clearing the
                // flag stops later refreshes from auto-playing and stops loadData from fetching.
                if (mCourseChapterListener != null && isFirstTimeAdd && mChapters != null && mChapters.size() > 0) {
                    mCourseChapterListener.playVideo(mCourseDetailResp, chapter == null ? mChapters.get(0) : chapter);
                    isFirstTimeAdd = false;
                }
            }
            // Requires the host activity to be VeduItemDetailActivity.
            VeduItemDetailActivity activity = (VeduItemDetailActivity) getActivity();
            activity.showCollection(mCourseDetailResp.IsCollection());
        }
        // Runs for both null and non-null input, so every render path clears the waiting
        // indicator.
        hideWaiting();
    }

    public void setCourseChapterListener(CourseChapterListener mCourseChapterListener) {
        this.mCourseChapterListener = mCourseChapterListener;
    }

    /**
     * Carries the paging arguments to reqCourseDir through RESTUtil's executeTask.
     */
    private class CourseInfoRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private CourseInfoRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCourseDir(nextPage, pageSize);
        }
    }

    /**
     * The two-argument playVideo receives the course and the chapter to play. The no-argument form
     * is called when there is no detail and the network is down.
     */
    public interface CourseChapterListener {
        void playVideo(CourseDetailResp mCourseDetailResp, CourseInfoChapter chapter);

        void playVideo();
    }

    /**
     * Binds each chapter row. The row equal to clickPos gets highlight colors, and the connector
     * and divider lines depend on where the row sits in the list.
     */
    class CourseListAdapter extends CommonAdapter<CourseInfoChapter> {
        public CourseListAdapter(AbsListView view, int itemLayoutResId, List<CourseInfoChapter> mData) {
            super(view, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, final CourseInfoChapter item, boolean isScrolling) {
            // Captured as final so the click handler below can use it.
            final int position = mHolder.getPosition();
            mHolder.setText(R.id.tv_vedu_dir, DataConvertUtils.StringIsNullConvert(item.getName(), ""))
                    .setText(R.id.tv_vedu_date, DataConvertUtils.StringIsNullConvert(item.getTime(), ""))
                    .setImageResource(R.id.iv_vedu_item_drop, R.drawable.vedu_item_drop_white);
            if (clickPos == position) {
                mHolder.setImageResource(R.id.iv_vedu_item_drop, isStudent ? R.drawable.vedu_item_drop_green : R.drawable.vedu_item_drop_blue)
                        .setTextColor(R.id.tv_vedu_dir, isStudent ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));

            } else {
                mHolder.setImageResource(R.id.iv_vedu_item_drop, R.drawable.vedu_item_drop_white)
                        .setTextColor(R.id.tv_vedu_dir, getResources().getColor(R.color.text_color_01));

            }

            // A one-item list is highlighted whatever clickPos is. Rows 0, last and middle each
            // get different line_top and line_bottom settings, so the connecting lines do not run
            // past the ends.
            if (getAllData() != null && getAllData().size() == 1) {
                mHolder.setInvisible(R.id.line_top, false)
                        .setInvisible(R.id.line_bottom, false)
                        .setImageResource(R.id.iv_vedu_item_drop, isStudent ? R.drawable.vedu_item_drop_green : R.drawable.vedu_item_drop_blue)
                        .setTextColor(R.id.tv_vedu_dir, isStudent ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.zone_bule));
            } else if (position == 0) {
                mHolder.setInvisible(R.id.line_top, false)
                        .setInvisible(R.id.line_bottom, true);
            } else if (getAllData() != null && position == getAllData().size() - 1) {
                mHolder.setInvisible(R.id.line_bottom, false)
                        .setInvisible(R.id.line_top, true);
            } else {
                mHolder.setInvisible(R.id.line_top, true)
                        .setInvisible(R.id.line_bottom, true);
            }
            // The last row hides its divider.
            if (getAllData() != null && getAllData().size() - 1 == position) {
                mHolder.setVisible(R.id.driver_line, false);
            } else {
                mHolder.setVisible(R.id.driver_line, true);
            }

            // A tap moves the highlight and redraws the list before playing. If there is no
            // listener or no loaded detail, only a toast is shown.
            mHolder.setOnClickListener(R.id.vedu_item_layout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPos = position;
                    notifyDataSetChanged();
                    if (mCourseChapterListener != null && item != null && mCourseDetailResp != null)
                        mCourseChapterListener.playVideo(mCourseDetailResp, item);
                     else
                        ToastManager.getInstance(ClassDirFragment.this.getContext()).show("无法播放");
                }
            });
        }
    }
}
