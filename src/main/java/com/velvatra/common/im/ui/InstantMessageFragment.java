/*
 * Hosts the two IM tabs, messages and contacts, in a ViewPager that is kept in step with a
 * RadioGroup, plus a top-right popup menu for adding a friend or scanning a QR code. The tab
 * styling and the popup icons depend on whether the client is a student. The scan entry checks the
 * camera permission and then either requests it, shows a dialog pointing to the settings, or
 * launches the capture screen and records that a scan was started. Scan results return as
 * DataChanged<String> EventBus events: text containing "users" becomes a contact id that is
 * followed, and any other text gets an invalid-code toast only after a scan was launched from
 * here.
 */
package com.velvatra.common.im.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.activity.myself.MyFeedbackActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.ease.ui.AddContactActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.nativepage.imfrg.tabfrg.MessageFragment;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.top.ActionItem;
import com.velvatra.common.widget.top.TitleRightPopup;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.veducloud.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 类描述：即时通信的碎片
 */
public class InstantMessageFragment extends Fragment {
    //本工具准备的权限
    private PermissionsChecker mPermissionsChecker;
    /**
     * Set to "扫一扫" once the capture screen is launched; it decides whether an unrecognised scan
     * result gets the invalid-code toast.
     */
    private String intentFlag = "";
    /**
     * Filled from getPERMISSIONS on each scan request; it is protected so a subclass can change
     * the set.
     */
    protected String[] PERMISSIONS ;

