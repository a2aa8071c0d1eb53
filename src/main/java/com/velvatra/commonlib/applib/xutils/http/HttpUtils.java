/*
 * Entry point for HTTP requests. send and download wrap each request in an HttpHandler and queue
 * it on a thread pool owned by this instance, while sendSync runs on the caller's thread and hands
 * back the open connection as a ResponseStream. The timeout is copied into each request when it is
 * created, so configTimeout only affects later requests. The result cache maps a URL to its body
 * and the time it was stored; HttpHandler reads and fills it for GET requests.
 */
package com.velvatra.commonlib.applib.xutils.http;

import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.velvatra.commonlib.applib.xutils.http.http.RequestParams;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.velvatra.commonlib.applib.xutils.http.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP 工具：异步请求(send)、文件下载(download)和同步请求(sendSync)。
 * GET 文本请求的结果在内存中缓存 cacheExpiry 毫秒。
 */
public class HttpUtils {

    /**
     * Upper bound on cached URLs; beyond it the least recently used entry is evicted.
     */
    private static final int MAX_CACHE = 64;

    private int timeout = 15 * 1000;
    private long cacheExpiry = 60 * 1000;
    /**
     * Core and maximum are both 3 with an unbounded queue, so at most three requests run at once
     * and the rest wait in FIFO order.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Access order (true) plus removeEldestEntry makes an LRU: each get moves its entry to the
     * end, and the 65th distinct URL evicts the one used least recently.
     */
    private final Map<String, Object[]> cache = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
            return size() > MAX_CACHE;
        }
    };

    public HttpUtils() {
        // Lets idle threads, core ones included, end after 30 seconds.
        executor.allowCoreThreadTimeOut(true);
    }

    public HttpUtils configRequestThreadPoolSize(int size) {
        if (size > 0) {
            // The pool rejects a maximum below the core size, so growing raises the maximum first
            // and shrinking lowers the core first; e.g. 3 to 5 sets max then core.
            if (size > executor.getMaximumPoolSize()) {
                executor.setMaximumPoolSize(size);
                executor.setCorePoolSize(size);
            } else {
                executor.setCorePoolSize(size);
                executor.setMaximumPoolSize(size);
            }
        }
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        this.cacheExpiry = expiry;
        return this;
    }

    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(this, new HttpRequest(method, url, params), null,
                false, timeout, callBack);
        executor.execute(handler);
        return handler;
    }

    /**
     * 把 url 下载到 target。autoResume 时已有的部分文件从末尾续传。
     */
    public HttpHandler<File> download(String url, String target, RequestParams params, boolean autoResume,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(this,
                new HttpRequest(HttpRequest.HttpMethod.GET, url, params), target, autoResume, timeout, callBack);
        executor.execute(handler);
        return handler;
    }

    /**
     * 在当前线程发出请求；状态码 300 及以上抛出 HttpException。
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpURLConnection conn = null;
        try {
            conn = new HttpRequest(method, url, params).execute(timeout, 0, null);
            int code = conn.getResponseCode();
            // Any code from 300 up, e.g. 304 or 404, throws with that code.
            if (code >= 300) {
                String msg = conn.getResponseMessage();
                // Closed here because no ResponseStream will be made; on success the connection
                // stays open for the returned ResponseStream.
                conn.disconnect();
                throw new HttpException(code, msg);
            }
            return new ResponseStream(conn, code);
        } catch (IOException e) {
            if (conn != null) {
                conn.disconnect();
            }
            throw new HttpException(e);
        }
    }

    public String getCachedResult(String url) {
        synchronized (cache) {
            Object[] entry = cache.get(url);
            if (entry == null) {
                return null;
            }
            // Expiry is checked on read against the current cacheExpiry; e.g. with 60000 ms an
            // entry stored 61 s ago is removed and null returned.
            if (System.currentTimeMillis() - (Long) entry[1] > cacheExpiry) {
                cache.remove(url);
                return null;
            }
            return (String) entry[0];
        }
    }

    public void putCachedResult(String url, String result) {
        // An expiry of zero or less turns caching off; null bodies are never stored, so null from
        // getCachedResult always means a miss.
        if (cacheExpiry <= 0 || result == null) {
            return;
        }
        synchronized (cache) {
            cache.put(url, new Object[]{result, System.currentTimeMillis()});
        }
    }
}
