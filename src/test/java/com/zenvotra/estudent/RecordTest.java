/*
 * Drives the student app under Robolectric through five record features: exam scores picked on a
 * wheel, the principal's mailbox (writing, attaching a photo, the length rule, reading a reply,
 * opening from a push notification), the teacher questionnaire, the dorm hygiene check and the
 * conduct record. Each test starts from the home screen through the MainTest or InternshipTest
 * helpers. It then polls Check conditions until the server's answers show, taps views found by id
 * or by their exact text, and asserts on toasts or on the JSON the server's store kept. The static
 * helpers mailbox, compose, listShowing and choose find views by walking the view tree from a
 * visible text.
 */
package com.zenvotra.estudent;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velvatra.common.widget.wheelview.WheelView;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.GradeStudentDataActivity;
import com.zenvotra.estudent.ui.home.PrincipalMailActivity;
import com.zenvotra.estudent.ui.home.PrincipalMailboxDetailActivity;
import com.zenvotra.estudent.ui.home.PrincipalMailboxListActivity;
import com.zenvotra.estudent.ui.home.jljc.ClassAllSelectActivity;
import com.zenvotra.estudent.ui.home.jljc.ClassStuActivity;
import com.zenvotra.estudent.ui.home.jljc.JilvCheckActivity;
import com.zenvotra.estudent.ui.home.jljc.JilvRecordDetaiActivity;
import com.zenvotra.estudent.ui.home.jljc.JilvResultListActivity;
import com.zenvotra.estudent.ui.home.jljc.JilvTypeListActivity;
import com.zenvotra.estudent.ui.home.jljc.LiveRecordActivity;
import com.zenvotra.estudent.ui.home.mail.NewPrincipalMailboxListActivity;
import com.zenvotra.estudent.ui.home.teachingevaluation.EvaluateTeacherListActivity;
import com.zenvotra.estudent.ui.home.teachingevaluation.QuestionAndDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exam scores, the principal's mailbox, teacher evaluation, hygiene checks, conduct records. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest extends AppTestBase {

    /**
     * The application points Qiniu's zone query at the stand-in when it is created, which for the
     * first test of a run is before the stand-in is up: point it again now that it is.
     */
    @Test
    public void examPickedOnTheWheelShowsItsScores() {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "考试成绩");
        // The function tap only asks for the grade screen to start; openScreen hands back its
        // controller, and this test keeps just the activity.
        final GradeStudentDataActivity grade = openScreen(GradeStudentDataActivity.class).get();
        // The scores arrive asynchronously, so the test polls until both the first exam's name and
        // one of its scores are on screen rather than asserting straight after the tap.
        waitUntil("the first exam's scores", new Check() {
            @Override
            public boolean holds() {
                return texts(grade).contains("2021-2022学年第一学期期中考试") && texts(grade).contains("86");
            }
        });
        // Tapping the time field shows the exam picker as a PopupWindow, which the shadow
        // application reports as its latest popup.
        grade.findViewById(R.id.grade_time_tv).performClick();
        PopupWindow picker = shadowOf(app()).getLatestPopupWindow();
        WheelView exams = (WheelView) picker.getContentView().findViewById(R.id.wheelp1);
        // the student's two exams, not another student's
        assertEquals(2, exams.getViewAdapter().getItemsCount());
        // Index 1 is the second of the two exams; positive_class confirms the wheel's choice, and
        // the screen then loads that exam's scores.
        exams.setCurrentItem(1);
        picker.getContentView().findViewById(R.id.positive_class).performClick();
        waitUntil("the second exam's scores", new Check() {
            @Override
            public boolean holds() {
                // All three texts must show together, so an absence mark alone or the old exam's
                // score alone does not end the wait.
                return texts(grade).contains("2021-2022学年第一学期期末考试") && texts(grade).contains("缺考") && texts(grade).contains("95");
            }
        });
        // grade_right_iv steps to the next exam; from the second of two exams there is none, so
        // the screen only shows a toast.
        grade.findViewById(R.id.grade_right_iv).performClick();
        // Lets the main thread run the queued work that posts the toast before ShadowToast is
        // asked.
        advance(100);
        assertTrue(ShadowToast.showedToast("暂无更多成绩数据"));
    }

    /** The mailbox, from 更多 on the home page. */
    static NewPrincipalMailboxListActivity mailbox() {
        NewMainActivity main = MainTest.home();
        InternshipTest.openModule(main, "校长信箱");
        final NewPrincipalMailboxListActivity box = openScreen(NewPrincipalMailboxListActivity.class).get();
        // Waits for a known letter title so every caller gets a list that has finished loading.
        waitUntil("the letters", new Check() {
            @Override
            public boolean holds() {
                return texts(box).contains("图书馆开放时间");
            }
        });
        return box;
    }

    /**
     * Opens the writing screen from the mailbox's title-bar button and fills in the title and
     * body. It returns the controller, not the activity, so the caller can tick options, send, and
     * destroy it once it has finished.
     */
    static ActivityController<PrincipalMailActivity> compose(NewPrincipalMailboxListActivity box, String title, String text) {
        box.findViewById(R.id.title_right_img).performClick();
        ActivityController<PrincipalMailActivity> controller = openScreen(PrincipalMailActivity.class);
        ((EditText) controller.get().findViewById(R.id.edt_feed_title)).setText(title);
        ((EditText) controller.get().findViewById(R.id.edt_feed_content)).setText(text);
        return controller;
    }

    @Test
    public void letterIsSentToThePrincipal() {
        // Both texts are longer than fifteen characters, so the length rule checked in
        // letterUnderFifteenCharactersIsNotSent lets this letter through.
        final ActivityController<PrincipalMailActivity> letter = compose(mailbox(), "宿舍热水供应", "三号宿舍楼晚上十点以后经常没有热水，希望能够延长供应时间。");
        ((CheckBox) letter.get().findViewById(R.id.cbx_anonymity)).setChecked(true);
        letter.get().findViewById(R.id.title_right_btn).performClick();
        // Sending finishes the writing screen, so waiting for the finish means the server has
        // answered.
        waitUntilFinished("the letter sent", letter.get());
        // Destroying the finished controller completes its lifecycle before the store is read.
        destroy(letter);
        assertTrue(ShadowToast.showedToast("提交成功"));
        // Two letters are in the store before this one (both show in
        // mailboxNotificationOpensEveryLetter), so the new letter is appended at index 2.
        JsonObject sent = server.store.getAsJsonArray("letters").get(2).getAsJsonObject();
        assertEquals("宿舍热水供应", sent.get("title").getAsString());
        assertEquals("三号宿舍楼晚上十点以后经常没有热水，希望能够延长供应时间。", sent.get("content").getAsString());
        // The ticked anonymity box reaches the server as the number 1.
        assertEquals(1, sent.get("anonymous").getAsInt());
    }

    @Test
    public void letterWithAPhotoLinksItOnTheMediaHost() throws Exception {
        final ActivityController<PrincipalMailActivity> letter = compose(mailbox(), "自习室照明", "图书馆三楼自习室有两盏灯坏了，晚上看书很吃力，请尽快维修。");
        // the add cell opens the picker; a picture from the gallery
        androidx.recyclerview.widget.RecyclerView cells = (androidx.recyclerview.widget.RecyclerView) letter.get().findViewById(R.id.rv_img_upload);
        // A RecyclerView that is not attached to a window creates no item views, so it is measured
        // exactly at 1080 by 400 and laid out by hand; without this getChildAt(0) returns null.
        cells.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 1080, 400);
        // The first cell of the empty upload grid is the add cell; tapping its image shows the
        // picture picker popup.
        cells.getChildAt(0).findViewById(R.id.iv_image).performClick();
        com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow picker =
                (com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow) shadowOf(app()).getLatestPopupWindow();
        // A real file is needed because the bytes are uploaded and compared later; a 16 by 16
        // bitmap filled with one colour, saved as JPEG at quality 90, is enough.
        java.io.File picture = new java.io.File(app().getExternalFilesDir(null), "lamp.jpg");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffcc00);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Calls the picker's selection callback directly with the file's path, in place of going
        // through a gallery.
        picker.onPictuerSelected(java.util.Collections.singletonList(picture.getPath()));
        letter.get().findViewById(R.id.title_right_btn).performClick();
        waitUntilFinished("the letter sent", letter.get());
        destroy(letter);
        // the photo went to Qiniu and the letter links it on the media host, which the setting points here
        String link = server.store.getAsJsonArray("letters").get(2).getAsJsonObject().get("imgUrl").getAsString();
        // The message argument puts the actual link in the failure report.
        assertTrue(link, link.startsWith("http://" + server.host() + "/"));
        // Fetching the link and comparing it with the file on disk byte for byte shows the photo
        // came back through the media host unchanged.
        try (java.io.InputStream in = new java.net.URL(link).openStream()) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(picture.toPath()), in.readAllBytes()));
        }
    }

    @Test
    public void letterUnderFifteenCharactersIsNotSent() {
        // The body has six characters and the title two, so either count is below fifteen.
        PrincipalMailActivity letter = compose(mailbox(), "热水", "晚上没有热水").get();
        letter.findViewById(R.id.title_right_btn).performClick();
        // Half a second is enough time for a send to have been attempted if the rule had let it
        // through.
        advance(500);
        assertEquals("字数不能小于15!", ShadowToast.getTextOfLatestToast());
        // The writing screen stays open so the text can be corrected.
        assertFalse(letter.isFinishing());
        // The request log holds entries as method and path strings, so the absence of this exact
        // entry means the letter was never posted.
        assertFalse(server.requests.contains("POST /eschool/api/other/v0.1/mailbox"));
    }

    @Test
    public void repliedLetterShowsThePrincipalsReply() {
        NewPrincipalMailboxListActivity box = mailbox();
        // Tapping the tab's text moves the pager to the replied page; advance(0) runs the posted
        // page change.
        StartTest.findText(box.findViewById(R.id.tab_indicator), "校长已回复").performClick();
        advance(0);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) box.findViewById(R.id.view_pager)).getCurrentItem());
        // The anonymous Check class needs a final reference to the mailbox.
        final NewPrincipalMailboxListActivity mailbox = box;
        waitUntil("the replied letters", new Check() {
            @Override
            public boolean holds() {
                return texts(mailbox).contains("食堂饭菜价格");
            }
        });
        // Each pager page has its own list, so the row is tapped in the list that actually shows
        // this title.
        InternshipTest.tapItem(listShowing(box, "食堂饭菜价格"), "食堂饭菜价格");
        final PrincipalMailboxDetailActivity detail = openScreen(PrincipalMailboxDetailActivity.class).get();
        waitUntil("the reply", new Check() {
            @Override
            public boolean holds() {
                // Both the reply text and the replier's name must be loaded before the detail is
                // checked.
                return texts(detail).contains("已责成后勤处调查核实，下周公示结果。") && texts(detail).contains("张校长");
            }
        });
        // The detail also repeats the student's original letter under the reply.
        assertTrue(texts(detail).contains("二食堂的饭菜最近涨价较多，希望学校能关注一下学生的伙食负担。"));
    }

    /** The list (of the pager's pages) that shows a text. */
    static android.widget.AdapterView<?> listShowing(android.app.Activity activity, String text) {
        // findText returns the first view in tree order whose whole text matches; the loop then
        // climbs parents until it reaches the AdapterView that owns that row. With no matching
        // text, found is null and the climb throws NullPointerException, which fails the test.
        android.view.View found = StartTest.findText(activity.getWindow().getDecorView(), text);
        while (!(found instanceof android.widget.AdapterView)) {
            found = (android.view.View) found.getParent();
        }
        return (android.widget.AdapterView<?>) found;
    }

    /** Ticks an option of a question on the questionnaire. */
    static void choose(android.app.Activity form, String question, String option) {
        // The question text is searched only inside rv_detail, and its parent is taken as that
        // question's item.
        android.view.View title = StartTest.findText(form.findViewById(R.id.rv_detail), question);
        android.view.ViewGroup item = (android.view.ViewGroup) title.getParent();
        // Searching for the option inside this item's own rv_options keeps an option with the same
        // label under another question from being ticked.
        android.view.View options = item.findViewById(R.id.rv_options);
        StartTest.findText(options, option).performClick();
        // Runs the click's posted work so the tick is applied before the next question is
        // answered.
        advance(0);
    }

    @Test
    public void teacherIsEvaluatedWithTheQuestionnaire() {
        NewMainActivity main = MainTest.home();
        InternshipTest.openModule(main, "评教");
        // The evaluation list opens from the 评教 module on the home page and loads the teachers
        // still to be rated.
        final EvaluateTeacherListActivity list = openScreen(EvaluateTeacherListActivity.class).get();
        waitUntil("the teachers to evaluate", new Check() {
            @Override
            public boolean holds() {
                return texts(list).contains("陈立新");
            }
        });
        // 刘芳 is evaluated already
        assertFalse(texts(list).contains("刘芳"));
        ((android.view.View) StartTest.findText(list.findViewById(R.id.rv_list), "陈立新").getParent()).findViewById(R.id.button).performClick();
        final ActivityController<QuestionAndDetailActivity> form = openScreen(QuestionAndDetailActivity.class);
        waitUntil("the questionnaire", new Check() {
            @Override
            public boolean holds() {
                return texts(form.get()).contains("按时上下课");
            }
        });
        // The questionnaire's heading names the teacher chosen in the list.
        assertTrue(texts(form.get()).contains("评价陈立新老师"));
        choose(form.get(), "讲课清楚易懂", "非常好");
        choose(form.get(), "按时上下课", "较好");
        ((EditText) form.get().findViewById(R.id.et_suggestion)).setText("希望多安排上机练习");
        form.get().findViewById(R.id.tv_bar_right).performClick();
        waitUntilFinished("the evaluation sent", form.get());
        destroy(form);
        // Index 1, because the store already holds the evaluation of the teacher who was missing
        // from the list.
        JsonObject record = server.store.getAsJsonArray("evaluations").get(1).getAsJsonObject();
        assertEquals("20011", record.get("teacherId").getAsString());
        // The total is computed by the app from the two chosen options and sent alongside the
        // answers.
        assertEquals(9, record.get("scoreTotal").getAsInt());
        assertEquals("希望多安排上机练习", record.get("suggestion").getAsString());
        // Compared as exact JSON text, so both the question order and the field names must match:
        // one questionId and optionId pair for each answered question.
        assertEquals("[{\"questionId\":\"q1\",\"optionId\":\"q1a\"},{\"questionId\":\"q2\",\"optionId\":\"q2b\"}]", record.get("answers").toString());
    }

    @Test
    public void dormCheckIsRecordedWithAPhoto() throws Exception {
        NewMainActivity main = MainTest.home();
        InternshipTest.openModule(main, "卫生检查");
        final ClassAllSelectActivity classes = openScreen(ClassAllSelectActivity.class).get();
        waitUntil("the classes", new Check() {
            @Override
            public boolean holds() {
                return texts(classes).contains("会计2109班");
            }
        });
        // Choosing a class does not open a new screen; the kinds of check arrive in a popup.
        InternshipTest.tapItem(listShowing(classes, "会计2109班"), "会计2109班");
        // The popup is null or still empty until the kinds load, hence both checks.
        waitUntil("the kinds of check", new Check() {
            @Override
            public boolean holds() {
                PopupWindow kinds = shadowOf(app()).getLatestPopupWindow();
                return kinds != null && StartTest.findText(kinds.getContentView(), "宿舍卫生") != null;
            }
        });
        // The kinds are a grid inside the popup, and tapItem picks the cell that shows the text.
        android.widget.AdapterView<?> kinds = (android.widget.AdapterView<?>) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.jilv_gridview);
        InternshipTest.tapItem(kinds, "宿舍卫生");
        final ActivityController<LiveRecordActivity> check = openScreen(LiveRecordActivity.class);
        waitUntil("the items of the check", new Check() {
            @Override
            public boolean holds() {
                return texts(check.get()).contains("垃圾未倒");
            }
        });
        assertTrue(texts(check.get()).contains("宿舍卫生检查"));
        // Ticks one item of the check by its text inside the list's row layout.
        InternshipTest.tapRow(check.get().findViewById(R.id.live_record_List), "垃圾未倒", R.id.live_record_item);
        ((EditText) check.get().findViewById(R.id.live_record_scoe)).setText("2");
        ((EditText) check.get().findViewById(R.id.live_record_mark)).setText("302室垃圾未倒");
        ((android.widget.AdapterView<?>) check.get().findViewById(R.id.gridview_add)).getChildAt(0).findViewById(R.id.child_iv).performClick();
        InternshipTest.pickPhoto("dorm.png");
        check.get().findViewById(R.id.title_right_btn).performClick();
        waitUntilFinished("the check sent", check.get());
        destroy(check);
        // No hygiene check was stored before, so this is index 0.
        JsonObject saved = server.store.getAsJsonArray("hygieneChecks").get(0).getAsJsonObject();
        assertEquals("c9", saved.get("classId").getAsString());
        assertEquals("h1", saved.get("dicId").getAsString());
        // value is a JSON string mapping each item's id to "0" or "1"; both sides are parsed so
        // that key order does not matter. Only one item was ticked, and only h13 carries "1".
        assertEquals(com.google.gson.JsonParser.parseString("{\"h11\":\"0\",\"h12\":\"0\",\"h13\":\"1\"}"), com.google.gson.JsonParser.parseString(saved.get("value").getAsString()));
        assertEquals("2", saved.get("deScore").getAsString());
        assertEquals("302室垃圾未倒", saved.get("remark").getAsString());
        String photo = saved.get("picUrls").getAsString();
        // The saved URL ends in the uploaded file's name: for a URL ending "/x.png" the key looked
        // up is "x.png".
        assertTrue(server.uploads.containsKey(photo.substring(photo.lastIndexOf('/') + 1)));
    }

    @Test
    public void conductEventIsRecordedAndListed() {
        NewMainActivity main = MainTest.home();
        InternshipTest.openModule(main, "纪律记录");
        final JilvTypeListActivity kinds = openScreen(JilvTypeListActivity.class).get();
        waitUntil("the kinds of conduct", new Check() {
            @Override
            public boolean holds() {
                return texts(kinds).contains("迟到") && texts(kinds).contains("好人好事");
            }
        });
        // The kind is chosen by its row, and the record form opens for that kind.
        InternshipTest.tapRow(kinds.findViewById(R.id.mylist_jirv), "迟到", R.id.jilv_type_item);
        final ActivityController<JilvCheckActivity> record = openScreen(JilvCheckActivity.class);
        JilvCheckActivity form = record.get();
        // the class, from the list of classes, which hands it back
        form.findViewById(R.id.jilv_class_tv).performClick();
        // The class field opens the class list as a screen of its own, which returns the chosen
        // class to the form.
        final ActivityController<ClassAllSelectActivity> classes = openScreen(ClassAllSelectActivity.class);
        waitUntil("the classes", new Check() {
            @Override
            public boolean holds() {
                return texts(classes.get()).contains("会计2109班");
            }
        });
        InternshipTest.tapItem(listShowing(classes.get(), "会计2109班"), "会计2109班");
        // Choosing a class finishes the list, which gives the form its result.
        assertTrue(classes.get().isFinishing());
        destroy(classes);
        // the student of that class
        form.findViewById(R.id.jilv_stu_tv).performClick();
        final ActivityController<ClassStuActivity> students = openScreen(ClassStuActivity.class);
        waitUntil("the class's students", new Check() {
            @Override
            public boolean holds() {
                return texts(students.get()).contains("王小红");
            }
        });
        // Only the chosen class's students are listed, so a student of another class does not
        // appear.
        assertFalse(texts(students.get()).contains("李明"));
        InternshipTest.tapItem(listShowing(students.get(), "王小红"), "王小红");
        assertTrue(students.get().isFinishing());
        destroy(students);
        // today, on the date wheels
        form.findViewById(R.id.jilv_date_tv).performClick();
        // The date wheels open on today, and confirming them unchanged is why checkTime equals
        // today's date below.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.positive_class).performClick();
        // what happened, among the kind's items
        form.findViewById(R.id.jilv_type_tv).performClick();
        // The kind's items load into a popup after the tap, so the test polls for one of them.
        waitUntil("the kind's items", new Check() {
            @Override
            public boolean holds() {
                PopupWindow items = shadowOf(app()).getLatestPopupWindow();
                return StartTest.findText(items.getContentView(), "迟到10分钟以上") != null;
            }
        });
        android.view.View items = shadowOf(app()).getLatestPopupWindow().getContentView();
        InternshipTest.tapRow(items, "迟到10分钟以上", R.id.live_record_item);
        // tvbtn_right confirms the ticked item and fills the form's field.
        items.findViewById(R.id.tvbtn_right).performClick();
        assertTrue(texts(form).contains("会计2109班"));
        assertTrue(texts(form).contains("王小红"));
        assertTrue(texts(form).contains("迟到10分钟以上"));
        ((EditText) form.findViewById(R.id.jilv_edit)).setText("早自习迟到");
        // Resets the click guard's last-click time, so the send tap just after the earlier taps is
        // not dropped as a double click.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        form.findViewById(R.id.title_right_btn).performClick();
        waitUntilFinished("the record sent", record.get());
        destroy(record);
        JsonObject saved = server.store.getAsJsonArray("conductRecords").get(0).getAsJsonObject();
        // 10095 is the id of the student chosen in the class list.
        assertEquals("10095", saved.get("userId").getAsString());
        assertEquals("j12", saved.get("dicLevel2").getAsString());
        // The date is sent as yyyy-MM-dd text and compared with today's date formatted the same
        // way.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), saved.get("checkTime").getAsString());
        assertEquals("早自习迟到", saved.get("remark").getAsString());
        // the results of the month, and the record's detail
        kinds.findViewById(R.id.record_lin).performClick();
        final JilvResultListActivity results = openScreen(JilvResultListActivity.class).get();
        waitUntil("the month's records", new Check() {
            @Override
            public boolean holds() {
                // The record shows with its deduction as a negative score.
                return texts(results).contains("王小红") && texts(results).contains("-2");
            }
        });
        // Tapping the student's row opens the record's detail, which shows the remark and the
        // teacher who recorded it.
        InternshipTest.tapItem(results.getListView(), "王小红");
        JilvRecordDetaiActivity detail = openScreen(JilvRecordDetaiActivity.class).get();
        assertTrue(texts(detail).contains("早自习迟到"));
        assertTrue(texts(detail).contains("吴老师"));
    }

    @Test
    public void mailboxNotificationOpensEveryLetter() {
        // The user must be logged in and on the home screen before the notification is handled.
        MainTest.home();
        // the principal replied: the push service hands over the tapped notification
        android.content.Intent opened = new android.content.Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        // The broadcast is limited to the app's package, and the action code inside the JSON extra
        // selects the mailbox.
        opened.setPackage(app().getPackageName());
        opened.putExtra("cn.jpush.android.EXTRA", "{\"action\":\"XZXX\"}");
        app().sendBroadcast(opened);
        advance(0);
        // The notification opens the plain list of every letter rather than the tabbed mailbox.
        final PrincipalMailboxListActivity letters = openScreen(PrincipalMailboxListActivity.class).get();
        waitUntil("every letter", new Check() {
            @Override
            public boolean holds() {
                return texts(letters).contains("图书馆开放时间") && texts(letters).contains("食堂饭菜价格");
            }
        });
        InternshipTest.tapItem(letters.getListView(), "图书馆开放时间");
        final PrincipalMailboxDetailActivity detail = openScreen(PrincipalMailboxDetailActivity.class).get();
        waitUntil("the letter", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("考试周期间希望图书馆能延长开放时间到晚上十一点。");
            }
        });
        // The letter was written anonymously, and the detail says so.
        assertTrue(texts(detail).contains("匿名"));
        // This letter has no reply, so the reply section is hidden.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.reply_ll).getVisibility());
    }
}
