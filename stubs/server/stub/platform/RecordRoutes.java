/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): hygiene checks, conduct records, teacher evaluation, exam scores, the principal's mailbox.
 * Tables: examScores (an exam with each student's subject scores), letters (letters to the principal with
 * their replies).
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class RecordRoutes {

    private RecordRoutes() {
    }

    static void register(final PlatformServer s) {
        scores(s);
        mailbox(s);
        evaluation(s);
        hygiene(s);
        conduct(s);
    }

    // ------------------------------------------------------------------ daily: conduct records

    private static void conduct(final PlatformServer s) {
        // a conduct event of a student: a kind (dicLevel1) and what happened (dicLevel2, with its score)
        s.guarded("POST", "daily/v0.1/discipline", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                JsonObject student = null;
                for (JsonElement e : s.table("classes")) {
                    for (JsonObject row : students(s, e.getAsJsonObject().get("classId").getAsString())) {
                        if (!InternshipRoutes.text(body, "userId").isEmpty() && row.get("accountId").getAsString().equals(InternshipRoutes.text(body, "userId"))) {
                            student = row;
                        }
                    }
                }
                JsonObject kind = s.find("dic", "id", InternshipRoutes.text(body, "dicLevel1"));
                JsonObject item = s.find("dic", "id", InternshipRoutes.text(body, "dicLevel2"));
                if (student == null) {
                    throw PlatformServer.fail(400, "学生不存在");
                }
                if (kind == null || item == null || !kind.get("id").getAsString().equals(item.has("parentId") ? item.get("parentId").getAsString() : "")) {
                    throw PlatformServer.fail(400, "纪律类型不存在");
                }
                if (!InternshipRoutes.text(body, "checkTime").matches("\\d{4}-\\d{2}-\\d{2}")) {
                    throw PlatformServer.fail(400, "请选择时间");
                }
                JsonObject clazz = s.find("classes", "classId", student.get("classId").getAsString());
                JsonObject recorder = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo");
                double score = item.get("score").getAsDouble();
                JsonObject record = new JsonObject();
                record.addProperty("id", String.valueOf(s.nextId("conductRecords", "id")));
                record.addProperty("createUserId", c.accountId);
                record.add("createUserName", recorder.get("name"));
                record.addProperty("createTime", InternshipRoutes.now());
                record.addProperty("checkTime", InternshipRoutes.text(body, "checkTime"));
                record.addProperty("type", body.has("type") ? body.get("type").getAsInt() : 1);
                record.add("userId", student.get("accountId"));
                record.add("userName", student.get("name"));
                record.add("userPhoto", student.get("photo"));
                record.add("studNo", student.has("studNo") ? student.get("studNo") : null);
                record.add("className", clazz.get("className"));
                record.add("headTeacherName", clazz.get("headTeacherName"));
                record.add("dicLevel1", kind.get("id"));
                record.add("dicLevel1Name", kind.get("value"));
                record.add("dicLevel2", item.get("id"));
                record.add("dicLevel2Name", item.get("value"));
                record.addProperty("zhScore", score > 0 ? item.get("score").getAsString() : "0");
                record.addProperty("fuScore", score > 0 ? "0" : item.get("score").getAsString());
                record.addProperty("remark", InternshipRoutes.text(body, "remark"));
                record.addProperty("status", 0);
                s.table("conductRecords").add(record);
                return Routes.result(true);
            }
        });
        // the caller's records of a month (date=yyyy-MM), of one kind when a second date names it
        s.guarded("GET", "daily/v0.1/discipline/list", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                java.util.List<String> dates = new java.util.ArrayList<String>();
                String raw = c.exchange.getRequestURI().getRawQuery();
                for (String pair : raw == null ? new String[0] : raw.split("&")) {
                    if (pair.startsWith("date=")) {
                        dates.add(java.net.URLDecoder.decode(pair.substring(5), "UTF-8"));
                    }
                }
                if (dates.isEmpty()) {
                    throw PlatformServer.fail(400, "请选择月份");
                }
                String kind = dates.size() > 1 ? dates.get(1) : "";
                java.util.List<JsonObject> rows = new java.util.ArrayList<JsonObject>();
                for (JsonElement e : s.table("conductRecords")) {
                    JsonObject row = e.getAsJsonObject();
                    if (row.get("createUserId").getAsString().equals(c.accountId) && row.get("createTime").getAsString().startsWith(dates.get(0))
                            && (kind.isEmpty() || row.get("dicLevel1").getAsString().equals(kind))) {
                        rows.add(row);
                    }
                }
                JsonArray out = new JsonArray();
                for (int i = rows.size() - 1; i >= 0; i--) {
                    out.add(rows.get(i));
                }
                return HomeRoutes.page(c, out);
            }
        });
    }

    // ------------------------------------------------------------------ uc classes; daily: the check dictionary and hygiene checks

    private static void hygiene(final PlatformServer s) {
        // the dictionary: type 1 hygiene check kinds, type 2 conduct kinds (no parentId, or "0"), and their items (parentId)
        s.guarded("GET", "daily/v0.1/dic", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String parent = c.arg("parentId");
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("dic")) {
                    JsonObject row = e.getAsJsonObject();
                    String rowParent = row.has("parentId") ? row.get("parentId").getAsString() : "";
                    if (row.get("type").getAsString().equals(c.arg("type")) && rowParent.equals(parent == null || "0".equals(parent) ? "" : parent)) {
                        out.add(row);
                    }
                }
                return out;
            }
        });
        // today's check of a class for a kind, or an empty one
        s.guarded("GET", "daily/v0.1/hygiene/check", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject check = todaysCheck(s, c.arg("classId"), c.arg("dicId"));
                return check == null ? new JsonObject() : check;
            }
        });
        s.guarded("POST", "daily/v0.1/hygiene", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                if (s.find("classes", "classId", InternshipRoutes.text(body, "classId")) == null || s.find("dic", "id", InternshipRoutes.text(body, "dicId")) == null) {
                    throw PlatformServer.fail(400, "班级或检查项不存在");
                }
                if (todaysCheck(s, InternshipRoutes.text(body, "classId"), InternshipRoutes.text(body, "dicId")) != null) {
                    throw PlatformServer.fail(400, "该班级今天已经提交过检查");
                }
                JsonObject info = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo");
                JsonObject check = new JsonObject();
                check.addProperty("id", String.valueOf(s.nextId("hygieneChecks", "id")));
                check.addProperty("userId", c.accountId);
                check.add("userName", info.get("name"));
                check.addProperty("createTime", InternshipRoutes.now());
                writeCheck(check, body);
                s.table("hygieneChecks").add(check);
                return Routes.result(true);
            }
        });
        s.guarded("PUT", "daily/v0.1/hygiene", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                JsonObject check = s.find("hygieneChecks", "id", InternshipRoutes.text(body, "id"));
                if (check == null) {
                    throw PlatformServer.fail(404, "检查记录不存在");
                }
                writeCheck(check, body);
                return Routes.result(true);
            }
        });
    }

    /**
     * A class's students, as StudentData with classId and studNo: the accounts whose userInfo names
     * the class, then the rows of classStudents (students without an account here).
     */
    static java.util.List<JsonObject> students(PlatformServer s, String classId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
        for (JsonElement e : s.table("accounts")) {
            JsonObject info = e.getAsJsonObject().getAsJsonObject("userInfo");
            if (info.has("classId") && info.get("classId").getAsString().equals(classId)) {
                JsonObject st = new JsonObject();
                st.add("id", e.getAsJsonObject().get("accountId"));
                st.add("accountId", e.getAsJsonObject().get("accountId"));
                st.add("name", info.get("name"));
                st.add("photo", info.get("photo"));
                st.add("sex", info.get("sex"));
                st.add("studNo", info.get("studNo"));
                st.addProperty("classId", classId);
                out.add(st);
            }
        }
        out.addAll(s.where("classStudents", "classId", classId));
        return out;
    }

    private static JsonObject todaysCheck(PlatformServer s, String classId, String dicId) {
        String today = InternshipRoutes.now().substring(0, 10);
        for (JsonElement e : s.table("hygieneChecks")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("classId").getAsString().equals(classId) && row.get("dicId").getAsString().equals(dicId)
                    && row.get("createTime").getAsString().startsWith(today)) {
                return row;
            }
        }
        return null;
    }

    /** The checked items (a JSON object of item id to "1"/"0"), the points taken off, the remark and the photos. */
    private static void writeCheck(JsonObject check, JsonObject body) throws PlatformServer.Failure {
        String score = InternshipRoutes.text(body, "deScore");
        if (!score.isEmpty() && !score.matches("\\d+(\\.\\d+)?")) {
            throw PlatformServer.fail(400, "扣分须为数字");
        }
        for (String f : new String[]{"classId", "dicId", "value", "deScore", "remark", "picUrls"}) {
            check.addProperty(f, InternshipRoutes.text(body, f));
        }
    }

    // ------------------------------------------------------------------ teachingEvaluation: students evaluate teachers

    private static void evaluation(final PlatformServer s) {
        // type 1: the class's teachers the student has not evaluated yet; type 2: those evaluated, with the record
        s.guarded("GET", "teachingEvaluation/v0.1/student/teachers", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String classId = s.find("accounts", "accountId", c.accountId).getAsJsonObject("userInfo").get("classId").getAsString();
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("evalTeachers")) {
                    JsonObject teacher = e.getAsJsonObject();
                    if (!teacher.get("classId").getAsString().equals(classId)) {
                        continue;
                    }
                    JsonObject record = evaluationOf(s, c.accountId, teacher.get("teacherId").getAsString());
                    if ((record == null) == "1".equals(c.arg("type"))) {
                        JsonObject row = new JsonObject();
                        row.add("teacherId", teacher.get("teacherId"));
                        row.add("teacherName", teacher.get("teacherName"));
                        row.add("photo", teacher.get("photo"));
                        if (record != null) {
                            row.add("recordId", record.get("recordId"));
                        }
                        out.add(row);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // the questionnaire for a teacher; with a record, the options the student chose and the suggestion
        s.guarded("GET", "teachingEvaluation/v0.1/student/wj/detail", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject teacher = s.find("evalTeachers", "teacherId", c.arg("teacherId"));
                if (teacher == null) {
                    throw PlatformServer.fail(404, "教师不存在");
                }
                JsonObject record = null;
                if (!Routes.isEmpty(c.arg("recordId"))) {
                    record = s.find("evaluations", "recordId", c.arg("recordId"));
                    if (record == null || !record.get("accountId").getAsString().equals(c.accountId)) {
                        throw PlatformServer.fail(404, "评价记录不存在");
                    }
                }
                JsonObject wj = s.find("questionnaires", "wjId", record != null ? record.get("wjId").getAsString() : teacher.get("wjId").getAsString());
                JsonObject out = new JsonObject();
                out.add("wjId", wj.get("wjId"));
                out.add("teacherName", teacher.get("teacherName"));
                out.add("groupName", teacher.get("groupName"));
                out.addProperty("suggestion", record != null ? record.get("suggestion").getAsString() : "");
                JsonArray questions = wj.getAsJsonArray("questions").deepCopy();
                for (JsonElement q : questions) {
                    for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) {
                        boolean chosen = record != null && chose(record, q.getAsJsonObject().get("questionId").getAsString(), o.getAsJsonObject().get("optionId").getAsString());
                        o.getAsJsonObject().addProperty("check", chosen ? 1 : 0);
                    }
                }
                out.add("questions", questions);
                return out;
            }
        });
        // one answer per question of the teacher's questionnaire, once; the score is worked out here
        s.guarded("POST", "teachingEvaluation/v0.1/student/wj", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject body = c.json();
                String teacherId = InternshipRoutes.text(body, "teacherId");
                JsonObject teacher = s.find("evalTeachers", "teacherId", teacherId);
                if (teacher == null || !teacher.get("wjId").getAsString().equals(InternshipRoutes.text(body, "wjId"))) {
                    throw PlatformServer.fail(400, "问卷不存在");
                }
                if (evaluationOf(s, c.accountId, teacherId) != null) {
                    throw PlatformServer.fail(400, "已评价过该教师");
                }
                JsonObject wj = s.find("questionnaires", "wjId", teacher.get("wjId").getAsString());
                JsonArray answers = body.has("answers") && body.get("answers").isJsonArray() ? body.getAsJsonArray("answers") : new JsonArray();
                int total = 0;
                for (JsonElement q : wj.getAsJsonArray("questions")) {
                    String questionId = q.getAsJsonObject().get("questionId").getAsString();
                    JsonObject option = null;
                    for (JsonElement a : answers) {
                        if (InternshipRoutes.text(a.getAsJsonObject(), "questionId").equals(questionId)) {
                            for (JsonElement o : q.getAsJsonObject().getAsJsonArray("options")) {
                                if (o.getAsJsonObject().get("optionId").getAsString().equals(InternshipRoutes.text(a.getAsJsonObject(), "optionId"))) {
                                    option = o.getAsJsonObject();
                                }
                            }
                        }
                    }
                    if (option == null) {
                        throw PlatformServer.fail(400, q.getAsJsonObject().get("questionTitle").getAsString() + "未评价");
                    }
                    total += option.get("score").getAsInt();
                }
                JsonObject record = new JsonObject();
                record.addProperty("recordId", String.valueOf(s.nextId("evaluations", "recordId")));
                record.addProperty("accountId", c.accountId);
                record.addProperty("teacherId", teacherId);
                record.add("wjId", wj.get("wjId"));
                record.addProperty("scoreTotal", total);
                record.addProperty("suggestion", InternshipRoutes.text(body, "suggestion"));
                record.add("answers", answers);
                s.table("evaluations").add(record);
                return Routes.result(true);
            }
        });
    }

    private static JsonObject evaluationOf(PlatformServer s, String accountId, String teacherId) {
        for (JsonObject row : s.where("evaluations", "accountId", accountId)) {
            if (row.get("teacherId").getAsString().equals(teacherId)) {
                return row;
            }
        }
        return null;
    }

    private static boolean chose(JsonObject record, String questionId, String optionId) {
        for (JsonElement a : record.getAsJsonArray("answers")) {
            if (InternshipRoutes.text(a.getAsJsonObject(), "questionId").equals(questionId)
                    && InternshipRoutes.text(a.getAsJsonObject(), "optionId").equals(optionId)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ examscore: exam scores

    private static void scores(final PlatformServer s) {
        // the exams a student has scores in
        s.guarded("GET", "examscore/v0.1/users/{userId}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                if (!c.param(0).equals(c.accountId)) {
                    throw PlatformServer.fail(403, "无权查看他人成绩");
                }
                JsonArray out = new JsonArray();
                for (JsonElement e : s.table("examScores")) {
                    JsonObject exam = e.getAsJsonObject();
                    if (exam.getAsJsonObject("scores").has(c.accountId)) {
                        JsonObject row = new JsonObject();
                        row.add("id", exam.get("id"));
                        row.add("title", exam.get("title"));
                        row.add("createTime", exam.get("createTime"));
                        out.add(row);
                    }
                }
                return HomeRoutes.page(c, out);
            }
        });
        // one exam's subject scores of a student
        s.guarded("GET", "examscore/v0.1/detail/{id}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject exam = s.find("examScores", "id", c.param(0));
                String user = c.arg("userId") == null ? c.accountId : c.arg("userId");
                if (!user.equals(c.accountId)) {
                    throw PlatformServer.fail(403, "无权查看他人成绩");
                }
                if (exam == null || !exam.getAsJsonObject("scores").has(user)) {
                    throw PlatformServer.fail(404, "成绩单不存在");
                }
                JsonObject out = new JsonObject();
                out.add("examScoreItemList", exam.getAsJsonObject("scores").get(user));
                return out;
            }
        });
    }

    // ------------------------------------------------------------------ other: the principal's mailbox

    private static void mailbox(final PlatformServer s) {
        s.guarded("POST", "other/v0.1/mailbox", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                String title = c.arg("title");
                String suggestion = c.arg("suggestion");
                if (Routes.isEmpty(title) || title.trim().isEmpty()) {
                    throw PlatformServer.fail(400, "标题不能为空");
                }
                if (suggestion == null || suggestion.trim().length() < 15) {
                    throw PlatformServer.fail(400, "内容不能少于15字");
                }
                Date now = new Date();
                JsonObject letter = new JsonObject();
                letter.addProperty("mailId", String.valueOf(s.nextId("letters", "mailId")));
                letter.addProperty("accountId", c.accountId);
                letter.addProperty("title", title.trim());
                letter.addProperty("content", suggestion.trim());
                letter.addProperty("anonymous", "1".equals(c.arg("anonymous")) ? 1 : 0);
                letter.addProperty("imgUrl", c.arg("imgUrl") == null ? "" : c.arg("imgUrl"));
                letter.addProperty("date", new SimpleDateFormat("yyyy-MM-dd").format(now));
                letter.addProperty("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
                letter.add("responses", new JsonArray());
                s.table("letters").add(letter);
                return Routes.result(true);
            }
        });
        // the caller's letters: all, those not replied to, those replied to (latest first)
        for (final String which : new String[]{"", "/new", "/new/reply"}) {
            s.guarded("GET", "other/v0.1/mailbox" + which, new PlatformServer.Handler() {
                @Override
                public Object handle(PlatformServer.Call c) throws Exception {
                    java.util.List<JsonObject> rows = s.where("letters", "accountId", c.accountId);
                    JsonArray out = new JsonArray();
                    for (int i = rows.size() - 1; i >= 0; i--) {
                        boolean replied = rows.get(i).getAsJsonArray("responses").size() > 0;
                        if (which.isEmpty() || replied == which.endsWith("reply")) {
                            out.add(letter(s, rows.get(i)));
                        }
                    }
                    return HomeRoutes.page(c, out);
                }
            });
        }
        s.guarded("GET", "other/v0.1/mailbox/{mailId}/details", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject row = s.find("letters", "mailId", c.param(0));
                if (row == null || !row.get("accountId").getAsString().equals(c.accountId)) {
                    throw PlatformServer.fail(404, "信件不存在");
                }
                return letter(s, row);
            }
        });
    }

    /**
     * A letter as MailBoxResp reads it: the sender (匿名 when anonymous), the first reply's text, and
     * responseFlag 1 while the letter waits for a reply, 0 once replied (the lists show the 未回复
     * badge and the detail its reply for these values).
     */
    private static JsonObject letter(PlatformServer s, JsonObject row) {
        JsonObject out = row.deepCopy();
        out.remove("accountId");
        JsonObject info = s.find("accounts", "accountId", row.get("accountId").getAsString()).getAsJsonObject("userInfo");
        boolean anonymous = row.get("anonymous").getAsInt() == 1;
        out.addProperty("name", anonymous ? "匿名" : info.get("name").getAsString());
        out.addProperty("photo", anonymous ? "" : info.get("photo").getAsString());
        JsonArray responses = row.getAsJsonArray("responses");
        out.addProperty("responseFlag", responses.size() > 0 ? 0 : 1);
        out.addProperty("responseText", responses.size() > 0 ? responses.get(0).getAsJsonObject().get("response").getAsString() : "");
        return out;
    }
}
