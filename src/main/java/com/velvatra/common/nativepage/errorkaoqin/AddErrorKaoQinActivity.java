/*
 * Screen for sending an appeal (申诉) against the record passed in the KSY_DATA extra: the user
 * types a reason, picks a next-level approver through SelectTeacherActivity, and confirms.
 * selectedApproverData is the shared state: onActivityResult fills it, ApproverRVAdapter shows it
 * and lets the user delete entries, and reqCreateRecords reads its first entry. Confirming checks
 * the reason and approver, then runs CreateRunnable through RESTUtil, which builds an
 * AddErrorKaoQinPostEntity, serializes it with Gson and enqueues a Retrofit call. On a positive
 * result it sets result code 1912 and finishes; otherwise it shows a toast and keeps the input.
 * initParams writes to views found in onCenterViewCreated, so it relies on those views already
 * being bound.
 */
package com.velvatra.common.nativepage.errorkaoqin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.AddErrorKaoQinPostEntity;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.nativepage.common.SelectTeacherActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.ClearEditText;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddErrorKaoQinActivity extends BaseTitleActivity {


    private TextView tv_aekq_bc;
    private Button bt_arkq_qx;//取消按钮
    private Button bt_arkq_qr;//确定按钮
    private ClearEditText ed_arkq_ssly;
    /**
     * Taken from the KSY_DATA extra; when it is null the header text and the approver picker are
     * not set up, and reqCreateRecords reads its id.
     */
    private KaoQinTongJIListDetailsEntity itemEntity;
    private RelativeLayout seleter_lin_one;

    private RecyclerView rvApprover;
    private ArrayList<LinkManData> selectedApproverData = new ArrayList<>();  //已选择的审批人数据
    private ApproverRVAdapter approverAdapter;  //审批人布局的适配器

    /**
     * Decides both the mode sent to SelectTeacherActivity and how the returned TeacherData extra
     * is read: one LinkManData when true, a list when false.
     */
    private boolean SingleChoose = true;

    @Override
    public void onCenterViewCreated(View centerView) {
        hideRight();
        tv_aekq_bc = (TextView) centerView.findViewById(R.id.tv_aekq_bc);
        ed_arkq_ssly = (ClearEditText) centerView.findViewById(R.id.ed_arkq_ssly);
        seleter_lin_one = (RelativeLayout) centerView.findViewById(R.id.seleter_lin_one);
        rvApprover = (RecyclerView) centerView.findViewById(R.id.rv_approver);
        approverAdapter = new ApproverRVAdapter();
        // A 5-column grid with vertical scrolling turned off, so the approver avatars lay out
        // inside the page instead of scrolling on their own.
        rvApprover.setLayoutManager(new GridLayoutManager(getContext(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvApprover.setAdapter(approverAdapter);
        bt_arkq_qx = (Button) centerView.findViewById(R.id.bt_arkq_qx);
        bt_arkq_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_arkq_qr = (Button) centerView.findViewById(R.id.bt_arkq_qr);
        bt_arkq_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is checked before the approver, so an empty form only reports the
                // missing reason.
                if (ed_arkq_ssly.getText().toString().isEmpty()) {
                    ToastManager.getInstance(getContext()).show("请填写申诉理由~");
                    return;
                }
                if (selectedApproverData.size() <= 0) {
                    ToastManager.getInstance(getContext()).show("请选择下一级审批人~");
                    return;
                }

                // The network call is handed to RESTUtil's executor instead of running on the
                // click handler.
                RESTUtil.getRest().executeTask(new CreateRunnable());
            }
        });
        // An analytics event is recorded each time the center view is created, using the enum
        // constant's name and value.
        EventUtil.setMobclickAgentEvent(this,UMengDataDistribution.ES_MAIN_KQTJ_YCKQ_ADD.name(),UMengDataDistribution.ES_MAIN_KQTJ_YCKQ_ADD.value());
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_adderrorkaoqin_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        itemEntity = (KaoQinTongJIListDetailsEntity) getIntent().getSerializableExtra("KSY_DATA");
        setMiddleTxt("发送申诉");
        if (itemEntity != null) {
            // Builds "class (start-end)" with "--" for each missing part; for example, a null
            // class name with times 08:00 and 09:00 shows "--（08:00-09:00）".
            tv_aekq_bc.setText(DataConvertUtils.StringIsNullConvert(itemEntity.getClassName(), "--")
                    + "（" + DataConvertUtils.StringIsNullConvert(itemEntity.getClassStartTime(), "--")
                    + "-" + DataConvertUtils.StringIsNullConvert(itemEntity.getClassEndTime(), "--") + "）");
            seleter_lin_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), SelectTeacherActivity.class);
                    intent.putExtra("Title", "选择下级审批人");
                    intent.putExtra("SingleChoose", SingleChoose);
                    // The current selection is sent with the picker request under
                    // SelectedApproverData.
                    intent.putExtra("SelectedApproverData", selectedApproverData);
                    // This request code must match the one checked in onActivityResult.
                    startActivityForResult(intent, 0x000003e9);
                }
            });
        }

    }

    @Override
    public void setData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x000003e9) {
            // Only result code 101 with data is accepted; any other result leaves the current
            // selection unchanged.
            if (resultCode == 101 && data != null) {
                if (!SingleChoose) {// 多选
                    ArrayList<LinkManData> teacherData = (ArrayList<LinkManData>) data.getSerializableExtra("TeacherData");
                    selectedApproverData.clear();
                    // The returned list replaces the previous selection instead of merging with
                    // it.
                    selectedApproverData.addAll(teacherData);
                } else {
                    LinkManData linkManData = (LinkManData) data.getSerializableExtra("TeacherData");
                    selectedApproverData.clear();
                    selectedApproverData.add(linkManData);
                }
                approverAdapter.notifyDataSetChanged();
            }
        }

        // super is called for every request code so the base class still receives all results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reqCreateRecords() {
        final AddErrorKaoQinPostEntity addErrorKaoQinPostEntity = new AddErrorKaoQinPostEntity();
        addErrorKaoQinPostEntity.setBizId(itemEntity.getId());
        addErrorKaoQinPostEntity.setComments(ed_arkq_ssly.getText().toString());
        // Only the first selected approver is sent; the confirm check ensures at least one exists.
        addErrorKaoQinPostEntity.setNextApproverId(selectedApproverData.get(0).getAccountId());
        addErrorKaoQinPostEntity.setNextApproverName(selectedApproverData.get(0).getName());

        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login the method returns silently, with no request and no toast.
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        // The access token goes as its own argument and the entity as a Gson JSON string.
        Call<ResultResp> mCall = mRestService.createErrorKaoQinAddFlow(mLoginResp.getAccessToken(), (new Gson()).toJson(addErrorKaoQinPostEntity));

        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofitClient) {
                hideWaiting();
                // A successful HTTP reply whose result flag is false shows a failure toast and
                // keeps the screen open; a non-success reply is handed to ErrorParseHelper with
                // its error body.
                if (response.isSuccess()) {
                    ResultResp result = response.body();
                    if (result.isResult()) {
                        ToastManager.getInstance(getContext()).show("提交成功");
                        // 1912 is the result code the calling screen receives on a successful
                        // submit.
                        setResult(1912);
                        finish();
                    } else {
                        ToastManager.getInstance(getContext()).show("提交失败");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                // A transport failure is logged and reported; the screen stays open with its input kept.
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                ToastManager.getInstance(getContext()).show("提交失败");
            }
        });
    }

    /**
     * Wraps reqCreateRecords so it can be passed to RESTUtil's executeTask.
     */
    private class CreateRunnable implements Runnable {

        @Override
        public void run() {
            reqCreateRecords();
        }

    }

    private class ApproverRVAdapter extends RecyclerView.Adapter<ApproverRVAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_official_doc_approver, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Rows are bound by position straight from the shared selection list, so any change to
            // it needs a notify call.
            LinkManData linkManData = selectedApproverData.get(position);
            PicassoUtil.getPicasso(getContext())
                    .loadRoundUrl(linkManData.getPhoto(), R.drawable.imageselector_default_error, holder.ivAvatar);
            holder.tvName.setText(linkManData.getName());
        }

        @Override
        public int getItemCount() {
            return selectedApproverData.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivAvatar;
            TextView tvName;
            ImageButton ibtnDelete;

            public ViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                ibtnDelete = (ImageButton) itemView.findViewById(R.id.ibtn_delete);

                ibtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the tapped approver by its adapter position, then redraws the
                        // whole grid.
                        selectedApproverData.remove(getAdapterPosition());
                        ApproverRVAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * The title-bar back action closes without setting a result, the same as the cancel button.
     */
    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }
}
