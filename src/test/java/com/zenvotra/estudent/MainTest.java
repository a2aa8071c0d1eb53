/*
 * Robolectric tests of the main tab screen reached after a login. They cover the home grid and
 * notices, tab switching, opening native, web and newer functions, the double back exit, and
 * saving an edited grid. home chains LoginTest.logIn, opens NewMainActivity and waits until the
 * grid text appears, and tapFunction then clicks a grid cell by its visible name; OfferTest builds
 * on both helpers. The last test checks the save through the server's request log and through its
 * JSON store under account id 10001.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.AskforOnlineListActivity;
import com.zenvotra.estudent.ui.home.FunctionManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tab shell, the home page, a function from the grid, the grid's editor, double back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestBase {

    /** Logs in and opens the main screen the login starts, with the home page loaded. */
    static NewMainActivity home() {
        return home("20210101");
    }

    /** As home, logged in with a seed account. */
    static NewMainActivity home(String account) {
        LoginTest.logIn(account);
        // open takes the NewMainActivity that the login started, so the login must come first.
        final NewMainActivity main = open(NewMainActivity.class);
        waitUntil("the home grid", new Check() {
            @Override
            public boolean holds() {
                // This name is one of the seed account's home functions, so its presence shows the
                // home data has arrived and been bound.
                return texts(main).contains("我的请假");
            }
        });
        return main;
    }

    /** Taps a function of the home grid by its name. */
    static void tapFunction(Activity main, String name) {
        AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.func_gridview);
        // Only laid-out children of the grid are searched, so a function whose cell is not yet a
        // child is reported as missing.
        for (int i = 0; i < grid.getCount(); i++) {
            View item = grid.getChildAt(i);
            if (StartTest.findText(item, name) != null) {
                // a person's taps are more than the debounce second apart
                com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
                // performItemClick runs the grid's item listener with the cell, its position and
                // its adapter id, as a real tap does.
                grid.performItemClick(item, i, grid.getItemIdAtPosition(i));
                // Flushing posted tasks lets the caller see a started screen or a shown popup
                // straight away.
                advance(0);
                return;
            }
        }
        throw new AssertionError(name + " not on the home grid");
    }

    @Test
    public void homeShowsTheAccountsGridAndNotices() {
        // The first entry of texts(main) is not a grid name, which is why the subList below runs
        // from 1 to 8: seven names for the seven saved ids.
        NewMainActivity main = home();
        // the home page in the order the account saved (seed: 1, 5, 8, 9, 2, 22, 21)
        assertEquals(java.util.Arrays.asList("共享文件", "我的请假", "考试成绩", "我的考勤", "课堂点名", "心理测评", "校园服务"),
                texts(main).subList(1, 8));
        assertTrue(texts(main).contains("关于清明节放假安排的通知"));
        // The home data comes from this request, and this is how the server log records it.
        assertTrue(server.requests.contains("GET /eschool/api/home/v0.2/all"));
    }

    @Test
    public void tabsSwitchPages() {
        final NewMainActivity main = home();
        android.view.ViewGroup tabs = (android.view.ViewGroup) main.findViewById(R.id.bottom_tab);
        // Four tabs are expected, numbered 0 to 3 in both the bar and the pager.
        assertEquals(4, tabs.getChildCount());
        final androidx.viewpager.widget.ViewPager pager = (androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewPager);
        // 消息 → 校园圈 → 我的, then 消息 → 校园圈 → 首页, each page loaded and answered before the next tap
        int[] order = {1, 2, 3, 1, 2, 0};
        // shows[tab] is a text expected on page tab. For example, tapping tab 2 waits for 本校, and
        // the final tap on tab 0 waits for the home grid's 我的请假.
        final String[] shows = {"我的请假", "同学", "本校", "我的资料"};
        for (final int tab : order) {
            tabs.getChildAt(tab).performClick();
            // The pager follows the tab synchronously on click, before any page content loads.
            assertEquals(tab, pager.getCurrentItem());
            waitUntil("page " + tab, new Check() {
                @Override
                public boolean holds() {
                    return texts(main).contains(shows[tab]);
                }
            });
            settle();
        }
        destroy(main);
    }

    @Test
    public void nativeFunctionOpensItsScreen() {
        NewMainActivity main = home();
        tapFunction(main, "我的请假");
        // There is no separate assertion: the test relies on open to take the started screen as an
        // AskforOnlineListActivity.
        open(AskforOnlineListActivity.class);
    }

    @Test
    public void webFunctionOpensWithTheToken() {
        NewMainActivity main = home();
        tapFunction(main, "校园服务");
        // getNextStartedActivity removes the intent it returns, so a second call would see the
        // next one.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(MyBaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        String token = AppUtil.getCacheResp(app(), LoginResp.class).getAccessToken();
        // The address joins the server host, the cached access token and school id 1. With a token
        // abc it ends in service.html?accessToken=abc&schoolId=1.
        assertEquals("http://" + server.host() + "/pages/service.html?accessToken=" + token + "&schoolId=1", web.getStringExtra("KEY_URL"));
    }

    @Test
    public void newerFunctionOffersTheUpdate() {
        NewMainActivity main = home();
        tapFunction(main, "心理测评");
        // A newer function starts no screen and shows a popup offering the update instead.
        assertNull(shadowOf(app()).getNextStartedActivity());
        PopupWindow offer = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(offer);
        assertTrue(offer.isShowing());
    }

    @Test
    public void backTwiceLeaves() {
        NewMainActivity main = home();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only arms the exit; the second, sent without advancing the clock,
        // finishes the activity.
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        destroy(main);
    }

    @Test
    public void editorSavesTheHomeGrid() {
        NewMainActivity main = home();
        // 更多 opens the window of every function, whose 编辑 opens the editor
        tapFunction(main, "更多");
        // The 更多 cell shows a popup window rather than starting a screen.
        PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        // tv_more_bj is the popup's 编辑 button, which starts FunctionManagerActivity.
        more.getContentView().findViewById(R.id.tv_more_bj).performClick();
        final FunctionManagerActivity editor = open(FunctionManagerActivity.class);
        StartTest.findText(editor.getWindow().getDecorView(), "编辑").performClick();
        // Advancing 100 ms lets the editor's 编辑 click take effect before the top grid is searched.
        advance(100);
        View shared = StartTest.findText(editor.findViewById(R.id.top_func_gridview), "共享文件");
        // The click listener sits on the cell's func_parent root, so the loop climbs from the text
        // view up to it.
        while (shared.getId() != R.id.func_parent) {
            shared = (View) shared.getParent();
        }
        // In editing mode this click takes 共享文件, id 1 in the seed list, off the home grid.
        shared.performClick();
        advance(100);
        StartTest.findText(editor.getWindow().getDecorView(), "完成").performClick();
        // Both the PUT in the log and the resulting list in the store are awaited, so the save is
        // checked both as a request and by its effect.
        waitUntil("the saved grid", new Check() {
            @Override
            public boolean holds() {
                return server.requests.contains("PUT /eschool/api/app/v0.3/mymodules");
            }
        });
        waitUntil("the store", new Check() {
            @Override
            public boolean holds() {
                // The comparison is on the JSON text, so order and string ids both matter. The
                // seed list 1, 5, 8, 9, 2, 22, 21 loses 1, and the saved list ends in 23.
                return server.store.getAsJsonObject("homePages").getAsJsonArray("10001").toString().equals("[\"5\",\"8\",\"9\",\"2\",\"22\",\"21\",\"23\"]");
            }
        });
    }
}
