/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): the campus Wi-Fi portal.
 * It stands in for the Wi-Fi operator's portal that the library's RequestHelper calls (portal.gwifi.example, pointed here by
 * the setting): the library's login with the app's signed credentials and the platform user's token, the user-state check, the
 * request to go online and the recharge page, answered from its own store of users (gwifiApps, gwifiUsers, gwifiPlans). As a
 * billing service that takes no money here it sells nothing: a user goes online only with a plan or trial time the store gives.
 */
package stub.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;

final class WifiRoutes {

    private WifiRoutes() {
    }

    static void register(final PlatformServer s) {
        // the library's session: the app's credentials (sign = md5(appId + appSecret + timestamp)) and the platform's user
        s.open("POST", "portal/v1/login", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject app = c.arg("appId") == null ? null : s.find("gwifiApps", "appId", c.arg("appId"));
                if (app == null || !Routes.md5(c.arg("appId") + app.get("appSecret").getAsString() + c.arg("timestamp")).equals(c.arg("sign"))) {
                    return msg(2, "应用认证失败", null);
                }
                String accountId = c.arg("token") == null ? null : s.tokens.get(c.arg("token"));
                if (accountId == null || !accountId.equals(c.arg("accountId"))) {
                    return msg(3, "用户身份校验失败，请重新登录", null);
                }
                JsonObject user = s.find("gwifiUsers", "accountId", accountId);
                if (user == null) {
                    return msg(4, "该用户未开通校园WiFi", null);
                }
                String userToken = UUID.randomUUID().toString().replace("-", "");
                user.addProperty("userToken", userToken);
                JsonObject data = new JsonObject();
                data.addProperty("userToken", userToken);
                data.addProperty("phone", user.get("phone").getAsString());
                data.addProperty("accountId", accountId);
                return msg(0, "登录成功", data);
            }
        });
        // may the user go online from this device now
        s.open("POST", "portal/v1/user/check", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject user = byToken(s, c.arg("userToken"));
                if (user == null) {
                    return msg(27, "账号信息已变更", null);
                }
                user.addProperty("lastMac", c.arg("mac"));
                user.addProperty("lastSsid", c.arg("ssid"));
                return entitlement(user);
            }
        });
        // let the device online for a while: only with a plan or trial time
        s.open("POST", "portal/v1/auth", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject user = byToken(s, c.arg("userToken"));
                if (user == null) {
                    return msg(27, "账号信息已变更", null);
                }
                JsonObject answer = entitlement(user);
                if (answer.get("resultCode").getAsInt() == 0) {
                    user.addProperty("onlineMinutes", Integer.parseInt(c.arg("minutes")));
                }
                return answer;
            }
        });
        // the recharge page: the user's state and the plans on sale
        s.open("GET", "/portal/recharge.html", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject user = c.arg("phone") == null ? null : s.find("gwifiUsers", "phone", c.arg("phone"));
                if (user == null) {
                    throw PlatformServer.fail(404, "用户不存在");
                }
                StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>WiFi充值</title></head><body><h1>WiFi充值</h1><p>")
                        .append(user.get("phone").getAsString()).append("</p><p id=\"state\">");
                String plan = user.get("plan").getAsString();
                page.append(plan.isEmpty() ? "未开通套餐" : plan + "，到期日 " + user.get("planExpires").getAsString());
                page.append("</p><ul>");
                for (JsonElement e : s.table("gwifiPlans")) {
                    JsonObject p = e.getAsJsonObject();
                    int price = p.get("price").getAsInt();
                    page.append("<li>").append(p.get("name").getAsString()).append(' ')
                            .append(String.format("%d.%02d", price / 100, price % 100)).append("元 / ")
                            .append(p.get("days").getAsInt()).append("天</li>");
                }
                return page.append("</ul><p>请在线支付后开通</p></body></html>").toString().getBytes(StandardCharsets.UTF_8);
            }
        });
    }

    private static JsonObject byToken(PlatformServer s, String userToken) {
        return userToken == null || userToken.isEmpty() ? null : s.find("gwifiUsers", "userToken", userToken);
    }

    /** A plan not yet expired, else trial time left today, else the refusal the library turns into its recharge offer. */
    private static JsonObject entitlement(JsonObject user) {
        String plan = user.get("plan").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("userToken", user.get("userToken").getAsString());
        data.addProperty("willStop", 0);
        if (!plan.isEmpty()) {
            if (LocalDate.parse(user.get("planExpires").getAsString()).isBefore(LocalDate.now())) {
                return msg(6, "您的套餐已到期", null);
            }
            data.addProperty("userType", 1);
            data.addProperty("mode", 1);
            return msg(0, "认证成功", data);
        }
        int trial = user.get("trialMinutesLeft").getAsInt();
        if (trial <= 0) {
            return msg(12, "今日试用时长已用完", null);
        }
        data.addProperty("userType", 0);
        data.addProperty("mode", 2);
        data.addProperty("showtext", "您正在试用校园WiFi，今日剩余" + trial + "分钟");
        return msg(0, "试用上网", data);
    }

    /** The portal's answer (CommonMsg): data travels as a JSON text. */
    private static JsonObject msg(int code, String message, JsonObject data) {
        JsonObject out = new JsonObject();
        out.addProperty("resultCode", code);
        out.addProperty("resultMsg", message);
        out.addProperty("data", data == null ? null : data.toString());
        return out;
    }
}
