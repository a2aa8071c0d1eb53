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

    // ------------------------------------------------------------------ helpers

    static String schoolOf(PlatformServer s, String accountId) {
        JsonObject account = s.find("accounts", "accountId", accountId);
        return account == null ? "" : account.get("schoolId").getAsString();
    }
}
