/*
 * Shows a two-page message screen, with conversations on page 0 and contacts on page 1, in a pager
 * that cannot be swiped; a radio group in the title switches between the pages. initWidget finds
 * the views, fills the top-right popup menu and attaches the pager adapter. setListener then wires
 * the listeners and takes the two child fragments from that adapter, so it needs initWidget to
 * have run first. The radio group and the pager keep each other in step, with mCurrIndex holding
 * the chosen page. Popup item positions are mapped to group chat, add friend, scan and feedback
 * screens.
 */
package com.zenvotra.estudent.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import com.easemob.chat.EMConversation;
import com.velvatra.common.app.activity.myself.MyFeedbackActivity;
import com.velvatra.common.app.adapter.BaseFragmentPagerAdapter;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.ease.ui.AddContactActivity;
import com.velvatra.common.ease.ui.ContactListFragment;
import com.velvatra.common.ease.ui.ConversationListFragment;
import com.velvatra.common.ease.ui.NewGroupActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.widget.NestRadioGroup;
import com.velvatra.common.widget.top.ActionItem;
import com.velvatra.common.widget.top.TitleRightPopup;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.velvatra.commonlib.applib.easelib.easeui.ui.EaseConversationListFragment;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.NewMainActivity;

/**
 * 消息列表Fragment
 */
public class MainMessageFragment extends BaseDataFragment implements TitleRightPopup.OnItemOnClickListener, NestRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener{

    private NestRadioGroup mRadioGroup;
    private ImageView rightImgView;
    private TitleRightPopup mRightPopup;
    private MainViewPager mViewPager;
    /**
     * Both child fragments are set in setListener by casting adapter items 0 and 1, so they stay
     * null until then.
     */
    public ConversationListFragment conversationListFragment;
    public ContactListFragment mContactListFragment;
    private BaseFragmentPagerAdapter mBaseFragmentPagerAdapter;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    /**
     * Page index, 0 for conversations and 1 for contacts; it is 0 on a new instance, so the first
     * page starts selected.
     */
    private int mCurrIndex;


