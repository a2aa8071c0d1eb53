/*
 * A full screen styled as a dialog, so a notice can appear even when no library screen is in
 * front. Its texts come from intent extras, and each button ends by closing it.
 */
package com.melmevex.gwifi.library.functions.temp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melmevex.gwifi.lib.R;
import com.melmevex.gwifi.library.base.activity.DialogHelper;
import com.melmevex.gwifi.library.base.manager.LoginStateManager;

/**
 * A notice the library raises from outside any screen (LoginStateManager.startDialogActivity), on
 * gi_dialog_activity. The positive button closes it; the negative one acts: type 1 opens the SMS
 * recharge, type 2 checks the user again.
 */
public class DialogActivity extends DialogHelper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registers the screen with GBApplication, so exit also closes a notice left open.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gi_dialog_activity);
        ((TextView) findViewById(R.id.dialog_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.content)).setText(getIntent().getStringExtra("content"));
        TextView positive = (TextView) findViewById(R.id.okBtn);
        positive.setText(getIntent().getStringExtra("positiveText"));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView negative = (TextView) findViewById(R.id.cancleBtn);
        negative.setText(getIntent().getStringExtra("negativeText"));
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time. With no type extra it counts as 1, so the SMS recharge opens,
                // and any type other than 1 or 2 just closes the screen.
                int type = getIntent().getIntExtra("type", 1);
                if (type == 1) {
                    LoginStateManager.getInstance().openSmsRecharge();
                } else if (type == 2) {
                    LoginStateManager.getInstance().checkUserState();
                }
                // Closes in every case, after the chosen action has started.
                finish();
            }
        });
    }
}
