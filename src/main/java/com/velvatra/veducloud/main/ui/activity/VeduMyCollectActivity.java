/*
 * Shows the signed-in user's favourited courses in a paged pull-to-refresh list and lets them
 * select and delete several at once. The right title button toggles an edit mode that shows row
 * checkboxes and a bottom bar. Taps and select-all keep each item's isChecked flag and
 * mCheckedData in step. Delete turns the selection into the id list, confirms in a popup, then
 * sends the delete request and refreshes on success. Paging runs from loadDataAsync through
 * CourseRunnable to reqCourseCollectList, whose callback appends rows and stores the server total
 * that later decides whether another page exists.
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
import com.velvatra.common.http.model.CourseInfoResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.DialogUtil;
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
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我的收藏
 */

public class VeduMyCollectActivity extends BaseXListViewActivity<CourseInfoResp> {
    /**
     * Total count from the latest list response; it starts at 0 and is read by loadDataAsync to
     * stop paging past the end.
     */
    private int mTotal;
    private CheckBox all_circle;
    private RelativeLayout mBottomParent;
    private TextView mBottomSelect, mBottomDelete;
    private Dialog wDialog;
    // 是否开启编辑模式
    private boolean mEditMode = false;
    // 标识是否全选
    private boolean mSlelectAll = false;
    /**
     * Items selected in edit mode. Row taps and select-all fill it; toggling the mode and a
     * successful delete clear it. Row flags must be kept in step with it by the caller.
     */
    private List<CourseInfoResp> mCheckedData = new ArrayList<>();
    /**
     * Course ids sent by deleteVeduFavorite. The delete click rebuilds it each time, and a
     * successful delete sets it to null, so it is only read after a fresh rebuild.
     */
    private List<String> list = new ArrayList<>();

