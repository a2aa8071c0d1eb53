/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): online courses
 * (the vedu service: "learn" v0.1, "comment" and "keyword" v1), with the home page's carousels as
 * the course home's banner. Store tables: veduCategories (a tree by parentId), veduCourses (each
 * with its chapters, whose video files are served from stubs/data/vedu), veduRanks, veduKeywords,
 * veduFavorites, veduRecords (where each account stopped in each course) and veduComments
 * (ratings with a comment).
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class VeduRoutes {

    private static final String LEARN = "learn/v0.1/";

    private VeduRoutes() {
    }

    static void register(final PlatformServer s) {
        // a chapter's video file, from the byte a Range header names on (206) when a download goes
        // on. While the store holds "veduVideoSlowBytes" (a switch a test sets), the file goes out
        // that many bytes every 200 ms, and the rest at once when the switch is cleared.
        s.open("GET", "/vedu/files/{name}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                java.io.File file = new java.io.File(new java.io.File(PlatformServer.DATA_DIR, "vedu"), new java.io.File(c.param(0)).getName());
                if (!file.isFile()) {
                    throw PlatformServer.fail(404, "no such file");
                }
                final byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
                String range = c.header("Range");
                final int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
                if (from >= bytes.length) {
                    throw PlatformServer.fail(416, "range not satisfiable");
                }
                return new PlatformServer.Reply() {
                    @Override
                    public void send(com.sun.net.httpserver.HttpExchange exchange) throws java.io.IOException {
                        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                        if (from > 0) {
                            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
                        }
                        exchange.sendResponseHeaders(from > 0 ? 206 : 200, bytes.length - from);
                        java.io.OutputStream out = exchange.getResponseBody();
                        try {
                            int sent = from;
                            while (sent < bytes.length) {
                                int part;
                                synchronized (s.store) {
                                    part = s.store.has("veduVideoSlowBytes") ? s.store.get("veduVideoSlowBytes").getAsInt() : bytes.length;
                                }
                                part = Math.min(part, bytes.length - sent);
                                out.write(bytes, sent, part);
                                out.flush();
                                sent += part;
                                if (sent < bytes.length) {
                                    Thread.sleep(200);
                                }
                            }
                            out.close();
                        } catch (java.io.IOException gone) {
                            // the download was paused: the app closed the connection
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                };
            }
        });
        // the course home's banner: the carousels of the caller's school, as the home page has them
        s.guarded("GET", LEARN + "home/ads", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray out = new JsonArray();
                for (JsonObject row : s.where("carousels", "schoolId", HomeRoutes.schoolOf(s, c.accountId))) {
                    out.add(HomeRoutes.project(s, row, HomeRoutes.CAROUSEL_FIELDS));
                }
                return out;
            }
        });
        // the course home: each top category with its newest courses
        s.guarded("GET", LEARN + "home/categories", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray out = new JsonArray();
                for (JsonObject category : children(s, "")) {
                    JsonObject row = new JsonObject();
                    row.add("categoryId", category.get("categoryId"));
                    row.add("name", category.get("name"));
                    row.addProperty("columnType", category.has("columnType") ? category.get("columnType").getAsInt() : 0);
                    JsonArray courses = new JsonArray();
                    for (JsonObject course : coursesUnder(s, category.get("categoryId").getAsString())) {
                        if (courses.size() < 4) {
                            courses.add(courseInfo(s, course, c.accountId));
                        }
                    }
                    row.add("courseList", courses);
                    out.add(row);
                }
                return out;
            }
        });
        // the categories under parentId (the top ones without it)
        s.guarded("GET", LEARN + "home/category", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray out = new JsonArray();
                String parent = c.arg("parentId") == null ? "" : c.arg("parentId");
                for (JsonObject category : children(s, parent)) {
                    JsonObject row = new JsonObject();
                    row.add("categoryId", category.get("categoryId"));
                    row.add("name", category.get("name"));
                    row.addProperty("type", category.has("type") ? category.get("type").getAsInt() : 0);
                    row.addProperty("sort", category.has("sort") ? category.get("sort").getAsLong() : 0);
                    out.add(row);
                }
                return out;
            }
        });
        // the whole tree at once, in HttpResultBase
        s.guarded("GET", LEARN + "home/category/all", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray data = new JsonArray();
                for (JsonObject top : children(s, "")) {
                    JsonObject row = new JsonObject();
                    row.add("name", top.get("name"));
                    row.add("categoryId", top.get("categoryId"));
                    row.add("children", tree(s, top.get("categoryId").getAsString()));
                    data.add(row);
                }
                JsonObject out = new JsonObject();
                out.addProperty("success", true);
                out.addProperty("msg", "");
                out.add("data", data);
                return out;
            }
        });
        s.guarded("GET", LEARN + "rank", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                return s.table("veduRanks");
            }
        });
        s.guarded("GET", LEARN + "tags", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                return new JsonArray();
            }
        });
        // a category's courses (with its sub-categories), or those whose name has kw; sorted by rank
        s.guarded("GET", LEARN + "courses", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String categoryId = c.arg("categoryId");
                String kw = c.arg("kw");
                List<JsonObject> found = new ArrayList<JsonObject>();
                List<JsonObject> pool = isEmpty(categoryId) || "null".equals(categoryId) ? s.rows("veduCourses") : coursesUnder(s, categoryId);
                for (JsonObject course : pool) {
                    if (isEmpty(kw) || course.get("name").getAsString().contains(kw)) {
                        found.add(course);
                    }
                }
                sort(s, found, c.arg("rankId"));
                JsonArray out = new JsonArray();
                for (JsonObject course : found) {
                    out.add(courseInfo(s, course, c.accountId));
                }
                return HomeRoutes.page(c, out);
            }
        });
        // a course: type 1 its chapters and where I stopped, 2 its introduction, 3 courses like it
        s.guarded("GET", LEARN + "courses/{courseId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject course = course(s, c.param(0));
                JsonObject out = new JsonObject();
                out.add("courseId", course.get("courseId"));
                out.add("name", course.get("name"));
                JsonArray chapters = course.getAsJsonArray("chapters");
                out.addProperty("chapterNum", String.valueOf(chapters.size()));
                out.addProperty("isCollection", favorite(s, c.accountId, c.param(0)) == null ? 0 : 1);
                out.addProperty("view", course.get("viewNum").getAsInt());
                out.addProperty("score", score(s, c.param(0)));
                String type = c.arg("type");
                if ("1".equals(type)) {
                    JsonArray list = new JsonArray();
                    for (JsonElement e : chapters) {
                        JsonObject chapter = e.getAsJsonObject().deepCopy();
                        chapter.addProperty("url", "http://" + s.host() + "/vedu/files/" + chapter.remove("file").getAsString());
                        list.add(chapter);
                    }
                    out.add("chapterList", list);
                    JsonObject record = record(s, c.accountId, c.param(0));
                    out.add("browse", record == null ? null : browse(s, record));
                } else if ("2".equals(type)) {
                    out.add("intro", course.get("intro"));
                    out.addProperty("total", comments(s, c.param(0)).size());
                } else if ("3".equals(type)) {
                    JsonArray like = new JsonArray();
                    for (JsonObject other : coursesUnder(s, course.get("categoryId").getAsString())) {
                        if (!other.get("courseId").getAsString().equals(c.param(0))) {
                            like.add(courseInfo(s, other, c.accountId));
                        }
                    }
                    out.add("recommend", HomeRoutes.page(c, like));
                }
                return out;
            }
        });
        // where I stopped: the record of the course, made or moved
        s.guarded("POST", LEARN + "count", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                String courseId = body.has("courseId") && !body.get("courseId").isJsonNull() ? body.get("courseId").getAsString() : null;
                JsonObject course = course(s, courseId);
                JsonObject record = record(s, c.accountId, courseId);
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("browseId", String.valueOf(s.nextId("veduRecords", "browseId")));
                    record.addProperty("accountId", c.accountId);
                    record.addProperty("courseId", courseId);
                    s.table("veduRecords").add(record);
                    course.addProperty("viewNum", course.get("viewNum").getAsInt() + 1);
                }
                record.add("chapterId", body.get("chapterId"));
                record.add("chapterName", body.get("chapterName"));
                record.add("point", body.get("point"));
                record.addProperty("browseTime", now());
                return Routes.result(true);
            }
        });
        s.guarded("PUT", LEARN + "count/{courseId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject course = course(s, c.param(0));
                course.addProperty("viewNum", course.get("viewNum").getAsInt() + 1);
                return Routes.result(true);
            }
        });
        // my play history, latest first
        s.guarded("GET", LEARN + "records", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> mine = new ArrayList<JsonObject>();
                for (JsonObject record : s.rows("veduRecords")) {
                    if (record.get("accountId").getAsString().equals(c.accountId) && s.find("veduCourses", "courseId", record.get("courseId").getAsString()) != null) {
                        mine.add(record);
                    }
                }
                Collections.sort(mine, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("browseTime").getAsString().compareTo(a.get("browseTime").getAsString());
                    }
                });
                JsonArray all = new JsonArray();
                for (JsonObject record : mine) {
                    all.add(browse(s, record));
                }
                JsonObject page = HomeRoutes.page(c, all);
                page.addProperty("pageNum", number(c.arg("pageNum"), 1));
                page.addProperty("pageSize", number(c.arg("pageSize"), 10));
                return page;
            }
        });
        // delete records of my history: courses/{courseId,courseId...}
        s.guarded("DELETE", LEARN + "courses/{courseIds}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                for (String courseId : c.param(0).split(",")) {
                    JsonObject record = record(s, c.accountId, courseId);
                    if (record != null) {
                        s.table("veduRecords").remove(record);
                    }
                }
                return Routes.result(true);
            }
        });
        s.guarded("GET", LEARN + "favorites", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject out = new JsonObject();
                out.addProperty("result", favorite(s, c.accountId, c.arg("courseId")) == null ? 0 : 1);
                return out;
            }
        });
        s.guarded("POST", LEARN + "coll", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                course(s, c.arg("courseId"));
                if (favorite(s, c.accountId, c.arg("courseId")) != null) {
                    throw PlatformServer.fail(400, "已经收藏过了");
                }
                JsonObject row = new JsonObject();
                row.addProperty("accountId", c.accountId);
                row.addProperty("courseId", c.arg("courseId"));
                row.addProperty("time", now());
                s.table("veduFavorites").add(row);
                return Routes.result(true);
            }
        });
        // courseId may come several times
        s.guarded("DELETE", LEARN + "coll", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<String> ids = new ArrayList<String>();
                String query = c.exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("courseId=")) {
                        ids.add(java.net.URLDecoder.decode(pair.substring(9), "UTF-8"));
                    }
                }
                if (ids.isEmpty()) {
                    throw PlatformServer.fail(400, "请选择要取消收藏的课程");
                }
                for (String id : ids) {
                    JsonObject row = favorite(s, c.accountId, id);
                    if (row != null) {
                        s.table("veduFavorites").remove(row);
                    }
                }
                return Routes.result(true);
            }
        });
        s.guarded("GET", LEARN + "coll", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> mine = s.where("veduFavorites", "accountId", c.accountId);
                Collections.reverse(mine);
                JsonArray out = new JsonArray();
                for (JsonObject row : mine) {
                    JsonObject course = s.find("veduCourses", "courseId", row.get("courseId").getAsString());
                    if (course != null) {
                        out.add(courseInfo(s, course, c.accountId));
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        s.guarded("GET", "keyword/v1/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray rows = s.table("veduKeywords");
                JsonObject out = new JsonObject();
                out.addProperty("total", rows.size());
                out.add("rows", rows);
                return out;
            }
        });
        // rate a course with a comment
        s.guarded("POST", "comment/v1/save", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                String courseId = body.has("materialId") && !body.get("materialId").isJsonNull() ? body.get("materialId").getAsString() : null;
                course(s, courseId);
                double score;
                try {
                    score = Double.parseDouble(body.get("score").getAsString());
                } catch (RuntimeException e) {
                    throw PlatformServer.fail(400, "请评分");
                }
                if (score < 1 || score > 5) {
                    throw PlatformServer.fail(400, "请评分");
                }
                String text = body.has("comments") && !body.get("comments").isJsonNull() ? body.get("comments").getAsString().trim() : "";
                if (text.isEmpty()) {
                    throw PlatformServer.fail(400, "评价内容不能为空");
                }
                JsonObject row = new JsonObject();
                row.addProperty("materialId", courseId);
                row.addProperty("accountId", c.accountId);
                row.addProperty("score", String.valueOf(score));
                row.addProperty("comments", text);
                row.addProperty("createTime", now());
                s.table("veduComments").add(row);
                return Routes.result(true);
            }
        });
        s.guarded("GET", "comment/v1/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> all = comments(s, c.arg("materialId"));
                Collections.reverse(all);
                JsonArray out = new JsonArray();
                for (JsonObject row : all) {
                    JsonObject comment = new JsonObject();
                    JsonObject account = s.find("accounts", "accountId", row.get("accountId").getAsString());
                    JsonObject user = s.find("zoneUsers", "userId", row.get("accountId").getAsString());
                    JsonObject info = account != null ? account.getAsJsonObject("userInfo") : null;
                    comment.addProperty("userName", info != null ? info.get("name").getAsString() : user != null ? user.get("nickname").getAsString() : "");
                    comment.addProperty("photo", info != null ? info.get("photo").getAsString() : "");
                    comment.addProperty("sex", info != null ? info.get("sex").getAsInt() : 1);
                    comment.add("score", row.get("score"));
                    comment.add("comments", row.get("comments"));
                    comment.add("createTime", row.get("createTime"));
                    out.add(comment);
                }
                return HomeRoutes.page(c, out);
            }
        });
    }

    // ------------------------------------------------------------------ shapes

    /** A course as CourseInfoResp reads it. */
    private static JsonObject courseInfo(PlatformServer s, JsonObject course, String accountId) {
        JsonObject out = new JsonObject();
        out.add("courseId", course.get("courseId"));
        out.add("name", course.get("name"));
        out.addProperty("photo", course.has("photo") ? "http://" + s.host() + "/vedu/files/" + course.get("photo").getAsString() : "");
        out.add("view", course.get("viewNum"));
        out.addProperty("chapterNum", course.getAsJsonArray("chapters").size());
        out.addProperty("score", Double.parseDouble(score(s, course.get("courseId").getAsString())));
        out.addProperty("isCollection", favorite(s, accountId, course.get("courseId").getAsString()) == null ? 0 : 1);
        int collected = 0;
        for (JsonObject row : s.rows("veduFavorites")) {
            if (row.get("courseId").getAsString().equals(course.get("courseId").getAsString())) {
                collected++;
            }
        }
        out.addProperty("collectionNum", collected);
        out.add("courseTime", course.get("createTime"));
        out.add("object", course.get("teacher"));
        return out;
    }

    /** A play record as Browse reads it, with its course's name and photo. */
    private static JsonObject browse(PlatformServer s, JsonObject record) {
        JsonObject course = s.find("veduCourses", "courseId", record.get("courseId").getAsString());
        JsonObject out = new JsonObject();
        for (String field : new String[]{"browseId", "courseId", "chapterId", "chapterName", "point", "browseTime"}) {
            out.add(field, record.get(field));
        }
        if (course != null) {
            out.add("name", course.get("name"));
            out.add("categoryId", course.get("categoryId"));
            out.add("viewNum", course.get("viewNum"));
            out.addProperty("photo", course.has("photo") ? "http://" + s.host() + "/vedu/files/" + course.get("photo").getAsString() : "");
            out.add("courseTime", course.get("createTime"));
            out.addProperty("score", score(s, course.get("courseId").getAsString()));
        }
        return out;
    }

    private static JsonArray tree(PlatformServer s, String parentId) {
        JsonArray out = new JsonArray();
        for (JsonObject category : children(s, parentId)) {
            JsonObject row = new JsonObject();
            row.add("categoryId", category.get("categoryId"));
            row.add("name", category.get("name"));
            row.add("children", tree(s, category.get("categoryId").getAsString()));
            out.add(row);
        }
        return out;
    }

    // ------------------------------------------------------------------ store

    private static JsonObject course(PlatformServer s, String courseId) throws PlatformServer.Failure {
        JsonObject course = courseId == null ? null : s.find("veduCourses", "courseId", courseId);
        if (course == null) {
            throw PlatformServer.fail(404, "课程不存在");
        }
        return course;
    }

    private static List<JsonObject> children(PlatformServer s, String parentId) {
        return s.where("veduCategories", "parentId", parentId);
    }

    /** The courses of a category and of all categories below it, newest first. */
    private static List<JsonObject> coursesUnder(PlatformServer s, String categoryId) {
        List<String> ids = new ArrayList<String>();
        ids.add(categoryId);
        for (int i = 0; i < ids.size(); i++) {
            for (JsonObject child : children(s, ids.get(i))) {
                ids.add(child.get("categoryId").getAsString());
            }
        }
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject course : s.rows("veduCourses")) {
            if (ids.contains(course.get("categoryId").getAsString())) {
                out.add(course);
            }
        }
        sort(s, out, "1");
        return out;
    }

    /** By rank: 1 newest, 2 most viewed, 3 best rated. */
    private static void sort(final PlatformServer s, List<JsonObject> courses, String rankId) {
        final String rank = isEmpty(rankId) ? "1" : rankId;
        Collections.sort(courses, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("2".equals(rank)) {
                    return b.get("viewNum").getAsInt() - a.get("viewNum").getAsInt();
                }
                if ("3".equals(rank)) {
                    return Double.compare(Double.parseDouble(score(s, b.get("courseId").getAsString())),
                            Double.parseDouble(score(s, a.get("courseId").getAsString())));
                }
                return b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString());
            }
        });
    }

    private static JsonObject favorite(PlatformServer s, String accountId, String courseId) {
        for (JsonObject row : s.rows("veduFavorites")) {
            if (row.get("accountId").getAsString().equals(accountId) && row.get("courseId").getAsString().equals(courseId)) {
                return row;
            }
        }
        return null;
    }

    private static JsonObject record(PlatformServer s, String accountId, String courseId) {
        for (JsonObject row : s.rows("veduRecords")) {
            if (row.get("accountId").getAsString().equals(accountId) && row.get("courseId").getAsString().equals(courseId)) {
                return row;
            }
        }
        return null;
    }

    private static List<JsonObject> comments(PlatformServer s, String courseId) {
        return s.where("veduComments", "materialId", courseId);
    }

    /** The mean of the course's ratings, one decimal; "0" without any. */
    private static String score(PlatformServer s, String courseId) {
        List<JsonObject> all = comments(s, courseId);
        if (all.isEmpty()) {
            return "0";
        }
        double sum = 0;
        for (JsonObject row : all) {
            sum += Double.parseDouble(row.get("score").getAsString());
        }
        return String.format(Locale.US, "%.1f", sum / all.size());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static int number(String value, int absent) {
        try {
            return isEmpty(value) ? absent : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return absent;
        }
    }
}
