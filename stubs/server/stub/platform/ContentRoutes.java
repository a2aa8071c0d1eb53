/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): home content: notices, news, headlines with likes and comments, the message centre.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class ContentRoutes {

    private ContentRoutes() {
    }

    static void register(final PlatformServer s) {
        notices(s);
        messageCentre(s);
        headlines(s);
    }

    // ------------------------------------------------------------------ 通知公告: detail, read statistics, the red dot

    private static void notices(final PlatformServer s) {
        // opening a notice's detail counts a read and marks it read for the caller
        s.guarded("GET", "announcement/v0.1/announcements/{id}/detail", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = notice(s, c);
                row.addProperty("readCount", row.get("readCount").getAsInt() + 1);
                markRead(row, c.accountId);
                return HomeRoutes.announcement(s, row, c.accountId);
            }
        });
        // the red dot of one notice: it is read now
        s.guarded("PUT", "announcement/v0.1/list/{announcementId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                markRead(notice(s, c), c.accountId);
                return Routes.result(true);
            }
        });
        // how many read it, and how many of the school's students have and haven't viewed it
        s.guarded("GET", "announcement/v0.2/{id}/view/statistic", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = notice(s, c);
                int viewed = 0;
                int audience = 0;
                for (JsonElement e : s.table("accounts")) {
                    JsonObject account = e.getAsJsonObject();
                    // the school's students (accountType 1) are its readers
                    if (account.get("schoolId").getAsString().equals(row.get("schoolId").getAsString())
                            && "1".equals(account.get("accountType").getAsString())) {
                        audience++;
                        if (HomeRoutes.readBy(row, account.get("accountId").getAsString())) {
                            viewed++;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("readCount", row.get("readCount").getAsInt());
                data.addProperty("viewTotal", String.valueOf(viewed));
                data.addProperty("notViewTotal", String.valueOf(audience - viewed));
                data.addProperty("viewStudent", String.valueOf(viewed));
                data.addProperty("notViewStudent", String.valueOf(audience - viewed));
                data.addProperty("viewTeacher", "0");
                data.addProperty("notViewTeacher", "0");
                JsonObject resp = new JsonObject();
                resp.addProperty("success", true);
                resp.addProperty("msg", "");
                resp.add("data", data);
                return resp;
            }
        });
    }

    /** The notice named by the path, if it is of the caller's school. */
    private static JsonObject notice(PlatformServer s, PlatformServer.Call c) throws PlatformServer.Failure {
        JsonObject row = s.find("announcements", "id", c.param(0));
        if (row == null || !row.get("schoolId").getAsString().equals(HomeRoutes.schoolOf(s, c.accountId))) {
            throw PlatformServer.fail(404, "通知公告不存在");
        }
        return row;
    }

    private static void markRead(JsonObject notice, String accountId) {
        if (!HomeRoutes.readBy(notice, accountId)) {
            if (!notice.has("readBy")) {
                notice.add("readBy", new JsonArray());
            }
            notice.getAsJsonArray("readBy").add(accountId);
        }
    }

    // ------------------------------------------------------------------ 消息中心: the caller's messages, served to its page

    private static void messageCentre(final PlatformServer s) {
        s.guarded("GET", "uc/v0.1/messageCenter/redDot", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                int unread = 0;
                for (JsonObject row : s.where("messageCenter", "accountId", c.accountId)) {
                    if (!row.get("read").getAsBoolean()) {
                        unread++;
                    }
                }
                JsonObject dot = new JsonObject();
                dot.addProperty("dataId", String.valueOf(unread));
                return dot;
            }
        });
        // the page lists them (newest first) and marks one read when it is opened
        s.guarded("GET", "uc/v0.1/messageCenter/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray out = new JsonArray();
                for (JsonObject row : HomeRoutes.newestFirst(s.where("messageCenter", "accountId", c.accountId))) {
                    out.add(row);
                }
                return HomeRoutes.page(c, out);
            }
        });
        s.guarded("PUT", "uc/v0.1/messageCenter/{id}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                for (JsonObject row : s.where("messageCenter", "accountId", c.accountId)) {
                    if (row.get("id").getAsString().equals(c.param(0))) {
                        row.addProperty("read", true);
                        return Routes.result(true);
                    }
                }
                throw PlatformServer.fail(404, "消息不存在");
            }
        });
    }

    // ------------------------------------------------------------------ 职教头条: detail, likes, comments

    private static void headlines(final PlatformServer s) {
        s.guarded("GET", "leadnews/v0.1/{id}/readScLeadNewsDetail", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = headline(s, c.param(0));
                row.addProperty("readCount", row.get("readCount").getAsInt() + 1);
                JsonObject text = s.find("headlineTexts", "id", c.param(0));
                JsonObject leadnews = new JsonObject();
                leadnews.addProperty("title", row.get("title").getAsString());
                leadnews.addProperty("author", text != null ? text.get("author").getAsString() : null);
                leadnews.addProperty("createtime", row.get("createDateTime").getAsString());
                leadnews.addProperty("readCount", row.get("readCount").getAsString());
                leadnews.addProperty("content", text != null ? text.get("content").getAsString() : row.get("digest").getAsString());
                leadnews.addProperty("userLike", like(s, c.param(0), c.accountId) != null);
                List<JsonObject> comments = s.where("headlineComments", "headlineId", c.param(0));
                JsonArray out = new JsonArray();
                for (JsonObject comment : newestFirst(comments)) {
                    JsonObject item = byUser(s, comment.get("userId").getAsString(), comment);
                    item.addProperty("id", comment.get("id").getAsString());
                    item.addProperty("userId", comment.get("userId").getAsString());
                    item.addProperty("content", comment.get("content").getAsString());
                    item.addProperty("createtime", comment.get("createtime").getAsString());
                    out.add(item);
                }
                JsonObject resp = new JsonObject();
                resp.add("leadnews", leadnews);
                resp.add("comments", out);
                return resp;
            }
        });
        s.guarded("POST", "leadnews/v0.1/{id}/likeScLeadNews", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                headline(s, c.param(0));
                if (like(s, c.param(0), c.accountId) == null) {
                    JsonObject row = new JsonObject();
                    row.addProperty("headlineId", c.param(0));
                    row.addProperty("userId", c.accountId);
                    row.addProperty("createtime", now());
                    s.table("headlineLikes").add(row);
                }
                return Routes.result(true);
            }
        });
        s.guarded("POST", "leadnews/v0.1/{id}/notlikeScLeadNews", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                headline(s, c.param(0));
                JsonObject row = like(s, c.param(0), c.accountId);
                if (row != null) {
                    s.table("headlineLikes").remove(row);
                }
                return Routes.result(true);
            }
        });
        s.guarded("POST", "leadnews/v0.1/addComments", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = c.json();
                String content = post.has("content") && !post.get("content").isJsonNull() ? post.get("content").getAsString().trim() : "";
                if (content.isEmpty()) {
                    throw PlatformServer.fail(400, "评论内容不能为空");
                }
                String id = post.has("leadnewsId") && !post.get("leadnewsId").isJsonNull() ? post.get("leadnewsId").getAsString() : "";
                headline(s, id);
                int next = 1;
                for (JsonElement e : s.table("headlineComments")) {
                    next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()) + 1);
                }
                JsonObject row = new JsonObject();
                row.addProperty("id", String.valueOf(next));
                row.addProperty("headlineId", id);
                row.addProperty("userId", c.accountId);
                row.addProperty("content", content);
                row.addProperty("createtime", now());
                s.table("headlineComments").add(row);
                return Routes.result(true);
            }
        });
        s.guarded("DELETE", "leadnews/v0.1/delComments/{id}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = s.find("headlineComments", "id", c.param(0));
                if (row == null) {
                    throw PlatformServer.fail(404, "评论不存在");
                }
                if (!row.get("userId").getAsString().equals(c.accountId)) {
                    throw PlatformServer.fail(403, "只能删除自己的评论");
                }
                s.table("headlineComments").remove(row);
                return Routes.result(true);
            }
        });
        // 我点赞的: one row per liked headline, id is the headline's
        s.guarded("GET", "leadnews/v0.1/myLikeScLeadNews", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> likes = s.where("headlineLikes", "userId", c.accountId);
                JsonArray out = new JsonArray();
                for (JsonObject like : newestFirst(likes)) {
                    JsonObject news = s.find("headlines", "id", like.get("headlineId").getAsString());
                    JsonObject item = byUser(s, c.accountId, like);
                    item.addProperty("id", like.get("headlineId").getAsString());
                    item.addProperty("content", news.get("title").getAsString());
                    item.addProperty("createtime", like.get("createtime").getAsString());
                    item.addProperty("abbrevImg", news.get("photoUrl").getAsString());
                    out.add(item);
                }
                return HomeRoutes.page(c, out);
            }
        });
        // 我评论的: one row per comment, id is the comment's
        s.guarded("GET", "leadnews/v0.1/myComments", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> mine = s.where("headlineComments", "userId", c.accountId);
                JsonArray out = new JsonArray();
                for (JsonObject comment : newestFirst(mine)) {
                    JsonObject news = s.find("headlines", "id", comment.get("headlineId").getAsString());
                    JsonObject item = byUser(s, c.accountId, comment);
                    item.addProperty("id", comment.get("id").getAsString());
                    item.addProperty("content", comment.get("content").getAsString());
                    item.addProperty("newsContent", news.get("title").getAsString());
                    item.addProperty("createtime", comment.get("createtime").getAsString());
                    item.addProperty("abbrevImg", news.get("photoUrl").getAsString());
                    out.add(item);
                }
                return HomeRoutes.page(c, out);
            }
        });
    }

    /** An approved headline, or 404. */
    private static JsonObject headline(PlatformServer s, String id) throws PlatformServer.Failure {
        JsonObject row = s.find("headlines", "id", id);
        if (row == null || !row.has("approved") || !row.get("approved").getAsBoolean()) {
            throw PlatformServer.fail(404, "头条不存在");
        }
        return row;
    }

    private static JsonObject like(PlatformServer s, String headlineId, String accountId) {
        for (JsonElement e : s.table("headlineLikes")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("headlineId").getAsString().equals(headlineId) && row.get("userId").getAsString().equals(accountId)) {
                return row;
            }
        }
        return null;
    }

    /** Name, photo and class of a user: from the account if there is one, else as the row keeps them. */
    private static JsonObject byUser(PlatformServer s, String userId, JsonObject row) {
        JsonObject out = new JsonObject();
        JsonObject account = s.find("accounts", "accountId", userId);
        JsonObject info = account != null ? account.getAsJsonObject("userInfo") : row;
        for (String[] field : new String[][]{{"userName", "name"}, {"photo", "photo"}, {"groupClasName", "className"}}) {
            String key = account != null ? field[1] : field[0];
            if (info.has(key) && !info.get(key).isJsonNull()) {
                out.addProperty(field[0], info.get(key).getAsString());
            }
        }
        return out;
    }

    /** Sorted by createtime ("yyyy-MM-dd HH:mm:ss"), latest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        java.util.Collections.sort(rows, new java.util.Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("createtime").getAsString().compareTo(a.get("createtime").getAsString());
            }
        });
        return rows;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
