/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): roll calls, attendance records and appeals, class assessment, fees, location sign-in.
 * Custom attendance (eschool "cusAttn"): the forms a student belongs to (table "cusAttnForms"), the roll calls a
 * teacher's app opens for a form and shows as a QR code (table "cusAttnRollCalls"), and the check-ins the
 * students' scans record (table "cusAttnRecords").
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Date;

final class AttendanceRoutes {

    /** How long the code a teacher's app shows stays good, in milliseconds. */
    static final long QR_LIFETIME = 10 * 60 * 1000L;

    private AttendanceRoutes() {
    }

    static void register(final PlatformServer s) {
        customAttendance(s);
    }

    // ------------------------------------------------------------------ eschool cusAttn: QR-scan attendance

    private static void customAttendance(final PlatformServer s) {
        // the scan of a roll call's code; the code names this path, with the roll call's rid and the time it was made
        s.guarded("GET", "cusAttn/v0.1/scan", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject call = s.find("cusAttnRollCalls", "rid", c.arg("rid"));
                if (call == null) {
                    throw PlatformServer.fail(400, "无效的考勤二维码");
                }
                JsonObject form = s.find("cusAttnForms", "id", call.get("formId").getAsString());
                JsonObject account = s.find("accounts", "accountId", c.accountId);
                Date now = new Date();
                if (!member(form, account)) {
                    return away(account, false, "你不在本次考勤名单中", now);
                }
                long made;
                try {
                    made = Long.parseLong(c.arg("timestamp"));
                } catch (NumberFormatException e) {
                    made = 0;
                }
                if (now.getTime() - made > QR_LIFETIME || made - now.getTime() > QR_LIFETIME) {
                    return away(account, false, "二维码已过期，请刷新后重新扫描", now);
                }
                for (JsonElement e : s.table("cusAttnRecords")) {
                    JsonObject done = e.getAsJsonObject();
                    if (done.get("rid").getAsString().equals(call.get("rid").getAsString()) && done.get("userId").getAsString().equals(c.accountId)) {
                        return away(account, false, "已签到，请勿重复扫码", now);
                    }
                }
                JsonObject record = new JsonObject();
                record.addProperty("id", String.valueOf(s.table("cusAttnRecords").size() + 1));
                record.addProperty("formId", form.get("id").getAsString());
                record.addProperty("rid", call.get("rid").getAsString());
                record.addProperty("userId", c.accountId);
                record.addProperty("status", "正常");
                record.addProperty("createTime", LeaveRoutes.format(now));
                record.addProperty("address", call.get("address").getAsString());
                s.table("cusAttnRecords").add(record);
                return away(account, true, "签到成功", now);
            }
        });
    }

    /** Whether the student's class is one the form takes the roll of. */
    private static boolean member(JsonObject form, JsonObject account) {
        String classId = account.getAsJsonObject("userInfo").get("classId").getAsString();
        for (JsonElement e : form.getAsJsonArray("classIds")) {
            if (e.getAsString().equals(classId)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject away(JsonObject account, boolean ok, String msg, Date now) {
        JsonObject resp = new JsonObject();
        resp.addProperty("result", ok);
        resp.addProperty("msg", msg);
        resp.addProperty("operateTime", LeaveRoutes.format(now));
        resp.addProperty("portrait", account.getAsJsonObject("userInfo").get("photo").getAsString());
        return resp;
    }
}
