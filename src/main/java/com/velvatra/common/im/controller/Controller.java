/*
 * Keeps one process-wide IM session. connect opens a websocket-only Socket.IO connection with the
 * login token and creates the REST helper; every other request method first checks the connected
 * flag and returns quietly when it is false. Socket callbacks set and clear that flag. On connect
 * and on each received message, the contacts list is fetched again over REST and posted to
 * EventBus as an IMEvent, and received messages are posted as their own IMEvents. Messages are
 * sent over the socket with an ack callback, while contacts, history and follow requests go
 * through Http.
 */
package com.velvatra.common.im.controller;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Ack;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.config.Event;
import com.velvatra.common.im.config.Http;
import com.velvatra.common.im.constants.Constants;
import com.velvatra.common.im.model.CriteriaModel;
import com.velvatra.common.im.model.FollowContactModel;
import com.velvatra.common.im.model.PaginationModel;
import com.velvatra.common.im.model.SendTalkModel;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.im.response.GetTalksResp;
import com.velvatra.common.im.response.ReceiveTalkResp;
import com.velvatra.common.im.response.SendTalkResp;
import com.velvatra.common.im.ui.adapter.SessionRVAdapter;
import com.velvatra.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class Controller {
    private static final String TAG = Controller.class.getName();
    private final Gson gson = new Gson();
    private Socket socket;
    /**
     * Written by socket callbacks and read by callers on other threads, hence volatile; it gates
     * every request method.
     */
    private volatile boolean isConnectToSockt = false;
    private Http httpApi;
    private Context context;

    private Controller() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that creation thread-safe.
     */
    private static class InstanceHolder {
        public static final Controller INSTANCE = new Controller();
    }

    public static Controller getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Controller connect(String token, Context context) {
        this.context = context;
        // An empty token leaves the socket and httpApi as they were and marks the session
        // disconnected, so later calls return early.
        if (TextUtils.isEmpty(token)) {
            isConnectToSockt = false;
            return getInstance();
        }
        httpApi = new Http().initApi(context);

        try {
            IO.Options options = new IO.Options();
            // forceNew gives each connect its own manager. With reconnection off, a dropped link
            // stays down until connect is called again.
            options.forceNew = true;
            options.reconnection = false;
            //服务器需要带的参数
            options.query = "sfm=" + token;
            options.transports = new String[]{"websocket"};
            // A connection attempt times out after 5000 ms.
            options.timeout = 5000;

            socket = IO.socket(Http.socketAddress(), options);
            //socket事件监听
            socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(TAG, "EVENT_CONNECT");
                    // The flag must be set before refreshing, because refreshReceiveContactsStatus
                    // returns early while it is false.
                    isConnectToSockt = true;
                    refreshReceiveContactsStatus();
                }
            }).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(TAG, "EVENT_DISCONNECT");
                    isConnectToSockt = false;
                }
            }).on(Socket.EVENT_ERROR, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(TAG, "EVENT_ERROR:");
                }
            }).on(Event.RECEIVE_TALK, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    String body = args[0].toString();
                    Log.d(TAG, "RECEIVE_TALK:" + body);
                    // Gson parses args[0]; a body that is not valid JSON makes fromJson throw
                    // inside this listener.
                    final ReceiveTalkResp resp = getResponseBody(ReceiveTalkResp.class, body);
                    EventBus.getDefault().post(new IMEvent(resp));
                    // Each incoming message also triggers a contacts fetch, so subscribers see a
                    // message event and, later, a contacts event.
                    refreshReceiveContactsStatus();
                }
            });

            socket.connect();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getInstance();
    }

    public void sendTextMessage(String to, String text, final IMAck<SendTalkResp> ack) {
        // While disconnected the message is dropped and ack is never called.
        if (!isConnectToSockt) {
            Log.d(TAG, "sendTextMessage: 未连接到Socketf服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        SendTalkModel model = new SendTalkModel();
        //接收人id
        model.to = to;
        model.time = System.currentTimeMillis();
        model.type = Constants.CHAT_PEER;
        SendTalkModel.Body body = new SendTalkModel.Body();
        body.contentType = Constants.CONTENT_TYPE_TEXT;
        body.text = text;
        model.body = body;

        // Second check, against the socket itself; if it fails, nothing is sent and ack is not
        // called.
        if (socket != null && socket.connected()) {
            socket.emit(Event.SEND_TALK, wrapSocketBean(model), new Ack() {
                @Override
                public void call(Object... args) {
                    String body = args[0].toString();
                    Log.d(TAG, "SEND_TALK:" + body);
                    // The server's ack payload is parsed as a SendTalkResp and passed to the
                    // caller.
                    ack.response(getResponseBody(SendTalkResp.class, body));
                }
            });
        }
    }

    public void sendImgMessage(String to, String path, final IMAck<SendTalkResp> ack) {
        if (!isConnectToSockt) {
            Log.d(TAG, "sendImgMessage: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        SendTalkModel model = new SendTalkModel();
        //接收人id
        model.to = to;
        model.time = System.currentTimeMillis();
        model.type = Constants.CHAT_PEER;
        SendTalkModel.Body body = new SendTalkModel.Body();
        body.contentType = Constants.CONTENT_TYPE_IMG;
        SendTalkModel.Body.Draw drawing = new SendTalkModel.Body.Draw();
        // The image message carries only the given path as the drawing name; no file data is
        // attached here.
        drawing.name = path;
        body.drawing = drawing;
        model.body = body;

        if (socket != null && socket.connected()) {
            socket.emit(Event.SEND_TALK, wrapSocketBean(model), new Ack() {
                @Override
                public void call(Object... args) {
                    String body = args[0].toString();
                    Log.d(TAG, "SEND_TALK" + body);
                    ack.response(getResponseBody(SendTalkResp.class, body));
                }
            });
        }
    }

    public void getContacts(final Callback<List<GetContactsResp>> ack) {
        if (!isConnectToSockt) {
            Log.d(TAG, "getContacts: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        httpApi.getContanct(ack);
    }

    public void getContacts(final Callback<List<GetContactsResp>> ack, LinearLayout list_nodata_layout, SessionRVAdapter mSessionRvAdapter) {
        if (!isConnectToSockt) {
            Log.d(TAG, "getContacts: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            // While offline, the empty-state view is shown only when the adapter has no items; if
            // either view argument is null, nothing is changed.
            if (null != list_nodata_layout && null != mSessionRvAdapter) {
                if (mSessionRvAdapter.getItemCount() > 0) {
                    list_nodata_layout.setVisibility(View.GONE);
                } else {
                    list_nodata_layout.setVisibility(View.VISIBLE);
                }
            }
            return;
        }
        httpApi.getContanct(ack);
    }

    public void getTalks(String to, final Callback<GetTalksResp> cb) {
        if (!isConnectToSockt) {
            Log.d(TAG, "getTalks: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        // Opening a conversation also fetches contacts again and posts them as an IMEvent.
        refreshReceiveContactsStatus();

        CriteriaModel criteriaModel = new CriteriaModel();
        //联系人id
        criteriaModel.to = to;
        criteriaModel.type = Constants.CHAT_PEER;
        PaginationModel paginationModel = new PaginationModel();
        // The request is always for page 1 with 20 items per page. The criteria and pagination
        // objects are sent as Gson JSON, URL-encoded in UTF-8, in the path.
        paginationModel.maxNumOfObjectsPerPage = 20;
        //把要查询的页数传进去，默认1
        paginationModel.page = 1;

        String cri = gson.toJson(criteriaModel);
        String pag = gson.toJson(paginationModel);
        try {
            String encodeCri = URLEncoder.encode(cri, "utf-8");
            String encodePag = URLEncoder.encode(pag, "utf-8");
            httpApi.getTalks(encodeCri, encodePag, cb);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void followContact(String imAccount, Callback<FollowContactResp> cb) {
        if (!isConnectToSockt) {
            Log.d(TAG, "followContact: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        FollowContactModel model = new FollowContactModel();
        model.setContact(imAccount);
        httpApi.followContact(model, cb);
    }

    public void acceptFollowContact(String contactId, Callback<FollowContactResp> cb) {
        if (!isConnectToSockt) {
            Log.d(TAG, "acceptFollowContact: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        httpApi.acceptFollowContact(contactId, cb);
    }

    public void refreshReceiveContactsStatus() {
        if (!isConnectToSockt) {
            Log.d(TAG, "refreshReceiveContactsStatus: 未连接到Socket服务器");
            LogUtils.e("报错警告.......:未连接到通讯服务器");
            return;
        }
        // Goes through getContacts, which checks the flag again. Only successful responses are
        // posted, and failures are ignored.
        getContacts(new Callback<List<GetContactsResp>>() {
            @Override
            public void onResponse(Response<List<GetContactsResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    EventBus.getDefault().post(new IMEvent(response.body()));
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    public void disconnect() {
        // off() runs before disconnect(), so the EVENT_DISCONNECT listener does not fire and
        // isConnectToSockt is not cleared here.
        if (socket != null && socket.connected()) {
            socket.off();
            socket.disconnect();
        }
    }

    private <T> T getResponseBody(Class<T> clazz, String body) {
        return gson.fromJson(body, clazz);
    }

    /**
     * A String is taken as ready-made JSON, and any other object is serialized with Jackson. The
     * result is wrapped as a one-element array for emit, and a serialization or parse failure
     * yields an array holding null.
     */
    private JSONObject[] wrapSocketBean(Object o) {
        JSONObject data = null;

        try {
            String sendJson;
            if (o instanceof String) {
                sendJson = (String) o;
            } else {
                ObjectMapper mapper = new ObjectMapper();
                sendJson = mapper.writeValueAsString(o);
            }
            if (sendJson == null) {
                return null;
            }

            data = new JSONObject(sendJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject[]{data};
    }

    /**
     * Receives the parsed result of a socket send's ack.
     */
    public interface IMAck<T> {
        void response(T t);
    }

}
