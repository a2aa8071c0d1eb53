/*
 * Shows an internship sign-in screen: a month calendar, the user's profile, the assigned company
 * and site, and the sign-ins for the selected day. It lets the user sign in for today or edit a
 * sign-in's remark. The selected date lives in time (yyyy-MM-dd) and day. Calendar callbacks
 * rewrite them, then call initSginDay, which marks the signed days in the picker, and reqDgSgin,
 * which loads that day's record into mDgSginInfo and redraws through initUi. A sign-in needs a
 * street address from the location manager, which is started only once location permissions are
 * held, plus the company from mDgSginInfo. The shared isSgin flag tells positiveClick whether the
 * confirmed dialog submits a new sign-in or updates the remark of currentItem.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;

import com.amap.api.location.AMapLocation;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.http.model.dgsx.DgSginDaysInfo;
import com.velvatra.common.http.model.dgsx.DgSginInfo;
import com.velvatra.common.http.model.dgsx.DgSginItemInfo;
import com.velvatra.common.http.model.dgsx.DgSginSubInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.GDLocationManager;
import com.velvatra.common.utils.ListForScrollview;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.datepicker.sgindatepiker.DatePicker2;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Extends BaseDataFragment, whose hooks (initLayoutId, initWidget, initParams, setListener,
 * positiveClick) this class fills in and whose helpers (notifyDialog, showWaiting, hideWaiting) it
 * calls.
 */
public class DgSginFragment extends BaseDataFragment {

    private CircleImageView detail_header;
    private TextView detail_name,detail_class,sginBtn;
    private DatePicker2 picker;
    /**
     * Day of month of the selected date as text. It is two digits when set by dayClick or
     * reqDgSgin, and clampDay parses it, so it must hold a number before a month arrow is pressed.
     */
    private String day;
    /**
     * Selected date as yyyy-MM-dd, the one date every request uses. It starts null, and
     * initSginDay fills it with today's date.
     */
    private String time;
    private NestedScrollView scorllview;
    /**
     * True while the selected day is today. It starts true so the button acts for today before any
     * day is tapped. Only dayClick changes it, and the sign-in button does nothing while it is
     * false.
     */
    private boolean misToday = true;

    private LinearLayout dg_sgin_info;
    private TextView dg_sgin_company,dg_sgin_site,dg_sgin_date;
    private ListForScrollview mylistView;
    private TextView dg_nodata, dg_nodata1;

    private XListViewAdapter adapter;

    /**
     * Signed days of the shown month from the server. initDayUi reads it, and it is set only right
     * before that call.
     */
    private List<DgSginDaysInfo> mDaysInfos = null;

    private GDLocationManager mGdLocationManager;
    /**
     * Address from the last location callback. It stays null until a callback arrives, which makes
     * disposeSginOp show the location failure dialog.
     */
    private String address;
    /**
     * Record for the selected day. reqDgSgin sets it to null before reading a response, so a
     * non-success response leaves it null.
     */
    private DgSginInfo mDgSginInfo;
    /**
     * Sign-in row whose remark is being edited. The adapter's remark click sets it together with
     * isSgin false.
     */
    private DgSginItemInfo currentItem;
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each function resource's name to its funcMark. Only the values are checked, for
     * sign_company_add.
     */
    private Map<String,String> itemMap = new HashMap<String,String>();
    /**
     * Whether the module's permission switch is on. When it is off, signing in needs no function
     * mark.
     */
    private boolean permissionsFlag = false;
    /**
     * Chooses what positiveClick does: true after disposeSginOp for a new sign-in, false after a
     * remark click for an edit.
     */
    private boolean isSgin;

