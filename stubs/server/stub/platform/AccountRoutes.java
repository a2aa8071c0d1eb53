/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): account jobs: activation, registration, passwords, the bound mobile, cancelling an account.
 * The SMS service is stood in for too: a code "sent" to a phone is kept in the store (table "sms")
 * and checked by sms/validity, accounts/pwd and accounts/{id}/phone; a code is used up by the
 * change it allows.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

final class AccountRoutes {

    /** smsType: 1 resets a forgotten password, 2 binds a new mobile to a logged-in account. */
    private static final String SMS_RESET_PWD = "1";
    private static final String SMS_REBIND = "2";
    /** accountType / client type of a self-registered visitor (ClientType.TOURIST). */
    private static final String TOURIST = "4";
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountRoutes() {
    }

    static void register(final PlatformServer s) {
        // a visitor registers with a phone and a password (sent plain), then logs in with them
        s.open("POST", "uc/v0.1/register", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String account = c.arg("account");
                String password = c.arg("password");
                String phone = c.arg("phone");
                if (Routes.isEmpty(account) || Routes.isEmpty(password)) {
                    throw PlatformServer.fail(400, "账号和密码不能为空");
                }
                if (s.find("accounts", "account", account) != null || s.find("accounts", "phone", phone) != null) {
                    throw PlatformServer.fail(400, "该手机号已注册");
                }
                String accountId = String.valueOf(nextAccountId(s));
                JsonObject row = new JsonObject();
                row.addProperty("accountId", accountId);
                row.addProperty("account", account);
                row.addProperty("phone", phone);
                row.addProperty("password", password);
                row.addProperty("accountType", c.arg("type") == null ? TOURIST : c.arg("type"));
                row.addProperty("imId", "im" + accountId);
                // a visitor belongs to no school of its own: it sees the platform's first school
                row.addProperty("schoolId", s.table("schools").get(0).getAsJsonObject().get("schoolId").getAsString());
                JsonObject info = new JsonObject();
                info.addProperty("name", account);
                info.addProperty("phone", phone);
                info.addProperty("photo", "");
                info.addProperty("classId", "");
                info.addProperty("imId", "im" + accountId);
                row.add("userInfo", info);
                s.table("accounts").add(row);
                JsonObject resp = new JsonObject();
                resp.addProperty("dataId", accountId);
                return resp;
            }
        });
        // sends a code to the phone; a logged-in caller sends its token (rebinding), others send none
        s.open("POST", "uc/v0.1/sms", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String phone = c.arg("phone");
                String type = c.arg("smsType");
                if (Routes.isEmpty(phone)) {
                    throw PlatformServer.fail(400, "手机号不能为空");
                }
                JsonObject owner = s.find("accounts", "phone", phone);
                if (SMS_REBIND.equals(type)) {
                    String token = c.header("accessToken");
                    if (token == null || !s.tokens.containsKey(token)) {
                        throw new PlatformServer.Failure(401, PlatformServer.TOKEN_EXPIRED, "登录已过期，请重新登录");
                    }
                    if (owner != null) {
                        throw PlatformServer.fail(400, "该手机号已被绑定");
                    }
                } else if (owner == null) {
                    throw PlatformServer.fail(400, "该手机号未绑定账号");
                }
                JsonArray sent = sms(s);
                for (int i = sent.size() - 1; i >= 0; i--) {
                    if (phone.equals(sent.get(i).getAsJsonObject().get("phone").getAsString())) {
                        sent.remove(i);
                    }
                }
                JsonObject row = new JsonObject();
                row.addProperty("phone", phone);
                row.addProperty("smsType", type);
                row.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
                sent.add(row);
                return Routes.result(true);
            }
        });
        s.open("POST", "uc/v0.1/sms/validity", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                code(s, c.arg("phone"), c.arg("code"));
                return Routes.result(true);
            }
        });
        // a forgotten password, reset with the code sent to the account's phone
        s.open("PUT", "uc/v0.1/accounts/pwd", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String phone = c.arg("phone");
                JsonObject sent = code(s, phone, c.arg("smsCode"));
                if (!SMS_RESET_PWD.equals(sent.get("smsType").getAsString())) {
                    throw PlatformServer.fail(400, "验证码错误");
                }
                String password = c.arg("newPwd");
                if (Routes.isEmpty(password)) {
                    throw PlatformServer.fail(400, "密码不能为空");
                }
                JsonObject row = s.find("accounts", "phone", phone);
                if (row == null) {
                    throw PlatformServer.fail(400, "该手机号未绑定账号");
                }
                row.addProperty("password", password);
                sms(s).remove(sent);
                return Routes.result(true);
            }
        });
        // a logged-in account changes its password (old and new are sent plain)
        s.guarded("PUT", "uc/v0.1/accounts/{accountId}/pwd", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                if (!row.get("password").getAsString().equals(c.arg("oldPwd"))) {
                    throw PlatformServer.fail(400, "原密码错误");
                }
                if (Routes.isEmpty(c.arg("newPwd"))) {
                    throw PlatformServer.fail(400, "密码不能为空");
                }
                row.addProperty("password", c.arg("newPwd"));
                return Routes.result(true);
            }
        });
        // a logged-in account binds a new phone, with the code sent to that phone
        s.guarded("PUT", "uc/v0.1/accounts/{accountId}/phone", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                String phone = c.arg("phone");
                JsonObject sent = code(s, phone, c.arg("smsCode"));
                if (!SMS_REBIND.equals(sent.get("smsType").getAsString())) {
                    throw PlatformServer.fail(400, "验证码错误");
                }
                row.addProperty("phone", phone);
                row.getAsJsonObject("userInfo").addProperty("phone", phone);
                sms(s).remove(sent);
                return Routes.result(true);
            }
        });
        // whether the caller's school lets people change their bound phone (MySettingBean)
        s.guarded("POST", "uc/v0.1/schoolphonechange", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String schoolId = c.arg("schoolId") != null ? c.arg("schoolId") : s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                JsonObject allowed = s.store.getAsJsonObject("phoneChange");
                JsonObject resp = new JsonObject();
                resp.addProperty("phonechange", allowed != null && allowed.has(schoolId) && allowed.get(schoolId).getAsBoolean());
                return resp;
            }
        });
        // a student cancels their own account: it and its sessions are gone
        s.guarded("DELETE", "uc/v0.1/students/{studentId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                s.table("accounts").remove(row);
                s.tokens.values().removeAll(java.util.Collections.singleton(row.get("accountId").getAsString()));
                return Routes.result(true);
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

    /** The code last sent to the phone, if it is the one given; else a refusal. */
    private static JsonObject code(PlatformServer s, String phone, String code) throws PlatformServer.Failure {
        for (JsonElement e : sms(s)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("phone").getAsString().equals(phone)) {
                if (row.get("code").getAsString().equals(code)) {
                    return row;
                }
                break;
            }
        }
        throw PlatformServer.fail(400, "验证码错误");
    }

    private static JsonArray sms(PlatformServer s) {
        if (!s.store.has("sms")) {
            s.store.add("sms", new JsonArray());
        }
        return s.table("sms");
    }

    private static long nextAccountId(PlatformServer s) {
        long max = 10000;
        for (JsonElement e : s.table("accounts")) {
            max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("accountId").getAsString()));
        }
        return max + 1;
    }
}
