/*
 * Settings screen for chat message options. On creation it reads the settings model and the chat
 * options from the chat SDK singletons and sets each switch to its stored value. Each later tap on
 * a switch row flips that switch and writes the new value back to the model. Taps on the
 * blacklist, diagnose and user profile rows open those screens instead. The model must be non-null
 * for any switch row to react, while chatOptions is optional and is only mirrored for the
 * chatroom-owner-leave setting.
 */
package com.velvatra.common.app.activity.myself;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.ease.DemoModel;
import com.velvatra.common.ease.ui.BlacklistActivity;
import com.velvatra.common.ease.ui.DiagnoseActivity;
import com.velvatra.common.ease.ui.UserProfileActivity;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseSwitchButton;
import com.zenvotra.veducloud.R;

public class EaseSettingsActivity extends BaseTitleActivity {
    private EaseSwitchButton notifiSwitch;
    private EaseSwitchButton soundSwitch;
    private EaseSwitchButton vibrateSwitch;
    private EaseSwitchButton speakerSwitch;
    private EaseSwitchButton ownerLeaveSwitch;
    private RelativeLayout rl_switch_notification;
    private RelativeLayout rl_switch_sound;
    private RelativeLayout rl_switch_vibrate;
    private RelativeLayout rl_switch_speaker;
    private LinearLayout llDiagnose;
    private LinearLayout pushNick;
    private RelativeLayout rl_switch_chatroom_leave;
    private TextView textview1;
    private TextView textview2;
    /**
     * Holds the stored switch values. It is null when the helper had no model or when the lookup
     * threw.
     */
    private DemoModel settingsModel;
    /**
     * Live chat SDK options; only the owner-leave switch writes to them.
     */
    private EMChatOptions chatOptions;

    private LinearLayout blacklistContainer;


    private LinearLayout userProfileContainer;

    @Override
    public int centerLayoutId() {
        return R.layout.em_fragment_conversation_settings;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        setMiddleTxt("消息设置");


        rl_switch_notification = (RelativeLayout) findViewById(R.id.rl_switch_notification);
        notifiSwitch = (EaseSwitchButton) findViewById(R.id.switch_notification);
        textview1 = (TextView) findViewById(R.id.textview1);
        rl_switch_sound = (RelativeLayout) findViewById(R.id.rl_switch_sound);
        soundSwitch = (EaseSwitchButton) findViewById(R.id.switch_sound);
        textview2 = (TextView) findViewById(R.id.textview2);
        rl_switch_vibrate = (RelativeLayout) findViewById(R.id.rl_switch_vibrate);
        vibrateSwitch = (EaseSwitchButton) findViewById(R.id.switch_vibrate);
        rl_switch_speaker = (RelativeLayout) findViewById(R.id.rl_switch_speaker);
        speakerSwitch = (EaseSwitchButton) findViewById(R.id.switch_speaker);
        rl_switch_chatroom_leave = (RelativeLayout) findViewById(R.id.rl_switch_chatroom_owner_leave);
        ownerLeaveSwitch = (EaseSwitchButton) findViewById(R.id.switch_owner_leave);
        blacklistContainer = (LinearLayout) findViewById(R.id.ll_black_list);
        userProfileContainer = (LinearLayout) findViewById(R.id.ll_user_profile);
        llDiagnose = (LinearLayout) findViewById(R.id.ll_diagnose);
        pushNick = (LinearLayout) findViewById(R.id.ll_set_push_nick);

        // Any exception from either singleton is logged and swallowed, and the field stays null.
        // The screen still opens, with its switches left untouched.
        try {
            if (DemoHelper.getInstance().getModel() != null) {
                settingsModel = DemoHelper.getInstance().getModel();
            }

            if (EMChatManager.getInstance().getChatOptions() != null) {
                chatOptions = EMChatManager.getInstance().getChatOptions();
            }
        } catch (Exception e) {
            LogUtils.e("获取环信数据 失败....." + e.getLocalizedMessage());
        }

        //标记为开启还是关闭
        if (settingsModel != null) {
            // Each switch is set from its own getter on the model; with no model none of them are
            // changed.
            if (settingsModel.getSettingMsgNotification()) {
                notifiSwitch.openSwitch();
            } else {
                notifiSwitch.closeSwitch();
            }

            if (settingsModel.getSettingMsgSound()) {
                soundSwitch.openSwitch();
            } else {
                soundSwitch.closeSwitch();
            }

            if (settingsModel.getSettingMsgVibrate()) {
                vibrateSwitch.openSwitch();
            } else {
                vibrateSwitch.closeSwitch();
            }

            if (settingsModel.getSettingMsgSpeaker()) {
                speakerSwitch.openSwitch();
            } else {
                speakerSwitch.closeSwitch();
            }

            if (settingsModel.isChatroomOwnerLeaveAllowed()) {
                ownerLeaveSwitch.openSwitch();
            } else {
                ownerLeaveSwitch.closeSwitch();
            }

        }
    }

