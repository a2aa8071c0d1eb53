/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): job offers and applications, campus information, new-student registration.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class OfferRoutes {

    private static final String[] JOB_FIELDS = {"jobId", "title", "date", "companyName", "salary", "county", "loc", "desc", "requires", "hiringNum", "endDate", "tags"};

    private OfferRoutes() {
    }

    static void register(final PlatformServer s) {
        jobs(s);
        welcome(s);
    }

    // ------------------------------------------------------------------ eschool jobs: offers and applications

    private static void jobs(final PlatformServer s) {
        // the offers of the caller's school in one category (1 兼职, 2 实习, 3 就业), newest first
        s.guarded("GET", "jobs/v0.1/m", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String category = c.arg("category");
                String school = schoolOf(s, c.accountId);
                JsonArray rows = new JsonArray();
                for (JsonElement e : s.table("jobs")) {
                    JsonObject job = e.getAsJsonObject();
                    if (job.get("schoolId").getAsString().equals(school) && job.get("category").getAsString().equals(category)) {
                        rows.add(job(s, job, c.accountId));
                    }
                }
                JsonArray newest = new JsonArray();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    newest.add(rows.get(i));
                }
                return HomeRoutes.page(c, newest);
            }
        });
        s.guarded("GET", "jobs/v0.1/{jobId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                return job(s, offer(s, c), c.accountId);
            }
        });
        // an application: the reason and the resume are needed, and one per student and offer
        s.guarded("POST", "jobs/v0.1/{jobId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject job = offer(s, c);
                if (Routes.isEmpty(c.arg("reason")) || Routes.isEmpty(c.arg("resume"))) {
                    throw PlatformServer.fail(400, "请填写报名理由和个人简历");
                }
                if (applied(s, job, c.accountId)) {
                    throw PlatformServer.fail(400, "您已报名该岗位");
                }
                JsonObject application = new JsonObject();
                application.addProperty("jobId", job.get("jobId").getAsString());
                application.addProperty("accountId", c.accountId);
                application.addProperty("reason", c.arg("reason"));
                application.addProperty("resume", c.arg("resume"));
                application.addProperty("accessoryUrl", c.arg("accessoryUrl") == null ? "" : c.arg("accessoryUrl"));
                application.addProperty("createDateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                s.table("jobApplications").add(application);
                return Routes.result(true);
            }
        });
    }

    private static JsonObject offer(PlatformServer s, PlatformServer.Call c) throws PlatformServer.Failure {
        JsonObject job = s.find("jobs", "jobId", c.param(0));
        if (job == null || !job.get("schoolId").getAsString().equals(schoolOf(s, c.accountId))) {
            throw PlatformServer.fail(404, "该岗位不存在或已下架");
        }
        return job;
    }

    /** An offer as JobsResp reads it, with its applicant count and whether the caller applied. */
    private static JsonObject job(PlatformServer s, JsonObject row, String accountId) {
        JsonObject out = new JsonObject();
        for (String field : JOB_FIELDS) {
            if (row.has(field)) {
                out.add(field, row.get(field));
            }
        }
        int count = 0;
        for (JsonElement e : s.table("jobApplications")) {
            if (e.getAsJsonObject().get("jobId").getAsString().equals(row.get("jobId").getAsString())) {
                count++;
            }
        }
        out.addProperty("applyCount", count);
        out.addProperty("applyOrNot", applied(s, row, accountId));
        return out;
    }

    private static boolean applied(PlatformServer s, JsonObject job, String accountId) {
        for (JsonElement e : s.table("jobApplications")) {
            JsonObject application = e.getAsJsonObject();
            if (application.get("jobId").getAsString().equals(job.get("jobId").getAsString())
                    && application.get("accountId").getAsString().equals(accountId)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ uc welcome: new-student registration

    private static final String[] REPORT_FIELDS = {"rxnd", "major", "majorName", "sex", "cardId", "birthday", "years", "origin", "time", "polity",
            "classNum", "rrType", "lastSchool", "guardianName", "relationCode", "guardianCardNo", "guardianPhone", "familyAddress",
            "reportStatu", "reviewStatu"};
    /** What the student may write on the data form; the rest is the school's. */
    private static final String[] FORM_FIELDS = {"name", "cardId", "phone", "sex", "majorName", "birthday", "classNum", "familyAddress",
            "guardianCardNo", "guardianName", "years", "guardianPhone", "lastSchool", "origin", "relationCode", "polity", "rrType"};

    private static void welcome(final PlatformServer s) {
        // the school's registration steps, and the page where new students fill in their data
        s.guarded("GET", "uc/v0.1/flows", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String school = schoolOf(s, c.accountId);
                JsonArray rows = new JsonArray();
                for (JsonElement e : s.table("welcomeFlows")) {
                    JsonObject flow = e.getAsJsonObject();
                    if (flow.get("schoolId").getAsString().equals(school)) {
                        JsonObject out = new JsonObject();
                        out.add("reportId", flow.get("reportId"));
                        out.add("department", flow.get("department"));
                        out.add("matter", flow.get("matter"));
                        rows.add(out);
                    }
                }
                JsonObject resp = new JsonObject();
                resp.addProperty("total", rows.size());
                resp.add("rows", rows);
                JsonElement page = s.store.getAsJsonObject("welcomeDataPages").get(school);
                if (page != null) {
                    resp.addProperty("dataCollectingUrl", "http://" + s.host() + page.getAsString());
                }
                return resp;
            }
        });
        // the student's arrival: class, dorm, fees and head teacher
        s.guarded("GET", "uc/v0.1/welcome/report/{accountId}/mobile", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject report = report(s, c);
                JsonObject info = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo");
                JsonObject out = new JsonObject();
                out.addProperty("accountId", c.accountId);
                out.add("name", info.get("name"));
                out.add("studentNo", info.get("studNo"));
                out.add("className", info.get("className"));
                out.add("phone", info.get("phone"));
                out.add("portrait", info.get("photo"));
                for (String field : new String[]{"payStatu", "dorm", "teacherName", "teacherPhone"}) {
                    out.add(field, report.get(field));
                }
                return out;
            }
        });
        // the data the student reported, as the form shows it
        s.guarded("GET", "uc/v0.1/welcome/report/{accountId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject report = report(s, c);
                JsonObject info = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo");
                JsonObject out = new JsonObject();
                out.addProperty("accountId", c.accountId);
                out.add("name", report.has("name") ? report.get("name") : info.get("name"));
                out.add("phone", report.has("phone") ? report.get("phone") : info.get("phone"));
                for (String field : REPORT_FIELDS) {
                    if (report.has(field)) {
                        out.add(field, report.get(field));
                    }
                }
                return out;
            }
        });
        // the form sent in: kept, and waiting for the school's review; a passed review is final
        s.guarded("PUT", "uc/v0.1/welcome/report", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject form = c.json();
                if (!c.accountId.equals(form.has("accountId") ? form.get("accountId").getAsString() : "")) {
                    throw PlatformServer.fail(403, "只能提交本人的信息");
                }
                JsonObject report = s.find("welcomeReports", "accountId", c.accountId);
                if (report == null) {
                    throw PlatformServer.fail(404, "未找到您的报到信息");
                }
                if (report.get("reviewStatu").getAsInt() == 1) {
                    throw PlatformServer.fail(400, "信息已审核通过，不能再修改");
                }
                for (String field : FORM_FIELDS) {
                    if (form.has(field) && !form.get(field).isJsonNull()) {
                        report.add(field, form.get(field));
                    }
                }
                report.addProperty("reportStatu", 1);
                report.addProperty("reviewStatu", 2);
                JsonObject id = new JsonObject();
                id.addProperty("dataId", c.accountId);
                return id;
            }
        });
    }

    /** The caller's own registration report. */
    private static JsonObject report(PlatformServer s, PlatformServer.Call c) throws PlatformServer.Failure {
        if (!c.param(0).equals(c.accountId)) {
            throw PlatformServer.fail(403, "只能查看本人的报到信息");
        }
        JsonObject report = s.find("welcomeReports", "accountId", c.accountId);
        if (report == null) {
            throw PlatformServer.fail(404, "未找到您的报到信息");
        }
        return report;
    }

    // ------------------------------------------------------------------ helpers

    static String schoolOf(PlatformServer s, String accountId) {
        JsonObject account = s.find("accounts", "accountId", accountId);
        return account == null ? "" : account.get("schoolId").getAsString();
    }
}
