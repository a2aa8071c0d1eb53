/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the paths the app
 * calls, answered from the in-memory store in the shapes the app's models parse.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class Routes {

    private Routes() {
    }

    static void register(final PlatformServer s) {
        account(s);
        activation(s);
        home(s);
        HomeRoutes.register(s);
        AccountRoutes.register(s);
        ProfileRoutes.register(s);
        ContentRoutes.register(s);
        SystemRoutes.register(s);
        LeaveRoutes.register(s);
        AttendanceRoutes.register(s);
        InternshipRoutes.register(s);
        RecordRoutes.register(s);
        OfferRoutes.register(s);
        FileRoutes.register(s);
        WebRoutes.register(s);
        WifiRoutes.register(s);
        ImRoutes.register(s);
        ZoneRoutes.register(s);
        VeduRoutes.register(s);
        QiniuRoutes.register(s);
    }

    // ------------------------------------------------------------------ uc: accounts and users

    private static void account(final PlatformServer s) {
        s.open("POST", "uc/v0.1/login", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String account = c.arg("account");
                String password = c.arg("password");
                if (isEmpty(account) || isEmpty(password)) {
                    throw PlatformServer.fail(400, "账号和密码不能为空");
                }
                JsonObject row = s.find("accounts", "account", account);
                if (row == null) {
                    row = s.find("accounts", "phone", account);
                }
                if (row == null || !md5(row.get("password").getAsString()).equalsIgnoreCase(password)) {
                    throw PlatformServer.fail(400, "账号或密码错误");
                }
                if (!isEmpty(c.arg("pushToken"))) {
                    row.addProperty("pushToken", c.arg("pushToken"));
                }
                return loginResp(s, row, s.issueToken(row.get("accountId").getAsString()));
            }
        });
        s.guarded("GET", "uc/v0.1/loginout", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                s.tokens.remove(c.header("accessToken"));
                return result(true);
            }
        });
        s.guarded("GET", "uc/v0.1/accessTokens/validity", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                return result(true);
            }
        });
        s.guarded("GET", "uc/v0.1/users/{accountId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = s.find("accounts", "accountId", c.param(0));
                if (row == null) {
                    // the IM screens ask by the IM id (IMChatActivity)
                    row = s.find("accounts", "imId", c.param(0));
                }
                if (row == null) {
                    throw PlatformServer.fail(404, "用户不存在");
                }
                JsonObject user = new JsonObject();
                user.addProperty("accountType", row.get("accountType").getAsInt());
                user.addProperty("accountId", row.get("accountId").getAsString());
                user.add("userInfo", row.get("userInfo"));
                return user;
            }
        });
    }

    /** Registration: a student picks the school, proves who they are, then binds a phone. */
    private static void activation(final PlatformServer s) {
        s.open("GET", "uc/v0.1/schools", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray rows = new JsonArray();
                for (JsonElement e : s.table("schools")) {
                    JsonObject school = new JsonObject();
                    school.addProperty("schoolId", e.getAsJsonObject().get("schoolId").getAsString());
                    school.addProperty("name", e.getAsJsonObject().get("name").getAsString());
                    rows.add(school);
                }
                JsonObject list = new JsonObject();
                list.addProperty("total", rows.size());
                list.add("rows", rows);
                return list;
            }
        });
        s.open("POST", "uc/v0.1/guide/validate", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String name = c.arg("name");
                String no = c.arg("no");
                for (JsonElement e : s.table("accounts")) {
                    JsonObject row = e.getAsJsonObject();
                    JsonObject info = row.getAsJsonObject("userInfo");
                    String cardId = info.get("cardId").getAsString();
                    boolean byNo = no != null && (no.equals(info.get("studNo").getAsString())
                            || (cardId.length() >= 6 && no.equals(cardId.substring(cardId.length() - 6))));
                    if (row.get("schoolId").getAsString().equals(c.arg("schoolId")) && info.get("name").getAsString().equals(name) && byNo) {
                        String key = md5(row.get("accountId").getAsString() + System.nanoTime());
                        row.addProperty("activationKey", key);
                        JsonObject resp = new JsonObject();
                        resp.addProperty("accountId", row.get("accountId").getAsString());
                        resp.addProperty("key", key);
                        return resp;
                    }
                }
                throw PlatformServer.fail(400, "姓名与学号不匹配");
            }
        });
        s.open("POST", "uc/v0.1/guide/bundling", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = s.find("accounts", "accountId", c.arg("accountId"));
                if (row == null || !row.has("activationKey") || !row.get("activationKey").getAsString().equals(c.arg("key"))) {
                    throw PlatformServer.fail(400, "验证已失效，请重新验证");
                }
                if (isEmpty(c.arg("phone"))) {
                    throw PlatformServer.fail(400, "手机号不能为空");
                }
                row.addProperty("phone", c.arg("phone"));
                row.getAsJsonObject("userInfo").addProperty("phone", c.arg("phone"));
                row.remove("activationKey");
                return result(true);
            }
        });
    }

    private static JsonObject loginResp(PlatformServer s, JsonObject row, String token) {
        JsonObject resp = new JsonObject();
        resp.addProperty("accessToken", token);
        resp.addProperty("accountType", row.get("accountType").getAsString());
        resp.addProperty("accountId", row.get("accountId").getAsString());
        resp.addProperty("imId", row.get("imId").getAsString());
        resp.addProperty("accountName", row.getAsJsonObject("userInfo").get("name").getAsString());
        resp.addProperty("accountPhoto", row.getAsJsonObject("userInfo").get("photo").getAsString());
        JsonObject stored = s.find("schools", "schoolId", row.get("schoolId").getAsString());
        JsonObject school = new JsonObject();
        school.addProperty("schoolId", stored.get("schoolId").getAsInt());
        school.addProperty("schoolName", stored.get("name").getAsString());
        school.addProperty("imDomain", stored.get("imDomain").getAsString());
        school.addProperty("schoolLogo", stored.get("logo").getAsString());
        JsonArray schools = new JsonArray();
        schools.add(school);
        resp.add("schoolInfo", schools);
        JsonObject push = new JsonObject();
        JsonArray groups = new JsonArray();
        groups.add("school_" + stored.get("schoolId").getAsString());
        groups.add("class_" + row.getAsJsonObject("userInfo").get("classId").getAsString());
        push.add("group", groups);
        push.addProperty("alias", row.get("accountId").getAsString());
        push.addProperty("alisType", "accountId");
        resp.add("push", push);
        resp.addProperty("sfm", row.get("accountId").getAsString());
        resp.addProperty("needChechCode", false);
        resp.addProperty("jwt", token);
        resp.addProperty("messageCenterUrl", "http://" + s.host() + "/pages/home-messages.html");
        return resp;
    }

    // ------------------------------------------------------------------ eschool app: the home function grid

    private static void home(final PlatformServer s) {
        s.guarded("GET", "app/v0.[34]/mymodules", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                return homeFunctions(s, c.accountId);
            }
        });
        s.guarded("PUT", "app/v0.3/mymodules", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray chosen = new JsonArray();
                for (JsonElement id : com.google.gson.JsonParser.parseString(c.body).getAsJsonArray()) {
                    chosen.add(id.getAsString());
                }
                // the editor leaves out 更多 (code 0), which stays last on the home page
                for (JsonElement id : s.store.getAsJsonObject("homePages").getAsJsonArray(c.accountId)) {
                    JsonObject module = s.find("modules", "id", id.getAsString());
                    if (module != null && "0".equals(module.get("code").getAsString()) && !chosen.contains(id)) {
                        chosen.add(id);
                    }
                }
                s.store.getAsJsonObject("homePages").add(c.accountId, chosen);
                return homeFunctions(s, c.accountId);
            }
        });
    }

    /** All modules by classify, the account's home page in its order, and a digest of both. */
    static JsonObject homeFunctions(PlatformServer s, String accountId) {
        JsonObject resp = new JsonObject();
        JsonArray classifies = new JsonArray();
        JsonArray homePage = new JsonArray();
        JsonArray chosen = s.store.getAsJsonObject("homePages").getAsJsonArray(accountId);
        for (JsonElement e : s.table("classifies")) {
            JsonObject classify = e.getAsJsonObject().deepCopy();
            JsonArray members = new JsonArray();
            for (JsonElement m : s.table("modules")) {
                if (m.getAsJsonObject().get("classifyId").getAsString().equals(classify.get("classifyId").getAsString())) {
                    members.add(module(s, m.getAsJsonObject()));
                }
            }
            classify.add("appModuleSimpleNews", members);
            classifies.add(classify);
        }
        if (chosen != null) {
            for (JsonElement id : chosen) {
                JsonObject module = s.find("modules", "id", id.getAsString());
                if (module != null) {
                    homePage.add(module(s, module));
                }
            }
        }
        resp.add("modules", classifies);
        resp.add("homePageModules", homePage);
        resp.addProperty("modulesDigest", md5(classifies.toString() + homePage));
        resp.add("appLatestInfo", s.store.get("appLatestInfo"));
        return resp;
    }

    /** A module as the app gets it: a web module's page "/pages/x.html" is served by this server. */
    private static JsonObject module(PlatformServer s, JsonObject stored) {
        JsonObject m = stored.deepCopy();
        String target = m.get("linkTarget").getAsString();
        if (target.startsWith("/")) {
            m.addProperty("linkTarget", "http://" + s.host() + target);
        }
        return m;
    }

    // ------------------------------------------------------------------ helpers

    static JsonObject result(boolean ok) {
        JsonObject r = new JsonObject();
        r.addProperty("result", ok);
        return r;
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** A teacher account's "teaches" entry for the class ({classId, headTeacher}), or null. */
    static JsonObject teaching(JsonObject account, String classId) {
        if (account.has("teaches")) {
            for (JsonElement t : account.getAsJsonArray("teaches")) {
                if (t.getAsJsonObject().get("classId").getAsString().equals(classId)) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
