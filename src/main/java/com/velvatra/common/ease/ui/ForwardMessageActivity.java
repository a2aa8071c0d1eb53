/*
 * Lets the user pick a contact to forward a message to; the message id comes in as
 * "forward_msg_id". Tapping a row opens a confirmation popup, and confirming opens ChatActivity
 * for that contact with the same id, then closes this screen.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.zenvotra.veducloud.R;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity {

    private String forward_msg_id;
    private EaseUser selectUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forward_msg_id = getIntent().getStringExtra("forward_msg_id");
    }

    @Override
    protected void onListItemClick(int position) {
        // Stored in a field so the popup's confirm callback can read the chosen contact later.
        selectUser = contactAdapter.getItem(position);
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getBaseContext()) {
            @Override
            public void chooseTwo() {
                // This override is the confirm path: it starts the chat with the forwarded id and
                // then finishes, so back does not return here.
                super.chooseTwo();
                if (selectUser == null) {
                    return;
                }
                Intent intent = new Intent(ForwardMessageActivity.this, ChatActivity.class);
                intent.putExtra("userId", selectUser.getUsername());
                intent.putExtra("forward_msg_id", forward_msg_id);
                ForwardMessageActivity.this.startActivity(intent);
                ForwardMessageActivity.this.finish();
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent(getString(R.string.confirm_forward_to, selectUser.getNick()));
        popupWindow.show(getWindow().getDecorView());
    }
}
