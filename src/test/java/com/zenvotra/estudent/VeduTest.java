/*
 * Drives the app's online-course screens under Robolectric against a stub server whose JSON store
 * the tests seed and read, checking what each screen shows, which activity it starts with which
 * extras, and what it writes back to the store. Most tests log in first and set the connectivity
 * shadow to Wi-Fi or mobile through network(), because playback depends on the network type.
 * Helpers open each screen with the intent its opener would build (course(), module(),
 * offlineScreen()), find and tap views by their text (tap(), near()), and read the store
 * (record(), favourite()). The download tests reach the manager through getDownloadVideoManager,
 * and downloadAll() must run before downloaded() has finished rows to show. Tests that make the
 * server unreachable do it through a system property, and the retry test sets it back to
 * server.host().
 */
package com.zenvotra.estudent;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvatra.veducloud.main.ui.activity.VeduItemDetailActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.velvatra.common.utils.SharedUtil;
import com.velvatra.veducloud.main.ui.activity.NewClassificationListActivity;
import com.velvatra.veducloud.main.ui.activity.NewClassificationListDetailsActivity;
import com.velvatra.veducloud.main.ui.activity.NewVeduCloudActivity;
import com.velvatra.veducloud.main.ui.activity.NewVeduSearchActivity;
import com.velvatra.veducloud.main.ui.activity.VeduCloudMoreActivity;
import com.velvatra.veducloud.main.ui.activity.VeduMyCollectActivity;
import com.velvatra.veducloud.main.ui.activity.VeduPlayRecordActivity;

import java.util.List;

import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.model.CourseDetailResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadInfo;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;
import com.velvatra.veducloud.main.ui.activity.VeduCloudActivity;
import com.velvatra.veducloud.main.ui.activity.VeduMyDownloadActivity;
import com.velvatra.veducloud.main.ui.activity.VeduSearchActivity;
import com.velvatra.veducloud.main.ui.activity.VeduStudyCenterActivity;
import com.velvatra.veducloud.main.ui.activity.VeduOfflineDonwloadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online courses: the course module, its home, a category's list, search, the study centre's
 * switch, the categories tab, all categories and a category's courses by rank, a course's detail
 * and its video with the Wi-Fi rule, favourites, ratings, my favourites, play history, downloading
 * for offline and my downloads, the older module (VeduCloudActivity) with its search and its study
 * centre.
 */
@RunWith(RobolectricTestRunner.class)
public class VeduTest extends AppTestBase {

    /** The download queue's database stays open from one test to the next (DbUtils keeps it by name): each test starts with none. */
    @Before
    public void noDownloadsYet() throws Exception {
        // DAO_MAP is a static field, so get(null) reads it without an instance; setAccessible lets
        // the test reach it despite its access modifier.
        java.lang.reflect.Field open = com.velvatra.commonlib.applib.xutils.db.DbUtils.class.getDeclaredField("DAO_MAP");
        open.setAccessible(true);
        // Locks the same map object that is then cleared, so the clear cannot interleave with
        // other code synchronizing on that map.
        synchronized (open.get(null)) {
            ((java.util.Map<?, ?>) open.get(null)).clear();
        }
    }

