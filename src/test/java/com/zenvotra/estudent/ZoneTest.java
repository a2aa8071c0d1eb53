/*
 * Robolectric tests drive the campus-circle screens against the local server object `server`: its
 * JSON tables in `server.store`, its logged request lines in `server.requests` and its uploaded
 * bytes in `server.uploads`. Most tests call `circle()`, which logs in, builds the main screen,
 * taps its third bottom tab and waits for a known post. They then find rows with `row()`, which
 * scrolls and lays out a `ListView` by hand, tap them, and poll the store or the views with
 * `waitUntil`. Two static fields are shared between helpers: `mainController`, set by `circle()`
 * and later paused, resumed or destroyed by tests, and `GALLERY`, which `compose()` fills before
 * `pick()` reads it back through the `Gallery` content provider.
 */
package com.zenvotra.estudent;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonElement;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.ZonePublish;
import com.velvatra.commonlib.applib.imageselector.MediaChooseMode;
import com.velvatra.commonlib.applib.imageselector.MediaChoseActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesShowDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneAboutActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneAddNewActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneCommentsActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneMyDeatilActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneMyListActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneUserListActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneZansActivity;
import com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService;
import com.google.gson.JsonObject;
import com.zenvotra.estudent.ui.NewMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The campus circle: the main screen's tab, the school timeline, hot posts, publishing (with
 * picking pictures), a post's detail, its pictures, related to me, a user's posts, my profile,
 * posts I liked, posts I commented on, the likers.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest extends AppTestBase {

    /**
     * Text of another user's post in the seeded timeline; the likes, views and comments the tests
     * check for it are keyed on timeline id "3".
     */
    static final String LIBRARY = "图书馆三楼的自习室今天开放到晚上十点";
    /**
     * Text of the logged-in user's own post, timeline id "2", which the delete and related-to-me
     * tests expect.
     */
    static final String MINE = "今天的篮球赛太精彩了！";

    /** The main screen's controller, so that a test can take it through pause and resume. */
    static ActivityController<NewMainActivity> mainController;

    /** Logs in and opens the main screen's campus-circle tab, with the school timeline loaded. */
    static NewMainActivity circle() {
        // Uses the seed account that `myProfile()` also defaults to; the likes and posts it makes
        // are stored under user id "10001".
        return circle("20210101");
    }

    /** As circle, logged in with a seed account. */
    static NewMainActivity circle(String account) {
        LoginTest.logIn(account);
        // The controller is kept in `mainController` so later steps can pause, resume or destroy
        // this very instance.
        mainController = openScreen(NewMainActivity.class);
        final NewMainActivity main = mainController.get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_tab);
        // Child 2 of the bottom tab bar is the campus-circle tab;
        // `theCircleKeepsItsTwoTabsAfterAnotherTab` uses the same index.
        tabs.getChildAt(2).performClick();
        waitUntil("the school timeline", new Check() {
            @Override
            public boolean holds() {
                // `row` returns null until the timeline's answer has been put in the list, so a
                // non-null result means the first load is done.
                return row(main, R.id.list_zone_topic, LIBRARY) != null;
            }
        });
        return main;
    }

    /** The row of a list that shows the text, scrolling the list to it; null if none does. */
    static View row(android.app.Activity activity, int listId, String text) {
        // The view with `listId` must be a `ListView`; otherwise the cast throws
        // `ClassCastException`.
        return row((ListView) activity.findViewById(listId), text);
    }

    /** Taps the entry of the popup window last shown. */
    static void tapPopup(String label) {
        View entry = StartTest.findText(shadowOf(app()).getLatestPopupWindow().getContentView(), label);
        // A missing entry fails with the label in the message instead of a `NullPointerException`
        // on the click.
        assertNotNull(label + " not in the popup", entry);
        entry.performClick();
        // `advance(0)` runs the tasks the click posted, so the popup's effect is in place before
        // the caller checks it.
        advance(0);
    }

    /**
     * Returns the first like in the "zoneZans" table whose `resId` and `userId` both match as
     * strings, or null. A post's like uses the timeline id, such as "3"; a picture's like uses the
     * post and picture, such as "3-2".
     */
    static JsonObject zanOf(String resId, String userId) {
        for (JsonElement e : server.store.getAsJsonArray("zoneZans")) {
            JsonObject zan = e.getAsJsonObject();
            if (zan.get("resId").getAsString().equals(resId) && zan.get("userId").getAsString().equals(userId)) {
                return zan;
            }
        }
        return null;
    }

    /**
     * True as soon as any entry of the "timelines" table has that `timelineId`.
     */
    static boolean hasPost(String timelineId) {
        for (JsonElement e : server.store.getAsJsonArray("timelines")) {
            if (e.getAsJsonObject().get("timelineId").getAsString().equals(timelineId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Liking another user's post stores the like and updates the row in place; a post that refuses
     * likes shows a toast and sends no request.
     */
    @Test
    public void circleTabShowsTheSchoolTimelineAndLikes() {
        final NewMainActivity main = circle();
        // the badge: a like and a comment on my post that I haven't seen
        assertEquals("2", ((TextView) main.findViewById(R.id.zone_num_tv)).getText().toString());
        final View library = row(main, R.id.list_zone_topic, LIBRARY);
        assertNotNull(StartTest.findText(library, "王芳"));
        // The like travels to the server on its own thread, so the test polls the store rather
        // than checking right after the click.
        library.findViewById(R.id.layout_zone_item_collection).performClick();
        waitUntil("the like", new Check() {
            @Override
            public boolean holds() {
                return zanOf("3", "10001") != null;
            }
        });
        // This is the row view captured before the tap, so the count went up on the same row
        // without the list being rebuilt.
        assertEquals("6", ((TextView) library.findViewById(R.id.tv_zone_item_collection)).getText().toString());

        // a post that doesn't take likes: the app says so and sends nothing
        server.requests.clear();
        row(main, R.id.list_zone_topic, "期末周，大家加油").findViewById(R.id.layout_zone_item_collection).performClick();
        // 200 ms of scheduler time gives any request the refused tap might have started a chance
        // to be logged.
        advance(200);
        assertEquals("该动态不允许点赞", ShadowToast.getTextOfLatestToast());
        // The request log was cleared just before this tap, so an empty log proves the refused
        // like sent nothing.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void myPostCanBeCopiedAndDeleted() {
        final NewMainActivity main = circle();
        // The row's edit control opens a popup whose "copy" entry puts the post's text on the
        // clipboard.
        row(main, R.id.list_zone_topic, MINE).findViewById(R.id.rl_zone_edit).performClick();
        tapPopup("复制");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 0 of the primary clip holds the copied text.
        assertEquals(MINE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // deleted from its detail, it leaves the timeline too
        ZoneDetailActivity detail = detail(main, MINE);
        // On the detail of one's own post, the title bar's right button opens the popup that holds
        // the delete entry.
        tapRight(detail);
        tapPopup("删除");
        waitUntil("the post gone", new Check() {
            @Override
            public boolean holds() {
                // Both the server's table and the main screen's list have to lose the post; either
                // one alone would not prove the timeline followed the deletion.
                return !hasPost("2") && row(main, R.id.list_zone_topic, MINE) == null;
            }
        });
        destroy(detail);

        // someone else's post offers no delete
        row(main, R.id.list_zone_topic, LIBRARY).findViewById(R.id.rl_zone_edit).performClick();
        // `findText` returns null when no view in the latest popup shows the delete label.
        assertNull(StartTest.findText(shadowOf(app()).getLatestPopupWindow().getContentView(), "删除"));
    }

    /**
     * Covers the whole publish path: compose screen, picking pictures, local draft, upload
     * service, and finally the refreshed timeline.
     */
    @Test
    public void publishAPostWithAPictureFromTheGallery() throws Exception {
        final NewMainActivity main = circle();
        final ZoneAddNewActivity compose = compose(main);
        // `compose` puts campus.png first in `GALLERY`, so index 0 is the png and gallery cell 1
        // selects it.
        final String png = GALLERY.get(0);

        // only spaces, no picture: nothing to publish
        EditText text = (EditText) compose.findViewById(R.id.et_add_new_zone);
        text.setText("   ");
        tapRight(compose);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // No draft row was written to the local database for the blank text.
        assertTrue(DBManager.initialized(app()).findAll(ZonePublish.class).isEmpty());

        // a .webp picture is taken and then dropped by the compose screen
        pick(compose, 1, 2);
        assertEquals("所选图片包含“.webp”格式，暂不支持，已经清除！",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());

        text.setText("新学期第一天，校园里的银杏黄了");
        tapRight(compose);
        // Publishing only writes a draft and closes the compose screen; the upload happens later
        // in `AddZoneService`.
        assertTrue(compose.isFinishing());
        List<ZonePublish> drafts = DBManager.initialized(app()).findAll(ZonePublish.class);
        assertEquals(1, drafts.size());
        // Only the png's path is left in the draft, since the .webp was removed.
        assertEquals(png, drafts.get(0).getImgLocations());

        // back on the circle: the draft starts the upload service
        mainController.pause().resume();
        // `advance(0)` lets the resume's posted work run, which is what starts the services
        // checked below.
        advance(0);
        Intent service = shadowOf(app()).getNextStartedService();
        // the main screen's keep-alive service came first
        while (service != null && !AddZoneService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app()).getNextStartedService();
        }
        // `getNextStartedService` returns null once the queue is used up, so this fails if
        // `AddZoneService` was never started.
        assertNotNull(service);
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and taken through create and one start command (flags 0, start id 1).
        Robolectric.buildService(AddZoneService.class, service).create().startCommand(0, 1);
        waitUntil("the published post", new Check() {
            @Override
            public boolean holds() {
                // Done when the draft table is empty and the store has a post with id "5", the
                // fifth timeline, found at index 4 below.
                return DBManager.initialized(app()).findAll(ZonePublish.class).isEmpty() && hasPost("5");
            }
        });
        JsonObject post = server.store.getAsJsonArray("timelines").get(4).getAsJsonObject();
        assertEquals("新学期第一天，校园里的银杏黄了", post.get("content").getAsString());
        assertEquals("10001", post.get("userId").getAsString());
        // likes and comments are allowed unless switched off
        assertTrue(post.get("canZan").getAsBoolean() && post.get("canComment").getAsBoolean());
        String key = post.getAsJsonArray("images").get(0).getAsJsonObject().get("key").getAsString();
        // ISO-8859-1 maps each byte to exactly one char, so equal strings mean the uploaded bytes
        // equal the local file byte for byte.
        assertEquals(new String(java.nio.file.Files.readAllBytes(new File(png).toPath()), "ISO-8859-1"),
                new String(server.uploads.get(key), "ISO-8859-1"));
        waitUntil("the timeline refreshed", new Check() {
            @Override
            public boolean holds() {
                View row = row(main, R.id.list_zone_topic, "新学期第一天，校园里的银杏黄了");
                // The row must exist and its `tv_add_zone_in` view must no longer be visible
                // before the refreshed timeline is accepted.
                return row != null && row.findViewById(R.id.tv_add_zone_in).getVisibility() != View.VISIBLE;
            }
        });
    }

    /**
     * Picking the .webp (cell 2) before the png (cell 1) in one batch must still leave the png in
     * the draft after the .webp is removed.
     */
    @Test
    public void aWebpPickedBeforeAPictureKeepsThePictureInThePost() throws Exception {
        ZoneAddNewActivity compose = compose(circle());
        // the .webp first, then the png, in one batch
        pick(compose, 2, 1);
        assertEquals("所选图片包含“.webp”格式，暂不支持，已经清除！",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        ((EditText) compose.findViewById(R.id.et_add_new_zone)).setText("操场边的银杏");
        tapRight(compose);
        List<ZonePublish> drafts = DBManager.initialized(app()).findAll(ZonePublish.class);
        assertEquals(1, drafts.size());
        // `compose` cleared and refilled `GALLERY`, so index 0 is this call's png.
        assertEquals(GALLERY.get(0), drafts.get(0).getImgLocations());
        // with a picture the post is of the picture type (2)
        assertEquals(2, drafts.get(0).getType());
    }

    /**
     * Two drafts are made, then the circle is shown twice while the upload service seems to run;
     * the second draft must appear in the list exactly once.
     */
    @Test
    public void pendingPostsAreListedOnceEachTimeTheCircleShows() throws Exception {
        NewMainActivity main = circle();
        // Drafts stay in the local database across tests, so earlier ones are removed to keep the
        // counts to this test's posts.
        clearDrafts();
        for (String words : new String[]{"第一条待发", "第二条待发"}) {
            // Each pass opens a new compose screen, and `compose` refills `GALLERY` every time it
            // is called.
            ZoneAddNewActivity compose = compose(main);
            ((EditText) compose.findViewById(R.id.et_add_new_zone)).setText(words);
            tapRight(compose);
        }
        // while the upload service is at work, the circle shows the pending posts without reloading
        android.app.ActivityManager.RunningServiceInfo uploading = new android.app.ActivityManager.RunningServiceInfo();
        // Listing `AddZoneService` among the shadow `ActivityManager`'s running services makes the
        // service look busy; the two pause/resume rounds then each show the circle with its
        // pending posts.
        uploading.service = new android.content.ComponentName(app(), AddZoneService.class);
        shadowOf((android.app.ActivityManager) app().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(uploading));
        mainController.pause().resume();
        advance(0);
        mainController.pause().resume();
        advance(0);
        android.widget.ListAdapter rows = ((android.widget.ListView) main.findViewById(R.id.list_zone_topic)).getAdapter();
        int second = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            Object item = rows.getItem(i);
            // Only `ZoneSchoolList` items count, and only those whose content is the second
            // draft's text; a repeat on each showing would make the count 2.
            if (item instanceof com.velvatra.common.http.zone.ZoneSchoolList && "第二条待发".equals(((com.velvatra.common.http.zone.ZoneSchoolList) item).getContent())) {
                second++;
            }
        }
        assertEquals(1, second);
        // Removes this test's drafts so they don't reach later tests.
        clearDrafts();
    }

    @Test
    public void aPostWithoutPicturesIsStoredAsText() throws Exception {
        ZoneAddNewActivity compose = compose(circle());
        // Runs after the compose screen opens and before publishing, so the one draft found below
        // is this post.
        clearDrafts();
        ((EditText) compose.findViewById(R.id.et_add_new_zone)).setText("今天的晚霞很好看");
        tapRight(compose);
        // Type 1 is the text-only post; the picture test above expects 2.
        assertEquals(1, DBManager.initialized(app()).findAll(ZonePublish.class).get(0).getType());
        clearDrafts();
    }

    /** The posts kept on the device for upload, which outlive a test, are dropped. */
    static void clearDrafts() {
        // Each draft is deleted one by one through `DBManager`; an empty table leaves nothing to
        // do.
        for (ZonePublish draft : DBManager.initialized(app()).findAll(ZonePublish.class)) {
            DBManager.initialized(app()).delete(draft);
        }
    }

    /**
     * Opens the compose screen from the circle's add button, with a png (campus.png) and then a
     * .webp picture (sticker.webp) in the phone's gallery.
     */
    static ZoneAddNewActivity compose(NewMainActivity main) throws IOException {
        // Clearing first keeps files from earlier calls out of the gallery. The png is added first
        // and the .webp second, fixing the cell numbers that `pick` uses.
        GALLERY.clear();
        picture("campus.png", 1);
        picture("sticker.webp", 2);
        // "media" is the `MediaStore` authority, so the gallery screen's image queries reach
        // `Gallery.query` and list `GALLERY`.
        Robolectric.setupContentProvider(Gallery.class, "media");
        main.findViewById(R.id.iv_add_new).performClick();
        return open(ZoneAddNewActivity.class);
    }

    /**
     * Picks gallery cells in the given order into the compose screen, through the add tile,
     * "从相册选择", the relay and the gallery; cell 0 is the camera, cell n the gallery's n-th picture.
     */
    static void pick(ZoneAddNewActivity compose, int... cells) {
        GridView grid = (GridView) compose.findViewById(R.id.gridview_add);
        // Position 0 of the picture grid is the add tile; it is built with `getView` and clicked
        // directly, since the grid is never laid out.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_iv).performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // Picking starts `MediaChooseMode` first, which acts as a relay, with at most 9 pictures
        // allowed per selection.
        Intent relayIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(MediaChooseMode.class.getName(), relayIntent.getComponent().getClassName());
        assertEquals(9, relayIntent.getIntExtra("IMG_MAX_SELECTED", 0));
        // Robolectric only records started activities, so each screen is started by hand from the
        // intent that was recorded.
        MediaChooseMode relay = start(MediaChooseMode.class, relayIntent);
        Intent pickIntent = shadowOf(app()).getNextStartedActivity();
        final MediaChoseActivity gallery = start(MediaChoseActivity.class, pickIntent);
        final GridView pictures = (GridView) gallery.findViewById(R.id.media_chose_grid);
        waitUntil("the gallery", new Check() {
            @Override
            public boolean holds() {
                // The gallery adds the camera cell in front of the pictures, so two pictures give
                // a count of 3.
                return pictures.getAdapter().getCount() == GALLERY.size() + 1;
            }
        });
        for (int cell : cells) {
            // Each cell is passed as both position and id, and the picks happen in the order
            // given.
            pictures.performItemClick(null, cell, cell);
        }
        gallery.findViewById(R.id.media_chose_commit).performClick();
        assertTrue(gallery.isFinishing());
        // The gallery's result is delivered to the relay by hand, under the intent the relay used
        // to start it, and the relay is then expected to finish.
        shadowOf(relay).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        advance(0);
        assertTrue(relay.isFinishing());
    }

    /** The list of the page (of a pager) that holds the view with the given id. */
    static ListView listBeside(android.app.Activity activity, int siblingId) {
        // Both pages of the circle's pager hold a list with the id `list_zone_topic`, so the list
        // is found starting from a view known to be on the wanted page.
        return (ListView) near(activity.findViewById(siblingId), R.id.list_zone_topic);
    }

    /** The view with the id that is nearest to the given one (in its own part of the screen). */
    static View near(View from, int id) {
        // Climbs from `from` to the first ancestor whose subtree contains the id (`findViewById`
        // also checks the view itself). The caller must make sure some ancestor holds such a view.
        View at = from;
        while (at.findViewById(id) == null) {
            at = (View) at.getParent();
        }
        return at.findViewById(id);
    }

    /**
     * Returns the first entry of the store table whose `field`, read as a string, equals `value`,
     * or null if none does.
     */
    static JsonObject find(String table, String field, String value) {
        for (JsonElement e : server.store.getAsJsonArray(table)) {
            if (e.getAsJsonObject().get(field).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static View row(ListView list, String text) {
        // Robolectric doesn't lay out views on its own, so each position is made the first visible
        // one, then the list is measured and laid out at 480 by 800. Every child that gets created
        // is then searched for the text.
        for (int first = 0; first < list.getCount(); first++) {
            list.setSelection(first);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartTest.findText(list.getChildAt(i), text) != null) {
                    // The child returned is part of the current layout; a later `row` call that
                    // moves the selection can re-lay it out.
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Taps a row of a list as a person does. */
    static void tapRow(ListView list, View row) {
        // Resets the `NoDoubleClickUtils` timer first, so a tap that comes soon after an earlier
        // one is not dropped.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
        int position = list.getPositionForView(row);
        // Position and id are passed the same way a real tap on the row would pass them.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        advance(0);
    }

    /**
     * Switches the hot tab through day, week and month, polling each time because every range is
     * fetched separately.
     */
    @Test
    public void hotPostsByDayWeekAndMonth() {
        final NewMainActivity main = circle();
        main.findViewById(R.id.rb_hot).performClick();
        // Found from the week button so that the hot page's list is used, not the school
        // timeline's list with the same id.
        final ListView hot = listBeside(main, R.id.zone_week_rb);
        waitUntil("today's hot posts", new Check() {
            @Override
            public boolean holds() {
                return row(hot, LIBRARY) != null;
            }
        });
        // In today's ranking the library post is first and the user's own post is absent.
        assertNotNull(StartTest.findText(row(hot, LIBRARY), "NO 1"));
        assertNull(row(hot, MINE));
        main.findViewById(R.id.zone_week_rb).performClick();
        waitUntil("this week's", new Check() {
            @Override
            public boolean holds() {
                // The week's list adds the user's post but not the canteen post, which only the
                // month's ranking includes.
                return row(hot, MINE) != null && row(hot, "食堂二楼新开的窗口，推荐麻辣香锅") == null;
            }
        });
        main.findViewById(R.id.zone_month_rb).performClick();
        waitUntil("this month's", new Check() {
            @Override
            public boolean holds() {
                return row(hot, "食堂二楼新开的窗口，推荐麻辣香锅") != null;
            }
        });
    }

    @Test
    public void theCircleKeepsItsTwoTabsAfterAnotherTab() {
        NewMainActivity main = circle();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_tab);
        // Going to tab 0 and back to tab 2 rebuilds the circle's page, whose indicator must still
        // show exactly the two titles, in this order.
        tabs.getChildAt(0).performClick();
        advance(0);
        tabs.getChildAt(2).performClick();
        advance(0);
        List<String> titles = new ArrayList<String>();
        collect(near(main.findViewById(R.id.iv_add_new), R.id.tab_indicator), titles);
        assertEquals(java.util.Arrays.asList("本校", "热门"), titles);
    }

    /** Opens the detail of the school timeline's post that shows the text. */
    static ZoneDetailActivity detail(NewMainActivity main, String text) {
        ListView list = (ListView) main.findViewById(R.id.list_zone_topic);
        // Opens the detail the way a tap on the timeline's row does.
        tapRow(list, row(list, text));
        return open(ZoneDetailActivity.class);
    }

    /**
     * Loads the library post's detail, rejects a blank comment, adds one, and deletes the user's
     * own seeded comment.
     */
    @Test
    public void detailShowsLikersAndCommentsAndTakesMine() {
        final NewMainActivity main = circle();
        final ZoneDetailActivity detail = detail(main, LIBRARY);
        final ListView comments = (ListView) detail.findViewById(R.id.centerlist);
        waitUntil("the comments", new Check() {
            @Override
            public boolean holds() {
                return row(comments, "太好了，晚上去占座") != null;
            }
        });
        // Index 2 of "timelines" is the library post; opening its detail raised the view count to
        // 21.
        assertEquals(21, server.store.getAsJsonArray("timelines").get(2).getAsJsonObject().get("viewNum").getAsInt());
        assertNotNull(row(comments, "全部评论 (1)"));

        // an empty comment is not sent
        EditText input = (EditText) detail.findViewById(R.id.post_comment_input);
        input.setText("  ");
        // The send button ignores a click that comes too soon after the last one, so its timer is
        // reset before each send.
        resetDoubleClick();
        detail.findViewById(R.id.post_input_send).performClick();
        advance(0);
        assertTrue(ShadowToast.showedToast("评论内容不能为空"));

        input.setText("我也去，给我留个位置");
        resetDoubleClick();
        detail.findViewById(R.id.post_input_send).performClick();
        waitUntil("my comment", new Check() {
            @Override
            public boolean holds() {
                return row(comments, "我也去，给我留个位置") != null && row(comments, "全部评论 (2)") != null;
            }
        });
        // Two seeded comments plus the new one.
        assertEquals(3, server.store.getAsJsonArray("zoneComments").size());

        // my comment can be deleted
        tapRow(comments, row(comments, "太好了，晚上去占座"));
        tapPopup("删除评论");
        waitUntil("the comment gone", new Check() {
            @Override
            public boolean holds() {
                return row(comments, "太好了，晚上去占座") == null && find("zoneComments", "commentId", "2") == null;
            }
        });
    }

    @Test
    public void commentingAfterLoadingMoreShowsEachCommentOnce() {
        // the library post has eleven comments, a page and one more
        for (int i = 1; i <= 10; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", String.valueOf(100 + i));
            comment.addProperty("timelineId", "3");
            comment.addProperty("userId", "10002");
            comment.addProperty("content", "今晚第" + i + "排还有空位");
            comment.addProperty("time", "2026-12-18 22:" + (10 + i));
            server.store.getAsJsonArray("zoneComments").add(comment);
        }
        final ZoneDetailActivity detail = detail(circle(), LIBRARY);
        final ListView comments = (ListView) detail.findViewById(R.id.centerlist);
        waitUntil("the first page", new Check() {
            @Override
            public boolean holds() {
                // Comment 9 is on the first page; comment 10 is reached only through the load-more
                // row.
                return row(comments, "今晚第9排还有空位") != null;
            }
        });
        row(comments, "查看更多").performClick();
        waitUntil("the second page", new Check() {
            @Override
            public boolean holds() {
                return row(comments, "今晚第10排还有空位") != null;
            }
        });

        ((EditText) detail.findViewById(R.id.post_comment_input)).setText("我也去，给我留个位置");
        resetDoubleClick();
        detail.findViewById(R.id.post_input_send).performClick();
        waitUntil("my comment counted", new Check() {
            @Override
            public boolean holds() {
                // The header count of 12 is eleven existing comments plus the new one.
                return row(comments, "全部评论 (12)") != null;
            }
        });
        // the list starts again from its first page
        assertEquals(10, comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());
        row(comments, "查看更多").performClick();
        waitUntil("my comment on the second page", new Check() {
            @Override
            public boolean holds() {
                return row(comments, "我也去，给我留个位置") != null;
            }
        });
        // After loading more, all 12 comments are listed with none repeated.
        assertEquals(12, comments.getCount() - comments.getHeaderViewsCount() - comments.getFooterViewsCount());
    }

    @Test
    public void likersOfAPost() {
        final ZoneDetailActivity detail = detail(circle(), LIBRARY);
        final androidx.recyclerview.widget.RecyclerView likers = (androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.rv_horizontal_zans);
        waitUntil("the likers", new Check() {
            @Override
            public boolean holds() {
                // Five liker avatars plus the item that opens the full list.
                return likers.getAdapter().getItemCount() == 6;
            }
        });
        // five avatars, then "more"
        androidx.recyclerview.widget.RecyclerView.ViewHolder more = likers.getAdapter().createViewHolder(likers, 0);
        likers.getAdapter().bindViewHolder(more, 5);
        more.itemView.performClick();
        final Activity zans = open(ZoneZansActivity.class);
        waitUntil("every liker", new Check() {
            @Override
            public boolean holds() {
                // The title counts five likers, and the names must all be listed.
                return texts(zans).containsAll(java.util.Arrays.asList("点赞的人(5)", "孙悦", "刘洋", "陈静", "赵磊"));
            }
        });
    }

    @Test
    public void picturesOfAPostFullScreenTakeALike() {
        NewMainActivity main = circle();
        View library = row((ListView) main.findViewById(R.id.list_zone_topic), LIBRARY);
        GridView grid = (GridView) library.findViewById(R.id.gridview_detial);
        // Tapping the second picture (index 1) of the row's picture grid opens the viewer at that
        // index.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.child_iv).performClick();
        // Peek, unlike get, leaves the intent queued for `open` to start next.
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertEquals(1, intent.getIntExtra("KEY_ID", -1));
        final Activity pictures = open(ImagesShowDetailActivity.class);
        waitUntil("the second picture", new Check() {
            @Override
            public boolean holds() {
                androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) pictures.findViewById(R.id.pager);
                // The pager must have its adapter, be on page 1, and have a visible fragment
                // showing the like icon.
                return pager.getAdapter() != null && pager.getCurrentItem() == 1 && visible(pictures, R.id.image_zan_iv) != null;
            }
        });
        visible(pictures, R.id.image_zan_iv).performClick();
        waitUntil("the picture's like", new Check() {
            @Override
            public boolean holds() {
                // A picture's like is keyed by post and picture, "3-2" being picture 2 of post 3,
                // and stored with type "2".
                return zanOf("3-2", "10001") != null;
            }
        });
        assertEquals("2", find("zoneZans", "resId", "3-2").get("type").getAsString());
    }

    /** The view with the id on the pager's current page. */
    static View visible(Activity activity, int id) {
        // Searches the activity's fragments for one that is resumed, has the view, and holds the
        // user-visible hint, which `FragmentStatePagerAdapter` sets only on the current page;
        // returns null if none does.
        androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.pager);
        androidx.fragment.app.FragmentStatePagerAdapter adapter = null;
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.isResumed() && f.getView() != null && f.getView().findViewById(id) != null && f.getUserVisibleHint()) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /**
     * Opens related-to-me from the title bar, checks the entries are marked read, and that tapping
     * the user's post opens its detail.
     */
    @Test
    public void relatedToMeListsLikesAndCommentsOnMyPosts() {
        final NewMainActivity main = circle();
        // The title bar's right image is searched for next to the badge, since other pages also
        // have a `title_right_img`.
        near(main.findViewById(R.id.zone_num_tv), R.id.title_right_img).performClick();
        final ZoneAboutActivity about = open(ZoneAboutActivity.class);
        waitUntil("what relates to me", new Check() {
            @Override
            public boolean holds() {
                return texts(about).contains("下次比赛叫上我") && texts(about).contains("张伟");
            }
        });
        // read now: the badge's count is 0
        JsonObject count = find("zoneRelated", "comment", "下次比赛叫上我");
        // Showing the list marks the entries read in the store, which brings the badge count to 0.
        assertTrue(count.get("read").getAsBoolean());
        StartTest.findText(about.getWindow().getDecorView(), MINE).performClick();
        Intent detail = shadowOf(app()).getNextStartedActivity();
        assertEquals(ZoneDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is given the post as the serializable extra "zoneAll"; its id "2" is the
        // user's own post.
        assertEquals("2", ((com.velvatra.common.http.zone.ZoneSchoolList) detail.getSerializableExtra("zoneAll")).getTimelineId());
    }

    @Test
    public void aUsersPostsWithChatAndAddFriend() {
        NewMainActivity main = circle();
        // Tapping the author's avatar opens her page, titled with her name.
        row((ListView) main.findViewById(R.id.list_zone_topic), LIBRARY).findViewById(R.id.item_userpic).performClick();
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        assertEquals("王芳的主页", intent.getStringExtra("KEY_TITLE"));
        final ZoneUserListActivity page = open(ZoneUserListActivity.class);
        waitUntil("her page", new Check() {
            @Override
            public boolean holds() {
                return texts(page).contains("个人动态 (1)") && texts(page).contains("会计2102班")
                        && row((ListView) page.findViewById(R.id.list_zone_topic), LIBRARY) != null;
            }
        });
        page.findViewById(R.id.rlyt_zone_talk).performClick();
        Intent chat = shadowOf(app()).getNextStartedActivity();
        assertEquals(com.velvatra.common.ease.ui.ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat uses the author's id "10002" with the "im" prefix.
        assertEquals("im10002", chat.getStringExtra("userId"));
        assertEquals("王芳", chat.getStringExtra("title"));

        // Adding a contact opens a popup for the request message; confirming it sends the request
        // and adds the author to the contact list.
        page.findViewById(R.id.rlyt_zone_add_contact).performClick();
        View ask = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) ask.findViewById(R.id.dialog_update_content)).setText("我是李明");
        ask.findViewById(R.id.dialog_update_ensure).performClick();
        advance(0);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(com.easemob.chat.EMContactManager.getInstance().getContactUserNames().contains("im10002"));
    }

    /** My zone profile, which nothing in the app opens: started by the intent its code reads. */
    static ZoneMyDeatilActivity myProfile() {
        return myProfile("20210101", "李明");
    }

    /** As myProfile, logged in with a seed account whose name the profile shows. */
    static ZoneMyDeatilActivity myProfile(String account, final String name) {
        circle(account);
        // Nothing in the app opens this screen, so it is started directly with a plain intent.
        final ZoneMyDeatilActivity profile = start(ZoneMyDeatilActivity.class, new Intent(app(), ZoneMyDeatilActivity.class));
        waitUntil("my profile", new Check() {
            @Override
            public boolean holds() {
                // Waits until the profile shows the account's name, which means its data has
                // loaded.
                return name.equals(((TextView) profile.findViewById(R.id.my_user_name)).getText().toString());
            }
        });
        return profile;
    }

    /**
     * Account "20210201" has no circle profile yet; opening its posts must create one with the
     * account's name and class instead of reporting a missing user.
     */
    @Test
    public void aStudentNewToTheCircleGetsAProfileFromTheAccount() {
        ZoneMyDeatilActivity profile = myProfile("20210201", "周琳");
        profile.findViewById(R.id.cmt_my_zone).performClick();
        final ZoneUserListActivity mine = open(ZoneUserListActivity.class);
        waitUntil("her posts, none yet", new Check() {
            @Override
            public boolean holds() {
                return texts(mine).contains("太冷清了，快去发布动态吧~");
            }
        });
        assertFalse("用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The new circle user is stored under id "10010".
        JsonObject made = find("zoneUsers", "userId", "10010");
        assertEquals("周琳", made.get("nickname").getAsString());
        assertEquals("计算机应用2102班", made.get("comeFrom").getAsString());
    }

    @Test
    public void myProfileOpensMyPosts() {
        ZoneMyDeatilActivity profile = myProfile();
        profile.findViewById(R.id.cmt_my_zone).performClick();
        Intent mine = shadowOf(app()).getNextStartedActivity();
        assertEquals(ZoneUserListActivity.class.getName(), mine.getComponent().getClassName());
        // The user's posts are opened by user id "10001".
        assertEquals("10001", mine.getStringExtra("KEY_ID"));
        assertEquals("个人动态", mine.getStringExtra("KEY_TITLE"));
    }

    @Test
    public void postsILiked() {
        ZoneMyDeatilActivity profile = myProfile();
        profile.findViewById(R.id.cmt_my_zan).performClick();
        final ZoneMyListActivity liked = open(ZoneMyListActivity.class);
        waitUntil("the posts I liked", new Check() {
            @Override
            public boolean holds() {
                return row((ListView) liked.findViewById(R.id.list_zone_topic), "食堂二楼新开的窗口，推荐麻辣香锅") != null;
            }
        });
        // The canteen post is listed among liked posts, while the library post, which this account
        // hasn't liked in the seed, is absent.
        assertNull(row((ListView) liked.findViewById(R.id.list_zone_topic), LIBRARY));
    }

    @Test
    public void postsICommentedOn() {
        ZoneMyDeatilActivity profile = myProfile();
        profile.findViewById(R.id.cmt_my_pinlun).performClick();
        final ZoneCommentsActivity commented = open(ZoneCommentsActivity.class);
        waitUntil("my comments", new Check() {
            @Override
            public boolean holds() {
                // Each commented post shows the comment together with the post's text.
                return texts(commented).contains("太好了，晚上去占座") && texts(commented).contains(LIBRARY);
            }
        });
    }

    static void resetDoubleClick() {
        // Sets the static `mLastClickTime` of `BtnClickUtils` to 0 through reflection so the next
        // click isn't treated as a repeat; a missing field fails the test with `AssertionError`.
        try {
            java.lang.reflect.Field last = com.velvatra.common.utils.BtnClickUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the title bar's right button, a second after any earlier tap. */
    static void tapRight(Activity activity) {
        // Resets the click timer first, then runs the click's posted work.
        resetDoubleClick();
        activity.findViewById(R.id.title_right_btn).performClick();
        advance(0);
    }

    /** A picture file of the phone, put in the gallery stand-in. */
    static String picture(String name, int shade) throws IOException {
        // Writes a 4 by 4 opaque bitmap as PNG under the app's external files directory, appends
        // its path to `GALLERY`, and returns it.
        File file = new File(app().getExternalFilesDir(null), name);
        FileOutputStream out = new FileOutputStream(file);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        // The grey level is shade times 0x404040: shade 1 gives 0xff404040 and shade 2 gives
        // 0xff808080. The bytes are PNG whatever the name, so the .webp file differs only by its
        // extension.
        bitmap.eraseColor(0xff000000 | (shade * 0x404040));
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        GALLERY.add(file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Paths in gallery order; gallery cell n shows `GALLERY.get(n - 1)`, because cell 0 is the
     * camera.
     */
    static final List<String> GALLERY = new ArrayList<String>();

    /** Stand-in for the phone's media store: the pictures a test put in the gallery, in that order. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores projection, selection, arguments and order, and answers every query with the
            // path and byte size of each `GALLERY` file.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
            for (String path : GALLERY) {
                cursor.addRow(new Object[]{path, new File(path).length()});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods change nothing and report nothing found or changed.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The school timeline's fragment on the main screen. */
    static com.velvatra.commonlib.applib.imageselector.zone.fragment.NewZoneAllFagment timeline(androidx.fragment.app.FragmentManager fm) {
        // Depth-first search through the fragments and their child managers, returning the first
        // `NewZoneAllFagment`, or null.
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f instanceof com.velvatra.commonlib.applib.imageselector.zone.fragment.NewZoneAllFagment) {
                return (com.velvatra.commonlib.applib.imageselector.zone.fragment.NewZoneAllFagment) f;
            }
            // Only added fragments are searched deeper; `getChildFragmentManager` throws on a
            // fragment that isn't attached.
            com.velvatra.commonlib.applib.imageselector.zone.fragment.NewZoneAllFagment inner = f.isAdded() ? timeline(f.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void theCircleKeepsItsPostsWhenTheNetworkFails() {
        NewMainActivity main = circle();
        // a refresh that can't reach the server keeps the posts listed
        System.setProperty(stub.platform.PlatformServer.HOST_PROPERTY, "127.0.0.1:1");
        timeline(main.getSupportFragmentManager()).onRefresh();
        advance(2100);
        settle();
        assertNotNull(row(main, R.id.list_zone_topic, LIBRARY));
        // The screen is destroyed before going offline so the next main screen loads from scratch.
        destroy(mainController);
        // offline, the circle shows the posts it keeps
        shadowOf((android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final NewMainActivity offline = start(NewMainActivity.class, new Intent(app(), NewMainActivity.class));
        ((ViewGroup) offline.findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
        waitUntil("the kept posts", new Check() {
            @Override
            public boolean holds() {
                ListView list = (ListView) offline.findViewById(R.id.list_zone_topic);
                // The adapter must hold items beyond the list's header and footer views.
                return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        advance(100);
        ListView list = (ListView) offline.findViewById(R.id.list_zone_topic);
        // the list was told of them
        assertEquals(list.getAdapter().getCount(), list.getCount());
        assertNotNull(row(offline, R.id.list_zone_topic, LIBRARY));
    }

    /**
     * The tab is tapped and the screen destroyed while the test holds `server.store`'s monitor, so
     * any code that also locks the store waits until the screen is gone.
     */
    @Test
    public void leavingTheCircleBeforeItsPostsCome() {
        LoginTest.logIn();
        ActivityController<NewMainActivity> again = Robolectric.buildActivity(NewMainActivity.class, new Intent(app(), NewMainActivity.class)).setup();
        settle();
        // The log is cleared after `settle()`, so only requests made from the tab tap onward are
        // checked.
        server.requests.clear();
        synchronized (server.store) {
            ((ViewGroup) again.get().findViewById(R.id.bottom_tab)).getChildAt(2).performClick();
            advance(0);
            again.pause().stop().destroy();
        }
        settle();
        // The timeline request whose line contains "sday" must have been sent even though the
        // screen was destroyed before any answer came.
        assertTrue(server.requests.toString(), server.requests.toString().contains("sday"));
    }
}
