package com.zenvotra.estudent;

import android.content.Intent;
import android.widget.EditText;

import com.velvatra.common.app.activity.ESLoginStudentActivity;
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

/** A3 log in with account and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /** Types the account and password on the login screen and presses 登录. */
    static ESLoginStudentActivity submit(String account, String password) {
        ESLoginStudentActivity login = start(ESLoginStudentActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_username_et)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** Logs in as the seed student and returns the cached login. */
    static LoginResp logIn() {
        submit("20210101", "123456");
        waitUntil("the main screen", new Check() {
            @Override
            public boolean holds() {
                Intent next = shadowOf(app()).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(NewMainActivity.class.getName());
            }
        });
        return AppUtil.getCacheResp(app(), LoginResp.class);
    }

    @Test
    public void logInOpensMainScreenWithIssuedToken() {
        LoginResp resp = logIn();
        assertEquals("10001", resp.getAccountId());
        assertTrue(server.tokens.containsKey(resp.getAccessToken()));
        assertEquals("示范职业技术学院", SharedUtil.getString(app(), "schoolName", ""));
        assertTrue(SharedUtil.getBoolean(app(), "PRE_APP_IS_LOGIN", false));
    }

    @Test
    public void wrongPasswordIsRefused() {
        submit("20210101", "654321");
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "账号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(AppUtil.getCacheResp(app(), LoginResp.class));
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void emptyPasswordSendsNothing() {
        submit("20210101", "");
        advance(200);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }
}
