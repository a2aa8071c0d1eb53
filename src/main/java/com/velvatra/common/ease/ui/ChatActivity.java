package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

/**
 * 与一个用户聊天(旧的环信入口)。聊天本身由 IMChatActivity 完成：这里把 "userId"、"title" 转成它读取的
 * "IMID"、"TITLE"。带 "forward_msg_id" 时转发那条环信消息：把它的文字放进输入框并发送。
 */
public class ChatActivity extends IMChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent.getStringExtra("IMID") == null) {
            intent.putExtra("IMID", intent.getStringExtra("userId"));
        }
        if (intent.getStringExtra("TITLE") == null) {
            String title = intent.getStringExtra("title");
            intent.putExtra("TITLE", title != null ? title : intent.getStringExtra("userId"));
        }
        super.onCreate(savedInstanceState);

        String forwardMsgId = intent.getStringExtra("forward_msg_id");
        // 只在第一次创建时转发，重建(如旋转屏幕)时不再发送
        if (savedInstanceState == null && !TextUtils.isEmpty(forwardMsgId)) {
            forwardMessage(forwardMsgId);
        }
    }

    private void forwardMessage(String msgId) {
        EMMessage message = null;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            message = conversation.getMessage(msgId);
            if (message != null) {
                break;
            }
        }
        if (message == null) {
            ToastManager.getInstance(this).show("要转发的消息不存在");
            return;
        }
        if (!(message.getBody() instanceof TextMessageBody)) {
            ToastManager.getInstance(this).show("暂不支持转发此类消息");
            return;
        }
        // 经聊天页自己的发送按钮发出：成功后刷新消息，失败时文字留在输入框里可再发
        EditText input = (EditText) findViewById(R.id.et_input);
        input.setText(((TextMessageBody) message.getBody()).getMessage());
        findViewById(R.id.btn_send).performClick();
    }
}
