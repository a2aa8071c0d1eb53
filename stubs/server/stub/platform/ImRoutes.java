/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the IM server's REST
 * paths (im.config.Http: contacts, talks, follow), served beside the platform's since the setting
 * points the IM's API address at the same host, and read from the same store: "talks" (kept by the
 * socket side, stub.im.ImServer) and "follows" ({from, to, followType}: 1 asked and not yet answered,
 * 3 friends). The caller is the account of the AccessToken header; its IM id is the account's imId.
 * Refusals come in the IM server's shape, {"details": "..."} with status 403 or 404. The group
 * search (uc im/groups) lists the public groups of the chat service, whose stand-in
 * (com.easemob.chat.EMGroupManager) runs in this process and keeps them.
 */
package stub.platform;

import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.im.ImServer;

final class ImRoutes {

    /** A follow asked and not yet answered, and one answered: friends. */
    static final int ASKED = 1;
    static final int FRIENDS = 3;
    /** What the asker's own row reads while the other hasn't answered. */
    static final int WAITING = 2;

    private ImRoutes() {
    }

    static void register(final PlatformServer s) {
        registerContacts(s);
        // the conversations ("dialogs") and the contacts of the caller; the page is that of the unread dialogs, one here
        s.guarded("GET", "/v1/social/contacts/{page}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String me = imIdOf(s, c);
                JsonArray sets = new JsonArray();
                sets.add(set("dialogs", dialogs(s, me)));
                sets.add(set("contacts", contacts(s, me)));
                return sets;
            }
        });
        // a page of the talks with one peer, newest first; the caller's unread ones from the peer are read then
        s.guarded("GET", "/v1/communications/talks/{criteria}/{pagination}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String me = imIdOf(s, c);
                // the app encodes each JSON, and the path segment is encoded once more on the way
                JsonObject criteria = JsonParser.parseString(URLDecoder.decode(c.param(0), "UTF-8")).getAsJsonObject();
                JsonObject pagination = JsonParser.parseString(URLDecoder.decode(c.param(1), "UTF-8")).getAsJsonObject();
                String peer = criteria.get("to").getAsString();
                int page = Math.max(1, pagination.get("page").getAsInt());
                int size = Math.max(1, pagination.get("maxNumOfObjectsPerPage").getAsInt());
                List<JsonObject> talks = new ArrayList<JsonObject>();
                for (JsonElement e : table(s, "talks")) {
                    JsonObject talk = e.getAsJsonObject();
                    if (between(talk, me, peer)) {
                        talks.add(talk);
                        if (talk.get("to").getAsString().equals(me)) {
                            talk.addProperty("read", true);
                        }
                    }
                }
                Collections.sort(talks, newestFirst());
                JsonArray objects = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(talks.size(), page * size); i++) {
                    objects.add(ImServer.view(s.store, talks.get(i)));
                }
                JsonObject resp = new JsonObject();
                resp.add("objectsOfPage", objects);
                resp.addProperty("numOfPage", (talks.size() + size - 1) / size);
                resp.addProperty("page", page);
                resp.addProperty("total", talks.size());
                return resp;
            }
        });
        // ask to be friends with an IM id, {"contact": imId}; asking one who asked the caller makes them friends
        s.guarded("POST", "/v1/social/contacts", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String me = imIdOf(s, c);
                JsonObject body = c.json();
                String other = body.has("contact") && !body.get("contact").isJsonNull() ? body.get("contact").getAsString() : "";
                if (ImServer.account(s.store, "imId", other) == null) {
                    throw refusal(404, "User not found");
                }
                if (other.equals(me)) {
                    throw refusal(403, "Can not follow yourself");
                }
                JsonObject follow = follow(s, me, other);
                if (follow != null && (follow.get("followType").getAsInt() == FRIENDS || follow.get("from").getAsString().equals(me))) {
                    throw refusal(403, "Already followed");
                }
                if (follow != null) {
                    follow.addProperty("followType", FRIENDS);
                } else {
                    follow = new JsonObject();
                    follow.addProperty("from", me);
                    follow.addProperty("to", other);
                    follow.addProperty("followType", ASKED);
                    table(s, "follows").add(follow);
                }
                return followResp(follow.get("followType").getAsInt() == FRIENDS ? FRIENDS : WAITING);
            }
        });
        // accept the follow the IM id asked of the caller
        s.guarded("PATCH", "/v1/social/contacts/{contact}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String me = imIdOf(s, c);
                JsonObject follow = follow(s, me, c.param(0));
                if (follow == null || !follow.get("to").getAsString().equals(me)) {
                    throw refusal(404, "Follow not found");
                }
                follow.addProperty("followType", FRIENDS);
                return followResp(FRIENDS);
            }
        });
    }

    /**
     * The platform's (uc) paths of the IM screens: a class's contacts, a student's teachers, users by
     * IM id, the search of users and their photos.
     */
    static void registerContacts(final PlatformServer s) {
        // the classmates: the students of the class, the caller left out; a tourist, who has no
        // class, asks with an empty class id and gets none
        s.guarded("GET", "uc/v0.1/classes/([^/]*)/contacts", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : s.table("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    if ("1".equals(account.get("accountType").getAsString()) && !account.get("accountId").getAsString().equals(c.accountId)
                            && c.param(0).equals(account.getAsJsonObject("userInfo").get("classId").getAsString())) {
                        rows.add(linkMan(account, false));
                    }
                }
                return list(rows);
            }
        });
        // the teachers of the student's class, its head teacher marked
        s.guarded("GET", "uc/v0.1/students/{accountId}/teachers/contacts", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject student = s.find("accounts", "accountId", c.param(0));
                if (student == null) {
                    throw PlatformServer.fail(404, "学生不存在");
                }
                String classId = student.getAsJsonObject("userInfo").get("classId").getAsString();
                JsonArray rows = new JsonArray();
                for (JsonElement e : s.table("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    JsonObject teaching = Routes.teaching(account, classId);
                    if (teaching != null) {
                        rows.add(linkMan(account, teaching.get("headTeacher").getAsBoolean()));
                    }
                }
                return list(rows);
            }
        });
        s.guarded("GET", "uc/v0.1/im/users/{imId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject account = s.find("accounts", "imId", c.param(0));
                if (account == null) {
                    throw PlatformServer.fail(404, "用户不存在");
                }
                JsonArray users = new JsonArray();
                users.add(user(account));
                return users;
            }
        });
        // people of the caller's school whose name holds the words
        s.guarded("GET", "uc/v0.1/im/users", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String name = c.arg("name") == null ? "" : c.arg("name").trim();
                if (name.isEmpty()) {
                    throw PlatformServer.fail(400, "请输入姓名");
                }
                String school = s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                JsonArray rows = new JsonArray();
                for (JsonElement e : s.table("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    JsonObject info = account.getAsJsonObject("userInfo");
                    if (account.get("schoolId").getAsString().equals(school) && info.get("name").getAsString().contains(name)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("name", info.get("name").getAsString());
                        row.addProperty("imId", account.get("imId").getAsString());
                        row.addProperty("className", "1".equals(account.get("accountType").getAsString()) ? info.get("className").getAsString() : "");
                        row.addProperty("type", account.get("accountType").getAsString());
                        row.addProperty("photo", info.get("photo").getAsString());
                        row.add("sex", info.get("sex"));
                        rows.add(row);
                    }
                }
                return list(rows);
            }
        });
        // the chat service's public groups whose name holds the words, [{groupId, groupName}]
        s.guarded("GET", "uc/v0.1/im/groups", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray groups = new JsonArray();
                for (EMGroupInfo group : EMGroupManager.getInstance().getPublicGroups(c.arg("name") == null ? "" : c.arg("name").trim())) {
                    JsonObject row = new JsonObject();
                    row.addProperty("groupId", group.getGroupId());
                    row.addProperty("groupName", group.getGroupName());
                    groups.add(row);
                }
                return groups;
            }
        });
        // the photos of IM ids, {imId: photo}
        s.guarded("POST", "uc/v0.1/users/photos/imIds", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject photos = new JsonObject();
                for (JsonElement id : JsonParser.parseString(c.body).getAsJsonArray()) {
                    JsonObject account = s.find("accounts", "imId", id.getAsString());
                    if (account != null) {
                        photos.addProperty(id.getAsString(), account.getAsJsonObject("userInfo").get("photo").getAsString());
                    }
                }
                JsonObject resp = new JsonObject();
                resp.addProperty("success", true);
                resp.addProperty("msg", "");
                resp.add("data", photos);
                return resp;
            }
        });
    }

    /** An account as the contact lists read it (LinkManData). */
    private static JsonObject linkMan(JsonObject account, boolean headTeacher) {
        JsonObject info = account.getAsJsonObject("userInfo");
        JsonObject row = new JsonObject();
        row.addProperty("accountId", account.get("accountId").getAsString());
        row.addProperty("imId", account.get("imId").getAsString());
        row.addProperty("name", info.get("name").getAsString());
        row.addProperty("phone", info.get("phone").getAsString());
        row.addProperty("photo", info.get("photo").getAsString());
        row.add("sex", info.get("sex"));
        row.addProperty("className", info.get("className").getAsString());
        row.addProperty("groupName", info.get("departmentName").getAsString());
        row.addProperty("headTeacher", headTeacher);
        return row;
    }

    /** An account as users/{accountId} gives it (UserInfo). */
    private static JsonObject user(JsonObject account) {
        JsonObject user = new JsonObject();
        user.addProperty("accountType", account.get("accountType").getAsInt());
        user.addProperty("accountId", account.get("accountId").getAsString());
        user.add("userInfo", account.get("userInfo"));
        return user;
    }

    private static JsonObject list(JsonArray rows) {
        JsonObject list = new JsonObject();
        list.addProperty("total", rows.size());
        list.add("rows", rows);
        return list;
    }

    private static String imIdOf(PlatformServer s, PlatformServer.Call c) {
        return s.find("accounts", "accountId", c.accountId).get("imId").getAsString();
    }

    private static JsonArray table(PlatformServer s, String name) {
        if (!s.store.has(name)) {
            s.store.add(name, new JsonArray());
        }
        return s.table(name);
    }

    private static JsonObject set(String name, JsonArray collection) {
        JsonObject set = new JsonObject();
        set.addProperty("set", name);
        set.add("collection", collection);
        return set;
    }

    private static boolean between(JsonObject talk, String one, String other) {
        String from = talk.get("from").getAsString();
        String to = talk.get("to").getAsString();
        return from.equals(one) && to.equals(other) || from.equals(other) && to.equals(one);
    }

    private static Comparator<JsonObject> newestFirst() {
        return new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("stime").getAsLong(), a.get("stime").getAsLong());
            }
        };
    }

    /** One row per peer the caller has talked with, the latest first: the last message, its time and the unread count. */
    private static JsonArray dialogs(PlatformServer s, String me) {
        Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
        Map<String, Integer> unread = new LinkedHashMap<String, Integer>();
        for (JsonElement e : table(s, "talks")) {
            JsonObject talk = e.getAsJsonObject();
            String from = talk.get("from").getAsString();
            String to = talk.get("to").getAsString();
            if (!from.equals(me) && !to.equals(me)) {
                continue;
            }
            String peer = from.equals(me) ? to : from;
            if (!last.containsKey(peer) || last.get(peer).get("stime").getAsLong() <= talk.get("stime").getAsLong()) {
                last.put(peer, talk);
            }
            int count = unread.containsKey(peer) ? unread.get(peer) : 0;
            unread.put(peer, count + (to.equals(me) && !talk.get("read").getAsBoolean() ? 1 : 0));
        }
        List<JsonObject> talks = new ArrayList<JsonObject>(last.values());
        Collections.sort(talks, newestFirst());
        JsonArray rows = new JsonArray();
        for (JsonObject talk : talks) {
            String peer = talk.get("from").getAsString().equals(me) ? talk.get("to").getAsString() : talk.get("from").getAsString();
            JsonObject row = person(s, peer);
            JsonObject body = talk.getAsJsonObject("body");
            row.addProperty("lastMessage", body.has("text") ? body.get("text").getAsString() : "[图片]");
            row.addProperty("lastTalked", talk.get("stime").getAsLong());
            row.addProperty("unread", unread.get(peer));
            rows.add(row);
        }
        return rows;
    }

    /** The caller's friends and the follows asked of it (followType 3, 1), and those it asked (2). */
    private static JsonArray contacts(PlatformServer s, String me) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : table(s, "follows")) {
            JsonObject follow = e.getAsJsonObject();
            String from = follow.get("from").getAsString();
            String to = follow.get("to").getAsString();
            if (!from.equals(me) && !to.equals(me)) {
                continue;
            }
            int type = follow.get("followType").getAsInt();
            JsonObject row = person(s, from.equals(me) ? to : from);
            row.addProperty("followType", type == ASKED && from.equals(me) ? WAITING : type);
            rows.add(row);
        }
        return rows;
    }

    /** The row of a follow between two IM ids, either way, or null. */
    private static JsonObject follow(PlatformServer s, String one, String other) {
        for (JsonElement e : table(s, "follows")) {
            JsonObject follow = e.getAsJsonObject();
            String from = follow.get("from").getAsString();
            String to = follow.get("to").getAsString();
            if (from.equals(one) && to.equals(other) || from.equals(other) && to.equals(one)) {
                return follow;
            }
        }
        return null;
    }

    private static JsonObject person(PlatformServer s, String imId) {
        JsonObject account = ImServer.account(s.store, "imId", imId);
        JsonObject row = new JsonObject();
        row.addProperty("id", imId);
        row.addProperty("name", account == null ? imId : account.getAsJsonObject("userInfo").get("name").getAsString());
        row.addProperty("avatar", account == null ? "" : account.getAsJsonObject("userInfo").get("photo").getAsString());
        return row;
    }

    private static JsonObject followResp(int followType) {
        JsonObject resp = new JsonObject();
        resp.addProperty("followType", followType);
        return resp;
    }

    private static PlatformServer.Failure refusal(int status, String details) {
        PlatformServer.Failure f = new PlatformServer.Failure(status, status * 100000 + 1, details);
        JsonObject body = new JsonObject();
        body.addProperty("details", details);
        f.body = body.toString();
        return f;
    }
}
