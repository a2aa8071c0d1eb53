/*
 * Robolectric tests that drive the internship module from the home page through taps, as a person
 * would, and then check both what the screens show and the records in server.store. The helpers
 * openModule, internship, logPage and myPage bring each test to its starting screen, while tapRow,
 * tapItem and confirm act on rows, list items and dialogs. Screens fill from asynchronous
 * responses, so each step polls with waitUntil and a Check before reading views. The location
 * client is shadowed through @Config, so sign-in sees the position set by setPosition. Tests index
 * into server.store arrays on the assumption of fixed earlier entries, such as two reports before
 * a new one lands at index 2.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.velvatra.common.app.activity.myself.DgDetailWebActivity;
import com.velvatra.commonlib.applib.imageselector.MediaChooseMode;
import com.velvatra.commonlib.applib.imageselector.MediaChoseActivity;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgDayReportActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgHomeActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgLogFragment;
import com.zenvotra.estudent.ui.home.dgsx.DgMyListActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgMyListItemDetailActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgPeiXunListActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgPlanListActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgReportDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import stub.location.ShadowAMapLocationClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The internship (顶岗实习): sign-in, reports, placements, plans and training. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class)
public class InternshipTest extends AppTestBase {

    /**
     * The application points Qiniu's zone query at the stand-in when it is created, which for the
     * first test of a run is before the stand-in is up: point it again now that it is.
     */
    /** Opens a module that is not on the home page through 更多, as a person does. */
    static void openModule(NewMainActivity main, String name) {
        // MainTest.tapFunction opens the 更多 popup, and the latest popup window is taken to be that
        // one, so nothing may show another popup in between.
        MainTest.tapFunction(main, "更多");
        final PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(more);
        // all_func_gridview inside the popup's content lists every module, including those not on
        // the home page.
        final AdapterView<?> all = (AdapterView<?>) more.getContentView().findViewById(R.id.all_func_gridview);
        final String wanted = name;
        // The grid gets its children only after a layout pass, so the loop below needs both a
        // child count above zero and the wanted label somewhere in the grid.
        waitUntil("every module", new Check() {
            @Override
            public boolean holds() {
                return all.getChildCount() > 0 && StartTest.findText(all, wanted) != null;
            }
        });
        for (int i = 0; i < all.getChildCount(); i++) {
            // Children are searched one by one because the item click needs the cell's own index
            // as its position.
            if (StartTest.findText(all.getChildAt(i), name) != null) {
                // Resetting the click helper's last-click time lets this tap count as a separate
                // one, even right after the tap that opened 更多.
                com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
                // performItemClick goes through the grid's item click listener with the cell, its
                // position and the adapter's id, as a real tap on the cell would.
                all.performItemClick(all.getChildAt(i), i, all.getItemIdAtPosition(i));
                // The click's effects are settled with advance(0) before returning, so callers can
                // look for the started screen at once.
                advance(0);
                return;
            }
        }
        // The test fails with the module's name instead of returning with nothing opened.
        throw new AssertionError(name + " not among the modules");
    }

    static DgHomeActivity internship() {
        // MainTest.home logs in and returns the main activity, from which the module is opened
        // through 更多.
        NewMainActivity main = MainTest.home();
        openModule(main, "顶岗实习");
        // The DgHomeActivity started by the module tap is taken with open, so callers get the
        // module's first screen.
        return open(DgHomeActivity.class);
    }

    /** The latest dialog's field, then its 确定. */
    static void confirm(String remark) {
        // The most recent dialog is used, so confirm must come right after the tap that showed it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This fails early if the dialog was dismissed before the test could answer it.
        assertTrue(dialog.isShowing());
        // A null remark leaves the field untouched, which suits dialogs that only ask for a
        // confirmation, as in trainingIsConfirmed.
        if (remark != null) {
            ((TextView) dialog.findViewById(R.id.dia_edit)).setText(remark);
        }
        // Clicking positive runs the dialog's action, and callers then wait for its result on the
        // screen or in server.store.
        dialog.findViewById(R.id.positive).performClick();
    }

    /** Whether the calendar's cell of a day of its month is marked as signed (cells drawn by its adapter). */
    static boolean signedOnCalendar(Activity dg, int day) {
        // The calendar is the AdapterView with id gridview in the activity given.
        AdapterView<?> grid = (AdapterView<?>) dg.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell is built by calling getView with no convertView, so it reflects the
            // adapter's current data even when the grid has not been laid out.
            View cell = grid.getAdapter().getView(i, null, grid);
            // The first cell whose item_tv text equals the day number decides; for day 7 the cell
            // with text "7" is used.
            if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.item_tv)).getText().toString())) {
                // A visible bg_small marks the day as signed, and any other visibility means not
                // signed.
                return cell.findViewById(R.id.bg_small).getVisibility() == View.VISIBLE;
            }
        }
        // A day that no cell shows fails the test instead of reading as unsigned.
        throw new AssertionError("no day " + day + " on the calendar");
    }

    @Test
    public void signInMarksTodayOnTheCalendar() {
        // The position and address parts are set before the module opens, so the sign-in dialog
        // shows them joined as checked below.
        ShadowAMapLocationClient.setPosition(30.2799, 120.1312, "浙江省", "杭州市", "西湖区", "文三路");
        final DgHomeActivity dg = internship();
        // Today is formatted as yyyy-MM-dd, which is the prefix that signTime must start with.
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The calendar cell is looked up by the day of the month in the default time zone, the
        // same source as the formatted date.
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Both texts are needed: the placement means the day's data has loaded, and the no-sign
        // message means the list is empty before the sign.
        waitUntil("today's placement", new Check() {
            @Override
            public boolean holds() {
                return texts(dg).contains("华信软件有限公司") && texts(dg).contains("当天还没有签到记录");
            }
        });
        // Today must be unmarked before signing, so the later mark can only come from this sign.
        assertFalse(signedOnCalendar(dg, day));
        dg.findViewById(R.id.detail_sgin_btn).performClick();
        // The dialog shows province, city, district and street joined with no separators.
        assertEquals("浙江省杭州市西湖区文三路", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dia_content)).getText().toString());
        // The remark typed in the dialog is then looked for in the day's list.
        confirm("到岗");
        waitUntil("the sign in the day's list", new Check() {
            @Override
            public boolean holds() {
                return texts(dg).contains("到岗");
            }
        });
        // the calendar reads the month's signed days when it turns to a month: back and forth
        ViewGroup title = (ViewGroup) ((ViewGroup) dg.findViewById(R.id.main_dp)).getChildAt(0);
        // The order of the two taps does not matter: one step back and one step forward return to
        // the current month whichever child is which.
        title.getChildAt(2).performClick();
        title.getChildAt(3).performClick();
        waitUntil("today marked on the calendar", new Check() {
            @Override
            public boolean holds() {
                return signedOnCalendar(dg, day);
            }
        });
        // Index 1 assumes exactly one sign in dgSigns before this test's own.
        JsonObject sign = server.store.getAsJsonArray("dgSigns").get(1).getAsJsonObject();
        assertEquals("浙江省杭州市西湖区文三路", sign.get("address").getAsString());
        // The companyId sent must be the current placement's id.
        assertEquals("c101", sign.get("companyId").getAsString());
        assertTrue(sign.get("signTime").getAsString().startsWith(today));
    }

    /** Taps the row (the view with the given id) that shows a text. */
    static void tapRow(View root, String text, int rowId) {
        // The view showing the text must exist; otherwise the assertion fails with the text as its
        // message.
        View view = StartTest.findText(root, text);
        assertNotNull(text, view);
        // The climb goes from the text's view up to the ancestor with rowId; if no ancestor has
        // that id, it runs off the top of the view hierarchy and fails with an exception.
        while (view.getId() != rowId) {
            view = (View) view.getParent();
        }
        // The debounce clock is reset so that a tap made right after an earlier one still counts.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        view.performClick();
        advance(0);
    }

    /** The internship's log page (tab 日志), with the student's daily reports. */
    static View logPage(final DgHomeActivity dg) {
        ((ViewGroup) dg.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        // The tab tap switches the pager, and advance(0) lets the page's fragment be attached
        // before the fragments are searched.
        advance(0);
        View page = null;
        // The log page is the view of the attached DgLogFragment, and the last one found wins.
        for (Fragment f : dg.getSupportFragmentManager().getFragments()) {
            if (f instanceof DgLogFragment) {
                page = f.getView();
            }
        }
        final View log = page;
        // The wait ends once a known daily report row has drawn, so callers can tap rows at once.
        waitUntil("the daily reports", new Check() {
            @Override
            public boolean holds() {
                return StartTest.findText(log, "2021年03月03日日报") != null;
            }
        });
        return log;
    }

    /** Picks a photo in the picture picker the app opened, as the gallery hands it back. */
    static void pickPhoto(String name) throws Exception {
        // The photo is an 8x8 blue PNG written to the app's files directory, so that a real file
        // exists at the path handed back.
        java.io.File photo = new java.io.File(app().getFilesDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.BLUE);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // btn_pick_photo belongs to the popup that the add-photo tap opened before this call.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // MediaChooseMode relays the pick: it starts MediaChoseActivity for a result, and the test
        // answers in place of the gallery.
        ActivityController<MediaChooseMode> relay = openScreen(MediaChooseMode.class);
        ShadowActivity.IntentForResult gallery = shadowOf(relay.get()).getNextStartedActivityForResult();
        assertEquals(MediaChoseActivity.class.getName(), gallery.intent.getComponent().getClassName());
        Intent data = new Intent();
        // The gallery's answer is a string list extra named data, holding one file path here.
        data.putStringArrayListExtra("data", new ArrayList<String>(Arrays.asList(photo.getPath())));
        shadowOf(relay.get()).receiveResult(gallery.intent, Activity.RESULT_OK, data);
        // After passing the pick on, the relay must finish, and it is then destroyed so it does
        // not linger for later screens.
        assertTrue(relay.get().isFinishing());
        destroy(relay);
    }

    @Test
    public void dailyReportWithPhotoIsSubmitted() throws Exception {
        DgHomeActivity dg = internship();
        View log = logPage(dg);
        // title_right_img opens a popup of report kinds, and dg_write_circle1 is the one that
        // leads to 写日报.
        log.findViewById(R.id.title_right_img).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.dg_write_circle1).performClick();
        final ActivityController<DgDayReportActivity> controller = openScreen(DgDayReportActivity.class);
        DgDayReportActivity report = controller.get();
        assertTrue(texts(report).contains("写日报"));
        ((EditText) report.findViewById(R.id.dg_report_edit)).setText("调试了打卡模块的定位");
        AdapterView<?> photos = (AdapterView<?>) report.findViewById(R.id.gridview_add);
        // The first cell of gridview_add is the add button, whose child_iv opens the photo popup.
        photos.getChildAt(0).findViewById(R.id.child_iv).performClick();
        pickPhoto("work.png");
        // After one pick the grid holds two items: the photo and the add cell.
        assertEquals(2, photos.getAdapter().getCount());
        report.findViewById(R.id.title_right_btn).performClick();
        // Sending covers the photo upload and the report request, and the screen finishing marks
        // the end of both.
        waitUntilFinished("the report sent", controller.get());
        destroy(controller);
        // The new report is at index 2, after the two reports already in dgReports.
        JsonObject sent = server.store.getAsJsonArray("dgReports").get(2).getAsJsonObject();
        assertEquals("调试了打卡模块的定位", sent.get("content").getAsString());
        // type 1 is a daily report, while anEditedMonthlyReportEndsOnTheMonthsLastDay uses 3 for a
        // monthly one.
        assertEquals(1, sent.get("type").getAsInt());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // A daily report starts at midnight of the day it is written.
        assertEquals(today + " 00:00:00", sent.get("startTime").getAsString());
        // The upload key is the last path segment of imgUrls: for a URL ending in /files/k1, the
        // key is k1.
        String key = sent.get("imgUrls").getAsString().substring(sent.get("imgUrls").getAsString().lastIndexOf('/') + 1);
        assertTrue(sent.get("imgUrls").getAsString().startsWith("http://" + server.host() + "/qiniu/files/"));
        // The key must be one that server.uploads received, so the stored URL points at the
        // uploaded photo.
        assertNotNull(server.uploads.get(key));
    }

    @Test
    public void commentedReportShowsTheTeachersComment() {
        DgHomeActivity dg = internship();
        // This row has a teacher's comment, so it opens the read-only DgReportDetailActivity
        // rather than the editor.
        tapRow(logPage(dg), "2021年03月02日日报", R.id.log_item);
        final DgReportDetailActivity detail = openScreen(DgReportDetailActivity.class).get();
        waitUntil("the comment", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("开局不错，继续保持");
            }
        });
        assertTrue(texts(detail).contains("日报详情"));
        assertTrue(texts(detail).contains("熟悉了项目的代码结构和开发流程"));
    }

    @Test
    public void uncommentedReportIsEditedInPlace() {
        DgHomeActivity dg = internship();
        // A report with no comment opens DgDayReportActivity, filled with its saved text.
        tapRow(logPage(dg), "2021年03月03日日报", R.id.log_item);
        final ActivityController<DgDayReportActivity> controller = openScreen(DgDayReportActivity.class);
        EditText text = (EditText) controller.get().findViewById(R.id.dg_report_edit);
        assertEquals("完成了登录接口的单元测试", text.getText().toString());
        text.setText("完成了登录和注册接口的单元测试");
        controller.get().findViewById(R.id.title_right_btn).performClick();
        waitUntilFinished("the report saved", controller.get());
        destroy(controller);
        // The size stays 2, which shows that the save replaced the existing entry rather than
        // adding one.
        assertEquals(2, server.store.getAsJsonArray("dgReports").size());
        JsonObject saved = server.store.getAsJsonArray("dgReports").get(1).getAsJsonObject();
        assertEquals("完成了登录和注册接口的单元测试", saved.get("content").getAsString());
        // The start time is kept as it was when the report was written, not set to today.
        assertEquals("2021-03-03 00:00:00", saved.get("startTime").getAsString());
    }

    @Test
    public void anEditedMonthlyReportEndsOnTheMonthsLastDay() {
        // deepCopy keeps the seed entry at index 1 unchanged while the copy is turned into a
        // monthly report with id 3 and type 3.
        JsonObject april = server.store.getAsJsonArray("dgReports").get(1).getAsJsonObject().deepCopy();
        april.addProperty("id", "3");
        april.addProperty("type", 3);
        april.addProperty("reportName", "2021年04月月报");
        april.addProperty("startTime", "2021-04-01 00:00:00");
        april.addProperty("endTime", "2021-04-30 23:59:59");
        // The copy is stored before the log page opens, so the list request returns it.
        server.store.getAsJsonArray("dgReports").add(april);
        final View log = logPage(internship());
        // month_checking_rb switches the log to monthly reports, which load separately, hence the
        // wait.
        log.findViewById(R.id.month_checking_rb).performClick();
        waitUntil("the monthly reports", new Check() {
            @Override
            public boolean holds() {
                return StartTest.findText(log, "2021年04月月报") != null;
            }
        });
        tapRow(log, "2021年04月月报", R.id.log_item);
        final ActivityController<DgDayReportActivity> controller = openScreen(DgDayReportActivity.class);
        // Saving without edits is enough to check how the app recomputes the end date.
        controller.get().findViewById(R.id.title_right_btn).performClick();
        waitUntilFinished("the report saved", controller.get());
        destroy(controller);
        // The first ten characters are the yyyy-MM-dd part, and they must be the month's last day,
        // whatever the time.
        assertEquals("2021-04-30", server.store.getAsJsonArray("dgReports").get(2).getAsJsonObject().get("endTime").getAsString().substring(0, 10));
    }

    @Test
    public void reportWithoutTextOrPhotoIsNotSent() {
        DgHomeActivity dg = internship();
        logPage(dg).findViewById(R.id.title_right_img).performClick();
        // This is the same path to 写日报 as in dailyReportWithPhotoIsSubmitted, but here nothing is
        // typed or picked.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.dg_write_circle1).performClick();
        DgDayReportActivity report = openScreen(DgDayReportActivity.class).get();
        report.findViewById(R.id.title_right_btn).performClick();
        // advance(500) leaves time for the toast and for any request, so that the absence of the
        // POST below means something.
        advance(500);
        assertEquals("请先填写日报内容", ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());
        // server.requests holds entries in the form "METHOD path", so this checks that no report
        // POST was made.
        assertFalse(server.requests.contains("POST /eschool/api/company/v0.1/report"));
    }

    /** Taps the item of a list that shows a text. */
    static void tapItem(AdapterView<?> list, String text) {
        // Only current children are searched, so the item must be on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (StartTest.findText(child, text) != null) {
                // The position comes from getPositionForView, because a child's index equals its
                // adapter position only while the list is scrolled to the top.
                int position = list.getPositionForView(child);
                com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                advance(0);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    /** The internship's page 我的 (third tab). */
    static View myPage(DgHomeActivity dg) {
        ((ViewGroup) dg.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        // The tab tap on child 2 of bottom_tab is settled, and the pager must then be on page 2,
        // the third page.
        advance(0);
        assertEquals(2, ((ViewPager) dg.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(texts(dg).contains("我的"));
        // The root of dg_my_icon1 is the whole window, so callers can find any of the page's icons
        // in it; the icon must be in the hierarchy.
        return dg.findViewById(R.id.dg_my_icon1).getRootView();
    }

    @Test
    public void placementDetailReachesTheTeachersChat() {
        DgHomeActivity dg = internship();
        // dg_my_icon1 opens the list of the student's placements.
        myPage(dg).findViewById(R.id.dg_my_icon1).performClick();
        final DgMyListActivity list = openScreen(DgMyListActivity.class).get();
        waitUntil("the placements", new Check() {
            @Override
            public boolean holds() {
                return texts(list).contains("华信软件有限公司") && texts(list).contains("正在实习");
            }
        });
        // ListActivity's getListView gives the AdapterView that tapItem searches.
        tapItem(list.getListView(), "华信软件有限公司");
        final DgMyListItemDetailActivity detail = openScreen(DgMyListItemDetailActivity.class).get();
        waitUntil("the placement's detail", new Check() {
            @Override
            public boolean holds() {
                // The wait covers the detail's own request: both the benefits and the teacher's
                // name must have drawn.
                return texts(detail).contains("五险一金，餐补") && texts(detail).contains("王老师");
            }
        });
        assertTrue(texts(detail).contains("3000元/月"));
        // send_msg starts the chat with the placement's teacher, checked through the intent it
        // started.
        detail.findViewById(R.id.send_msg).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.velvatra.common.ease.ui.ChatActivity", chat.getComponent().getClassName());
        // The chat is addressed by the teacher's IM id in the userId extra, with the teacher's
        // name as the title.
        assertEquals("im20001", chat.getStringExtra("userId"));
        assertEquals("王老师", chat.getStringExtra("title"));
    }

    @Test
    public void trainingIsConfirmed() {
        DgHomeActivity dg = internship();
        // dg_my_icon3 opens the training list.
        myPage(dg).findViewById(R.id.dg_my_icon3).performClick();
        final DgPeiXunListActivity list = openScreen(DgPeiXunListActivity.class).get();
        waitUntil("the training", new Check() {
            @Override
            public boolean holds() {
                return texts(list).contains("岗前安全培训");
            }
        });
        tapRow(list.getListView(), "岗前安全培训", R.id.plan_ll);
        final DgDetailWebActivity page = openScreen(DgDetailWebActivity.class).get();
        // The training page is a web page chosen by guide id, here dgGuides-2.html, matching
        // guideId 2 in the stored confirmation.
        assertEquals("http://" + server.host() + "/dgGuides-2.html", shadowOf((WebView) page.findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
        TextView button = (TextView) page.findViewById(R.id.dg_detail_btn);
        assertEquals("确认培训", button.getText().toString());
        button.performClick();
        // The confirmation dialog has no remark to fill in.
        confirm(null);
        waitUntil("the confirmation", new Check() {
            @Override
            public boolean holds() {
                // The button's text turning to 已确认 marks the confirmation as done on the screen.
                return "已确认".equals(((TextView) page.findViewById(R.id.dg_detail_btn)).getText().toString());
            }
        });
        // Index 0: the training confirmations start empty, and this test's confirmation is the
        // first.
        JsonObject confirmed = server.store.getAsJsonArray("dgTrainings").get(0).getAsJsonObject();
        assertEquals("2", confirmed.get("guideId").getAsString());
        // accountId is the logged-in account, the same one that sign records and roll-call records
        // use.
        assertEquals("10001", confirmed.get("accountId").getAsString());
    }

    @Test
    public void planOpensWithoutConfirmation() {
        DgHomeActivity dg = internship();
        // dg_my_icon2 opens the list of plans.
        myPage(dg).findViewById(R.id.dg_my_icon2).performClick();
        final DgPlanListActivity list = openScreen(DgPlanListActivity.class).get();
        waitUntil("the plans", new Check() {
            @Override
            public boolean holds() {
                return texts(list).contains("2021届顶岗实习计划");
            }
        });
        // Plans and training guides are listed apart: the training guide must not appear among
        // plans.
        assertFalse(texts(list).contains("岗前安全培训"));
        tapRow(list.getListView(), "2021届顶岗实习计划", R.id.plan_ll);
        DgDetailWebActivity page = openScreen(DgDetailWebActivity.class).get();
        // Plans have no confirmation, so dg_detail_btn is hidden and the page only loads
        // dgGuides-1.html.
        assertEquals(View.GONE, page.findViewById(R.id.dg_detail_btn).getVisibility());
        assertEquals("http://" + server.host() + "/dgGuides-1.html", shadowOf((WebView) page.findViewById(R.id.news_detail_webview)).getLastLoadedUrl());
    }
}
