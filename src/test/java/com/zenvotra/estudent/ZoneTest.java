package com.zenvotra.estudent;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvotra.estudent.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 23, the campus circle: J33 the main screen's tab, C4 the school timeline, C5 hot posts, C3
 * publishing (with C1/C2 picking pictures), C6 a post's detail, C7 its pictures, C9 related to me,
 * C10 a user's posts, C11 my profile, C12 posts I liked, C13 posts I commented on, C15 the likers.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneTest extends AppTestBase {

    static final String LIBRARY = "图书馆三楼的自习室今天开放到晚上十点";
    static final String MINE = "今天的篮球赛太精彩了！";

    /** The main screen's controller, so that a test can take it through pause and resume. */
    static ActivityController<NewMainActivity> mainController;

    /** Logs in and opens the main screen's campus-circle tab, with the school timeline loaded. */
    static NewMainActivity circle() {
        LoginTest.logIn();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        mainController = Robolectric.buildActivity(NewMainActivity.class, intent).setup();
        final NewMainActivity main = mainController.get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.bottom_tab);
        tabs.getChildAt(2).performClick();
        waitUntil("the school timeline", new Check() {
            @Override
            public boolean holds() {
                return row(main, R.id.list_zone_topic, LIBRARY) != null;
            }
        });
        return main;
    }

    /** The row of a list that shows the text, scrolling the list to it; null if none does. */
    static View row(android.app.Activity activity, int listId, String text) {
        ListView list = (ListView) activity.findViewById(listId);
        for (int first = 0; first < list.getCount(); first++) {
            list.setSelection(first);
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartTest.findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Taps the entry of the popup window last shown. */
    static void tapPopup(String label) {
        View entry = StartTest.findText(shadowOf(app()).getLatestPopupWindow().getContentView(), label);
        assertNotNull(label + " not in the popup", entry);
        entry.performClick();
        advance(0);
    }

    static JsonObject zanOf(String resId, String userId) {
        for (JsonElement e : server.store.getAsJsonArray("zoneZans")) {
            JsonObject zan = e.getAsJsonObject();
            if (zan.get("resId").getAsString().equals(resId) && zan.get("userId").getAsString().equals(userId)) {
                return zan;
            }
        }
        return null;
    }

    static boolean hasPost(String timelineId) {
        for (JsonElement e : server.store.getAsJsonArray("timelines")) {
            if (e.getAsJsonObject().get("timelineId").getAsString().equals(timelineId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void circleTabShowsTheSchoolTimelineAndLikes() {
        final NewMainActivity main = circle();
        // the badge: a like and a comment on my post that I haven't seen
        assertEquals("2", ((TextView) main.findViewById(R.id.zone_num_tv)).getText().toString());
        final View library = row(main, R.id.list_zone_topic, LIBRARY);
        assertNotNull(StartTest.findText(library, "王芳"));
        library.findViewById(R.id.layout_zone_item_collection).performClick();
        waitUntil("the like", new Check() {
            @Override
            public boolean holds() {
                return zanOf("3", "10001") != null;
            }
        });
        assertEquals("6", ((TextView) library.findViewById(R.id.tv_zone_item_collection)).getText().toString());

        // a post that doesn't take likes: the app says so and sends nothing
        server.requests.clear();
        row(main, R.id.list_zone_topic, "期末周，大家加油").findViewById(R.id.layout_zone_item_collection).performClick();
        advance(200);
        assertEquals("该动态不允许点赞", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void myPostCanBeCopiedAndDeleted() {
        final NewMainActivity main = circle();
        row(main, R.id.list_zone_topic, MINE).findViewById(R.id.rl_zone_edit).performClick();
        tapPopup("复制");
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(MINE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(main, R.id.list_zone_topic, MINE).findViewById(R.id.rl_zone_edit).performClick();
        tapPopup("删除");
        waitUntil("the post gone", new Check() {
            @Override
            public boolean holds() {
                return !hasPost("2") && row(main, R.id.list_zone_topic, MINE) == null;
            }
        });

        // someone else's post offers no delete
        row(main, R.id.list_zone_topic, LIBRARY).findViewById(R.id.rl_zone_edit).performClick();
        assertNull(StartTest.findText(shadowOf(app()).getLatestPopupWindow().getContentView(), "删除"));
    }
}
