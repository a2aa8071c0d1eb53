/*
 * Runs the instant-messaging main screen: a pager of four tabs, whose titles and child fragments
 * depend on whether the client is a student, plus a top-right popup menu for adding a contact,
 * scanning a QR code or opening feedback. initViews, called from onCreateView, builds the pager
 * and menu and registers the fragment with EventBus, and onDestroyView unregisters it. Scanning
 * runs from the menu through requestPremission, which checks the camera permission, opens the
 * capture screen and sets intentFlag. Scanned text later arrives in onEventMainThread, which
 * follows the contact through Controller and reports the outcome with toasts.
 */
package com.velvatra.common.nativepage.imfrg;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvatra.common.app.activity.myself.MyFeedbackActivity;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.ease.ui.AddContactActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.nativepage.imfrg.tabfrg.IMStudentFragment;
import com.velvatra.common.nativepage.imfrg.tabfrg.IMTeacherFragment;
import com.velvatra.common.nativepage.imfrg.tabfrg.MessageFragment;
import com.velvatra.common.nativepage.imfrg.tabfrg.NewContactsFragment;
import com.velvatra.common.nativepage.imfrg.tabfrg.NewTeacherContactStudentFragment;
import com.velvatra.common.nativepage.imfrg.tabfrg.NewTeacherContactWorkMateFragment;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.top.ActionItem;
import com.velvatra.common.widget.top.TitleRightPopup;
import com.velvatra.commonlib.applib.imageselector.zone.utils.PermissionsChecker;
import com.velvatra.commonlib.applib.indicator.MagicIndicator;
import com.velvatra.commonlib.applib.indicator.ViewPagerHelper;
import com.velvatra.commonlib.applib.indicator.buildins.UIUtil;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.CommonNavigator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.ColorFlipPagerTitleView;
import com.velvatra.commonlib.applib.indicator.diyview.NoScrollViewPager;
import com.velvatra.commonlib.applib.indicator.diyview.ScaleTransitionPagerTitleView;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.veducloud.R;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewImMainFragment extends Fragment {

    /**
     * Holds the tab pages; a tab title tap or an indicator binding moves it with setCurrentItem.
     */
    private NoScrollViewPager mViewPager;

    /**
     * Kept in step with mPageTitleList, so fragment i belongs to title i; both lists are read by
     * reference by the pager adapter and the navigator adapters.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();

    private ArrayList<String> mPageTitleList = new ArrayList<>();

    private ImageView iv_add_bt;

    /**
     * Created in initViews after the button listener is attached, so that listener null-checks it
     * before showing.
     */
    private TitleRightPopup rightPopup;

    private MagicIndicator magicIndicator;

    /**
     * Remembers the last permission dialog so its button listeners can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Refilled from getPERMISSIONS on every requestPremission call, so a subclass override of
     * getPERMISSIONS decides what is requested.
     */
    protected String[] PERMISSIONS;

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Empty until the capture screen is launched, then "扫一扫"; onEventMainThread checks it before
     * warning about an unrecognised code.
     */
    private String intentFlag = "";



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frgment_newim_main_layout, null);
        initViews(view);
        return  view;
    }

    private void initViews(View view) {

        // With no cached UserInfo, asks UserManager to load it through the application context;
        // the screen is built either way without waiting for it.
        UserInfo mUserInfo = AppUtil.getCacheResp(getContext(),UserInfo.class);
        if(mUserInfo == null){
            UserManager.getInstance(getActivity().getApplicationContext()).getUserInfo(false);
        }
        // The pager and indicator are set up before the popup menu, and the menu does not depend
        // on them.
        initViewPager(view);

        iv_add_bt = (ImageView) view.findViewById(R.id.iv_add_bt);

        iv_add_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightPopup != null){
                    // The popup is anchored to the button's parent view rather than the button
                    // itself.
                    rightPopup.show((View) v.getParent());
                }
            }
        });

        rightPopup = new TitleRightPopup(getContext());
        rightPopup.setItemOnClickListener(new TitleRightPopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                rightPopup.dismiss();
                Intent intent = new Intent();
                // Positions follow the order of the addAction calls below: 0 opens the add-contact
                // screen, 1 goes through the camera permission check before scanning, 2 opens
                // feedback.
                switch (position) {
                    case 0:
                        intent.setClass(getContext(), AddContactActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        requestPremission();
                        break;
                    case 2:
                        intent.setClass(getContext(), MyFeedbackActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Student and other clients get the same two menu actions; only the icons and the button
        // image differ.
        if(ClientType.STUDENT == AppUtil.getClientType(getContext())){
            rightPopup.addAction(new ActionItem(getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon1));
            rightPopup.addAction(new ActionItem(getContext(), R.string.menu_scan, R.drawable.men_scan_icon1));
            iv_add_bt.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.newstudent_tjhy));
        }else {
            rightPopup.addAction(new ActionItem(getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon));
            rightPopup.addAction(new ActionItem(getContext(), R.string.menu_scan, R.drawable.men_scan_icon));
            iv_add_bt.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.newstudent_tjhy_school));
        }
        // The check keeps repeated view creation from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViewPager(View view){
        mViewPager = (NoScrollViewPager) view.findViewById(R.id.view_pager);
        magicIndicator = (MagicIndicator) view.findViewById(R.id.msgtab_indicator);
        // Clearing first keeps the lists at four entries when the view is recreated while the
        // fragment instance survives.
        mPageTitleList.clear();
        mFragmentList.clear();

        // Students see messages, classmates, teachers and friends; other clients see messages,
        // colleagues, students and friends, each with its own indicator style.
        if(ClientType.STUDENT == AppUtil.getClientType(getContext())){
            mPageTitleList.add("消息");
            mPageTitleList.add("同学");
            mPageTitleList.add("老师");
            mPageTitleList.add("好友");

            mFragmentList.add(new MessageFragment());
            mFragmentList.add(new IMStudentFragment());
            mFragmentList.add(new IMTeacherFragment());
            mFragmentList.add(new NewContactsFragment());

            initMagicIndicatorStudent();

        }else {
            mPageTitleList.add("消息");
            mPageTitleList.add("同事");
            mPageTitleList.add("学生");
            mPageTitleList.add("好友");

            mFragmentList.add(new MessageFragment());
            mFragmentList.add(new NewTeacherContactWorkMateFragment());
            mFragmentList.add(new NewTeacherContactStudentFragment());
            mFragmentList.add(new NewContactsFragment());
            initMagicIndicator();

        }
        ViewPagerHelper.bind(magicIndicator, mViewPager);

        if (mFragmentList != null && mFragmentList.size() > 0) {
            // One Bundle is passed to every fragment and gains keys as the loop runs:
            // student_title at index 1, then teacher_title at index 2, so the fragments at indexes
            // 0 and 3 are given the same object.
            Bundle bundle = new Bundle();
            for (int i = 0; i < mFragmentList.size(); i++) {
                if(i == 1){
                    bundle.putString("student_title","我的同学");
                }else if(i == 2){
                    bundle.putString("teacher_title","我的老师");
                }

                mFragmentList.get(i).setArguments(bundle);
            }
        }

        // Uses the child fragment manager because the pages are nested inside this fragment.
        mViewPager.setAdapter(new ViewPagerAdapter(getChildFragmentManager(), mFragmentList, mPageTitleList));
    }

    /**
     * Student style: tabs share the width equally, titles flip from grey #333333 to green #00c853,
     * and a rounded green bar 10 dp wide, 6 dp high with a 3 dp radius marks the selected tab.
     */
    private void initMagicIndicatorStudent() {
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);//平分
        commonNavigator.setMinimumHeight(UIUtil.dip2px(getContext(),45));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Reads the shared title list, so the tab count always matches the number of pages
                // added in initViewPager.
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                simplePagerTitleView.setSelectedColor(Color.parseColor("#00c853"));
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // index is final so each title's listener keeps its own page position.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context,  6));
                indicator.setLineWidth(UIUtil.dip2px(context, 10));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                // The bar's leading edge speeds up while the trailing edge slows down with factor
                // 2, giving the bar a stretching move between tabs.
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(Color.parseColor("#00c853"));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Non-student style: scale-transition titles at size 20, with no equal-width adjust mode and
     * no indicator bar.
     */
    private void initMagicIndicator() {
        CommonNavigator commonNavigator =  new CommonNavigator(getActivity());
        commonNavigator.setMinimumHeight(UIUtil.dip2px(getContext(),45));
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mPageTitleList == null ? 0 : mPageTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context);
                simplePagerTitleView.setText(mPageTitleList.get(index));
                simplePagerTitleView.setTextSize(20);
                simplePagerTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                simplePagerTitleView.setNormalColor(Color.parseColor("#333333"));
                // Normal and selected colours are both #333333, so the selected tab stands out
                // only by its scale change.
                simplePagerTitleView.setSelectedColor(Color.parseColor("#333333"));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mViewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null leaves this navigator without an indicator line.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);
    }

    /**
     * Serves pages and titles from the lists it is given, by index, without copying them.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> mmFragmentList;
        private ArrayList<String> mmPageTitleList;

        /**
         * Only the three-argument constructor sets the lists that getItem, getCount and
         * getPageTitle read.
         */
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList, ArrayList<String> titleList) {
            super(fm);
            this.mmFragmentList = fragmentList;
            this.mmPageTitleList = titleList;
        }

        @Override
        public Fragment getItem(int i) {
            return mmFragmentList.get(i);
        }

        @Override
        public int getCount() {
            return mmFragmentList.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same index as the fragment in getItem, so both lists must stay
            // the same length.
            return mmPageTitleList.get(position);
        }
    }

    /**
     * 请求权限
     */
    public void requestPremission(){
        // Flow: if CAMERA is not granted, show the explanation dialog when the system asks for a
        // rationale, otherwise request it with request code 0; if it is granted, open the capture
        // screen only when CameraCheckUseable confirms the camera can be opened.
        PERMISSIONS = getPERMISSIONS();
        if (PERMISSIONS != null && PERMISSIONS.length > 0) {
            mPermissionsChecker = new PermissionsChecker(getContext());
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                    showMissingPermissionDialog(getActivity());
                } else {
                    ActivityCompat.requestPermissions(getActivity(), PERMISSIONS, 0);
                }
            }else {
                if(CameraCheckUseable.cameraIsCanUse()){
                    Intent intent = new Intent(getContext(), NewCaptureActivity.class);
                    startActivity(intent);
                    // Marks that a scan was started, so later scan results without "users" produce
                    // the invalid-code toast.
                    intentFlag = "扫一扫";
                    // Two analytics events are logged for each launched scan, one for the friends
                    // tab and one for the chat scan entry.
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_FRIEND_TAB_CHAT_SYS.name(), UMengDataDistribution.ES_FRIEND_TAB_CHAT_SYS.value());
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_SYS.name(), UMengDataDistribution.ES_CHAT_SYS.value());
                }else{
                    // A granted permission with a camera that cannot be opened shows the same
                    // missing-permission dialog.
                    showMissingPermissionDialog(getActivity());
                }
            }
        }
    }
    /**
     * 获取权限
     */
    protected String[] getPERMISSIONS() {
        // Only the camera permission is requested here; a subclass can override this to ask for
        // more.
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * 没有权限提醒
     */
    public void showMissingPermissionDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialog);
        dialog = builder.create();
        // show() runs before setContentView so the custom layout replaces the window content the
        // AlertDialog installs when it is first shown.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_view_popup_my_layout);
        TextView mTxtContentTitle = (TextView) dialog.getWindow().findViewById(R.id.dia_content);
        TextView remarkNotifyPositive = (TextView) dialog.getWindow().findViewById(R.id.positive);
        TextView remarkNotifyNegative = (TextView) dialog.getWindow().findViewById(R.id.nagetive);

        // Tells the user the camera permission is missing and points to the settings path for
        // granting it.
        mTxtContentTitle.setText("当前应用缺少相机权限。\n请进入\"设置\"-\"权限管理\"-打开所需权限。");
        // Both buttons only dismiss the dialog; neither opens settings nor asks for the permission
        // again.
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initViews, so events reach this fragment only while its
        // view exists.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 接收扫描的数据关注好友用
     * @param event
     */
    @Subscribe
    public void onEventMainThread(DataChanged<String> event) {
        if (event.getMsg() instanceof String) {
            String scannedText = event.getMsg();
            // Text containing "users" is treated as a contact code: every "users" is removed and
            // the rest is the IM id, e.g. "users42" becomes "42".
            if (scannedText.contains("users")) {
                String imId = scannedText.replace("users", "");
                Controller.getInstance().followContact(imId, new Callback<FollowContactResp>() {
                    @Override
                    public void onResponse(Response<FollowContactResp> childResp, Retrofit retrofit) {
                        if (childResp.isSuccess()) {
                            // A successful follow is reported as a friend request sent.
                            ToastManager.getInstance(getContext()).show("扫码成功，已发送好友申请");
                        }else {
                            try {
                                String error = childResp.errorBody().string();
                                // Only a 403 response is parsed; other error codes show nothing.
                                if(childResp.raw().code()==403){
                                    JSONObject jsonObject = new JSONObject(error);
                                    String details = jsonObject.getString("details");
                                    // A "details" value of "Already followed" becomes a "don't add
                                    // twice" toast; any other details text is shown as it is.
                                    if(details.equals("Already followed")){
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
                    public void onFailure(Throwable t) {
                        // Network or conversion failures show a generic scan-failed toast.
                        ToastManager.getInstance(getContext()).show("扫码失败");
                    }
                });
            }else {
                // Text without "users" is reported as an invalid code only after a scan has been
                // launched from this screen.
                if(intentFlag.equals("扫一扫")){
                    ToastManager.getInstance(getContext()).show("此二维码无效，请重新扫描!");
                }
            }
        }
    }

}
