/*
 * Wraps an open connection whose status code has already been read, and lets the caller consume
 * the body as text decoded in the response's charset or as a file on disk. Both paths disconnect
 * the connection when they finish, whether or not reading succeeded.
 */
package com.velvatra.commonlib.applib.xutils.http.http;

import com.velvatra.commonlib.applib.xutils.http.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 同步请求的响应。正文只能读一次：readString 或 readFile，读完即关闭连接。
 */
public class ResponseStream {

    private final HttpURLConnection connection;
    private final int statusCode;

    public ResponseStream(HttpURLConnection connection, int statusCode) {
        this.connection = connection;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String readString() throws IOException {
        try {
            return HttpRequest.readString(connection.getInputStream(), HttpRequest.charsetOf(connection));
        } finally {
            // The connection is disconnected in finally even when reading throws, so the body can
            // be read only once.
            connection.disconnect();
        }
    }

    /**
     * 把正文写入 savePath(覆盖已有文件，必要时创建上级目录)。
     */
    public void readFile(String savePath) throws IOException {
        File file = new File(savePath);
        File dir = file.getParentFile();
        // Missing parent folders are created first so the FileOutputStream can open a new download
        // path. A bare file name has no parent, and this step is skipped.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } finally {
            // The output stream closes first, then the input stream, and the connection is dropped
            // last, on success and on failure alike.
            if (out != null) {
                out.close();
            }
            if (in != null) {
                in.close();
            }
            connection.disconnect();
        }
    }
}
