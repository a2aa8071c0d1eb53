/*
 * Robolectric tests that drive the login screen, the welcome screen, the settings logout and an
 * expired session against the test server inherited from AppTestBase. Each test then checks the
 * server's token map and request log together with the app's cached login and shared preferences.
 * submit types the fields and clicks without waiting. logIn adds the wait through
 * AccountTest.mainScreen, and the other test classes call it to get a logged-in app.
 */
package com.zenvotra.estudent;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import android.app.Dialog;

import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.velvatra.common.app.activity.myself.MySettingActivity;
import com.zenvotra.estudent.ui.WelcomeActivity;
import org.robolectric.shadows.ShadowDialog;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.zenvotra.estudent.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in with account and password, the cached login at start, logging out, the expired token. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /** Types the account and password on the login screen and presses 登录. */
    static ESLoginStudentActivity submit(String account, String password) {
        // A new ESLoginStudentActivity is started for every call, so earlier screens and their
        // field contents do not carry over.
        ESLoginStudentActivity login = start(ESLoginStudentActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        // The click only starts the login and nothing here waits for the server, so callers follow
        // with waitUntil, advance or the wait inside logIn.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in as the seed student and returns the cached login. */
    static LoginResp logIn() {
        // 20210101 is the seed student, and the tests expect its account id to be 10001.
        return logIn("20210101");
    }

    /** Logs in with a seed account (password 123456) and returns the cached login. */
    static LoginResp logIn(String account) {
        // All seed accounts use the same password, so any seed account can be passed here. The
        // returned response is the one AccountTest.mainScreen yields once the login is done.
        submit(account, "123456");
        return AccountTest.mainScreen();
    }

    @Test
    public void logInOpensMainScreenWithIssuedToken() {
        LoginResp resp = logIn();
        assertEquals("10001", resp.getAccountId());
        // The cached token must be a key of the server's live token map; the logout and expiry
        // tests later remove it from that map or empty it.
        assertTrue(server.tokens.containsKey(resp.getAccessToken()));
        assertEquals("示范职业技术学院", SharedUtil.getString(app(), "schoolName", ""));
        // The logout test expects this same flag to read false afterwards.
        assertTrue(SharedUtil.getBoolean(app(), "PRE_APP_IS_LOGIN", false));
    }

    @Test
    public void logInRegistersThePushGroupsAsTags() {
        LoginResp resp = logIn();
        // Both sides are compared as sets, so the order of the groups does not matter.
        java.util.Set<String> groups = new java.util.HashSet<String>(resp.getPush().getGroup());
        assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("school_1", "class_c1")), groups);
        // the JPush stand-in keeps the tags it is given in its preferences
        assertEquals(groups, app().getSharedPreferences("jpush_standin", android.content.Context.MODE_PRIVATE).getStringSet("tags", null));
    }

    @Test
    public void wrongPasswordIsRefused() {
        submit("20210101", "654321");
        // waitUntil polls until the toast text matches instead of sleeping for a fixed time.
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // A refused login must leave neither a cached response on the client nor a token on the
        // server.
        assertNull(AppUtil.getCacheResp(app(), LoginResp.class));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        submit("20210101", "");
        // Two hundred milliseconds give a request time to be recorded if the click had sent one,
        // so the empty log shows the check happened before sending.
        advance(200);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void cachedLoginGoesStraightToMainScreen() {
        SharedUtil.putBoolean(app(), "KEY_S_PRIVACYPOLICY", true);
        logIn();
        // Clearing the started activities and the request log here means the assertions below only
        // see what WelcomeActivity itself starts and sends.
        shadowOf(app()).clearNextStartedActivities();
        server.requests.clear();
        start(WelcomeActivity.class, new Intent());
        waitForNextScreen();
        assertEquals(NewMainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Fetching user 10001 at start shows the welcome screen used the cached login rather than
        // asking for a new one.
        assertTrue(server.requests.contains("GET /user/api/uc/v0.1/users/10001"));
    }

    @Test
    public void logOutEndsTheSessionAndReturnsToLanding() {
        final String token = logIn().getAccessToken();
        // 我的 → 设置 → 退出登录 → 确定
        NewMainActivity main = open(NewMainActivity.class);
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(3).performClick();
        advance(0);
        View item = StartTest.findText(main.getWindow().getDecorView(), "设置");
        // The matched text view need not be clickable itself, so the loop climbs to the nearest
        // clickable ancestor, which owns the row's listener.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        // Without this reset, the tab click just before could fall inside the debounce window and
        // swallow this one.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        item.performClick();
        MySettingActivity settings = open(MySettingActivity.class);
        settings.findViewById(R.id.btnExit).performClick();
        // The confirmation is a popup window, not a dialog, so it is reached through the latest
        // popup.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_update_ensure).performClick();
        waitUntil("the landing", nextIs(WelcomeStudentActivity.class));
        // Logout must revoke the token on the server, drop the login flag and clear the stored
        // password.
        assertTrue(!server.tokens.containsKey(token));
        assertTrue(!SharedUtil.getBoolean(app(), "PRE_APP_IS_LOGIN", true));
        assertEquals("", SharedUtil.getString(app(), "PRE_LOGIN_PWD", ""));
        destroy(settings);
        destroy(main);
    }

    @Test
    public void expiredTokenAsksToLogInAgain() {
        logIn();
        // Emptying the server's token map invalidates the cached token while the client still
        // holds its login.
        server.tokens.clear();
        NewMainActivity main = open(NewMainActivity.class);
        waitUntil("the expired-login dialog", new Check() {
            @Override
            public boolean holds() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring the confirm button keeps an unrelated dialog from satisfying the wait.
                return d != null && d.isShowing() && d.findViewById(R.id.dialog_valid_token_ensure) != null;
            }
        });
        // Confirming sends the app to WelcomeStudentActivity, the same landing screen a logout
        // reaches.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_valid_token_ensure).performClick();
        waitUntil("the landing", nextIs(WelcomeStudentActivity.class));
        destroy(main);
    }
}
