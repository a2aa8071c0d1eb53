/*
 * Puts the intent's showText extra into the login_success view, and the login_result_cancel button
 * only closes the screen.
 */
package com.melmevex.gwifi.library.functions.loading;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melmevex.gwifi.lib.R;
import com.melmevex.gwifi.library.base.activity.DialogHelper;

/**
 * The text the portal gives with a trial login ("showText"), on gi_login_result.
 */
public class LoginResultActivity extends DialogHelper {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come first: DialogHelper adds this screen to GBApplication's list here, so exit can
        // finish it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gi_login_result);
        ((TextView) findViewById(R.id.login_success)).setText(getIntent().getStringExtra("showText"));
        findViewById(R.id.login_result_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
