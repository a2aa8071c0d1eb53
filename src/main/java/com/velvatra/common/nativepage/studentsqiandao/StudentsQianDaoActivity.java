/*
 * Runs a student check-in screen. It shows the cached user's photo, name, class and date, updates
 * a clock label every second, and tracks the device position through the AMap location client.
 * setData shows a loading dialog and requests the school's check-in windows. disposeActivityShow
 * then compares the current time of day with each window; for a window that contains it, it labels
 * the window and turns the sign circle on or greys it out according to the "签到73" permission
 * items. Tapping the active circle posts the last stored address and coordinates; location
 * restarts on each onResume after a permission check and is destroyed with the clock in onDestroy.
 */
package com.velvatra.common.nativepage.studentsqiandao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.QianDaoConfigInfoEntity;
import com.velvatra.common.bean.QianDaoPostEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.TimeTampUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.zenvotra.veducloud.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 学生签到
 */
public class StudentsQianDaoActivity extends BaseTitleActivity {
    /**
     * Held in a field so the click listeners created inside showMissingPermissionDialog can
     * dismiss the same dialog.
     */
    private AlertDialog dialog;
    /**
     * Created in setData and dismissed by the config request callbacks and by disposeActivityShow;
     * every dismiss checks for null first.
     */
    private Dialog loadingDialog;
    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    private final String           AMAPLOCATION = "AMapLocation";
    /**
     * Last non-empty address from the location listener; it stays null until the first such fix
     * and is posted as it stands by doSign.
     */
    private String outsidePosition;
    private CircleImageView mPhoto;
    private TextView nameTv, classTv, timeTv, tv_type, tv_sign_time_now, tv_sign_address_tpye, sign_type;
    private RelativeLayout rl_sign_shape;
    /**
     * Coordinates as strings, written only together with outsidePosition, so all three always come
     * from the same fix.
     */
    private String longitude,latitude;
    private PermissionsChecker mPermissionsChecker;
    /**
     * Request code for the storage permission request; the location request uses REQUEST_CODE
     * instead.
     */
    private int                REQUEST_PERMISSION_CODE = 100;
    private boolean            grantResult             = true;
    public  int      REQUEST_CODE = 1;
    private List<FunctionResourcesEntity> functionResources;
    private Handler handler = new Handler();
    /**
     * Maps each resource name to its funcMark; only the values are searched, for "sign_add".
     */
    private Map<String,String> itemMap = new HashMap<>();//权限 的itemData
    /**
     * When false, the sign circle is enabled for any window match without consulting itemMap.
     */
    private boolean permissionsFlag = false;



    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Location is stopped before opening the record page; on return, onResume restarts it
        // because the client is still non-null.
        if (!NoDoubleClickUtils.isDoubleClick()) {
            if (null != mLocationClient) {
                mLocationClient.stopLocation();//停止定位
            }
            skipToActivity(StudentsQianDaoRecordActivity.class);
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_studentsqiandao_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("签到");
        setRightImgResource(R.drawable.ic_studentqiandao_right);

        mPhoto = (CircleImageView) findViewById(R.id.civ_sign);
        nameTv = (TextView) findViewById(R.id.tv_sign_name);
        classTv = (TextView) findViewById(R.id.tv_sign_dept);
        timeTv = (TextView) findViewById(R.id.tv_sign_time);
        tv_type = (TextView) findViewById(R.id.tv_type);
        sign_type = (TextView) findViewById(R.id.sign_type);
        rl_sign_shape= (RelativeLayout) findViewById(R.id.rl_sign_shape);
        tv_sign_time_now = (TextView) findViewById(R.id.tv_sign_time_now);
        // The label is filled at once so it is not blank for the first second; the runnable then
        // reposts itself every 1000 ms until onDestroy removes it.
        tv_sign_time_now.setText(TimeTampUtils.getHmsFTime());
        handler.postDelayed(runnable,1000);
        tv_sign_address_tpye = (TextView) findViewById(R.id.tv_sign_address_tpye);
        // The location client is created and started here, before any permission check;
        // requestPremission runs later, in onResume.
        initLocation();
        // The permission items are loaded only when this switch is on; otherwise itemMap stays
        // empty and is never read.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(StudentsQianDaoActivity.this,"签到73");//权限开关
        if(permissionsFlag){
            functionResources= (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(StudentsQianDaoActivity.this,"签到73");
            if(functionResources!=null){
                LogUtils.i("权限数据："+functionResources.toString());
                for(int i=0;i<functionResources.size();i++){
                    // If two resources share a name, the later entry replaces the earlier one in
                    // itemMap.
                    itemMap.put(functionResources.get(i).getName(),functionResources.get(i).getFuncMark());
                }
            }
        }

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
        // Header fields come from the cached UserInfo, and no network request is made for them.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(), UserInfo.class);
        EaseUserUtils.setUserWebAvatar(getContext(), mUserInfo.getUserInfo().getPhoto(), mPhoto);
        nameTv.setText(mUserInfo.getUserInfo().getName());
        classTv.setText(mUserInfo.getUserInfo().getClassName());
        timeTv.setText(TimeTampUtils.getYMdTime());
        // The dialog stays up until the config request finishes, either with a response or a
        // failure.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, "请稍候...", false);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // The request runs through getQianDaoInfo, which calls reqQianDaoInfo.
        RESTUtil.getRest().executeTask(getQianDaoInfo);
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(false);
        // With a 200 ms interval the client keeps sending fixes, so the stored address tracks
        // movement until location is stopped.
        mLocationOption.setInterval(200);//可选，设置定位间隔
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
        // Each fix updates the address label and the fields that doSign later posts.
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The address is built from city, district, street and number. Address and
                // coordinates are stored only when it is non-empty, so a fix without an address
                // keeps the previous ones.
                String position = aMapLocation.getCity()
                        + aMapLocation.getDistrict() + aMapLocation.getStreet() + aMapLocation.getStreetNum();
                if (!position.equals("")) {
                    outsidePosition = position;
                    tv_sign_address_tpye.setText("当前位置：" + outsidePosition);
                    longitude=""+aMapLocation.getLongitude();
                    latitude=""+aMapLocation.getLatitude();
                }
                LogUtils.i("定位取得的结果，地址：" + aMapLocation.getAddress() + " 经度：" + aMapLocation.getLongitude() + " 纬度：" + aMapLocation.getLatitude() + "，outsidePosition值为： " + outsidePosition);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped, destroyed and set to null here, so later null checks such as the
        // one in rightClick skip it.
        removeLocationChanged();//释放定位
        if (null != handler) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 移除位置监听
     */
    private void removeLocationChanged() {
        //停止定位
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
            // The client is destroyed after it is stopped; setting the field to null afterwards
            // keeps onResume from restarting a destroyed client.
            mLocationClient.onDestroy();//销毁定位客户端。
            mLocationClient = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //权限
        requestPremission();
        if (null != mLocationClient) {
            // startLocation is called again even when initLocation has already started the client
            // on the first resume.
            mLocationClient.startLocation();
        }

    }

    /**
     * 显示定位权限缺失对话框
     *
     * @param activity
     */
    public void showMissingPermissionDialog(final Activity activity) {


        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialog);
        dialog = builder.create();
        dialog.show();
        // The custom layout is set after show(), so the window exists when its content view is
        // replaced and the lookups below find their views.
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        final TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        final TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        final TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);
        dia_content.setText(R.string.string_no_location_premission);
        // Both buttons dismiss the dialog and finish the activity, so the screen cannot be used
        // without location permission.
        remarkNotifyPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        remarkNotifyNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    @Override
    protected String[] getPERMISSIONS() {
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    /**
     * 请求定位权限
     */
    public void requestPremission() {
        // 缺少权限时请求权限，已被拒绝过则提示并退出
        PERMISSIONS = getPERMISSIONS();
        // PERMISSIONS is an inherited field, refilled here with the coarse and fine location
        // permissions on every call.
        if (PERMISSIONS != null && PERMISSIONS.length > 0) {
            mPermissionsChecker = new PermissionsChecker(this);
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                // Example: on the first run neither permission has a pending rationale, so the
                // system request is shown; after one denial a rationale is pending, so the exit
                // dialog is shown instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
                } else {
                    showMissingPermissionDialog(this);
                }
            }
        }
    }

