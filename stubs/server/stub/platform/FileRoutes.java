/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): shared files and folders, and the file bytes.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The file service (cs): each row of "files" is a folder (type 1) or a file (type 2) of one owner,
 * under a parent folder ("" is the top); a shared row is seen by everyone of the school. A file's
 * bytes are its "content" (text) or "contentBase64".
 */
final class FileRoutes {

    private static final String[] FIELDS = {"objectId", "createDate", "dir", "name", "size", "type", "shared", "thumbnail"};

    private FileRoutes() {
    }

    static void register(final PlatformServer s) {
        // the users of the caller's school who share something, filtered by a part of the name
        s.guarded("GET", "cs/v0.1/share/users", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String school = OfferRoutes.schoolOf(s, c.accountId);
                String name = c.arg("teacherName");
                Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
                for (JsonObject row : s.rows("files")) {
                    if (!row.get("shared").getAsBoolean() || !row.get("schoolId").getAsString().equals(school)
                            || (!Routes.isEmpty(name) && !row.get("ownerName").getAsString().contains(name))) {
                        continue;
                    }
                    String owner = row.get("ownerId").getAsString();
                    JsonObject user = users.get(owner);
                    if (user == null) {
                        user = new JsonObject();
                        user.addProperty("accountId", owner);
                        user.addProperty("name", row.get("ownerName").getAsString());
                        user.addProperty("shareCount", "0");
                        users.put(owner, user);
                    }
                    user.addProperty("shareCount", String.valueOf(Integer.parseInt(user.get("shareCount").getAsString()) + 1));
                }
                JsonArray all = new JsonArray();
                for (JsonObject user : users.values()) {
                    all.add(user);
                }
                return HomeRoutes.page(c, all);
            }
        });
        // what one user shares
        s.guarded("GET", "cs/v0.1/share/users/{accountId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String school = OfferRoutes.schoolOf(s, c.accountId);
                JsonArray all = new JsonArray();
                for (JsonObject row : s.rows("files")) {
                    if (row.get("shared").getAsBoolean() && row.get("ownerId").getAsString().equals(c.param(0))
                            && row.get("schoolId").getAsString().equals(school)) {
                        all.add(folder(row));
                    }
                }
                return HomeRoutes.page(c, all);
            }
        });
        s.guarded("POST", "cs/v0.1/share/{objectId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c, c.param(0));
                row.addProperty("shared", true);
                JsonObject id = new JsonObject();
                id.addProperty("dataId", row.get("objectId").getAsString());
                return id;
            }
        });
        // stops sharing; only the owner may
        s.guarded("DELETE", "cs/v0.1/share/{objectId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                own(s, c, c.param(0)).addProperty("shared", false);
                return Routes.result(true);
            }
        });
        // my space: the content of one of my folders, or of the top ("private/" with no id)
        PlatformServer.Handler myFolder = new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String parent = c.params.isEmpty() ? "" : own(s, c, c.param(0)).get("objectId").getAsString();
                JsonArray all = new JsonArray();
                for (JsonObject row : s.rows("files")) {
                    if (row.get("ownerId").getAsString().equals(c.accountId) && row.get("parentId").getAsString().equals(parent)) {
                        all.add(folder(row));
                    }
                }
                return HomeRoutes.page(c, all);
            }
        };
        s.guarded("GET", "cs/v0.1/private", myFolder);
        s.guarded("GET", "cs/v0.1/private/{objectId}", myFolder);
        PlatformServer.Handler newFolder = new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String name = c.arg("folderName");
                if (Routes.isEmpty(name)) {
                    throw PlatformServer.fail(400, "文件夹名称不能为空");
                }
                JsonObject parent = c.params.isEmpty() ? null : own(s, c, c.param(0));
                JsonObject account = s.find("accounts", "accountId", c.accountId);
                JsonObject row = new JsonObject();
                row.addProperty("objectId", "f" + System.nanoTime());
                row.addProperty("schoolId", account.get("schoolId").getAsString());
                row.addProperty("ownerId", c.accountId);
                row.addProperty("ownerName", account.getAsJsonObject("userInfo").get("name").getAsString());
                row.addProperty("parentId", parent == null ? "" : parent.get("objectId").getAsString());
                row.addProperty("dir", parent == null ? "" : parent.get("name").getAsString());
                row.addProperty("name", name);
                row.addProperty("type", 1);
                row.addProperty("size", 0);
                row.addProperty("createDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                row.addProperty("shared", false);
                s.table("files").add(row);
                JsonArray created = new JsonArray();
                created.add(folder(row));
                return created;
            }
        };
        s.guarded("POST", "cs/v0.1/private", newFolder);
        s.guarded("POST", "cs/v0.1/private/{parentObjectId}", newFolder);
        // deletes one of my files, or a folder with all it holds
        s.guarded("DELETE", "cs/v0.1/private/{objectId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                remove(s, own(s, c, c.param(0)).get("objectId").getAsString());
                return Routes.result(true);
            }
        });
        // the file service's upload (avatars, photos, attachments): parts file1..n, answered with their addresses
        s.guarded("POST", "cs/v0.1/public", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray paths = new JsonArray();
                for (Map.Entry<String, byte[]> part : QiniuRoutes.multipart(c).entrySet()) {
                    if (part.getKey().startsWith("file")) {
                        String id = Routes.md5(c.accountId + System.nanoTime() + part.getKey());
                        s.uploads.put(id, part.getValue());
                        paths.add("http://" + s.host() + "/cs/api/cs/v0.1/public/" + id);
                    }
                }
                if (paths.size() == 0) {
                    throw PlatformServer.fail(400, "没有上传文件");
                }
                return paths;
            }
        });
        // a file's bytes: an uploaded one by its address; a user's file if it is mine or shared in my school
        s.open("GET", "cs/v0.1/public/{objectId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                byte[] uploaded = s.uploads.get(c.param(0));
                if (uploaded != null) {
                    return uploaded;
                }
                JsonObject row = s.find("files", "objectId", c.param(0));
                if (row == null || row.get("type").getAsInt() != 2) {
                    throw PlatformServer.fail(404, "文件不存在");
                }
                String token = c.header("accessToken");
                String accountId = token == null ? null : s.tokens.get(token);
                if (accountId == null) {
                    throw new PlatformServer.Failure(401, PlatformServer.TOKEN_EXPIRED, "登录已过期，请重新登录");
                }
                boolean mine = row.get("ownerId").getAsString().equals(accountId);
                boolean shared = row.get("shared").getAsBoolean() && row.get("schoolId").getAsString().equals(OfferRoutes.schoolOf(s, accountId));
                if (!mine && !shared) {
                    throw PlatformServer.fail(403, "没有权限下载该文件");
                }
                return bytes(row);
            }
        });
    }

    /** One of the caller's own rows. */
    private static JsonObject own(PlatformServer s, PlatformServer.Call c, String objectId) throws PlatformServer.Failure {
        JsonObject row = s.find("files", "objectId", objectId);
        if (row == null) {
            throw PlatformServer.fail(404, "文件不存在");
        }
        if (!row.get("ownerId").getAsString().equals(c.accountId)) {
            throw PlatformServer.fail(403, "只能操作自己的文件");
        }
        return row;
    }

    private static void remove(PlatformServer s, String objectId) {
        for (JsonObject row : s.rows("files")) {
            if (row.get("parentId").getAsString().equals(objectId)) {
                remove(s, row.get("objectId").getAsString());
            }
        }
        JsonArray files = s.table("files");
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getAsJsonObject().get("objectId").getAsString().equals(objectId)) {
                files.remove(i);
                return;
            }
        }
    }

    /** A row as FoldersResp reads it. */
    private static JsonObject folder(JsonObject row) {
        JsonObject out = new JsonObject();
        for (String field : FIELDS) {
            if (row.has(field)) {
                out.add(field, row.get(field));
            }
        }
        out.add("shareObjectId", row.get("objectId"));
        return out;
    }

    static byte[] bytes(JsonObject row) {
        if (row.has("contentBase64")) {
            return Base64.getDecoder().decode(row.get("contentBase64").getAsString());
        }
        return row.has("content") ? row.get("content").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0];
    }
}
