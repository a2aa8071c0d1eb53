/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the campus circle
 * (the "sday" zone service): posts, images, likes, comments, the profiles of the circle (served by
 * ProfileRoutes, made here by profileOf) and what relates to me. Store tables: zoneUsers (a
 * profile per user), timelines (posts, each with its images), zoneZans (a like of a post, type 1,
 * or of one of its images, type 2), zoneComments and zoneRelated (likes and comments on my posts,
 * unread until I read the list).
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

final class ZoneRoutes {

    private static final String PREFIX = "sday/v0.1/";
    /** What a post that is gone shows where it is quoted (ZoneAboutActivity, ZoneCommentsActivity check it). */
    static final String DELETED = "该动态已被删除";
    /** Hot posts: how many, and the span of each type (1 today, 2 this week, 3 this month). */
    private static final int HOT_SIZE = 10;
    private static final long[] HOT_SPAN = {0, 24L * 3600000, 7L * 24 * 3600000, 30L * 24 * 3600000};

    private ZoneRoutes() {
    }

    static void register(final PlatformServer s) {
        // the seed posts' pictures
        s.open("GET", "/zone/images/{name}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                java.io.File file = new java.io.File(new java.io.File(PlatformServer.DATA_DIR, "zone"), new java.io.File(c.param(0)).getName());
                if (!file.isFile()) {
                    throw PlatformServer.fail(404, "no such file");
                }
                return java.nio.file.Files.readAllBytes(file.toPath());
            }
        });
        // the circle profile and its nickname are ProfileRoutes' (sday/v0.1/profile), through profileOf
        // the token for uploading a post's images through Qiniu
        s.guarded("GET", PREFIX + "token/img", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject out = new JsonObject();
                out.addProperty("token", QiniuRoutes.uploadToken());
                out.addProperty("baseUrl", QiniuRoutes.baseUrl(s));
                return out;
            }
        });
        s.guarded("POST", PREFIX + "timelines", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                return publish(s, c);
            }
        });
        // 本校: the newest page (upOrDown 1, total = how many are newer than timelineId) or the
        // page older than timelineId (upOrDown 2)
        s.guarded("GET", PREFIX + "timelines/school", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<JsonObject> posts = schoolPosts(s, c.accountId);
                long anchor = Routes.isEmpty(c.arg("timelineId")) ? -1 : Long.parseLong(c.arg("timelineId"));
                int size = Math.max(1, number(c.arg("size"), 10));
                JsonArray rows = new JsonArray();
                int total = 0;
                if ("2".equals(c.arg("upOrDown"))) {
                    for (JsonObject post : posts) {
                        if (anchor < 0 || id(post) < anchor) {
                            if (rows.size() < size) {
                                rows.add(post(s, post, c.accountId));
                            }
                            total++;
                        }
                    }
                } else {
                    for (JsonObject post : posts) {
                        if (rows.size() < size) {
                            rows.add(post(s, post, c.accountId));
                        }
                        if (id(post) > anchor) {
                            total++;
                        }
                    }
                }
                return list(total, rows);
            }
        });
        s.guarded("GET", PREFIX + "timelines/hot", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                int type = number(c.arg("type"), 1);
                if (type < 1 || type > 3) {
                    throw PlatformServer.fail(400, "type 只能是 1、2、3");
                }
                final long since = System.currentTimeMillis() - HOT_SPAN[type];
                List<JsonObject> hot = new ArrayList<JsonObject>();
                for (JsonObject post : schoolPosts(s, c.accountId)) {
                    if (created(post) >= since && zans(s, post, "1").size() > 0) {
                        hot.add(post);
                    }
                }
                Collections.sort(hot, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return zans(s, b, "1").size() - zans(s, a, "1").size();
                    }
                });
                JsonArray rows = new JsonArray();
                for (int i = 0; i < hot.size() && i < HOT_SIZE; i++) {
                    JsonObject row = post(s, hot.get(i), c.accountId);
                    row.addProperty("hot", 1);
                    rows.add(row);
                }
                return list(rows.size(), rows);
            }
        });
        s.guarded("GET", PREFIX + "timelines/users/{userId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                user(s, c.param(0));
                JsonArray rows = new JsonArray();
                for (JsonObject post : newestFirst(s)) {
                    // someone else's anonymous posts don't show on their page
                    if (post.get("userId").getAsString().equals(c.param(0))
                            && (!post.get("anonymous").getAsBoolean() || c.param(0).equals(c.accountId))) {
                        rows.add(post(s, post, c.accountId));
                    }
                }
                return HomeRoutes.page(c, rows);
            }
        });
        s.guarded("GET", PREFIX + "timelines/count/{timelineId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = post(s, timeline(s, c.param(0)), c.accountId);
                JsonObject count = new JsonObject();
                for (String field : new String[]{"viewNum", "zanNum", "commentNum", "touchZan"}) {
                    count.add(field, post.get(field));
                }
                JsonArray out = new JsonArray();
                out.add(count);
                return out;
            }
        });
        // one post; view=1 counts a view
        s.guarded("GET", PREFIX + "timelines/{timelineId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = timeline(s, c.param(0));
                if ("1".equals(c.arg("view"))) {
                    post.addProperty("viewNum", post.has("viewNum") ? post.get("viewNum").getAsInt() + 1 : 1);
                }
                return post(s, post, c.accountId);
            }
        });
        s.guarded("DELETE", PREFIX + "timelines/{timelineId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = timeline(s, c.param(0));
                if (!post.get("userId").getAsString().equals(c.accountId)) {
                    throw PlatformServer.fail(403, "只能删除自己的动态");
                }
                s.table("timelines").remove(post);
                // its likes, comments and related rows go with it, so that a later post given its id starts bare
                for (String table : new String[]{"zoneZans", "zoneComments", "zoneRelated"}) {
                    for (JsonObject row : s.where(table, "timelineId", c.param(0))) {
                        s.table(table).remove(row);
                    }
                }
                return Routes.result(true);
            }
        });
        s.guarded("GET", PREFIX + "timelines/{timelineId}/images/zan", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                return post(s, timeline(s, c.param(0)), c.accountId).get("images");
            }
        });
        s.guarded("POST", PREFIX + "timelines/{timelineId}/zan", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = timeline(s, c.param(0));
                JsonObject body = c.json();
                String type = body.has("type") ? body.get("type").getAsString() : "1";
                String resId = body.has("resId") && !body.get("resId").isJsonNull() ? body.get("resId").getAsString() : c.param(0);
                if (!post.get("canZan").getAsBoolean()) {
                    throw PlatformServer.fail(400, "该动态不允许点赞");
                }
                if ("2".equals(type) && image(post, resId) == null) {
                    throw PlatformServer.fail(404, "图片不存在");
                }
                if (zanOf(s, resId, c.accountId) != null) {
                    throw PlatformServer.fail(400, "已经赞过了");
                }
                JsonObject zan = new JsonObject();
                zan.addProperty("timelineId", c.param(0));
                zan.addProperty("resId", resId);
                zan.addProperty("type", type);
                zan.addProperty("userId", c.accountId);
                zan.addProperty("time", now());
                s.table("zoneZans").add(zan);
                if ("1".equals(type)) {
                    relate(s, post, c.accountId, 1, "");
                }
                return Routes.result(true);
            }
        });
        s.guarded("DELETE", PREFIX + "timelines/{timelineId}/zan", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                timeline(s, c.param(0));
                JsonObject zan = zanOf(s, Routes.isEmpty(c.arg("resId")) ? c.param(0) : c.arg("resId"), c.accountId);
                if (zan == null) {
                    throw PlatformServer.fail(400, "还没有赞过");
                }
                s.table("zoneZans").remove(zan);
                return Routes.result(true);
            }
        });
        // the likers of a post, latest first
        s.guarded("GET", PREFIX + "timelines/{timelineId}/zan", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = timeline(s, c.param(0));
                JsonArray rows = new JsonArray();
                List<JsonObject> likes = zans(s, post, "1");
                Collections.reverse(likes);
                for (JsonObject zan : likes) {
                    JsonObject row = person(s, zan.get("userId").getAsString());
                    row.addProperty("zanTime", zan.get("time").getAsString());
                    rows.add(row);
                }
                return HomeRoutes.page(c, rows);
            }
        });
        s.guarded("POST", PREFIX + "timelines/{timelineId}/comments", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = timeline(s, c.param(0));
                JsonObject body = c.json();
                String content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString().trim() : "";
                if (content.isEmpty()) {
                    throw PlatformServer.fail(400, "评论内容不能为空");
                }
                if (!post.get("canComment").getAsBoolean()) {
                    throw PlatformServer.fail(400, "该动态不允许评论");
                }
                JsonObject comment = new JsonObject();
                String id = String.valueOf(s.nextId("zoneComments", "commentId"));
                comment.addProperty("commentId", id);
                comment.addProperty("timelineId", c.param(0));
                comment.addProperty("userId", c.accountId);
                comment.addProperty("content", content);
                comment.addProperty("time", now());
                s.table("zoneComments").add(comment);
                relate(s, post, c.accountId, 2, content);
                JsonObject out = new JsonObject();
                out.addProperty("dataId", id);
                return out;
            }
        });
        // the post's author may delete any comment on it, others only their own
        s.guarded("DELETE", PREFIX + "timelines/{timelineId}/comments", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject post = timeline(s, c.param(0));
                JsonObject comment = s.find("zoneComments", "commentId", c.arg("commentId"));
                if (comment == null || !comment.get("timelineId").getAsString().equals(c.param(0))) {
                    throw PlatformServer.fail(404, "评论不存在");
                }
                if (!comment.get("userId").getAsString().equals(c.accountId) && !post.get("userId").getAsString().equals(c.accountId)) {
                    throw PlatformServer.fail(403, "只能删除自己的评论");
                }
                s.table("zoneComments").remove(comment);
                return Routes.result(true);
            }
        });
        // the comments of a post, oldest first
        s.guarded("GET", PREFIX + "timelines/{timelineId}/comments", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray rows = new JsonArray();
                for (JsonObject comment : comments(s, timeline(s, c.param(0)))) {
                    JsonObject row = person(s, comment.get("userId").getAsString());
                    row.add("commentId", comment.get("commentId"));
                    row.add("content", comment.get("content"));
                    row.add("time", comment.get("time"));
                    rows.add(row);
                }
                return HomeRoutes.page(c, rows);
            }
        });
        // likes and comments on my posts, latest first; reading the list reads them all
        s.guarded("GET", PREFIX + "relatedToMe", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray rows = new JsonArray();
                List<JsonObject> mine = related(s, c.accountId);
                Collections.reverse(mine);
                for (JsonObject r : mine) {
                    JsonObject row = person(s, r.get("userId").getAsString());
                    row.add("timelineId", r.get("timelineId"));
                    row.add("type", r.get("type"));
                    row.add("comment", r.get("comment"));
                    row.add("time", r.get("time"));
                    JsonObject post = s.find("timelines", "timelineId", r.get("timelineId").getAsString());
                    JsonArray images = post == null ? new JsonArray() : post.getAsJsonArray("images");
                    row.addProperty("contentType", images.size() == 0 ? 1 : 2);
                    row.addProperty("content", post == null ? DELETED : text(post));
                    row.addProperty("image", images.size() == 0 ? "" : url(s, images.get(0).getAsJsonObject()));
                    rows.add(row);
                    r.addProperty("read", true);
                }
                return HomeRoutes.page(c, rows);
            }
        });
        s.guarded("GET", PREFIX + "relatedToMe/count", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                int unread = 0;
                for (JsonObject r : related(s, c.accountId)) {
                    if (!r.has("read") || !r.get("read").getAsBoolean()) {
                        unread++;
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("count", unread);
                return out;
            }
        });
        // a user's comments, latest first: content is the comment, note the post it was on
        s.guarded("GET", PREFIX + "comments/my/{userId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray rows = new JsonArray();
                List<JsonObject> all = s.rows("zoneComments");
                Collections.reverse(all);
                for (JsonObject comment : all) {
                    if (comment.get("userId").getAsString().equals(c.param(0))) {
                        JsonObject post = s.find("timelines", "timelineId", comment.get("timelineId").getAsString());
                        JsonObject row = new JsonObject();
                        row.add("timelineId", comment.get("timelineId"));
                        row.add("content", comment.get("content"));
                        row.addProperty("note", post == null ? DELETED : text(post));
                        row.add("time", comment.get("time"));
                        rows.add(row);
                    }
                }
                return HomeRoutes.page(c, rows);
            }
        });
        // the posts a user liked, latest like first
        s.guarded("GET", PREFIX + "zans/my/{userId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray rows = new JsonArray();
                List<JsonObject> all = s.rows("zoneZans");
                Collections.reverse(all);
                for (JsonObject zan : all) {
                    JsonObject post = s.find("timelines", "timelineId", zan.get("timelineId").getAsString());
                    if (post != null && "1".equals(zan.get("type").getAsString()) && zan.get("userId").getAsString().equals(c.param(0))) {
                        rows.add(post(s, post, c.accountId));
                    }
                }
                return HomeRoutes.page(c, rows);
            }
        });
    }

    // ------------------------------------------------------------------ posting

    /** AddZone: content, anonymous, zan, comment (0/1), images: what Qiniu answered for each upload ({key, hash}). */
    private static JsonObject publish(PlatformServer s, PlatformServer.Call c) throws PlatformServer.Failure {
        JsonObject body = c.json();
        String content = body.has("content") && !body.get("content").isJsonNull() ? body.get("content").getAsString().trim() : "";
        JsonArray images = new JsonArray();
        JsonArray sent = body.has("images") && body.get("images").isJsonArray() ? body.getAsJsonArray("images") : new JsonArray();
        if (content.isEmpty() && sent.size() == 0) {
            throw PlatformServer.fail(400, "动态内容不能为空");
        }
        if (content.length() > 140) {
            throw PlatformServer.fail(400, "动态内容不能超过140字");
        }
        if (sent.size() > 9) {
            throw PlatformServer.fail(400, "最多只能发9张图片");
        }
        String timelineId = String.valueOf(s.nextId("timelines", "timelineId"));
        int n = 0;
        for (JsonElement e : sent) {
            String key = e.isJsonObject() && e.getAsJsonObject().has("key") ? e.getAsJsonObject().get("key").getAsString() : null;
            if (key == null || !s.uploads.containsKey(key)) {
                throw PlatformServer.fail(400, "图片未上传：" + e);
            }
            JsonObject image = new JsonObject();
            image.addProperty("resId", timelineId + "-" + (++n));
            image.addProperty("key", key);
            images.add(image);
        }
        JsonObject post = new JsonObject();
        post.addProperty("timelineId", timelineId);
        post.addProperty("userId", c.accountId);
        post.addProperty("schoolId", schoolOf(s, c.accountId));
        post.addProperty("content", content);
        post.addProperty("type", images.size() == 0 ? 1 : 2);
        post.addProperty("anonymous", flag(body, "anonymous"));
        post.addProperty("canZan", flag(body, "zan"));
        post.addProperty("canComment", flag(body, "comment"));
        post.addProperty("created", System.currentTimeMillis());
        post.addProperty("viewNum", 0);
        post.add("images", images);
        s.table("timelines").add(post);
        JsonObject out = new JsonObject();
        out.addProperty("dataId", timelineId);
        return out;
    }

    // ------------------------------------------------------------------ shapes

    /** A post as ZoneSchoolList reads it, for the reader accountId. */
    private static JsonObject post(PlatformServer s, JsonObject post, String accountId) {
        boolean anonymous = post.get("anonymous").getAsBoolean();
        JsonObject out = anonymous ? new JsonObject() : person(s, post.get("userId").getAsString());
        if (anonymous) {
            out.addProperty("userId", post.get("userId").getAsString());
            out.addProperty("nickname", "匿名用户");
            out.addProperty("avatar", "");
            out.addProperty("sex", 1);
            out.addProperty("comeFrom", "");
        }
        out.add("timelineId", post.get("timelineId"));
        out.add("content", post.get("content"));
        out.add("type", post.get("type"));
        out.addProperty("postTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(created(post))));
        out.addProperty("viewNum", String.valueOf(post.has("viewNum") ? post.get("viewNum").getAsInt() : 0));
        out.addProperty("zanNum", String.valueOf(zans(s, post, "1").size()));
        out.addProperty("commentNum", String.valueOf(comments(s, post).size()));
        out.addProperty("top", post.has("top") ? post.get("top").getAsInt() : 0);
        out.addProperty("hot", 0);
        out.addProperty("anonymous", anonymous);
        out.add("canZan", post.get("canZan"));
        out.add("canComment", post.get("canComment"));
        out.addProperty("touchZan", zanOf(s, post.get("timelineId").getAsString(), accountId) != null);
        JsonArray images = new JsonArray();
        for (JsonElement e : post.getAsJsonArray("images")) {
            JsonObject stored = e.getAsJsonObject();
            JsonObject image = new JsonObject();
            image.add("resId", stored.get("resId"));
            image.add("timelineId", post.get("timelineId"));
            image.addProperty("baseUrl", url(s, stored));
            image.addProperty("thumbnailUrl", url(s, stored));
            int likes = 0;
            for (JsonObject zan : s.rows("zoneZans")) {
                if (zan.get("resId").getAsString().equals(stored.get("resId").getAsString())) {
                    likes++;
                }
            }
            image.addProperty("zanNum", String.valueOf(likes));
            image.addProperty("touchZan", zanOf(s, stored.get("resId").getAsString(), accountId) != null);
            images.add(image);
        }
        out.add("images", images);
        return out;
    }

    /** Who did something: userId, nickname, avatar, sex, comeFrom. */
    private static JsonObject person(PlatformServer s, String userId) {
        JsonObject user = profileOf(s, userId);
        JsonObject out = new JsonObject();
        out.addProperty("userId", userId);
        for (String field : new String[]{"imId", "nickname", "avatar", "sex", "comeFrom"}) {
            if (user != null) {
                out.add(field, user.get(field));
            }
        }
        return out;
    }

    private static String url(PlatformServer s, JsonObject image) {
        // an uploaded image is read back from the Qiniu stand-in; a seed one is a file of stubs/data/zone
        return image.has("key") ? QiniuRoutes.baseUrl(s) + "/" + image.get("key").getAsString()
                : "http://" + s.host() + "/zone/images/" + image.get("file").getAsString();
    }

    private static String text(JsonObject post) {
        return post.get("content").getAsString();
    }

    private static JsonObject list(int total, JsonArray rows) {
        JsonObject out = new JsonObject();
        out.addProperty("total", total);
        out.add("rows", rows);
        return out;
    }

    // ------------------------------------------------------------------ store

    private static JsonObject user(PlatformServer s, String userId) throws PlatformServer.Failure {
        JsonObject user = profileOf(s, userId);
        if (user == null) {
            throw PlatformServer.fail(404, "用户不存在");
        }
        return user;
    }

    /** A user's circle profile, or null; a student's is made from the account the first time it is asked for. */
    static JsonObject profileOf(PlatformServer s, String userId) {
        JsonObject user = s.find("zoneUsers", "userId", userId);
        JsonObject account = s.find("accounts", "accountId", userId);
        if (user == null && account != null && "1".equals(account.get("accountType").getAsString())) {
            JsonObject info = account.getAsJsonObject("userInfo");
            user = new JsonObject();
            user.addProperty("userId", userId);
            user.addProperty("imId", account.get("imId").getAsString());
            user.addProperty("schoolId", account.get("schoolId").getAsString());
            user.addProperty("nickname", info.get("name").getAsString());
            user.addProperty("avatar", info.get("photo").getAsString());
            user.addProperty("sex", info.get("sex").getAsInt());
            user.addProperty("comeFrom", info.get("className").getAsString());
            s.table("zoneUsers").add(user);
        }
        return user;
    }

    private static JsonObject timeline(PlatformServer s, String timelineId) throws PlatformServer.Failure {
        JsonObject post = s.find("timelines", "timelineId", timelineId);
        if (post == null) {
            throw PlatformServer.fail(404, DELETED);
        }
        return post;
    }

    private static JsonObject image(JsonObject post, String resId) {
        for (JsonElement e : post.getAsJsonArray("images")) {
            if (e.getAsJsonObject().get("resId").getAsString().equals(resId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The posts of the reader's school, top ones first, then the newest. */
    private static List<JsonObject> schoolPosts(PlatformServer s, String accountId) {
        String school = schoolOf(s, accountId);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject post : newestFirst(s)) {
            if (school.equals(post.get("schoolId").getAsString())) {
                out.add(post);
            }
        }
        return out;
    }

    private static List<JsonObject> newestFirst(PlatformServer s) {
        List<JsonObject> posts = s.rows("timelines");
        Collections.sort(posts, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(id(b), id(a));
            }
        });
        return posts;
    }

    private static List<JsonObject> zans(PlatformServer s, JsonObject post, String type) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject zan : s.rows("zoneZans")) {
            if (zan.get("timelineId").getAsString().equals(post.get("timelineId").getAsString()) && type.equals(zan.get("type").getAsString())) {
                out.add(zan);
            }
        }
        return out;
    }

    private static JsonObject zanOf(PlatformServer s, String resId, String userId) {
        for (JsonObject zan : s.rows("zoneZans")) {
            if (zan.get("resId").getAsString().equals(resId) && zan.get("userId").getAsString().equals(userId)) {
                return zan;
            }
        }
        return null;
    }

    private static List<JsonObject> comments(PlatformServer s, JsonObject post) {
        return s.where("zoneComments", "timelineId", post.get("timelineId").getAsString());
    }

    private static List<JsonObject> related(PlatformServer s, String accountId) {
        return s.where("zoneRelated", "toUserId", accountId);
    }

    /** A like (1) or comment (2) on someone else's post relates to its author. */
    private static void relate(PlatformServer s, JsonObject post, String accountId, int type, String comment) {
        if (post.get("userId").getAsString().equals(accountId)) {
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("toUserId", post.get("userId").getAsString());
        r.addProperty("userId", accountId);
        r.add("timelineId", post.get("timelineId"));
        r.addProperty("type", type);
        r.addProperty("comment", comment);
        r.addProperty("time", now());
        r.addProperty("read", false);
        s.table("zoneRelated").add(r);
    }

    private static long id(JsonObject post) {
        return Long.parseLong(post.get("timelineId").getAsString());
    }

    /** When a post was made: "created" (ms), or for a seed row "hoursAgo" counted from the first read. */
    private static long created(JsonObject post) {
        if (!post.has("created")) {
            double hours = post.has("hoursAgo") ? post.get("hoursAgo").getAsDouble() : 0;
            post.addProperty("created", System.currentTimeMillis() - (long) (hours * 3600000));
        }
        return post.get("created").getAsLong();
    }

    private static String schoolOf(PlatformServer s, String accountId) {
        JsonObject account = s.find("accounts", "accountId", accountId);
        if (account != null) {
            return account.get("schoolId").getAsString();
        }
        JsonObject user = s.find("zoneUsers", "userId", accountId);
        return user == null ? "" : user.get("schoolId").getAsString();
    }

    private static boolean flag(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() && body.get(name).getAsInt() == 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static int number(String value, int absent) throws PlatformServer.Failure {
        if (Routes.isEmpty(value)) {
            return absent;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw PlatformServer.fail(400, "参数错误：" + value);
        }
    }
}
