/*
 * Drives the student app's me tab and the screens it leads to under Robolectric: the profile
 * header, avatar and nickname changes, the about screen and download sharing, cache clearing, the
 * school's profile fields, QR codes, feedback and the settings screens. Each test either opens the
 * me page through mePage or meView and clicks into a screen, or launches a screen directly with an
 * empty Intent, often after loggedIn; screen then takes the activity a click started. Photo
 * changes share one flow: pick writes a file and hands its path to the image-source popup, and
 * savedPhoto waits for account 10001's profile to name a photo and returns the bytes the server
 * received under that file name.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvatra.common.app.activity.ESRebindMobileActiviy;
import com.velvatra.common.app.activity.myself.AppDownloadQRCodeAcitvity;
import com.velvatra.common.app.activity.myself.ChangePhoneActivity;
import com.velvatra.common.app.activity.myself.CommonActivity;
import com.velvatra.common.app.activity.myself.EaseSettingsActivity;
import com.velvatra.common.app.activity.myself.MyFeedbackActivity;
import com.velvatra.common.app.activity.myself.MyFeedbackSuccessActivity;
import com.velvatra.common.app.activity.myself.MyInfoActivity;
import com.velvatra.common.app.activity.myself.MyQRCodeActivity;
import com.velvatra.common.app.activity.myself.MySettingActivity;
import com.velvatra.common.app.activity.myself.NewStuQRCodeAcitvity;
import com.velvatra.common.app.activity.myself.PersonInfoActivity;
import com.velvatra.common.app.activity.myself.SetAutoUpDateActivity;
import com.velvatra.common.app.activity.myself.SetPrivateActivity;
import com.velvatra.common.app.activity.myself.SetPwdActivity;
import com.velvatra.common.app.activity.myself.StudentNewPersonInfoActivity;
import com.velvatra.common.app.activity.myself.TextSizeActivity;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.commonlib.applib.imageselector.zone.activity.UpdateNickNameActivity;
import com.velvatra.commonlib.applib.imageselector.zone.widget.BottomPopup;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.set.MyStudentAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import static com.zenvotra.estudent.AccountTest.launch;
import static com.zenvotra.estudent.AccountTest.mePage;
import static com.zenvotra.estudent.AccountTest.screen;
import static com.zenvotra.estudent.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me page, about, settings, the profiles, QR codes, feedback, the settings screens nothing
 * opens, the nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    @org.junit.After
    public void destroyFinishedScreens() {
        AccountTest.destroyScreens();
    }

    /** The me page's own views (other tabs use some of the same ids). */
    static View meView(Activity main) {
        // The first MainMyFragment among the support fragment manager's fragments supplies its
        // root view, so id lookups stay inside the me tab instead of matching a same-id view in
        // another tab; the cast throws ClassCastException if main is not a FragmentActivity.
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.zenvotra.estudent.ui.fragment.MainMyFragment) {
                return f.getView();
            }
        }
        // Thrown as an AssertionError so a missing me fragment shows up as a test failure with a
        // readable message.
        throw new AssertionError("no me page");
    }

    /**
     * Convenience overload that opens the me page through mePage first.
     */
    static View meView() {
        return meView(mePage());
    }

    /** Logs in as the seed student, leaving the main screen unopened. */
    private static void loggedIn() {
        LoginTest.logIn();
        // Dropping the activities queued by the login lets a later screen call take the activity
        // the test itself starts, not one left over from login.
        shadowOf(app()).clearNextStartedActivities();
    }

    /** The row of a list that holds the text, by the row's id. */
    private static View row(View list, String text, int rowId) {
        View v = StartTest.findText(list, text);
        // Climbs from the view holding the text up the parent chain until the id matches; with no
        // such ancestor the walk ends in an exception (a non-View parent fails the cast, a null
        // parent fails getId).
        while (v.getId() != rowId) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static JsonObject me() {
        // Account 10001 is the one the feedback and field tests expect for the logged-in user;
        // callers re-read it each time so they see the server's latest state.
        return AccountTest.account("10001");
    }

    @Test
    public void mePageShowsTheProfileAndUploadsAPickedAvatar() throws IOException {
        final NewMainActivity main = mePage();
        assertTrue(texts(main).contains("李明"));
        assertTrue(texts(main).contains("软件技术"));
        // Tapping the avatar shows the popup pick needs; Java evaluates arguments left to right,
        // so pick triggers the upload before savedPhoto waits for it.
        meView(main).findViewById(R.id.my_user_icon).performClick();
        assertArrayEquals(pick(), savedPhoto());
        // The success toast may come after the photo is stored, so it is waited on rather than
        // checked once.
        waitUntil("the toast", new Check() {
            @Override
            public boolean holds() {
                return "修改成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Picks a picture in the image-source popup, as the image selector hands it back once cropped. */
    private static byte[] pick() throws IOException {
        // The cast fails if the latest popup is not a BottomPopup, and isShowing makes sure it is
        // the popup the click just opened.
        BottomPopup picker = (BottomPopup) shadowOf(app()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // A small fixed byte array; its exact contents let assertArrayEquals prove the server
        // stored the same bytes.
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File file = new File(app().getCacheDir(), "crop.png");
        // try-with-resources closes the stream before the path is handed on, so the app reads the
        // whole file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // A one-element list of paths is handed to the popup's selection callback, as the image
        // selector would after cropping.
        picker.onPictuerSelected(Collections.singletonList(file.getPath()));
        return picture;
    }

    /** The bytes of the photo the stand-in stored for me, once it has one. */
    private static byte[] savedPhoto() {
        // The check passes once userInfo.photo is a non-empty string.
        waitUntil("the new photo", new Check() {
            @Override
            public boolean holds() {
                return me().getAsJsonObject("userInfo").get("photo").getAsString().length() > 0;
            }
        });
        String photo = me().getAsJsonObject("userInfo").get("photo").getAsString();
        // Only the text after the last '/' is the upload key: a photo value like "files/abc.png"
        // looks up "abc.png"; with no slash lastIndexOf gives -1 and the whole string is used.
        return server.uploads.get(photo.substring(photo.lastIndexOf('/') + 1));
    }

    @Test
    public void aboutChecksTheVersionAndSharesTheDownloadLink() {
        // The toast is checked only after advance(0), letting work posted by the click run first.
        meView().findViewById(R.id.my_about).performClick();
        MyStudentAboutActivity about = screen(MyStudentAboutActivity.class);
        about.findViewById(R.id.version_update_btn).performClick();
        advance(0);
        assertTrue(ShadowToast.showedToast("已经是最新版本了!"));
        about.findViewById(R.id.btn_app_qrcode).performClick();
        AppDownloadQRCodeAcitvity download = screen(AppDownloadQRCodeAcitvity.class);
        download.findViewById(R.id.title_right_img).performClick();
        // Choosing the first share item ends in the not-installed toast, since Robolectric's
        // package manager lists no other apps unless a test registers them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        advance(0);
        assertTrue(ShadowToast.showedToast("您没有安装微信应用，不能分享"));
    }

    @Test
    public void settingsClearTheCache() throws IOException {
        // A 4096-byte file in the cache directory gives the clear action something to delete.
        File cached = new File(app().getCacheDir(), "picasso-cache.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        meView().findViewById(R.id.cmt_my_setting).performClick();
        MySettingActivity settings = screen(MySettingActivity.class);
        settings.findViewById(R.id.cmtClearCache).performClick();
        // The confirm button sits in a popup window rather than a dialog, so it is found through
        // the latest popup's content view.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.dialog_update_ensure).performClick();
        waitUntil("the cache cleared", new Check() {
            @Override
            public boolean holds() {
                // Checked through a fresh File so the test sees the file system's current state
                // after the clearing finishes.
                return !new File(app().getCacheDir(), "picasso-cache.bin").exists();
            }
        });
    }

    /** The nickname the profile screen shows once the stand-in answered. */
    private static String nickname(final PersonInfoActivity info) {
        // The nickname view starts empty until the profile loads, so callers wait for any text
        // before reading it.
        waitUntil("the nickname", new Check() {
            @Override
            public boolean holds() {
                return ((TextView) info.findViewById(R.id.person_nick)).getText().length() > 0;
            }
        });
        return ((TextView) info.findViewById(R.id.person_nick)).getText().toString();
    }

    @Test
    public void nicknameAndPhotoAreChangedFromTheProfile() throws IOException {
        loggedIn();
        final PersonInfoActivity info = launch(PersonInfoActivity.class, new Intent());
        String before = nickname(info);
        info.findViewById(R.id.re_nick).performClick();
        UpdateNickNameActivity update = screen(UpdateNickNameActivity.class);
        // The editor must open prefilled with the nickname the profile showed.
        assertEquals(before, ((EditText) update.findViewById(R.id.cet_nickname)).getText().toString());
        type(update, R.id.cet_nickname, "小明同学");
        // Saving goes through the title bar's right button; the check below passes when the
        // still-open profile shows the new nickname, and by then the editor must be finishing.
        update.findViewById(R.id.title_right_btn).performClick();
        waitUntil("the new nickname", new Check() {
            @Override
            public boolean holds() {
                return "小明同学".equals(((TextView) info.findViewById(R.id.person_nick)).getText().toString());
            }
        });
        assertTrue(update.isFinishing());
        // The header row opens the same image-source popup the me page's avatar does.
        info.findViewById(R.id.head_parent).performClick();
        assertArrayEquals(pick(), savedPhoto());
        // a profile opened later reads it back from the stand-in
        assertEquals("小明同学", nickname(launch(PersonInfoActivity.class, new Intent())));
    }

    @Test
    public void changedPhoneIsHandedToTheProfile() {
        loggedIn();
        PersonInfoActivity info = launch(PersonInfoActivity.class, new Intent());
        // Both screens stay alive; no wait follows the click, so the number must reach the
        // already-open profile by the time the change screen is finishing.
        ChangePhoneActivity change = launch(ChangePhoneActivity.class, new Intent());
        type(change, R.id.phone_change_et, "13912345678");
        change.findViewById(R.id.title_right_btn).performClick();
        assertTrue(change.isFinishing());
        assertEquals("13912345678", ((TextView) info.findViewById(R.id.phone_set)).getText().toString());
    }

    @Test
    public void studentProfileSavesThePhotoAndTheSchoolsFields() throws IOException {
        meView().findViewById(R.id.cmt_my_detail).performClick();
        final StudentNewPersonInfoActivity profile = screen(StudentNewPersonInfoActivity.class);
        // Both the political-status value and the address come from the school's field data,
        // loaded after the screen opens.
        waitUntil("the school's fields", new Check() {
            @Override
            public boolean holds() {
                return texts(profile).contains("共青团员") && texts(profile).contains("杭州市西湖区文三路");
            }
        });
        profile.findViewById(R.id.head_parent).performClick();
        assertArrayEquals(pick(), savedPhoto());
        // the me tab beneath didn't take the picture too
        assertEquals(1, server.uploads.size());
        // The political-status row is found from its label up to item_choose_layout; clicking it
        // opens the chooser dialog.
        row(profile.findViewById(R.id.dongtai_show_rv), "政治面貌", R.id.item_choose_layout).performClick();
        advance(100);
        // The chooser is an android.app.DialogFragment, so it is looked up on the platform
        // fragment manager, not the support one.
        android.app.DialogFragment chooser = (android.app.DialogFragment) profile.getFragmentManager().findFragmentByTag("");
        // Options live in the dialog's own window, so the search starts from its decor view.
        row(chooser.getDialog().getWindow().getDecorView(), "中共党员", R.id.item_radio_rv_itemLayout).performClick();
        advance(100);
        assertTrue(texts(profile).contains("中共党员"));
        // The address field is whichever EditText shows the loaded address.
        EditText address = (EditText) StartTest.findText(profile.findViewById(R.id.dongtai_show_rv), "杭州市西湖区文三路");
        address.setText("杭州市余杭区良渚街道");
        profile.findViewById(R.id.commit_btn).performClick();
        // Committing finishes the profile once the save is done, so waiting for it to finish means
        // the server has the values.
        waitUntilFinished("the saved fields", profile);
        JsonObject saved = server.store.getAsJsonObject("fieldValues").getAsJsonObject("10001");
        // The chosen option is stored as the code "3"; skills, untouched here, keeps "1", proving
        // untouched fields are sent too.
        assertEquals("3", saved.get("political").getAsString());
        assertEquals("杭州市余杭区良渚街道", saved.get("address").getAsString());
        assertEquals("1", saved.get("skills").getAsString());
    }

    @Test
    public void myQRCodeIsSaved() {
        meView().findViewById(R.id.my_user_code).performClick();
        MyQRCodeActivity qr = screen(MyQRCodeActivity.class);
        assertTrue(texts(qr).contains("李明"));
        File saved = new File(FileUtil.getEzEduPath(), "我的二维码.png");
        // Deleting first means a non-zero length afterwards can only come from this save;
        // File.delete returns false if there is nothing to delete.
        saved.delete();
        qr.findViewById(R.id.save_btn).performClick();
        advance(0);
        assertTrue(ShadowToast.showedToast("保存成功！"));
        assertTrue(saved.length() > 0);
    }

    @Test
    public void enrolmentQRCodesAreListed() {
        loggedIn();
        final NewStuQRCodeAcitvity codes = launch(NewStuQRCodeAcitvity.class, new Intent());
        waitUntil("the codes", new Check() {
            @Override
            public boolean holds() {
                // The titles come from the server after launch, so both must appear before the
                // test passes.
                return texts(codes).containsAll(Arrays.asList("2026年秋季招生报名", "2026年五年一贯制招生"));
            }
        });
    }

    @Test
    public void feedbackIsKeptAndBackOnlyLeavesTheThanks() {
        // The token is captured before feedback is sent, to check later that leaving the thanks
        // screen keeps this session.
        String token = mePageToken();
        MyFeedbackActivity feedback = screen(MyFeedbackActivity.class);
        type(feedback, R.id.feedback_et, "课表页面希望能显示教室");
        feedback.findViewById(R.id.commit_feedback_btn).performClick();
        waitUntil("the thanks", nextIs(MyFeedbackSuccessActivity.class));
        MyFeedbackSuccessActivity thanks = screen(MyFeedbackSuccessActivity.class);
        // Exactly one entry must be stored, carrying the typed suggestion and the logged-in
        // account's id.
        JsonArray kept = server.store.getAsJsonArray("feedback");
        assertEquals(1, kept.size());
        assertEquals("课表页面希望能显示教室", kept.get(0).getAsJsonObject().get("suggestion").getAsString());
        assertEquals("10001", kept.get(0).getAsJsonObject().get("accountId").getAsString());
        // onKeyDown is called directly with a back key press; after advance(500) the earlier token
        // must still be registered with the server.
        thanks.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(thanks.isFinishing());
        advance(500);
        assertTrue(server.tokens.containsKey(token));
    }

    @Test
    public void emptyFeedbackSendsNothing() {
        mePageToken();
        MyFeedbackActivity feedback = screen(MyFeedbackActivity.class);
        // Requests made while opening the screen are cleared, so only the empty submit could add
        // one.
        server.requests.clear();
        feedback.findViewById(R.id.commit_feedback_btn).performClick();
        advance(200);
        assertEquals("反馈意见不能为空!", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    /** Opens the feedback from the me page; returns the session's token. */
    private static String mePageToken() {
        meView().findViewById(R.id.my_feedback).performClick();
        // The token is read from the LoginResp that AppUtil cached for the current session.
        return AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
    }

    @Test
    public void chatNotificationsCanBeSwitchedOff() {
        loggedIn();
        EaseSettingsActivity settings = launch(EaseSettingsActivity.class, new Intent());
        // No start value is assumed: whatever it is, one click must flip it, and the sound row is
        // hidden when notifications end up off (before true) and shown when they end up on.
        boolean before = DemoHelper.getInstance().getModel().getSettingMsgNotification();
        settings.findViewById(R.id.rl_switch_notification).performClick();
        assertEquals(!before, DemoHelper.getInstance().getModel().getSettingMsgNotification());
        assertEquals(before ? View.GONE : View.VISIBLE, settings.findViewById(R.id.rl_switch_sound).getVisibility());
    }

    @Test
    public void friendVerificationSwitchIsKept() {
        SetPrivateActivity privacy = launch(SetPrivateActivity.class, new Intent());
        CheckBox verify = (CheckBox) privacy.findViewById(R.id.switch_verify);
        // Checking then unchecking makes sure a change fires whatever the start state; the flag is
        // read with default true, so false proves it was written.
        verify.setChecked(true);
        verify.setChecked(false);
        advance(0);
        assertFalse(SharedUtil.getBoolean(app(), "PRE_ADD_FRIEND_IS_VERIFY", true));
        assertEquals("已设置为加好友不需要验证", ShadowToast.getTextOfLatestToast());
        // opened again, the screen shows what was saved
        privacy.finish();
        // A fresh instance must load the stored false into the switch.
        assertFalse(((CheckBox) launch(SetPrivateActivity.class, new Intent()).findViewById(R.id.switch_verify)).isChecked());
    }

    @Test
    public void commonSettingsPreviewTextSizeAndKeepAutoUpdate() {
        CommonActivity common = launch(CommonActivity.class, new Intent());
        common.findViewById(R.id.cmtTextSize).performClick();
        TextSizeActivity size = screen(TextSizeActivity.class);
        size.findViewById(R.id.rabtnBig).performClick();
        // The big option previews 20sp text and getTextSize returns pixels, so the expected size
        // is 20 × scaledDensity, for example 40 px at 2.0, within 0.01.
        assertEquals(20f * app().getResources().getDisplayMetrics().scaledDensity,
                ((TextView) size.findViewById(R.id.textshow_tv)).getTextSize(), 0.01f);
        common.findViewById(R.id.cmtAutoUpdate).performClick();
        SetAutoUpDateActivity update = screen(SetAutoUpDateActivity.class);
        ((CheckBox) update.findViewById(R.id.switch_update_only_wifi)).setChecked(true);
        // Read with default false, so true proves the switch wrote the flag.
        assertTrue(SharedUtil.getBoolean(app(), "PRE_UPDATE_ONLY_WIFI", false));
        Activity again = launch(SetAutoUpDateActivity.class, new Intent());
        assertTrue(((CheckBox) again.findViewById(R.id.switch_update_only_wifi)).isChecked());
    }

    @Test
    public void myInfoRowsOpenPasswordAndPhone() {
        loggedIn();
        MyInfoActivity info = launch(MyInfoActivity.class, new Intent());
        // In this screen re_headphoto opens SetPwdActivity and re_name opens
        // ESRebindMobileActiviy; each screen call takes the activity the preceding click started.
        info.findViewById(R.id.re_headphoto).performClick();
        screen(SetPwdActivity.class);
        info.findViewById(R.id.re_name).performClick();
        screen(ESRebindMobileActiviy.class);
    }
}