    public MainMessageFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_main_msg_student;
    }

    @Override
    protected void initWidget(View root, Bundle savedInstanceState) {

        mRadioGroup= (NestRadioGroup) root.findViewById(R.id.middle_radio_group);
        rightImgView= (ImageView) root.findViewById(R.id.title_right_img);
        mViewPager = root.findViewById(R.id.viewPager);
        radioButton1= (RadioButton) root.findViewById(R.id.rb_downloading);
        radioButton2= (RadioButton) root.findViewById(R.id.rb_downloaded);
        // The first tab is styled as selected up front to match page 0, since onCheckedChanged
        // only restyles the tabs when the checked button changes.
        radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
        radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
        //        右上角popupWindow
        mRightPopup = new TitleRightPopup(getContext());
        initRightPopupData();
//        viewpager设置不可滑动
        mViewPager.setScrollEnabled(false);
        mViewPager.setOnPageChangeListener(this);
        // This runs before setAdapter, with mCurrIndex still at its initial 0.
        mViewPager.setCurrentItem(mCurrIndex);
        mBaseFragmentPagerAdapter = new BaseFragmentPagerAdapter(getChildFragmentManager(), getContext());

        // The order of these addTab calls fixes the page indices: the casts in setListener and the
        // index mapping in onCheckedChanged and onPageSelected all assume conversations first and
        // contacts second.
        mBaseFragmentPagerAdapter.addTab("", "",ConversationListFragment.class, null);
        mBaseFragmentPagerAdapter.addTab("", "",ContactListFragment.class, null);
        mViewPager.setAdapter(mBaseFragmentPagerAdapter);


    }

    @Override
    protected void setListener() {
        mRightPopup.setItemOnClickListener(this);
        mRadioGroup.setOnCheckedChangeListener(this);
        rightImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the icon's parent view, not to the icon itself.
                mRightPopup.show((View) v.getParent());
            }
        });
        //消息和通讯录的fragment
        conversationListFragment = (ConversationListFragment) mBaseFragmentPagerAdapter.getItem(0);
        // Swapping the addTab order would make these casts throw ClassCastException.
        mContactListFragment= (ContactListFragment) mBaseFragmentPagerAdapter.getItem(1);

        //会话列表条目点击监听
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                Log.e("测试监听未读消息","oneMsgCome1: "+String.valueOf(NewMainActivity.class));
            }

        });


    }



    @Override
    protected void initParams() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 初始化弹出窗确定内容
     */
    private void initRightPopupData() {

        // Teacher clients get one icon set and all other client types get the "1" icon set; labels
        // and item order are the same in both branches, so onItemClick positions hold for every
        // client type.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_group_chat, R.drawable.menu_group_chat_icon));
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon));
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_scan, R.drawable.men_scan_icon));
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_feedback, R.drawable.menu_feedback_icon));
        } else {
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_group_chat, R.drawable.menu_group_chat_icon1));
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_addfriend, R.drawable.menu_add_icon1));
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_scan, R.drawable.men_scan_icon1));
            mRightPopup.addAction(new ActionItem(getContext(), R.string.menu_feedback, R.drawable.menu_feedback_icon1));

        }
    }


    @Override
    @SuppressLint("InlinedApi")
    public void onItemClick(ActionItem item, int position) {

        // Positions follow the addAction order in initRightPopupData: 0 group chat, 1 add friend,
        // 2 scan, 3 feedback. Each branch opens its screen and then records an analytics event
        // using the enum constant's name and value.
        if (position == 0) {
            skipToActivity(NewGroupActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_QL.name(),
                    UMengDataDistribution.ES_CHAT_QL.value());
        } else if (position == 1) {
            skipToActivity(AddContactActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_NEWFRI.name(),
                    UMengDataDistribution.ES_CHAT_NEWFRI.value());
        } else if (position == 2) {
            // The scanner opens only when the camera check passes; otherwise a permission dialog
            // is shown and no analytics event is recorded.
            if (CameraCheckUseable.cameraIsCanUse()) {
                skipToActivity(NewCaptureActivity.class);
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_SYS.name(),
                        UMengDataDistribution.ES_CHAT_SYS.value());
            } else {
                CameraCheckUseable.showMissingPermissionDialog(getActivity(), "相机");
            }
        } else if (position == 3) {
            skipToActivity(MyFeedbackActivity.class);
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_FEEDBACK.name(),
                    UMengDataDistribution.ES_CHAT_FEEDBACK.value());
        }
    }

    @Override
    public void onCheckedChanged(NestRadioGroup group, int checkedId) {
        // rb_downloading maps to page 0 (conversations) and rb_downloaded to page 1 (contacts).
        // The chosen tab gets green text and the tab background, and the other tab gets
        // text_color_01 and no background.
        if (checkedId == R.id.rb_downloading) {
            mViewPager.setCurrentItem(0);
            mCurrIndex = 0;
            radioButton1.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton2.setTextColor(getResources().getColor(R.color.text_color_01));
            radioButton1.setBackgroundResource(R.drawable.selector_main_tab_student);
            radioButton2.setBackground(null);
        } else if (checkedId == R.id.rb_downloaded) {
            mViewPager.setCurrentItem(1);
            // Any checked id other than these two leaves the page, mCurrIndex and the tab styling
            // unchanged.
            mCurrIndex = 1;
            radioButton1.setTextColor(getResources().getColor(R.color.text_color_01));
            radioButton2.setTextColor(getResources().getColor(R.color.student_style_green));
            radioButton2.setBackgroundResource(R.drawable.selector_main_tab_student);
            radioButton1.setBackground(null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Every position other than 0 checks the second button, so this mapping must change if a
        // third page is added.
        mCurrIndex = position;
        if (position == 0) {
            mRadioGroup.check(R.id.rb_downloading);
        } else {
            mRadioGroup.check(R.id.rb_downloaded);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 设置选中项
     * @param PageNum
     */
    public void selectPager(int PageNum){
        // This does nothing until initWidget has created the adapter and pager and attached the
        // adapter. ViewPager clamps an out-of-range PageNum to the last or first page; for
        // example, 5 with two pages selects page 1. It does not touch the radio group directly;
        // when the page changes, the pager calls onPageSelected, which checks the matching button.
        if (mBaseFragmentPagerAdapter!=null&&mViewPager!=null) {
            if (mViewPager.getAdapter()!=null) {
                try {
                    mViewPager.setCurrentItem(PageNum);

                }catch (Exception e){
                    // An exception thrown while switching pages is printed and swallowed, so the
                    // caller never sees it and the current page stays as it was.
                    e.printStackTrace();
                }

            }
        }
    }

}
