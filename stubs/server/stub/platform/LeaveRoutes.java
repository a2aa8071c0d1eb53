/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): leave requests and the dorm and gate QR scans.
 * The bpm service's "leave" paths: a student's requests (table "leaves"), their approval nodes, revoking, the
 * photo attached to one, and the scans of the school gate's code (table "leaveGates") and of a dorm teacher's
 * code (table "dormQrCodes") that record leaving, returning and being back in the dorm. Also the cs service's
 * public file upload the app's xUtils UploadManager posts pictures to (kept with the other uploads).
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class LeaveRoutes {

    /** AskForResultType codes. */
    static final int HANDLING = 1;
    static final int COMPLETED = 2;
    static final int REVOKE = 4;
    static final int GO_OUT = 6;
    static final int NO_BACK = 8;
    static final int COME_BACK = 9;
    static final int LATE_COME = 10;
    static final int BACK_DORM = 11;
    static final int BACK_DORM_TIMEOUT = 12;
    /** AskForHandleType codes of an approval node. */
    private static final int NODE_TASKING = 3;

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** The approval step that a class's head teacher takes. */
    private static final String HEAD_TEACHER_NODE = "班主任审批";

    private LeaveRoutes() {
    }

    static void register(final PlatformServer s) {
        // the tab totals: waiting = still being approved, completed = the rest
        s.guarded("GET", "leave/v0.1/mine/totals", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                int wait = 0;
                int completed = 0;
                for (JsonObject row : mine(s, c.accountId)) {
                    if (row.get("finalResult").getAsInt() == HANDLING) {
                        wait++;
                    } else {
                        completed++;
                    }
                }
                JsonObject totals = new JsonObject();
                totals.addProperty("wait", wait);
                totals.addProperty("require", 0);
                totals.addProperty("completed", completed);
                return totals;
            }
        });
        s.guarded("GET", "leave/v0.1/mine/{type}/records", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String type = c.param(0);
                if (!"wait".equals(type) && !"completed".equals(type)) {
                    throw PlatformServer.fail(400, "查询类型错误：" + type);
                }
                JsonArray out = new JsonArray();
                for (JsonObject row : mine(s, c.accountId)) {
                    if ((row.get("finalResult").getAsInt() == HANDLING) == "wait".equals(type)) {
                        out.add(listItem(row));
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        s.guarded("POST", "leave/v0.1/request", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                int type = code(c.arg("type"));
                int location = code(c.arg("leaveLocation"));
                int out = code(c.arg("out"));
                if (type != 1 && type != 2) {
                    throw PlatformServer.fail(400, "请选择请假事由");
                }
                if (location != 1 && location != 2) {
                    throw PlatformServer.fail(400, "请选择请假类型");
                }
                if (out != 1 && out != 2) {
                    throw PlatformServer.fail(400, "请选择是否出校");
                }
                String reason = c.arg("reason");
                if (reason == null || reason.trim().isEmpty()) {
                    throw PlatformServer.fail(400, "请假原因不能为空");
                }
                Date start = parse(c.arg("startTime"));
                Date end = parse(c.arg("endTime"));
                if (start == null || end == null) {
                    throw PlatformServer.fail(400, "请选择开始时间和结束时间");
                }
                if (!end.after(start)) {
                    throw PlatformServer.fail(400, "结束时间不能早于开始时间");
                }
                JsonObject row = new JsonObject();
                row.addProperty("leaveId", String.valueOf(nextId(s)));
                row.addProperty("accountId", c.accountId);
                row.addProperty("type", type);
                row.addProperty("leaveLocation", location);
                row.addProperty("isOutSchool", out);
                row.addProperty("reason", reason);
                row.addProperty("startTime", format(start));
                row.addProperty("endTime", format(end));
                row.addProperty("finalResult", HANDLING);
                row.addProperty("attachment", "");
                row.addProperty("createDateTime", format(new Date()));
                // the approval goes through the school's approvers in turn; the first one has it now.
                // The head teacher's step is the head teacher's of the student's own class.
                String classId = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo").get("classId").getAsString();
                JsonArray nodes = new JsonArray();
                for (JsonElement e : s.table("leaveApprovers")) {
                    JsonObject node = e.getAsJsonObject().deepCopy();
                    if (HEAD_TEACHER_NODE.equals(node.get("nodeName").getAsString())) {
                        JsonObject head = headTeacher(s, classId);
                        node.addProperty("name", head == null ? "" : head.getAsJsonObject("userInfo").get("name").getAsString());
                        node.addProperty("uId", head == null ? "" : head.get("accountId").getAsString());
                    }
                    node.addProperty("result", nodes.size() == 0 ? NODE_TASKING : 0);
                    node.addProperty("reason", "");
                    node.addProperty("approvalTime", "");
                    nodes.add(node);
                }
                row.add("approvalNodes", nodes);
                row.add("scans", new JsonArray());
                s.table("leaves").add(row);
                JsonObject id = new JsonObject();
                id.addProperty("dataId", row.get("leaveId").getAsString());
                return id;
            }
        });
        s.guarded("GET", "leave/v0.2/detailIds/{leaveId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                JsonObject account = s.find("accounts", "accountId", c.accountId);
                JsonObject user = account.getAsJsonObject("userInfo");
                JsonObject info = new JsonObject();
                info.addProperty("startTime", shortTime(row.get("startTime").getAsString()));
                info.addProperty("endTime", shortTime(row.get("endTime").getAsString()));
                info.addProperty("duration", duration(row));
                info.addProperty("belongDept", user.get("className").getAsString());
                info.addProperty("major", user.get("majorName").getAsString());
                info.addProperty("finalResult", row.get("finalResult").getAsInt());
                info.addProperty("reason", row.get("reason").getAsString());
                info.addProperty("type", row.get("type").getAsInt());
                info.addProperty("name", user.get("name").getAsString());
                info.addProperty("attachment", row.get("attachment").getAsString());
                info.addProperty("avatar", user.get("photo").getAsString());
                info.addProperty("num", user.get("studNo").getAsString());
                info.addProperty("isOutSchool", row.get("isOutSchool").getAsInt());
                info.addProperty("leaveLocation", row.get("leaveLocation").getAsInt());
                JsonObject detail = new JsonObject();
                detail.add("leaveInfo", info);
                detail.add("approvalNodes", row.get("approvalNodes"));
                return detail;
            }
        });
        // only a request still being approved can be revoked; it then counts as completed
        s.guarded("DELETE", "leave/v0.1/leaveids/{leaveId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                if (row.get("finalResult").getAsInt() != HANDLING) {
                    throw PlatformServer.fail(400, "该请假已处理，不能撤销");
                }
                row.addProperty("finalResult", REVOKE);
                for (JsonElement e : row.getAsJsonArray("approvalNodes")) {
                    if (e.getAsJsonObject().get("result").getAsInt() == NODE_TASKING) {
                        e.getAsJsonObject().addProperty("result", 0);
                    }
                }
                return Routes.result(true);
            }
        });
        // the picture (uploaded to the cs service first) that proves the leave, e.g. a doctor's note
        s.guarded("POST", "leave/v0.1/{leaveId}/attachment", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = own(s, c);
                String attachment = c.arg("attachment");
                if (attachment == null || attachment.isEmpty()) {
                    throw PlatformServer.fail(400, "请先上传图片");
                }
                row.addProperty("attachment", attachment);
                return Routes.result(true);
            }
        });
        // the gate's code: an approved leave out of school leaves, one that left comes back
        s.guarded("GET", "leave/v0.1/appAway/{random}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject gate = s.find("leaveGates", "code", c.param(0));
                if (gate == null) {
                    throw PlatformServer.fail(400, "二维码已失效，请重新扫描");
                }
                JsonObject row = own(s, c.arg("leaveId"), c.accountId);
                int result = row.get("finalResult").getAsInt();
                Date now = new Date();
                if (result == COMPLETED && row.get("isOutSchool").getAsInt() == 1) {
                    row.addProperty("finalResult", GO_OUT);
                    return scanned(s, c, row, gate.get("name").getAsString() + "离校", "同意离校", now);
                }
                if (result == GO_OUT || result == NO_BACK) {
                    boolean late = now.after(parse(row.get("endTime").getAsString()));
                    row.addProperty("finalResult", late ? LATE_COME : COME_BACK);
                    return scanned(s, c, row, gate.get("name").getAsString() + "返校", "同意返校", now);
                }
                return away(s, c.accountId, false, "该请假不能出入校", now);
            }
        });
        // a dorm teacher's code: a leave kept in school ends when the student is back in the dorm
        s.guarded("GET", "leave/v0.1/dorm/{random}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject code = s.find("dormQrCodes", "qrVal", c.param(0));
                if (code == null || !code.get("teacherId").getAsString().equals(c.arg("teacherId"))) {
                    throw PlatformServer.fail(400, "二维码已失效，请重新扫描");
                }
                JsonObject row = own(s, c.arg("leaveId"), c.accountId);
                Date now = new Date();
                if (row.get("finalResult").getAsInt() == COMPLETED && row.get("isOutSchool").getAsInt() == 2) {
                    boolean late = now.after(parse(row.get("endTime").getAsString()));
                    row.addProperty("finalResult", late ? BACK_DORM_TIMEOUT : BACK_DORM);
                    return scanned(s, c, row, "归寝", "已归寝", now);
                }
                return away(s, c.accountId, false, "该请假无需归寝", now);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    /** The caller's leave requests, latest first. */
    private static List<JsonObject> mine(PlatformServer s, String accountId) {
        return HomeRoutes.newestFirst(s.where("leaves", "accountId", accountId));
    }

    /** The account that teaches the class as its head teacher, or null. */
    private static JsonObject headTeacher(PlatformServer s, String classId) {
        for (JsonObject account : s.rows("accounts")) {
            JsonObject teaching = Routes.teaching(account, classId);
            if (teaching != null && teaching.get("headTeacher").getAsBoolean()) {
                return account;
            }
        }
        return null;
    }

    private static JsonObject own(PlatformServer s, PlatformServer.Call c) throws PlatformServer.Failure {
        return own(s, c.param(0), c.accountId);
    }

    /** The caller's own leave request by id; another's or a missing one is not found. */
    private static JsonObject own(PlatformServer s, String leaveId, String accountId) throws PlatformServer.Failure {
        JsonObject row = leaveId == null ? null : s.find("leaves", "leaveId", leaveId);
        if (row == null || !row.get("accountId").getAsString().equals(accountId)) {
            throw PlatformServer.fail(404, "请假记录不存在");
        }
        return row;
    }

    private static JsonObject listItem(JsonObject row) {
        JsonObject item = new JsonObject();
        item.addProperty("leaveId", row.get("leaveId").getAsString());
        item.addProperty("type", row.get("type").getAsInt());
        item.addProperty("finalResult", row.get("finalResult").getAsInt());
        item.addProperty("startTime", row.get("startTime").getAsString());
        item.addProperty("endTime", row.get("endTime").getAsString());
        item.addProperty("startLeave", shortTime(row.get("startTime").getAsString()));
        item.addProperty("endLeave", shortTime(row.get("endTime").getAsString()));
        item.addProperty("duration", duration(row));
        return item;
    }

    /** Records the scan on the request and answers as AskforAwayResp. */
    private static JsonObject scanned(PlatformServer s, PlatformServer.Call c, JsonObject row, String what, String msg, Date now) {
        JsonObject scan = new JsonObject();
        scan.addProperty("what", what);
        scan.addProperty("time", format(now));
        row.getAsJsonArray("scans").add(scan);
        return away(s, c.accountId, true, msg, now);
    }

    private static JsonObject away(PlatformServer s, String accountId, boolean ok, String msg, Date now) {
        JsonObject account = s.find("accounts", "accountId", accountId);
        JsonObject resp = new JsonObject();
        resp.addProperty("result", ok);
        resp.addProperty("msg", msg);
        resp.addProperty("operateTime", format(now));
        resp.addProperty("portrait", account.getAsJsonObject("userInfo").get("photo").getAsString());
        return resp;
    }

    /** The first request is 501. */
    private static long nextId(PlatformServer s) {
        return Math.max(501, s.nextId("leaves", "leaveId"));
    }

    private static int code(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** "1天2小时30分钟", as the app shows a span. */
    private static String duration(JsonObject row) {
        long millis = parse(row.get("endTime").getAsString()).getTime() - parse(row.get("startTime").getAsString()).getTime();
        long minutes = millis / 60000;
        long day = minutes / (24 * 60);
        long hour = minutes % (24 * 60) / 60;
        long minute = minutes % 60;
        return (day == 0 ? "" : day + "天") + (hour == 0 ? "" : hour + "小时") + (minute == 0 ? "" : minute + "分钟");
    }

    private static String shortTime(String time) {
        return time.length() >= 16 ? time.substring(0, 16) : time;
    }

    static Date parse(String time) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat(TIME, Locale.CHINA);
        f.setLenient(false);
        try {
            return f.parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    static String format(Date date) {
        return new SimpleDateFormat(TIME, Locale.CHINA).format(date);
    }
}
