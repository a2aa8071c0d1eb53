/*
 * Part of the stand-in for the school platform's servers (see PlatformServer): Qiniu's upload
 * service, which can't be had here. The served Qiniu SDK asks /qiniu/v2/query which hosts take a
 * bucket's uploads (RESTUtil.pointUploadsAtHost points it here), then posts the file as a form to
 * that host's root; the bytes are kept under the key the app chose and served at baseUrl/key.
 */
package stub.platform;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

final class QiniuRoutes {

    static final String BUCKET = "estudent";
    private static final String ACCESS_KEY = "stand-in";

    private QiniuRoutes() {
    }

    static void register(final PlatformServer s) {
        // the platform's upload token for images (UploadImagesUtil, 七牛 call: uptoken)
        s.guarded("GET", "cms/qiniu/{version}/open/token", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject out = new JsonObject();
                out.addProperty("uptoken", uploadToken());
                out.addProperty("baseUrl", baseUrl(s));
                return out;
            }
        });
        // which hosts take the bucket's uploads: this one
        s.open("GET", "/qiniu/v2/query", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) {
                JsonObject up = new JsonObject();
                for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
                    JsonObject hosts = new JsonObject();
                    JsonArray main = new JsonArray();
                    main.add(s.host());
                    hosts.add("main", main);
                    hosts.add("backup", new JsonArray());
                    up.add(kind, hosts);
                }
                JsonObject out = new JsonObject();
                out.addProperty("ttl", 86400);
                out.add("up", up);
                return out;
            }
        });
        // the form upload: fields token, key and file
        s.open("POST", "/", new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                Map<String, byte[]> parts = multipart(c);
                byte[] token = parts.get("token");
                if (token == null || !new String(token, StandardCharsets.UTF_8).equals(uploadToken())) {
                    throw PlatformServer.fail(401, "bad token");
                }
                byte[] file = parts.get("file");
                if (file == null) {
                    throw PlatformServer.fail(400, "file is empty");
                }
                String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8)
                        : Integer.toHexString(java.util.Arrays.hashCode(file));
                s.uploads.put(key, file);
                JsonObject out = new JsonObject();
                out.addProperty("key", key);
                out.addProperty("hash", Integer.toHexString(java.util.Arrays.hashCode(file)));
                return out;
            }
        });
        // an uploaded file, at baseUrl + "/" + key
        PlatformServer.Handler file = new PlatformServer.Handler() {
            @Override
            public Object handle(PlatformServer.Call c) throws Exception {
                byte[] bytes = s.uploads.get(c.param(0));
                if (bytes == null) {
                    throw PlatformServer.fail(404, "no such file");
                }
                return bytes;
            }
        };
        s.open("GET", "/qiniu/files/{key}", file);
        // and at the root of the media host the mailbox names (media.example) and of the chat's
        // picture host (images.example), which the setting points here, by the key
        // UploadImagesUtil gives: "yyyy-MM-dd-HH:mm:ss_millis_slot"
        s.open("GET", "/([0-9-]+:[0-9:]+_[0-9]+_[0-9]+)", file);
    }

    /** An upload token as Qiniu issues them: accessKey:sign:base64(policy), the policy naming the bucket. */
    static String uploadToken() {
        String policy = "{\"scope\":\"" + BUCKET + "\",\"deadline\":4102444800}";
        Base64.Encoder b64 = Base64.getUrlEncoder();
        return ACCESS_KEY + ":" + b64.encodeToString("stand-in-sign".getBytes(StandardCharsets.UTF_8)) + ":"
                + b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
    }

    /** Where uploaded files are read back: baseUrl + "/" + key. */
    static String baseUrl(PlatformServer s) {
        return "http://" + s.host() + "/qiniu/files";
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> multipart(PlatformServer.Call c) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = c.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] body = c.raw;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headStart = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, delimiter, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (m.find()) {
                int start = headEnd + 4;
                int end = next - 2;
                byte[] value = new byte[Math.max(0, end - start)];
                System.arraycopy(body, start, value, 0, value.length);
                parts.put(m.group(1), value);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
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
