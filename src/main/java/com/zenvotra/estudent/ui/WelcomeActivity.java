/*
 * Routes the two navigation hooks of the shared welcome flow: skipToSplash opens the guide pages
 * in WelcomePageActivity, and skipToLogin opens WelcomeStudentActivity.
 */
package com.zenvotra.estudent.ui;

import com.velvatra.common.app.activity.ESWelcomeActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;

public class WelcomeActivity extends ESWelcomeActivity {
    @Override
    protected void skipToSplash() {
        skipToActivity(WelcomePageActivity.class);
    }

    @Override
    protected void skipToLogin() {
        skipToActivity(WelcomeStudentActivity.class);
    }
}
