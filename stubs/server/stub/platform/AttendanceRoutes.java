/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): roll calls, attendance records and appeals, class assessment, fees, location sign-in.
 * Appeals (kaoqing appealFlow, table "appeals"): a student's appeal of a late/early/absence record to a teacher, with its steps.
 * Custom attendance (eschool "cusAttn"): the forms a student belongs to (table "cusAttnForms"), the roll calls a
 * teacher's app opens for a form and shows as a QR code (table "cusAttnRollCalls"), and the check-ins the
 * students' scans record (table "cusAttnRecords").
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class AttendanceRoutes {

    /** How long the code a teacher's app shows stays good, in milliseconds. */
    static final long QR_LIFETIME = 10 * 60 * 1000L;

    private AttendanceRoutes() {
    }

    static void register(final PlatformServer s) {
        customAttendance(s);
        myAttendance(s);
        rollCall(s);
        fees(s);
        statistics(s);
        classAssessment(s);
        signIn(s);
        appeals(s);
    }

    // ------------------------------------------------------------------ kaoqing appealFlow: a student's appeal of a late/early/absence record

    /** The appeal's actionType (1 迟到, 2 早退, 3 旷课) by the record's status (1 迟到, 2 缺勤, 3 早退). */
    static final int[][] APPEAL_TYPES = {{1, 1}, {3, 2}, {2, 3}};

    /** The caller's record with the id the leaveAnalyse details give it, as a KaoQinTongJIListDetailsEntity row with the appeal's actionType; null if none. */
    private static JsonObject appealable(PlatformServer s, String accountId, String bizId) {
        for (int[] type : APPEAL_TYPES) {
            for (JsonObject row : analysed(s, accountId, type[0], new long[]{0, Long.MAX_VALUE})) {
                if (row.get("id").getAsString().equals(bizId)) {
                    row.addProperty("actionType", type[1]);
                    return row;
                }
            }
        }
        return null;
    }

    /** An appeal as ErrorKaoQingEntity. */
    private static JsonObject appealRow(JsonObject a) {
        JsonObject row = new JsonObject();
        for (String f : new String[]{"id", "actionTime", "actionType", "className", "classStartTime", "classEndTime", "comments", "createDate", "status"}) {
            row.add(f, a.get(f));
        }
        return row;
    }

    /** The appeal with this id, which only its maker and its approver may see. */
    private static JsonObject appeal(PlatformServer s, PlatformServer.Call c, String field, String value) throws PlatformServer.Failure {
        for (JsonElement e : s.table("appeals")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get(field).getAsString().equals(value)
                    && (a.get("accountId").getAsString().equals(c.accountId) || a.get("approverId").getAsString().equals(c.accountId))) {
                return a;
            }
        }
        throw PlatformServer.fail(404, "申诉记录不存在");
    }

    private static void appeals(final PlatformServer s) {
        // the body is the appeal as a JSON string: {bizId, comments, nextApproverId, nextApproverName}
        s.guarded("POST", "appealFlow/v0.1/addFlow", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonElement sent = com.google.gson.JsonParser.parseString(c.body);
                JsonObject body = sent.isJsonPrimitive() ? com.google.gson.JsonParser.parseString(sent.getAsString()).getAsJsonObject() : sent.getAsJsonObject();
                String comments = body.has("comments") && !body.get("comments").isJsonNull() ? body.get("comments").getAsString().trim() : "";
                if (comments.isEmpty()) {
                    throw PlatformServer.fail(400, "请填写申诉理由");
                }
                JsonObject record = body.has("bizId") && !body.get("bizId").isJsonNull() ? appealable(s, c.accountId, body.get("bizId").getAsString()) : null;
                if (record == null) {
                    throw PlatformServer.fail(400, "考勤记录不存在");
                }
                JsonObject approver = body.has("nextApproverId") && !body.get("nextApproverId").isJsonNull()
                        ? s.find("teachers", "accountId", body.get("nextApproverId").getAsString()) : null;
                if (approver == null) {
                    throw PlatformServer.fail(400, "请选择下一级审批人");
                }
                for (JsonElement e : s.table("appeals")) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("bizId").getAsString().equals(record.get("id").getAsString()) && a.get("status").getAsInt() <= 2) {
                        throw PlatformServer.fail(400, "该考勤记录已在申诉中");
                    }
                }
                Date now = new Date();
                JsonObject account = s.find("accounts", "accountId", c.accountId);
                JsonObject appeal = new JsonObject();
                appeal.addProperty("id", String.valueOf(9001 + s.table("appeals").size()));
                appeal.addProperty("bizId", record.get("id").getAsString());
                appeal.addProperty("accountId", c.accountId);
                appeal.addProperty("actionType", record.get("actionType").getAsString());
                appeal.addProperty("actionTime", LeaveRoutes.format(new Date(record.get("actionTimeLong").getAsLong())).substring(0, 16));
                appeal.addProperty("className", record.get("className").getAsString());
                appeal.addProperty("classStartTime", record.get("classStartTime").getAsString());
                appeal.addProperty("classEndTime", record.get("classEndTime").getAsString());
                appeal.addProperty("comments", comments);
                appeal.addProperty("createDate", LeaveRoutes.format(now));
                appeal.addProperty("createTime", now.getTime());
                appeal.addProperty("status", 1);
                appeal.addProperty("approverId", approver.get("accountId").getAsString());
                // the steps: the maker's submission, then the approver's review (1 待审核)
                JsonArray steps = new JsonArray();
                steps.add(step(account.getAsJsonObject("userInfo").get("name").getAsString(), account.getAsJsonObject("userInfo").get("className").getAsString(),
                        LeaveRoutes.format(now), "4"));
                steps.add(step(approver.get("name").getAsString(), approver.get("groupName").getAsString(), "", "1"));
                appeal.add("steps", steps);
                s.table("appeals").add(appeal);
                return Routes.result(true);
            }
        });
        // the caller's appeals of the statuses asked (statuss, repeated), made within start..end, latest first
        s.guarded("GET", "appealFlow/v0.1/qryCreaterFlows", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                List<String> statuses = new ArrayList<String>();
                String query = c.exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    if (pair.startsWith("statuss=")) {
                        statuses.add(pair.substring(8));
                    }
                }
                long[] span = span(c);
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement e : s.table("appeals")) {
                    JsonObject a = e.getAsJsonObject();
                    long at = a.get("createTime").getAsLong();
                    if (a.get("accountId").getAsString().equals(c.accountId) && (statuses.isEmpty() || statuses.contains(a.get("status").getAsString()))
                            && at >= span[0] && at <= span[1]) {
                        rows.add(a);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong());
                    }
                });
                JsonArray out = new JsonArray();
                for (JsonObject a : rows) {
                    out.add(appealRow(a));
                }
                return HomeRoutes.page(c, out);
            }
        });
        s.guarded("GET", "appealFlow/v0.1/detail/{flowId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                return appealRow(appeal(s, c, "id", c.param(0)));
            }
        });
        // the latest appeal of a record
        s.guarded("GET", "appealFlow/v0.1/appeal/{bizId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject latest = null;
                for (JsonElement e : s.table("appeals")) {
                    JsonObject a = e.getAsJsonObject();
                    if (a.get("bizId").getAsString().equals(c.param(0)) && a.get("accountId").getAsString().equals(c.accountId)) {
                        latest = a;
                    }
                }
                if (latest == null) {
                    throw PlatformServer.fail(404, "申诉记录不存在");
                }
                return appealRow(latest);
            }
        });
        s.guarded("GET", "appealFlow/v0.1/getStepByFlow/{flowId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                return appeal(s, c, "id", c.param(0)).getAsJsonArray("steps");
            }
        });
    }

    private static JsonObject step(String name, String group, String time, String status) {
        JsonObject step = new JsonObject();
        step.addProperty("curApproverName", name);
        step.addProperty("groupName", group);
        step.addProperty("approveTime", time);
        step.addProperty("advise", "");
        step.addProperty("status", status);
        return step;
    }

    // ------------------------------------------------------------------ tenthousand student/sign: daily sign-in by location

    /** A day as "yyyy-MM-dd" from "yyyy-M-d[ ...]"; "" when there is none. */
    static String day(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        String[] parts = value.trim().split("[ T]")[0].split("-");
        if (parts.length != 3) {
            return "";
        }
        return String.format(java.util.Locale.CHINA, "%s-%02d-%02d", parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private static void signIn(final PlatformServer s) {
        // the school's daily sign-in windows (header schoolId)
        s.guarded("GET", "student/sign/config", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("signWindows")) {
                    if (e.getAsJsonObject().get("schoolId").getAsString().equals(c.header("schoolId"))) {
                        JsonObject w = new JsonObject();
                        w.addProperty("signConfigStart", e.getAsJsonObject().get("start").getAsString());
                        w.addProperty("signConfigEnd", e.getAsJsonObject().get("end").getAsString());
                        out.add(w);
                    }
                }
                return out;
            }
        });
        // a sign-in in the window open now, from where the phone is
        s.guarded("POST", "student/sign", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                String lng = body.has("longitude") && !body.get("longitude").isJsonNull() ? body.get("longitude").getAsString() : "";
                String lat = body.has("latitude") && !body.get("latitude").isJsonNull() ? body.get("latitude").getAsString() : "";
                if (lng.isEmpty() || lat.isEmpty()) {
                    throw PlatformServer.fail(400, "未获取到当前位置，请稍后再签到");
                }
                String now = LeaveRoutes.format(new Date());
                int index = 0;
                int i = 0;
                for (JsonElement e : s.table("signWindows")) {
                    JsonObject w = e.getAsJsonObject();
                    if (w.get("schoolId").getAsString().equals(c.header("schoolId"))) {
                        i++;
                        String time = now.substring(11);
                        if (time.compareTo(w.get("start").getAsString()) >= 0 && time.compareTo(w.get("end").getAsString()) <= 0) {
                            index = i;
                        }
                    }
                }
                if (index == 0) {
                    throw PlatformServer.fail(400, "当前不在签到时间段内");
                }
                for (JsonElement e : s.table("signRecords")) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("accountId").getAsString().equals(c.accountId) && r.get("date").getAsString().equals(now.substring(0, 10))
                            && r.get("signIndex").getAsInt() == index) {
                        throw PlatformServer.fail(400, "本时间段已签到");
                    }
                }
                JsonObject record = new JsonObject();
                record.addProperty("accountId", c.accountId);
                record.addProperty("signIndex", index);
                record.addProperty("date", now.substring(0, 10));
                record.addProperty("time", now.substring(11));
                record.addProperty("address", body.has("outsidePosition") && !body.get("outsidePosition").isJsonNull() ? body.get("outsidePosition").getAsString() : "");
                record.addProperty("longitude", lng);
                record.addProperty("latitude", lat);
                record.addProperty("status", 1);
                s.table("signRecords").add(record);
                return Routes.result(true);
            }
        });
        // the caller's sign-ins from begin to date (days, "yyyy-MM-dd" first), latest first
        s.guarded("GET", "student/sign", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String begin = day(c.arg("begin"));
                String end = day(c.arg("date"));
                List<JsonObject> rows = new ArrayList<JsonObject>();
                for (JsonElement e : s.table("signRecords")) {
                    JsonObject r = e.getAsJsonObject();
                    String day = r.get("date").getAsString();
                    if (r.get("accountId").getAsString().equals(c.accountId)
                            && (begin.isEmpty() || day.compareTo(begin) >= 0)
                            && (end.isEmpty() || day.compareTo(end) <= 0)) {
                        rows.add(r);
                    }
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return (b.get("date").getAsString() + b.get("time").getAsString()).compareTo(a.get("date").getAsString() + a.get("time").getAsString());
                    }
                });
                JsonArray out = new JsonArray();
                for (JsonObject r : rows) {
                    JsonObject row = new JsonObject();
                    for (String f : new String[]{"signIndex", "date", "time", "address", "status"}) {
                        row.add(f, r.get(f));
                    }
                    out.add(row);
                }
                return HomeRoutes.page(c, out);
            }
        });
    }

    // ------------------------------------------------------------------ class assessment (bpm class/audit, uc classes)

    private static void classAssessment(final PlatformServer s) {
        // the school's classes, by name keyword
        s.guarded("GET", "uc/v0.1/classes", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String school = s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                String keyword = c.arg("keyword");
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("classes")) {
                    JsonObject clazz = e.getAsJsonObject();
                    if (clazz.get("schoolId").getAsString().equals(school) && (keyword == null || clazz.get("className").getAsString().contains(keyword))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("classId", clazz.get("classId").getAsString());
                        row.addProperty("className", clazz.get("className").getAsString());
                        row.addProperty("num", roster(s, clazz.get("classId").getAsString()).size());
                        row.addProperty("headTeacherFlag", 0);
                        out.add(row);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // the assessment types (parent "0") or a type's items, of the school in the schoolId header
        s.guarded("GET", "class/audit/type/item/{id}.json", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("classAuditItems")) {
                    JsonObject item = e.getAsJsonObject();
                    if (item.get("parentId").getAsString().equals(c.param(0)) && item.get("schoolId").getAsString().equals(c.header("schoolId"))) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", item.get("id").getAsString());
                        row.addProperty("name", item.get("name").getAsString());
                        row.addProperty("icon", "");
                        row.addProperty("score", item.get("score").getAsString());
                        out.add(row);
                    }
                }
                return out;
            }
        });
        // whether the caller may assess classes
        s.guarded("GET", "class/audit/user/permission.json", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                boolean may = s.find("classAuditors", "accountId", c.accountId) != null;
                JsonObject out = new JsonObject();
                out.addProperty("success", may);
                out.addProperty("msg", may ? "" : "未拥有考核权限");
                out.addProperty("data", may ? "1" : "0");
                return out;
            }
        });
        s.guarded("POST", "class/audit/record.json", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                if (s.find("classAuditors", "accountId", c.accountId) == null) {
                    throw PlatformServer.fail(403, "未拥有考核权限");
                }
                JsonObject body = c.json();
                JsonObject item = s.find("classAuditItems", "id", body.get("itemId").getAsString());
                if (item == null || !item.get("parentId").getAsString().equals(body.get("parentId").getAsString())) {
                    throw PlatformServer.fail(400, "请选择考核项");
                }
                if (s.find("classes", "classId", body.get("classId").getAsString()) == null) {
                    throw PlatformServer.fail(400, "班级不存在");
                }
                JsonObject record = body.deepCopy();
                record.addProperty("operatorId", c.accountId);
                record.addProperty("createTime", LeaveRoutes.format(new Date()));
                s.table("classAudits").add(record);
                return Routes.result(true);
            }
        });
    }

    // ------------------------------------------------------------------ kaoqing leaveAnalyse: statistics computed from the records

    /** The detail paths by kind, and the record status each counts (leave: the granted leave requests). */
    static final String[][] ANALYSE = {{"myLateDetails", "1"}, {"myEarlyDetails", "3"}, {"myAbsenseDetails", "2"}, {"myLeaveDetails", "5"}};

    private static void statistics(final PlatformServer s) {
        s.guarded("GET", "leaveAnalyse/myStatistic", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject account = s.find("accounts", "accountId", c.accountId);
                long[] span = span(c);
                JsonObject out = new JsonObject();
                out.addProperty("accountId", c.accountId);
                out.addProperty("accountName", account.getAsJsonObject("userInfo").get("name").getAsString());
                out.addProperty("groupClassName", account.getAsJsonObject("userInfo").get("className").getAsString());
                out.addProperty("lateCount", String.valueOf(analysed(s, c.accountId, 1, span).size()));
                out.addProperty("earlyCount", String.valueOf(analysed(s, c.accountId, 3, span).size()));
                out.addProperty("absenseCount", String.valueOf(analysed(s, c.accountId, 2, span).size()));
                out.addProperty("leaveCount", String.valueOf(analysed(s, c.accountId, LEAVE_STATUS, span).size()));
                return out;
            }
        });
        for (final String[] kind : ANALYSE) {
            s.guarded("GET", "leaveAnalyse/" + kind[0], new PlatformServer.Handler() {
                @Override
                public Object handle(PlatformServer.Call c) throws Exception {
                    String who = c.arg("accountId") == null || c.arg("accountId").isEmpty() ? c.accountId : c.arg("accountId");
                    if (!who.equals(c.accountId)) {
                        throw PlatformServer.fail(403, "只能查看自己的考勤");
                    }
                    JsonArray rows = new JsonArray();
                    for (JsonObject row : analysed(s, who, Integer.parseInt(kind[1]), span(c))) {
                        row.addProperty("xuHao", String.valueOf(rows.size() + 1));
                        rows.add(row);
                    }
                    return HomeRoutes.page(c, rows);
                }
            });
        }
    }

    /** The start and end (milliseconds) the call asks about; without them, everything. */
    private static long[] span(PlatformServer.Call c) {
        long start = 0;
        long end = Long.MAX_VALUE;
        try {
            if (c.arg("start") != null && !c.arg("start").isEmpty() && Long.parseLong(c.arg("start")) > 0) {
                start = Long.parseLong(c.arg("start"));
            }
            if (c.arg("end") != null && !c.arg("end").isEmpty() && Long.parseLong(c.arg("end")) > 0) {
                end = Long.parseLong(c.arg("end"));
            }
        } catch (NumberFormatException e) {
            // an unreadable bound doesn't limit
        }
        return new long[]{start, end};
    }

    /** A student's records of a status within the span, as KaoQinTongJIListDetailsEntity rows. */
    static List<JsonObject> analysed(PlatformServer s, String accountId, int status, long[] span) {
        String name = s.find("accounts", "accountId", accountId).getAsJsonObject("userInfo").get("name").getAsString();
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (status == LEAVE_STATUS) {
            for (JsonElement e : s.table("leaves")) {
                JsonObject leave = e.getAsJsonObject();
                int result = leave.get("finalResult").getAsInt();
                long at = LeaveRoutes.parse(leave.get("startTime").getAsString()).getTime();
                if (leave.get("accountId").getAsString().equals(accountId) && (result == LeaveRoutes.COMPLETED || result >= LeaveRoutes.GO_OUT)
                        && at >= span[0] && at <= span[1]) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", leave.get("leaveId").getAsString());
                    row.addProperty("accountName", name);
                    row.addProperty("actionTimeLong", at);
                    // minutes, which the app shows as days, hours and minutes
                    row.addProperty("absentLen", (LeaveRoutes.parse(leave.get("endTime").getAsString()).getTime() - at) / 60000L);
                    row.addProperty("ayalyseType", leave.get("type").getAsInt() == 1 ? "病假" : "事假");
                    row.addProperty("status", "已批准");
                    out.add(row);
                }
            }
            return out;
        }
        for (JsonElement e : s.table("attendanceRecords")) {
            JsonObject r = e.getAsJsonObject();
            String[] lesson = lesson(r.get("lessonNo").getAsString());
            long at = LeaveRoutes.parse(r.get("date").getAsString() + " " + lesson[0] + ":00").getTime();
            if (r.get("studentId").getAsString().equals(accountId) && r.get("status").getAsInt() == status && at >= span[0] && at <= span[1]) {
                JsonObject row = new JsonObject();
                row.addProperty("id", r.get("date").getAsString() + "-" + r.get("lessonNo").getAsString());
                row.addProperty("accountName", name);
                row.addProperty("className", r.get("courseName").getAsString());
                row.addProperty("classStartTime", lesson[0]);
                row.addProperty("classEndTime", lesson[1]);
                row.addProperty("actionTimeLong", at);
                row.addProperty("absentLen", (LeaveRoutes.parse(r.get("date").getAsString() + " " + lesson[1] + ":00").getTime() - at) / 60000L);
                row.addProperty("ayalyseType", RECORD_STATUSES[status]);
                row.addProperty("status", RECORD_STATUSES[status]);
                out.add(row);
            }
        }
        return out;
    }

    /** The start and end time of a record's lessons ("3-4" or "3"). */
    private static String[] lesson(String lessonNo) {
        String[] keys = lessonNo.split("-");
        String first = keys[0];
        String last = keys[keys.length - 1];
        String start = "08:00";
        String end = "08:45";
        for (String[] l : TIMETABLE) {
            if (l[0].equals(first)) {
                start = l[2];
            }
            if (l[0].equals(last)) {
                end = l[3];
            }
        }
        return new String[]{start, end};
    }

    // ------------------------------------------------------------------ uc: the fee bill; the bank's e-pay page

    private static void fees(final PlatformServer s) {
        // the school's semesters, the current one first
        s.guarded("GET", "uc/v0.1/semester", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String school = s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("semesters")) {
                    JsonObject sem = e.getAsJsonObject();
                    if (sem.get("schoolId").getAsString().equals(school)) {
                        JsonObject row = new JsonObject();
                        row.addProperty("id", sem.get("id").getAsString());
                        row.addProperty("name", sem.get("name").getAsString());
                        if (sem.get("current").getAsBoolean()) {
                            JsonArray first = new JsonArray();
                            first.add(row);
                            first.addAll(out);
                            out = first;
                        } else {
                            out.add(row);
                        }
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // a student's bill of a semester, in cents: the items, reductions, what was paid, the books' settlement
        s.guarded("GET", "uc/v0.2/pay/one/{studentId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                if (!c.param(0).equals(c.accountId)) {
                    throw PlatformServer.fail(403, "只能查看自己的缴费信息");
                }
                JsonObject bill = null;
                for (JsonElement e : s.table("feeBills")) {
                    JsonObject b = e.getAsJsonObject();
                    if (b.get("studentId").getAsString().equals(c.param(0)) && b.get("semesterId").getAsString().equals(c.arg("semesterId"))) {
                        bill = b;
                    }
                }
                if (bill == null) {
                    throw PlatformServer.fail(404, "本学期暂无缴费信息");
                }
                double receivable = 0;
                JsonArray infos = new JsonArray();
                for (JsonElement e : bill.getAsJsonArray("items")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("projectName", e.getAsJsonObject().get("name").getAsString());
                    item.addProperty("receivableMoney", e.getAsJsonObject().get("cents").getAsString());
                    receivable += e.getAsJsonObject().get("cents").getAsDouble();
                    infos.add(item);
                }
                double credit = bill.get("creditCents").getAsDouble();
                double paid = 0;
                for (JsonElement e : bill.getAsJsonArray("payments")) {
                    paid += e.getAsJsonObject().get("cents").getAsDouble();
                }
                JsonObject out = new JsonObject();
                out.addProperty("receivableMoney", receivable);
                out.addProperty("creditMoneys", credit);
                out.addProperty("pays", paid);
                out.addProperty("booksFee", bill.get("booksFeeCents").getAsDouble());
                out.addProperty("receivableBooksMoney", bill.get("booksOwedYuan").getAsDouble());
                out.addProperty("settleType", bill.get("settleType").getAsString());
                // 1 paid in full, 0 nothing paid yet, 2 paid in part (owing)
                out.addProperty("payStatus", paid >= receivable - credit ? "1" : paid == 0 ? "0" : "2");
                out.add("infos", infos);
                return out;
            }
        });
    }

    // ------------------------------------------------------------------ class roll call by an authorised student

    /** A day's lessons: sectionKey, period (1 上午, 2 下午, 3 晚上) and its times. */
    static final String[][] TIMETABLE = {
            {"1", "1", "08:00", "08:45"}, {"2", "1", "08:55", "09:40"}, {"3", "1", "10:00", "10:45"}, {"4", "1", "10:55", "11:40"},
            {"5", "2", "14:00", "14:45"}, {"6", "2", "14:55", "15:40"}, {"7", "2", "16:00", "16:45"}, {"8", "2", "16:55", "17:40"},
            {"9", "3", "19:00", "19:45"}, {"10", "3", "19:55", "20:40"}};
    static final String[] PERIODS = {null, "上午", "下午", "晚上"};
    /** The roll call's marks, as the form fields name them, and the record status each gives. */
    static final String[] MARKS = {"late", "absence", "leaveEarly"};
    static final int[] MARK_STATUS = {1, 2, 3};

    private static void rollCall(final PlatformServer s) {
        s.guarded("GET", "uc/v0.1/classAttendanceStatus/authorization/validate", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                return Routes.result(s.find("rollCallAuthorized", "accountId", c.accountId) != null);
            }
        });
        // the class's students, those with an account here first
        s.guarded("GET", "uc/v0.1/classes/{classId}/students", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                return HomeRoutes.page(c, roster(s, c.param(0)));
            }
        });
        // the teachers of the caller's school
        s.guarded("GET", "uc/v0.1/teachers/{accountId}/contacts", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String school = s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("teachers")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.get("schoolId").getAsString().equals(school)) {
                        JsonObject man = new JsonObject();
                        for (String f : new String[]{"accountId", "name", "phone", "photo", "imId", "sex", "groupName", "headTeacher", "leader"}) {
                            man.add(f, t.get(f));
                        }
                        out.add(man);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // the day's periods and lessons; the lesson going on now is current
        s.guarded("GET", "attendance/v0.1/classes/{classId}/date/{date}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.CHINA).format(new Date());
                JsonArray out = new JsonArray();
                for (int period = 1; period < PERIODS.length; period++) {
                    JsonObject slot = new JsonObject();
                    slot.addProperty("timeSlot", period);
                    slot.addProperty("timeSlotName", PERIODS[period]);
                    JsonArray sections = new JsonArray();
                    for (String[] lesson : TIMETABLE) {
                        if (Integer.parseInt(lesson[1]) == period) {
                            JsonObject section = new JsonObject();
                            section.addProperty("sectionKey", Integer.parseInt(lesson[0]));
                            section.addProperty("sectionId", c.param(0) + "-" + c.param(1) + "-" + lesson[0]);
                            boolean current = now.compareTo(c.param(1) + " " + lesson[2]) >= 0 && now.compareTo(c.param(1) + " " + lesson[3]) <= 0;
                            section.addProperty("current", current ? 1 : 0);
                            sections.add(section);
                        }
                    }
                    slot.add("sections", sections);
                    out.add(slot);
                }
                return out;
            }
        });
        // a lesson's marks: done once a roll call was handed in; leave comes from the granted leave requests
        s.guarded("GET", "attendance/v0.1/classes/{classId}/date/{date}/lessons/{lessonNo}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String classId = c.param(0);
                String date = c.param(1);
                int lesson = Integer.parseInt(c.param(2));
                JsonObject done = null;
                for (JsonElement e : s.table("rollCalls")) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("classId").getAsString().equals(classId) && r.get("date").getAsString().equals(date) && r.get("lessonNo").getAsInt() == lesson) {
                        done = r;
                    }
                }
                JsonObject out = new JsonObject();
                out.addProperty("done", done == null ? 0 : 1);
                out.addProperty("teacherId", done == null ? "" : done.get("teacherId").getAsString());
                String teacherName = "";
                if (done != null && s.find("teachers", "accountId", done.get("teacherId").getAsString()) != null) {
                    teacherName = s.find("teachers", "accountId", done.get("teacherId").getAsString()).get("name").getAsString();
                }
                out.addProperty("teacherName", teacherName);
                for (int m = 0; m < MARKS.length; m++) {
                    JsonArray ids = new JsonArray();
                    for (JsonElement e : s.table("attendanceRecords")) {
                        JsonObject r = e.getAsJsonObject();
                        if (r.get("classId").getAsString().equals(classId) && r.get("date").getAsString().equals(date)
                                && r.get("lessonNo").getAsString().equals(String.valueOf(lesson)) && r.get("status").getAsInt() == MARK_STATUS[m]) {
                            ids.add(r.get("studentId").getAsString());
                        }
                    }
                    out.add(MARKS[m], ids);
                }
                out.add("punish", done == null ? new JsonArray() : done.get("punish"));
                JsonArray leave = new JsonArray();
                for (JsonElement e : roster(s, classId)) {
                    String id = e.getAsJsonObject().get("id").getAsString();
                    if (onLeave(s, id, date)) {
                        leave.add(id);
                    }
                }
                out.add("leave", leave);
                return out;
            }
        });
        // hands in a lesson's roll call: each mark becomes the student's attendance record of that lesson
        s.guarded("POST", "attendance/v0.1/status", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String classId = c.arg("classId");
                String date = c.arg("date");
                String lesson = c.arg("lessonNo");
                if (s.find("rollCallAuthorized", "accountId", c.accountId) == null) {
                    throw PlatformServer.fail(403, "你尚未被授权点名");
                }
                if (s.find("teachers", "accountId", c.arg("teacherId")) == null) {
                    throw PlatformServer.fail(400, "请选择任课老师");
                }
                for (JsonElement e : s.table("rollCalls")) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("classId").getAsString().equals(classId) && r.get("date").getAsString().equals(date) && r.get("lessonNo").getAsString().equals(lesson)) {
                        throw PlatformServer.fail(400, "本节课已点名");
                    }
                }
                JsonObject call = new JsonObject();
                call.addProperty("classId", classId);
                call.addProperty("date", date);
                call.addProperty("lessonNo", Integer.parseInt(lesson));
                call.addProperty("teacherId", c.arg("teacherId"));
                call.addProperty("takenBy", c.accountId);
                call.add("punish", list(formAll(c, "punish")));
                s.table("rollCalls").add(call);
                JsonObject teacher = s.find("teachers", "accountId", c.arg("teacherId"));
                for (int m = 0; m < MARKS.length; m++) {
                    for (String id : formAll(c, MARKS[m])) {
                        JsonObject r = new JsonObject();
                        r.addProperty("studentId", id);
                        r.addProperty("classId", classId);
                        r.addProperty("date", date);
                        r.addProperty("lessonNo", lesson);
                        r.addProperty("courseName", teacher.get("course").getAsString());
                        r.addProperty("teacherId", c.arg("teacherId"));
                        r.addProperty("status", MARK_STATUS[m]);
                        r.addProperty("takenBy", c.accountId);
                        s.table("attendanceRecords").add(r);
                    }
                }
                return Routes.result(true);
            }
        });
    }

    /** The students of a class (StudentData): accounts of the class, then the class's other students. */
    static JsonArray roster(PlatformServer s, String classId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.table("accounts")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject info = a.getAsJsonObject("userInfo");
            if (info.has("classId") && info.get("classId").getAsString().equals(classId)) {
                JsonObject st = new JsonObject();
                st.addProperty("id", a.get("accountId").getAsString());
                st.addProperty("accountId", a.get("accountId").getAsString());
                st.addProperty("name", info.get("name").getAsString());
                st.addProperty("photo", info.get("photo").getAsString());
                st.addProperty("sex", info.get("sex").getAsInt());
                out.add(st);
            }
        }
        for (JsonElement e : s.table("classStudents")) {
            if (e.getAsJsonObject().get("classId").getAsString().equals(classId)) {
                JsonObject st = e.getAsJsonObject().deepCopy();
                st.remove("classId");
                out.add(st);
            }
        }
        return out;
    }

    /** Whether a granted leave request of the student covers the day. */
    static boolean onLeave(PlatformServer s, String studentId, String date) {
        for (JsonElement e : s.table("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            int result = leave.get("finalResult").getAsInt();
            if (leave.get("accountId").getAsString().equals(studentId) && (result == LeaveRoutes.COMPLETED || result >= LeaveRoutes.GO_OUT)
                    && leave.get("startTime").getAsString().substring(0, 10).compareTo(date) <= 0
                    && leave.get("endTime").getAsString().substring(0, 10).compareTo(date) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Every value of a repeated form field (a List<String> field), in order. */
    static List<String> formAll(PlatformServer.Call c, String name) {
        List<String> out = new ArrayList<String>();
        if (c.body == null || c.body.isEmpty()) {
            return out;
        }
        for (String pair : c.body.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq > 0 && java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                    out.add(java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    private static JsonArray list(List<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) {
            out.add(v);
        }
        return out;
    }

    // ------------------------------------------------------------------ eschool studentAttend: my attendance by month

    /** The statuses of a lesson's attendance record (table "attendanceRecords"); 5 is leave, from the leave requests. */
    static final String[] RECORD_STATUSES = {"正常", "迟到", "缺勤", "早退", "未打卡", "请假"};
    static final int LEAVE_STATUS = 5;

    private static void myAttendance(final PlatformServer s) {
        // a month's counts ("yyyy-MM"), one per status that isn't 正常
        s.guarded("GET", "studentAttend/v0.1/statistic", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String month = month(c.arg("date"));
                JsonArray out = new JsonArray();
                for (int status = 1; status < RECORD_STATUSES.length; status++) {
                    JsonObject n = new JsonObject();
                    n.addProperty("status", status);
                    n.addProperty("name", RECORD_STATUSES[status]);
                    n.addProperty("count", monthRows(s, c.accountId, month, status).size());
                    out.add(n);
                }
                return out;
            }
        });
        s.guarded("GET", "studentAttend/v0.1/date/{date}/status/{status}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                int status;
                try {
                    status = Integer.parseInt(c.param(1));
                } catch (NumberFormatException e) {
                    status = -1;
                }
                if (status < 1 || status >= RECORD_STATUSES.length) {
                    throw PlatformServer.fail(400, "考勤状态错误：" + c.param(1));
                }
                return monthRows(s, c.accountId, month(c.param(0)), status);
            }
        });
    }

    private static String month(String date) throws PlatformServer.Failure {
        if (date == null || !date.matches("\\d{4}-\\d{2}")) {
            throw PlatformServer.fail(400, "月份格式错误：" + date);
        }
        return date;
    }

    /** A student's rows of a month and status as StudentAttend: lessons from the records, leave from the approved leave requests. */
    static JsonArray monthRows(PlatformServer s, String accountId, String month, int status) {
        JsonArray out = new JsonArray();
        if (status == LEAVE_STATUS) {
            for (JsonElement e : s.table("leaves")) {
                JsonObject leave = e.getAsJsonObject();
                int result = leave.get("finalResult").getAsInt();
                boolean granted = result == LeaveRoutes.COMPLETED || result >= LeaveRoutes.GO_OUT;
                if (leave.get("accountId").getAsString().equals(accountId) && granted
                        && leave.get("startTime").getAsString().startsWith(month)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("firstRow", leave.get("type").getAsInt() == 1 ? "病假" : "事假");
                    row.addProperty("secondRow", leave.get("startTime").getAsString().substring(0, 16) + " 至 "
                            + leave.get("endTime").getAsString().substring(0, 16));
                    row.addProperty("leaveId", leave.get("leaveId").getAsString());
                    out.add(row);
                }
            }
            return out;
        }
        for (JsonElement e : s.table("attendanceRecords")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("studentId").getAsString().equals(accountId) && r.get("status").getAsInt() == status
                    && r.get("date").getAsString().startsWith(month)) {
                JsonObject row = new JsonObject();
                row.addProperty("firstRow", r.get("courseName").getAsString() + "（第" + r.get("lessonNo").getAsString() + "节）");
                row.addProperty("secondRow", r.get("date").getAsString());
                row.addProperty("leaveId", "");
                out.add(row);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ eschool cusAttn: QR-scan attendance

    private static void customAttendance(final PlatformServer s) {
        // the forms whose roll the caller's class is in
        s.guarded("GET", "cusAttn/v0.1/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject account = s.find("accounts", "accountId", c.accountId);
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("cusAttnForms")) {
                    if (member(e.getAsJsonObject(), account)) {
                        JsonObject form = new JsonObject();
                        form.addProperty("id", e.getAsJsonObject().get("id").getAsString());
                        form.addProperty("name", e.getAsJsonObject().get("name").getAsString());
                        out.add(form);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // a form's check-ins of one student, by status type (0 all), in a time span
        s.guarded("GET", "cusAttn/v0.1/record", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray out = new JsonArray();
                for (JsonObject record : records(s, c, c.arg("id"), statusOf(c.arg("status")))) {
                    JsonObject account = s.find("accounts", "accountId", record.get("userId").getAsString());
                    JsonObject user = account.getAsJsonObject("userInfo");
                    JsonObject row = new JsonObject();
                    row.addProperty("id", record.get("id").getAsString());
                    row.addProperty("photo", user.get("photo").getAsString());
                    row.addProperty("name", user.get("name").getAsString());
                    row.addProperty("studNo", user.get("studNo").getAsString());
                    row.addProperty("className", user.get("className").getAsString());
                    row.addProperty("userId", record.get("userId").getAsString());
                    row.addProperty("status", record.get("status").getAsString());
                    row.addProperty("rgb", "正常".equals(record.get("status").getAsString()) ? "#00c853" : "#ef4219");
                    row.addProperty("createTime", record.get("createTime").getAsString());
                    row.addProperty("address", record.get("address").getAsString());
                    out.add(row);
                }
                return HomeRoutes.page(c, out);
            }
        });
        // the status tabs with their counts: 全部 first
        s.guarded("GET", "cusAttn/v0.1/{id}/count", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray out = new JsonArray();
                for (int type = 0; type < STATUSES.length; type++) {
                    JsonObject tab = new JsonObject();
                    tab.addProperty("type", type);
                    tab.addProperty("status", type == 0 ? "全部" : STATUSES[type]);
                    tab.addProperty("count", records(s, c, c.param(0), type == 0 ? null : STATUSES[type]).size());
                    out.add(tab);
                }
                return out;
            }
        });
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

    /** A check-in's status by type; type 0 is every status. */
    static final String[] STATUSES = {null, "正常", "迟到"};

    private static String statusOf(String type) throws PlatformServer.Failure {
        try {
            int t = type == null ? 0 : Integer.parseInt(type);
            return t <= 0 || t >= STATUSES.length ? null : STATUSES[t];
        } catch (NumberFormatException e) {
            throw PlatformServer.fail(400, "考勤状态错误：" + type);
        }
    }

    /** A form's check-ins, of the userId asked for (else the caller), of a status (null: any), within startTime..endTime if given; latest first. */
    private static List<JsonObject> records(PlatformServer s, PlatformServer.Call c, String formId, String status) {
        String userId = c.arg("userId") == null || c.arg("userId").isEmpty() ? c.accountId : c.arg("userId");
        String from = c.arg("startTime");
        String to = c.arg("endTime");
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : s.table("cusAttnRecords")) {
            JsonObject r = e.getAsJsonObject();
            String time = r.get("createTime").getAsString();
            if (r.get("formId").getAsString().equals(formId) && r.get("userId").getAsString().equals(userId)
                    && (status == null || status.equals(r.get("status").getAsString()))
                    && (from == null || from.isEmpty() || time.compareTo(from) >= 0)
                    && (to == null || to.isEmpty() || time.compareTo(to) <= 0)) {
                out.add(r);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString());
            }
        });
        return out;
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
