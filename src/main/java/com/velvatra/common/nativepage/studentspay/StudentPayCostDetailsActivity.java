/*
 * Shows the logged-in student's fee details for the current semester. onCenterViewCreated reads
 * the cached user, fills the header, binds every view and builds the list adapter; setData, which
 * depends on mUserInfo and those views, then shows a loading dialog and runs the semester request
 * on the REST executor. The first semester row's id feeds the detail request, whose response fills
 * the list and, through disposeActivityShow, the book-fee and payment summaries. The loadingDialog
 * field is created in setData and dismissed from the network callbacks.
 */
package com.velvatra.common.nativepage.studentspay;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.app.activity.ShopWebActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.StudentPayCostDetailsEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.model.teachevaluate.SemesterInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生缴费-->缴费详情Activity
 */
public class StudentPayCostDetailsActivity extends BaseTitleActivity {
    // UI对象
    private CircleImageView mUserIcon;
    private TextView mUserName;
    private TextView mClassName;
    private TextView mSemesterName;
    /**
     * Maps each item's project name to its receivable money and is filled only in reqDetail; a
     * repeated project name overwrites the earlier entry.
     */
    private Map<String, String> rvListMap = new HashMap<>();
    private LinearLayout lin_paybt_layout, lin_jsqk_layout;
    /**
     * Payment summary views: the status label plus the receivable, credit, paid and remaining
     * totals, all written by disposeActivityShow.
     */
    private TextView tv_pay_state, tv_pay_yfzje, tv_pay_jmzje, tv_pay_yszje, tv_pay_money;
    private Button bt_spd_qr, bt_spd_qx;
    /**
     * Book-fee section views, also written only by disposeActivityShow.
     */
    private TextView tv_spcd_yjsbf, tv_spcd_sjsbf, tv_spcd_jsje, tv_spcd_jszt;
    private RecyclerView single_rv;
    //数据源
    private List<StudentPayCostDetailsEntity.StudentPayCostDetailsInfos> listData;
    //适配器
    private BaseQuickAdapter baseQuickAdapter;
    // 当前用户
    private UserInfo mUserInfo;
    /**
     * Created anew on each setData call; every callback checks it for null and isShowing before
     * dismissing.
     */
    private Dialog loadingDialog;

    @Override
    public void leftClick(View v) {
        StudentPayCostDetailsActivity.this.finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_studentpaycost_details_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        mUserIcon = (CircleImageView) view.findViewById(R.id.user_icon);
        // 取出当前用户信息
        mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (mUserInfo == null) {
            UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
            // Nothing here can be shown or asked for without it, so the page closes; opened again
            // once the fetch has cached it, it shows.
            finish();
            return;
        }
        // An empty photo URL loads the default drawable directly; a non-empty one also falls back
        // to that drawable while loading and on error, and is scaled to 96x96.
        String icon = mUserInfo.getUserInfo().getPhoto();
        if (!TextUtils.isEmpty(icon)) {
            Picasso.with(getContext())
                    .load(icon)
                    .placeholder(R.drawable.info_moren)
                    .error(R.drawable.info_moren)
                    .resize(96, 96)
                    .centerInside()
                    .into(mUserIcon);
        } else {
            Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
        }
        String userName = mUserInfo.getUserInfo().getName();
        mUserName = (TextView) view.findViewById(R.id.user_name);
        // An empty profile name falls back to the saved login account, and to 匿名 when that key has
        // no value.
        mUserName.setText(TextUtils.isEmpty(userName)
                ? SharedUtil.getString(getContext(), "PRE_LOGIN_ACCOUNT", "匿名") : userName);
        mClassName = (TextView) view.findViewById(R.id.user_classname);
        mClassName.setText(DataConvertUtils.StringIsNullConvert(mUserInfo.getUserInfo().getClassName(), ""));
        mSemesterName = (TextView) view.findViewById(R.id.tv_dq_semester);

        //教材欠款布局初始化
        lin_jsqk_layout = (LinearLayout) view.findViewById(R.id.lin_jsqk_layout);
        tv_spcd_yjsbf = (TextView) view.findViewById(R.id.tv_spcd_yjsbf);
        tv_spcd_sjsbf = (TextView) view.findViewById(R.id.tv_spcd_sjsbf);
        tv_spcd_jsje = (TextView) view.findViewById(R.id.tv_spcd_jsje);
        tv_spcd_jszt = (TextView) view.findViewById(R.id.tv_spcd_jszt);

        //需缴纳的费用RecyclerView初始化
        single_rv = (RecyclerView) findViewById(R.id.single_rv);
        listData = new ArrayList<>();
        // Each row shows the project name, or -- when it is null, and the receivable divided by
        // 100 with 元 appended: 250000 becomes 2500 before formatting, and a null amount shows as
        // 0.
        baseQuickAdapter = new BaseQuickAdapter<StudentPayCostDetailsEntity.StudentPayCostDetailsInfos, BaseViewHolder>(R.layout.item_studentpaycost_details_layout, listData) {
            @Override
            protected void convert(BaseViewHolder helper, StudentPayCostDetailsEntity.StudentPayCostDetailsInfos item) {
                helper.setText(R.id.item_spcd_name, DataConvertUtils.StringIsNullConvert(item.getProjectName(), "--"));
                helper.setText(R.id.item_spcd_text, DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(item.getReceivableMoney(), 0) / 100, "0", true) + "元");

            }
        };
        RvHelper.initRecyclerViewV(getContext(), single_rv, baseQuickAdapter);

