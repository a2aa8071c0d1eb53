/*
 * Runs one request on a pool thread and reports to a RequestCallBack on the main thread. run()
 * either reads the body as a String, using the owning HttpUtils cache for GET, or streams it into
 * the target file, possibly resuming. State moves from WAITING through STARTED and LOADING to
 * SUCCESS, EXISTS or FAILURE, and the connection is disconnected in a finally block. cancel() may
 * be called from any thread: it sets the volatile cancelled flag, which the worker checks between
 * steps, and once set every callback queued through post() is dropped.
 */
package com.velvatra.commonlib.applib.xutils.http.http;

import android.os.Handler;
import android.os.Looper;

import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.HttpUtils;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.velvatra.commonlib.applib.xutils.http.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 一个异步请求：在 HttpUtils 的线程池里执行，回调投递到主线程。
 * target 为空时结果是响应正文(String)，否则把正文下载到 target，结果是该文件。
 */
public class HttpHandler<T> implements Runnable {

    /**
     * 请求状态，value 用于持久化：小于 FAILURE 的为进行中，EXISTS 表示目标文件已完整存在。
     */
    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5), EXISTS(6);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Overloads the generated valueOf(String); e.g. valueOf(6) returns EXISTS and valueOf(9)
         * returns null.
         */
        public static State valueOf(int value) {
            for (State state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Minimum gap in milliseconds between progress callbacks while a transfer is unfinished.
     */
    private static final long PROGRESS_INTERVAL = 300;

    private final HttpUtils httpUtils;
    private final HttpRequest request;
    private final String target;
    private final boolean autoResume;
    private final int timeout;
    private volatile RequestCallBack<T> callBack;
    private volatile State state = State.WAITING;
    private volatile boolean cancelled;
    /**
     * Published so cancel() can disconnect it from another thread and break a blocked connect or
     * read.
     */
    private volatile HttpURLConnection connection;
    /**
     * Only touched on the worker thread, so it needs no volatile.
     */
    private long lastProgressTime;

    public HttpHandler(HttpUtils httpUtils, HttpRequest request, String target, boolean autoResume,
                       int timeout, RequestCallBack<T> callBack) {
        this.httpUtils = httpUtils;
        this.request = request;
        this.target = target;
        this.autoResume = autoResume;
        this.timeout = timeout;
        this.callBack = callBack;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callBack;
    }

    public void setRequestCallBack(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 取消未完成的请求：状态变为 CANCELLED，断开连接，并回调 onCancelled。已成功的请求不受影响。
     */
    public void cancel() {
        if (cancelled || state == State.SUCCESS || state == State.EXISTS) {
            return;
        }
        cancelled = true;
        state = State.CANCELLED;
        // Copied to a local since the worker may still assign the field; the disconnect makes the
        // worker's I/O fail, and fail() then stays silent because cancelled is already set.
        HttpURLConnection conn = connection;
        if (conn != null) {
            try {
                conn.disconnect();
            } catch (Exception ignored) {
            }
        }
        // Posted straight to MAIN because post() would drop it now that cancelled is true.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                RequestCallBack<T> cb = callBack;
                if (cb != null) {
                    cb.onCancelled();
                }
            }
        });
    }

    @Override
    public void run() {
        // A handler cancelled while still queued never starts.
        if (cancelled) {
            return;
        }
        state = State.STARTED;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        try {
            if (target == null) {
                requestString();
            } else {
                download();
            }
        } catch (final HttpException e) {
            fail(e);
        } catch (IOException e) {
            fail(new HttpException(e));
        } catch (RuntimeException e) {
            fail(new HttpException(e));
        } finally {
            HttpURLConnection conn = connection;
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void requestString() throws IOException, HttpException {
        // Only GET responses are cached; other methods always reach the network.
        boolean useCache = request.getMethod() == HttpRequest.HttpMethod.GET;
        String url = request.getRequestUrl();
        if (useCache) {
            String cached = httpUtils.getCachedResult(url);
            if (cached != null) {
                // A cache hit is reported with 200 since no response was received.
                succeed((T) cached, HttpURLConnection.HTTP_OK);
                return;
            }
        }
        // Assigned before any read so cancel() can disconnect it; the upload listener returns
        // false once cancelled.
        connection = request.execute(timeout, 0, new HttpRequest.UploadProgress() {
            @Override
            public boolean onProgress(long total, long current) {
                progress(total, current, true);
                return !cancelled;
            }
        });
        int code = connection.getResponseCode();
        if (code >= 300) {
            throw new HttpException(code, connection.getResponseMessage());
        }
        String body = HttpRequest.readString(connection.getInputStream(), HttpRequest.charsetOf(connection));
        // A body that finishes after a cancel is neither cached nor reported.
        if (cancelled) {
            return;
        }
        if (useCache) {
            httpUtils.putCachedResult(url, body);
        }
        succeed((T) body, code);
    }

    @SuppressWarnings("unchecked")
    private void download() throws IOException, HttpException {
        final File file = new File(target);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // The resume point is the existing file's size; e.g. a 4000-byte partial file passes 4000
        // as the start to execute.
        long start = autoResume && file.isFile() ? file.length() : 0;
        connection = request.execute(timeout, start, null);
        int code = connection.getResponseCode();
        if (code == 416 && file.isFile()) {
            // 断点位置已到文件末尾：文件已下载完整
            state = State.EXISTS;
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onFileExists(file.getAbsolutePath());
                }
            });
            return;
        }
        if (code >= 300) {
            throw new HttpException(code, connection.getResponseMessage());
        }
        // Appends only when a resumed request got 206; a 200 resends the whole body, so the file
        // is rewritten from the start.
        boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
        long offset = append ? start : 0;
        long length = connection.getContentLength();
        // Total is the full file size, e.g. 6000 new bytes after a 4000-byte offset gives 10000;
        // an unknown length gives -1.
        long total = length < 0 ? -1 : length + offset;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(file, append);
        long current = offset;
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (cancelled) {
                    // The partial file is kept and closed by the finally block, ready for a later
                    // resume.
                    return;
                }
                out.write(buffer, 0, len);
                current += len;
                progress(total, current, false);
            }
            out.flush();
        } finally {
            out.close();
            in.close();
        }
        if (cancelled) {
            return;
        }
        // A last report so the callback sees the final count even if the throttle skipped the last
        // chunk.
        progress(total, current, false);
        succeed((T) file, code);
    }

    private void progress(final long total, final long current, final boolean uploading) {
        long now = System.currentTimeMillis();
        // Reports pass when the count has reached the total or 300 ms have passed; e.g. 5000 of
        // 10000 bytes 120 ms after the last report is skipped. With total -1 the test is never
        // true, so unknown lengths report every chunk.
        if (current < total && now - lastProgressTime < PROGRESS_INTERVAL) {
            return;
        }
        lastProgressTime = now;
        state = State.LOADING;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, uploading);
            }
        });
    }

    private void succeed(T result, int code) {
        state = State.SUCCESS;
        final ResponseInfo<T> info = new ResponseInfo<T>(result, code);
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(info);
            }
        });
    }

    private void fail(final HttpException e) {
        // Errors caused by cancel()'s disconnect are not reported as failures.
        if (cancelled) {
            return;
        }
        state = State.FAILURE;
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(e, e.getMessage());
            }
        });
    }

    /**
     * 在主线程执行回调；已取消或没有回调时不执行。
     */
    private void post(final Runnable action) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the action runs on the main thread rather than when it is posted,
                // so a cancel in between still suppresses it.
                if (!cancelled && callBack != null) {
                    action.run();
                }
            }
        });
    }
}
