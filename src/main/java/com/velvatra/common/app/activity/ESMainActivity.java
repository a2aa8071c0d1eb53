package com.velvatra.common.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.EaseBaseFragmentPagerAdapter;
import com.velvatra.common.app.bussiness.UserManager;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.DoubleClickExitHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.bottom.BottomTabWidget;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.zenvotra.veducloud.R;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主界面
 */
public abstract class ESMainActivity extends BaseTitleActivity implements
        BottomTabWidget.OnTabSelectedListener, ViewPager.OnPageChangeListener {
    private BottomTabWidget mBottomTabWidget;
    public ImageView mBottomTabVedu;
    private MainViewPager mViewPager;
    protected EaseBaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private DoubleClickExitHelper mDoubleClickExitHelper;
    private TextView mTextTabVedu;
    private int mIndex = 0;// 标识当前选中页面

    public static WeakReference<ESMainActivity> sRef;


    @Override
    public int centerLayoutId() {
        return R.layout.activity_main_layout;
    }

    @Override
    public void leftClick(View v) {

    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    protected abstract Class<?>[] getFragmentClass();

    @Override
    public void onCenterViewCreated(View view) {
        hideLeft();
        hideRight();
        if (AppUtil.isTouristMode(getContext())) {
            showTopView(true);
            setMiddleTxt(getString(R.string.customer));
        } else {
            showTopView(false);
        }
        Class<?>[] fragments = getFragmentClass();
        String[] titles = getResources().getStringArray(R.array.bottom_tab_labels); // 获取底部栏名称
        mViewPager = (MainViewPager) findViewById(R.id.viewPager);
        mViewPager.setOffscreenPageLimit(0);
        mBaseFragmentPagerAdapter = new EaseBaseFragmentPagerAdapter(getSupportFragmentManager(), getContext());
        for (int i = 0; i < titles.length; i++) {
            if (i != 2) {
                String title = titles[i];
                Bundle bundle = new Bundle();
                bundle.putString("UMENG_TAG", title);
                // 适配器中加入页面
                mBaseFragmentPagerAdapter.addTab(title, title, fragments[i > 2 ? (i - 1) : i], bundle);
            }
        }
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);
        mViewPager.setCurrentItem(mIndex);

        mBottomTabWidget = (BottomTabWidget) findViewById(R.id.bottom_tab);
        mBottomTabWidget.setBackgroundResource(R.color.white);
        mBottomTabVedu = (ImageView) findViewById(R.id.bottom_tab_vedu);
        mBottomTabVedu.setImageResource(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                R.drawable.icon_table_3_2_student : R.drawable.icon_table_middle_1);
        mTextTabVedu = (TextView) findViewById(R.id.text_tab_vedu);
        mTextTabVedu.setTextColor(getResources().getColor(R.color.text_front_gray));

        EventBus.getDefault().register(this);
        sRef = new WeakReference<>(this);
    }

    @Override
    public void setListener() {
        mViewPager.setOnPageChangeListener(this);
        mBottomTabWidget.setOnTabSelectedListener(this);
        mBottomTabVedu.setOnClickListener(this);
    }

    @Override
    public void initParams() {
        mDoubleClickExitHelper = new DoubleClickExitHelper(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.update(getContext());
        UpdateConfig.setDebug(false);
        //umeng模块设置
        PushAgent.getInstance(getContext()).enable();
        UserManager.getInstance(this.getApplicationContext()).getUserInfo(false);
    }

    @Override
    public void setData() {

    }

    @Override
    protected String[] getPERMISSIONS() {
        return new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
        };
    }

    @Override
    protected void onResumePermissions() {
        super.onResumePermissions();
    }

    private boolean isCheckedSdCard = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !isCheckedSdCard) {
            isCheckedSdCard = true;
            if (AppUtil.checkSDCard()) {
                if (FileUtil.getSDAvailableSize() == 0) {
                    //没有剩余空间
                    showSdcardPopup(getString(R.string.nospace));
                }
            } else {
                //没有内存卡
                showSdcardPopup(getString(R.string.nosdcard));
            }
        }
    }

    private void showSdcardDialog(String msg) {
        final View view = View.inflate(getContext(), R.layout.layout_sdcard_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_sdcard_desc, msg)
                .setOnClickListener(R.id.dialog_sdcard_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                })
                .setOnClickListener(R.id.dialog_sdcard_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogUtil.dismissDialog();
                    }
                });
    }

    /**
     * 弹窗提示
     */
    private void showSdcardPopup(String msg) {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext());
        popupWindow.setTitle("提示");
        popupWindow.setContent(msg);
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * tabWidget选中监听
     */
    @Override
    public void onTabSelected(int index) {
        // 游客模式下第1、2页不可进入
        if (1 == index || 2 == index) {
            if (AppUtil.isTouristMode(getContext())) {
                ToastManager.getInstance(getContext()).show(getString(R.string.customertip));
                return;
            }
        }
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mIndex = position;
        if (AppUtil.isTouristMode(getContext())) {
            showTopView(true);
            setMiddleTxt(getString(R.string.customer));
        } else {
            showTopView(false);
            if (mIndex == 3) {
                showTopView(false);
                if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_TABCLICK.name(),
                            UMengDataDistribution.ES_SDAY_TABCLICK.value());
                } else {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_TABCLICK.name(),
                            UMengDataDistribution.ES_STU_SDAY_TABCLICK.value());
                }
                setMiddleTxt(String.valueOf(mBaseFragmentPagerAdapter.getPageTitle(mIndex)));
            } else if (mIndex == 0) {
                mBaseFragmentPagerAdapter.upDateFg(mIndex);
            } else if (mIndex == 2) {
                Intent intent = new Intent("REFRESH_ALL");
                getContext().sendBroadcast(intent);
            }
        }
        hideRight();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("index", mIndex);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIndex = savedInstanceState.getInt("index");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    public Fragment getFragment(int index) {
        return mBaseFragmentPagerAdapter.getItem(index);
    }

    public void setIndicateDisplay(int indicate, boolean display) {
        mBottomTabWidget.setIndicateDisplay(indicate, display);
    }

    public void setIndicateDisplay(int indicate, boolean display, int num) {
        mBottomTabWidget.setIndicateDisplay(indicate, display, num);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁时注销EventBus
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReceiveIMEvent(IMEvent imEvent) {
        List<GetContactsResp> respList = imEvent.getContacts();
        if (respList == null) {
            return;
        }
        int unreadCount = 0;
        for (GetContactsResp resp : respList) {
            if (resp == null) {
                continue;
            }
            List<GetContactsResp.CollectionBean> contactList = resp.getCollection();
            if (contactList == null) {
                continue;
            }
            for (GetContactsResp.CollectionBean chat : contactList) {
                if (chat == null) {
                    continue;
                }
                unreadCount = unreadCount + chat.getUnread();
                if (chat.getFollowType() == 1) {
                    unreadCount = unreadCount + 1;
                }
            }
        }
        // 有未读数且当前不在第1页时显示角标
        if (unreadCount > 0 && mViewPager.getCurrentItem() != 1) {
            setIndicateDisplay(1, true, unreadCount);
        } else {
            setIndicateDisplay(1, false);
        }
    }

}
