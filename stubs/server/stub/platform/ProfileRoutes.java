/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the "me" page: profiles, school-defined fields, feedback, avatars, settings.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

final class ProfileRoutes {

    private ProfileRoutes() {
    }

    static void register(final PlatformServer s) {
        // the school's settings for the me page: may students / teachers change their photo
        s.guarded("GET", "uc/v0.1/schools/{schoolId}/detail", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject details = s.store.getAsJsonObject("schoolDetails");
                if (details == null || !details.has(c.param(0))) {
                    throw PlatformServer.fail(404, "学校不存在");
                }
                return details.get(c.param(0));
            }
        });
        // a student's own phone and photo (the photo is a path the upload gave back)
        s.guarded("PUT", "uc/v0.1/students/{accountId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                JsonObject info = row.getAsJsonObject("userInfo");
                if (!Routes.isEmpty(c.arg("photo"))) {
                    info.addProperty("photo", c.arg("photo"));
                    // the campus circle shows the new photo too
                    JsonObject zoneUser = s.find("zoneUsers", "userId", c.accountId);
                    if (zoneUser != null) {
                        zoneUser.addProperty("avatar", c.arg("photo"));
                    }
                }
                if (!Routes.isEmpty(c.arg("phone"))) {
                    row.addProperty("phone", c.arg("phone"));
                    info.addProperty("phone", c.arg("phone"));
                }
                return Routes.result(true);
            }
        });
        // the campus-circle profile: nickname (the name until one is set), avatar, where from; the
        // circle's own people (table zoneUsers, ZoneRoutes) where the store has them, a student's
        // made there from the account the first time it is asked for
        s.guarded("GET", "sday/v0.1/profile", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String userId = Routes.isEmpty(c.arg("userId")) ? c.accountId : c.arg("userId");
                JsonObject zoneUser = ZoneRoutes.profileOf(s, userId);
                if (zoneUser != null) {
                    JsonObject profile = new JsonObject();
                    for (String field : new String[]{"userId", "imId", "nickname", "avatar", "sex", "comeFrom"}) {
                        profile.add(field, zoneUser.get(field));
                    }
                    return profile;
                }
                JsonObject row = s.find("accounts", "accountId", userId);
                if (row == null) {
                    throw PlatformServer.fail(404, "用户不存在");
                }
                JsonObject info = row.getAsJsonObject("userInfo");
                JsonObject profile = new JsonObject();
                profile.addProperty("userId", userId);
                profile.addProperty("imId", row.get("imId").getAsString());
                profile.addProperty("nickname", row.has("nickname") ? row.get("nickname").getAsString() : info.get("name").getAsString());
                profile.addProperty("avatar", info.get("photo").getAsString());
                profile.addProperty("sex", info.has("sex") ? info.get("sex").getAsInt() : 0);
                profile.addProperty("comeFrom", info.has("className") ? info.get("className").getAsString() : "");
                return profile;
            }
        });
        s.guarded("PUT", "sday/v0.1/profile/nickname", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String nickname = c.arg("nickname");
                if (Routes.isEmpty(nickname) || nickname.trim().isEmpty()) {
                    throw PlatformServer.fail(400, "昵称不能为空");
                }
                JsonObject zoneUser = ZoneRoutes.profileOf(s, c.accountId);
                (zoneUser != null ? zoneUser : s.find("accounts", "accountId", c.accountId)).addProperty("nickname", nickname.trim());
                return Routes.result(true);
            }
        });
        // the profile fields the school defines, and the caller's answers (StudentNewEntity)
        s.guarded("GET", "uc/maintainfields/{id}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                JsonObject defined = s.store.getAsJsonObject("maintainFields");
                JsonArray fields = defined != null && defined.has(row.get("schoolId").getAsString())
                        ? defined.getAsJsonArray(row.get("schoolId").getAsString()) : new JsonArray();
                JsonObject answers = answers(s, c.accountId);
                JsonObject byId = new JsonObject();
                JsonObject form = new JsonObject();
                for (JsonElement e : fields) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    byId.add(id, e);
                    form.addProperty(id, answers.has(id) ? answers.get(id).getAsString() : "");
                }
                JsonObject resp = new JsonObject();
                JsonArray field = new JsonArray();
                field.add(byId);
                JsonArray forms = new JsonArray();
                forms.add(form);
                resp.add("field", field);
                resp.add("form", forms);
                return resp;
            }
        });
        s.guarded("POST", "uc/maintainfields/fields/{studentId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                own(s, c);
                String fields = c.arg("fields");
                if (Routes.isEmpty(fields)) {
                    throw PlatformServer.fail(400, "没有要保存的内容");
                }
                JsonObject answers = answers(s, c.accountId);
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(fields).getAsJsonObject().entrySet()) {
                    answers.add(e.getKey(), e.getValue());
                }
                return Routes.result(true);
            }
        });
        // feedback (eschool "other"), kept with who sent it
        s.guarded("POST", "other/v0.1/feedback", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String suggestion = c.arg("suggestion");
                if (Routes.isEmpty(suggestion) || suggestion.trim().isEmpty()) {
                    throw PlatformServer.fail(400, "反馈意见不能为空");
                }
                if (!s.store.has("feedback")) {
                    s.store.add("feedback", new JsonArray());
                }
                JsonObject row = new JsonObject();
                row.addProperty("accountId", c.accountId);
                row.addProperty("suggestion", suggestion);
                row.addProperty("createTime", System.currentTimeMillis());
                s.table("feedback").add(row);
                return Routes.result(true);
            }
        });
        // the enrolment QR codes of the caller's school
        s.guarded("GET", "uc/v0.1/enroll/rq", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String schoolId = s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                JsonArray out = new JsonArray();
                for (JsonObject row : s.where("enrollQRCodes", "schoolId", schoolId)) {
                    JsonObject code = new JsonObject();
                    code.addProperty("title", row.get("title").getAsString());
                    code.addProperty("url", row.get("url").getAsString());
                    out.add(code);
                }
                return out;
            }
        });
    }

    /** The caller's own account row, the one the path names. */
    private static JsonObject own(PlatformServer s, PlatformServer.Call c) throws PlatformServer.Failure {
        if (!c.param(0).equals(c.accountId)) {
            throw PlatformServer.fail(403, "无权操作该账号");
        }
        JsonObject row = s.find("accounts", "accountId", c.accountId);
        if (row == null) {
            throw PlatformServer.fail(404, "用户不存在");
        }
        return row;
    }

    /** The account's answers to the school-defined fields, by field id. */
    private static JsonObject answers(PlatformServer s, String accountId) {
        if (!s.store.has("fieldValues")) {
            s.store.add("fieldValues", new JsonObject());
        }
        JsonObject all = s.store.getAsJsonObject("fieldValues");
        if (!all.has(accountId)) {
            all.add(accountId, new JsonObject());
        }
        return all.getAsJsonObject(accountId);
    }
}