    //位置-权限
    protected String[] PERMISSIONS ;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    public int REQUEST_CODE = 1;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_dg_sgin;
    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {

        detail_header = (CircleImageView) view.findViewById(R.id.detail_header);
        detail_name = (TextView) view.findViewById(R.id.detail_name);
        detail_class = (TextView) view.findViewById(R.id.detail_class);

        sginBtn = (TextView) view.findViewById(R.id.detail_sgin_btn);

        picker = (DatePicker2) view.findViewById(R.id.main_dp);
        scorllview = (NestedScrollView) view.findViewById(R.id.my_scorllview);

        dg_sgin_info = (LinearLayout) view.findViewById(R.id.dg_sgin_info);
        dg_sgin_company = (TextView) view.findViewById(R.id.dg_sgin_company);
        dg_sgin_site = (TextView) view.findViewById(R.id.dg_sgin_site);
        dg_sgin_date = (TextView) view.findViewById(R.id.dg_sgin_date);

        //打卡记录
        mylistView = (ListForScrollview) view.findViewById(R.id.dg_list_view);
        // The adapter starts with no data; initUi fills it when the day has sign-ins.
        adapter = new XListViewAdapter(R.layout.item_dg_sgin_detail, null);
        mylistView.setAdapter(adapter);

        dg_nodata = (TextView) view.findViewById(R.id.dg_nodata);
        dg_nodata1 = (TextView) view.findViewById(R.id.dg_nodata1);

        //权限
        requestPremission();
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_DGSX_SGINFW.name(), UMengDataDistribution.ES_MODULE_DGSX_SGINFW.value());