    @Override
    public void setListener() {
        // The activity itself is passed as the click listener for all nine rows.
        blacklistContainer.setOnClickListener(this);
        userProfileContainer.setOnClickListener(this);
        rl_switch_notification.setOnClickListener(this);
        rl_switch_sound.setOnClickListener(this);
        rl_switch_vibrate.setOnClickListener(this);
        rl_switch_speaker.setOnClickListener(this);
        llDiagnose.setOnClickListener(this);
        rl_switch_chatroom_leave.setOnClickListener(this);
        pushNick.setOnClickListener(this);
    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        // The five switch rows write to the model, so without a model they are ignored. The three
        // navigation rows still open their screens.
        if (settingsModel == null && (id == R.id.rl_switch_notification || id == R.id.rl_switch_sound
                || id == R.id.rl_switch_vibrate || id == R.id.rl_switch_speaker
                || id == R.id.rl_switch_chatroom_owner_leave)) {
            return;
        }
        // The switch widget's current state decides the direction of the flip, and the model then
        // receives the new value. Widget and model therefore agree only as long as the sync in
        // onCenterViewCreated ran.
        if (id == R.id.rl_switch_notification) {
            if (notifiSwitch.isSwitchOpen()) {
                notifiSwitch.closeSwitch();
                // Turning notifications off hides the sound and vibrate rows and their two text
                // views, and turning them on shows them again. The stored sound and vibrate values
                // are kept either way.
                rl_switch_sound.setVisibility(View.GONE);
                rl_switch_vibrate.setVisibility(View.GONE);
                textview1.setVisibility(View.GONE);
                textview2.setVisibility(View.GONE);
                settingsModel.setSettingMsgNotification(false);
            } else {
                notifiSwitch.openSwitch();
                rl_switch_sound.setVisibility(View.VISIBLE);
                rl_switch_vibrate.setVisibility(View.VISIBLE);
                textview1.setVisibility(View.VISIBLE);
                textview2.setVisibility(View.VISIBLE);
                settingsModel.setSettingMsgNotification(true);
            }
        } else if (id == R.id.rl_switch_sound) {
            if (soundSwitch.isSwitchOpen()) {
                soundSwitch.closeSwitch();
                settingsModel.setSettingMsgSound(false);
            } else {
                soundSwitch.openSwitch();
                settingsModel.setSettingMsgSound(true);
            }
        } else if (id == R.id.rl_switch_vibrate) {
            if (vibrateSwitch.isSwitchOpen()) {
                vibrateSwitch.closeSwitch();
                settingsModel.setSettingMsgVibrate(false);
            } else {
                vibrateSwitch.openSwitch();
                settingsModel.setSettingMsgVibrate(true);
            }
        } else if (id == R.id.rl_switch_speaker) {
            if (speakerSwitch.isSwitchOpen()) {
                speakerSwitch.closeSwitch();
                settingsModel.setSettingMsgSpeaker(false);
            } else {
                speakerSwitch.openSwitch();
                settingsModel.setSettingMsgSpeaker(true);
            }
        } else if (id == R.id.rl_switch_chatroom_owner_leave) {
            if (ownerLeaveSwitch.isSwitchOpen()) {
                ownerLeaveSwitch.closeSwitch();
                // The owner-leave choice goes to the model and, when chatOptions was obtained,
                // also to the live chat options.
                settingsModel.allowChatroomOwnerLeave(false);
                if (chatOptions != null) {
                    chatOptions.allowChatroomOwnerLeave(false);
                }
            } else {
                ownerLeaveSwitch.openSwitch();
                settingsModel.allowChatroomOwnerLeave(true);
                if (chatOptions != null) {
                    chatOptions.allowChatroomOwnerLeave(true);
                }
            }
        } else if (id == R.id.ll_black_list) {
            startActivity(new Intent(this, BlacklistActivity.class));
        } else if (id == R.id.ll_diagnose) {
            startActivity(new Intent(this, DiagnoseActivity.class));
        } else if (id == R.id.ll_user_profile) {
            // The profile screen gets setting=true and the current chat user name, passed through
            // StringIsNullConvert with an empty-string default.
            startActivity(new Intent(this, UserProfileActivity.class)
                    .putExtra("setting", true).putExtra("username",
                            DataConvertUtils.StringIsNullConvert(EMChatManager.getInstance().getCurrentUser(), "")
                    ));
        }
    }

}
