package com.zenvotra.estudent;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvatra.common.http.model.JobsResp;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.http.model.HomeFunctions;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.fragment.TakeOfferFragment;
import com.zenvotra.estudent.ui.home.JobsEntryActivity;
import com.zenvotra.estudent.ui.home.TakeOfferListActivity;
import com.zenvotra.estudent.ui.home.UseRecruitmentActivity;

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

/** J12 job offers and applying, J18 campus information and the major-interest test, J31 new-student registration. */
@RunWith(RobolectricTestRunner.class)
public class OfferTest extends AppTestBase {

    /** Logs in and opens a module from the 更多 window of the home page, as a person does. */
    static void openFromMore(String name) {
        NewMainActivity main = MainTest.home();
        MainTest.tapFunction(main, "更多");
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(more);
        final AdapterView<?> grid = (AdapterView<?>) more.getContentView().findViewById(R.id.all_func_gridview);
        waitUntil("the modules in 更多", new Check() {
            @Override
            public boolean holds() {
                return grid.getCount() > 0;
            }
        });
        for (int i = 0; i < grid.getCount(); i++) {
            if (name.equals(((HomeFunctions.HomeFunction) grid.getItemAtPosition(i)).getName())) {
                NoDoubleClickUtils.initLastClickTime();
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
            if (f instanceof TakeOfferFragment && f.getArguments().getInt("KEY_QUERY_TYPE") == type) {
                return (TakeOfferFragment) f;
            }
        }
        throw new AssertionError("no tab of type " + type);
    }

    /** Waits for a row of a list whose item's text (toString of a field) is the title, and taps it. */
    static void tapOffer(final TakeOfferFragment tab, final String title) {
        waitUntil("the offer " + title, new Check() {
            @Override
            public boolean holds() {
                return position(tab.getListView(), title) >= 0;
            }
        });
        int i = position(tab.getListView(), title);
        NoDoubleClickUtils.initLastClickTime();
        tab.getListView().performItemClick(null, i, i);
    }

    private static int position(AdapterView<?> list, String title) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof JobsResp && title.equals(((JobsResp) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** A person's taps are more than BtnClickUtils' half second apart. */
    static void nextTap() throws Exception {
        java.lang.reflect.Field last = com.velvatra.common.utils.BtnClickUtils.class.getDeclaredField("mLastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0L);
        NoDoubleClickUtils.initLastClickTime();
    }

    private static int applications(String jobId, String accountId) {
        int n = 0;
        for (JsonElement e : server.store.getAsJsonArray("jobApplications")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("jobId").getAsString().equals(jobId) && a.get("accountId").getAsString().equals(accountId)) {
                n++;
            }
        }
        return n;
    }

    // ------------------------------------------------------------------ J12

    @Test
    public void applyForAnOfferFromTheList() throws Exception {
        openFromMore("实习招聘");
        final TakeOfferListActivity list = open(TakeOfferListActivity.class);
        // a swipe to the 实习 tab, which lists only the internships
        ((androidx.viewpager.widget.ViewPager) list.findViewById(R.id.pager)).setCurrentItem(1);
        advance(0);
        TakeOfferFragment practice = offerTab(list, 2);
        tapOffer(practice, "软件测试实习生");
        assertEquals(-1, position(offerTab(list, 1).getListView(), "软件测试实习生"));
        ActivityController<UseRecruitmentActivity> detailController = Robolectric.buildActivity(UseRecruitmentActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        final UseRecruitmentActivity detail = detailController.get();
        waitUntil("the offer's detail", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("云川信息科技有限公司") && texts(detail).contains("立即报名");
            }
        });
        assertTrue(texts(detail).contains("招聘5人/报名1人"));
        detail.findViewById(R.id.btn_recruit_send).performClick();
        final JobsEntryActivity entry = open(JobsEntryActivity.class);
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_reason)).setText("想在测试岗位锻炼自己");
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_resume)).setText("软件技术专业，做过课程项目的测试");
        nextTap();
        entry.rightClick(null);
        waitUntil("the application", new Check() {
            @Override
            public boolean holds() {
                return applications("503", "10001") == 1;
            }
        });
        waitUntil("the entry screen to close", new Check() {
            @Override
            public boolean holds() {
                return entry.isFinishing();
            }
        });
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        // back on the detail, which reloads and shows the application
        detailController.pause().stop().restart().start().resume();
        waitUntil("the applied state", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("已经报名") && texts(detail).contains("招聘5人/报名2人");
            }
        });
        assertFalse(detail.findViewById(R.id.btn_recruit_send).isEnabled());
    }

    @Test
    public void applyingNeedsReasonAndResume() throws Exception {
        LoginTest.logIn();
        JobsEntryActivity entry = start(JobsEntryActivity.class,
                new android.content.Intent(app(), JobsEntryActivity.class).putExtra("KEY_ID", "501"));
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_resume)).setText("简历");
        nextTap();
        entry.rightClick(null);
        advance(0);
        assertEquals("请填写报名理由", ShadowToast.getTextOfLatestToast());
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_reason)).setText("理由");
        ((EditText) entry.findViewById(R.id.edt_jobs_entry_resume)).setText("");
        nextTap();
        entry.rightClick(null);
        advance(0);
        assertEquals("请填写个人简历", ShadowToast.getTextOfLatestToast());
        assertEquals(0, applications("501", "10001"));
    }
}