    private RadioGroup rgContacts;
    private RadioButton rbtnMessage;
    private RadioButton rbtnContact;
    private ViewPager vpContent;
    private TitleRightPopup titleRightPopup;
    private ImageButton ibtnAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instant_message, container, false);
        initViews(view);
        return view;
    }
    /**
     * 初始化控件
     * @param view The View return by {@link #onCreateView(LayoutInflater,
     *        ViewGroup, Bundle)}.
     */
    private void initViews(View view) {
        rgContacts = (RadioGroup)view.findViewById(R.id.rg_contacts);
        rbtnMessage = (RadioButton)view.findViewById(R.id.rbtn_message);
        rbtnContact = (RadioButton)view.findViewById(R.id.rbtn_contact);
        ibtnAdd = (ImageButton)view.findViewById(R.id.ibtn_menu);

        ibtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (titleRightPopup!=null){
                    // The popup is anchored to the button's parent view, not to the button itself.
                    titleRightPopup.show((View) v.getParent());
                }
            }
        });

        titleRightPopup = new TitleRightPopup(getContext());
        titleRightPopup.setItemOnClickListener(new TitleRightPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                titleRightPopup.dismiss();
                Intent intent1 = new Intent();
                // Positions follow the order of addAction below: 0 is add friend and 1 is scan.
                switch (position){
                    case 0:
                        intent1.setClass(getContext(), AddContactActivity.class);
                        startActivity(intent1);
                        break;
                    case 1:
                        requestPremission();
                        break;
                    case 2:
                        intent1.setClass(getContext(), MyFeedbackActivity.class);
                        startActivity(intent1);
                        break;
                }
            }
        });
        rgContacts.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the message button selects page 1.
                switch (checkedId){
                    case R.id.rbtn_message :
                        if (vpContent!=null){
                            vpContent.setCurrentItem(0);
                        }
                        break;
                    default:
                        if (vpContent!=null){
                            vpContent.setCurrentItem(1);
                        }
                        break;
                }
            }
        });

        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            rbtnMessage.setBackgroundResource(R.drawable.selector_main_tab_student);
            rbtnContact.setBackgroundResource(R.drawable.selector_main_tab_student);
            rbtnMessage.setTextColor(getResources().getColorStateList(R.color.selector_tab_text_student));
            rbtnContact.setTextColor(getResources().getColorStateList(R.color.selector_tab_text_student));

            ibtnAdd.setImageResource(R.drawable.actionbar_add_icon_student);
            titleRightPopup.addAction(new ActionItem(getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon1));
            titleRightPopup.addAction(new ActionItem(getContext(), R.string.menu_scan, R.drawable.men_scan_icon1));

        } else {
            rbtnMessage.setBackgroundResource(R.drawable.selector_main_tab);
            rbtnContact.setBackgroundResource(R.drawable.selector_main_tab);
            rbtnMessage.setTextColor(getResources().getColorStateList(R.color.selector_tab_text_teacher));
            rbtnContact.setTextColor(getResources().getColorStateList(R.color.selector_tab_text_teacher));

            ibtnAdd.setImageResource(R.drawable.actionbar_add_icon);
            titleRightPopup.addAction(new ActionItem(getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon));
            titleRightPopup.addAction(new ActionItem(getContext(), R.string.menu_scan, R.drawable.men_scan_icon));
        }

        vpContent = (ViewPager) view.findViewById(R.id.vp_content);
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new MessageFragment());
        fragments.add(new ContactsFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        VPAdapter vpAdapter = new VPAdapter(getChildFragmentManager(), fragments);
        vpContent.setAdapter(vpAdapter);
        vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page index to the RadioGroup child at the same index, so the button
                // order must match the page order. The check fires onCheckedChanged, which sets
                // the page that is already current.
                InstantMessageFragment.this.rgContacts.check(InstantMessageFragment.this.rgContacts.getChildAt(position).getId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        vpContent.setCurrentItem(0);

        // The guard avoids registering twice when the view is recreated while the fragment lives,
        // which EventBus rejects with an exception; unregistering happens once in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * viewpager的适配器
     */
    private class VPAdapter extends FragmentStatePagerAdapter{

        private List<Fragment> fragments;

        VPAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    /**
     * 触发获取相机权限
     */
    public void requestPremission(){
        PERMISSIONS = getPERMISSIONS();
        // With an empty or null permission set, the scan request does nothing.
        if (PERMISSIONS == null || PERMISSIONS.length <= 0)
            return;
        mPermissionsChecker = new PermissionsChecker(getContext());
        // Without camera permission, the settings dialog appears when
        // shouldShowRequestPermissionRationale returns true; otherwise the permission is requested.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            //引导用户至设置页手动授权相机

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)){
                // When the system says a rationale should be shown, the settings-guidance dialog
                // appears instead of a new request.
                showMissingPermissionDialog(getActivity());
            } else {
                // Request code 0; because the request is made on the host activity, the result is
                // delivered there.
                ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 0);
            }

        } else {
            // 已获取到相机权限
            if (CameraCheckUseable.cameraIsCanUse()) {
                // The capture screen opens only when the permission is granted and the camera
                // probe also succeeds; otherwise the same guidance dialog is shown.
                Intent intent = new Intent(
                        getContext(), NewCaptureActivity.class);
                startActivity(intent);
                intentFlag = "扫一扫";

                // Records an analytics event for the scan entry.
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_SYS.name(),UMengDataDistribution.ES_CHAT_SYS.value());
            } else {
                showMissingPermissionDialog(getActivity());

            }

        }
    }

    /**
     * Default permission set: the camera only.
     */
    protected String[] getPERMISSIONS() {
        return new String[] { Manifest.permission.CAMERA };
    }

    /**
     * Holds the latest guidance dialog; its button listeners dismiss it through this field.
     */
    private AlertDialog dialog;

    /**
     * 显示提示信息
     *
     */
    public void showMissingPermissionDialog(Activity activity) {
        // The custom content view is set after show(), because the dialog installs its own layout
        // when it is first shown and would replace an earlier one.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.MyDialog);
        dialog = builder.create();
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        TextView dia_content = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);
        dia_content.setText("当前应用缺少相机权限。\n请进入\"设置\"-\"权限管理\"-打开所需权限。");
        // Both buttons only dismiss the dialog; neither opens the settings screen.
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
     * 接收扫描二维码的返回值
     */
    @Subscribe
    public void onEventMainThread(DataChanged<String> messageEvent) {
        // The instanceof test guards the erased generic type; a null message fails it, and the
        // event is ignored.
        if (messageEvent.getMsg() instanceof String){
            String str = messageEvent.getMsg();
            if (str.contains("users")){
                // Every occurrence of "users" is removed, so "users42" gives the id "42".
                String imid = str.replace("users", "");
                Controller.getInstance().followContact(imid, new Callback<FollowContactResp>() {
                    @Override
                    public void onResponse(Response<FollowContactResp> response, Retrofit retrofit) {
                        if (response.isSuccess()){
                            ToastManager.getInstance(getContext()).show("扫码成功，已发送好友申请");
                        }else {
                            String error = null;
                            try {
                                error = response.errorBody().string();
                                // Only HTTP 403 produces a message: the error body is parsed as
                                // JSON, "Already followed" maps to a duplicate-friend toast, and
                                // any other "details" text is shown as is. Other error codes and
                                // parse failures show nothing.
                                if (response.raw().code()==HttpURLConnection.HTTP_FORBIDDEN){
                                    JSONObject jsonObject = new JSONObject(error);
                                    String details = jsonObject.getString("details");
                                    if (details.equals("Already followed")){
                                        ToastManager.getInstance(getContext()).show("请勿重复添加好友");
                                    }else {
                                        ToastManager.getInstance(getContext()).show(details);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Network or conversion failure of the follow request.
                        ToastManager.getInstance(getContext()).show("扫码失败");
                    }
                });
            }else if (intentFlag.equals("扫一扫")){
                // Non-contact codes are reported only after a scan was launched from this
                // fragment, so results aimed elsewhere stay silent here.
                ToastManager.getInstance(getContext()).show("此二维码无效，请重新扫描!");
            }
        }
    }
}
