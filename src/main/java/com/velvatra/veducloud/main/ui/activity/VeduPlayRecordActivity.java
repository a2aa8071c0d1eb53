/*
 * Shows the user's paged course play history in a pull-to-refresh list, opens a course's detail
 * screen on tap, and in an edit mode lets the user check rows and delete them on the server.
 * loadDataAsync hands each page to CourseRunnable and reqCourseRecoredList, which appends the rows
 * and stores the server total that later stops paging. The right-button toggle, the bottom bar
 * clicks and row taps share the edit-mode flag, the select-all flag and mCheckedData. The delete
 * button joins the checked course ids into courseIds, which the confirmation popup's request reads
 * afterwards. Coming back to the screen reloads every page loaded so far, and a successful delete
 * leaves edit mode and refreshes.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.Browse;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.StudyRemenberResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduPlayRecordActivity extends BaseXListViewActivity<Browse> {

    private RelativeLayout mBottomParent;
    private TextView mBottomSelect;
    private TextView mBottomDelete;
    /**
     * True while rows show checkboxes and the bottom bar is visible; the right button flips it and
     * a successful delete sets it back to false.
     */
    private boolean mEditMode = false;
    /**
     * Mirrors the select-all label and the all_circle box; every edit-mode toggle resets it to
     * false.
     */
    private boolean mSlelectAll = false;
    /**
     * Row count from the server's last list response; loadDataAsync compares it with the rows
     * earlier pages already cover.
     */
    private int mTotal;
    /**
     * Waiting dialog built on the first restart, reused afterwards, and dismissed in either
     * callback of the list request.
     */
    private Dialog wDialog;
    /**
     * Rows the user has checked, in the order checked; their course ids become the delete request
     * parameter.
     */
    private List<Browse> mCheckedData = new ArrayList<>();
    /**
     * Comma-joined ids built when delete is pressed and read later by deleteRecoredFavorite, so it
     * must be set before the popup's confirm starts that request.
     */
    private String courseIds = "";
    private CheckBox all_circle;
    @Override
    public void rightClick(View v) {
        super.rightClick(v);
        mCheckedData.clear();
        mEditMode ^= true;
        setRightBtnTxt(mEditMode ? "取消" : "编辑");
        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        // Redraws so fillAdapterData shows or hides each row's checkbox for the new mode.
        getAdapter().notifyDataSetChanged();
        if (!mEditMode) {
            notifyAllDataIsChecked(false);
            all_circle.setChecked(false);

            System.out.println(Arrays.toString(mCheckedData.toArray()));

        }
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        super.onCenterViewCreated(centerView);
        mBottomParent = (RelativeLayout) findViewById(R.id.newui_bottom_parent);
        mBottomSelect = (TextView) findViewById(R.id.newui_bottom_select_action);
        all_circle = (CheckBox)findViewById(R.id.all_circle);
        mBottomDelete = (TextView) findViewById(R.id.newui_bottom_todo_action);
        EventUtil.setMobclickAgentEvent(VeduPlayRecordActivity.this, UMengDataDistribution.ES_ELN_HISTORY.name(),
                UMengDataDistribution.ES_ELN_HISTORY.value());
        code = 1;
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        int vId = v.getId();
        if (vId == mBottomParent.getId()) {
            mSlelectAll ^= true;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            all_circle.setChecked(mSlelectAll);
            notifyAllDataIsChecked(mSlelectAll);

            if(mSlelectAll){
                mCheckedData.clear();
                mCheckedData.addAll(getAdapter().getAllData());
            }else {
                mCheckedData.clear();
                all_circle.setChecked(false);

            }
        }
        else if (vId == mBottomSelect.getId()) {
            mSlelectAll ^= true;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            all_circle.setChecked(mSlelectAll);

            notifyAllDataIsChecked(mSlelectAll);

            if(mSlelectAll){

                mCheckedData.clear();
                mCheckedData.addAll(getAdapter().getAllData());
            }else {
                mCheckedData.clear();
                all_circle.setChecked(false);

            }
        }
        else if (vId == mBottomDelete.getId()) {
            //删除
            courseIds = "";
            // Joins the ids with a comma between each pair and none after the last; checked ids a,
            // b, c give "a,b,c". With nothing checked the loop never runs and courseIds stays
            // empty, so the prompt toast shows instead of the popup.
            for (int i = 0; i <mCheckedData.size() ; i++) {
                if(i < mCheckedData.size() - 1){
                    courseIds = courseIds + mCheckedData.get(i).courseId +",";
                }else if(i == mCheckedData.size() - 1){
                    courseIds = courseIds + mCheckedData.get(i).courseId;
                }
            }
            if(courseIds.equals("")||courseIds==null){
                ToastManager.getInstance(getContext()).show("请选择你需要删除的播放记录");
            }else {
                showRevokePopup();
            }
        }
    }
    @Override
    public int adapterLayoutId() {
        return R.layout.layout_vedu_collection_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, Browse item, boolean isScrolling) {
        SimpleDraweeView imageView = (SimpleDraweeView) mHolder.getView(R.id.video_pic);
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 10));
        GenericDraweeHierarchyBuilder mBuilder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy mHierarchy = mBuilder.build();
        mHierarchy.setRoundingParams(roundingParams);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(item.photo, "http://"));
        imageView.setHierarchy(mHierarchy);
        // The checkbox shows only in edit mode, and its state comes from the Browse model, so
        // recycled row views follow the model and not leftover view state.
        mHolder.setText(R.id.video_title, item.name)
                .setText(R.id.study_time_remenber, DataConvertUtils.StringIsNullConvert(item.courseTime, "00:00:00"))
                .setText(R.id.video_used_scope,item.chapterName + "课时"+" / ")
                .setVisible(R.id.video_item_checkbox, mEditMode)
                .setChecked(R.id.video_item_checkbox, item.isChecked);
        TextView video_date = (TextView) mHolder.findViewById(R.id.video_date);
        video_date.setText(item.viewNum + "人学习");
    }

    @Override
    public void onItemClick(Browse item) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        Browse item = (Browse) parent.getItemAtPosition(position);
        if (item != null) {
            if (mEditMode) {
                CheckBox mBox = (CheckBox) view.findViewById(R.id.video_item_checkbox);
                mBox.setChecked(!mBox.isChecked());
                item.setChecked(mBox.isChecked());
                if (mBox.isChecked()) {
                    mCheckedData.add(item);
                } else {
                    mCheckedData.remove(item);
                }
                getAdapter().notifyDataSetChanged();
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("KEY_ID", item.courseId);
                isBackIn = true;
                SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
            }
        }
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        if (1 != nextPage && mTotal <= ((nextPage - 1) * pageSize)) {
            setLoadAllData(true);
            if (getAdapter().getAllData().isEmpty()) {
                showNoDataLayout();
            }
        } else {

            // The request runs through executeTask, and its result arrives in the Retrofit
            // callbacks of reqCourseRecoredList.
            RESTUtil.getRest().executeTask(new CourseRunnable(nextPage, pageSize));
        }
    }


    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return true;
    }

    @Override
    public void initParams() {
        super.initParams();
        // The edit button is visible with the 编辑 label from the start; showNoDataLayout hides it
        // when there is nothing to edit.
        showRightBtn();
        setRightBtnTxt("编辑");

    }

    @Override
    public void setListener() {
        super.setListener();
        mBottomParent.setOnClickListener(this);
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
    }

    /**
     * Deletion is sent only after the user picks the popup's second option, and it uses whatever
     * courseIds holds at that moment.
     */
    private void showRevokePopup() {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                RESTUtil.getRest().executeTask(new DeleteRecoredRunnable());
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("当前选项是否全部删除?");
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * Sets the checked flag on every loaded row and redraws. It leaves mCheckedData alone, so
     * callers update that list themselves.
     */
    private void notifyAllDataIsChecked(boolean isChecked) {
        List<Browse> temp = getAdapter().getAllData();
        for (Browse bean : temp) {
            bean.setChecked(isChecked);
        }
        getAdapter().notifyDataSetChanged();

    }

    /**
     * Wraps the delete request so executeTask can run it.
     */
    private class DeleteRecoredRunnable implements Runnable {
        @Override
        public void run() {
            deleteRecoredFavorite();
        }


    }

    /**
     * Carries the page number and page size of one list request to executeTask.
     */
    private class CourseRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private CourseRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCourseRecoredList(nextPage, pageSize);
        }
    }

    /**
     * Does nothing without a cached login, because the access token comes from it. On success the
     * server total is stored, and load-all is set when the total falls short of this page's end:
     * total 25, page 3, size 10 gives 25 < 30.
     */
    private void reqCourseRecoredList(final int page, int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<StudyRemenberResp> mCall = mRestService.getCourseRcords(page, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<StudyRemenberResp>() {
            @Override
            public void onResponse(Response<StudyRemenberResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    isRequestData = false;
                    StudyRemenberResp mResp = response.body();
                    if (mResp != null) {
                        mTotal = mResp.getTotal();
                        if (mTotal < page * getPageSize()) {
                            setLoadAllData(true);
                        }
                        List<Browse> course = mResp.getRows();
                        // Non-empty rows are appended and the edit button shown again; an empty
                        // row list or a missing body shows the empty layout instead.
                        if (course != null && !course.isEmpty()) {
                            addDataToAdapter(course);
                            hideBackground2();
                            showRightBtn();
                        } else {
                            showNoDataLayout();
                        }
                        hideWaiting();
                    } else {
                        showNoDataLayout();
                    }
                } else {
                    isRequestData = false;
                    showNoDataLayout();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs after success and error alike, so the loading flag, the spinner and the
                // restart dialog are cleared after every response.
                isRequestData = false;
                hideWaiting();
                if (wDialog != null) {
                    if (wDisValidContext(getActivity()) && wDialog.isShowing()) {
                        wDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                isRequestData = false;
                hideWaiting();
                if (wDialog != null) {
                    if (wDisValidContext(getActivity()) && wDialog.isShowing()) {
                        wDialog.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Teachers get a different image from other clients, but the text and the button target are
     * the same for both. The edit button is hidden because there is nothing to edit.
     */
    private void showNoDataLayout() {

        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            showBackgroud2("还没有学习记录哦~", "去找喜欢的课程", R.drawable.nodata_study, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipToActivity(NewClassificationListActivity.class);
                }
            });
        } else {
            showBackgroud2("还没有学习记录哦~", "去找喜欢的课程", R.drawable.nodata_study1, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    skipToActivity(NewClassificationListActivity.class);
                }
            });
        }
        hideRight();
    }


    /**
     * Sends courseIds with the cached token. A true result leaves edit mode, reloads the list from
     * the server and empties the selection; a false result or a failure keeps edit mode and the
     * selection so the user can try again.
     */
    private void deleteRecoredFavorite() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        Call<ResultResp> mCall = mRestService.deleteRecord(courseIds, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    final ResultResp mBaseResp = response.body();
                    if (mBaseResp.isResult()) {
                        mEditMode = false;
                        setRightBtnTxt(mEditMode ? "取消" : "编辑");
                        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
                        onRefresh();
                        ToastManager.getInstance(getContext()).show("删除成功");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_DEL_HISTORY.name(),
                                UMengDataDistribution.ES_ELN_DEL_HISTORY.value());
                        mCheckedData.clear();
                    } else {
                        ToastManager.getInstance(getContext()).show("删除失败");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("删除失败");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reload only after returning from the detail screen, when onRestart hasn't reloaded
        // already (it clears the flag). The flag is cleared so later resumes don't refresh again.
        if(isBackIn){
            onRefresh();
            isBackIn = false;
        }
    }

    /**
     * Set when the detail screen is opened; cleared by disRestart or by onResume.
     */
    boolean isBackIn = false;



    @Override
    protected void onRestart() {
        super.onRestart();
        disRestart();
    }
    private void disRestart() {
        // The dialog is created once and reused on later restarts; only its message is set again
        // each time.
        if (wDialog == null) {
            wDialog = new Dialog(this, R.style.progress_dialog);
            wDialog.setContentView(R.layout.dialog_common_waiting);
        }
        wDialog.setCancelable(false);
        ((TextView) wDialog.findViewById(R.id.id_tv_loadingmsg)).setText("正在加载中...");
        if (!wDialog.isShowing()) {
            // The dialog is shown only while the activity is neither destroyed nor finishing.
            if (wDisValidContext(getActivity())) {
                wDialog.show();
            }

        }
        // Returning to this screen drops the loaded rows and asks again for all pages loaded so far
        // as one first page. The waiting dialog shown here is dismissed in both the response and
        // failure callbacks. This covers the return from the detail screen too, so onResume
        // doesn't refresh the first page over it.
        isBackIn = false;
        getAdapter().getAllData().clear();
        // With three pages of 10 loaded, getmCurrPage() * getPageSize() gives a single request for
        // page 1 with size 30.
        RESTUtil.getRest().executeTask(new CourseRunnable(1, getmCurrPage() * getPageSize()));
        getAdapter().notifyDataSetChanged();
    }
    /**
     * True only for a non-null activity that is neither destroyed nor finishing. Both list
     * callbacks check it before dismissing the waiting dialog.
     */
    private boolean wDisValidContext(Context c){
        Activity a = (Activity) c;
        if (a!=null) {
            if(a.isDestroyed() || a.isFinishing()){
                Log.i("hellowithinfo:","Activity is invalid. isDestoryed-->"+a.isDestroyed()+" isFinishing-->"+a.isFinishing());
                return false;
            }else{
                return true;
            }
        }
        return false;

    }


}