    // 右侧文字
    @Override
    public void rightClick(View v) {
        // Each tap flips edit mode and resets the selection to empty, so entering or leaving the
        // mode never carries old selections.
        super.rightClick(v);
        // 每次执行中首先清空
        mCheckedData.clear();
        // 编辑|取消点击时，都需要切换到未选中状态
        mEditMode = !mEditMode;
        setRightBtnTxt(mEditMode ? "取消" : "编辑");
        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // 进入编辑状态时切换到未选中
        mSlelectAll = false;
        mBottomSelect.setText("全选");
        // Rebinding lets fillAdapterData show or hide every row checkbox for the new mEditMode
        // value.
        getAdapter().notifyDataSetChanged();
        if (!mEditMode) {
            // 取消编辑模式时都需要清空已选数据
            notifyAllDataIsChecked(false);
            all_circle.setChecked(false);
            // mCheckedData was cleared at the top of this method, so this prints an empty list.
            System.out.println(Arrays.toString(mCheckedData.toArray()));
        }
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        super.onCenterViewCreated(centerView);
        mBottomParent = (RelativeLayout) findViewById(R.id.newui_bottom_parent);
        mBottomSelect = (TextView) findViewById(R.id.newui_bottom_select_action);
        all_circle = (CheckBox) findViewById(R.id.all_circle);
        mBottomDelete = (TextView) findViewById(R.id.newui_bottom_todo_action);
        // Records an analytics event each time the centre view is created.
        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_ELN_FAV.name(), UMengDataDistribution.ES_ELN_FAV.value());
        this.code = 1;
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        // The bar container and the select label run the same select-all toggle, so a tap on
        // either has the same effect.
        if (v.getId() == mBottomParent.getId()) {
            // 底部全选按钮点击时，切换状态
            mSlelectAll = !mSlelectAll;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            all_circle.setChecked(mSlelectAll);
            notifyAllDataIsChecked(mSlelectAll);
            if (mSlelectAll) {
                // 全选
                mCheckedData.clear();
                // Only items already loaded are selected. Rows added by later paging are not put
                // into mCheckedData.
                mCheckedData.addAll(getAdapter().getAllData());
            } else {
                // 取消全选
                mCheckedData.clear();
                all_circle.setChecked(false);
            }
        } else if (v.getId() == mBottomSelect.getId()) {
            // 底部全选按钮点击时，切换状态
            mSlelectAll = !mSlelectAll;
            mBottomSelect.setText(mSlelectAll ? "取消全选" : "全选");
            all_circle.setChecked(mSlelectAll);
            notifyAllDataIsChecked(mSlelectAll);
            if (mSlelectAll) {
                // 全选
                mCheckedData.clear();
                mCheckedData.addAll(getAdapter().getAllData());
            } else {
                // 取消全选
                mCheckedData.clear();
                all_circle.setChecked(false);
            }
        } else if (v.getId() == mBottomDelete.getId()) {
            // 取出所选课程的id
            list = new ArrayList<>();
            for (int i = 0; i < mCheckedData.size(); i++) {
                list.add(mCheckedData.get(i).getCourseId());
            }
            if (list == null || list.isEmpty()) {
                ToastManager.getInstance(getContext()).show("请选择你需要取消收藏的对象");
                return;
            }

            showRevokePopup();
        }
    }

    @Override
    public int adapterLayoutId() {
        // Row layout whose views fillAdapterData binds by id.
        return R.layout.layout_vedu_collection_item;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, CourseInfoResp itemObject, boolean isScrolling) {
        // 填充数据
        SimpleDraweeView imageView = mHolder.getView(R.id.video_pic);
        //创建圆角参数RoundingParams
        RoundingParams roundingParams = new RoundingParams();
        //设置圆角半径
        roundingParams.setCornersRadius(DensityUtil.dip2px(getActivity(), 10f));
        //创建GenericDraweeHierarchyBuilder
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        GenericDraweeHierarchy hierarchy = builder.build();
        hierarchy.setRoundingParams(roundingParams);
        imageView.setImageURI(DataConvertUtils.StringIsNullConvert(itemObject.getPhotoUrl(), "http://"));
        imageView.setHierarchy(hierarchy);
        // For example, chapterNum 12 and view 30 give the texts "12课时 / " and "30人学习"; a null
        // course time shows as an empty string.
        mHolder.setText(R.id.video_title, itemObject.getName()).setText(R.id.study_time_remenber, DataConvertUtils.StringIsNullConvert(itemObject.getCourseTime(), "")).setText(R.id.video_used_scope, itemObject.getChapterNum() + "课时 / ").setText(R.id.video_date, itemObject.getView() + "人学习").setVisible(R.id.video_item_checkbox, mEditMode).setChecked(R.id.video_item_checkbox, itemObject.isChecked);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (BtnClickUtils.isFastDoubleClick())
            return;
        CourseInfoResp mCourseInfoResp = (CourseInfoResp) parent.getItemAtPosition(position);
        if (mCourseInfoResp != null) {
            if (mEditMode) {
                CheckBox mBox = (CheckBox) view.findViewById(R.id.video_item_checkbox);
                mBox.setChecked(!mBox.isChecked());
                mCourseInfoResp.setChecked(mBox.isChecked());
                if (mBox.isChecked()) {
                    mCheckedData.add(mCourseInfoResp);
                } else {
                    mCheckedData.remove(mCourseInfoResp);
                }
                getAdapter().notifyDataSetChanged();
            } else {
                Bundle mBundle = new Bundle();
                mBundle.putString("KEY_ID", mCourseInfoResp.getCourseId());
                SkipActivity.get(getContext()).skipToActivity(VeduItemDetailActivity.class, mBundle);
            }
        }
    }

    @Override
    public void onItemClick(CourseInfoResp itemObject) {

    }

    @Override
    public void loadDataAsync(int pageNum, int pageSize) {
        // Page 1 always requests, so a refresh works even with a stale mTotal. For later pages,
        // with mTotal 25 and pageSize 10, page 3 gives 25 <= 20, which is false, so it requests.
        // Page 4 gives 25 <= 30, so loading is marked complete and nothing is sent.
        if (1 != pageNum && mTotal <=(pageNum - 1) * pageSize) {
            setLoadAllData(true);
            if (getAdapter().getAllData().isEmpty()) {
                showNoDataLayout();
            }
        }else {
            // The task runs through the shared REST executor, and the network call inside it is
            // enqueued asynchronously.
            RESTUtil.getRest().executeTask(new CourseRunnable(pageNum , pageSize));
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Every restart reloads the list behind a waiting dialog.
        disRestart();
    }

    /**
     * The dialog is created once and reused, and it is shown only while the activity is still
     * valid. Three loaded pages of 10 become one request for page 1 with size 30. The callback's
     * end check still uses the base page size, so with mTotal 25 it tests 25 < 10 and leaves
     * paging open.
     */
    private void disRestart() {
        if (wDialog == null) {
            wDialog = new Dialog(VeduMyCollectActivity.this, R.style.progress_dialog);
            wDialog.setContentView(R.layout.dialog_common_waiting);
        }
        wDialog.setCancelable(false);
        TextView msgtv = (TextView) (wDialog.findViewById(R.id.id_tv_loadingmsg));
        msgtv.setText("正在加载中...");
        if (!wDialog.isShowing()) {
            if (wDisValidContext(getActivity())) {
                wDialog.show();
            }
        }

        getAdapter().getAllData().clear();
        // All pages loaded so far are requested again here as one first page.
        RESTUtil.getRest().executeTask(new CourseRunnable(1, getmCurrPage() * getPageSize()));
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Returns true only for a live activity that is neither destroyed nor finishing; null gives
     * false. A context that is not an Activity fails the cast with ClassCastException.
     */
    private boolean wDisValidContext(Context context) {
        Activity activity = (Activity) context;
        if (activity != null) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + activity.isDestroyed() + " isFinishing-->" + activity.isFinishing());
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Holds the page number and size fixed at creation, so the task asks for exactly those values
     * when it runs.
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
            reqCourseCollectList(nextPage, pageSize);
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
    public void setListener() {
        super.setListener();
        // The activity itself receives these clicks, which arrive in onOtherClick.
        mBottomParent.setOnClickListener(this);
        mBottomSelect.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        super.initParams();
        // The edit button starts visible with the label "编辑". The no-data layout hides it later if
        // the list turns out empty.
        showRightBtn();
        setRightBtnTxt("编辑");
    }


    /**
     * 显示是否删除
     */
    private void showLogoutDialog() {
        // The confirm button schedules the delete task and closes the dialog; cancel only closes
        // it.
        View view = View.inflate(getContext(), R.layout.layout_delete_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        mDialogUtil.showDialog(view). // 显示弹窗
                setOnClickListener(R.id.dialog_delete_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
                        mDialogUtil.dismissDialog();
                    }
                }).
                setOnClickListener(R.id.dialog_delete_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    /**
     * 是否删除所选收藏
     */

    private void showRevokePopup() {
        // Overriding chooseTwo makes the popup's second choice call the base behaviour first and
        // then schedule the delete task. The popup is anchored to the activity's decor view, so
        // getContext must be an Activity.
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                RESTUtil.getRest().executeTask(new DeleteVeduFavoriteRunnable());
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent("当前选项是否全部删除?");
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * Sets the flag on every loaded item and rebinds. It does not touch mCheckedData, so callers
     * update that list themselves.
     */
    private void notifyAllDataIsChecked(boolean isChecked) {
        List<CourseInfoResp> temp = getAdapter().getAllData();
        for (CourseInfoResp bean : temp) {
            bean.setChecked(isChecked);
        }
        getAdapter().notifyDataSetChanged();
    }

    /**
     * 课程收藏列表查看
     *
     * @param nextPage 下一页
     * @param pageSize 一页数量
     */
    private void reqCourseCollectList(final int nextPage, int pageSize) {
        // Without a cached login the method returns before enqueueing. Neither callback then runs,
        // so isRequestData and the waiting dialog are left as they were.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");

        Call<ListResp<CourseInfoResp>> mCall = mRestService.getVeduFavorites(nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ListResp<CourseInfoResp>>() {

            @Override
            public void onResponse(Response<ListResp<CourseInfoResp>> response, Retrofit retrofit) {
                // Cleared first in both callbacks so the base list can issue the next request.
                isRequestData = false;
                if (response.isSuccess()) {
                    ListResp<CourseInfoResp> mListResp = response.body();
                    if (mListResp != null) {
                        mTotal = mListResp.getTotal();
                        // With mTotal 25 and page size 10, nextPage 3 gives 25 < 30 and marks
                        // loading complete; nextPage 2 gives 25 < 20, which is false, so paging
                        // stays open.
                        if (mTotal < nextPage * getPageSize()) {
                            // 不可以继续加载
                            setLoadAllData(true);
                        }
                        List<CourseInfoResp> course = mListResp.getRows();
                        if (course == null || course.isEmpty()) {
                            // 改变当前背景
                            showNoDataLayout();
                        } else {
                            addDataToAdapter(course);
                            hideBackground2();
                            // Shown again because showNoDataLayout hides the right button.
                            showRightBtn();
                        }

                    } else {
                        showNoDataLayout();
                    }
                } else {
                    showNoDataLayout();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // The callback can arrive after the activity is finishing, so the dialog is
                // dismissed only when it is showing and the activity is still valid.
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
                showNoDataLayout();
                if (wDialog != null) {
                    if (wDisValidContext(getActivity()) && wDialog.isShowing()) {
                        wDialog.dismiss();
                    }
                }
            }
        });
    }

    /*暂无课程收藏*/
    private void showNoDataLayout() {
        // Both branches show the same text and link to the course category screen and differ only
        // in the image. Each hides the right button, so edit mode cannot be entered on an empty
        // list.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)){
            showBackgroud2("还没有收藏课程哦~", "去找喜欢的课程", R.drawable.nodata_collect,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            skipToActivity(NewClassificationListActivity.class);
                        }
                    });
            hideRight();
        }else {
            showBackgroud2("还没有收藏课程哦~", "去找喜欢的课程", R.drawable.nodata_collect1,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            skipToActivity(NewClassificationListActivity.class);
                        }
                    });
            hideRight();
        }
    }

    private class DeleteVeduFavoriteRunnable implements Runnable {

        @Override
        public void run() {
            deleteVeduFavorite();
        }
    }

    /**
     * Sends the current id list with the access token. On a true result it leaves edit mode, hides
     * the bar, refreshes, confirms with a toast and records an analytics event. A false result
     * only shows a failure toast, and an HTTP error is passed to the error parser.
     */
    private void deleteVeduFavorite() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");

        Call<ResultResp> mCall = mRestService.deleteVeduFavorite(list, mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ResultResp>() {

            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ResultResp mBaseResp = response.body();
                    if (mBaseResp != null && mBaseResp.isResult()) {
                        mEditMode = false;
                        setRightBtnTxt(mEditMode ? "取消" : "编辑");
                        mBottomParent.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
                        onRefresh();
                        ToastManager.getInstance(getContext()).show("取消成功");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_ELN_DEL_FAV.name(),
                                UMengDataDistribution.ES_ELN_DEL_FAV.value());
                        mCheckedData.clear();
                        // Set to null after use; the next delete tap builds a new list before this
                        // method can run again.
                        list = null;
                    } else {
                        ToastManager.getInstance(getContext()).show("取消失败");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // On a network failure only the waiting indicator is hidden. Edit mode and the
                // selection are left unchanged, so the user can try again.
                hideWaiting();
            }
        });
    }
}
