/*
 * Records one discipline entry for a student under the category that arrives in the launching
 * intent. The user picks a class and then a student on other screens, whose choices come back as
 * EventBus DataChanged events handled in onEventMainThread. The user also picks a date from a
 * wheel popup and a sub-type from a single-choice popup whose list is fetched from the server on
 * first use. The right title button runs submit, which needs all four picks, fills the shared
 * JilvCommitInfo and posts it, closing the screen on success. EventBus registration in initParams
 * is paired with unregistering in onDestroy.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.db.bean.StudentData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.jilvmodel.JilvCommitInfo;
import com.velvatra.common.http.model.jilvmodel.JilvInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.wheelview.DateChoosePopu;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.dialog.DialogGenerator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class JilvCheckActivity extends BaseTitleActivity{

    private TextView jilvClass;
    private TextView jilvStu;
    private TextView jilvDate;
    private TextView jilvType;
    private EditText jilvMark;
    private TextView jilv_score;

    /**
     * Date in year-month-day form with two-digit month and day, built by lastTime while the wheel
     * turns; it stays null until then, and submit refuses to send while it is null.
     */
    private String checkTime;
    /**
     * Parent category read from the intent; its value is the screen title and its id keys both the
     * sub-type request and dicLevel1 of the record.
     */
    private JilvInfo jilvInfo;
    private AllClassResp classItem;
    private StudentData stuItem;
    /**
     * Null means the sub-types were never fetched and empty means the server returned none; a tap
     * on the type field branches on exactly these two cases.
     */
    private List<JilvInfo> jilvInfoList;
    /**
     * Confirmed sub-type, always a clone taken when the popup is confirmed; its id becomes
     * dicLevel2 and submit blocks while it is null.
     */
    private JilvInfo currentInfo;
    /**
     * Row tapped in the open popup but not yet confirmed; both popup buttons clear it.
     */
    private JilvInfo preInfo;
    /**
     * One instance reused for every attempt; submit sets each field it sends before posting it.
     */
    private JilvCommitInfo info = new JilvCommitInfo();

    /**
     * Permission name mapped to function mark, filled from the stored permission data; only its
     * values are checked.
     */
    private Map<String, String> itemMap = new HashMap<>();
    private List<FunctionResourcesEntity> functionResources;
    private boolean permissionsFlag = false;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // submit runs only when NoDoubleClickUtils does not flag the tap as a repeat, so a quick
        // double tap sends a single request.
        if (!NoDoubleClickUtils.isDoubleClick()){
            submit();
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_jilv_check_layout;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == jilvClass.getId()){
            /**选择班级**/
            List<AllClassResp> classDatas = new ArrayList<>();
            Intent intent = new Intent(getContext(), ClassAllSelectActivity.class);
            intent.putExtra("KEY_COURSE_DETAIL", (Serializable) classDatas);
            intent.putExtra("KEY_QUERY_TYPE", "apply");
            intent.putExtra("code", "CODE_JILV");
            startActivity(intent);
        }else if (viewId == jilvStu.getId()){
            // The student screen is given the chosen class, so a class has to be chosen first.
            if (classItem==null){
                showToast("请先选择班级");
                return;
            }
            Intent intent = new Intent(getContext(), ClassStuActivity.class);
            intent.putExtra("KEY_CLASS_ITEM",classItem);
            startActivity(intent);
        }else if (view.getId() == jilvDate.getId()){
            /**时间**/
            initPopuDataDay();
        }else if (view.getId() == jilvType.getId()){
            /**类型**/
            if (jilvInfoList==null){
                /**获取类型数据**/
                reqLiveList();
            }else {
                // The list can be non-null but empty once the server has answered with no items;
                // the same message then shows without a new request.
                if (jilvInfoList.size()==0){
                    showToast("没有设置纪律类型,请确保管理员已经设定了纪律类型！");
                }else {
                    showRadioPop(jilvInfoList);
                }
            }
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        jilvClass = (TextView) findViewById(R.id.jilv_class_tv);
        jilvStu = (TextView) findViewById(R.id.jilv_stu_tv);
        jilvDate = (TextView) findViewById(R.id.jilv_date_tv);
        jilvType = (TextView) findViewById(R.id.jilv_type_tv);
        jilvMark = (EditText) findViewById(R.id.jilv_edit);
        jilv_score = (TextView) findViewById(R.id.jilv_score);

    }

    @Override
    public void setListener() {
        jilvClass.setOnClickListener(this);
        jilvStu.setOnClickListener(this);
        jilvDate.setOnClickListener(this);
        jilvType.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        // The intent must carry a JilvInfo under "KSY_DATA"; its value becomes the title.
        jilvInfo = (JilvInfo) getIntent().getSerializableExtra("KSY_DATA");
        setMiddleTxt(jilvInfo.getValue());
        showRightBtn();
        setRightBtnTxt("提交");
        /**注册观察者*/
        EventBus.getDefault().register(this);
        // When the permission switch is on and permission data exists, the submit button stays
        // usable only if some function mark equals "behavior_management_add_record". Otherwise it
        // is greyed and its view gets a listener that only shows the no-permission toast. That
        // listener replaces any listener the view had. When the switch is off or the data is null,
        // the button is left as shown above.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "操行管理35");
        if (permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this, "操行管理35");
            if (functionResources != null){
                LogUtils.i("权限数据：" + functionResources.toString());
                for (int i = 0; i <functionResources.size() ; i++) {
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
                /**新增纪律记录*/
                if (itemMap.containsValue("behavior_management_add_record")){
                    showRightBtn();
                }else{
                    setRightBtnTxtColor(getResources().getColor(R.color.student_button_text_disable));
                    getRightBtnTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastManager.getInstance(JilvCheckActivity.this.getContext()).show(getString(R.string.no_permissions_commit_show));
                        }
                    });
                }
            }
        }

    }



    @Override
    public void setData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reads the payload under "KSY_DATA". Code "KEY_CLASS_ITEM" sets the class and "KEY_STU_ITEM"
     * sets the student, and each turns its field's text black. Any other code, or a null bundle,
     * is ignored.
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> event){
        Bundle mBundle = event.getMsg();
        if (mBundle != null) {
            String code = mBundle.getString("code");
            if ("KEY_CLASS_ITEM".equals(code)){
                classItem = (AllClassResp) mBundle.getSerializable("KSY_DATA");
                if (classItem != null){
                    jilvClass.setText(classItem.getName());
                    jilvClass.setTextColor(Color.BLACK);
                }
            }else if ("KEY_STU_ITEM".equals(code)){
                stuItem = (StudentData) mBundle.getSerializable("KSY_DATA");
                jilvStu.setText(stuItem.getName());
                jilvStu.setTextColor(Color.BLACK);
            }
        }

    }

    /**
     * Dims the window to half opacity while the date wheel is open; the cancel button, the confirm
     * button and the dismiss listener each set opacity back to 1.
     */
    public void initPopuDataDay() {

        backgroundAlpha((float) 0.5);
        final DateChoosePopu mPopu = new DateChoosePopu();
        mPopu.showPop(jilvDate, JilvCheckActivity.this, 5)
                .setOnchangedListener(new DateChoosePopu.OnChangedLister() {

                    @Override
                    public void onchanged(int n_year, int n_montn, int n_day, int n_hour, int n_minute) {
                    }
                }).setOnResultClickListener(new DateChoosePopu.OnResultClickLisener() {

            @Override
            public void onNagetive(PopupWindow popu) {

                popu.dismiss();
                backgroundAlpha((float) 1);
            }

            @Override
            public void onPositive(PopupWindow popu) {

                // checkTime holds the value lastTime built while the wheel was turned.
                jilvDate.setText(checkTime);
                popu.dismiss();
                backgroundAlpha((float) 1);
            }

            @Override
            public void lastTime(int n_year, int n_montn, int n_day, int n_hour, int n_minute) {
                // Month and day under 10 get a leading zero, so a month of 3 becomes "03" and 11
                // stays "11"; the hour and minute are dropped.
                checkTime = n_year + "-" + ((n_montn < 10) ? "0" + n_montn : "" + n_montn) + "-" + ((n_day < 10) ? "0" + n_day : "" + n_day);
            }
        });
        final PopupWindow popuwindow = mPopu.getPopupWindow();
        // Opacity is restored whenever the popup closes, whichever way it is closed.
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popuwindow.dismiss();
                backgroundAlpha((float) 1);
            }
        });
    }

    /**
     * The popup edits clones of jilvInfoList, so check marks change in the cached list only when
     * the user confirms; cancel just drops the clones.
     */
    private void showRadioPop(List<JilvInfo> actions) {
        backgroundAlpha((float) 0.5);
        final List<JilvInfo> newList = new ArrayList<>();
        /**克隆list*/
        for (int i = 0; i <jilvInfoList.size() ; i++) {
            newList.add(jilvInfoList.get(i).clone());
        }

        DialogGenerator.showBottomPopupWindow(getActivity(),
                R.layout.dialog_pop_form_radiopop,
                new DialogGenerator.OnEventListener<PopupWindow>() {
                    @Override
                    public void eventListener(View parentView,final PopupWindow window) {

                        ListView selectListview = (ListView) parentView.findViewById(R.id.select_listview);
                        RadioAdapter mSeletAdapter = new RadioAdapter(selectListview, R.layout.item_live_record, null);
                        selectListview.setAdapter(mSeletAdapter);
                        mSeletAdapter.setData(newList);

                        parentView.findViewById(R.id.tvbtn_left).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                window.dismiss();
                                // Cancel throws away the pending row, so the next opening starts
                                // with no pending choice even though rows may still show as
                                // checked.
                                preInfo = null;
                            }
                        });
                        parentView.findViewById(R.id.tvbtn_right).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Confirm keeps the clones, along with their check marks, for the
                                // next opening. If no row was tapped, preInfo is null and the
                                // current type and score stay unchanged.
                                jilvInfoList = newList;
                                if (preInfo!=null){
                                    // Another clone, so later edits to the list rows cannot change
                                    // the confirmed type.
                                    currentInfo = preInfo.clone();
                                    preInfo = null;
                                    jilvType.setText(currentInfo.getValue());
                                    jilv_score.setText(currentInfo.getScore());
                                }
                                window.dismiss();
                            }
                        });

                        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                backgroundAlpha((float) 1);
                            }
                        });
                    }
                });
    }

    /**
     * A cached login is needed for the access token, and showNetError must report a network; if
     * either check fails, the method returns after hiding the waiting indicator.
     */
    private void reqLiveList(){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        if (showNetError()){
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        // Asks the "daily" service for sub-types, passing "2" and the parent category id.
        Call<List<JilvInfo>> mCall = mRestService.getLiveList(mLoginResp.getAccessToken(),"2",jilvInfo.getId());
        mCall.enqueue(new Callback<List<JilvInfo>>() {
            @Override
            public void onResponse(Response<List<JilvInfo>> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()){
                    jilvInfoList = response.body();
                    if (jilvInfoList != null && jilvInfoList.size()!=0){
                        // Every item is set to "0" so the first popup opens with no row checked.
                        for (int i = 0; i < jilvInfoList.size(); i++) {
                            jilvInfoList.get(i).setChecked("0");
                        }
                        showRadioPop(jilvInfoList);
                    }else {
                        showToast("没有设置纪律类型,请确保管理员已经设定了纪律类型！");
                    }
                }else{
                    // On an HTTP error the error body is parsed for a message; on a transport
                    // failure, below, the error is only logged.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Checks class, student, date and type in that order; the first missing one shows its prompt
     * and nothing is sent.
     */
    private void submit(){
        if (classItem==null){
            showToast("请先选择班级");
            return;
        }
        if (stuItem==null){
            showToast("请先选择学生");
            return;
        }
        if (checkTime==null){
            showToast("请先选择时间");
            return;
        }
        if (currentInfo==null){
            showToast("请先选择类型");
            return;
        }
        // The type is always 1 here, and the date, both category ids, the student's account id and
        // the trimmed remark are copied in before sending.
        info.setType(1);
        info.setCheckTime(checkTime);
        info.setDicLevel1(jilvInfo.getId());
        info.setDicLevel2(currentInfo.getId());
        info.setUserId(stuItem.getAccountId());
        info.setRemark(jilvMark.getText().toString().trim());
        submitInfo();
    }




    /**
     * Uses the same login and network guards as reqLiveList.
     */
    private void submitInfo(){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(),LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        if (showNetError()){
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        Call<ResultResp> mCall = mRestService.submitJilvRecord(mLoginResp.getAccessToken(),info);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()){
                    ResultResp result = response.body();
                    // Only HTTP success together with a true result flag counts as saved. In that
                    // case the code shows a toast, logs the analytics event and finishes the
                    // screen. A false flag shows a failure toast and keeps the form for another
                    // try.
                    if (result.isResult()){
                        ToastManager.getInstance(JilvCheckActivity.this.getContext()).show("提交成功");
                        /**友盟统计*/
                        EventUtil.setMobclickAgentEvent(JilvCheckActivity.this.getContext(),UMengDataDistribution.ES_MODULE_CXGL_LIST_ITEM_CLICK.name(), UMengDataDistribution.ES_MODULE_CXGL_LIST_ITEM_CLICK.value());
                        finish();
                    }else {
                        showToast("提交失败");
                    }
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 单选列表
     */
    class RadioAdapter extends CommonAdapter<JilvInfo> {

        public RadioAdapter(ListView selectListview, int itemLayoutResId,
                            List<JilvInfo> mData) {
            super(selectListview, itemLayoutResId, mData);
        }

        @Override
        public void convert(final ViewHolder mHolder, JilvInfo item, boolean isScrolling) {
            mHolder.setText(R.id.live_record_itemtext, item.getValue());
            mHolder.setImageResource(R.id.live_record_itemimg, item.getChecked().equals("1") ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
            mHolder.setOnClickListener(R.id.live_record_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every row is reset to "0" before the tapped one is set to "1", so at most
                    // one row is checked. preInfo then points at that row's clone in the popup
                    // list.
                    for (int i = 0; i < mDatas.size(); i++) {
                        mDatas.get(i).setChecked("0");
                    }
                    mDatas.get(mHolder.getPosition()).setChecked("1");
                    preInfo = mDatas.get(mHolder.getPosition());
                    // Redraws all rows so the old check disappears and the new one shows.
                    notifyDataSetChanged();
                }
            });
        }

    }



}
