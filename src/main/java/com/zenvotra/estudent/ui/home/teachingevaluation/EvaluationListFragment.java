/*
 * Shows a list of teachers fetched from the teaching-evaluation service. The integer type from the
 * arguments selects which list the server returns and what a row does when tapped: type 1 opens
 * QuestionAndDetailActivity as a question form, type 2 opens it as a detail view. When the
 * permission switch for this screen is on, the funcMark values of the granted function resources
 * decide both whether the list is shown and whether rows can be opened; when it is off, everything
 * is allowed. initViews reads type and permissions before the first load, and onResume loads
 * again, so loadListData relies on type and itemMap already being filled.
 */
package com.zenvotra.estudent.ui.home.teachingevaluation;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.teachevaluate.StuEvaluateTeacherListResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class EvaluationListFragment extends Fragment {


    /**
     * -1 means the arguments have not been read yet; onResume uses it to skip loading before
     * initViews has run.
     */
    private int type = -1;
    private RecyclerView recyclerView;
    private TextView tvNotice;
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each granted resource's name to its funcMark. All checks use containsValue, so only the
     * marks matter, and a duplicate name keeps only the last mark.
     */
    private Map<String, String> itemMap = new HashMap<>();
    private TextView tv_no_permissions;
    /**
     * False means no permission checks at all, so every list and row action is allowed.
     */
    private boolean permissionsFlag = false;

    public EvaluationListFragment() {

    }

    /**
     * The type travels in the arguments Bundle, so it is still there when the system recreates the
     * fragment; the activity passes 1 for the waiting tab and 2 for the record tab.
     */
    public static EvaluationListFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);

        EvaluationListFragment fragment = new EvaluationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation_list, container, false);

        initViews(view);
        return view;
    }

    private void initViews(View view) {

        tvNotice = (TextView) view.findViewById(R.id.tv_notice);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_list);
        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        type = getArguments().getInt("type");
        tv_no_permissions = (TextView) view.findViewById(R.id.tv_no_permissions);
        // The same key string is used for the switch and for the data. If the switch is on but no
        // data is stored, itemMap stays empty and every permission check below fails.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getActivity(), "学生评课42");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(),"学生评课42");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
            }
        }
        // type is set from here on, so onResume will also call loadListData when the fragment
        // resumes.
        loadListData();

    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新数据
        if (type != -1) {
            loadListData();
        }

    }

    private void loadListData() {
        // Assumes a cached login exists; a null LoginResp would throw on getAccessToken.
        LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        String accessToken = loginResp.getAccessToken();
        RESTService services = RESTUtil.getRest().getServiceAt8083("teachingEvaluation");
        // type decides which list the server returns. The call is asynchronous, so the callback
        // may run after the user has left the screen.
        Call<StuEvaluateTeacherListResp> teacherList = services.getStuEvaluateTeacherList(accessToken, type, 1, 1000);
        teacherList.enqueue(new Callback<StuEvaluateTeacherListResp>() {
            @Override
            public void onResponse(Response<StuEvaluateTeacherListResp> response, Retrofit retrofit) {
                // A page left before the answer came has no views to show it in.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccess()) {
                    StuEvaluateTeacherListResp teacherListResp = response.body();
                    List<StuEvaluateTeacherListResp.RowsBean> list = teacherListResp.getRows();

                    // With the switch on, type 1 needs the student_evaluating_list mark and type 2
                    // needs student_evaluated_list. A missing mark hides the list and shows the
                    // no-permission text with the image below it (location 4). Any other type with
                    // the switch on changes nothing on screen.
                    if (permissionsFlag) {
                        if ( type == 1) {
                            if (itemMap.containsValue("student_evaluating_list")) {
                                disposeRvDataShow(list);
                            } else {
                                showCustomNoData(getString(R.string.no_permissions),4,R.drawable.ic_nodata_img);
                            }
                        } else if (type == 2) {
                            if (itemMap.containsValue("student_evaluated_list")) {
                                disposeRvDataShow(list);
                            } else {
                                showCustomNoData(getString(R.string.no_permissions),4,R.drawable.ic_nodata_img);
                            }
                        }
                    } else {
                        disposeRvDataShow(list);
                    }

                } else {
                    // The error body goes to ErrorParseHelper, and the list keeps whatever adapter
                    // it had before.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });

    }

    /**
     * A new adapter and layout manager are set on every load, so each refresh rebuilds the whole
     * list rather than updating rows in place.
     */
    private void disposeRvDataShow(List<StuEvaluateTeacherListResp.RowsBean> list) {
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private List<StuEvaluateTeacherListResp.RowsBean> list;

        /**
         * Keeps the response list by reference; getItemCount and the click handlers read it
         * directly.
         */
        RecyclerViewAdapter(List<StuEvaluateTeacherListResp.RowsBean> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_evaluation_teacher_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            StuEvaluateTeacherListResp.RowsBean rowsBean = list.get(position);

            PicassoUtil.getPicasso(getContext())
                    .loadRoundUrl(rowsBean.getPhoto(), R.drawable.ease_default_avatar, holder.ivAvatar);
            holder.tvName.setText(rowsBean.getTeacherName());
            // The button text depends on type alone; whether a tap does anything depends on the
            // permission marks below.
            if (type == 1) {
                holder.button.setText("评价");
            } else {
                holder.button.setText("详情");
            }

            // The row and its button always share one listener. With the switch on, a missing
            // evaluating_add mark (type 1) or evaluated_detail mark (type 2) greys the button and
            // makes taps only show a no-permission toast. Holders are recycled, so every branch
            // sets both listeners on each bind to replace the ones from an earlier row.
            if (type == 1) {
                if (permissionsFlag) {
                    if(itemMap.containsValue("student_evaluating_add")) {
                        holder.button.setOnClickListener(holder.onEvaluateClickListener);
                        holder.itemView.setOnClickListener(holder.onEvaluateClickListener);
                    } else {
                        holder.button.setBackgroundColor(getResources().getColor(R.color.student_button_text_disable));
                        holder.button.setOnClickListener(holder.onNoPermissionsClickListener);
                        holder.itemView.setOnClickListener(holder.onNoPermissionsClickListener);
                    }
                } else {
                    holder.button.setOnClickListener(holder.onEvaluateClickListener);
                    holder.itemView.setOnClickListener(holder.onEvaluateClickListener);
                }
            } else if (type == 2) {
                if (permissionsFlag) {
                    if (itemMap.containsValue("student_evaluated_detail")) {
                        holder.button.setOnClickListener(holder.onDetailClickListener);
                        holder.itemView.setOnClickListener(holder.onDetailClickListener);
                    } else {
                        holder.button.setBackgroundColor(getResources().getColor(R.color.student_button_text_disable));
                        holder.button.setOnClickListener(holder.onNoPermissionsClickListener);
                        holder.itemView.setOnClickListener(holder.onNoPermissionsClickListener);
                    }
                } else {
                    holder.button.setOnClickListener(holder.onDetailClickListener);
                    holder.itemView.setOnClickListener(holder.onDetailClickListener);
                }
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            Button button;
            View.OnClickListener onEvaluateClickListener;
            View.OnClickListener onDetailClickListener;
            View.OnClickListener onNoPermissionsClickListener;

            /**
             * The three listeners are built once per holder and find their row at click time
             * through getAdapterPosition. This keeps them correct after the holder is rebound to
             * another position.
             */
            ViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_teacher_name);
                button = (Button) itemView.findViewById(R.id.button);

                onEvaluateClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), QuestionAndDetailActivity.class);
                        // The mode string tells QuestionAndDetailActivity which screen to open.
                        // The whole row bean goes along as TeacherInfo, so RowsBean must be a type
                        // an Intent extra accepts.
                        intent.putExtra("QuestionOrDetail", "Question");
                        StuEvaluateTeacherListResp.RowsBean rowsBean = list.get(getAdapterPosition());
                        intent.putExtra("TeacherInfo", rowsBean);
                        startActivity(intent);
                    }
                };
                onDetailClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), QuestionAndDetailActivity.class);
                        intent.putExtra("QuestionOrDetail", "Detail");
                        StuEvaluateTeacherListResp.RowsBean rowsBean = list.get(getAdapterPosition());
                        intent.putExtra("TeacherInfo", rowsBean);
                        startActivity(intent);
                    }
                };
                onNoPermissionsClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
                    }
                };

            }
        }
    }

    /**
     * Hides the list and shows tv_no_permissions with the drawable on one side chosen by location:
     * 1 left, 2 top, 3 right, 4 bottom. Any other value shows the text with no image; the calls
     * here pass 4, which puts the image below the text.
     */
    protected void showCustomNoData(String emptyMsg, int location, int PhotoId) {
        recyclerView.setVisibility(View.GONE);
        tv_no_permissions.setVisibility(View.VISIBLE);

        Drawable drawable1 = getResources().getDrawable(PhotoId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without bounds the image would not appear.
        drawable1.setBounds(0, 0,
                drawable1.getMinimumWidth(), drawable1.getMinimumHeight());

        if (location == 1) {
            tv_no_permissions.setCompoundDrawables(drawable1, null, null, null);

        } else if (location == 2) {
            tv_no_permissions.setCompoundDrawables(null, drawable1, null, null);
        } else if( location == 3) {
            tv_no_permissions.setCompoundDrawables(null, null, drawable1, null);

        } else if( location == 4) {
            tv_no_permissions.setCompoundDrawables(null, null, null, drawable1);
        }
        tv_no_permissions.setCompoundDrawablePadding(10);

        // A null or empty message sets an empty string rather than passing null to setText.
        tv_no_permissions.setText(TextUtils.isEmpty(emptyMsg) ? "" : emptyMsg);
    }

}
