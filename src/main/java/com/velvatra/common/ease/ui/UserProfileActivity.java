/*
 * Shows a chat profile with avatar, nickname and account. When "setting" is true, the nickname and
 * avatar come from the cached login and the saved chat nickname, and the nickname row opens
 * EditActivity. onActivityResult saves the edited nickname and refreshes the label. Otherwise both
 * come from the contact list entry for the username.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.ease.DemoModel;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

/**
 * 聊天资料：头像、昵称和聊天账号("username")。"setting" 为 true 时是自己的资料，点昵称可修改(经 EditActivity)，
 * 修改后保存为聊天中显示的昵称。
 */
public class UserProfileActivity extends EMBaseActivity {
    /**
     * onActivityResult compares the reply's request code with this value to recognise the nickname
     * editor's result.
     */
    private static final int REQUEST_CODE_NICK = 1;

    /**
     * Kept as a field because the click listener and onActivityResult read or update the label
     * after onCreate returns.
     */
    private TextView nickView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.em_activity_user_profile);
        boolean setting = getIntent().getBooleanExtra("setting", false);
        String username = getIntent().getStringExtra("username");
        nickView = (TextView) findViewById(R.id.user_nickname);
        ImageView avatarView = (ImageView) findViewById(R.id.user_head_avatar);
        ((TextView) findViewById(R.id.user_username)).setText(username);

        String nick = null;
        String avatar = null;
        if (setting) {
            // 自己：改过的聊天昵称，否则登录时的姓名；头像为登录时的头像
            LoginResp loginResp = AppUtil.getCacheResp(this, LoginResp.class);
            if (loginResp != null) {
                nick = loginResp.getAccountName();
                avatar = loginResp.getAccountPhoto();
            }
            DemoModel model = DemoHelper.getInstance().getModel();
            // The login name is replaced only by a non-empty saved nickname, so an empty model
            // nickname keeps the login name.
            if (model != null && !TextUtils.isEmpty(model.getCurrentUserNick())) {
                nick = model.getCurrentUserNick();
            }
            findViewById(R.id.rl_nickname).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The editor starts from the label's current text, which may be the username
                    // fallback rather than a real nickname.
                    startActivityForResult(new Intent(UserProfileActivity.this, EditActivity.class)
                            .putExtra("title", "修改昵称")
                            .putExtra("data", nickView.getText().toString()), REQUEST_CODE_NICK);
                }
            });
        } else if (username != null) {
            // A username missing from the contact list gives null here, so nick and avatar stay
            // null.
            EaseUser user = DemoHelper.getInstance().getContactList().get(username);
            if (user != null) {
                nick = user.getNick();
                avatar = user.getAvatar();
            }
        }
        // Example: a contact whose nick is "" shows the username instead.
        nickView.setText(TextUtils.isEmpty(nick) ? username : nick);
        EaseUserUtils.setUserWebAvatar(this, avatar, avatarView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NICK && resultCode == RESULT_OK && data != null) {
            String nick = data.getStringExtra("data");
            // Input made only of spaces, such as "  ", is rejected, so nothing is saved and the
            // label keeps its old text.
            if (TextUtils.isEmpty(nick) || TextUtils.isEmpty(nick.trim())) {
                return;
            }
            // The trimmed value is both saved and shown, so "  Li " becomes "Li".
            DemoHelper.getInstance().getUserProfileManager().updateCurrentUserNickName(nick.trim());
            nickView.setText(nick.trim());
        }
    }
}
