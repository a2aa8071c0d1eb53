package com.zenvotra.estudent;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;

import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.WelcomeActivity;
import com.zenvotra.estudent.ui.WelcomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app under Robolectric from its manifest, against the
 * stand-in server, from the launcher through the privacy prompt, the guide, the landing and the
 * login to the home page, printing what each screen shows. Not part of the test run (its name
 * doesn't end in Test); run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestBase {

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        System.out.println("   " + texts(screen));
    }

    @Test
    public void start() {
        System.out.println("stand-in server: http://" + server.host() + " (estudent.host)");
        Activity splash = start(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        show(splash);
        DialogFragment privacy = StartTest.privacyDialog(splash);
        List<String> dialogTexts = new ArrayList<String>();
        collect(privacy.getDialog().getWindow().getDecorView(), dialogTexts);
        System.out.println("== privacy dialog\n   " + dialogTexts);
        System.out.println("-> 同意并继续");
        StartTest.click(privacy, R.id.bt_agree);
        waitForNextScreen();
        WelcomePageActivity guide = open(WelcomePageActivity.class);
        show(guide);
        System.out.println("-> 跳过");
        guide.findViewById(R.id.btn_welcome).performClick();
        WelcomeStudentActivity landing = open(WelcomeStudentActivity.class);
        show(landing);
        System.out.println("-> 登录");
        landing.findViewById(R.id.btn_login).performClick();
        ESLoginStudentActivity login = open(ESLoginStudentActivity.class);
        ((EditText) login.findViewById(R.id.login_username_et)).setText("20210101");
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText("123456");
        show(login);
        System.out.println("-> 登录 as 20210101");
        login.findViewById(R.id.login_btn).performClick();
        waitForNextScreen();
        final NewMainActivity main = open(NewMainActivity.class);
        waitUntil("the home page", new Check() {
            @Override
            public boolean holds() {
                return texts(main).size() > 5;
            }
        });
        show(main);
    }
}