        /**
         * 顶岗实习36
         */
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(getActivity(),"\u9876\u5c97\u5b9e\u4e6036");
        // Looks up the module's switch and function list by the key above. The button background
        // is set here only when the switch is on and the list exists; otherwise the layout's
        // background stays.
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(getActivity(),"\u9876\u5c97\u5b9e\u4e6036");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                // Later entries with the same name overwrite earlier ones. The containsValue check
                // below only needs the set of marks.
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
                if (itemMap.containsValue("sign_company_add")) {
                    sginBtn.setBackgroundResource(R.drawable.sgin_icon);
                }else {
                    sginBtn.setBackgroundResource(R.drawable.sgin_icon_disable);
                }
            }
        }
    }

    @Override
    protected void showNoData(String emptyMsg) {

    }

    @Override
    protected void hideNoData() {

    }

    /**
     * Keeps the selected day inside the target month; Calendar months start at 0, hence month - 1.
     * For day 31 and a 30-day month, max is 30 and "30" is returned. A day in range is returned as
     * is, keeping any leading zero.
     */
    private String clampDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        return Integer.parseInt(day) > max ? String.valueOf(max) : day;
    }

    /**
     * Sets the picker to the current month (Calendar.MONTH + 1 gives 1 to 12) and wires its
     * callbacks. Each callback rebuilds time as yyyy-MM-dd and reloads data.
     */
    public void initPicker(){
        Calendar now = Calendar.getInstance();
        picker.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1);
        picker.setTimeClickLisener(new DatePicker2.TimeClickLisener() {
            // A month arrow moves the date to the same day in the new month, clamped, so day 31
            // becomes 30 in a 30-day month. The signed days and the record are then reloaded for
            // that date.
            @Override
            public void leftClick(int centerYear, int centerMonth) {
                //左
                time = centerYear +"-"+ (centerMonth<10?("0"+centerMonth):centerMonth) +"-"+ clampDay(centerYear, centerMonth);
                initSginDay();
                reqDgSgin(time);
            }

            // Same steps as leftClick, for the month the picker moves to.
            @Override
            public void rightClick(int centerYear, int centerMonth) {
                //右
                time = centerYear +"-"+ (centerMonth<10?("0"+centerMonth):centerMonth) +"-"+ clampDay(centerYear, centerMonth);
                initSginDay();
                reqDgSgin(time);
            }

            @Override
            public void dayClick(int centerYear, int centerMonth, String dayLabel) {
                //日
                Calendar now = Calendar.getInstance();
                // dayLabel is compared with the unpadded day of month, so the picker's day label
                // carries no leading zero.
                if(now.get(Calendar.YEAR) == centerYear && now.get(Calendar.MONTH)+1 == centerMonth && (""+now.get(Calendar.DAY_OF_MONTH)).equals(dayLabel)){
                    misToday = true;
                }else{
                    misToday = false;
                }
                // Pads the day to two digits, so "5" becomes "05" and "12" stays. parseInt throws
                // if dayLabel is not a number.
                day = Integer.parseInt(dayLabel)<10? ("0"+dayLabel) : dayLabel;
                // The month is padded the same way, so month 3 and day 5 give yyyy-03-05, the form
                // reqDgSgin sends.
                time = centerYear +"-"+ (centerMonth<10?("0"+centerMonth):centerMonth) +"-"+ day;
                dg_sgin_date.setText(time);
                reqDgSgin(time);
                // Sets the button look for the tapped day. Today's look follows the permission
                // check; any other day is shown disabled.
                if(misToday){
                    if (permissionsFlag) {
                        if (itemMap.containsValue("sign_company_add")) {
                            sginBtn.setBackgroundResource(R.drawable.sgin_icon);
                        }else {
                            sginBtn.setBackgroundResource(R.drawable.sgin_icon_disable);

                            // This listener replaces the one from setListener, so from then on a
                            // tap on the button only shows the no-permission toast.
                            sginBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                                }
                            });
                        }
                    }else {
                        sginBtn.setBackgroundResource(R.drawable.sgin_icon);
                    }

                }else{
                    sginBtn.setBackgroundResource(R.drawable.sgin_icon_disable);
                }

            }
        });
    }

    /**
     * 弹窗回调
     * @param editText
     */
    @Override
    public void positiveClick(String editText) {
        super.positiveClick(editText);
        // The typed text becomes the remark in both cases. isSgin picks either a new sign-in with
        // the company, post and current address, or an edit of the tapped row by its id.
        DgSginSubInfo subInfo = new DgSginSubInfo();
        subInfo.setRemark(editText);
        if(isSgin) {
            subInfo.setCompanyId(mDgSginInfo.getCompanyId());
            subInfo.setPostId(mDgSginInfo.getCompanyPostId());
            subInfo.setAddress(address);
            submitDgSgin(subInfo);
        } else {
            subInfo.setId(currentItem.getId());
            putSgSgin(subInfo);
        }
    }

    @Override
    public void nagetiveClick() {
        super.nagetiveClick();

    }

    /**
     * Runs the picker setup before the two requests. initSginDay fills time with today's date
     * while it is still null, and reqDgSgin then reads that field.
     */
    @Override
    protected void initParams() {
        initPicker();
        initSginDay();
        reqDgSgin(time);
    }

    @Override
    protected void setListener() {
        //日历与滑动冲突
        scorllview.setOnTouchListener(new MyScrollTouch());
        // A sign-in only proceeds for today. With the switch on, the sign_company_add mark is also
        // needed; without it, a toast explains the missing permission.
        sginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (misToday) {
                    if (permissionsFlag) {
                        if (itemMap.containsValue("sign_company_add")) {
                            disposeSginOp();
                        }else {
                            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                        }
                    }else {
                        disposeSginOp();
                    }

                }
            }
        });
    }

    /**
     * Checks in order: a known address first, then a company in the day's record. Only when both
     * exist is isSgin set and the confirm dialog shown, with the address as its text.
     */
    private void disposeSginOp() {
        if (TextUtils.isEmpty(address)) {
            notifyDialog("提示", "获取位置失败，请检查设置中是否开启定位权限，" +
                    "如果已经开启权限，请尝试重新进入该界面。", "确定", "", false);
        }else if(mDgSginInfo == null || TextUtils.isEmpty(mDgSginInfo.getCompanyName())) {
            notifyDialog("还没有实习任务", "", "取消", "", false);
        } else {
            isSgin = true;
            notifyDialog("立即签到", address, "取消", "确定", true);
        }
    }

    /**
     * Collapses or expands the calendar from a vertical swipe on the scroll view, using downY and
     * upY kept across touch events.
     */
    protected class MyScrollTouch implements View.OnTouchListener{
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    float maxHeight = picker.getBottom();
                    upY = event.getY();//手指离开屏幕时的Y坐标
                    int dpMinHeight = picker.getHeight();
                    Rect rect = new Rect();
                    picker.getGlobalVisibleRect(rect);//获取在整个屏幕内的绝对坐标
                    // A rise of more than 50 pixels collapses the calendar. A shorter drag or a
                    // tap expands it, but only while the view is scrolled to the top. A difference
                    // of exactly 50 does neither.
                    if(downY-upY > 50){
                        //上滑
                        picker.hideCalendar();
                    }else if(scorllview.getScrollY()==0 && downY-upY <50){
                        //下
                        picker.showCalendar();
                    }
                    break;
            }
            // Returning false leaves the event to the scroll view, so scrolling still works.
            return false;
        }
    }
    /**
     * Touch positions shared between the ACTION_DOWN and ACTION_UP of one gesture.
     */
    float upY;
    float downY;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void loadData() {

    }

    //##########定位########

    public void  requestPremission(){
        // Starts location right away if both permissions are held. Otherwise it asks for them, and
        // onRequestPermissionsResult starts location once they are granted.
        PERMISSIONS = getPERMISSIONS();
        if(PERMISSIONS!=null&&PERMISSIONS.length>0) {
            mPermissionsChecker = new PermissionsChecker(getActivity());
            if(mPermissionsChecker.lacksPermissions(PERMISSIONS)){
                requestPermissions(PERMISSIONS,REQUEST_CODE);
            }else{
                initGDGPSSetting();
            }
        }
    }

    protected String[] getPERMISSIONS(){
        return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * 权限申请结果
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // shouldShowRequestPermissionRationale is true when a permission was denied and may still
        // be asked for again. The result is handled only when at least one of the two is false.
        boolean coarsePermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean finePermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);

        if (!coarsePermission || !finePermission) {
            // Starts location only if every result is granted; otherwise shows a dialog about the
            // missing location permission.
            if (hasAllPermissionsGranted(grantResults)) {
                //已同意
                initGDGPSSetting();
            } else {
                showMissingPermissionDialog(getActivity());
            }
        }
    }

    /**
     * 检测是否所有的权限都已经授权
     *
     * @param grantResults 授权结果
     * @return 所有权限是否通过
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        // An empty result array counts as all granted.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a custom-layout dialog with the no-location message, kept in the inherited dialog
     * field. Both of its buttons only dismiss it.
     */
    public void showMissingPermissionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialog);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);
        dia_content.setText(R.string.string_no_location_premission);
        remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

    }

    /**
     * Creates the location manager only once. Its address callback sets address to province, city,
     * district and street joined with no separator, and disposeSginOp needs that address before a
     * sign-in.
     */
    public void initGDGPSSetting() {
        if (mGdLocationManager == null ) {
            mGdLocationManager = new GDLocationManager(getContext());
            mGdLocationManager.setmGDLocationChangedListener(new GDLocationManager.GDLocationChangedListener() {
                @Override
                public void GDLocationChanged(double clongitude, double clatitude) {

                }

                @Override
                public void GDAddressChanged(AMapLocation amapLocation) {
                    Double latitudeF = amapLocation.getLatitude();
                    Double longitudeF = amapLocation.getLongitude();
                    address = amapLocation.getProvince() + amapLocation.getCity() + amapLocation.getDistrict() + amapLocation.getStreet();
                }

            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopGDGps();
    }

    /**
     * Stops and destroys the manager, then clears the field so initGDGPSSetting could create a new
     * one.
     */
    private void stopGDGps() {
        if (mGdLocationManager != null) {
            mGdLocationManager.stopLocation();
            mGdLocationManager.destroyLocation();
        }
        mGdLocationManager = null;
    }

    /**
     * Asks for the days signed in the shown month, keyed by its first day: time yyyy-03-15 gives
     * firstDay yyyy-03-01. On success the list goes to initDayUi. Failures of the call itself are
     * ignored.
     */
    public void initSginDay(){
        //当月已打卡的日期
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login there is no token, so nothing is sent.
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        if(time==null) time = TimeParser.getDateOnly();
        String firstDay = time.substring(0,time.lastIndexOf("-"))+"-01";
        Call<List<DgSginDaysInfo>> mCall = mRestService.getSginDays(mLoginResp.getAccessToken(), firstDay, null);
        mCall.enqueue(new retrofit.Callback<List<DgSginDaysInfo>>() {
            @Override
            public void onResponse(Response<List<DgSginDaysInfo>> response, Retrofit retrofitInstance) {
                if(response.isSuccess()){
                    mDaysInfos = response.body();
                    initDayUi();
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Turns each signed day into the picker's unpadded label form. The prefix yyyy-03- plus a sign
     * date of 05 gives yyyy-03-05, which becomes yyyy-3-5.
     */
    private void initDayUi(){
        List<String> tmp = new ArrayList<>();
        for (int i = 0; i < mDaysInfos.size(); i++) {
            String sginDay =time.substring(0,time.lastIndexOf("-")+1)
                    +mDaysInfos.get(i).getSignDate();
            String[] arr =sginDay.split("-");
            sginDay = arr[0]+"-"+(arr[1].startsWith("0")?arr[1].replace("0",""):arr[1])+
                    "-"+(arr[2].startsWith("0")?arr[2].replace("0",""):arr[2]);
            tmp.add(sginDay);
        }
        picker.setSginTmp(tmp);
        // Also shows the selected date above the record.
        dg_sgin_date.setText(time);
    }

    /**
     * The parameter hides the time field, so a null argument uses today's date only for this call.
     * day is updated from the date's last part before the request is sent, and clampDay later
     * reads it.
     */
    private void reqDgSgin(String time){
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        if(time==null) time = TimeParser.getDateOnly();
        day = time.substring(time.lastIndexOf("-")+1);
        Call<DgSginInfo> mCall = mRestService.getDgSgin(mLoginResp.getAccessToken(), time, null);
        mCall.enqueue(new retrofit.Callback<DgSginInfo>() {
            @Override
            public void onResponse(Response<DgSginInfo> response, Retrofit retrofitInstance) {
                hideWaiting();
                mDgSginInfo = null;
                if (response.isSuccess()) {
                    mDgSginInfo = response.body();
                    initUi();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    showNoData("");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                showNoData("");
            }
        });
    }

    /**
     * Fills the header from the cached user, or asks UserManager to load the user when none is
     * cached. An empty company name then hides the record and shows dg_nodata1, while a company
     * with no sign-ins shows dg_nodata instead of the list.
     */
    private void initUi() {
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        if (mUserInfo == null) {
            UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
        } else {
            detail_name.setText(mUserInfo.getUserInfo().getName());
            detail_class.setText(mUserInfo.getUserInfo().getClassName());
            PicassoUtil.getPicasso(getContext()).loadHeaderIconUrl(mUserInfo.getUserInfo().getPhoto(),detail_header);
        }

        if (TextUtils.isEmpty(mDgSginInfo.getCompanyName())) {
            dg_sgin_info.setVisibility(View.GONE);
            dg_sgin_date.setVisibility(View.GONE);
            mylistView.setVisibility(View.GONE);
            showNoData1();
            dg_nodata.setVisibility(View.GONE);
            dg_nodata1.setVisibility(View.VISIBLE);

        } else {
            dg_sgin_info.setVisibility(View.VISIBLE);
            dg_sgin_date.setVisibility(View.VISIBLE);
            mylistView.setVisibility(View.VISIBLE);

            //adapter绑定数据
            if (mDgSginInfo.getSigns() == null || mDgSginInfo.getSigns().size() == 0) {
                showNoData1();
                dg_nodata.setVisibility(View.VISIBLE);
                dg_nodata1.setVisibility(View.GONE);
            } else {
                hideNoData1();
                adapter.setData(mDgSginInfo.getSigns());
            }

            dg_sgin_company.setText(mDgSginInfo.getCompanyName());
            dg_sgin_site.setText(mDgSginInfo.getAddress());
        }
        detail_header.setFocusable(true);
        detail_header.setFocusableInTouchMode(true);
        detail_header.requestFocus();
    }

    /**
     * Hides only the list; the callers set which empty-state text shows.
     */
    protected void showNoData1() {
        mylistView.setVisibility(View.GONE);

    }

    protected void hideNoData1() {
        dg_nodata.setVisibility(View.GONE);
        dg_nodata1.setVisibility(View.GONE);
        mylistView.setVisibility(View.VISIBLE);
    }

    /**
     * Posts a new sign-in. On success the waiting indicator stays up, since reqDgSgin reloads the
     * day and hides the indicator when its response arrives.
     */
    private void submitDgSgin(DgSginSubInfo subInfo){
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");

        Call<ResultResp> mCall = mRestService.submitDgSgin(mLoginResp.getAccessToken(), subInfo);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                if(response.isSuccess()){
                    ToastManager.getInstance(getContext()).show("打卡成功");
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_DGSX_SGIN.name(), UMengDataDistribution.ES_MODULE_DGSX_SGIN.value());
                    reqDgSgin(time);
                }else{
                    hideWaiting();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("打卡失败，请检查网络");
            }
        });
    }

    /**
     * Sends the edited remark for an existing sign-in, then reloads the day on success so the row
     * shows the new text.
     */
    private void putSgSgin(DgSginSubInfo subInfo){
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");

        Call<ResultResp> mCall = mRestService.putSgSgin(mLoginResp.getAccessToken(), subInfo);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                hideWaiting();
                if(response.isSuccess()){
                    ToastManager.getInstance(getContext()).show("修改成功");
                    reqDgSgin(time);
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }
            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
            }
        });
    }

    /**
     * Binds each sign-in row: address, ordinal with time, and remark. Tapping the remark opens the
     * edit dialog.
     */
    public class XListViewAdapter extends CommonAdapter<DgSginItemInfo> {

        public XListViewAdapter(int itemLayoutResId, List<DgSginItemInfo> mData) {
            super(mylistView, itemLayoutResId, mData);
        }

        @Override
        public void convert(ViewHolder mHolder, final DgSginItemInfo item, boolean isScrolling) {
            mHolder.setText(R.id.tv_sign_detail_address, item.getAddress());
            // Numbers rows from 1 and keeps the text after the first space of the sign time, so
            // yyyy-MM-dd 08:30:00 shows 08:30:00. With no space, indexOf gives -1 and the whole
            // string is shown.
            mHolder.setText(R.id.tv_sign_detail_work_time, "第"+(mHolder.getPosition()+1)+"次签到时间："+item.getSignTime().substring(item.getSignTime().indexOf(" ") + 1));
            // An empty remark shows a prompt inviting the user to add one.
            mHolder.setText(R.id.tv_sign_detail_remark, TextUtils.isEmpty(item.getRemark())?"签到成功，我有话说":item.getRemark());

            mHolder.setOnClickListener(R.id.tv_sign_detail_remark, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the next confirm as a remark edit of this row, which positiveClick
                    // reads.
                    isSgin = false;
                    currentItem = item;
                    notifyDialog("", "\n修改备注 ？", "取消", "确定", true);
                }
            });
        }

    }

}
