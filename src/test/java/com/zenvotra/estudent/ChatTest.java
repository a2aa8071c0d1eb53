/*
 * Robolectric tests that drive the chat screens of the student app against the chat SDK and the
 * app's server. Some tests first log in to the chat service directly as im10002 or im10003 to set
 * up data: public and private groups, or contact invitations. They then log out so that
 * LoginTest.logIn signs the app in as im10001. Screens are driven by clicks; where a screen starts
 * another for a result, the test builds the second screen from the started intent and passes its
 * result back with receiveResult. The chat manager, the contact manager and the Controller are all
 * reached through getInstance. They outlive a single test, so the @Before and @After methods reset
 * the connection and the contact list.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.velvatra.common.ease.ui.AddReasonActivity;
import com.velvatra.common.ease.ui.ChatActivity;
import com.velvatra.common.ease.ui.EditActivity;
import com.velvatra.common.ease.ui.ForwardMessageActivity;
import com.velvatra.common.ease.ui.FriendsActivity;
import com.velvatra.common.ease.ui.GroupQRCodeActivity;
import com.velvatra.common.ease.ui.GroupSimpleDetailActivity;
import com.velvatra.common.ease.ui.GroupPickContactsActivity;
import com.velvatra.common.ease.ui.NewFriendsMsgActivity;
import com.velvatra.common.ease.ui.NewGroupActivity;
import com.velvatra.common.ease.ui.PublicGroupsSeachActivity;
import com.velvatra.common.ease.ui.UserProfileActivity;
import com.velvatra.common.im.controller.Controller;
import com.zenvotra.estudent.ui.fragment.MainMessageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat-SDK messages page (conversations, contacts, its menu), the chat-SDK groups and screens (search and join, group code, forward, address book, nickname). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {

    /**
     * Controller is reached through getInstance, so a connection opened by an earlier test in the
     * same process could still be open when this test starts; it is closed first.
     */
    @Before
    public void dropLastSocket() throws Exception {
        Controller.getInstance().disconnect();
    }

    /** The chat service is one per process: the contacts a test gave the account are taken back. */
    @After
    public void dropContacts() throws Exception {
        // Tests that never sign in to the chat service leave no current user, so there are no
        // contacts to delete and the loop is skipped.
        if (EMChatManager.getInstance().getCurrentUser() != null) {
            // Each contact of the signed-in account is deleted. Without this,
            // invitationsAreAcceptedOrRefused could start with im10002 already a contact, and its
            // contains checks would no longer prove anything.
            for (String name : EMContactManager.getInstance().getContactUserNames()) {
                EMContactManager.getInstance().deleteContact(name);
            }
        }
    }

    /**
     * Logs in (which logs in to the chat service as well) and shows the messages page. Nothing in
     * the tree hosts MainMessageFragment (the main screen's messages tab is NewImMainFragment), so
     * it is shown in a plain activity, as a tab of a main screen would show it.
     */
    static FragmentActivity messagesPage() {
        LoginTest.logIn();
        // the main screen the login started is not shown here
        shadowOf(app()).getNextStartedActivity();
        // setup() takes the host activity through its full start before the fragment is added.
        // commitNow adds the fragment at once, so its views can be looked up as soon as this
        // method returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainMessageFragment()).commitNow();
        advance(0);
        return host;
    }

    /** Taps an entry of the menu the page's top-right icon opens. */
    static void tapMenu(Activity page, String entry) {
        // The icon opens a PopupWindow rather than an activity, so the test reaches the list
        // through the application shadow's latest popup.
        page.findViewById(R.id.title_right_img).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.title_popup_list);
        // Each row is built from the adapter with getView(i, null, items) rather than read from
        // the list's children, so every entry can be matched even if the popup's list has not been
        // laid out.
        for (int i = 0; i < items.getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (StartTest.findText(item, entry) != null) {
                // The matching row's index serves as both position and id. The first entry whose
                // view shows the text is the one tapped.
                items.performItemClick(item, i, i);
                advance(0);
                return;
            }
        }
        // A menu without the entry fails the test and names the entry.
        throw new AssertionError(entry + " not in the menu");
    }

    @Test
    public void conversationsOpenTheChatAndTheMenuOpensItsScreens() {
        final FragmentActivity page = messagesPage();
        // LoginTest.logIn also signs the chat SDK in as im10001; the conversation and group checks
        // below depend on this account.
        assertEquals("im10001", EMChatManager.getInstance().getCurrentUser());
        // a message from 王芳 comes in on the chat service
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("im10002");
        message.addBody(new TextMessageBody("周五一起去图书馆吗？"));
        // saveMessage stores the received message locally. The conversation row only appears on
        // the page after that, so the test waits for the text rather than asserting it at once.
        EMChatManager.getInstance().saveMessage(message);
        waitUntil("the conversation", new Check() {
            @Override
            public boolean holds() {
                return texts(page).contains("周五一起去图书馆吗？");
            }
        });
        ListView conversations = (ListView) page.findViewById(R.id.ease_conversation_list);
        int row = -1;
        // Only the laid-out children are searched, and the loop has no break, so the last matching
        // child gives the row index used for the click.
        for (int i = 0; i < conversations.getCount(); i++) {
            if (StartTest.findText(conversations.getChildAt(i), "周五一起去图书馆吗？") != null) {
                row = i;
            }
        }
        conversations.performItemClick(conversations.getChildAt(row), row, row);
        // The click starts ChatActivity, and open builds that started screen.
        final ChatActivity chat = open(ChatActivity.class);
        // the chat is the IM one, with the conversation's peer
        waitUntil("the history with 王芳", new Check() {
            @Override
            public boolean holds() {
                // This text is not among the messages the test saves. The chat screen must
                // therefore have loaded it from im10002's conversation history.
                return texts(chat).contains("记得带上笔记本电脑");
            }
        });

        // 通讯录 shows the contacts page
        page.findViewById(R.id.rb_downloaded).performClick();
        advance(0);
        // The tab's click moves the pager to page 1.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());

        tapMenu(page, "添加好友");
        // Only the class name of the started intent is checked; the add-contact screen itself is
        // never built.
        assertEquals(com.velvatra.common.ease.ui.AddContactActivity.class.getName(),
                shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tapMenu(page, "发起群聊");
        open(NewGroupActivity.class);
    }

    @Test
    public void newGroupIsCreatedWithThePickedMembers() {
        FragmentActivity page = messagesPage();
        tapMenu(page, "发起群聊");
        // NewGroupActivity is built from the intent the menu started. The test keeps the
        // controller so it can destroy the activity once it finishes.
        org.robolectric.android.controller.ActivityController<NewGroupActivity> controller =
                Robolectric.buildActivity(NewGroupActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        final NewGroupActivity newGroup = controller.get();
        View save = StartTest.findText(newGroup.getWindow().getDecorView(), "保存");
        // no name: it asks for one
        save.performClick();
        // With the name empty, saving starts no screen.
        assertNull(shadowOf(app()).getNextStartedActivity());

        ((EditText) newGroup.findViewById(R.id.edit_group_name)).setText("软件2101学习群");
        ((EditText) newGroup.findViewById(R.id.edit_group_introduction)).setText("一起准备期末考试");
        // cb_public is toggled, and the isPublic assertion below depends on it.
        newGroup.findViewById(R.id.cb_public).performClick();
        save.performClick();
        // Saving with a name starts the contact picker for a result. Robolectric does not pass
        // results between activities, so the picker is built from this intent and its result is
        // handed back with receiveResult.
        Intent pick = shadowOf(newGroup).getNextStartedActivityForResult().intent;
        GroupPickContactsActivity picker = start(GroupPickContactsActivity.class, pick);
        // The picker is saved without any contact ticked.
        picker.findViewById(R.id.pick_save).performClick();
        shadowOf(newGroup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntilFinished("the group", newGroup);
        destroy(controller);
        // The group just created is expected at the end of getAllGroups.
        List<EMGroup> groups = EMGroupManager.getInstance().getAllGroups();
        EMGroup group = groups.get(groups.size() - 1);
        assertEquals("软件2101学习群", group.getGroupName());
        assertEquals("一起准备期末考试", group.getDescription());
        assertTrue(group.isPublic());
        // The owner is the account the app is signed in as, not one of the accounts that created
        // groups in other tests.
        assertEquals("im10001", group.getOwner());
    }

    @Test
    public void aPublicGroupIsFoundAndJoined() throws Exception {
        // 王芳 makes a public group and a private one on the chat service
        EMChatManager.getInstance().login("im10002", "pw", null);
        // Both groups are created while signed in as im10002, so im10002 owns them. The logout
        // lets the app's login below sign in as im10001.
        EMGroup team = EMGroupManager.getInstance().createPublicGroup("软件2101篮球群", "周三下午体育馆", null, false, 200);
        EMGroupManager.getInstance().createPrivateGroup("篮球队班委群", "", null, true, 200);
        EMChatManager.getInstance().logout();

        LoginTest.logIn();
        final PublicGroupsSeachActivity search = start(PublicGroupsSeachActivity.class, new Intent());
        ((EditText) search.findViewById(R.id.et_search_id)).setText("篮球");
        StartTest.findText(search.getWindow().getDecorView(), "搜索").performClick();
        final ListView found = (ListView) search.findViewById(R.id.xlv_search);
        waitUntil("the groups found", new Check() {
            @Override
            public boolean holds() {
                // The check waits for two things: an adapter on the list and the result area being
                // shown.
                return found.getAdapter() != null && search.findViewById(R.id.content_view).getVisibility() == View.VISIBLE;
            }
        });
        // the private one is not listed
        assertEquals(1, found.getAdapter().getCount());
        View row = found.getAdapter().getView(0, null, found);
        assertEquals("软件2101篮球群", ((TextView) row.findViewById(R.id.tv_searchName)).getText().toString());
        // The row view itself is clicked, not the list item, and this opens the group's simple
        // detail screen.
        row.performClick();
        final GroupSimpleDetailActivity detail = open(GroupSimpleDetailActivity.class);
        waitUntil("the group with its owner", new Check() {
            @Override
            public boolean holds() {
                // Besides the group name and description, the detail screen must show the owner's
                // display name, which it has to look up from im10002.
                return texts(detail).containsAll(java.util.Arrays.asList("软件2101篮球群", "王芳", "周三下午体育馆"));
            }
        });
        detail.findViewById(R.id.btn_add_to_group).performClick();
        AddReasonActivity reason = open(AddReasonActivity.class);
        ImTest.pressRight(reason);
        waitUntil("joined", new Check() {
            @Override
            public boolean holds() {
                // Success is judged by the text of the latest toast.
                return "加入群聊成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        });
        // The membership is read back with getGroupFromServer, so the check covers the service,
        // not only the screen.
        assertTrue(EMGroupManager.getInstance().getGroupFromServer(team.getGroupId()).getMembers().contains("im10001"));

        // a name no public group has
        ((EditText) search.findViewById(R.id.et_search_id)).setText("班委");
        // 班委 matches only the private group. The search therefore returns nothing, and the no-data
        // view is expected instead of a list.
        StartTest.findText(search.getWindow().getDecorView(), "搜索").performClick();
        waitUntil("nothing found", new Check() {
            @Override
            public boolean holds() {
                return search.findViewById(R.id.nodata_seach).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void aMessageIsForwardedToAContact() throws Exception {
        LoginTest.logIn();
        // The main screen that logIn started is discarded, so later getNextStartedActivity calls
        // see only the screens this test starts.
        shadowOf(app()).getNextStartedActivity();
        // 王芳 and 张伟 are 李明's contacts on the chat service
        EMContactManager.getInstance().addContact("im10002", "");
        EMContactManager.getInstance().addContact("im10003", "");
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("im10002");
        message.addBody(new TextMessageBody("下周一交实训报告"));
        // The message is saved before the forward screen starts, so the id passed under
        // forward_msg_id refers to a stored message.
        EMChatManager.getInstance().saveMessage(message);

        ForwardMessageActivity forward = start(ForwardMessageActivity.class,
                new Intent().putExtra("forward_msg_id", message.getMsgId()));
        ListView contacts = (ListView) forward.findViewById(R.id.list);
        int zhang = 0;
        // The contact list is scanned by username rather than by a fixed position, because the
        // order of its entries is left to the screen.
        while (!"im10003".equals(((com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser) contacts.getItemAtPosition(zhang)).getUsername())) {
            zhang++;
        }
        contacts.performItemClick(contacts.getAdapter().getView(zhang, null, contacts), zhang, zhang);
        PopupWindow confirm = shadowOf(app()).getLatestPopupWindow();
        // Choosing the contact opens a confirmation popup. Its ensure button finishes the forward
        // screen and starts the chat.
        confirm.getContentView().findViewById(R.id.dialog_update_ensure).performClick();
        assertTrue(forward.isFinishing());
        destroy(forward);
        // the chat with 张伟 sends it
        final ChatActivity chat = open(ChatActivity.class);
        // The chat started is with the chosen contact, passed in the IMID extra.
        assertEquals("im10003", chat.getIntent().getStringExtra("IMID"));
        waitUntil("the forwarded talk", new Check() {
            @Override
            public boolean holds() {
                // Each check reads the newest entry of the server's talks table. The forwarded
                // text appears there only once the chat has sent it.
                JsonObject sent = ImTest.last(server.store.getAsJsonArray("talks"));
                return "下周一交实训报告".equals(sent.getAsJsonObject("body").get("text").getAsString());
            }
        });
        JsonObject sent = ImTest.last(server.store.getAsJsonArray("talks"));
        assertEquals("im10001", sent.get("from").getAsString());
        assertEquals("im10003", sent.get("to").getAsString());
        destroy(chat);
    }

    @Test
    public void aGroupsCodeCarriesItsId() throws Exception {
        LoginTest.logIn();
        GroupQRCodeActivity page = start(GroupQRCodeActivity.class, new Intent().putExtra("groupId", "1765872000123"));
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) page.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The drawn pixels are turned into luminance, binarised, and decoded with ZXing's QR
        // reader, so the check covers what the code holds, not just that an image exists.
        com.google.zxing.BinaryBitmap picture = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)));
        // The decoded text is the id with group put in front; for the id passed here,
        // 1765872000123, it is group1765872000123.
        assertEquals("group1765872000123", new com.google.zxing.qrcode.QRCodeReader().decode(picture).getText());
        assertTrue(texts(page).contains("群二维码"));
    }

    @Test
    public void addressBookOpensMyClassmates() {
        LoginTest.logIn();
        FriendsActivity book = start(FriendsActivity.class, new Intent());
        // a student's book: teachers and classmates, no students or colleagues
        assertEquals(View.VISIBLE, book.findViewById(R.id.cmi_classmate).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.cmi_teacher).getVisibility());
        // Only cmi_students is checked for GONE; the colleagues entry named in the comment above
        // is not checked here.
        assertEquals(View.GONE, book.findViewById(R.id.cmi_students).getVisibility());
        book.findViewById(R.id.cmi_classmate).performClick();
        final com.velvatra.common.ease.ui.LinkManActivity classmates = open(com.velvatra.common.ease.ui.LinkManActivity.class);
        waitUntil("the classmates", new Check() {
            @Override
            public boolean holds() {
                return texts(classmates).containsAll(java.util.Arrays.asList("我的同学", "王芳", "张伟"));
            }
        });
    }

    @Test
    public void chatNicknameIsEdited() {
        LoginTest.logIn();
        // The main screen started by logIn is dropped before the settings screen is built.
        shadowOf(app()).getNextStartedActivity();
        com.velvatra.common.app.activity.myself.EaseSettingsActivity settings =
                start(com.velvatra.common.app.activity.myself.EaseSettingsActivity.class, new Intent());
        settings.findViewById(R.id.ll_user_profile).performClick();
        // The profile screen is built from the intent the settings row started. The controller is
        // kept so the screen can be destroyed at the end.
        org.robolectric.android.controller.ActivityController<UserProfileActivity> profile =
                Robolectric.buildActivity(UserProfileActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        profile.get().findViewById(R.id.rl_nickname).performClick();
        Intent edit = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        EditActivity editor = start(EditActivity.class, edit);
        assertEquals("修改昵称", ((TextView) editor.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) editor.findViewById(R.id.edittext)).setText("小明");
        StartTest.findText(editor.getWindow().getDecorView(), "保存").performClick();
        // Saving finishes the editor; until receiveResult delivers its result, the profile screen
        // does not change.
        assertTrue(editor.isFinishing());
        shadowOf(profile.get()).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        destroy(editor);
        // The profile screen shows the new nickname only after it handles the editor's result.
        assertTrue(texts(profile.get()).contains("小明"));
        destroy(profile);
    }

    /** The row of the invitations list that shows the user. */
    static View invitation(Activity page, String from) {
        // Only laid-out rows are searched. The name view holds the inviting account's id, such as
        // im10002, which is why the tests pass ids here.
        ListView list = (ListView) page.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.name);
            // Rows without a name view are skipped.
            if (name != null && from.equals(name.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(from + " not among the invitations");
    }

    @Test
    public void invitationsAreAcceptedOrRefused() throws Exception {
        // 王芳 and 张伟 ask 李明 to be contacts on the chat service
        EMChatManager.getInstance().login("im10002", "pw", null);
        // im10002's invitation carries a message and im10003's has none. The page checks that this
        // message is shown on im10002's row.
        EMContactManager.getInstance().addContact("im10001", "我是王芳");
        EMChatManager.getInstance().login("im10003", "pw", null);
        EMContactManager.getInstance().addContact("im10001", "");
        // The logout leaves the chat SDK free for the app's own login as im10001.
        EMChatManager.getInstance().logout();

        LoginTest.logIn();
        final NewFriendsMsgActivity page = start(NewFriendsMsgActivity.class, new Intent());
        View wang = invitation(page, "im10002");
        assertEquals("我是王芳", ((TextView) wang.findViewById(R.id.message)).getText().toString());
        wang.findViewById(R.id.agree).performClick();
        waitUntil("agreed", new Check() {
            @Override
            public boolean holds() {
                // The row is looked up again on every check, because the list may rebuild its rows
                // after the answer and a view kept from before would stop changing.
                return "已同意".equals(((TextView) invitation(page, "im10002").findViewById(R.id.status)).getText().toString());
            }
        });
        // Agreeing makes im10002 a contact of im10001 on the chat service, not just a change of
        // label on the row.
        assertTrue(EMContactManager.getInstance().getContactUserNames().contains("im10002"));

        invitation(page, "im10003").findViewById(R.id.refuse).performClick();
        waitUntil("refused", new Check() {
            @Override
            public boolean holds() {
                return "已拒绝".equals(((TextView) invitation(page, "im10003").findViewById(R.id.status)).getText().toString());
            }
        });
        assertTrue(!EMContactManager.getInstance().getContactUserNames().contains("im10003"));

        // the answers are kept: the list shows them the next time, with nothing left to answer
        NewFriendsMsgActivity again = start(NewFriendsMsgActivity.class, new Intent());
        // A second instance of the screen reads the stored answers again: the agreed row no longer
        // offers agree, and the refused row keeps its status.
        assertEquals(View.GONE, invitation(again, "im10002").findViewById(R.id.agree).getVisibility());
        assertEquals("已拒绝", ((TextView) invitation(again, "im10003").findViewById(R.id.status)).getText().toString());
    }
}
