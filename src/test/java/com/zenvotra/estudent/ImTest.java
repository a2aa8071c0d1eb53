/*
 * Drives the app's IM screens under Robolectric against a test server whose JSON store the tests
 * read back for talks, follows, uploads and request lines. Most tests open the messages tab
 * through messagesTab, find rows by their text with row, tapRow or showPage, click through, and
 * then check started intents, toasts and stored records. Some tests start a socket.io connection
 * for another account with peer, to send talks with say or to catch what the app sends. Two pieces
 * of state are shared: the process-wide IM Controller, which is disconnected before each test, and
 * the peers list, whose sockets are disconnected after each test.
 */
package com.zenvotra.estudent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.velvatra.common.im.config.Http;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.ease.ui.AddContactActivity;
import com.velvatra.common.ease.ui.AddReasonActivity;
import com.velvatra.common.ease.ui.LinkManActivity;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.im.ui.NewFollowMessageActivity;
import com.zenvotra.estudent.ui.NewMainActivity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The IM connection and the messages tab's badge, the IM home, the chat, adding friends. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends AppTestBase {

    /**
     * Each socket opened by peer is added here so that closePeers can disconnect it. JUnit 4
     * builds a new ImTest for every test method, so the list starts empty in each test.
     */
    private final List<Socket> peers = new ArrayList<Socket>();

    @Before
    public void dropLastSocket() throws Exception {
        // the IM controller is one per process: the socket of the last test's login goes, as at log out
        Controller.getInstance().disconnect();
    }

    /**
     * Runs after every test, including failed ones. Because peer turns reconnection off, a socket
     * disconnected here stays down and cannot deliver talks into the next test.
     */
    @After
    public void closePeers() {
        for (Socket socket : peers) {
            socket.disconnect();
        }
    }

    /** The socket of another account, as its own app connects it (sfm = its accountId, as the login gives it). */
    Socket peer(String accountId) {
        // Builds options that make the socket act as a separate client of the server rather than
        // as the app under test.
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own manager, so two peers, or a peer and the app, do not
        // share one connection to the same address.
        options.forceNew = true;
        // With reconnection off, a peer that drops stays dropped instead of quietly coming back
        // during a later test.
        options.reconnection = false;
        // The account is named by the bare account id, as in peer("10002"), which gives the query
        // "sfm=10002". Talks, by contrast, address IM ids such as "im10001".
        options.query = "sfm=" + accountId;
        // Restricting the client to websocket skips the polling transport, so connected() turns
        // true only once the websocket is up.
        options.transports = new String[]{"websocket"};
        try {
            // The socket joins peers before connect is called, so closePeers still disconnects it
            // if the wait below fails.
            final Socket socket = IO.socket(Http.socketAddress(), options);
            peers.add(socket);
            socket.connect();
            // peer returns only after connected() reports true, so a caller's listeners and emits
            // start on a live connection.
            waitUntil("the peer's socket", new Check() {
                @Override
                public boolean holds() {
                    return socket.connected();
                }
            });
            return socket;
        } catch (java.net.URISyntaxException e) {
            // The checked URI error is rethrown as an AssertionError, so the test fails without
            // every caller having to declare it.
            throw new AssertionError(e);
        }
    }

    /** Sends a text from the peer's socket, as its chat screen does. */
    static void say(Socket from, String to, String text) throws Exception {
        // The body carries contentType 1 and the text. The envelope around it adds the recipient
        // IM id, type 2 and the send time in epoch milliseconds.
        JSONObject body = new JSONObject();
        body.put("contentType", 1);
        body.put("text", text);
        JSONObject talk = new JSONObject();
        talk.put("to", to);
        talk.put("type", 2);
        talk.put("time", System.currentTimeMillis());
        talk.put("body", body);
        // The talk goes out on event "1002:690001". chatShowsTheHistoryAndSendsToThePeer listens
        // for talks the app sends on "1001:690001".
        from.emit("1002:690001", talk);
    }

    /**
     * The tab argument indexes the children of bottom_tab, and index 1 is the tab that messagesTab
     * clicks. The cast fails with ClassCastException if indicate_img is not a TextView.
     */
    static TextView badge(NewMainActivity main, int tab) {
        View item = ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(tab);
        return (TextView) item.findViewById(R.id.indicate_img);
    }

    /**
     * The check passes only when the badge is visible and its whole text equals count, so waiting
     * for "4" is not satisfied by "14" or by a hidden badge.
     */
    static void waitForBadge(final TextView badge, final String count) {
        waitUntil("the badge " + count, new Check() {
            @Override
            public boolean holds() {
                return badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals(count);
            }
        });
    }

    @Test
    public void unreadTalksAndFollowRequestsShowOnTheMessagesTab() throws Exception {
        // MainTest.home supplies the logged-in main screen. The talk is sent from 王芳's account,
        // 10002, to the user's IM id.
        NewMainActivity main = MainTest.home();
        // a talk sent now reaches the connected socket, which counts again: the seed's two unread
        // talks from 王芳 and 张伟's follow request, and this one
        say(peer("10002"), "im10001", "到教室了吗？");
        waitForBadge(badge(main, 1), "4");
    }

    /** Opens the messages tab of the main screen, with the conversations loaded. */
    static NewMainActivity messagesTab() {
        // Clicks child 1 of bottom_tab, the messages tab, and then waits for the conversations.
        final NewMainActivity main = MainTest.home();
        ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(1).performClick();
        waitUntil("the conversations", new Check() {
            @Override
            public boolean holds() {
                // "记得带上笔记本电脑" is 王芳's last talk, as messagesTabShowsTheImHomeAndConversations
                // asserts, so seeing it means the conversation list has been bound.
                return texts(main).contains("记得带上笔记本电脑");
            }
        });
        return main;
    }

    /** Taps the row of a list that shows the text. */
    static void tapRow(View root, int listId, String text) {
        // Only the RecyclerView's attached children are scanned. A row laid out off screen is not
        // found, and the method ends with an AssertionError naming the text.
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StartTest.findText(list.getChildAt(i), text) != null) {
                list.getChildAt(i).performClick();
                // advance(0) is called after the click and before returning, so a caller's next
                // step follows whatever the click scheduled.
                advance(0);
                return;
            }
        }
        throw new AssertionError(text + " not in the list");
    }

    @Test
    public void messagesTabShowsTheImHomeAndConversations() {
        NewMainActivity main = messagesTab();
        List<String> texts = texts(main);
        // These are the IM home's page titles. showPage and the friends tests click the last three
        // of them.
        assertTrue(texts.containsAll(java.util.Arrays.asList("消息", "同学", "老师", "好友")));
        // 王芳's dialog: her last talk and the two unread
        int row = texts.indexOf("王芳");
        // This relies on the texts being listed in layout order, with a dialog's name followed by
        // its last talk. If "王芳" were missing, indexOf would return -1 and subList would throw
        // IndexOutOfBoundsException.
        assertEquals(java.util.Arrays.asList("王芳", "记得带上笔记本电脑"), texts.subList(row, row + 2));
        // The unread count of 2 is matched as any shown text equal to "2".
        assertTrue(texts.contains("2"));
    }

    @Test
    public void chatShowsTheHistoryAndSendsToThePeer() throws Exception {
        // The peer connects before the chat opens, so its listener is already in place when the
        // app sends.
        Socket wang = peer("10002");
        // The listener is called from the socket client's own thread while the checks read on the
        // test thread. A CopyOnWriteArrayList lets the two sides share the list without locking.
        final List<String> received = new CopyOnWriteArrayList<String>();
        wang.on("1001:690001", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // args[0] is the received payload. Its string form is kept so the later check can
                // search it for the sent text.
                received.add(args[0].toString());
            }
        });
        NewMainActivity main = messagesTab();
        // Tapping 王芳's conversation row starts IMChatActivity, which open then brings up.
        tapRow(main.getWindow().getDecorView(), R.id.rv_message, "王芳");
        final IMChatActivity chat = open(IMChatActivity.class);
        waitUntil("the history", new Check() {
            @Override
            public boolean holds() {
                return texts(chat).containsAll(java.util.Arrays.asList("明天的实训课在几号楼？", "在实训楼 B302", "记得带上笔记本电脑"));
            }
        });
        assertEquals("王芳", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
        // opening the chat read her talks
        for (JsonElement e : server.store.getAsJsonArray("talks")) {
            assertTrue(e.getAsJsonObject().get("read").getAsBoolean());
        }

        // idle longer than the client's websocket read timeout (10 s): the socket stays
        final long idle = System.currentTimeMillis() + 11000;
        waitUntil("11 s idle", new Check() {
            @Override
            public boolean holds() {
                return System.currentTimeMillis() > idle;
            }
        });
        ((TextView) chat.findViewById(R.id.et_input)).setText("好的，谢谢");
        // The send is judged done only when the text is in the chat and the input box is empty
        // again.
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil("the sent talk in the chat", new Check() {
            @Override
            public boolean holds() {
                return texts(chat).contains("好的，谢谢") && ((TextView) chat.findViewById(R.id.et_input)).getText().length() == 0;
            }
        });
        // The last element of the talks array is the talk just sent. It carries the sender's and
        // recipient's IM ids and body.text.
        JsonObject sent = last(server.store.getAsJsonArray("talks"));
        assertEquals("im10001", sent.get("from").getAsString());
        assertEquals("im10002", sent.get("to").getAsString());
        assertEquals("好的，谢谢", sent.getAsJsonObject("body").get("text").getAsString());
        waitUntil("王芳's socket gets it", new Check() {
            @Override
            public boolean holds() {
                // size() == 1 requires exactly one delivery to 王芳's socket, so a duplicated send
                // would keep this check from passing.
                return received.size() == 1 && received.get(0).contains("好的，谢谢");
            }
        });

        // her answer comes in on the open chat
        say(wang, "im10001", "不客气");
        waitUntil("her answer in the chat", new Check() {
            @Override
            public boolean holds() {
                return texts(chat).contains("不客气");
            }
        });
    }

    /**
     * Returns the final element. An empty array makes get(-1) throw IndexOutOfBoundsException.
     */
    static JsonObject last(com.google.gson.JsonArray rows) {
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    /** The row of a shown list (by its id) that holds the text, or null. */
    static View row(View root, int listId, String text) {
        // A subtree that is not visible, or whose ancestors hide it (isShown), is pruned. A list
        // on a hidden page is therefore skipped even though it shares listId with the list on the
        // page that is shown.
        if (root.getVisibility() != View.VISIBLE || !root.isShown()) {
            return null;
        }
        // On the list itself, only its direct children are checked, so the returned view is the
        // whole row and not the TextView that holds the text.
        if (root.getId() == listId && root instanceof ViewGroup) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (StartTest.findText(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        // The search is depth-first and the first match wins. It also descends into a matching
        // list, so a nested view with the same id is searched too.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), listId, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Shows a page of the IM home by its title and waits for the row of a list there. */
    static View showPage(final NewMainActivity main, String title, final int listId, final String text) {
        // The page title is found by its text and clicked. If the title is missing, findText's
        // result is dereferenced here.
        StartTest.findText(main.getWindow().getDecorView(), title).performClick();
        waitUntil(text + " on " + title, new Check() {
            @Override
            public boolean holds() {
                // A Check can only answer true or false, so the row is looked up once more after
                // the wait in order to return it.
                return row(main.getWindow().getDecorView(), listId, text) != null;
            }
        });
        return row(main.getWindow().getDecorView(), listId, text);
    }

    @Test
    public void classmatesAndTeachersAreListedAndMessaged() {
        NewMainActivity main = messagesTab();
        View wang = showPage(main, "同学", R.id.listview, "王芳");
        assertTrue(row(main.getWindow().getDecorView(), R.id.listview, "张伟") != null);
        // 李明, the name the reason in aTeacherIsAskedToBeFriendsWithAReason gives for the logged-in
        // user, is not listed among the classmates.
        assertTrue(row(main.getWindow().getDecorView(), R.id.listview, "李明") == null);
        // 赵敏 is a girl
        android.widget.ImageView sex = (android.widget.ImageView) row(main.getWindow().getDecorView(), R.id.listview, "赵敏").findViewById(R.id.user_sex);
        // The drawable's shadow records the resource id it was created from, which tells which sex
        // icon the row was given.
        assertEquals(R.drawable.ease_sex_formale, org.robolectric.Shadows.shadowOf(sex.getDrawable()).getCreatedFromResId());
        wang.findViewById(R.id.iv_msg).performClick();
        // getNextStartedActivity takes the intent the click started; nothing is actually launched.
        // The extras IMID and TITLE are what the chat would read.
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im10002", chat.getStringExtra("IMID"));
        assertEquals("王芳", chat.getStringExtra("TITLE"));
        // the classmates are kept on the device, by IM id
        List<String> saved = new ArrayList<String>();
        // The contacts are read back from the device database. field pulls the private id and nick
        // by reflection, which gives entries such as "im10002 王芳".
        for (Object contact : com.velvatra.common.db.DBManager.initialized(app()).findAll(com.velvatra.common.db.bean.Contacts.class)) {
            saved.add(String.valueOf(field(contact, "id")) + " " + field(contact, "nick"));
        }
        // The whole saved list is passed as the failure message, so a mismatch shows what was
        // actually stored.
        assertTrue(saved.toString(), saved.containsAll(java.util.Arrays.asList("im10002 王芳", "im10003 张伟")));

        View chen = showPage(main, "老师", R.id.listview, "陈静");
        // The head-teacher mark is shown on 陈静's row.
        assertEquals(View.VISIBLE, chen.findViewById(R.id.user_headteacher).getVisibility());
        chen.findViewById(R.id.iv_phone).performClick();
        android.content.Intent call = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        // The phone button starts a direct ACTION_CALL with a tel: URI, not ACTION_DIAL.
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());
    }

    @Test
    public void contactDetailsCallAndMessage() {
        NewMainActivity main = messagesTab();
        // rl_UserInfo is the part of the row that opens the contact's details, while iv_msg opens
        // the chat.
        showPage(main, "同学", R.id.listview, "王芳").findViewById(R.id.rl_UserInfo).performClick();
        final LinkmanDetailsActivity details = open(LinkmanDetailsActivity.class);
        waitUntil("王芳's details", new Check() {
            @Override
            public boolean holds() {
                // The details are ready once name, sex, phone and the number 20210102 have all
                // appeared.
                return texts(details).containsAll(java.util.Arrays.asList("王芳", "女", "13800000002", "20210102"));
            }
        });
        details.findViewById(R.id.linkmain_call_button).performClick();
        android.content.Intent call = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());

        TextView message = (TextView) details.findViewById(R.id.linkman_os_button);
        assertEquals("发消息", message.getText().toString());
        message.performClick();
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im10002", chat.getStringExtra("IMID"));
        // The details screen finishes itself when it opens the chat.
        assertTrue(details.isFinishing());
    }

    /** Presses the title bar's right button or icon, whichever the screen shows. */
    static void pressRight(android.app.Activity screen) {
        // findViewById may return null for a layout without title_right_btn. In that case, or when
        // the button is not shown, title_right_img is pressed instead.
        View button = screen.findViewById(R.id.title_right_btn);
        (button != null && button.isShown() ? button : screen.findViewById(R.id.title_right_img)).performClick();
    }

    @Test
    public void aTeacherIsAskedToBeFriendsWithAReason() {
        NewMainActivity main = messagesTab();
        // Unlike a classmate, the teacher's details button reads 加好友, and pressing it goes to the
        // reason screen instead of the chat.
        showPage(main, "老师", R.id.listview, "陈静").findViewById(R.id.rl_UserInfo).performClick();
        final LinkmanDetailsActivity details = open(LinkmanDetailsActivity.class);
        waitUntil("加好友", new Check() {
            @Override
            public boolean holds() {
                return texts(details).contains("陈静") && texts(details).contains("加好友");
            }
        });
        details.findViewById(R.id.linkman_os_button).performClick();
        AddReasonActivity reason = open(AddReasonActivity.class);
        ((TextView) reason.findViewById(R.id.et_reason)).setText("陈老师您好，我是软件2101的李明");
        pressRight(reason);
        waitUntil("the request", new Check() {
            @Override
            public boolean holds() {
                return "添加好友成功，请等待对方同意".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The new request runs from the user to the teacher with followType 1. In
        // aFollowRequestIsAccepted an accepted friendship is stored with followType 3.
        JsonObject follow = last(server.store.getAsJsonArray("follows"));
        assertEquals("im10001", follow.get("from").getAsString());
        assertEquals("im20001", follow.get("to").getAsString());
        assertEquals(1, follow.get("followType").getAsInt());
        assertTrue(reason.isFinishing());

        // asking again is refused
        AddReasonActivity again = start(AddReasonActivity.class, reason.getIntent());
        pressRight(again);
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "请勿重复添加好友".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the refusal the store holds 3 follows, the same count as after one request and two
        // refused scans in aScannedContactCodeAsksToBeFriends, so a refusal adds no row.
        assertEquals(3, server.store.getAsJsonArray("follows").size());
    }

    @Test
    public void aFollowRequestIsAccepted() {
        // first a friend whose account is gone, so that its lookup fails
        com.google.gson.JsonArray follows = new com.google.gson.JsonArray();
        JsonObject gone = new JsonObject();
        gone.addProperty("from", "im10001");
        gone.addProperty("to", "im99999");
        gone.addProperty("followType", 3);
        follows.add(gone);
        follows.addAll(server.store.getAsJsonArray("follows"));
        server.store.add("follows", follows);
        final NewMainActivity main = messagesTab();
        StartTest.findText(main.getWindow().getDecorView(), "好友").performClick();
        // 王芳 is a friend; 张伟 asked
        waitUntil("the friends page", new Check() {
            @Override
            public boolean holds() {
                // tv_unread_cnt on the friends page holds the number of pending requests, which is
                // 1 for 张伟's.
                TextView asked = (TextView) main.findViewById(R.id.tv_unread_cnt);
                return row(main.getWindow().getDecorView(), R.id.rv_contacts, "王芳") != null
                        && asked.getVisibility() == View.VISIBLE && "1".equals(asked.getText().toString());
            }
        });
        // a friend's message button opens the chat with that friend
        row(main.getWindow().getDecorView(), R.id.rv_contacts, "王芳").findViewById(R.id.iv_msg).performClick();
        assertEquals("im10002", org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity().getStringExtra("IMID"));
        // ll_contact_one opens the new-requests screen with the requests in the DATA extra.
        main.findViewById(R.id.ll_contact_one).performClick();
        // on a device the screen gets its own copy of the requests, as a parcel would give it
        android.content.Intent asked = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        // DATA is cast to List, which throws ClassCastException if it is anything else, and copied
        // into a new ArrayList before the screen starts.
        asked.putExtra("DATA", new ArrayList<Object>((List<?>) asked.getSerializableExtra("DATA")));
        final NewFollowMessageActivity requests = start(NewFollowMessageActivity.class, asked);
        // The row lookup happens right after start, with no wait, so the requests must already be
        // bound.
        View zhang = row(requests.getWindow().getDecorView(), R.id.rv_new_follow, "张伟");
        final TextView accept = (TextView) zhang.findViewById(R.id.btn_accept);
        accept.performClick();
        waitUntil("已同意", new Check() {
            @Override
            public boolean holds() {
                return "已同意".equals(accept.getText().toString());
            }
        });
        // a row bound again, as when scrolled back, keeps the accepted look
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) requests.findViewById(R.id.rv_new_follow);
        @SuppressWarnings("unchecked")
        androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> adapter =
                (androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>) rows.getAdapter();
        // A fresh holder of view type 0 is bound at position 0. That position must be 张伟's
        // accepted request for the assertions below to hold.
        androidx.recyclerview.widget.RecyclerView.ViewHolder again = adapter.createViewHolder(rows, 0);
        adapter.bindViewHolder(again, 0);
        assertEquals("已同意", ((TextView) again.itemView.findViewById(R.id.btn_accept)).getText().toString());
        // Once accepted, the button is not clickable, so the same request cannot be accepted twice
        // from a rebound row.
        assertFalse(again.itemView.findViewById(R.id.btn_accept).isClickable());
        // Accepting stores a follow from 张伟's IM id with followType 3, the friend type.
        JsonObject follow = last(server.store.getAsJsonArray("follows"));
        assertEquals("im10003", follow.get("from").getAsString());
        assertEquals(3, follow.get("followType").getAsInt());
        // the friends page follows: 张伟 is a friend now, and nobody is asking
        waitUntil("张伟 among the friends", new Check() {
            @Override
            public boolean holds() {
                return row(main.getWindow().getDecorView(), R.id.rv_contacts, "张伟") != null
                        && main.findViewById(R.id.tv_unread_cnt).getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void aPersonFoundByNameIsAskedToBeFriends() {
        NewMainActivity main = messagesTab();
        // iv_add_bt opens a popup menu. Item 0 leads to adding a contact; scanFromMenu uses item
        // 1.
        main.findViewById(R.id.iv_add_bt).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        android.widget.ListView menu = (android.widget.ListView) popup.getContentView().findViewById(R.id.title_popup_list);
        // performItemClick needs a row view, so the adapter is asked to build the one for position
        // 0.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        final AddContactActivity add = open(AddContactActivity.class);
        ((TextView) add.findViewById(R.id.edit_note)).setText("陈");
        waitUntil("陈静 found", new Check() {
            @Override
            public boolean holds() {
                // Search rows show the name with the person's role in parentheses.
                return row(add.getWindow().getDecorView(), R.id.xlv_search, "陈静(老师)") != null;
            }
        });
        row(add.getWindow().getDecorView(), R.id.xlv_search, "陈静(老师)").findViewById(R.id.btn_indicator).performClick();
        waitUntil("the request", new Check() {
            @Override
            public boolean holds() {
                return "已提交好友申请".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonObject follow = last(server.store.getAsJsonArray("follows"));
        assertEquals("im20001", follow.get("to").getAsString());
        assertEquals(1, follow.get("followType").getAsInt());

        // 王芳 is a friend already
        ((TextView) add.findViewById(R.id.edit_note)).setText("王芳");
        waitUntil("王芳 found", new Check() {
            @Override
            public boolean holds() {
                // A classmate's search row gives the class and role in place of 老师.
                return row(add.getWindow().getDecorView(), R.id.xlv_search, "王芳(软件技术2101班学生)") != null;
            }
        });
        row(add.getWindow().getDecorView(), R.id.xlv_search, "王芳(软件技术2101班学生)").findViewById(R.id.btn_indicator).performClick();
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "请勿重复添加好友".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** The IM home's menu: 扫一扫, which opens the scanner. */
    static void scanFromMenu(NewMainActivity main) {
        // Clicks menu item 1 and runs advance(0) so the scanner is in place before LeaveTest.scan
        // feeds it a code.
        main.findViewById(R.id.iv_add_bt).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        android.widget.ListView menu = (android.widget.ListView) popup.getContentView().findViewById(R.id.title_popup_list);
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        advance(0);
    }

    @Test
    public void aScannedContactCodeAsksToBeFriends() throws Exception {
        NewMainActivity main = messagesTab();
        scanFromMenu(main);
        // The follow stored below goes to im20001, so this code is read as that contact's IM id
        // after the "users" prefix.
        LeaveTest.scan("usersim20001");
        waitUntil("the request", new Check() {
            @Override
            public boolean holds() {
                return "扫码成功，已发送好友申请".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonObject follow = last(server.store.getAsJsonArray("follows"));
        assertEquals("im10001", follow.get("from").getAsString());
        assertEquals("im20001", follow.get("to").getAsString());
        assertEquals(1, follow.get("followType").getAsInt());

        // the same code again is refused; a code that is not a contact's is not taken
        scanFromMenu(main);
        LeaveTest.scan("usersim20001");
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "请勿重复添加好友".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        scanFromMenu(main);
        // This code does not have that form. The refusal toast is asserted straight away with no
        // wait, so it is shown before scan returns.
        LeaveTest.scan("GATE7F3A9C");
        assertEquals("此二维码无效，请重新扫描!", ShadowToast.getTextOfLatestToast());
        // Neither the refused duplicate nor the invalid code added a follow.
        assertEquals(3, server.store.getAsJsonArray("follows").size());
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. Any failure,
     * such as a missing field, is rethrown as an AssertionError.
     */
    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void myTeachersFromTheFriendsPage() {
        final NewMainActivity main = messagesTab();
        StartTest.findText(main.getWindow().getDecorView(), "好友").performClick();
        // advance(0) lets the friends page be shown before ll_contact_two, its teachers entry, is
        // clicked.
        advance(0);
        main.findViewById(R.id.ll_contact_two).performClick();
        final LinkManActivity teachers = open(LinkManActivity.class);
        waitUntil("陈静", new Check() {
            @Override
            public boolean holds() {
                return row(teachers.getWindow().getDecorView(), R.id.listview, "陈静") != null;
            }
        });
        assertTrue(texts(teachers).contains("我的老师"));
        row(teachers.getWindow().getDecorView(), R.id.listview, "陈静").findViewById(R.id.iv_msg).performClick();
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        // A teacher's message button starts the chat with the teacher's IM id.
        assertEquals("im20001", chat.getStringExtra("IMID"));
    }

    /** Opens the chat with 王芳 from the messages tab and waits for her history. */
    static IMChatActivity chatWithWang() {
        NewMainActivity main = messagesTab();
        tapRow(main.getWindow().getDecorView(), R.id.rv_message, "王芳");
        final IMChatActivity chat = open(IMChatActivity.class);
        // The history counts as loaded once 王芳's last talk is shown.
        waitUntil("the history", new Check() {
            @Override
            public boolean holds() {
                return texts(chat).contains("记得带上笔记本电脑");
            }
        });
        return chat;
    }

    /** Makes the album's pictures (by file name) and picks them from the chat's album. */
    static void pickPictures(IMChatActivity chat, String... names) throws Exception {
        // Each name becomes a 4×4 RGB PNG written with ImageIO into the app's files directory, and
        // its absolute path is kept for the album's result.
        ArrayList<String> chosen = new ArrayList<String>();
        for (String name : names) {
            java.io.File picture = new java.io.File(app().getFilesDir(), name);
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
            javax.imageio.ImageIO.write(image, "png", picture);
            chosen.add(picture.getAbsolutePath());
        }

        // The order matters. The extra panel holds the picture button, the picture button opens a
        // popup, and the popup's pick button starts MediaChooseMode.
        chat.findViewById(R.id.ibtn_extra).performClick();
        chat.findViewById(R.id.ibtn_select_pic).performClick();
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(app()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        com.velvatra.commonlib.applib.imageselector.MediaChooseMode chooser = open(com.velvatra.commonlib.applib.imageselector.MediaChooseMode.class);
        // The album request MediaChooseMode started is answered directly with RESULT_OK and the
        // paths under "data", so no album screen runs.
        android.content.Intent album = org.robolectric.Shadows.shadowOf(chooser).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(chooser).receiveResult(album, android.app.Activity.RESULT_OK, new android.content.Intent().putStringArrayListExtra("data", chosen));
    }

    @Test
    public void aPictureIsUploadedAndSentInTheChat() throws Exception {
        final IMChatActivity chat = chatWithWang();
        // the album's picture
        pickPictures(chat, "notes.png");

        // The picture counts as sent once the last stored talk's body has a drawing entry.
        waitUntil("the picture sent", new Check() {
            @Override
            public boolean holds() {
                JsonObject talk = last(server.store.getAsJsonArray("talks"));
                return talk.getAsJsonObject("body").has("drawing");
            }
        });
        JsonObject talk = last(server.store.getAsJsonArray("talks"));
        assertEquals("im10002", talk.get("to").getAsString());
        // drawing.name holds the picture's full URL.
        String url = talk.getAsJsonObject("body").getAsJsonObject("drawing").get("name").getAsString();
        // the file went up to the picture store, and the talk names it
        assertEquals(1, server.uploads.size());
        String key = server.uploads.keySet().iterator().next();
        assertEquals("http://" + server.host() + "/" + key, url);
        // The server records requests as method and path, so this entry shows the app read the
        // picture back from the server.
        final String read = "GET /" + key;
        waitUntil("the picture in the chat, read back from the picture host", new Check() {
            @Override
            public boolean holds() {
                RecyclerView list = (RecyclerView) chat.findViewById(R.id.rv_message);
                // The newest row is the one at the last adapter position. It is null until it is
                // laid out, which the check allows for.
                View newest = list.getLayoutManager().findViewByPosition(list.getAdapter().getItemCount() - 1);
                // Four items are the three history talks plus the picture, and iv_message_right
                // shows it as the user's own message.
                return list.getAdapter().getItemCount() == 4 && newest != null
                        && newest.findViewById(R.id.iv_message_right).getVisibility() == View.VISIBLE && server.requests.contains(read);
            }
        });
    }

    /** The picture URLs of the stored talks, in the order they were sent. */
    static List<String> pictureUrls() {
        // Only talks whose body has a drawing are included; text talks are skipped.
        List<String> urls = new ArrayList<String>();
        for (JsonElement e : server.store.getAsJsonArray("talks")) {
            JsonObject body = e.getAsJsonObject().getAsJsonObject("body");
            if (body.has("drawing")) {
                urls.add(body.getAsJsonObject("drawing").get("name").getAsString());
            }
        }
        return urls;
    }

    @Test
    public void twoPicturesGoOutAsTwoPictureTalks() throws Exception {
        // Two files are picked in one go from the album.
        pickPictures(chatWithWang(), "notes.png", "board.png");
        waitUntil("two picture talks", new Check() {
            @Override
            public boolean holds() {
                return pictureUrls().size() == 2;
            }
        });
        // each names one of the two uploaded files
        java.util.Set<String> uploaded = new java.util.HashSet<String>();
        for (String key : server.uploads.keySet()) {
            uploaded.add("http://" + server.host() + "/" + key);
        }
        // Two distinct URLs mean two separate uploads. Together with pictureUrls having size 2,
        // the set comparison below means each talk names a different file, whatever their order.
        assertEquals(2, uploaded.size());
        assertEquals(uploaded, new java.util.HashSet<String>(pictureUrls()));
    }

    @Test
    public void theOlderImHomeListsConversationsAndFriends() {
        // The login starts the main screen as an intent, and that intent is taken from the queue
        // here. Afterwards the only intent left to read is the one the message button starts.
        LoginTest.logIn();
        // nothing in the tree hosts InstantMessageFragment (the messages tab is NewImMainFragment):
        // it is shown in a plain activity, as a main screen's tab would show it
        org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        // setup drives the activity through create, start and resume. commitNow then adds the
        // fragment into android.R.id.content at once, before the wait below starts.
        final androidx.fragment.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new com.velvatra.common.im.ui.InstantMessageFragment()).commitNow();
        waitUntil("the conversations", new Check() {
            @Override
            public boolean holds() {
                return texts(host).contains("记得带上笔记本电脑");
            }
        });
        // rbtn_contact switches the fragment to its contacts view.
        host.findViewById(R.id.rbtn_contact).performClick();
        waitUntil("王芳 among the friends, 张伟 asking", new Check() {
            @Override
            public boolean holds() {
                // The count is looked up inside ll_contact_one, so it is the requests entry's
                // counter, which shows 1 for 张伟.
                TextView asked = (TextView) host.findViewById(R.id.ll_contact_one).findViewById(R.id.tv_unread_cnt);
                return row(host.getWindow().getDecorView(), R.id.rv_contacts, "王芳") != null
                        && asked.getVisibility() == View.VISIBLE && "1".equals(asked.getText().toString());
            }
        });
        // As on the newer IM home, the friend's message button starts the chat with that friend's
        // IM id.
        row(host.getWindow().getDecorView(), R.id.rv_contacts, "王芳").findViewById(R.id.iv_msg).performClick();
        android.content.Intent chat = org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity();
        assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("im10002", chat.getStringExtra("IMID"));
    }
}
