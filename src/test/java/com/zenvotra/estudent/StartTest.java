/*
 * Covers the first launch. The splash shows a privacy dialog after about three seconds; agreeing
 * stores the consent flag and leads through the guide to the login landing, while refusing twice
 * ends the process without storing it. The prompt waits while the splash is in the background and
 * is not shown once the splash has closed. Registration goes through choosing a school and
 * verifying identity, where a wrong code is refused before a right one is accepted. The static
 * helpers privacyDialog, click and findText are also used by RecordTest and SystemTest.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvatra.common.app.activity.BundlingMobileActivity;
import com.velvatra.common.app.activity.ChooseSchoolActivity;
import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.VerifyIdentityActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.velvatra.common.utils.SharedUtil;
import com.zenvotra.estudent.ui.WelcomeActivity;
import com.zenvotra.estudent.ui.WelcomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The splash and privacy consent, the guide on first launch, the login landing. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /** The privacy dialog the splash shows after 3 s. */
    static DialogFragment privacyDialog(Activity splash) {
        // 3100 ms is just past the splash's three-second delay, so the dialog has been posted when
        // it is looked up.
        advance(3100);
        DialogFragment dialog = (DialogFragment) splash.getFragmentManager().findFragmentByTag("");
        // Both the fragment and its dialog must exist, and the dialog must be on screen.
        assertTrue("privacy dialog shown", dialog != null && dialog.getDialog().isShowing());
        return dialog;
    }

    static void click(DialogFragment dialog, int id) {
        // Finds the button in the dialog's own view, clicks it, and then runs any work the click
        // posted.
        dialog.getDialog().findViewById(id).performClick();
        advance(0);
    }

    @Test
    public void firstLaunchAgreeShowsGuideThenLanding() {
        Activity splash = start(WelcomeActivity.class, new Intent());
        click(privacyDialog(splash), R.id.bt_agree);
        // Agreeing stores the consent flag at once, before the next screen appears.
        assertTrue(SharedUtil.getBoolean(app(), "KEY_S_PRIVACYPOLICY", false));
        waitForNextScreen();
        WelcomePageActivity guide = open(WelcomePageActivity.class);
        // The guide's button leads on to the landing page.
        guide.findViewById(R.id.btn_welcome).performClick();
        WelcomeStudentActivity landing = open(WelcomeStudentActivity.class);
        assertTrue(texts(landing).contains("登录"));
        landing.findViewById(R.id.btn_login).performClick();
        open(ESLoginStudentActivity.class);
    }

    @Test
    public void refusingTwiceExitsTheApp() {
        Activity splash = start(WelcomeActivity.class, new Intent());
        DialogFragment first = privacyDialog(splash);
        click(first, R.id.bt_no_agree);
        // The first refusal replaces the prompt with an explanatory dialog, checked by its title.
        DialogFragment second = (DialogFragment) splash.getFragmentManager().findFragmentByTag("");
        assertEquals("说明提示", ((TextView) second.getDialog().findViewById(R.id.tv_title)).getText().toString());
        SecurityManager before = System.getSecurityManager();
        final int[] status = {-1};
        // System.exit would end the test JVM, so this SecurityManager records the exit code and
        // throws instead. It allows every other permission, so the rest of the run is not blocked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            // The second refusal calls System.exit; the SecurityException thrown by checkExit
            // stops it there.
            click(second, R.id.bt_no_agree);
        } catch (SecurityException expected) {
            // System.exit was called
        } finally {
            // The previous manager is restored even if the click throws, so later tests run as
            // before.
            System.setSecurityManager(before);
        }
        // The status stays at -1 unless exit was called, so 0 shows exit was requested with code
        // 0.
        assertEquals(0, status[0]);
        // Refusing leaves the consent flag unset.
        assertFalse(SharedUtil.getBoolean(app(), "KEY_S_PRIVACYPOLICY", false));
    }

    @Test
    public void registerByChoosingSchoolAndVerifying() {
        WelcomeStudentActivity landing = start(WelcomeStudentActivity.class, new Intent());
        landing.findViewById(R.id.btn_reg).performClick();
        final ChooseSchoolActivity schools = open(ChooseSchoolActivity.class);
        waitUntil("school list", new Check() {
            @Override
            public boolean holds() {
                // The school list loads from the server, so the test polls for the school's name.
                return findText(schools.getWindow().getDecorView(), "示范职业技术学院") != null;
            }
        });
        findText(schools.getWindow().getDecorView(), "示范职业技术学院").performClick();
        VerifyIdentityActivity verify = open(VerifyIdentityActivity.class);
        ((EditText) verify.findViewById(R.id.verfy_username_et)).setText("李明");
        ((EditText) verify.findViewById(R.id.verfy_code_et)).setText("20219999");
        verify.findViewById(R.id.btn_verfy_submit).performClick();
        waitUntil("refused", new Check() {
            @Override
            public boolean holds() {
                // The wait ends once the check was posted, whatever the answer was.
                return server.requests.contains("POST /user/api/uc/v0.1/guide/validate");
            }
        });
        advance(500);
        // No screen was started, so a wrong code keeps the person on the verify screen.
        assertEquals(null, org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
        ((EditText) verify.findViewById(R.id.verfy_code_et)).setText("20210101");
        verify.findViewById(R.id.btn_verfy_submit).performClick();
        waitForNextScreen();
        BundlingMobileActivity bundling = open(BundlingMobileActivity.class);
        // The id the server returned for the verified student is handed on to the phone-binding
        // screen.
        assertEquals("10001", bundling.getIntent().getStringExtra("KEY_ID"));
    }

    /**
     * Depth-first search in tree order that returns the first TextView whose whole text equals the
     * given text, or null when none matches. Partial matches are not found.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void privacyPromptWaitsForTheSplashToComeBack() {
        // the person switches to another app within the 3 s, and comes back
        org.robolectric.android.controller.ActivityController<WelcomeActivity> splash =
                org.robolectric.Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
        // Pausing and stopping before the three seconds pass puts the splash in the background
        // when its delay ends.
        splash.pause().stop().saveInstanceState(new android.os.Bundle());
        advance(3100);
        // Brought back to the front, the splash shows the postponed prompt.
        splash.restart().start().resume();
        privacyDialog(splash.get());
        // a splash closed within the 3 s shows nothing
        org.robolectric.android.controller.ActivityController<WelcomeActivity> closed =
                org.robolectric.Robolectric.buildActivity(WelcomeActivity.class, new Intent()).setup();
        // A splash that finished and was destroyed before the delay ends never adds the dialog.
        closed.get().finish();
        closed.pause().stop().destroy();
        advance(3100);
        assertEquals(null, closed.get().getFragmentManager().findFragmentByTag(""));
    }
}
