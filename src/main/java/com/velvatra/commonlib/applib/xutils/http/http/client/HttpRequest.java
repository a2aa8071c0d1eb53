/*
 * Builds and sends one HTTP request over HttpURLConnection from a method, a URL and RequestParams.
 * GET carries the text parameters in the query string. POST writes them as a URL-encoded form or,
 * when any parameter is a File, as a multipart body of known length with upload progress. execute
 * returns the connection once the request is sent, and the caller reads the response, for which
 * readString and charsetOf are shared helpers.
 */
package com.velvatra.commonlib.applib.xutils.http.http.client;

import com.velvatra.commonlib.applib.xutils.http.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 一次 HTTP 请求：地址、方法和参数，用 HttpURLConnection 发出。
 */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }

    /**
     * 上传进度，返回 false 时中止发送。
     */
    public interface UploadProgress {
        boolean onProgress(long total, long current);
    }

    /**
     * Encodes the parameters and the multipart text, and is the fallback charset when a response
     * names none.
     */
    private static final String CHARSET = "UTF-8";

    private final HttpMethod method;
    private final String url;
    private final RequestParams params;

    public HttpRequest(HttpMethod method, String url, RequestParams params) {
        // A null method falls back to GET.
        this.method = method == null ? HttpMethod.GET : method;
        this.url = url;
        this.params = params;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * 实际请求的地址：GET 请求带上拼接好的文本参数。
     */
    public String getRequestUrl() {
        // POST keeps the bare URL because its parameters go in the body.
        if (method != HttpMethod.GET || params == null || params.getBodyNames().isEmpty()) {
            return url;
        }
        String query = encodeForm();
        // When every value is a File the query comes out empty, and the URL is returned as given.
        if (query.length() == 0) {
            return url;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
    }

    /**
     * 打开连接并发送请求头和正文，返回等待读取响应的连接。
     *
     * @param rangeStart 大于 0 时带 Range 头，从该字节继续下载
     */
    public HttpURLConnection execute(int timeout, long rangeStart, UploadProgress progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getRequestUrl()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestMethod(method.name());
        conn.setInstanceFollowRedirects(true);
        conn.setUseCaches(false);
        if (params != null) {
            for (String[] header : params.getHeaders()) {
                // Headers with a null name or a null value are skipped, not set.
                if (header[0] != null && header[1] != null) {
                    conn.setRequestProperty(header[0], header[1]);
                }
            }
        }
        if (rangeStart > 0) {
            // Asks for an open-ended range: a rangeStart of 1024 sends "bytes=1024-", which runs
            // from byte 1024 to the end.
            conn.setRequestProperty("Range", "bytes=" + rangeStart + "-");
        }
        if (method == HttpMethod.POST) {
            conn.setDoOutput(true);
            // Any File among the values switches the whole body to multipart.
            if (params != null && params.hasFile()) {
                writeMultipart(conn, progress);
            } else {
                // Without params, the POST is sent with an empty body.
                byte[] body = params == null ? new byte[0] : encodeForm().getBytes(CHARSET);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
                // With the length known up front, the connection streams the body instead of
                // buffering it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
        }
        return conn;
    }

    private String encodeForm() {
        StringBuilder sb = new StringBuilder();
        List<String> names = params.getBodyNames();
        List<Object> values = params.getBodyValues();
        try {
            for (int i = 0; i < names.size(); i++) {
                // File values cannot be form-encoded and are left out here, so a GET request does
                // not send them at all.
                if (!(values.get(i) instanceof String)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(names.get(i), CHARSET)).append('=')
                        .append(URLEncoder.encode((String) values.get(i), CHARSET));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * multipart 正文：先算出总长度，以定长流发送，边写边报告进度。
     */
    private void writeMultipart(HttpURLConnection conn, UploadProgress progress) throws IOException {
        // Builds a random boundary from a UUID with its dashes removed, which makes it unlikely to
        // appear in the content.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        // Holds byte arrays and Files in send order, so the total length can be added up before
        // anything is written.
        List<Object> parts = new ArrayList<Object>();
        List<String> names = params.getBodyNames();
        List<Object> values = params.getBodyValues();
        long total = 0;
        for (int i = 0; i < names.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(names.get(i)).append('"');
            if (value instanceof File) {
                File file = (File) value;
                head.append("; filename=\"").append(file.getName()).append("\"\r\n");
                head.append("Content-Type: application/octet-stream\r\n\r\n");
                byte[] headBytes = head.toString().getBytes(CHARSET);
                parts.add(headBytes);
                parts.add(file);
                parts.add("\r\n".getBytes(CHARSET));
                // A part's length is its header bytes plus the file size plus the closing CRLF.
                // For example, a 40-byte header and a 1000-byte file count as 1042.
                total += headBytes.length + file.length() + 2;
            } else {
                // Text values go inline, after the blank line that ends the part header.
                head.append("\r\n\r\n").append((String) value).append("\r\n");
                byte[] bytes = head.toString().getBytes(CHARSET);
                parts.add(bytes);
                total += bytes.length;
            }
        }
        // The closing boundary ends with two extra dashes.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(CHARSET);
        parts.add(end);
        total += end.length;

        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The declared length must equal the bytes written below, which is why every part was
        // measured first.
        conn.setFixedLengthStreamingMode(total);
        OutputStream out = conn.getOutputStream();
        long current = 0;
        byte[] buffer = new byte[8192];
        try {
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            // Progress is reported only per file chunk. A false return aborts with
                            // an IOException, and the finally block still closes the stream.
                            if (progress != null && !progress.onProgress(total, current)) {
                                throw new IOException("upload cancelled");
                            }
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    byte[] bytes = (byte[]) part;
                    out.write(bytes);
                    current += bytes.length;
                }
            }
            // Makes a last report once everything, including the closing boundary, has been
            // written; its return value is not checked.
            if (progress != null) {
                progress.onProgress(total, current);
            }
        } finally {
            out.close();
        }
    }

    /**
     * 读出全部内容(关闭输入流)。
     */
    public static String readString(InputStream in, String charset) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        // A null charset decodes as UTF-8.
        return bos.toString(charset == null ? CHARSET : charset);
    }

    /**
     * 从 Content-Type 中取出字符集，没有时为 UTF-8。
     */
    public static String charsetOf(HttpURLConnection conn) {
        String type = conn.getContentType();
        if (type != null) {
            // Takes the first charset parameter. For example, text/html; charset="GBK" yields GBK
            // once quotes and spaces are removed.
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return CHARSET;
    }
}
