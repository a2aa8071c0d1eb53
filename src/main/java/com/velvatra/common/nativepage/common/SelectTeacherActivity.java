/*
 * Lets the user pick colleagues (teachers) and returns the choice to the caller with result code
 * 101 under the "TeacherData" extra. Single-choice mode, the default, returns the tapped teacher
 * at once. Multi-choice mode toggles check marks, keeps a running selection seeded from the intent
 * and returns it when the right button is pressed. Data comes from the "uc" service in pages of
 * 1000 through a runnable handed to RESTUtil. The search box filters the last loaded rows locally
 * by name.
 */
package com.velvatra.common.nativepage.common;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 选择老师
 */

public class SelectTeacherActivity extends BaseXListViewActivity<LinkManData> {

    private boolean singleChoose;
    /**
     * In multi-choice mode this list comes from the "SelectedApproverData" extra and is read
     * without a null check here, in onItemClick and in the response handler.
     */
    private ArrayList<LinkManData> selectedApproverData;
    /**
     * Holds only the rows of the most recent response, because each response clears it first;
     * search filters this list.
     */
    private List<LinkManData> mLinkManDatas = new ArrayList<>();
    private List<LinkManData> searchResults = new ArrayList<>();
    /**
     * Total row count reported by the server; loadDataAsync uses it to decide whether another page
     * exists.
     */
    private int mTotal;
    private EditText etSearch;

    /**
     * Both no-data hooks are overridden with empty bodies, so the base class's versions never run
     * for this screen.
     */
    @Override
    protected void hideNoData() {

    }

