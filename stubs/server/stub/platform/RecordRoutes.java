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
                letter.addProperty("mailId", InternshipRoutes.nextIdOf(s, "letters", "mailId"));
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
                    java.util.List<JsonObject> rows = InternshipRoutes.rowsOf(s, "letters", c.accountId);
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
