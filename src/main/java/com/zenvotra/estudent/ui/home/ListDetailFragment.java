/*
 * Shows one attendance category's records for a given time value as a list, loading them only once
 * the page is both built and visible. The arguments fix the time and status. If the permission
 * switch is on, onCreate fills itemMap with permission marks, and showUi and the item clicks check
 * that map's values for marks specific to the category. lazyLoad binds the adapter directly when
 * details already exist. Otherwise it posts mDetailRunnable to the REST executor, whose Retrofit
 * callback stores the rows and then calls showUi and onLazyLoad.
 */
package com.zenvotra.estudent.ui.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.StudentAttend;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.askfor.AskForDetailActivity;
import com.zenvotra.estudent.ui.widget.VelocityBaseAdapter;
import com.zenvotra.estudent.ui.widget.VelocityQuickAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class ListDetailFragment extends Fragment {
    /**
     * Category code mapped in showUi: 1 to 5, where 5 (leave) also enables row clicks, a separate
     * row layout and a red background.
     */
    private int status;
    /**
     * Passed unchanged to the server query; reflashData replaces it before refetching.
     */
    private String time;
    /**
     * Null means not loaded yet; lazyLoad uses this to choose between binding and fetching.
     */
    private List<StudentAttend> details;
    private ListView listView;
    private TextView nodata_list;
    private boolean isFirstLoad = true;
    /**
     * Kept in step with setUserVisibleHint and checked by lazyLoad.
     */
    public boolean isVisible = false;
    private boolean isPrepared;
    /**
     * Keyed by permission name with the function mark as value; every check uses containsValue, so
     * only the marks matter, and a duplicate name keeps the last mark.
     */
    private Map<String, String> itemMap = new HashMap<>();//权限
    private List<FunctionResourcesEntity> functionResources;//权限数据
    private boolean permissionsFlag = false;//权限开关 true 打开 false 关闭


    /**
     * The "details" key that onCreate reads is not set here, so a fragment built this way starts
     * with details null and fetches from the server.
     */
    public static ListDetailFragment newInstance(String time, int status) {
        ListDetailFragment fragment = new ListDetailFragment();
        Bundle args = new Bundle();
        args.putString("time", time);
        args.putInt("status", status);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, time stays null and status stays 0; status 0 matches no case in
        // showUi, so with the switch on nothing is shown.
        if (getArguments() != null) {
            time = getArguments().getString("time");
            status = getArguments().getInt("status");
            details = (List<StudentAttend>) getArguments().getSerializable("details");
        }
        // Read once here; showUi and the click handler reuse this cached value.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getActivity(), "我的考勤24");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(), "我的考勤24");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
            }
        }
    }

    /**
     * Reads the status field when it runs, not when it is created.
     */
    Runnable mDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqItemDetail(status);
        }
    };

    /**
     * With the switch on, a status outside 1 to 5 falls through the switch and leaves the views as
     * they are.
     */
    public void showUi() {
        if (permissionsFlag) {
            switch (status) {
                case 1://迟到
                    disposePermissionsShow("attendance_late_list");
                    break;
                case 2://缺勤
                    disposePermissionsShow("attendance_absense_list");
                    break;
                case 3://早退
                    disposePermissionsShow("attendance_early_list");
                    break;
                case 4://未打卡
                    disposePermissionsShow("attendance_lackoflay_list");
                    break;
                case 5://请假
                    disposePermissionsShow("attendance_leave_list");
                    break;
            }
        } else {
            disposeZCshow();
        }
    }

    private void disposePermissionsShow(String listPermissionsKey) {
        // The permission mark must be among the map's values; the name it was stored under does
        // not matter.
        if (itemMap.containsValue(listPermissionsKey)) {
            //有Mark状态 判断状态是否无数据
            disposeZCshow();
        } else {
            //无Mark状态 显示无权限
            showCustomNoData(getString(R.string.no_permissions), 2, R.drawable.ic_nodata_img);
        }
    }

    private void disposeZCshow() {
        // An empty list shows an encouraging message with its image placed above the text.
        if (details == null || details.size() == 0) {
            listView.setVisibility(View.GONE);
            showCustomNoData("太棒了，一次也没有,\n继续加油噢", 2, R.drawable.zan_no_data1);
            nodata_list.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            nodata_list.setVisibility(View.GONE);
        }
    }

    /**
     * location 1 to 4 places the image left, top, right or bottom; any other value keeps whatever
     * drawables the TextView already had. The padding of 10 is in pixels.
     */
    protected void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        listView.setVisibility(View.GONE);
        nodata_list.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(PhotoId);
        // setCompoundDrawables draws nothing unless bounds are set, so the image's own minimum
        // size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (location == 1) {//"左"
            nodata_list.setCompoundDrawables(drawable, null, null, null);
        } else if (location == 2) {//上
            nodata_list.setCompoundDrawables(null, drawable, null, null);
        } else if (location == 3) {//右
            nodata_list.setCompoundDrawables(null, null, drawable, null);
        } else if (location == 4) {//下
            nodata_list.setCompoundDrawables(null, null, null, drawable);
        }
        nodata_list.setCompoundDrawablePadding(10);
        nodata_list.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ parameters are not applied.
        View mView = inflater.inflate(R.layout.item_listdetail_list_layout, null);
        listView = (ListView) mView.findViewById(R.id.detail_list);
        nodata_list = (TextView) mView.findViewById(R.id.nodata_list);
        // Both flags are set on each view creation, so a recreated view lets lazyLoad bind or
        // fetch again.
        isPrepared = true;
        isFirstLoad = true;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Rows of any other category ignore clicks.
                if (status == 5) {
                    if (permissionsFlag) {
                        if (itemMap.containsValue("attendance_leave_detail")) {
                            disposeJump(position);
                        } else {
                            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
                        }
                    } else {
                        disposeJump(position);
                    }
                }
            }
        });
        return mView;
    }

    /**
     * 跳转到请假详情页面
     */
    private void disposeJump(int position) {
        Intent intent = new Intent(getContext(), AskForDetailActivity.class);
        // Position is used as an index into details, the same list the adapter in onLazyLoad was
        // built from.
        intent.putExtra("KEY_LEAVE_ID", details.get(position).getLeaveId());
        intent.putExtra("KEY_QUERY_TYPE", "completed");
        getContext().startActivity(intent);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Covers the case where the page became visible before the view existed, when the earlier
        // lazyLoad returned early.
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void lazyLoad() {
        // Example: the hint turns true before onCreateView, so isPrepared is false and this
        // returns; onActivityCreated then calls again with both flags true.
        if (!isPrepared || !isVisible) {
            return;
        }
        if (isFirstLoad) {

            // Cleared before the work starts, so later visibility changes never load again; only
            // reflashData refetches.
            isFirstLoad = false;

            if (details != null) {
                onLazyLoad();
            } else {
                RESTUtil.getRest().executeTask(mDetailRunnable);
            }
        }
    }

    /**
     * Refetches regardless of visibility; a successful response replaces details and rebuilds the
     * adapter.
     */
    public void reflashData(String time) {
        this.time = time;
        RESTUtil.getRest().executeTask(mDetailRunnable);
    }

    private void onLazyLoad() {
        // A new adapter is set on each call, replacing the previous one and its rows.
        listView.setAdapter(new VelocityQuickAdapter<StudentAttend>(getActivity(), R.layout.item_listdetail_layout, details) {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Sets the adapter's layoutId before returning the type; status is fixed for the
                // fragment, so every row gets the same type.
                if (status == 5) {
                    layoutId = R.layout.item_listdetail_leave_early;
                    return 0;
                }
                layoutId = R.layout.item_listdetail_item_default_layout;
                return 1;
            }

            @Override
            public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, int position) {
                StudentAttend detail = (StudentAttend) item;
                // The second row text goes to the time view and the first row text to the detail
                // view.
                holder.setText(R.id.time, detail.getSecondRow());
                TextView textView = (TextView) holder.findViewById(R.id.detail);
                textView.setText(detail.getFirstRow());
                if (status == 5) { // 判断单一状态弄颜色
                    textView.setBackgroundResource(R.drawable.detail_widget_bg_red);
                }
            }
        });
    }

    private void reqItemDetail(int status) {
        // The cached login supplies the access token; without it no request is sent and the views
        // stay as they are.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("studentAttend");

        Call<List<StudentAttend>> mCall = mRestService.getStudentAttenadance(mLoginResp.getAccessToken(), status, time);
        mCall.enqueue(new Callback<List<StudentAttend>>() {
            @Override
            public void onResponse(Response<List<StudentAttend>> response, Retrofit retrofitInstance) {
                // A page left before the answer came has no views to show it in.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccess()) {
                    // A null body leaves details null and skips both showUi and onLazyLoad.
                    details = response.body();
                    if(details!=null){
                        showUi();
                        onLazyLoad();
                    }
                } else {
                    // On a server error, showUi reflects whatever details were already held before
                    // the message is parsed.
                    showUi();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (getActivity() == null) {
                    return;
                }
                // A transport failure is logged only after showUi has updated the views from the
                // current details.
                showUi();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }


}
