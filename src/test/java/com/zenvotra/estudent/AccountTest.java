/*
 * Robolectric tests that drive the account screens from taps to what the server stored. Each test
 * launches a screen or takes the next one the app started, types into fields, taps, and waits with
 * waitUntil for answers, then checks the server's accounts rows, the cached login, shared
 * preferences and toasts. Screens built through launch and screen go into SCREENS, and after each
 * test those that finished are destroyed. Codes for reset and phone change are read back from the
 * server's sms rows, so each test uses the code that was really sent.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvatra.common.app.activity.BunblingMobileSuccessActivity;
import com.velvatra.common.app.activity.BundlingMobileActivity;
import com.velvatra.common.app.activity.ChooseSchoolActivity;
import com.velvatra.common.app.activity.ESLoginActivity;
import com.velvatra.common.app.activity.ESLoginStudentActivity;
import com.velvatra.common.app.activity.ESReSetPwdActivity;
import com.velvatra.common.app.activity.ESReSetPwdEnsureActivity;
import com.velvatra.common.app.activity.ESReSetPwdSuccessActivity;
import com.velvatra.common.app.activity.ESRebindMobileActiviy;
import com.velvatra.common.app.activity.ESRebindMobileSuccessActivity;
import com.velvatra.common.app.activity.ESRegisterActivity;
import com.velvatra.common.app.activity.VerifyIdentityActivity;
import com.velvatra.common.app.activity.WelcomeStudentActivity;
import com.velvatra.common.app.activity.myself.ESRebindMobileHintActivity;
import com.velvatra.common.app.activity.myself.MySettingActivity;
import com.velvatra.common.app.activity.myself.SetPwdActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.zenvotra.estudent.ui.NewMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Activating an account, registering, resetting a forgotten password, changing it, changing the phone, cancelling the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void activationBindsPhoneThenLogsInWithIt() {
        WelcomeStudentActivity landing = launch(WelcomeStudentActivity.class, new Intent());
        landing.findViewById(R.id.btn_reg).performClick();
        // The school list comes from the server, so the wait must hold before the entry is
        // clicked.
        final ChooseSchoolActivity schools = screen(ChooseSchoolActivity.class);
        waitUntil("the school list", new Check() {
            @Override
            public boolean holds() {
                return StartTest.findText(schools.getWindow().getDecorView(), "示范职业技术学院") != null;
            }
        });
        StartTest.findText(schools.getWindow().getDecorView(), "示范职业技术学院").performClick();
        VerifyIdentityActivity verify = screen(VerifyIdentityActivity.class);
        type(verify, R.id.verfy_username_et, "赵敏");
        type(verify, R.id.verfy_code_et, "120044");
        verify.findViewById(R.id.btn_verfy_submit).performClick();
        // The verification is answered over the network; the binding screen starts only after that
        // answer.
        waitForNextScreen();
        BundlingMobileActivity bundling = screen(BundlingMobileActivity.class);
        type(bundling, R.id.bundling_mobile_mobile, "13700000002");
        type(bundling, R.id.bundling_mobile_mobile_again, "13700000002");
        bundling.findViewById(R.id.bundling_mobile_next).performClick();
        waitForNextScreen();
        BunblingMobileSuccessActivity done = screen(BunblingMobileSuccessActivity.class);
        assertTrue(texts(done).contains("已绑定手机号：13700000002"));
        // The verification data belongs to account 10004, so the bound phone must appear on that
        // account row.
        assertEquals("13700000002", account("10004").get("phone").getAsString());
        done.findViewById(R.id.rebind_mobile_over).performClick();
        ESLoginActivity login = screen(ESLoginActivity.class);
        // The login screen comes prefilled with the phone just bound.
        assertEquals("13700000002", ((EditText) login.findViewById(R.id.login_username_et)).getText().toString());
        type(login, R.id.login_pwd_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // Logging in with the bound phone and the seed password must land as account 10004.
        assertEquals("10004", mainScreen().getAccountId());
    }

    @Test
    public void registeringAVisitorLogsIn() {
        ESRegisterActivity register = launch(ESRegisterActivity.class, new Intent());
        type(register, R.id.et_iphone, "13600000003");
        type(register, R.id.et_authCode, "1234");
        type(register, R.id.et_password, "abc12345");
        type(register, R.id.et_rePassword, "abc12345");
        register.findViewById(R.id.reg_btn).performClick();
        LoginResp resp = mainScreen();
        JsonObject row = account(resp.getAccountId());
        assertEquals("13600000003", row.get("phone").getAsString());
        // A registration is expected to store accountType "4" on the new row.
        assertEquals("4", row.get("accountType").getAsString());
        // The app remembers the password it registered with for the next login.
        assertEquals("abc12345", SharedUtil.getString(app(), "PRE_LOGIN_PWD", ""));
        // a visitor has no class: the messages tab's classmates page asks with an empty class id and shows nobody
        final NewMainActivity main = open(NewMainActivity.class);
        waitUntil("the classmates page answered", new Check() {
            @Override
            public boolean holds() {
                // The double slash is the empty class id in the path; both the request and the
                // empty-list text must appear.
                return server.requests.contains("GET /user/api/uc/v0.1/classes//contacts") && texts(main).contains("暂时还没有联系人");
            }
        });
        // No missing-route toast means the server answered this path.
        assertFalse(ShadowToast.showedToast("接口不存在：GET uc/v0.1/classes//contacts"));
    }

    /** Asks for a code on the forgotten-password screen and returns the code the phone got. */
    private static String requestResetCode(ESReSetPwdActivity reset, final String phone) {
        type(reset, R.id.et_reset_iphone, phone);
        // tap rather than performClick, since the code button ignores taps that come too soon
        // after the last one.
        tap(reset.findViewById(R.id.tv_reset_authcode));
        waitUntil("the code", new Check() {
            @Override
            public boolean holds() {
                // Both must hold: the sms row proves a code went out, the toast that the app took
                // the answer.
                return sentCode(phone) != null && "获取验证码成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        return sentCode(phone);
    }

    @Test
    public void forgottenPasswordIsResetByTheCodeSent() {
        ESLoginStudentActivity login = launch(ESLoginStudentActivity.class, new Intent());
        login.findViewById(R.id.forget_password_tv).performClick();
        ESReSetPwdActivity reset = screen(ESReSetPwdActivity.class);
        // The phone of seed account 10001, whose password is checked below.
        String code = requestResetCode(reset, "13800000001");
        type(reset, R.id.et_reset_authcode, code);
        tap(reset.findViewById(R.id.btn_next_step));
        waitForNextScreen();
        ESReSetPwdEnsureActivity ensure = screen(ESReSetPwdEnsureActivity.class);
        type(ensure, R.id.et_reset_ensure_fir_pwd, "newpass1");
        type(ensure, R.id.et_reset_ensure_repassword, "newpass1");
        ensure.findViewById(R.id.btn_reset_ensure).performClick();
        // The reset asks for confirmation before sending.
        confirm();
        waitForNextScreen();
        ESReSetPwdSuccessActivity done = screen(ESReSetPwdSuccessActivity.class);
        assertEquals("newpass1", account("10001").get("password").getAsString());
        done.findViewById(R.id.rebind_mobile_over).performClick();
        screen(ESLoginStudentActivity.class);
        // 20210101 is the seed student's login name; the new password must work.
        LoginTest.submit("20210101", "newpass1");
        assertEquals("10001", mainScreen().getAccountId());
    }

    @Test
    public void wrongCodeIsRefused() {
        ESReSetPwdActivity reset = launch(ESReSetPwdActivity.class, new Intent());
        String code = requestResetCode(reset, "13800000001");
        // Any code other than the sent one: if the sent code is 000000 the test types 111111, else
        // 000000.
        type(reset, R.id.et_reset_authcode, code.equals("000000") ? "111111" : "000000");
        tap(reset.findViewById(R.id.btn_next_step));
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "验证码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Nothing was started, so the flow stayed on the reset screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The seed password is untouched.
        assertEquals("123456", account("10001").get("password").getAsString());
    }

    /** Logs in as the seed student and opens the main screen's me page. */
    static NewMainActivity mePage() {
        LoginTest.logIn();
        // the main screen is the shell's (MainTest); a log-out that finishes it isn't one of these jobs
        final NewMainActivity main = open(NewMainActivity.class);
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(3).performClick();
        waitUntil("the me page", new Check() {
            @Override
            public boolean holds() {
                return texts(main).contains("我的资料");
            }
        });
        return main;
    }

    /** Logs in as the seed student and opens the settings from the me page. */
    private static MySettingActivity settings() {
        // meView logs in and opens the me page before the settings row is clicked.
        ProfileTest.meView().findViewById(R.id.cmt_my_setting).performClick();
        return screen(MySettingActivity.class);
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        MySettingActivity settings = settings();
        settings.findViewById(R.id.cmtAmendPwd).performClick();
        SetPwdActivity setPwd = screen(SetPwdActivity.class);
        type(setPwd, R.id.password_old, "123456");
        type(setPwd, R.id.password_new, "654321a");
        type(setPwd, R.id.password_comfirm, "654321a");
        setPwd.findViewById(R.id.btn_commit).performClick();
        confirm();
        // A changed password sends the app back to the landing screen.
        waitUntil("the landing", nextIs(WelcomeStudentActivity.class));
        assertEquals("654321a", account("10001").get("password").getAsString());
        LoginTest.submit("20210101", "654321a");
        mainScreen();
    }

    @Test
    public void emptyOldPasswordSendsNothing() {
        MySettingActivity settings = settings();
        settings.findViewById(R.id.cmtAmendPwd).performClick();
        SetPwdActivity setPwd = screen(SetPwdActivity.class);
        // Lets the screen's start requests finish, so the clear leaves only what the commit sends.
        advance(200);
        server.requests.clear();
        type(setPwd, R.id.password_new, "654321a");
        type(setPwd, R.id.password_comfirm, "654321a");
        setPwd.findViewById(R.id.btn_commit).performClick();
        advance(200);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // An empty old password is refused on the device: the toast shows and no request leaves.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void phoneIsChangedByTheCodeSentToTheNewOne() {
        final MySettingActivity settings = settings();
        // The change-phone row shows only after an answer, so it must be waited for before
        // clicking.
        waitUntil("the change-phone row", new Check() {
            @Override
            public boolean holds() {
                return settings.findViewById(R.id.rebind_mobile).getVisibility() == View.VISIBLE;
            }
        });
        settings.findViewById(R.id.rebind_mobile).performClick();
        ESRebindMobileHintActivity hint = screen(ESRebindMobileHintActivity.class);
        // The hint masks the middle of the current phone.
        assertTrue(texts(hint).contains("当前绑定手机号：138****0001"));
        hint.findViewById(R.id.rebind_mobile_over).performClick();
        ESRebindMobileActiviy rebind = screen(ESRebindMobileActiviy.class);
        type(rebind, R.id.rebind_mobile_mobile, "13500000005");
        rebind.findViewById(R.id.rebind_mobile_getcode).performClick();
        waitUntil("the code", new Check() {
            @Override
            public boolean holds() {
                return sentCode("13500000005") != null;
            }
        });
        type(rebind, R.id.rebind_mobile_code, sentCode("13500000005"));
        // offline, the confirmation sends nothing and leaves the screen free again
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // No active network makes the app see itself offline for the first confirmation.
        shadowOf(cm).setActiveNetworkInfo(null);
        rebind.findViewById(R.id.rebind_mobile_next).performClick();
        confirm();
        waitUntil("the waiting dialog gone", new Check() {
            @Override
            public boolean holds() {
                // Before any dialog, getLatestDialog is null; the NullPointerException is caught
                // in waitUntil and counts as not yet.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The same code is confirmed again online; this time the phone must change.
        shadowOf(cm).setActiveNetworkInfo(online);
        rebind.findViewById(R.id.rebind_mobile_next).performClick();
        confirm();
        waitForNextScreen();
        ESRebindMobileSuccessActivity done = screen(ESRebindMobileSuccessActivity.class);
        assertEquals("13500000005", account("10001").get("phone").getAsString());
        // The saved login account follows the new phone.
        assertEquals("13500000005", SharedUtil.getString(app(), "PRE_LOGIN_ACCOUNT", ""));
        done.findViewById(R.id.rebind_mobile_over).performClick();
        waitUntil("the landing", nextIs(WelcomeStudentActivity.class));
        LoginTest.submit("13500000005", "123456");
        mainScreen();
    }

    @Test
    public void cancellingTheAccountRemovesIt() {
        MySettingActivity settings = settings();
        // The token is read before cancelling, since the cached login is cleared afterwards.
        final String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        settings.findViewById(R.id.accountExit).performClick();
        // The cancel confirmation is a popup window, not a dialog, so confirm cannot press it.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_update_ensure).performClick();
        waitUntil("the landing", nextIs(WelcomeStudentActivity.class));
        assertEquals("您已成功注销账号", ShadowToast.getTextOfLatestToast());
        assertNull(account("10001"));
        // The server no longer accepts the old token.
        assertFalse(server.tokens.containsKey(token));
        // The remembered password is cleared to the empty string.
        assertEquals("", SharedUtil.getString(app(), "PRE_LOGIN_PWD", ""));
    }

    // ------------------------------------------------------------------ helpers

    /** The screens a test built; those the job finished are destroyed after it, as Android would. */
    private static final List<ActivityController<?>> SCREENS = new ArrayList<ActivityController<?>>();

    /**
     * Runs after each test.
     */
    @After
    public void destroyFinishedScreens() {
        destroyScreens();
    }

    static void destroyScreens() {
        // The copy is cleared first, so the next test starts with an empty list whatever happens
        // below.
        List<ActivityController<?>> built = new ArrayList<ActivityController<?>>(SCREENS);
        SCREENS.clear();
        for (ActivityController<?> controller : built) {
            // Only screens that finished and were not yet destroyed are destroyed; screens still
            // open are left as they are.
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    /** As AppTestBase.start, keeping the screen so that it is destroyed once finished. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start and resume; unlike AppTestBase's build this does not settle, it
        // only runs the looper's due tasks.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(controller);
        advance(0);
        return controller.get();
    }

    /** As AppTestBase.open: the next screen the app started, built from its intent. */
    static <T extends Activity> T screen(Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each call gets the next screen
        // started.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started, expected " + type.getSimpleName(), intent);
        // The started screen must be of the expected class, not just any screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a control guarded against double taps, as a person does some time after the last tap. */
    static void tap(View view) {
        try {
            // Sets the guard's static last-click time to 0, so the tap looks long after any
            // earlier one.
            Field last = com.velvatra.common.utils.BtnClickUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        view.performClick();
    }

    /** Presses 确定 on the confirmation the screen shows. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("confirmation shown", dialog != null && dialog.isShowing());
        // The button is found by its text in the dialog's window.
        StartTest.findText(dialog.getWindow().getDecorView(), "确定").performClick();
    }

    /** Waits for the main screen after a login and returns the cached login. */
    static LoginResp mainScreen() {
        waitUntil("the main screen", nextIs(NewMainActivity.class));
        // The login the app cached once the main screen was started.
        return AppUtil.getCacheResp(app(), LoginResp.class);
    }

    static JsonObject account(String accountId) {
        // A scan of the server's accounts rows; null when no row has the id, which the cancel test
        // relies on.
        for (JsonElement e : server.store.getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("accountId").getAsString().equals(accountId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The code the stand-in's SMS service last sent to the phone. */
    static String sentCode(String phone) {
        // The sms array exists only once a code has been sent.
        if (!server.store.has("sms")) {
            return null;
        }
        for (JsonElement e : server.store.getAsJsonArray("sms")) {
            // Returns the first row for the phone in the array's order.
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }
}
