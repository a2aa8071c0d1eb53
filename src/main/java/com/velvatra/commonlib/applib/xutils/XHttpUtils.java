/*
 * Process-wide singleton around one lazily built HttpUtils, offering GET and POST in two styles.
 * The doGet/doPost family passes the request to HttpUtils.send with a RequestCallBack and returns
 * the resulting HttpHandler. The doSync family wraps the request in an HttpAsyncTask. That task
 * calls the blocking sendSync off the main thread, hands the stream to the listener's onResponse
 * there, then reports the outcome through onFinished on the main thread. Upload helpers add files
 * to the caller's RequestParams under numbered keys before posting through one of these paths.
 */
package com.velvatra.commonlib.applib.xutils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.HttpUtils;
import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.velvatra.commonlib.applib.xutils.http.http.RequestParams;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseStream;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.velvatra.commonlib.applib.xutils.http.http.client.HttpRequest;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP网络加载工具(依赖xUtils)
 */
public class XHttpUtils {

    /**
     * Shared by every sync task on API 11 and later, so at most 20 run at once and further tasks
     * wait in the pool's queue.
     */
    private static ExecutorService TASK_EXECUTOR_LIMITED = Executors.newFixedThreadPool(20);

    private HttpUtils httpUtils;

    public static XHttpUtils getInstance(){
        return XHttpUtilsHolder.INSTANCE;
    }

    private XHttpUtils(){
    }

    /**
     * Synchronized so that concurrent first calls from pool threads and the main thread build only
     * one HttpUtils; every later call returns the cached instance.
     */
    private synchronized HttpUtils getHttpUtils(){
        if(httpUtils != null){
            return httpUtils;
        }
        httpUtils = new HttpUtils();
        // These settings apply to every request, async and sync, because all of them share this
        // instance.
        httpUtils.configRequestThreadPoolSize(5);
        httpUtils.configCurrentHttpCacheExpiry(3000);
        httpUtils.configTimeout(10000);
        return httpUtils;
    }


    //GET网络请求
    public HttpHandler<?> doGet(String url, RequestCallBack<?> callBack) {
        return doGet(url, null, callBack);
    }

    public HttpHandler<?> doGet(String url, RequestParams params, RequestCallBack<?> callBack) {
        return getHttpUtils().send(HttpRequest.HttpMethod.GET, url, params, callBack);
    }

    //POST网络请求
    public HttpHandler<?> doPost(String url, RequestCallBack<?> callBack) {
        return doPost(url, null, callBack);
    }

    public HttpHandler<?> doPost(String url, RequestParams params, RequestCallBack<?> callBack) {
        return getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callBack);
    }

    public void doSyncGet(String url, HttpSyncListener mSyncListener) {
        doSyncGet(url, null, mSyncListener);
    }

    public void doSyncGet(String url, RequestParams params, HttpSyncListener mSyncListener) {
        // The params travel as the AsyncTask argument rather than a constructor field, and may be
        // null.
        executeTask(new HttpAsyncTask(url, HttpRequest.HttpMethod.GET, mSyncListener), params);
    }

    public void doSyncPost(String url, HttpSyncListener mSyncListener) {
        doSyncPost(url, null, mSyncListener);
    }

    public void doSyncPost(String url, RequestParams params, HttpSyncListener mSyncListener) {
        executeTask(new HttpAsyncTask(url, HttpRequest.HttpMethod.POST, mSyncListener), params);
    }

    //文件批量上传
    public HttpHandler<String> uploadMultiFile(String url, RequestParams params, List<File> files, RequestCallBack<String> callBack) {
        // Keys are 1-based, so three files become file1, file2 and file3; params must be non-null
        // here because addBodyParameter is called on it directly.
        for (int i = 0; i < files.size(); i++) {
            params.addBodyParameter(String.format("file%d", i + 1), files.get(i));
        }
        // doPost returns HttpHandler<?>; the cast restores the String type matching callBack.
        return (HttpHandler<String>) doPost(url, params, callBack);
    }

    //文件单个上传
    public HttpHandler<String> uploadFile(String url, RequestParams params, File file, RequestCallBack<String> callBack) {
        // The single file uses the same key, file1, as the first entry of a multi-file upload.
        params.addBodyParameter(String.format("file%d", 1), file);
        return (HttpHandler<String>) doPost(url, params, callBack);
    }

    public void uploadSyncFile(String url, RequestParams params, File file, HttpSyncListener callBack) {
        params.addBodyParameter(String.format("file%d", 1), file);
        doSyncPost(url, params, callBack);
    }

    public void uploadSyncMultiFile(String url, RequestParams params, List<File> files, HttpSyncListener callBack) {
        for (int i = 0; i < files.size(); i++) {
            params.addBodyParameter(String.format("file%d", i + 1), files.get(i));
        }
        doSyncPost(url, params, callBack);
    }



    /**
     * 同步获取文件(File)
     *
     * @param url
     * @param mSyncListener
     */
    public void saveFileSync(String url, HttpSyncListener mSyncListener) {
        doSyncGet(url, mSyncListener);
    }

    @TargetApi(11)
    private synchronized void executeTask(AsyncTask<RequestParams, ?, ?> task, RequestParams params) {
        // executeOnExecutor exists only from API 11, so older devices fall back to execute, which
        // does not use the limited pool.
        if (checkSDKVersion(Build.VERSION_CODES.HONEYCOMB)) {
            task.executeOnExecutor(TASK_EXECUTOR_LIMITED, params);
        }else{
            task.execute(params);
        }
    }

    private class HttpAsyncTask extends AsyncTask<RequestParams, Void, Boolean> {

        private String httpUrl;
        private HttpSyncListener mSyncListener;
        private HttpRequest.HttpMethod httpMethod;

        public HttpAsyncTask(String url, HttpRequest.HttpMethod httpMethod, HttpSyncListener mSyncListener) {
            httpUrl = url;
            this.httpMethod = httpMethod;
            this.mSyncListener = mSyncListener;
        }

        private ResponseStream doSync() throws HttpException {
            return doSync(null);
        }

        private ResponseStream doSync(RequestParams params) throws HttpException {
            return getHttpUtils().sendSync(httpMethod, httpUrl, params);
        }

        @Override
        protected Boolean doInBackground(RequestParams... params) {
            // Starts true, so a null stream or a missing listener still reports success.
            boolean isOk = true;
            try {
                // A missing or null params argument sends the request without parameters.
                ResponseStream stream = params.length == 0 || params[0] == null ? doSync() : doSync(params[0]);
                if (stream != null && mSyncListener != null) {
                    isOk = mSyncListener.onResponse(stream);
                }
            } catch (Exception e) {
                // Any failure, including an exception thrown by onResponse itself, reports false
                // to onFinished.
                isOk = false;
            }
            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask calls this on the main thread once doInBackground returns, so onFinished
            // always follows onResponse.
            if (mSyncListener != null) {
                mSyncListener.onFinished(result);
            }
        }
    }

    private boolean checkSDKVersion(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * The holder defers creating the singleton until getInstance first reads INSTANCE, and JVM
     * class initialization ensures only one is built.
     */
    private static class XHttpUtilsHolder{
        public static final XHttpUtils INSTANCE = new XHttpUtils();
    }
}
