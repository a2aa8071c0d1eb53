/*
 * Robolectric tests of the job offer, campus information and new-student registration modules.
 * They are reached through the home page's 更多 window, or, for screens nothing opens, started
 * directly after LoginTest.logIn. openFromMore goes through MainTest.home, offerTab and tapOffer
 * find and click an offer by title using position, and nextTap clears both click debounce timers
 * before a guarded tap. pickFromLatestList with findList chooses a row in a popup list. Results
 * are checked through toasts, screen texts and the server's JSON store, whose jobApplications and
 * welcomeReports arrays applications and report read, and which one test edits before its screen
 * loads.
 */
package com.zenvotra.estudent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.http.model.HomeFunctions;
import com.velvatra.common.http.model.JobsResp;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.zenvotra.estudent.bean.TestDataEntity;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.college.AdmissionDataActivity;
import com.zenvotra.estudent.ui.college.AdmissionIntroActivity;
import com.zenvotra.estudent.ui.college.AdmissionTestActivity;
import com.zenvotra.estudent.ui.fragment.TakeOfferFragment;
import com.zenvotra.estudent.ui.home.CollegeCenterActivity;
import com.zenvotra.estudent.ui.home.JobsEntryActivity;
import com.zenvotra.estudent.ui.home.ShopWebStudentActivity;
import com.zenvotra.estudent.ui.home.StudentInformationWebActivity;
import com.zenvotra.estudent.ui.home.TakeOfferListActivity;
import com.zenvotra.estudent.ui.home.UseRecruitmentActivity;
import com.zenvotra.estudent.ui.home.WelcomeStudentActivity;
import com.zenvotra.estudent.ui.home.WelcomeStudentDataActivity;
import com.zenvotra.estudent.ui.home.WelcomeStudentProcessActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job offers and applying, campus information and the major-interest test, new-student registration. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest extends AppTestBase {

    /** Logs in and opens a module from the 更多 window of the home page, as a person does. */
    static void openFromMore(String name) {
        // home logs in as the seed student 20210101 and waits for the home grid, so every module
        // opened here runs under account 10001.
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "更多");
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(more);
        // The module grid lives inside the popup's content view, not in the activity's view
        // hierarchy.
        final AdapterView<?> grid = (AdapterView<?>) more.getContentView().findViewById(R.id.all_func_gridview);
        waitUntil("the modules in 更多", new Check() {
            @Override
            public boolean holds() {
                // The grid can be shown empty, so polling for a non-zero count avoids searching
                // before its items are bound.
                return grid.getCount() > 0;
            }
        });
        for (int i = 0; i < grid.getCount(); i++) {
            // Matching on the adapter's HomeFunction name rather than on child views finds a
            // module even when its cell is not laid out.
            if (name.equals(((HomeFunctions.HomeFunction) grid.getItemAtPosition(i)).getName())) {
                NoDoubleClickUtils.initLastClickTime();
                // A view is built from the adapter for the click because position i may have no
                // child view, and the position is also passed as the id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                advance(0);
                return;
            }
        }
        throw new AssertionError(name + " not in 更多");
    }

    /** The fragment of the offers tab with the given query type (1 兼职, 2 实习, 3 就业). */
    static TakeOfferFragment offerTab(FragmentActivity list, int type) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // The query type is read from each fragment's arguments, and only fragments already
            // added to the manager are seen, so the tab must have been created first.
            if (f instanceof TakeOfferFragment && f.getArguments().getInt("KEY_QUERY_TYPE") == type) {
                return (TakeOfferFragment) f;
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    /** Waits for the offer with the title in a tab and taps it. */
    static void tapOffer(final TakeOfferFragment tab, final String title) {
        waitUntil("the offer " + title, new Check() {
            @Override
            public boolean holds() {
                // position returns -1 until the adapter holds an offer with this exact title.
                return position(tab.getListView(), title) >= 0;
            }
        });
        int i = position(tab.getListView(), title);
        NoDoubleClickUtils.initLastClickTime();
        // A null view is passed, and the list's listener gets position i and id i.
        tab.getListView().performItemClick(null, i, i);
    }

    private static int position(AdapterView<?> list, String title) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // The null check makes a list that has no adapter yet report -1 instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not JobsResp are skipped, and titles must match exactly.
            if (item instanceof JobsResp && title.equals(((JobsResp) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** A person's taps are more than BtnClickUtils' half second apart. */
    static void nextTap() throws Exception {
        // BtnClickUtils keeps its last click time in a private static field, so it is reached by
        // reflection.
        java.lang.reflect.Field last = com.velvatra.common.utils.BtnClickUtils.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        // The null receiver works because the field is static, and zero puts the last click far
        // enough in the past that the next tap counts.
        last.setLong(null, 0L);
        NoDoubleClickUtils.initLastClickTime();
    }

    private static int applications(String jobId, String accountId) {
        int n = 0;
        // Only entries for this job by this account are counted. In the apply test the detail
        // already shows one applicant before applying, so the count for 503 and 10001 becomes 1
        // while the screen's total goes from 1 to 2.
        for (JsonElement e : server.store.getAsJsonArray("jobApplications")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("jobId").getAsString().equals(jobId) && a.get("accountId").getAsString().equals(accountId)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ job offers

    @Test
    public void applyForAnOfferFromTheList() throws Exception {
        openFromMore("实习招聘");
        final TakeOfferListActivity list = open(TakeOfferListActivity.class);
        // a swipe to the 实习 tab, which lists only the internships
        ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        advance(0);
        TakeOfferFragment practice = offerTab(list, 2);
        tapOffer(practice, "软件测试实习生");
        // The internship must not appear in the type 1 tab.
        assertEquals(-1, position(offerTab(list, 1).getListView(), "软件测试实习生"));
        // The activity is built here rather than through open so the controller can later drive
        // the detail through its lifecycle.
        ActivityController<UseRecruitmentActivity> detailController = Robolectric.buildActivity(UseRecruitmentActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        final UseRecruitmentActivity detail = detailController.get();
        waitUntil("the offer's detail", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("云川信息科技有限公司") && texts(detail).contains("立即报名");
            }
        });
        // Before applying, the offer shows five places and one applicant.
        assertTrue(texts(detail).contains("招聘5人/报名1人"));
        detail.findViewById(R.id.btn_recruit_send).performClick();
        final JobsEntryActivity entry = open(JobsEntryActivity.class);
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_reason)).setText("想在测试岗位锻炼自己");
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_resume)).setText("软件技术专业，做过课程项目的测试");
        // Without clearing the debounce timers, the submit could be ignored as too close to the
        // previous tap.
        nextTap();
        // rightClick is the title bar's right action, called directly with no view.
        entry.rightClick(null);
        waitUntil("the application", new Check() {
            @Override
            public boolean holds() {
                return applications("503", "10001") == 1;
            }
        });
        waitUntilFinished("the entry screen to close", entry);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // back on the detail, which reloads and shows the application
        detailController.pause().stop().restart().start().resume();
        waitUntil("the applied state", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("已经报名") && texts(detail).contains("招聘5人/报名2人");
            }
        });
        // After applying, the apply button is disabled.
        assertFalse(detail.findViewById(R.id.btn_recruit_send).isEnabled());
    }

    @Test
    public void applyingNeedsReasonAndResume() throws Exception {
        LoginTest.logIn();
        // The screen is started directly for offer 501 with only the resume filled in, so the
        // reason check is hit first.
        JobsEntryActivity entry = start(JobsEntryActivity.class,
                new android.content.Intent(app(), JobsEntryActivity.class).putExtra("KEY_ID", "501"));
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_resume)).setText("简历");
        nextTap();
        entry.rightClick(null);
        advance(0);
        // The reason is checked before the resume.
        assertEquals("请填写报名理由", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_reason)).setText("理由");
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_resume)).setText("");
        // Now the reason is set and the resume emptied, so the second check fires.
        nextTap();
        entry.rightClick(null);
        advance(0);
        assertEquals("请填写个人简历", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt stored an application.
        assertEquals(0, applications("501", "10001"));
    }

    // ------------------------------------------------------------------ campus information

    @Test
    public void campusInformationAndTheInterestTest() throws Exception {
        openFromMore("校园资讯");
        CollegeCenterActivity college = open(CollegeCenterActivity.class);
        AdapterView<?> grid = (AdapterView<?>) college.findViewById(R.id.college_gridview);
        // Eight campus cells are expected.
        assertEquals(8, grid.getCount());
        // a campus page opens in the web screen
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        // Cell 0 starts DetailWebActivity with its title and page address as extras.
        android.content.Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(DetailWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("学校介绍", page.getStringExtra("KEY_TITLE"));
        // Only the path is checked, since the host comes from the test server.
        assertTrue(page.getStringExtra("KEY_URL").endsWith("/xueyuan_jiesao.html"));
        // the fourth cell is the test
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        // Cell 3 opens the intro screen, whose start button leads to the test.
        AdmissionIntroActivity intro = open(AdmissionIntroActivity.class);
        intro.findViewById(R.id.btn_start).performClick();
        AdmissionTestActivity test = open(AdmissionTestActivity.class);
        // the answers that score: every S question, nine E and eight C ones, nothing else
        List<TestDataEntity> problems = new Gson().fromJson(new java.io.InputStreamReader(app().getAssets().open("problem.json"), "UTF-8"),
                new TypeToken<List<TestDataEntity>>() {
                }.getType());
        // The asset holds sixty questions, and the loop below checks that the test screen shows
        // them in file order.
        assertEquals(60, problems.size());
        // wanted gives, per question type, how many questions of that type should score: none for
        // types 0 to 2, then 10, 9 and 8 for types 3 to 5.
        int[] wanted = {0, 0, 0, 10, 9, 8};
        int[] scored = new int[6];
        TextView question = (TextView) test.findViewById(R.id.tv_questions);
        for (int i = 0; i < 60; i++) {
            TestDataEntity p = problems.get(i);
            assertEquals(p.getProblem(), question.getText().toString());
            // A question scores while its type is under quota; for type 4, the first nine
            // questions of that type score and any later one does not.
            boolean score = scored[p.getType()] < wanted[p.getType()];
            if (score) {
                scored[p.getType()]++;
            }
            // yes is true exactly when score equals isAnswer, so a scoring question gets its
            // stored answer and the rest get the opposite. For example, score true with isAnswer
            // false taps btn_isno.
            boolean yes = score == p.isAnswer();
            test.findViewById(yes ? R.id.btn_isyes : R.id.btn_isno).performClick();
            // The explanation text is checked once, right after the first answer.
            if (i == 0) {
                assertEquals("说明:共60题,剩余58题。全部答完后，系统自动推荐您感兴趣的专业方向。",
                        ((TextView) test.findViewById(R.id.tv_explain)).getText().toString());
            }
        }
        // The sixtieth answer finishes the test screen and starts the result screen.
        assertTrue(test.isFinishing());
        AdmissionDataActivity result = open(AdmissionDataActivity.class);
        // Scores of 10, 9 and 8 for types 3, 4 and 5 give the SEC result.
        assertEquals("根据您的测试,分析出你是属于SEC型", ((TextView) result.findViewById(R.id.tv_data)).getText().toString());
        assertTrue(((TextView) result.findViewById(R.id.tv_data1)).getText().toString().startsWith("S(社会型)"));
        ViewGroup majors = (ViewGroup) result.findViewById(R.id.dllayout_data);
        List<String> shown = new java.util.ArrayList<String>();
        // collect gathers the texts of the majors layout in view order, so the list below must
        // match in that order.
        collect(majors, shown);
        assertEquals(java.util.Arrays.asList("轨道交通运输管理专业(安检、乘务方向)", "旅游服务与管理专业(航空航海方向)", "电子商务专业(现代学徒制)", "通信运营服务专业"),
                shown);
    }

    // ------------------------------------------------------------------ registration

    @Test
    public void newStudentSeesTheStepsAndTheirArrival() throws Exception {
        openFromMore("新生报到");
        final WelcomeStudentActivity welcome = open(WelcomeStudentActivity.class);
        waitUntil("the registration steps", new Check() {
            @Override
            public boolean holds() {
                // Both the first and the fourth step must be bound before the buttons are used.
                return texts(welcome).contains("第1步报到处") && texts(welcome).contains("第4步二级学院");
            }
        });
        nextTap();
        welcome.findViewById(R.id.welcome_student_data_btn).performClick();
        android.content.Intent page = shadowOf(app()).getNextStartedActivity();
        assertEquals(ShopWebStudentActivity.class.getName(), page.getComponent().getClassName());
        // This page address carries no token.
        assertEquals("http://" + server.host() + "/pages/offer-welcome.html", page.getStringExtra("KEY_URL"));
        welcome.findViewById(R.id.welcome_student_search_btn).performClick();
        // open takes the started WelcomeStudentProcessActivity.
        final WelcomeStudentProcessActivity arrival = open(WelcomeStudentProcessActivity.class);
        waitUntil("the arrival", new Check() {
            @Override
            public boolean holds() {
                return texts(arrival).contains("未缴费");
            }
        });
        // The arrival screen must show the seed student's record from the server.
        assertTrue(texts(arrival).containsAll(java.util.Arrays.asList("李明", "软件技术2101班", "20210101", "3-201", "陈静", "13700000001")));
    }

    /** WelcomeStudentDataActivity: nothing opens it; it reads no extras. */
    @Test
    public void dataFormSendsTheChangesForReview() throws Exception {
        LoginTest.logIn();
        ActivityController<WelcomeStudentDataActivity> controller = Robolectric.buildActivity(WelcomeStudentDataActivity.class,
                new android.content.Intent(app(), WelcomeStudentDataActivity.class)).setup();
        // The controller is kept so it can be destroyed at the end.
        final WelcomeStudentDataActivity form = controller.get();
        waitUntil("the reported data", new Check() {
            @Override
            public boolean holds() {
                // The school name field is filled from the server's report, so it marks the load
                // as done.
                return "保定第一中学".equals(((EditText) form.findViewById(R.id.student_school_name_et)).getText().toString());
            }
        });
        assertEquals("共青团员", ((TextView) form.findViewById(R.id.student_political_status_tv)).getText().toString());
        assertEquals("城镇应届", ((TextView) form.findViewById(R.id.student_type_tv)).getText().toString());
        assertEquals("男", ((TextView) form.findViewById(R.id.student_sex_tv)).getText().toString());
        // a guardian phone with letters is refused before anything is sent
        ((EditText) form.findViewById(R.id.student_guardian_phone_et)).setText("139abc");
        nextTap();
        // rightClick submits the form.
        form.rightClick(null);
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "请输入正确的监护人联系电话".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused phone leaves the stored report unchanged.
        assertEquals("13900000001", report().get("guardianPhone").getAsString());
        // pick 群众 and 四年制 from their lists, then send
        nextTap();
        // Tapping the field shows a popup list of choices.
        form.findViewById(R.id.student_political_status_tv).performClick();
        pickFromLatestList("群众");
        nextTap();
        form.findViewById(R.id.student_school_system_tv).performClick();
        pickFromLatestList("四年制");
        ((EditText) form.findViewById(R.id.student_guardian_phone_et)).setText("13911112222");
        nextTap();
        form.rightClick(null);
        // reviewStatu turns to 2 once the server has stored the submission.
        waitUntil("the report to be sent", new Check() {
            @Override
            public boolean holds() {
                return report().get("reviewStatu").getAsInt() == 2;
            }
        });
        JsonObject report = report();
        assertEquals("13911112222", report.get("guardianPhone").getAsString());
        // The chosen 群众 is stored as the number 5, while the school system is stored as its text.
        assertEquals(5, report.get("polity").getAsInt());
        assertEquals("四年制", report.get("years").getAsString());
        assertEquals(1, report.get("reportStatu").getAsInt());
        // The form finishes itself after a successful submit.
        waitUntilFinished("the form to close", form);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        destroy(controller);
    }

    @Test
    public void passedReviewLeavesNothingToSend() {
        LoginTest.logIn();
        // The store is changed before the form starts, so its first load already sees the passed
        // review.
        report().addProperty("reviewStatu", 1);
        final WelcomeStudentDataActivity form = start(WelcomeStudentDataActivity.class, new android.content.Intent(app(), WelcomeStudentDataActivity.class));
        waitUntil("the reported data", new Check() {
            @Override
            public boolean holds() {
                return "保定第一中学".equals(((EditText) form.findViewById(R.id.student_school_name_et)).getText().toString());
            }
        });
        // With the review passed, no 提交 text is shown.
        assertFalse(texts(form).contains("提交"));
    }

    /** StudentInformationWebActivity: nothing opens it; it reads KEY_TITLE and KEY_URL. */
    @Test
    public void informationPageShowsTheAddressItIsGiven() {
        LoginTest.logIn();
        String url = "http://" + server.host() + "/pages/offer-welcome.html";
        ActivityController<StudentInformationWebActivity> controller = Robolectric.buildActivity(StudentInformationWebActivity.class,
                new android.content.Intent(app(), StudentInformationWebActivity.class).putExtra("KEY_TITLE", "新生信息采集").putExtra("KEY_URL", url)).setup();
        // Flushing posted tasks lets the page load reach the web view.
        advance(0);
        android.webkit.WebView web = (android.webkit.WebView) controller.get().findViewById(R.id.news_detail_webview);
        // The Robolectric web view shadow records the last address passed to loadUrl.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        destroy(controller);
    }

    private static JsonObject report() {
        // The seed student's report is the first entry. Tests read it, and
        // passedReviewLeavesNothingToSend changes it in place.
        return server.store.getAsJsonArray("welcomeReports").get(0).getAsJsonObject();
    }

    /** Taps a row of the list the latest popup shows. */
    private static void pickFromLatestList(String label) throws Exception {
        // Flushing tasks lets the popup appear before it is fetched.
        advance(0);
        nextTap();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdapterView<?> list = findList(popup.getContentView());
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are compared through String.valueOf, so the label must equal each item's string
            // form.
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                advance(0);
                // Choosing a row must close the popup.
                assertFalse(popup.isShowing());
                return;
            }
        }
        throw new AssertionError(label + " not in the list");
    }

    private static AdapterView<?> findList(View view) {
        // A depth-first search returns the first AdapterView in child order, or null when the tree
        // holds none.
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
