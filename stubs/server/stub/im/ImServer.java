/*
 * Stand-in for the IM server's socket.io side, which can't be had here: the namespace "/6" that
 * im.controller.Controller connects to with ?sfm=<the login's sfm>, the event "1002:690001" on which
 * a client sends a talk (acked with {"result": true}, or false when it can't be delivered) and
 * "1001:690001" on which the addressee's sockets receive it. netty-socketio on 127.0.0.1, started
 * in-process beside the platform's stand-in, whose store keeps the talks (table "talks"), read back
 * by the IM REST paths (stub.platform.ImRoutes). Its port is the one im.config.Http derives from the
 * setting estudent.host: the platform's port plus 2, as the IM's own addresses have the socket's
 * port 2 above the API's (3002 over 3000).
 */
package stub.im;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.AuthorizationListener;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.HandshakeData;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stub.platform.PlatformServer;

public class ImServer {

    public static final String NAMESPACE = "/6";
    public static final String RECEIVE_TALK = "1001:690001";
    public static final String SEND_TALK = "1002:690001";
    /** The socket's port over the API's (the platform's), as in the IM's own addresses. */
    public static final int PORT_OFFSET = 2;
    static final int CONTENT_TYPE_TEXT = 1;
    static final int CONTENT_TYPE_IMG = 4;

    private final PlatformServer platform;
    private final SocketIOServer server;
    private final SocketIONamespace namespace;
    /** The IM id of each connected socket. */
    private final Map<UUID, String> imIds = new ConcurrentHashMap<UUID, String>();
    private final ObjectMapper mapper = new ObjectMapper();

    private ImServer(PlatformServer platform, int port) {
        this.platform = platform;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        config.setTransports(Transport.WEBSOCKET, Transport.POLLING);
        // the client's websocket (OkHttp's) gives up after 10 s without a frame: its pings come well
        // before, and a client silent for longer than interval and timeout together is dropped
        config.setPingInterval(4000);
        config.setPingTimeout(5000);
        // a socket is let in only with the sfm of an account the platform knows
        config.setAuthorizationListener(new AuthorizationListener() {
            @Override
            public boolean isAuthorized(HandshakeData data) {
                return imIdOf(data) != null;
            }
        });
        server = new SocketIOServer(config);
        namespace = server.addNamespace(NAMESPACE);
        namespace.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                String imId = imIdOf(client.getHandshakeData());
                if (imId == null) {
                    client.disconnect();
                } else {
                    imIds.put(client.getSessionId(), imId);
                }
            }
        });
        namespace.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                imIds.remove(client.getSessionId());
            }
        });
        namespace.addEventListener(SEND_TALK, JsonNode.class, new DataListener<JsonNode>() {
            @Override
            public void onData(SocketIOClient client, JsonNode data, AckRequest ack) throws Exception {
                JsonObject view = send(imIds.get(client.getSessionId()), JsonParser.parseString(data.toString()).getAsJsonObject());
                if (ack.isAckRequested()) {
                    ack.sendAckData(Collections.singletonMap("result", view != null));
                }
                if (view == null) {
                    return;
                }
                JsonNode event = mapper.readTree(view.toString());
                String to = view.get("to").getAsString();
                for (SocketIOClient other : namespace.getAllClients()) {
                    if (to.equals(imIds.get(other.getSessionId()))) {
                        other.sendEvent(RECEIVE_TALK, event);
                    }
                }
            }
        });
    }

    /** Starts the IM server beside the platform's stand-in, on the port the setting leads the app to. */
    public static ImServer start(PlatformServer platform) {
        String host = platform.host();
        int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)) + PORT_OFFSET;
        ImServer im = new ImServer(platform, port);
        im.server.start();
        return im;
    }

    /** Drops every socket, as the server's restart would; the talks go back with the platform's store. */
    public void reset() {
        for (SocketIOClient client : namespace.getAllClients()) {
            client.disconnect();
        }
        imIds.clear();
    }

    public void stop() {
        server.stop();
    }

    /** The IM ids of the sockets connected now. */
    public java.util.Collection<String> connected() {
        return imIds.values();
    }

    private String imIdOf(HandshakeData data) {
        String sfm = data.getSingleUrlParam("sfm");
        if (sfm == null) {
            return null;
        }
        synchronized (platform.store) {
            JsonObject account = account(platform.store, "accountId", sfm);
            return account == null ? null : account.get("imId").getAsString();
        }
    }

    /**
     * Keeps a talk one account sends another (SendTalkModel: to, type, time, body) and gives it as
     * the addressee reads it, or null when it can't be delivered (no such addressee, nothing to say).
     */
    private JsonObject send(String from, JsonObject model) {
        synchronized (platform.store) {
            if (from == null || !model.has("to") || account(platform.store, "imId", model.get("to").getAsString()) == null
                    || !model.has("body")) {
                return null;
            }
            JsonObject body = model.getAsJsonObject("body");
            int contentType = body.has("contentType") ? body.get("contentType").getAsInt() : 0;
            boolean said = contentType == CONTENT_TYPE_TEXT && body.has("text") && body.get("text").getAsString().trim().length() > 0;
            boolean drawn = contentType == CONTENT_TYPE_IMG && body.has("drawing") && body.getAsJsonObject("drawing").has("name");
            if (!said && !drawn) {
                return null;
            }
            JsonObject talk = new JsonObject();
            talk.addProperty("from", from);
            talk.addProperty("to", model.get("to").getAsString());
            talk.addProperty("type", model.has("type") ? model.get("type").getAsInt() : 2);
            talk.addProperty("stime", System.currentTimeMillis());
            talk.addProperty("read", false);
            talk.add("body", body);
            if (!platform.store.has("talks")) {
                platform.store.add("talks", new JsonArray());
            }
            platform.store.getAsJsonArray("talks").add(talk);
            return view(platform.store, talk);
        }
    }

    /** A stored talk as the app reads it (GetTalksResp.ObjectsOfPage), with its addressee. */
    public static JsonObject view(JsonObject store, JsonObject talk) {
        JsonObject sender = account(store, "imId", talk.get("from").getAsString());
        JsonObject from = new JsonObject();
        from.addProperty("imId", talk.get("from").getAsString());
        from.addProperty("accountId", sender == null ? "" : sender.get("accountId").getAsString());
        from.addProperty("name", sender == null ? "" : sender.getAsJsonObject("userInfo").get("name").getAsString());
        from.addProperty("avatar", sender != null && sender.getAsJsonObject("userInfo").get("photo").getAsString().length() > 0);
        from.addProperty("followable", "true");
        JsonObject view = new JsonObject();
        view.addProperty("signature", Integer.toHexString(talk.toString().hashCode()));
        view.add("body", talk.get("body"));
        view.addProperty("stime", talk.get("stime").getAsLong());
        view.add("from", from);
        view.addProperty("to", talk.get("to").getAsString());
        return view;
    }

    /** The platform's account whose field has the value, or null. */
    public static JsonObject account(JsonObject store, String field, String value) {
        for (JsonElement e : store.getAsJsonArray("accounts")) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && row.get(field).getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }
}