    /** The phone on Wi-Fi (true) or on the mobile network. */
    static void network(boolean wifi) {
        // The shadow of the app's own ConnectivityManager is changed, so every screen that asks
        // this service for the active network sees the type chosen here.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Arguments are the detailed state, the network type, subtype 0, available true and state
        // CONNECTED; only the type differs between the two cases.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Replaces whatever network was active before; tests that later need no network at all set
        // null on the same shadow instead.
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Scans the store's veduRecords array and returns the first entry whose courseId matches, as a
     * live object, so later reads see any update the server makes to it.
     */
    static JsonObject record(String courseId) {
        for (JsonElement e : server.store.getAsJsonArray("veduRecords")) {
            if (e.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
                return e.getAsJsonObject();
            }
        }
        // Returns null when no record has the id; favouriteACourse waits on this null check before
        // it clicks.
        return null;
    }

    /** A course's detail, by the intent its openers build (the course home's rows, the lists). */
    static ActivityController<VeduItemDetailActivity> course(String courseId, String title) {
        // The two extras, KEY_ID and KEY_TITLE, are the only inputs the detail screen gets here,
        // so a course opened this way carries no saved file URL.
        Intent intent = new Intent(app(), VeduItemDetailActivity.class);
        intent.putExtra("KEY_ID", courseId);
        intent.putExtra("KEY_TITLE", title);
        // setup() takes the activity through create, start and resume to a visible state before
        // the controller is returned, so callers can pause or destroy it themselves.
        ActivityController<VeduItemDetailActivity> controller = Robolectric.buildActivity(VeduItemDetailActivity.class, intent).setup();
        advance(0);
        return controller;
    }

    /**
     * Needs a logged-in session and Wi-Fi so the detail starts playing at once without asking
     * about the network.
     */
    @Test
    public void courseDetailPlaysFromWhereIStopped() {
        LoginTest.logIn();
        network(true);
        ActivityController<VeduItemDetailActivity> controller = course("101", "Java程序设计入门");
        final VeduItemDetailActivity detail = controller.get();
        final IjkVideoView video = (IjkVideoView) detail.findViewById(R.id.video_view);
        waitUntil("the chapter playing from the saved point", new Check() {
            @Override
            public boolean holds() {
                // The seeded stop point 05:10 is 5 * 60 + 10 = 310 seconds, so the player must sit
                // at exactly 310000 ms while playing.
                return video.isPlaying() && video.getCurrentPosition() == (5 * 60 + 10) * 1000;
            }
        });
        // The heading joins the title with the course's chapter count; course 101 has three
        // chapters, which is also the count downloadAll waits for.
        assertTrue(texts(detail).contains("Java程序设计入门(共3课时)"));
        // leaving the screen posts where I stopped
        controller.pause();
        waitUntil("the stop point", new Check() {
            @Override
            public boolean holds() {
                // The record's browseTime starts at its seeded value; only a new post from the
                // screen changes it, so this waits for the pause to reach the server.
                return !"2026-12-17 21:00:00".equals(record("101").get("browseTime").getAsString());
            }
        });
        // The posted point and chapter must match what was being played, 05:10 in chapter 1012.
        assertEquals("05:10", record("101").get("point").getAsString());
        assertEquals("1012", record("101").get("chapterId").getAsString());
        // Lets pending work finish before the activity is stopped and destroyed, so nothing runs
        // against a destroyed screen.
        settle();
        controller.stop().destroy();
    }

    /**
     * On the mobile network with the switch off the detail asks first and must not play; with the
     * switch on a second course plays without asking.
     */
    @Test
    public void offWifiPlaysOnlyWhenAllowed() {
        LoginTest.logIn();
        network(false);
        VeduItemDetailActivity detail = course("101", "Java程序设计入门").get();
        waitUntil("the Wi-Fi question", new Check() {
            @Override
            public boolean holds() {
                // Only the newest dialog is checked, and it must be showing, not just created.
                android.app.Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing();
            }
        });
        assertFalse(((IjkVideoView) detail.findViewById(R.id.video_view)).isPlaying());

        // the study centre's switch: play without Wi-Fi
        SharedUtil.putBoolean(app(), "PRE_ALLOW_NOT_WIFI_TODO", true);
        // The preference is set before this second detail opens, so that screen reads the switch
        // as on from its start.
        final IjkVideoView video = (IjkVideoView) course("201", "职场沟通与表达").get().findViewById(R.id.video_view);
        waitUntil("the course playing", new Check() {
            @Override
            public boolean holds() {
                return video.isPlaying();
            }
        });
    }

    /**
     * Clicking the same icon twice toggles the favourite on and off in the store.
     */
    @Test
    public void favouriteACourse() {
        LoginTest.logIn();
        network(true);
        VeduItemDetailActivity detail = course("101", "Java程序设计入门").get();
        waitUntil("the detail", new Check() {
            @Override
            public boolean holds() {
                // Waits for both the course's record and its detail request so the icon acts on a
                // loaded course.
                return record("101") != null && server.requests.contains("GET /neweln/api/learn/v0.1/courses/101");
            }
        });
        // Time is moved forward before each click on the icon, so the two clicks are not at the
        // same clock time.
        advance(100);
        detail.findViewById(R.id.iv_vedu_item_collect).performClick();
        waitUntil("the favourite", new Check() {
            @Override
            public boolean holds() {
                return favourite("101");
            }
        });
        advance(100);
        detail.findViewById(R.id.iv_vedu_item_collect).performClick();
        waitUntil("no longer a favourite", new Check() {
            @Override
            public boolean holds() {
                return !favourite("101");
            }
        });
    }

    /**
     * True only for an entry matching both the course and account 10001; an entry for the same
     * course under another account does not count.
     */
    static boolean favourite(String courseId) {
        for (JsonElement e : server.store.getAsJsonArray("veduFavorites")) {
            if (e.getAsJsonObject().get("courseId").getAsString().equals(courseId) && e.getAsJsonObject().get("accountId").getAsString().equals("10001")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The count in the 课程评价 label goes from 1 to 2, an empty comment is refused with a toast, and
     * the new comment is shown before the seeded one.
     */
    @Test
    public void rateAndCommentACourse() {
        LoginTest.logIn();
        network(true);
        final VeduItemDetailActivity detail = course("101", "Java程序设计入门").get();
        waitUntil("the introduction", new Check() {
            @Override
            public boolean holds() {
                return texts(detail).contains("课程评价(1)");
            }
        });
        detail.findViewById(R.id.tv_vedu_item_send).performClick();
        advance(0);
        // The rating form is a popup window, so its views are found through the latest popup's
        // content view, not through the activity.
        View sheet = shadowOf(app()).getLatestPopupWindow().getContentView();
        // no text: not sent
        sheet.findViewById(R.id.prise_commit).performClick();
        advance(0);
        // With no text the form stays open and only the toast appears, so the same sheet is filled
        // and sent next.
        assertEquals("请先输入评价内容！", ShadowToast.getTextOfLatestToast());
        ((RatingBar) sheet.findViewById(R.id.rating_choose)).setRating(5);
        ((EditText) sheet.findViewById(R.id.prise_saying)).setText("例子很多，跟着做就会了");
        sheet.findViewById(R.id.prise_commit).performClick();
        waitUntil("my rating counted", new Check() {
            @Override
            public boolean holds() {
                // The store holds the seeded comment plus the new one, so both the array size and
                // the label must reach 2.
                return server.store.getAsJsonArray("veduComments").size() == 2 && texts(detail).contains("课程评价(2)");
            }
        });
        // The new comment is appended at index 1 in the store, and the rating of 5 is stored as
        // "5.0".
        assertEquals("5.0", server.store.getAsJsonArray("veduComments").get(1).getAsJsonObject().get("score").getAsString());
        // the ratings, latest first
        tap(detail.getWindow().getDecorView(), "课程评价(2)");
        waitUntil("the comments", new Check() {
            @Override
            public boolean holds() {
                List<String> t = texts(detail);
                // The list shows the newest first even though the store holds it last, so the new
                // text's index must be lower than the seeded one's.
                return t.contains("例子很多，跟着做就会了") && t.contains("讲得很清楚，适合零基础")
                        && t.indexOf("例子很多，跟着做就会了") < t.indexOf("讲得很清楚，适合零基础");
            }
        });
    }

    /**
     * The favourites list holds course 102 but not 101, and a row click starts the detail with
     * that row's id.
     */
    @Test
    public void myFavouritesOpenTheCourse() {
        LoginTest.logIn();
        final VeduMyCollectActivity favourites = start(VeduMyCollectActivity.class, new Intent(app(), VeduMyCollectActivity.class));
        waitUntil("my favourites", new Check() {
            @Override
            public boolean holds() {
                return texts(favourites).contains("办公软件高效应用");
            }
        });
        assertFalse(texts(favourites).contains("Java程序设计入门"));
        assertTrue(texts(favourites).contains("540人学习"));
        View row = StartTest.findText(favourites.getWindow().getDecorView(), "办公软件高效应用");
        // Climbs from the text view to the row that is the ListView's direct child, since only
        // that view has a position in the list.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        int position = rows.getPositionForView(row);
        // performItemClick runs the list's item listener as a real tap would, with the row's
        // position and id.
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(VeduItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("KEY_ID"));
    }

    /**
     * The history row shows the course and the chapter last played, here its second chapter.
     */
    @Test
    public void playHistoryShowsWhereIStopped() {
        LoginTest.logIn();
        final VeduPlayRecordActivity history = start(VeduPlayRecordActivity.class, new Intent(app(), VeduPlayRecordActivity.class));
        waitUntil("my history", new Check() {
            @Override
            public boolean holds() {
                return texts(history).contains("Java程序设计入门");
            }
        });
        assertTrue(texts(history).contains("第2课 变量与数据类型课时 /"));
    }

    /** Taps the text as a person does: the nearest view around it that takes clicks. */
    static void tap(View root, String text) {
        // Fails with the text in the message when nothing on the screen shows it, rather than a
        // bare NullPointerException later.
        View view = StartTest.findText(root, text);
        assertNotNull(text + " not on the screen", view);
        // Stops at the first ancestor with a click listener, or at a list row, whichever comes
        // first while climbing.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        // Resets the time of the last click so a tap soon after another is not ignored as a double
        // click.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        // A list row without its own listener is tapped through the list's item click, with its
        // position and id; any other view gets performClick.
        if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        advance(0);
    }

    /** The course module, which nothing in the app opens: started by the intent its code reads. */
    static NewVeduCloudActivity module() {
        // Waits until both seeded courses show, so later taps find their rows on the home screen.
        LoginTest.logIn();
        network(true);
        final NewVeduCloudActivity module = start(NewVeduCloudActivity.class, new Intent(app(), NewVeduCloudActivity.class));
        waitUntil("the course home", new Check() {
            @Override
            public boolean holds() {
                return texts(module).contains("Java程序设计入门") && texts(module).contains("职场沟通与表达");
            }
        });
        return module;
    }

    /**
     * The first row's course opens its detail, and its 更多 opens category c1's list, whose order
     * changes between the 最新 and 最热 choices.
     */
    @Test
    public void courseHomeRowsOpenCoursesAndMore() {
        NewVeduCloudActivity module = module();
        tap(module.getWindow().getDecorView(), "Java程序设计入门");
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(VeduItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("KEY_ID"));
        // the first row's 更多: the category's list, sorted by rank
        tap(module.getWindow().getDecorView(), "更多");
        Intent more = shadowOf(app()).getNextStartedActivity();
        assertEquals(VeduCloudMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("c1", more.getStringExtra("KEY_ID"));
        // The intent that was only recorded is now started, so the list screen gets exactly the
        // extras the home built.
        final VeduCloudMoreActivity list = start(VeduCloudMoreActivity.class, more);
        waitUntil("the category's courses, newest first", new Check() {
            @Override
            public boolean holds() {
                List<String> t = texts(list);
                return t.contains("Java程序设计入门") && t.contains("办公软件高效应用")
                        && t.indexOf("Java程序设计入门") < t.indexOf("办公软件高效应用");
            }
        });
        tap(list.getWindow().getDecorView(), "最新");
        // The sort choices are in a popup window, so 最热 is found in the latest popup's content
        // view.
        tap(shadowOf(app()).getLatestPopupWindow().getContentView(), "最热");
        waitUntil("the most viewed first", new Check() {
            @Override
            public boolean holds() {
                List<String> t = texts(list);
                // After the switch 办公软件高效应用 comes before Java程序设计入门, the reverse of the first
                // order.
                return t.contains("Java程序设计入门") && t.indexOf("办公软件高效应用") < t.indexOf("Java程序设计入门");
            }
        });
    }

    @Test
    public void studyCentreSwitchAllowsPlayingWithoutWifi() {
        NewVeduCloudActivity module = module();
        // The preference starts false, so the true read after the click comes from the switch
        // itself.
        assertFalse(SharedUtil.getBoolean(app(), "PRE_ALLOW_NOT_WIFI_TODO", false));
        module.findViewById(R.id.vedu_allow_no_wifi).performClick();
        assertTrue(SharedUtil.getBoolean(app(), "PRE_ALLOW_NOT_WIFI_TODO", false));
        module.findViewById(R.id.vedu_my_collect).performClick();
        assertEquals(VeduMyCollectActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithHotWordsAndHistory() {
        NewVeduCloudActivity module = module();
        // The title's right image opens the search screen, which is then taken from the started
        // intent.
        module.findViewById(R.id.title_right_img).performClick();
        final NewVeduSearchActivity search = open(NewVeduSearchActivity.class);
        waitUntil("the hot words", new Check() {
            @Override
            public boolean holds() {
                // 沟通 appears as a hot word before anything is typed.
                return texts(search).contains("沟通");
            }
        });
        EditText box = (EditText) search.findViewById(R.id.vedu_search_editview);
        box.setText("Java");
        // The search runs from the keyboard's search action, not a button, so the editor action is
        // sent to the box directly.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil("what was found", new Check() {
            @Override
            public boolean holds() {
                // Only the matching course is listed; the other seeded course must not be.
                return texts(search).contains("Java程序设计入门") && !texts(search).contains("办公软件高效应用");
            }
        });
        // The searched word is kept in the veduhistory preferences file under the key of the same
        // name.
        assertTrue(app().getSharedPreferences("veduhistory", Context.MODE_PRIVATE).getString("veduhistory", "").contains("Java"));
    }

    /**
     * The categories tab goes three levels deep, and the third level's item starts the list with
     * its own category id, c111.
     */
    @Test
    public void categoriesTabOpensASubcategorysCourses() {
        final NewVeduCloudActivity module = module();
        tap(module.getWindow().getDecorView(), "分类");
        waitUntil("the second level", new Check() {
            @Override
            public boolean holds() {
                return texts(module).contains("信息技术");
            }
        });
        tap(module.getWindow().getDecorView(), "信息技术");
        waitUntil("the third level", new Check() {
            @Override
            public boolean holds() {
                return texts(module).contains("程序设计");
            }
        });
        tap(module.getWindow().getDecorView(), "程序设计");
        Intent more = shadowOf(app()).getNextStartedActivity();
        assertEquals(VeduCloudMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("c111", more.getStringExtra("KEY_ID"));
    }

    @Test
    public void allCategoriesThenACategorysCoursesByRank() {
        // Leaves the details screen as the next started activity, which open() then takes.
        tapOfficeSoftwareInAllCategories();
        final NewClassificationListDetailsActivity courses = open(NewClassificationListDetailsActivity.class);
        waitForOfficeSoftwareCourses(courses);
        // Only 办公软件's courses show, so the Java course from the other category must be absent.
        assertFalse(texts(courses).contains("Java程序设计入门"));
    }

    /** Logs in, opens all categories and taps 办公软件 once the tree shows. */
    static void tapOfficeSoftwareInAllCategories() {
        LoginTest.logIn();
        network(true);
        // Both top categories must show before the tap, or the text may not yet be on the screen.
        final NewClassificationListActivity all = start(NewClassificationListActivity.class, new Intent(app(), NewClassificationListActivity.class));
        waitUntil("the category tree", new Check() {
            @Override
            public boolean holds() {
                return texts(all).contains("信息技术") && texts(all).contains("办公软件");
            }
        });
        tap(all.getWindow().getDecorView(), "办公软件");
    }

    /** Waits until 办公软件's courses show under their rank tabs. */
    static void waitForOfficeSoftwareCourses(final NewClassificationListDetailsActivity courses) {
        waitUntil("the category's courses", new Check() {
            @Override
            public boolean holds() {
                // The rank tab 最热 must show along with a course, so the list is loaded under its
                // tabs.
                return texts(courses).contains("办公软件高效应用") && texts(courses).contains("最热");
            }
        });
    }

    /** The offline screen of course 101, as the course's detail would open it (nothing in the app does). */
    static VeduOfflineDonwloadActivity offlineScreen() throws Exception {
        // The access token from logging in is sent with the detail request.
        LoginResp login = LoginTest.logIn();
        network(true);
        // Fetches course 101's detail synchronously on the test thread and hands the response body
        // to the screen as an extra.
        CourseDetailResp course = RESTUtil.getRest().getVeduService("learn").getCourseDetail("101", 1, 1, 1000, login.getAccessToken()).execute().body();
        Intent intent = new Intent(app(), VeduOfflineDonwloadActivity.class);
        // putExtra takes this object only as Serializable or Parcelable, so the response type must
        // be one of them.
        intent.putExtra("KEY_COURSE_DETAIL", course);
        return start(VeduOfflineDonwloadActivity.class, intent);
    }

    /** The download queue keeps the context it was made with: each test starts a new one. */
    @Test
    public void downloadACourseAndOpenItOffline() throws Exception {
        // Covers queueing, the saved file's bytes, opening a finished chapter offline from my
        // downloads, and deleting downloads with their files.
        final VeduOfflineDonwloadActivity offline = offlineScreen();
        waitUntil("the chapters", new Check() {
            @Override
            public boolean holds() {
                return texts(offline).contains("第1课 搭建开发环境");
            }
        });
        // nothing chosen: nothing queued
        offline.findViewById(R.id.bottom_todo_action).performClick();
        advance(0);
        // With nothing chosen the screen shows a toast and stays open instead of finishing.
        assertEquals("请选择需要下载的视频", ShadowToast.getTextOfLatestToast());
        DownloadVideoManager queue = downloadAll(offline);
        String saved = null;
        // The completed list holds all three chapters; the one whose URL ends with /java-1.mp4
        // gives the path compared with the stub file.
        for (DownloadInfo info : queue.getCompletedDownList()) {
            if (info.getDownloadUrl().endsWith("/java-1.mp4")) {
                saved = info.getFileSavePath();
            }
        }
        // The saved file must match the stub video byte for byte, so a partial or altered file
        // fails here.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/vedu/java-1.mp4").toPath()),
                java.nio.file.Files.readAllBytes(new java.io.File(saved).toPath())));

        // my downloads: the finished ones open the course with the saved file
        VeduMyDownloadActivity downloads = downloaded();
        tap(downloads.getWindow().getDecorView(), "第1课 搭建开发环境");
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(VeduItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("KEY_ID"));
        // The finished chapter opens the detail with its saved file path as KEY_URL.
        assertEquals(saved, detail.getStringExtra("KEY_URL"));

        // edit, all, delete: the downloads and their files are gone
        downloads.findViewById(R.id.title_right_btn).performClick();
        View chapter = StartTest.findText(downloads.getWindow().getDecorView(), "第1课 搭建开发环境");
        // near() finds the actions in the page that holds the chapter, not those of the offline
        // screen.
        near(chapter, R.id.bottom_select_action).performClick();
        near(chapter, R.id.bottom_todo_action).performClick();
        advance(0);
        // Deleting empties the completed list, removes the file from disk and drops the row from
        // the screen.
        assertTrue(queue.getCompletedDownList().isEmpty());
        assertFalse(new java.io.File(saved).exists());
        assertFalse(texts(downloads).contains("第1课 搭建开发环境"));
    }

    /** Chooses all the chapters on the offline screen and waits until they are downloaded. */
    static DownloadVideoManager downloadAll(VeduOfflineDonwloadActivity offline) {
        // Select all, then the action queues every chapter.
        offline.findViewById(R.id.bottom_select_action).performClick();
        offline.findViewById(R.id.bottom_todo_action).performClick();
        advance(0);
        // After queueing, the offline screen finishes itself.
        assertTrue(offline.isFinishing());
        final DownloadVideoManager queue = DownloadVideoManager.getDownloadVideoManager(app());
        waitUntil("the chapters downloaded", new Check() {
            @Override
            public boolean holds() {
                // Course 101 has three chapters, so three completed entries means all of them are
                // done.
                return queue.getCompletedDownList().size() == 3;
            }
        });
        return queue;
    }

    /** My downloads, on the tab of the finished ones. */
    static VeduMyDownloadActivity downloaded() {
        final VeduMyDownloadActivity downloads = start(VeduMyDownloadActivity.class, new Intent(app(), VeduMyDownloadActivity.class));
        // Switches to the finished tab before waiting for a row on it.
        downloads.findViewById(R.id.rb_downloaded).performClick();
        waitUntil("the downloaded chapters", new Check() {
            @Override
            public boolean holds() {
                return texts(downloads).contains("第1课 搭建开发环境");
            }
        });
        return downloads;
    }

    @Test
    public void aDownloadedChapterPlaysOfflineFromMyDownloads() throws Exception {
        // Downloads everything, then cuts the network and the server, so the chapter can only play
        // from its saved file.
        final VeduOfflineDonwloadActivity offline = offlineScreen();
        waitUntil("the chapters", new Check() {
            @Override
            public boolean holds() {
                return texts(offline).contains("第1课 搭建开发环境");
            }
        });
        downloadAll(offline);
        // the phone goes offline: no network, and the server can't be reached
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Points the server host at a loopback port so any request from the app fails to connect.
        System.setProperty(stub.platform.PlatformServer.HOST_PROPERTY, "127.0.0.1:1");
        tap(downloaded().getWindow().getDecorView(), "第1课 搭建开发环境");
        final VeduItemDetailActivity detail = open(VeduItemDetailActivity.class);
        final IjkVideoView video = (IjkVideoView) detail.findViewById(R.id.video_view);
        waitUntil("the saved chapter playing", new Check() {
            @Override
            public boolean holds() {
                // Playing is not enough; the loading view must be gone as well.
                return video.isPlaying() && detail.findViewById(R.id.video_loading).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Pausing stops the file growing, and resuming at full speed completes it to the stub's exact
     * bytes.
     */
    @Test
    public void pauseAndResumeADownloadInMyDownloads() throws Exception {
        // the server sends the video 2 bytes at a time
        server.store.addProperty("veduVideoSlowBytes", 2);
        // The slow setting is in the store before anything is queued, so the download starts slow.
        final VeduOfflineDonwloadActivity offline = offlineScreen();
        waitUntil("the chapters", new Check() {
            @Override
            public boolean holds() {
                return texts(offline).contains("第1课 搭建开发环境");
            }
        });
        // Only the first chapter is chosen, so it is the single entry in the download list read
        // below.
        near(StartTest.findText(offline.getWindow().getDecorView(), "第1课 搭建开发环境"), R.id.tree_child_select_offline).performClick();
        offline.findViewById(R.id.bottom_todo_action).performClick();
        advance(0);
        // The same DownloadInfo object is kept so its state can be read after pause and resume.
        final DownloadInfo chapter = DownloadVideoManager.getDownloadVideoManager(app()).getDownloadList(true).get(0);
        final java.io.File saved = new java.io.File(chapter.getFileSavePath());
        final VeduMyDownloadActivity downloads = start(VeduMyDownloadActivity.class, new Intent(app(), VeduMyDownloadActivity.class));
        waitUntil("the chapter downloading", new Check() {
            @Override
            public boolean holds() {
                View row = StartTest.findText(downloads.getWindow().getDecorView(), "第1课 搭建开发环境");
                // The state label next to the chapter must read 下载中 before the pause button is
                // pressed.
                return "下载中".equals(((TextView) near(row, R.id.video_download_state)).getText().toString());
            }
        });
        near(StartTest.findText(downloads.getWindow().getDecorView(), "第1课 搭建开发环境"), R.id.video_download_pause).performClick();
        waitUntil("the chapter paused", new Check() {
            @Override
            public boolean holds() {
                View row = StartTest.findText(downloads.getWindow().getDecorView(), "第1课 搭建开发环境");
                return "暂停下载".equals(((TextView) near(row, R.id.video_download_state)).getText().toString());
            }
        });
        // A paused download shows up as a cancelled request in the manager.
        assertEquals(com.velvatra.commonlib.applib.xutils.http.http.HttpHandler.State.CANCELLED, chapter.getState());
        long part = saved.length();
        // If the download were still running after the pause, the length would grow during this
        // wait and the equality below would fail.
        Thread.sleep(600);
        advance(0);
        assertEquals(part, saved.length());
        // Some bytes arrived, but fewer than 104, so the file is partial.
        assertTrue(part > 0 && part < 104);

        // at full speed again: going on from where it stopped completes the file
        synchronized (server.store) {
            server.store.remove("veduVideoSlowBytes");
        }
        View row = StartTest.findText(downloads.getWindow().getDecorView(), "第1课 搭建开发环境");
        // The resume button must be visible before it is clicked.
        assertEquals(View.VISIBLE, near(row, R.id.video_download_down).getVisibility());
        near(row, R.id.video_download_down).performClick();
        waitUntil("the chapter downloaded", new Check() {
            @Override
            public boolean holds() {
                // Success together with the row leaving the downloading tab marks the chapter as
                // finished.
                return chapter.getState() == com.velvatra.commonlib.applib.xutils.http.http.HttpHandler.State.SUCCESS
                        && !texts(downloads).contains("第1课 搭建开发环境");
            }
        });
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File("stubs/data/vedu/java-1.mp4").toPath()),
                java.nio.file.Files.readAllBytes(saved.toPath())));
    }

    /**
     * The older home uses two title images, the second for search and the first for its study
     * centre.
     */
    @Test
    public void olderCourseModuleWithItsSearchAndStudyCentre() {
        LoginTest.logIn();
        network(true);
        final VeduCloudActivity module = start(VeduCloudActivity.class, new Intent(app(), VeduCloudActivity.class));
        waitUntil("the older course home", new Check() {
            @Override
            public boolean holds() {
                return texts(module).contains("职场沟通与表达");
            }
        });
        module.findViewById(R.id.title_right_img_two).performClick();
        final VeduSearchActivity search = open(VeduSearchActivity.class);
        EditText box = (EditText) search.findViewById(R.id.vedu_search_editview);
        box.setText("沟通");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        waitUntil("what was found", new Check() {
            @Override
            public boolean holds() {
                // Searching 沟通 lists only the matching course and keeps the word in the same
                // veduhistory preferences.
                return texts(search).contains("职场沟通与表达") && !texts(search).contains("Java程序设计入门");
            }
        });
        assertTrue(app().getSharedPreferences("veduhistory", Context.MODE_PRIVATE).getString("veduhistory", "").contains("沟通"));

        // its study centre: the switch is a check box there
        module.findViewById(R.id.title_right_img).performClick();
        VeduStudyCenterActivity centre = open(VeduStudyCenterActivity.class);
        // Here the switch is a check box, yet it writes the same preference as the newer home's
        // switch.
        centre.findViewById(R.id.vedu_allow_no_wifi).performClick();
        assertTrue(SharedUtil.getBoolean(app(), "PRE_ALLOW_NOT_WIFI_TODO", false));
        centre.findViewById(R.id.vedu_play_record).performClick();
        assertEquals(VeduPlayRecordActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

    }

    /** The view with the id nearest to the given one (in its own page of the screen). */
    static View near(View from, int id) {
        // Climbs from the given view until an ancestor contains the id; if the view itself has it,
        // the view is returned.
        View at = from;
        while (at.findViewById(id) == null) {
            at = (View) at.getParent();
        }
        // findViewById returns the first match inside that ancestor, so the row nearest in the
        // tree wins over others further up.
        return at.findViewById(id);
    }

    /**
     * With the server unreachable the details screen shows a retry view; after the host is
     * restored one click loads the courses.
     */
    @Test
    public void ranksThatCantBeFetchedOfferToTryAgain() {
        tapOfficeSoftwareInAllCategories();
        // Set after the tap but before the screen opens, so only the details screen's requests
        // fail.
        System.setProperty(stub.platform.PlatformServer.HOST_PROPERTY, "127.0.0.1:1");
        final NewClassificationListDetailsActivity courses = open(NewClassificationListDetailsActivity.class);
        View again = courses.findViewById(R.id.load_agin);
        assertTrue(again != null && again.isShown());
        // Restores the real host so the retry reaches the server.
        System.setProperty(stub.platform.PlatformServer.HOST_PROPERTY, server.host());
        again.performClick();
        waitForOfficeSoftwareCourses(courses);
    }

    /**
     * Thirteen history rows over two pages of ten; after leaving and returning, each course must
     * appear once.
     */
    @Test
    public void historyListsEachCourseOnceAfterOneIsOpened() {
        LoginTest.logIn();
        // 13 courses in my history: two pages
        JsonObject course = server.store.getAsJsonArray("veduCourses").get(0).getAsJsonObject();
        JsonObject record = server.store.getAsJsonArray("veduRecords").get(0).getAsJsonObject();
        // The loop runs for i from 10 to 21, adding twelve courses with ids 910 to 921 and one
        // record each, with minutes 10 to 21 in their browse times.
        for (int i = 10; i < 22; i++) {
            // Copies the first course and record so the new entries carry the same fields with
            // only the ids, name and time changed.
            JsonObject c = course.deepCopy();
            c.addProperty("courseId", "9" + i);
            c.addProperty("name", "课程" + i);
            server.store.getAsJsonArray("veduCourses").add(c);
            JsonObject r = record.deepCopy();
            r.addProperty("browseId", "9" + i);
            r.addProperty("courseId", "9" + i);
            r.addProperty("browseTime", "2026-12-01 10:" + i + ":00");
            server.store.getAsJsonArray("veduRecords").add(r);
        }
        ActivityController<VeduPlayRecordActivity> screen = Robolectric.buildActivity(VeduPlayRecordActivity.class, new Intent(app(), VeduPlayRecordActivity.class)).setup();
        final VeduPlayRecordActivity history = screen.get();
        waitUntil("the first page", new Check() {
            @Override
            public boolean holds() {
                // The first page holds ten rows.
                return history.getAdapter().getCount() == 10;
            }
        });
        history.onLoadMore();
        waitUntil("the second page", new Check() {
            @Override
            public boolean holds() {
                // The second page adds the remaining three, for 13 rows.
                return history.getAdapter().getCount() == 13;
            }
        });
        // a course opened from the list, and back
        ListView list = history.mXListView;
        // Clicks position 1 with no row view; the click must start the detail screen.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        assertEquals(VeduItemDetailActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Pausing, stopping and restarting the screen takes it through the same steps as coming
        // back from the detail.
        screen.pause().stop();
        screen.restart().start().resume();
        // Time is moved forward twice with waits in between so work posted by the return finishes
        // before the rows are counted.
        advance(2100);
        settle();
        advance(2100);
        settle();
        java.util.Set<String> shown = new java.util.HashSet<String>();
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            shown.add(((com.velvatra.common.http.model.Browse) history.getAdapter().getItem(i)).courseId);
        }
        assertEquals(13, history.getAdapter().getCount());
        // A set of the course ids has one entry per distinct course, so 13 rows with 13 ids means
        // no course is listed twice.
        assertEquals(13, shown.size());
    }
}