    private void initPermission() {

        // Storage permissions are checked only on API 23 and above; below that they are granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有存储卡权限
            int hasWiteStoragePemisson = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePemisson = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both storage permissions are requested together when either one is missing.
            if (hasWiteStoragePemisson != PackageManager.PERMISSION_GRANTED ||
                    hasReadStoragePemisson != PackageManager.PERMISSION_GRANTED) {
                requestMyPermission();
            }
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMyPermission() {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * 获取签到信息
     */
    Runnable getQianDaoInfo =new Runnable() {
        @Override public void run() {
            reqQianDaoInfo();
        }
    };
    private void reqQianDaoInfo() {
        // Without a cached login the method returns without sending a request.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if(mLoginResp==null)return;
        RESTService mRestService = RESTUtil.getRest().getService10000();
        // The school id comes from the first entry of the login's school list.
        Call<List<QianDaoConfigInfoEntity>> mCall = mRestService.students_qiandao_configInfo(mLoginResp.getAccessToken(),"" + mLoginResp.getSchoolInfo().get(0).getSchoolId());
        mCall.enqueue(new retrofit.Callback<List<QianDaoConfigInfoEntity>>() {

            @Override
            public void onResponse(retrofit.Response<List<QianDaoConfigInfoEntity>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    List<QianDaoConfigInfoEntity> mBaseResp = response.body();
                    if (null != mBaseResp) {
                        disposeActivityShow(mBaseResp);
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // The dialog is dismissed on every onResponse path, whether the request succeeded
                // or failed.
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**处理界面显示
     */
    private void disposeActivityShow(List<QianDaoConfigInfoEntity> mBaseResp) {
        //显示每日多少次签到
        tv_type.setText("每日 "+ DataConvertUtils.StringIsNullConvert(mBaseResp.size(),"0")+" 次签到");
        // Both the window bounds and the current time are parsed with this time-only pattern, so
        // they fall on the same base day and compare by time of day alone.
        String pattern ="HH:mm:ss";
        // Every window that contains the current time rewrites the label, so when windows overlap
        // the last match wins; if none matches, the label and circle keep their layout state.
        for (int i = 0; i < mBaseResp.size(); i++) {
            Date now = null;
            Date beginTime =null;
            Date endTime = null;
            try {
                // Example: a window from "08:00:00" to "09:00:00" with the clock at "08:30:00"
                // matches, and the label reads window i+1.
                beginTime = new SimpleDateFormat(pattern).parse(mBaseResp.get(i).getSignConfigStart());
                now = new SimpleDateFormat(pattern).parse(TimeTampUtils.getHmsFTime());
                endTime = new SimpleDateFormat(pattern).parse(mBaseResp.get(i).getSignConfigEnd());
                // isEffectiveDate includes both ends, so a tap exactly at a window's start or end
                // second still counts.
                if(isEffectiveDate(now,beginTime,endTime)){
                    sign_type.setText("第"+(i+1)+"次签到\n时间段("+ mBaseResp.get(i).getSignConfigStart()+"--"+ mBaseResp.get(i).getSignConfigEnd()+")");
                    sign_type.setVisibility(View.VISIBLE);
                    if(permissionsFlag){
                        // containsValue matches funcMark values, not resource names, so a resource
                        // of any name whose mark is "sign_add" enables signing.
                        if(itemMap.containsValue("sign_add")){
                            disposeOpShow(true);
                        }else {
                            disposeOpShow(false);
                        }
                    }else {
                        disposeOpShow(true);
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // This dismisses the dialog before onResponse does; the isShowing check keeps the second
        // dismiss from running.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();


    }
    //处理签到显示,具体操作权限
    private void disposeOpShow(boolean isPermissions){
        // true gives the green circle that submits a sign-in; false gives the grey circle that
        // only shows a no-permission toast.
        if(isPermissions){
            rl_sign_shape.setBackgroundResource(R.drawable.circle_green_selecter);
            rl_sign_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!NoDoubleClickUtils.isDoubleClick()) {
                        // The double-click guard stops repeated taps from sending duplicate
                        // sign-in requests.
                        RESTUtil.getRest().executeTask(mDoSignRunnable);
                    }
                }
            });
        }else {//显示 没有操作权限 的界面点击事件

            rl_sign_shape.setBackgroundResource(R.drawable.studentsqiandao_shape_circle_sign_gray_type);
            rl_sign_shape.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                }
            });
        }
    }
    /**
     * 定时器
     * */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // handler自带方法实现定时器
            handler.postDelayed(this, 1000);
            tv_sign_time_now.setText(TimeTampUtils.getHmsFTime());
        }
    };

    /**
     * 判断当前时间是否在起止时间之间（含起止时间）
     *
     * @param nowTime
     * @param beginTime
     * @param endTime
     * @return
     */
    public static boolean isEffectiveDate(Date nowTime, Date beginTime, Date endTime) {
        // Exact equality is checked separately because after() and before() are strict. Example:
        // with the current time equal to the end time, before(end) is false, but this branch still
        // returns true.
        if (nowTime.getTime() == beginTime.getTime()
                || nowTime.getTime() == endTime.getTime()) {
            return true;
        }
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);
        // Times strictly inside the window pass; anything before the start or after the end
        // returns false.
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 提交签到
     */
    Runnable mDoSignRunnable = new Runnable() {
        @Override
        public void run() {
            doSign();
        }
    };
    private void doSign() {
        // The same cached login and first-school id used for the config request are used for the
        // sign-in.
        LoginResp mLoginResp = AppUtil.getCacheResp(getActivity(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getService10000();
        Call<ResultResp> mCall = mRestService.students_qiandao_Sign(mLoginResp.getAccessToken(),
                new QianDaoPostEntity(outsidePosition,longitude,latitude),""+mLoginResp.getSchoolInfo().get(0).getSchoolId());
        mCall.enqueue(new retrofit.Callback<ResultResp>() {

            @Override
            public void onResponse(retrofit.Response<ResultResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ToastManager.getInstance(getActivity()).show("打卡成功");
                } else {
                    ErrorParseHelper.parseErrorMsg(getActivity(), response.errorBody());
                }
                // hideWaiting is called on both outcomes, success or error response.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                // On failure the exception message is shown to the user as a toast.
                ToastManager.getInstance(getActivity()).show(throwable.getLocalizedMessage());
            }
        });
    }

}
