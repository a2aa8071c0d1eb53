/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): push, the version check and APK, crash logs, the older home pages.
 * The version check's answer is the store's appLatestInfo (sent with the home modules, see Routes);
 * its updateURL names an APK of the store's appReleases, served here. Crash logs that the app uploads
 * are kept in the store's crashLogs.
 */
package stub.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SystemRoutes {

    private SystemRoutes() {
    }

    static void register(final PlatformServer s) {
        // an APK of a release: a zip whose manifest names its version
        s.open("GET", "/apk/{file}", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                JsonObject release = s.find("appReleases", "file", c.param(0));
                if (release == null) {
                    throw PlatformServer.fail(404, "安装包不存在");
                }
                return apk(release);
            }
        });
        // eschool home v0.1: the older and the tourist home pages (HomeInfo): banner, latest news and notice, hot majors
        s.guarded("GET", "home/v0.1/all", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                String schoolId = HomeRoutes.schoolOf(s, c.accountId);
                JsonObject info = new JsonObject();
                com.google.gson.JsonArray carousels = new com.google.gson.JsonArray();
                for (JsonObject row : s.where("carousels", "schoolId", schoolId)) {
                    carousels.add(HomeRoutes.project(s, row, new String[]{"id", "title", "photoUrl", "contentUrl", "type", "createDate"}));
                }
                info.add("carsouselInfo", carousels);
                java.util.List<JsonObject> news = HomeRoutes.newestFirst(s.where("news", "schoolId", schoolId));
                if (!news.isEmpty()) {
                    info.add("newsBaseInfo", HomeRoutes.project(s, news.get(0), new String[]{"id", "title", "digest", "photoUrl", "contentUrl", "createDateTime", "readCount"}));
                }
                java.util.List<JsonObject> notices = HomeRoutes.newestFirst(s.where("announcements", "schoolId", schoolId));
                if (!notices.isEmpty()) {
                    info.add("announcementBaseInfo", HomeRoutes.announcement(s, notices.get(0), c.accountId));
                }
                com.google.gson.JsonArray majors = new com.google.gson.JsonArray();
                for (JsonObject row : s.where("hotMajors", "schoolId", schoolId)) {
                    majors.add(HomeRoutes.project(s, row, new String[]{"id", "title", "intro", "photoUrl", "contentUrl", "createDate"}));
                }
                info.add("hotMajor", majors);
                return info;
            }
        });
        // cs v0.1 applogs: a crash log as a multipart file, with the form's logType
        s.guarded("POST", "cs/v0.1/applogs", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                Map<String, Part> parts = multipart(c);
                Part file = null;
                for (Part part : parts.values()) {
                    if (part.fileName != null) {
                        file = part;
                    }
                }
                if (file == null || file.bytes.length == 0) {
                    throw PlatformServer.fail(400, "日志文件为空");
                }
                JsonObject log = new JsonObject();
                log.addProperty("accountId", c.accountId);
                log.addProperty("logType", parts.containsKey("logType") ? new String(parts.get("logType").bytes, StandardCharsets.UTF_8) : "");
                log.addProperty("fileName", file.fileName);
                log.addProperty("content", new String(file.bytes, StandardCharsets.UTF_8));
                log.addProperty("receivedAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                s.table("crashLogs").add(log);
                return Routes.result(true);
            }
        });
    }

    private static byte[] apk(JsonObject release) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            StringBuilder manifest = new StringBuilder("Manifest-Version: 1.0\n");
            for (Map.Entry<String, JsonElement> e : release.entrySet()) {
                manifest.append(e.getKey()).append(": ").append(e.getValue().getAsString()).append('\n');
            }
            zip.write(manifest.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String fileName;
        byte[] bytes;
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, Part> multipart(PlatformServer.Call c) throws PlatformServer.Failure {
        String type = c.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw PlatformServer.fail(400, "需要 multipart/form-data");
        }
        String boundary = type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = c.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersFrom = start + delimiter.length;
            if (headersFrom + 1 < body.length && body[headersFrom] == '-' && body[headersFrom + 1] == '-') {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersFrom);
            int next = indexOf(body, delimiter, headersFrom);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersFrom, headersEnd - headersFrom, StandardCharsets.UTF_8);
            int dataFrom = headersEnd + 4;
            int dataTo = next - 2; // the CRLF before the delimiter
            Part part = new Part();
            part.bytes = java.util.Arrays.copyOfRange(body, dataFrom, Math.max(dataFrom, dataTo));
            String name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
