package com.zenvotra.estudent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.velvatra.common.im.config.Http;
import com.velvatra.common.im.controller.Controller;
import com.zenvotra.estudent.ui.NewMainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** E1 the IM connection and the messages tab's badge, E2 the IM home, E3 the chat. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends AppTestBase {

    private final List<Socket> peers = new ArrayList<Socket>();

    @Before
    public void dropLastSocket() {
        // the IM controller is one per process: the socket of the last test's login goes, as at log out
        Controller.getInstance().disconnect();
    }

    @After
    public void closePeers() {
        for (Socket socket : peers) {
            socket.disconnect();
        }
    }

    /** The socket of another account, as its own app connects it (sfm = its accountId, as the login gives it). */
    Socket peer(String accountId) {
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.reconnection = false;
        options.query = "sfm=" + accountId;
        options.transports = new String[]{"websocket"};
        try {
            final Socket socket = IO.socket(Http.socketAddress(), options);
            peers.add(socket);
            socket.connect();
            waitUntil("the peer's socket", new Check() {
                @Override
                public boolean holds() {
                    return socket.connected();
                }
            });
            return socket;
        } catch (java.net.URISyntaxException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a text from the peer's socket, as its chat screen does. */
    static void say(Socket from, String to, String text) throws Exception {
        JSONObject body = new JSONObject();
        body.put("contentType", 1);
        body.put("text", text);
        JSONObject talk = new JSONObject();
        talk.put("to", to);
        talk.put("type", 2);
        talk.put("time", System.currentTimeMillis());
        talk.put("body", body);
        from.emit("1002:690001", talk);
    }

    static TextView badge(NewMainActivity main, int tab) {
        View item = ((ViewGroup) main.findViewById(R.id.bottom_tab)).getChildAt(tab);
        return (TextView) item.findViewById(R.id.indicate_img);
    }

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
        NewMainActivity main = MainTest.home();
        TextView badge = badge(main, 1);
        // the seed: two unread talks from 王芳 and 张伟's follow request
        waitForBadge(badge, "3");
        // a talk sent now reaches the connected socket, and the count follows it
        say(peer("10002"), "im10001", "到教室了吗？");
        waitForBadge(badge, "4");
    }
}
