/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): internship sign-in, reports and comments, placements, plans and training.
 * The eschool "company" service (company/v0.1/...). Tables: dgPlacements (a student's placements with their
 * supervising teacher), dgSigns, dgReports (status 1 waiting for the teacher, 2 commented), dgComments,
 * dgGuides (type 1 plans, 2 training; status 1 finished) and dgTrainings (a student's confirmations).
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

final class InternshipRoutes {

    private static final String PREFIX = "company/v0.1/";

    private InternshipRoutes() {
    }

    static void register(final PlatformServer s) {
        // the day's placement and signs (DgSginInfo); no placement gives an empty companyName
        s.guarded("GET", PREFIX + "sign", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String day = c.arg("day");
                if (Routes.isEmpty(day)) {
                    throw PlatformServer.fail(400, "日期不能为空");
                }
                JsonObject placement = placementOn(s, c.accountId, day);
                JsonObject out = new JsonObject();
                JsonArray signs = new JsonArray();
                if (placement != null) {
                    for (String f : new String[]{"address", "companyId", "companyName", "companyPostName", "postId"}) {
                        out.add(f, placement.get(f));
                    }
                    for (JsonObject sign : s.where("dgSigns", "accountId", c.accountId)) {
                        if (sign.get("signTime").getAsString().startsWith(day)) {
                            JsonObject item = new JsonObject();
                            for (String f : new String[]{"id", "address", "remark", "signTime"}) {
                                item.add(f, sign.get(f));
                            }
                            item.addProperty("studentId", c.accountId);
                            signs.add(item);
                        }
                    }
                } else {
                    out.addProperty("companyName", "");
                }
                out.add("signs", signs);
                return out;
            }
        });
        // the days of a month with signs: day = the month's first day; signDate is the day alone
        s.guarded("GET", PREFIX + "sign/dist", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String day = c.arg("day");
                if (Routes.isEmpty(day) || day.length() < 7) {
                    throw PlatformServer.fail(400, "日期不能为空");
                }
                String month = day.substring(0, 7);
                java.util.Map<String, Integer> counts = new java.util.TreeMap<String, Integer>();
                for (JsonObject sign : s.where("dgSigns", "accountId", c.accountId)) {
                    String time = sign.get("signTime").getAsString();
                    if (time.startsWith(month)) {
                        String d = time.substring(8, 10);
                        counts.put(d, counts.containsKey(d) ? counts.get(d) + 1 : 1);
                    }
                }
                JsonArray out = new JsonArray();
                for (java.util.Map.Entry<String, Integer> e : counts.entrySet()) {
                    JsonObject row = new JsonObject();
                    row.addProperty("signDate", e.getKey());
                    row.addProperty("count", e.getValue());
                    out.add(row);
                }
                return out;
            }
        });
        // sign in now at the placement the student is on
        s.guarded("POST", PREFIX + "sign", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                String now = now();
                JsonObject placement = placementOn(s, c.accountId, now.substring(0, 10));
                if (placement == null || !text(body, "companyId").equals(placement.get("companyId").getAsString())) {
                    throw PlatformServer.fail(400, "还没有实习任务");
                }
                if (text(body, "address").isEmpty()) {
                    throw PlatformServer.fail(400, "签到地址不能为空");
                }
                JsonObject sign = new JsonObject();
                sign.addProperty("id", String.valueOf(s.nextId("dgSigns", "id")));
                sign.addProperty("accountId", c.accountId);
                sign.addProperty("companyId", text(body, "companyId"));
                sign.addProperty("postId", text(body, "postId"));
                sign.addProperty("address", text(body, "address"));
                sign.addProperty("remark", text(body, "remark"));
                sign.addProperty("signTime", now);
                s.table("dgSigns").add(sign);
                return Routes.result(true);
            }
        });
        // a sign's remark
        s.guarded("PUT", PREFIX + "sign", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                JsonObject sign = own(s, "dgSigns", text(body, "id"), c.accountId, "签到记录不存在");
                sign.addProperty("remark", text(body, "remark"));
                return Routes.result(true);
            }
        });

        // the student's reports of a type (1 day, 2 week, 3 month), latest first
        s.guarded("GET", PREFIX + "report", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject info = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo");
                List<JsonObject> rows = s.where("dgReports", "accountId", c.accountId);
                JsonArray out = new JsonArray();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    JsonObject row = rows.get(i);
                    if (c.arg("type") == null || row.get("type").getAsString().equals(c.arg("type"))) {
                        JsonObject report = row.deepCopy();
                        report.remove("accountId");
                        report.add("studentName", info.get("name"));
                        report.add("studentPhoto", info.get("photo"));
                        out.add(report);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        s.guarded("POST", PREFIX + "report", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                JsonObject report = new JsonObject();
                report.addProperty("id", String.valueOf(s.nextId("dgReports", "id")));
                report.addProperty("accountId", c.accountId);
                report.addProperty("status", 1);
                report.addProperty("createTime", now());
                write(report, body);
                s.table("dgReports").add(report);
                return Routes.result(true);
            }
        });
        // a report the teacher has not commented on yet
        s.guarded("PUT", PREFIX + "report", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                JsonObject report = own(s, "dgReports", text(body, "id"), c.accountId, "报告不存在");
                if (report.get("status").getAsInt() != 1) {
                    throw PlatformServer.fail(400, "老师已评价，不能修改");
                }
                write(report, body);
                return Routes.result(true);
            }
        });
        // the teachers' comments on a report (TeacherInfo rows)
        s.guarded("GET", PREFIX + "report/comment", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                own(s, "dgReports", c.arg("reportId"), c.accountId, "报告不存在");
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("dgComments")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("reportId").getAsString().equals(c.arg("reportId"))) {
                        out.add(row);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });

        // placements
        s.guarded("GET", PREFIX + "practice/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonArray out = new JsonArray();
                for (JsonObject row : s.where("dgPlacements", "accountId", c.accountId)) {
                    JsonObject item = new JsonObject();
                    for (String f : new String[]{"id", "address", "companyId", "companyName", "companyPostName", "createTime", "endTime", "postId", "practiceStatus", "startTime"}) {
                        item.add(f, row.get(f));
                    }
                    out.add(item);
                }
                return HomeRoutes.page(c, out);
            }
        });
        s.guarded("GET", PREFIX + "practice/detail", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject info = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo");
                for (JsonObject row : s.where("dgPlacements", "accountId", c.accountId)) {
                    if (row.get("companyId").getAsString().equals(c.arg("companyId")) && row.get("postId").getAsString().equals(c.arg("postId"))) {
                        JsonObject detail = row.deepCopy();
                        detail.remove("accountId");
                        detail.addProperty("studentId", c.accountId);
                        detail.add("studentName", info.get("name"));
                        detail.add("studentPhone", info.get("phone"));
                        detail.add("studentIm", info.get("imId"));
                        detail.add("className", info.get("className"));
                        return detail;
                    }
                }
                throw PlatformServer.fail(404, "实习信息不存在");
            }
        });

        // plans (type 1) and training (type 2) of the student's school, with the student's confirmation
        s.guarded("GET", PREFIX + "guide/student", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String school = s.find("accounts", "accountId", c.accountId).get("schoolId").getAsString();
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("dgGuides")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("schoolId").getAsString().equals(school) && row.get("type").getAsString().equals(c.arg("type"))) {
                        JsonObject item = new JsonObject();
                        for (String f : new String[]{"id", "type", "title", "pusher", "createTime", "status"}) {
                            item.add(f, row.get(f));
                        }
                        item.addProperty("url", "http://" + s.host() + row.get("url").getAsString());
                        item.addProperty("trainStatus", confirmation(s, row.get("id").getAsString(), c.accountId));
                        out.add(item);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // confirm taking part in a training
        s.guarded("POST", PREFIX + "train", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                JsonObject guide = s.find("dgGuides", "id", text(body, "guideId"));
                if (guide == null || guide.get("type").getAsInt() != 2) {
                    throw PlatformServer.fail(404, "培训不存在");
                }
                if (guide.get("status").getAsInt() == 1) {
                    throw PlatformServer.fail(400, "培训已结束");
                }
                if (confirmation(s, text(body, "guideId"), c.accountId) == 0) {
                    JsonObject row = new JsonObject();
                    row.addProperty("guideId", text(body, "guideId"));
                    row.addProperty("accountId", c.accountId);
                    row.addProperty("status", body.has("status") ? body.get("status").getAsInt() : 1);
                    s.table("dgTrainings").add(row);
                }
                return Routes.result(true);
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    /** The placement a student is on for a day ("yyyy-MM-dd"), or null. */
    private static JsonObject placementOn(PlatformServer s, String accountId, String day) {
        for (JsonObject row : s.where("dgPlacements", "accountId", accountId)) {
            if (row.get("startTime").getAsString().substring(0, 10).compareTo(day) <= 0
                    && row.get("endTime").getAsString().substring(0, 10).compareTo(day) >= 0) {
                return row;
            }
        }
        return null;
    }

    private static int confirmation(PlatformServer s, String guideId, String accountId) {
        for (JsonObject row : s.where("dgTrainings", "accountId", accountId)) {
            if (row.get("guideId").getAsString().equals(guideId)) {
                return row.get("status").getAsInt();
            }
        }
        return 0;
    }

    /** A report's fields from the body DgSubReportInfo; no text and no picture is refused. */
    private static void write(JsonObject report, JsonObject body) throws PlatformServer.Failure {
        if (text(body, "content").trim().isEmpty() && text(body, "imgUrls").isEmpty()) {
            throw PlatformServer.fail(400, "报告内容不能为空");
        }
        if (!body.has("type") || body.get("type").getAsInt() < 1 || body.get("type").getAsInt() > 3) {
            throw PlatformServer.fail(400, "报告类型错误");
        }
        report.addProperty("type", body.get("type").getAsInt());
        for (String f : new String[]{"reportName", "content", "imgUrls", "startTime", "endTime"}) {
            report.addProperty(f, text(body, f));
        }
    }

    /** A row of the caller's, by id, or a 404. */
    static JsonObject own(PlatformServer s, String table, String id, String accountId, String missing) throws PlatformServer.Failure {
        JsonObject row = id == null ? null : s.find(table, "id", id);
        if (row == null || !row.get("accountId").getAsString().equals(accountId)) {
            throw PlatformServer.fail(404, missing);
        }
        return row;
    }

    static String text(JsonObject body, String field) {
        return body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
