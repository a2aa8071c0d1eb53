/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the home page's
 * content (banner, notices, news, red dots, headlines).
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class HomeRoutes {

    /** The fields of a news row that NewsInfo reads; headlines have the same shape. */
    private static final String[] NEWS_FIELDS = {"id", "title", "digest", "photoUrl", "contentUrl", "createDateTime", "readCount"};
    /** The fields of an announcement row that AnnouncementInfo reads; status is worked out per reader. */
    private static final String[] ANNOUNCEMENT_FIELDS = {"id", "title", "publisherName", "department", "createDateTime", "contentUrl", "readCount", "type", "urgencyMark"};
    static final String[] CAROUSEL_FIELDS = {"id", "title", "photoUrl", "contentUrl", "type", "createDate"};
    /** How many notices the home page's marquee gets with the banner. */
    private static final int HOME_ANNOUNCEMENTS = 3;

    private HomeRoutes() {
    }

    static void register(final PlatformServer s) {
        // eschool home v0.2: banner and the latest notices (HomeInfos)
        s.guarded("GET", "home/v0.2/all", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String schoolId = schoolOf(s, c.accountId);
                JsonObject infos = new JsonObject();
                JsonArray carousels = new JsonArray();
                for (JsonObject row : s.where("carousels", "schoolId", schoolId)) {
                    carousels.add(project(s, row, CAROUSEL_FIELDS));
                }
                infos.add("carsousels", carousels);
                JsonArray annou = new JsonArray();
                List<JsonObject> notices = newestFirst(s.where("announcements", "schoolId", schoolId));
                for (int i = 0; i < notices.size() && i < HOME_ANNOUNCEMENTS; i++) {
                    annou.add(announcement(s, notices.get(i), c.accountId));
                }
                infos.add("annou", annou);
                // 待审批数 drives the red dot of module 4 (审批), which only teachers have
                infos.addProperty("approvalTask", 0);
                return infos;
            }
        });
        // eschool news v0.1: 校内新闻 of the caller's school
        s.guarded("GET", "news/v0.1/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> rows = newestFirst(s.where("news", "schoolId", schoolOf(s, c.accountId)));
                JsonArray out = new JsonArray();
                for (JsonObject row : rows) {
                    out.add(project(s, row, NEWS_FIELDS));
                }
                return page(c, out);
            }
        });
        // eschool announcement v0.1: 通知公告 of the caller's school, unread ones marked
        s.guarded("GET", "announcement/v0.1/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> rows = newestFirst(s.where("announcements", "schoolId", schoolOf(s, c.accountId)));
                JsonArray out = new JsonArray();
                for (JsonObject row : rows) {
                    out.add(announcement(s, row, c.accountId));
                }
                return page(c, out);
            }
        });
        // the notices red dot: how many of the school's notices the caller has not read
        s.guarded("GET", "announcement/v0.1/list/reddot", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                int unread = 0;
                for (JsonObject row : s.where("announcements", "schoolId", schoolOf(s, c.accountId))) {
                    if (!readBy(row, c.accountId)) {
                        unread++;
                    }
                }
                JsonObject dot = new JsonObject();
                dot.addProperty("dataId", String.valueOf(unread));
                return dot;
            }
        });
        // eschool, no prefix: 职教头条, platform-wide, only those approved for publishing
        s.guarded("GET", "leadnews/v0.1/list/approved", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement e : s.table("headlines")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.has("approved") && row.get("approved").getAsBoolean()) {
                        rows.add(row);
                    }
                }
                JsonArray out = new JsonArray();
                for (JsonObject row : newestFirst(rows)) {
                    out.add(project(s, row, NEWS_FIELDS));
                }
                return page(c, out);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    static String schoolOf(PlatformServer s, String accountId) {
        JsonObject account = s.find("accounts", "accountId", accountId);
        return account == null ? "" : account.get("schoolId").getAsString();
    }

    /** Sorted by createDateTime ("yyyy-MM-dd HH:mm:ss"), latest first. */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("createDateTime").getAsString().compareTo(a.get("createDateTime").getAsString());
            }
        });
        return rows;
    }

    static boolean readBy(JsonObject announcement, String accountId) {
        JsonArray readers = announcement.getAsJsonArray("readBy");
        if (readers != null) {
            for (JsonElement reader : readers) {
                if (reader.getAsString().equals(accountId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** An announcement as AnnouncementInfo reads it; status 0 已读, 1 未读 for this reader. */
    static JsonObject announcement(PlatformServer s, JsonObject row, String accountId) {
        JsonObject out = project(s, row, ANNOUNCEMENT_FIELDS);
        out.addProperty("status", readBy(row, accountId) ? 0 : 1);
        // the lists show the day only
        out.addProperty("createDate", row.get("createDateTime").getAsString().substring(0, 10));
        // the publisher's name and photo, from the account that published it
        JsonObject publisher = row.has("publisherId") ? s.find("accounts", "accountId", row.get("publisherId").getAsString()) : null;
        out.addProperty("name", publisher == null ? "" : publisher.getAsJsonObject("userInfo").get("name").getAsString());
        out.addProperty("photo", publisher == null ? "" : publisher.getAsJsonObject("userInfo").get("photo").getAsString());
        return out;
    }

    /** Only the named fields; a contentUrl stored as "/page.html" is served by this server. */
    static JsonObject project(PlatformServer s, JsonObject row, String[] fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            if (row.has(field)) {
                out.add(field, row.get(field));
            }
        }
        if (out.has("contentUrl") && out.get("contentUrl").getAsString().startsWith("/")) {
            out.addProperty("contentUrl", "http://" + s.host() + out.get("contentUrl").getAsString());
        }
        return out;
    }

    /** ListResp: total counts every row, rows holds page pageNum (from 1) of pageSize rows. */
    static JsonObject page(PlatformServer.Call c, JsonArray all) throws PlatformServer.Failure {
        int pageNum = number(c.arg("pageNum"), 1);
        int pageSize = number(c.arg("pageSize"), 10);
        if (pageNum < 1 || pageSize < 1) {
            throw PlatformServer.fail(400, "分页参数错误");
        }
        JsonArray rows = new JsonArray();
        long from = (long) (pageNum - 1) * pageSize;
        for (long i = from; i < all.size() && i < from + pageSize; i++) {
            rows.add(all.get((int) i));
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("total", all.size());
        resp.add("rows", rows);
        return resp;
    }

    private static int number(String value, int absent) throws PlatformServer.Failure {
        if (value == null || value.isEmpty()) {
            return absent;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw PlatformServer.fail(400, "分页参数错误：" + value);
        }
    }
}
