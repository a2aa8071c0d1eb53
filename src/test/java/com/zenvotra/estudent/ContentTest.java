/*
 * Robolectric tests of the content reached from the student home screen: notices, the news list
 * and news tab, headlines with likes and comments, the list of my likes, the message centre and
 * the about page. Each test starts from MainTest.home, taps its way to a screen, and builds the
 * started screen with openScreen. It then checks the URL the screen loads, the toasts it shows,
 * and what reached the server. What reached the server is read from the JSON tables in
 * server.store and from server.requests, the log of method and path strings. The static helpers
 * find views and texts in a window's tree, tap past the app's double-click guards, and look up
 * store rows by id; the message centre and headline helpers are shared by several tests.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.velvatra.common.app.activity.AboutDetailWebActivity;
import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.app.activity.DetailWebShareActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.headlines.HeadlinesDetailsActivity;
import com.velvatra.common.nativepage.message.NewMessageMainActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.nativepage.myfrg.NewLikeAndCommentsActivity;
import com.velvatra.commonlib.applib.hintdialog.animdialog.custom.HeadLinesDetailsBottomPopup;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.AnnouncementInfoListActivity;
import com.zenvotra.estudent.ui.home.NewsListActivity;
import com.zenvotra.estudent.ui.set.MyStudentAboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page's content: notices, campus news, headlines, the news tab, a plain web page, an
 * article to share.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTestBase {

    // ------------------------------------------------------------------ helpers

    static void tap(View view) {
        // NoDoubleClickUtils keeps a last-click time. It is reset before each tap so that a tap
        // soon after another in the same test is not held back.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        view.performClick();
        advance(0);
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(ListView list, String text) {
        // Only laid-out children are checked. A child's index i becomes an adapter position by
        // adding the first visible position: with position 3 visible first, child 1 is position 4.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) {
                int position = list.getFirstVisiblePosition() + i;
                com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
                // Both click guards are reset, because list rows may check either one.
                com.velvatra.common.utils.NoDoubleClickTwoSUtils.initLastClickTime();
                // The id passed is the adapter's own id for that position, as a real tap would
                // pass it.
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                advance(0);
                return;
            }
        }
        fail(text + " is not in the list");
    }

    /** Waits until a text on the screen holds the given one (a notice's title ends in its urgency icon). */
    static void waitForText(final Activity activity, final String text) {
        waitUntil(text, new Check() {
            @Override
            public boolean holds() {
                return shows(activity.getWindow().getDecorView(), text);
            }
        });
    }

    /**
     * A match is any collected text that contains the given one, so part of a longer title is
     * enough.
     */
    static boolean shows(View root, String text) {
        java.util.List<String> all = new java.util.ArrayList<String>();
        collect(root, all);
        for (String t : all) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search is depth-first and checks the root before its children. The first match in child
     * order is returned, and null means no view of the type is in the tree.
     */
    static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String loadedUrl(Activity activity) {
        // The URL read is the one last loaded by the first WebView found in the activity's window.
        return shadowOf(find(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** The row of a table of the stand-in's store. */
    static JsonObject row(String table, String id) {
        // Rows are matched by comparing their id field as a string. The object returned is the one
        // held in the table, and null means no row has the id.
        for (JsonElement e : server.store.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ notices, a plain web page

    @Test
    public void noticeOpensItsPageAndTheListShowsWhoReadIt() {
        NewMainActivity main = MainTest.home();
        tap(main.findViewById(R.id.topic_parent));
        final ActivityController<AnnouncementInfoListActivity> list = openScreen(AnnouncementInfoListActivity.class);
        waitForText(list.get(), "关于清明节放假安排的通知");
        // its publisher
        assertTrue(texts(list.get()).contains("刘芳·校长办公室"));
        tapRow(list.get().getListView(), "关于清明节放假安排的通知");
        waitForNextScreen();
        ActivityController<DetailWebActivity> page = openScreen(DetailWebActivity.class);
        // The page's address is built from the server's host and the notice's id, 2.
        assertEquals("http://" + server.host() + "/announcement-2.html", loadedUrl(page.get()));
        // the stand-in counted the read
        assertEquals(513, row("announcements", "2").get("readCount").getAsInt());
        assertTrue(row("announcements", "2").getAsJsonArray("readBy").toString().contains("10001"));
        destroy(page);
        // back on the list, the row shows the server's count and viewed/not viewed
        list.pause().resume();
        int students = 0;
        for (JsonElement e : server.store.getAsJsonArray("accounts")) {
            JsonObject account = e.getAsJsonObject();
            // The count covers accounts that have both schoolId 1 and accountType 1.
            if ("1".equals(account.get("schoolId").getAsString()) && "1".equals(account.get("accountType").getAsString())) {
                students++;
            }
        }
        // The row shows one reader over the count minus one. With six such accounts, for example,
        // the expected text is 1/5.
        waitForText(list.get(), "1/" + (students - 1));
        assertTrue(texts(list.get()).contains("513"));
    }

    @Test
    public void noticeGoneFromTheServerDoesNotOpen() {
        NewMainActivity main = MainTest.home();
        tap(main.findViewById(R.id.topic_parent));
        ActivityController<AnnouncementInfoListActivity> list = openScreen(AnnouncementInfoListActivity.class);
        waitForText(list.get(), "关于清明节放假安排的通知");
        // The notice is removed from the store after the list has shown it, so the list still has
        // the row but the server no longer finds it when tapped.
        server.store.getAsJsonArray("announcements").remove(row("announcements", "2"));
        tapRow(list.get().getListView(), "关于清明节放假安排的通知");
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "通知公告不存在".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Besides the toast, no detail screen may be started.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ news, sharing an article

    @Test
    public void newsListOpensTheArticleToShare() {
        NewMainActivity main = MainTest.home();
        tap(main.findViewById(R.id.news_more));
        ActivityController<NewsListActivity> list = openScreen(NewsListActivity.class);
        // The title is read from the store, so the test follows whatever news row 4 holds.
        String title = row("news", "4").get("title").getAsString();
        waitForText(list.get(), title);
        tapRow(list.get().getListView(), title);
        ActivityController<DetailWebShareActivity> article = openScreen(DetailWebShareActivity.class);
        assertEquals("http://" + server.host() + "/news-4.html", loadedUrl(article.get()));
        // share: the board offers the platforms; none of their apps is installed here
        tap(article.get().findViewById(R.id.title_right_img));
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(board);
        // The first platform's app is not installed under Robolectric, so picking it brings a
        // refusal toast instead of a share.
        shadowOf(board).clickOnItem(0);
        advance(0);
        assertEquals("您没有安装微信应用，不能分享", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ the news tab

    @Test
    public void newsTabOpensAnArticle() {
        NewMainActivity main = MainTest.home();
        String title = row("news", "4").get("title").getAsString();
        waitForText(main, title);
        // The news tab's list is the first ListView under content_layout.
        ListView tab = find(main.findViewById(R.id.content_layout), ListView.class);
        tapRow(tab, title);
        ActivityController<DetailWebShareActivity> article = openScreen(DetailWebShareActivity.class);
        // Only the intent's KEY_URL is compared here, not what the web view loaded.
        assertEquals("http://" + server.host() + "/news-4.html", article.get().getIntent().getStringExtra("KEY_URL"));
    }

    // ------------------------------------------------------------------ headlines

    /** The home page's 职教头条 tab, then the headline with the title. */
    static ActivityController<HeadlinesDetailsActivity> headline(NewMainActivity main, String title) {
        tap(StartTest.findText(main.findViewById(R.id.tab_indicator), "职教头条"));
        waitForText(main, title);
        ViewGroup content = (ViewGroup) main.findViewById(R.id.content_layout);
        ListView feed = null;
        // Several tabs may hold lists under content_layout. The first child whose list shows the
        // title is the feed, and the loop stops once one is found.
        for (int i = 0; i < content.getChildCount() && feed == null; i++) {
            ListView candidate = find(content.getChildAt(i), ListView.class);
            if (candidate != null && shows(candidate, title)) {
                feed = candidate;
            }
        }
        assertNotNull(feed);
        tapRow(feed, title);
        return openScreen(HeadlinesDetailsActivity.class);
    }

    @Test
    public void headlineIsLikedAndCommented() {
        NewMainActivity main = MainTest.home();
        final ActivityController<HeadlinesDetailsActivity> detail = headline(main, "教育部：深化现代职业教育体系建设改革");
        waitForText(detail.get(), "作者：教育部新闻办");
        // hl_pl_reddot holds the comment count, which starts at 2 for this headline and becomes 3
        // after the comment below.
        assertEquals("2", ((android.widget.TextView) detail.get().findViewById(R.id.hl_pl_reddot)).getText().toString());
        // like
        tap(detail.get().findViewById(R.id.hl_dz_layout));
        waitUntil("the like", new Check() {
            @Override
            public boolean holds() {
                // The check compares the serialised table text, so it needs headlineId and userId
                // to appear side by side in that order.
                return server.store.getAsJsonArray("headlineLikes").toString().contains("\"headlineId\":\"1\",\"userId\":\"10001\"");
            }
        });
        // the screen shows it liked once the answer is back
        waitUntil("the like shown", new Check() {
            @Override
            public boolean holds() {
                android.view.View heart = detail.get().findViewById(R.id.hl_dz_iv);
                // The liked state is read from the resource the heart's background was created
                // from.
                return shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.collection_press;
            }
        });
        // and take it back
        tap(detail.get().findViewById(R.id.hl_dz_layout));
        waitUntil("the like taken back", new Check() {
            @Override
            public boolean holds() {
                return !server.store.getAsJsonArray("headlineLikes").toString().contains("\"headlineId\":\"1\",\"userId\":\"10001\"");
            }
        });
        // an empty comment isn't sent
        tap(detail.get().findViewById(R.id.reply_tv));
        tap(detail.get().findViewById(R.id.post_input_send));
        assertEquals("请输入要评论的内容", ShadowToast.getTextOfLatestToast());
        // The requests log has no comment POST, so the empty text was refused before any request.
        assertFalse(server.requests.contains("POST /eschool/api/leadnews/v0.1/addComments"));
        // comment
        tap(detail.get().findViewById(R.id.reply_tv));
        ((android.widget.EditText) detail.get().findViewById(R.id.post_comment_input)).setText("支持职业教育");
        tap(detail.get().findViewById(R.id.post_input_send));
        waitUntil("the comment count", new Check() {
            @Override
            public boolean holds() {
                return "3".equals(((android.widget.TextView) detail.get().findViewById(R.id.hl_pl_reddot)).getText().toString());
            }
        });
        assertTrue(server.store.getAsJsonArray("headlineComments").toString().contains("支持职业教育"));
    }

    @Test
    public void commentSheetDeletesMyOwnComment() {
        NewMainActivity main = MainTest.home();
        final ActivityController<HeadlinesDetailsActivity> detail = headline(main, "教育部：深化现代职业教育体系建设改革");
        waitForText(detail.get(), "作者：教育部新闻办");
        tap(detail.get().findViewById(R.id.hl_pl_layout));
        // The clock is advanced 500 ms before the sheet is looked up in the window.
        advance(500);
        final View sheet = find(detail.get().getWindow().getDecorView(), HeadLinesDetailsBottomPopup.class);
        assertTrue(shows(sheet, "全部评论(2条)"));
        // only my own comment offers the delete
        View others = rowOf(sheet, "产教融合，未来可期！");
        assertEquals(View.GONE, others.findViewById(R.id.item_hl_dllayout).getVisibility());
        View mine = rowOf(sheet, "我们专业也在推进校企合作。");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.item_hl_dllayout).getVisibility());
        tap(mine.findViewById(R.id.item_hl_dl));
        // Deleting asks for confirmation in a dialog, and the test taps its 确定 button.
        tap(StartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        waitUntil("the sheet's count", new Check() {
            @Override
            public boolean holds() {
                return shows(sheet, "全部评论(1条)");
            }
        });
        // The deleted comment's row, id 2, is gone from the store.
        assertNull(row("headlineComments", "2"));
        // the page behind reloads its count
        waitUntil("the page's count", new Check() {
            @Override
            public boolean holds() {
                return "1".equals(((android.widget.TextView) detail.get().findViewById(R.id.hl_pl_reddot)).getText().toString());
            }
        });
    }

    /** The list row (a direct child of a RecyclerView or ListView) that shows the text. */
    static View rowOf(View root, String text) {
        // A RecyclerView or ListView is searched only among its direct children, and the first
        // child showing the text is returned. Otherwise the search descends depth-first, and null
        // means no row shows the text.
        if (root instanceof ViewGroup && (root instanceof androidx.recyclerview.widget.RecyclerView || root instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return ((ViewGroup) root).getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = rowOf(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ my likes and comments

    @Test
    public void myLikedHeadlineIsUnlikedFromTheList() {
        final NewMainActivity main = MainTest.home();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(3).performClick();
        waitForText(main, "我的资料");
        tap(main.findViewById(R.id.cmt_my_zan));
        final ActivityController<NewLikeAndCommentsActivity> mine = openScreen(NewLikeAndCommentsActivity.class);
        tap(StartTest.findText(mine.get().findViewById(R.id.tab_indicator), "职教头条"));
        waitForText(mine.get(), "2024年全国职业院校技能大赛赛项规程发布");
        View liked = rowOf(mine.get().getWindow().getDecorView(), "2024年全国职业院校技能大赛赛项规程发布");
        tap(liked.findViewById(R.id.item_hl_dl));
        tap(StartTest.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        waitUntil("the like gone", new Check() {
            @Override
            public boolean holds() {
                // The like table must end up empty, which holds only because this like was the
                // sole entry.
                return server.store.getAsJsonArray("headlineLikes").size() == 0;
            }
        });
        waitUntil("the list asked again", new Check() {
            @Override
            public boolean holds() {
                // requests keeps order, so a GET for my likes logged after the unlike POST shows
                // the list was fetched again.
                return server.requests.lastIndexOf("GET /eschool/api/leadnews/v0.1/myLikeScLeadNews") > server.requests.indexOf("POST /eschool/api/leadnews/v0.1/2/notlikeScLeadNews");
            }
        });
    }

    // ------------------------------------------------------------------ the message centre, its notices, its web page

    static ActivityController<NewMessageMainActivity> messageCentre() {
        NewMainActivity main = MainTest.home();
        tap(main.findViewById(R.id.ibtn_message_center));
        ActivityController<NewMessageMainActivity> centre = openScreen(NewMessageMainActivity.class);
        // The message centre's address passes the cached access token as userId and the role
        // student.
        String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        assertEquals("http://" + server.host() + "/pages/home-messages.html?userId=" + token + "&userRole=student",
                centre.get().getIntent().getStringExtra("KEY_URL"));
        return centre;
    }

    static void waitForRed(final TextView red, final String count) {
        waitUntil("the red dot " + count, new Check() {
            @Override
            public boolean holds() {
                // A null count means the dot must be hidden; any other count needs the dot shown
                // with exactly that text.
                return count == null ? red.getVisibility() == View.GONE
                        : red.getVisibility() == View.VISIBLE && count.equals(red.getText().toString());
            }
        });
    }

    @Test
    public void messageCentreNoticeIsReadAndItsRedDotCounted() {
        ActivityController<NewMessageMainActivity> centre = messageCentre();
        TextView notifyRed = (TextView) centre.get().findViewById(R.id.msg_tab_notify_red);
        // The notices' dot starts at 3. Reading one notice below brings it to 2.
        waitForRed(notifyRed, "3");
        waitForText(centre.get(), "关于清明节放假安排的通知");
        ListView notices = find(centre.get().findViewById(R.id.msg_view_pager), ListView.class);
        View unread = rowOf(notices, "关于清明节放假安排的通知");
        assertEquals(View.VISIBLE, unread.findViewById(R.id.item_red_tv).getVisibility());
        assertTrue(shows(unread, "刘芳·校长办公室"));
        tapRow(notices, "关于清明节放假安排的通知");
        waitForNextScreen();
        ActivityController<DetailWebActivity> page = openScreen(DetailWebActivity.class);
        assertEquals("http://" + server.host() + "/announcement-2.html", page.get().getIntent().getStringExtra("KEY_URL"));
        // Opening the notice sends a PUT for notice 2, and the store then records user 10001 among
        // its readers.
        assertTrue(server.requests.contains("PUT /eschool/api/announcement/v0.1/list/2"));
        assertTrue(row("announcements", "2").getAsJsonArray("readBy").toString().contains("10001"));
        waitForRed(notifyRed, "2");
        // The same row view, captured earlier, loses its unread marker, so the row is updated in
        // place.
        assertEquals(View.GONE, unread.findViewById(R.id.item_red_tv).getVisibility());
    }

    @Test
    public void webMessagePageClearsTheMessageRedDot() throws Exception {
        ActivityController<NewMessageMainActivity> centre = messageCentre();
        TextView messageRed = (TextView) centre.get().findViewById(R.id.msg_tab_message_red);
        waitForRed(messageRed, "1");
        tap(centre.get().findViewById(R.id.msg_tab_message));
        advance(100);
        WebView web = find(centre.get().findViewById(R.id.msg_view_pager), WebView.class);
        // The web tab loads the same address the centre was started with.
        assertEquals(centre.get().getIntent().getStringExtra("KEY_URL"), shadowOf(web).getLastLoadedUrl());
        // what the page does when the message is opened: marks it read, then tells the app
        String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        // The test itself does what the page would do: it marks message 1 read with a PUT that
        // carries the access token and expects status 200.
        java.net.HttpURLConnection put = (java.net.HttpURLConnection) new java.net.URL(
                "http://" + server.host() + "/user/api/uc/v0.1/messageCenter/1").openConnection();
        put.setRequestMethod("PUT");
        put.setRequestProperty("accessToken", token);
        assertEquals(200, put.getResponseCode());
        // The app's bridge is the object registered on the web view as android. The test calls
        // subtractMessageRedNum on it through reflection with an empty string, as the page would.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        bridge.getClass().getMethod("subtractMessageRedNum", String.class).invoke(bridge, "");
        // The message dot is then expected to be hidden.
        waitForRed(messageRed, null);
    }

    // ------------------------------------------------------------------ the FAQ and about pages

    @Test
    public void aboutPageOpensTheHelpPage() {
        NewMainActivity main = MainTest.home();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(3).performClick();
        waitForText(main, "我的资料");
        tap(main.findViewById(R.id.my_about));
        ActivityController<MyStudentAboutActivity> about = openScreen(MyStudentAboutActivity.class);
        tap(about.get().findViewById(R.id.btn_app_helper));
        ActivityController<AboutDetailWebActivity> help = openScreen(AboutDetailWebActivity.class);
        assertTrue(texts(help.get()).contains("使用帮助"));
        // The help screen both shows the 使用帮助 title and loads the fixed help address.
        assertEquals("https://s.app-vendor.example/app_Help/apphelp.html", loadedUrl(help.get()));
        destroy(help);
    }
}