        //底部缴费view初始化
        lin_paybt_layout = (LinearLayout) view.findViewById(R.id.lin_paybt_layout);
        tv_pay_state = (TextView) view.findViewById(R.id.tv_pay_state);
        tv_pay_yfzje = (TextView) view.findViewById(R.id.tv_pay_yfzje);
        tv_pay_jmzje = (TextView) view.findViewById(R.id.tv_pay_jmzje);
        tv_pay_yszje = (TextView) view.findViewById(R.id.tv_pay_yszje);
        tv_pay_money = (TextView) view.findViewById(R.id.tv_pay_money);

        //按钮点击事件
        bt_spd_qx = (Button) view.findViewById(R.id.bt_spd_qx);
        // Cancel just closes the page without opening payment.
        bt_spd_qx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_spd_qr = (Button) view.findViewById(R.id.bt_spd_qr);
        bt_spd_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks arriving too soon after the previous one are dropped, so the payment page
                // is not opened twice.
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens ShopWebActivity with a title and a URL built by
                            // RESTUtil.hostOf, passed under the keys KEY_TITLE and KEY_URL.
                            skipToActivity(ShopWebActivity.class, new String[]{"KEY_TITLE", "KEY_URL"},
                                    new String[]{"去缴费", RESTUtil.hostOf("https://enjoy.abchina.com/jf-open/payment/queryInput" +
                                            "/YOUR_EPAY_CODE?from=scanCode/item&codEpay=YOUR_EPAY_CODE")});
                        }
                    }).start();

                }

            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        setMiddleTxt("缴费详情");
    }


    @Override
    public void setData() {
        // Null here means onCenterViewCreated has already called finish, so no request is sent.
        if (mUserInfo == null) {
            return;
        }
        // Shown before any request. It is dismissed on every path except a semester success with
        // rows, which leaves it to the detail request.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "请稍候...", false);
        // The check is against the dialog just created, so in practice it is always shown.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The semester request runs through the REST executor; the detail request is started only
        // from its success callback.
        RESTUtil.getRest().executeTask(mSemesterInfoRunnable);
    }

    /**
     * Held in a field so the same task object is handed to the executor each time.
     */
    Runnable mSemesterInfoRunnable = new Runnable() {
        @Override
        public void run() {
            reqSemesterInfo();
        }
    };

    private void reqSemesterInfo() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // The access token comes from the cached login; without it neither request can be made.
        if (mLoginResp == null) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            return;
        }
        // When showNetError reports true, the dialog is closed and no request is sent.
        if (showNetError()) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<SemesterInfo> mCall = mRestService.getSemesterInfo(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<SemesterInfo>() {
            @Override
            public void onResponse(Response<SemesterInfo> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // Only the first semester row is used: its id is passed to reqDetail and its
                    // name is shown in the semester field.
                    if (response.body().getRows() != null && response.body().getRows().size() > 0) {
                        //学期数据逻辑处理
                        reqDetail(response.body().getRows().get(0).getId());
                        mSemesterName.setText(DataConvertUtils.StringIsNullConvert(response.body().getRows().get(0).getName(), ""));
                    } else if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                // hideWaiting runs after every response, whether or not it succeeded.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fetches the fee details for the given semester id with the user's account id, the access
     * token and the first school's id, converted to a string.
     */
    private void reqDetail(String semester) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getUCService();
        // Requires the cached login to hold at least one school entry, since index 0 is read
        // directly.
        Call<StudentPayCostDetailsEntity> mCall = mRestService.getStudentPayCostDetails(mUserInfo.getAccountId(), semester, mLoginResp.getAccessToken(), mLoginResp.getSchoolInfo().get(0).getSchoolId() + "");
        mCall.enqueue(new Callback<StudentPayCostDetailsEntity>() {
            @Override
            public void onResponse(Response<StudentPayCostDetailsEntity> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    LogUtils.i("接口数据22：" + response.body().toString());
                    // The list, the map and the summary views are only updated when at least one
                    // item comes back.
                    if (response.body().getInfos() != null && response.body().getInfos().size() > 0) {

                        // Items are appended to the adapter's existing data, so a second
                        // successful load adds to the list rather than replacing it.
                        baseQuickAdapter.getData().addAll(response.body().getInfos());
                        baseQuickAdapter.notifyDataSetChanged();
                        for (int i = 0; i < response.body().getInfos().size(); i++) {
                            //记录各项目的应收金额
                            rvListMap.put(response.body().getInfos().get(i).getProjectName(), response.body().getInfos().get(i).getReceivableMoney());
                        }
                        //处理动态显示的布局
                        disposeActivityShow(response.body());
                    }
                    //加载出数据，关闭加载动画
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    //此方法处理动态显示教材欠款
    private void disposeActivityShow(StudentPayCostDetailsEntity mData) {
        //已缴费显示
        if (DataConvertUtils.StringIsNullConvert(mData.getPayStatus(), "0").equals("1")) {
            // The book-fee section is shown in both branches; the pay button bar only while unpaid.
            lin_jsqk_layout.setVisibility(View.VISIBLE);
            lin_paybt_layout.setVisibility(View.GONE);
            // A null payStatus is treated as 0, so only an explicit 1 takes this paid branch.
            tv_pay_state.setText("已缴费");
        } else {
            //未缴费
            lin_jsqk_layout.setVisibility(View.VISIBLE);
            // Any status other than 1 lands here; only 0 and 2 set a label, so a value such as 3
            // leaves the label with its earlier text while the pay bar stays visible.
            lin_paybt_layout.setVisibility(View.VISIBLE);
            //未缴费显示
            if (DataConvertUtils.StringIsNullConvert(mData.getPayStatus(), "0").equals("0")) {
                tv_pay_state.setText("未缴费");
            }
            //欠费显示
            else if (DataConvertUtils.StringIsNullConvert(mData.getPayStatus(), "0").equals("2")) {
                tv_pay_state.setText("欠费");
            }

        }

        //教材欠款数据处理
        tv_spcd_yjsbf.setText(DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(mData.getBooksFee(), 0) / 100, "0.00", true) + "元");
        //缺款教材实际扣费金额
        tv_spcd_sjsbf.setText(DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(mData.getBooksFee(), 0) / 100 - DataConvertUtils.DoubleIsNullConvert(mData.getReceivableBooksMoney(), 0), "0", true) + "元");
        // The receivable book money is shown without division, while the line above divides
        // booksFee by 100 before subtracting it: booksFee 30000 and receivable 100 give 300 - 100
        // = 200.
        tv_spcd_jsje.setText(DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(mData.getReceivableBooksMoney(), 0), "0", true) + "元");
        // A null settle type shows as 未结算.
        tv_spcd_jszt.setText(DataConvertUtils.StringIsNullConvert(mData.getSettleType(), "未结算"));

        //底部已缴费view处理
        tv_pay_yfzje.setText(DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(mData.getReceivableMoney(), 0) / 100, "0", true) + "元");
        // Credit and paid totals are each divided by 100, with null read as 0.
        tv_pay_jmzje.setText(DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(mData.getCreditMoneys(), 0) / 100, "0", true) + "元");
        tv_pay_yszje.setText(DataConvertUtils.NumberAutomaticShow(DataConvertUtils.DoubleIsNullConvert(mData.getPays(), 0) / 100, "0", true) + "元");
        // Remaining = receivable - credit - paid, each divided by 100: 50000, 10000 and 20000 give
        // 500 - 100 - 200 = 200; if credit and paid exceed the receivable, the result is negative.
        tv_pay_money.setText(DataConvertUtils.NumberAutomaticShow((DataConvertUtils.DoubleIsNullConvert(mData.getReceivableMoney(), 0) / 100 - DataConvertUtils.DoubleIsNullConvert(mData.getCreditMoneys(), 0) / 100 - DataConvertUtils.DoubleIsNullConvert(mData.getPays(), 0) / 100), "0", true) + "元");
    }


}