    @Override
    protected void showNoData(String emptyMsg) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_select_teacher_layout;
    }

    @Override
    public int adapterLayoutId() {
        return R.layout.item_attendance_check_select_teacher;
    }

    @Override
    public void onItemClick(LinkManData item) {
        if (singleChoose) {
            Intent intent = new Intent();
            intent.putExtra("TeacherData", item);
            // Result code 101 with a single LinkManData; multi-choice returns an ArrayList under
            // the same key.
            setResult(101, intent);
            finish();
        } else {
            item.setChecked(!item.isChecked());
            // Adding is skipped when contains already finds the item, so no duplicates build up.
            if (item.isChecked() && !selectedApproverData.contains(item)) {
                selectedApproverData.add(item);
            } else if (!item.isChecked()) {
                for (LinkManData linkManData : selectedApproverData) {
                    if (linkManData.getAccountId().equals(item.getAccountId())) {
                        // The loop breaks right after the removal, because continuing to iterate
                        // the list after remove would throw ConcurrentModificationException.
                        selectedApproverData.remove(linkManData);
                        break;
                    }
                }
            }
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, LinkManData item, boolean isScrolling) {
        mHolder.setText(R.id.tv_name, item.getName());
        ImageView ivAvatar = (ImageView) mHolder.findViewById(R.id.iv_avatar);
        PicassoUtil.getPicasso(this).loadRoundUrl(item.getPhoto(), R.drawable.ease_default_avatar, ivAvatar);
        // The checkbox appears only in multi-choice mode.
        if (!singleChoose) {
            CheckBox checkBox = (CheckBox) mHolder.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(item.isChecked());
        }
    }

    @Override
    public void loadDataAsync(int pageIndex, int mPageSize) {
        // Page 1 is always requested; later pages only while the total exceeds the rows covered by
        // earlier pages. With 2500 rows and size 1000, page 3 loads (2500 > 2000) but page 4 does
        // not (2500 > 3000 is false).
        if (1 == pageIndex || mTotal > (pageIndex - 1) * mPageSize) {
            RESTUtil.getRest().executeTask(new GetTeacherRunnable(pageIndex, mPageSize));
        } else {
            setLoadAllData(true);
            // Passing null tells the base list that no more rows will come.
            addDataToAdapter(null);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }

    @Override
    public void rightClick(View v) {
        // An empty selection is refused with a toast and the screen stays open.
        if (!selectedApproverData.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("TeacherData", selectedApproverData);
            setResult(101, intent);
            finish();
        } else {
            ToastManager.getInstance(getContext()).show("请至少选择一个审批人");
        }
    }

    @Override
    public void onCenterViewCreated(View view) {
        super.onCenterViewCreated(view);
        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        // A missing extra falls back to single-choice mode.
        singleChoose = intent.getBooleanExtra("SingleChoose", true);//默认单选
        selectedApproverData = (ArrayList) intent.getSerializableExtra("SelectedApproverData");
        if (TextUtils.isEmpty(title)) {
            title = "选择老师";
        }
        setMiddleTxt(title);
        // Only multi-choice mode needs a confirm button, since single choice returns on tap.
        if (!singleChoose) {
            setRightBtnTxt("确定");
            setRightBtnTxtColor(getResources().getColor(R.color.main_color));
            setRightBtnBackground(R.color.transparent);
            showRightBtn();
        }
        etSearch = (EditText) findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // An empty keyword restores the full list and turns pull-to-refresh back on. Any
                // other keyword does a case-sensitive substring match on names, with pull gestures
                // off while filtering.
                if (TextUtils.isEmpty(keyword)) {
                    searchResults.clear();
                    getAdapter().setData(mLinkManDatas);
                    mXListView.setPullRefreshEnable(true);
                    mXListView.setPullLoadEnable(enablePullLoad());
                } else {
                    mXListView.setPullRefreshEnable(false);
                    mXListView.setPullLoadEnable(false);
                    searchResults.clear();
                    for (LinkManData teacher : mLinkManDatas) {
                        // contains throws if a teacher's name is null.
                        if (teacher.getName().contains(keyword)) {
                            searchResults.add(teacher);
                        }
                    }
                    getAdapter().setData(searchResults);
                }
                getAdapter().notifyDataSetChanged();
            }
        });
    }


    @Override
    public void initParams() {
        super.initParams();
        // Set after super.initParams so this size replaces the base value; 1000 rows per page
        // usually lets one request cover everything.
        mPageSize = 1000;
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        getListView().setDividerHeight(1);
    }

    private class GetTeacherRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private GetTeacherRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAskData(nextPage, pageSize);
        }

        private void reqAskData(final int pageIndex, final int pageSize) {
            // Any active search result is dropped before the reload, though the adapter may still
            // show it until the rows are replaced.
            searchResults.clear();
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (mLoginResp == null) {
                return;
            }
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            // The request uses the nextPage field, which holds the same value as pageIndex.
            Call<ListResp<LinkManData>> mCall = mRestService.workmate(mLoginResp.getAccessToken(), mLoginResp.getAccountId(), pageSize, nextPage);
            mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                @Override
                public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<LinkManData> mListResp = response.body();
                        if (mListResp != null) {
                            List<LinkManData> rows = mListResp.getRows();
                            mLinkManDatas.clear();
                            mLinkManDatas.addAll(rows);
                            // Rows are marked checked when their accountId matches an entry in the
                            // incoming selection, so earlier choices stay visible after a reload.
                            if (!singleChoose) {
                                for (int i = 0; i < rows.size(); i++) {
                                    LinkManData linkManData = rows.get(i);
                                    for (int j = 0; j < selectedApproverData.size(); j++) {
                                        if (linkManData.getAccountId().equals(selectedApproverData.get(j).getAccountId())) {
                                            linkManData.setChecked(true);
                                        }
                                    }
                                }
                            }
                            mTotal = mListResp.getTotal();
                            // For example, 40 teachers on page 1 with size 1000 gives 40 <= 1000,
                            // so the list is marked fully loaded.
                            if (mTotal <= nextPage * getPageSize()) {
                                setLoadAllData(true);
                            }
                            addDataToAdapter(rows);
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        // A failed status still calls addDataToAdapter with null so the base list
                        // can end its loading state.
                        addDataToAdapter(null);
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    addDataToAdapter(null);
                    hideWaiting();
                    LogUtils.e(t.getLocalizedMessage());
                }
            });
        }
    }
}
