/*
 * Exercises the attendance modules end to end under Robolectric against the test server: roll
 * call, fee bill, attendance statistics, class assessment, location sign-in, monthly attendance
 * and scan attendance. Most tests reach their module through openFromMore, which opens the home
 * page's 更多 popup and clicks the grid item with the matching name. They then take the started
 * screen with openScreen. Results are checked on screen, through texts and view ids, and in
 * server.store, the JSON in which the server keeps what it received. The location stub keeps its
 * position across tests, so signInScreen resets it first and each sign-in test resets it again at
 * its end.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.http.model.HomeFunctions;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.askfor.AskForDetailActivity;
import com.zenvotra.estudent.ui.home.SignStudentDetailActivity;
import com.velvatra.common.nativepage.studentspay.StudentPayCostDetailsActivity;
import com.velvatra.common.app.activity.ShopWebActivity;
import com.velvatra.common.nativepage.studentsqiandao.StudentsQianDaoActivity;
import com.velvatra.common.nativepage.studentsqiandao.StudentsQianDaoRecordActivity;
import com.velvatra.common.nativepage.classkaohe.KaoHeClassListActivity;
import com.velvatra.common.nativepage.classkaohe.KaoHeDetailsActivity;
import com.velvatra.common.nativepage.classkaohe.KaoHeTypeListActivity;
import com.velvatra.common.nativepage.schoolstatistics.SchoolStatisticsActivity;
import com.velvatra.common.nativepage.kaoqintongji.KaoQinTongJIListActivity;
import com.velvatra.common.nativepage.kaoqintongji.NewKaoQinTongJiListDetailsActivity;
import com.zenvotra.estudent.ui.home.attendance.AttendanceCheckActivity;
import com.zenvotra.estudent.ui.home.attendance.SelectTeacherActivity;
import com.zenvotra.estudent.ui.widget.ScrollerNumberPicker;
import com.zenvotra.estudent.ui.home.kaoqing.AttenceActivity;
import com.zenvotra.estudent.ui.home.kaoqing.AttenceListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR-scan attendance, my attendance record, roll call, the common attendance pages. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends AppTestBase {

    /** Opens a module of the home page's 更多 window, which lists every module, as a person does. */
    static NewMainActivity openFromMore(String name) {
        // The home screen is returned so that callers can keep using it after the module opens.
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "更多");
        // 更多 opens a PopupWindow, so the latest popup shown is taken from the application's
        // shadow.
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        final AdapterView<?> grid = (AdapterView<?>) more.getContentView().findViewById(R.id.all_func_gridview);
        // The grid fills only after its data arrive; more than eight entries is taken as the full
        // module list having loaded.
        waitUntil("every module", new Check() {
            @Override
            public boolean holds() {
                return grid.getCount() > 8;
            }
        });
        for (int i = 0; i < grid.getCount(); i++) {
            HomeFunctions.HomeFunction f = (HomeFunctions.HomeFunction) grid.getItemAtPosition(i);
            if (name.equals(f.getName())) {
                // A row view is built from the adapter for performItemClick, because the grid's
                // own children may not be laid out here.
                View item = grid.getAdapter().getView(i, null, (android.view.ViewGroup) grid);
                // Resets the double-click guard before clicking, so that this click, coming soon
                // after the tap on 更多, is not dropped.
                com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                // Runs the click's queued effects, so the module's screen intent is queued before
                // the caller looks for it.
                advance(0);
                return main;
            }
        }
        // Reached only when no module's name equals the given one exactly.
        throw new AssertionError(name + " not among the modules");
    }

    static void waitForText(final Activity screen, final String text) {
        waitUntil(text, new Check() {
            @Override
            public boolean holds() {
                // Polled on each wait step. The wait is labelled with the text itself, so a
                // timeout names what never appeared.
                return texts(screen).contains(text);
            }
        });
    }

    @Test
    public void rollCallMarksAStudentLate() {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "课堂点名");
        ActivityController<AttendanceCheckActivity> controller = openScreen(AttendanceCheckActivity.class);
        final AttendanceCheckActivity check = controller.get();
        waitUntil("today's lessons", new Check() {
            @Override
            public boolean holds() {
                try {
                    // The lessons sit in a private field read by reflection. A non-null value
                    // marks that the lessons request has answered, and renaming the field breaks
                    // this wait.
                    java.lang.reflect.Field lessons = AttendanceCheckActivity.class.getDeclaredField("attendanceDtos");
                    lessons.setAccessible(true);
                    return lessons.get(check) != null;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        });
        android.widget.RadioGroup sections = (android.widget.RadioGroup) check.findViewById(R.id.rg_section);
        // -1 is RadioGroup's value for no checked button. It happens when no lesson is running at
        // the moment, so one is chosen by hand.
        if (sections.getCheckedRadioButtonId() == -1) {
            // between lessons: the person picks the first lesson of the morning
            LeaveTest.tap(check.findViewById(R.id.rbtn_morning));
            LeaveTest.tap(check.findViewById(R.id.rbtn_section_1st));
        }
        // The checked section button carries its SectionDto as a tag. Its section key is kept so
        // the stored record's lessonNo can be compared with it later.
        final int lesson = ((com.velvatra.common.http.model.AttendanceDto.SectionDto) check.findViewById(sections.getCheckedRadioButtonId()).getTag()).getSectionKey();
        final androidx.recyclerview.widget.RecyclerView students = (androidx.recyclerview.widget.RecyclerView) check.findViewById(R.id.rv_student);
        waitUntil("the class's students", new Check() {
            @Override
            public boolean holds() {
                // The RecyclerView is measured and laid out at 1080 by 1920 on every poll. Without
                // a layout no rows are bound, and the name would never be found.
                students.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                students.layout(0, 0, 1080, 1920);
                return StartTest.findText(students, "孙强") != null;
            }
        });
        // the class of the seed student: its accounts and its other students
        int roster = 0;
        // The expected total is every account whose userInfo has classId c1, plus every
        // classStudents entry of c1. For example, one such account and four listed students give
        // 5.
        for (com.google.gson.JsonElement e : server.store.getAsJsonArray("accounts")) {
            com.google.gson.JsonObject info = e.getAsJsonObject().getAsJsonObject("userInfo");
            if (info.has("classId") && "c1".equals(info.get("classId").getAsString())) {
                roster++;
            }
        }
        for (com.google.gson.JsonElement e : server.store.getAsJsonArray("classStudents")) {
            if ("c1".equals(e.getAsJsonObject().get("classId").getAsString())) {
                roster++;
            }
        }
        // The total shown must equal that roster count, as text.
        assertEquals(String.valueOf(roster), ((TextView) check.findViewById(R.id.tv_total_cnt)).getText().toString());
        View row = StartTest.findText(students, "孙强");
        // Climbs from the name's text view to the row that is the RecyclerView's direct child, so
        // the late checkbox of that same row is tapped.
        while (row.getParent() != students) {
            row = (View) row.getParent();
        }
        LeaveTest.tap(row.findViewById(R.id.cb_come_late));
        // Ticking one student late raises the late counter from 0 to 1.
        assertEquals("1", ((TextView) check.findViewById(R.id.tv_come_late_cnt)).getText().toString());
        // no teacher of the lesson yet
        LeaveTest.tap(check.findViewById(R.id.tv_bar_right));
        // Handing in is refused until a teacher of the lesson is chosen.
        assertEquals("请选择任课老师", ShadowToast.getTextOfLatestToast());
        LeaveTest.tap(check.findViewById(R.id.rl_select_teacher));
        ActivityController<SelectTeacherActivity> teachers = openScreen(SelectTeacherActivity.class);
        LeaveTest.tapRow(teachers.get(), "刘洋");
        assertTrue(teachers.get().isFinishing());
        // As with any result under Robolectric, the teacher screen's result is delivered to the
        // roll call screen by hand.
        shadowOf(check).receiveResult(new Intent(check, SelectTeacherActivity.class), shadowOf(teachers.get()).getResultCode(), shadowOf(teachers.get()).getResultIntent());
        destroy(teachers);
        assertEquals("刘洋", ((TextView) check.findViewById(R.id.tv_teacher_name)).getText().toString());
        LeaveTest.tap(check.findViewById(R.id.tv_bar_right));
        waitUntil("the roll call handed in", new Check() {
            @Override
            public boolean holds() {
                return "提交成功!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        com.google.gson.JsonArray records = server.store.getAsJsonArray("attendanceRecords");
        // The marked student's record is taken as the last one appended to attendanceRecords. Its
        // status 1 matches the late box, and its lessonNo matches the section key kept earlier.
        com.google.gson.JsonObject late = records.get(records.size() - 1).getAsJsonObject();
        assertEquals("s10002", late.get("studentId").getAsString());
        assertEquals(1, late.get("status").getAsInt());
        assertEquals(String.valueOf(lesson), late.get("lessonNo").getAsString());
        assertEquals("高等数学", late.get("courseName").getAsString());
        // A single submission stores exactly one roll call.
        assertEquals(1, server.store.getAsJsonArray("rollCalls").size());
        assertTrue(check.isFinishing());
        destroy(controller);
    }

    @Test
    public void rollCallOnlyForAnAuthorisedStudent() {
        // Removing the first entry of rollCallAuthorized makes the roll call screen refuse and
        // finish itself.
        server.store.getAsJsonArray("rollCallAuthorized").remove(0);
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "课堂点名");
        final ActivityController<AttendanceCheckActivity> controller = openScreen(AttendanceCheckActivity.class);
        waitUntilFinished("the refusal", controller.get());
        assertEquals("你尚未被授权点名", ShadowToast.getTextOfLatestToast());
        destroy(controller);
    }

    @Test
    public void feeBillOpensTheBanksPage() throws Exception {
        openFromMore("学生缴费");
        // before the account's details are on the device, the page closes, and they are fetched
        app().deleteFile(com.velvatra.common.utils.StringUtil.getClassName(com.velvatra.common.http.model.UserInfo.class));
        // The bill screen is started with the intent the 更多 click queued, which
        // peekNextStartedActivity reads without removing it.
        assertTrue(start(StudentPayCostDetailsActivity.class, shadowOf(app()).peekNextStartedActivity()).isFinishing());
        waitUntil("the details fetched", new Check() {
            @Override
            public boolean holds() {
                // The wait ends once the fetched user info is cached again.
                return com.velvatra.common.utils.AppUtil.getCacheResp(app(), com.velvatra.common.http.model.UserInfo.class) != null;
            }
        });
        ActivityController<StudentPayCostDetailsActivity> controller = openScreen(StudentPayCostDetailsActivity.class);
        final StudentPayCostDetailsActivity bill = controller.get();
        // The bill's amounts and items appear only once its data arrive, so the test waits for the
        // arrears text first.
        waitForText(bill, "欠费");
        assertTrue(texts(bill).contains("2026-2027学年第一学期"));
        // 5600 due, 500 reduced, 2000 paid: 3100 to pay
        assertEquals("5600元", ((TextView) bill.findViewById(R.id.tv_pay_yfzje)).getText().toString());
        assertEquals("3100元", ((TextView) bill.findViewById(R.id.tv_pay_money)).getText().toString());
        assertTrue(texts(bill).contains("住宿费"));
        LeaveTest.tap(bill.findViewById(R.id.bt_spd_qr));
        waitForNextScreen();
        ActivityController<ShopWebActivity> web = openScreen(ShopWebActivity.class);
        // The web view is found by searching the decor view, and its shadow reports the last URL
        // that the pay button caused it to load.
        String loaded = shadowOf(findWebView(web.get().getWindow().getDecorView())).getLastLoadedUrl();
        // the bank's page (its stand-in answers unpaid: WebTest)
        assertEquals("http://" + server.host() + "/jf-open/payment/queryInput/YOUR_EPAY_CODE?from=scanCode/item&codEpay=YOUR_EPAY_CODE", loaded);
        destroy(web);
        destroy(controller);
    }

    @Test
    public void noBillThisSemesterOffersNoPayment() {
        // Replacing feeBills with an empty array leaves this semester without a bill.
        server.store.add("feeBills", new com.google.gson.JsonArray());
        openFromMore("学生缴费");
        ActivityController<StudentPayCostDetailsActivity> controller = openScreen(StudentPayCostDetailsActivity.class);
        final StudentPayCostDetailsActivity bill = controller.get();
        waitUntil("the answer", new Check() {
            @Override
            public boolean holds() {
                // showedToast matches any toast shown so far, not only the latest one.
                return ShadowToast.showedToast("本学期暂无缴费信息");
            }
        });
        // Without a bill no pay button text is shown.
        assertFalse(texts(bill).contains("去缴费"));
        destroy(controller);
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null when there
     * is none.
     */
    static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets a wheel of the latest date-time picker to the item that reads the value. */
    static void wheelTo(com.velvatra.commonlib.applib.timedialog.views.WheelView wheel, String value) {
        // Items are compared with equals, so the value must match an item's text exactly; for
        // example the day must be "01", not "1".
        for (int i = 0; i < wheel.getAdapter().getItemsCount(); i++) {
            if (value.equals(wheel.getAdapter().getItem(i))) {
                wheel.setCurrentItem(i);
                return;
            }
        }
        // Reached when no item on the wheel reads the value.
        throw new AssertionError(value + " not on the wheel");
    }

    @Test
    public void attendanceStatisticsFromTheRecords() {
        openFromMore("考勤统计");
        ActivityController<KaoQinTongJIListActivity> controller = openScreen(KaoQinTongJIListActivity.class);
        final KaoQinTongJIListActivity list = controller.get();
        waitUntil("my statistics", new Check() {
            @Override
            public boolean holds() {
                // Requires both the logged request and the label on screen, so the statistics have
                // really been fetched.
                return server.requests.contains("GET /gitlab/api/leaveAnalyse/myStatistic") && texts(list).contains("迟到：");
            }
        });
        // offline, a query sends nothing and leaves the screen free again
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored after the offline query.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        LeaveTest.tap(list.findViewById(R.id.title_right_btn));
        LeaveTest.tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_Queries));
        // The latest dialog being hidden shows the query released the screen; if the loading
        // dialog stayed up, this wait would time out.
        waitUntil("the loading dialog gone", new Check() {
            @Override
            public boolean holds() {
                return !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The network is restored before the real query, so that query reaches the server.
        shadowOf(cm).setActiveNetworkInfo(online);
        // from the first of November 2026 until now
        LeaveTest.tap(list.findViewById(R.id.title_right_btn));
        // The filter popup's view is kept so its query button can still be tapped after the date
        // dialog closes.
        View filter = shadowOf(app()).getLatestPopupWindow().getContentView();
        LeaveTest.tap(filter.findViewById(R.id.seleter_lin_one));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<com.velvatra.commonlib.applib.timedialog.views.WheelView> wheels = new java.util.ArrayList<com.velvatra.commonlib.applib.timedialog.views.WheelView>();
        // Wheels are collected in view order. The first three are set as year, month and day.
        collectWheels(picker.getWindow().getDecorView(), wheels);
        wheelTo(wheels.get(0), "2026");
        wheelTo(wheels.get(1), "11");
        wheelTo(wheels.get(2), "01");
        // The date dialog is confirmed by finding its 确定 button by text.
        StartTest.findText(picker.getWindow().getDecorView(), "确定").performClick();
        LeaveTest.tap(filter.findViewById(R.id.bt_Queries));
        waitUntil("the counts since November", new Check() {
            @Override
            public boolean holds() {
                // The first counter, the late count, is awaited, because it changes only when the
                // filtered answer arrives. The other three are then asserted directly.
                return "2次".equals(((TextView) list.findViewById(R.id.kqtj_text_title_one_show)).getText().toString());
            }
        });
        assertEquals("1次", ((TextView) list.findViewById(R.id.kqtj_text_title_two_show)).getText().toString());
        assertEquals("1次", ((TextView) list.findViewById(R.id.kqtj_text_title_three_show)).getText().toString());
        assertEquals("2次", ((TextView) list.findViewById(R.id.kqtj_text_title_four_show)).getText().toString());
        // the two late lessons
        LeaveTest.tap(list.findViewById(R.id.kqtj_text_title_one_show));
        ActivityController<NewKaoQinTongJiListDetailsActivity> details = openScreen(NewKaoQinTongJiListDetailsActivity.class);
        // The details list shows the lesson name followed by its times in full-width brackets.
        waitForText(details.get(), "高等数学（08:00-09:40）");
        assertTrue(texts(details.get()).contains("大学英语（14:00-15:40）"));
        // Spans are written in hours and minutes, with the minute total in brackets: 100 minutes
        // is 1 hour and 40 minutes.
        assertTrue(texts(details.get()).contains("1小时40分钟（100分钟）"));
        destroy(details);
        // the two leaves, by their spans
        LeaveTest.tap(list.findViewById(R.id.kqtj_text_title_four_show));
        details = openScreen(NewKaoQinTongJiListDetailsActivity.class);
        waitForText(details.get(), "4小时0分钟（240分钟）");
        // Over a day, whole days come first: 2040 minutes is 1440 for one day, plus 600 for ten
        // hours, plus 0 minutes.
        assertTrue(texts(details.get()).contains("1天10小时0分钟（2040分钟）"));
        destroy(details);
        destroy(controller);
    }

    private static void collectWheels(View view, java.util.List<com.velvatra.commonlib.applib.timedialog.views.WheelView> out) {
        // A WheelView is collected without descending into it. Any other ViewGroup is searched
        // child by child, depth first.
        if (view instanceof com.velvatra.commonlib.applib.timedialog.views.WheelView) {
            out.add((com.velvatra.commonlib.applib.timedialog.views.WheelView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectWheels(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** From 更多 through a class and an assessment type to the items of the type. */
    static ActivityController<KaoHeDetailsActivity> assessmentItems() {
        openFromMore("班级考核");
        ActivityController<KaoHeClassListActivity> classes = openScreen(KaoHeClassListActivity.class);
        // The class row is tapped by its name.
        LeaveTest.tapRow(classes.get(), "计算机应用2102班");
        ActivityController<KaoHeTypeListActivity> types = openScreen(KaoHeTypeListActivity.class);
        waitForText(types.get(), "教室卫生");
        View type = StartTest.findText(types.get().getWindow().getDecorView(), "教室卫生");
        // Climbs from the type's label to the item layout with id jilv_type_item, which is the
        // view that takes the tap.
        while (type.getId() != R.id.jilv_type_item) {
            type = (View) type.getParent();
        }
        LeaveTest.tap(type);
        return openScreen(KaoHeDetailsActivity.class);
    }

    @Test
    public void classAssessmentIsRecorded() {
        ActivityController<KaoHeDetailsActivity> controller = assessmentItems();
        final KaoHeDetailsActivity details = controller.get();
        waitForText(details, "垃圾未及时清倒");
        assertTrue(texts(details).contains("计算机应用2102班"));
        LeaveTest.tap(details.findViewById(R.id.title_right_btn));
        // Saving with no item chosen is refused with a toast.
        assertEquals("请选择考核项!", ShadowToast.getTextOfLatestToast());
        View item = StartTest.findText(details.getWindow().getDecorView(), "垃圾未及时清倒");
        // Climbs from the item's label to its row layout, so that the row as a whole is tapped.
        while (item.getId() != R.id.item_radio_rv_itemLayout) {
            item = (View) item.getParent();
        }
        LeaveTest.tap(item);
        // Choosing this item switches the score title to a deduction.
        assertEquals("扣分", ((TextView) details.findViewById(R.id.live_record_scoe_title)).getText().toString());
        ((android.widget.EditText) details.findViewById(R.id.live_record_mark)).setText("讲台下有垃圾");
        LeaveTest.tap(details.findViewById(R.id.title_right_btn));
        waitUntil("the assessment stored", new Check() {
            @Override
            public boolean holds() {
                // The save is asynchronous, so the test waits until the store holds the audit.
                return server.store.getAsJsonArray("classAudits").size() == 1;
            }
        });
        com.google.gson.JsonObject audit = server.store.getAsJsonArray("classAudits").get(0).getAsJsonObject();
        assertEquals("c2", audit.get("classId").getAsString());
        assertEquals("t1-2", audit.get("itemId").getAsString());
        // The item's score is stored as the string -2, with the class id and the typed remark
        // alongside it.
        assertEquals("-2", audit.get("score").getAsString());
        assertEquals("讲台下有垃圾", audit.get("recordMark").getAsString());
        // The screen closes itself after a successful save.
        waitUntilFinished("the screen closed", details);
        destroy(controller);
    }

    @Test
    public void classAssessmentNeedsTheRight() {
        // Removing the first entry of classAuditors makes the details screen refuse and finish
        // itself.
        server.store.getAsJsonArray("classAuditors").remove(0);
        final ActivityController<KaoHeDetailsActivity> controller = assessmentItems();
        waitUntilFinished("the refusal", controller.get());
        assertEquals("未拥有考核权限", ShadowToast.getTextOfLatestToast());
        destroy(controller);
    }

    @Test
    @org.robolectric.annotation.Config(shadows = stub.location.ShadowAMapLocationClient.class)
    public void signInFromWhereThePhoneIsShowsInTheDaysRecords() {
        // signInScreen leaves the location stub without a position.
        ActivityController<StudentsQianDaoActivity> controller = signInScreen();
        final StudentsQianDaoActivity sign = controller.get();
        // the sign-in goes without a position and is refused
        LeaveTest.tap(sign.findViewById(R.id.rl_sign_shape));
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "未获取到当前位置，请稍后再签到".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused sign-in adds nothing, so the store still holds only the seed's one record.
        assertEquals(1, server.store.getAsJsonArray("signRecords").size());
        // the phone at the school's south gate
        stub.location.ShadowAMapLocationClient.setPosition(30.2795, 120.1310, "浙江省", "杭州市", "西湖区", "文一西路");
        advance(0);
        assertEquals("当前位置：杭州市西湖区文一西路", ((TextView) sign.findViewById(R.id.tv_sign_address_tpye)).getText().toString());
        com.google.gson.JsonObject signed = sign(sign);
        assertEquals("杭州市西湖区文一西路", signed.get("address").getAsString());
        // The longitude 120.1310 is stored as 120.131, because the trailing zero is lost when the
        // number becomes text.
        assertEquals("120.131", signed.get("longitude").getAsString());
        assertEquals("30.2795", signed.get("latitude").getAsString());
        LeaveTest.tap(sign.findViewById(R.id.title_right_img));
        ActivityController<StudentsQianDaoRecordActivity> records = openScreen(StudentsQianDaoRecordActivity.class);
        waitForText(records.get(), "杭州市西湖区文一西路");
        // The records screen prefixes the stored sign-in time with 打卡时间.
        assertTrue(texts(records.get()).contains("打卡时间：" + signed.get("time").getAsString()));
        // the seed's sign-in of another day is not among today's
        assertTrue(!texts(records.get()).contains("杭州市西湖区文一西路88号"));
        destroy(records);
        destroy(controller);
        stub.location.ShadowAMapLocationClient.reset();
    }

    /** Taps 签到 and waits for it to be done: the record the server stored, after the seed's one. */
    static com.google.gson.JsonObject sign(StudentsQianDaoActivity sign) {
        LeaveTest.tap(sign.findViewById(R.id.rl_sign_shape));
        waitUntil("the sign-in", new Check() {
            @Override
            public boolean holds() {
                return "打卡成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Index 1 is the record right after the seed's single one, so this holds only when the
        // store started with exactly one record.
        return server.store.getAsJsonArray("signRecords").get(1).getAsJsonObject();
    }

    /** Opens 学生签到 from 更多, with no fix yet (the stand-in keeps the position an earlier test set). */
    static ActivityController<StudentsQianDaoActivity> signInScreen() {
        // Clears any position an earlier test left, so the screen opens without a position.
        stub.location.ShadowAMapLocationClient.reset();
        openFromMore("学生签到");
        ActivityController<StudentsQianDaoActivity> controller = openScreen(StudentsQianDaoActivity.class);
        // The sign-in rule text marks that the screen has loaded.
        waitForText(controller.get(), "每日 2 次签到");
        return controller;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = stub.location.ShadowAMapLocationClient.class)
    public void signInAfterTheRecordsTakesTheNewPosition() {
        ActivityController<StudentsQianDaoActivity> controller = signInScreen();
        final StudentsQianDaoActivity sign = controller.get();
        stub.location.ShadowAMapLocationClient.setPosition(30.2795, 120.1310, "浙江省", "杭州市", "西湖区", "文一西路");
        advance(0);
        // the records from the title, and back
        LeaveTest.tap(sign.findViewById(R.id.title_right_img));
        ActivityController<StudentsQianDaoRecordActivity> records = openScreen(StudentsQianDaoRecordActivity.class);
        // Pausing and stopping the sign-in screen while the records screen is open, then
        // restarting it once that screen is gone, walks the lifecycle of going to the records and
        // back.
        controller.pause().stop();
        destroy(records);
        controller.restart().start().resume();
        // the student has walked to the library
        stub.location.ShadowAMapLocationClient.setPosition(30.2861, 120.1402, "浙江省", "杭州市", "西湖区", "留和路");
        // The position set after returning must still reach the screen; the stored values below
        // prove it was taken up.
        advance(0);
        com.google.gson.JsonObject signed = sign(sign);
        assertEquals("杭州市西湖区留和路", signed.get("address").getAsString());
        assertEquals("120.1402", signed.get("longitude").getAsString());
        assertEquals("30.2861", signed.get("latitude").getAsString());
        destroy(controller);
        stub.location.ShadowAMapLocationClient.reset();
    }

    @Test
    public void leaveSchoolStatisticsOpensByItsIntent() {
        // nothing in the app opens it: started by its manifest entry
        ActivityController<SchoolStatisticsActivity> controller = org.robolectric.Robolectric.buildActivity(SchoolStatisticsActivity.class,
                new Intent(app(), SchoolStatisticsActivity.class)).setup();
        assertEquals("离校统计", ((TextView) controller.get().findViewById(R.id.title_middle)).getText().toString());
        // The back arrow in the title finishes the screen.
        LeaveTest.tap(controller.get().findViewById(R.id.title_left_img));
        assertTrue(controller.get().isFinishing());
        destroy(controller);
    }

    @Test
    public void myAttendanceByMonthAndStatus() {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "我的考勤");
        ActivityController<SignStudentDetailActivity> record = openScreen(SignStudentDetailActivity.class);
        final SignStudentDetailActivity screen = record.get();
        // the month picker: 2026年11月
        LeaveTest.tap(screen.findViewById(R.id.tv_teacher_cunces_time));
        View picker = shadowOf(app()).getLatestPopupWindow().getContentView();
        ScrollerNumberPicker years = (ScrollerNumberPicker) picker.findViewById(R.id.picker_year);
        // The year index is 15 plus 2026 minus the current year, which puts 2026 at index 15 when
        // the current year is 2026. In 2027 the index would be 14.
        years.setDefault(15 + 2026 - java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        ((ScrollerNumberPicker) picker.findViewById(R.id.picker_month)).setDefault(10);
        LeaveTest.tap(picker.findViewById(R.id.tvbtn_right));
        assertEquals("2026年11月", ((TextView) screen.findViewById(R.id.tv_teacher_cunces_time)).getText().toString());
        // The lesson list for the chosen month fills asynchronously, so the test waits for one of
        // its lessons.
        waitUntil("the month's counts", new Check() {
            @Override
            public boolean holds() {
                return texts(screen).contains("大学英语（第5-6节）");
            }
        });
        // 迟到 2, 缺勤 1, 早退 0, 未打卡 0, 请假 1 (the approved leave of 2026-11-20)
        List<String> tabs = texts(screen);
        // In texts each tab's label is followed by its count, so the two entries starting at the
        // label are compared.
        assertEquals(java.util.Arrays.asList("迟到", "2"), tabs.subList(tabs.indexOf("迟到"), tabs.indexOf("迟到") + 2));
        assertEquals(java.util.Arrays.asList("缺勤", "1"), tabs.subList(tabs.indexOf("缺勤"), tabs.indexOf("缺勤") + 2));
        assertEquals(java.util.Arrays.asList("请假", "1"), tabs.subList(tabs.indexOf("请假"), tabs.indexOf("请假") + 2));
        View tab = StartTest.findText(screen.findViewById(R.id.vpi_detail), "请假");
        // Climbs until the grandparent is the HorizontalScrollView, which leaves the tab view
        // itself in the indicator strip.
        while (!(tab.getParent().getParent() instanceof android.widget.HorizontalScrollView)) {
            tab = (View) tab.getParent();
        }
        LeaveTest.tap(tab);
        LeaveTest.tapRow(screen, "2026-11-20 08:00 至 2026-11-20 12:00");
        // The leave row starts the leave detail screen with the leave id as a string extra.
        Intent leave = shadowOf(app()).getNextStartedActivity();
        assertEquals(AskForDetailActivity.class.getName(), leave.getComponent().getClassName());
        assertEquals("502", leave.getStringExtra("KEY_LEAVE_ID"));
        destroy(record);
    }

    @Test
    public void scanAttendanceShowsTheFormsRecords() throws Exception {
        openFromMore("扫码考勤");
        ActivityController<AttenceActivity> forms = openScreen(AttenceActivity.class);
        waitForText(forms.get(), "晚自习考勤");
        assertTrue(texts(forms.get()).contains("周末返校考勤"));
        // check in to tonight's roll call with the scan icon of the list
        LeaveTest.tap(forms.get().findViewById(R.id.title_right_img));
        // A roll call code for room R701B at the current time, but naming another host, must be
        // refused.
        LeaveTest.scan(LeaveTest.rollCallCode("R701B", System.currentTimeMillis()).replace("api.service.example", "elsewhere.example"));
        waitUntil("a code naming another server refused", new Check() {
            @Override
            public boolean holds() {
                // This toast uses a custom view, so its text is read from tv_toast instead of
                // through getTextOfLatestToast.
                return ShadowToast.getLatestToast() != null && "无法识别二维码".equals(
                        ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
            }
        });
        LeaveTest.tap(forms.get().findViewById(R.id.title_right_img));
        LeaveTest.scan(LeaveTest.rollCallCode("R701B", System.currentTimeMillis()));
        waitUntil("the check-in", new Check() {
            @Override
            public boolean holds() {
                // The check-in counts as stored once cusAttnRecords holds four entries.
                return server.store.getAsJsonArray("cusAttnRecords").size() == 4;
            }
        });
        LeaveTest.tapRow(forms.get(), "晚自习考勤");
        ActivityController<AttenceListActivity> records = openScreen(AttenceListActivity.class);
        // The form's record list shows the counts as label and number, such as all 3, with 2
        // normal and 1 late.
        waitForText(records.get(), "全部:3");
        assertTrue(texts(records.get()).contains("正常:2"));
        assertTrue(texts(records.get()).contains("迟到:1"));
        // The record times appear once the list's data arrive, so the test waits for the first
        // one.
        waitForText(records.get(), "2026-12-16 19:12:40");
        assertTrue(texts(records.get()).contains("2026-12-17 19:02:11"));
        destroy(records);
        destroy(forms);
    }
}
