/*
 * Manages video downloads as an in-memory list of DownloadInfo that is mirrored in SQLite. The
 * constructor loads every saved task. addNewDownload, resumeDownload and the stop/remove methods
 * change tasks and write them back. ManagerCallBack wraps each request's callback, saving state
 * and byte counts on every transfer event before passing the event on. The manager's instance
 * methods are synchronized on the singleton, so list changes from different threads do not
 * interleave. A task counts as finished only when its state is SUCCESS or EXISTS.
 */
package com.velvatra.commonlib.applib.xutils.bussiness.download;

import android.content.Context;
import android.database.Cursor;

import com.velvatra.commonlib.applib.xutils.common.LogUtils;
import com.velvatra.commonlib.applib.xutils.db.DbException;
import com.velvatra.commonlib.applib.xutils.db.DbUtils;
import com.velvatra.commonlib.applib.xutils.db.db.converter.ColumnConverter;
import com.velvatra.commonlib.applib.xutils.db.db.converter.ColumnConverterFactory;
import com.velvatra.commonlib.applib.xutils.db.db.sqlite.ColumnDbType;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.HttpUtils;
import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;
import com.velvatra.commonlib.applib.xutils.http.http.RequestParams;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 视频下载队列(全局一个)。任务按课程分组，保存在数据库 lhzd_d_v，应用重启后可继续；
 * 同时最多下载 2 个，其余处于 WAITING。
 */
public class DownloadVideoManager {

    private static DownloadVideoManager sInstance;

    private final List<DownloadInfo> downloadInfoList;
    private final HttpUtils httpUtils;
    private final DbUtils db;

    /**
     * Static synchronized, so concurrent first calls still create exactly one instance. It keeps
     * the application context so the singleton never holds on to an Activity.
     */
    public static synchronized DownloadVideoManager getDownloadVideoManager(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadVideoManager(context.getApplicationContext());
        }
        return sInstance;
    }

    private DownloadVideoManager(Context context) {
        // Registered before the first database read below, so the stored integer state column maps
        // back to HttpHandler.State.
        ColumnConverterFactory.registerColumnConverter(HttpHandler.State.class, new StateConverter());
        httpUtils = new HttpUtils();
        httpUtils.configRequestThreadPoolSize(2);
        httpUtils.configTimeout(30 * 1000);
        // Uses version 1 and no upgrade listener. If an existing database file has a different
        // nonzero version, DbUtils.create drops every table and the saved tasks are lost.
        db = DbUtils.create(context, "lhzd_d_v");
        List<DownloadInfo> list = null;
        // findAll returns an empty list when the table has never been created. On a database error
        // the manager starts with an empty list instead of failing construction.
        try {
            list = db.findAll(DownloadInfo.class);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        downloadInfoList = list == null ? new ArrayList<DownloadInfo>() : list;
    }

    /**
     * 已完整下载(SUCCESS/EXISTS)且文件还在的 url 对应任务，没有时为 null。
     */
    public synchronized DownloadInfo getDownloadInfo(String url) {
        // Matches by exact URL. A null url never matches because equals(null) is false. For
        // example, a task in SUCCESS whose file was deleted is skipped, and the method returns
        // null.
        for (DownloadInfo info : downloadInfoList) {
            if (info.getDownloadUrl() != null && info.getDownloadUrl().equals(url) && isCompleted(info)
                    && info.getFileSavePath() != null && new File(info.getFileSavePath()).isFile()) {
                return info;
            }
        }
        return null;
    }

    /**
     * 任务列表的副本；onlyUnfinished 为 true 时只含未完成的。
     */
    public synchronized List<DownloadInfo> getDownloadList(boolean onlyUnfinished) {
        // A new list holding the same DownloadInfo objects, so changing an entry changes the
        // manager's task itself.
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : downloadInfoList) {
            if (!onlyUnfinished || !isCompleted(info)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 已完成任务的副本。
     */
    public synchronized List<DownloadInfo> getCompletedDownList() {
        List<DownloadInfo> result = new ArrayList<DownloadInfo>();
        for (DownloadInfo info : downloadInfoList) {
            if (isCompleted(info)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 添加下载。同一地址已在队列中时不重复添加；已下载完成时回调 onFileExists。
     */
    public synchronized void addNewDownload(String url, String fileName, String target, int courseId,
                                            String groupName, String duration, Map<String, String> headers,
                                            RequestCallBack<File> callback) {
        // A task is matched by URL only. When one matches, the fileName, target, courseId and
        // other arguments of this call are ignored and nothing new is added.
        for (DownloadInfo info : downloadInfoList) {
            if (info.getDownloadUrl() != null && info.getDownloadUrl().equals(url)) {
                // Finished but its file is gone: the task is started again. Not finished (waiting,
                // loading, failed or cancelled): only the return below runs, and this callback is
                // not attached; use resumeDownload for that.
                if (isCompleted(info) && (info.getFileSavePath() == null
                        || !new File(info.getFileSavePath()).isFile())) {
                    // An existing save path is kept, so a re-download goes to the original
                    // location rather than to target.
                    if (info.getFileSavePath() == null) {
                        info.setFileSavePath(target);
                    }
                    resumeDownload(info, callback);
                } else if (isCompleted(info) && callback != null) {
                    callback.onFileExists(info.getFileSavePath());
                }
                return;
            }
        }
        DownloadInfo info = new DownloadInfo();
        info.setDownloadUrl(url);
        info.setFileName(fileName);
        info.setFileSavePath(target);
        info.setCourseId(courseId);
        info.setGroupName(groupName);
        info.setVideoDuartion(duration);
        // The map is stored as JSON text because the column holds a string. start() parses it back
        // into headers.
        info.setHeaders(headers == null ? null : new JSONObject(headers).toString());
        // The request starts before the task joins the list. The state copied here is the
        // handler's state at that moment.
        HttpHandler<File> handler = start(info, callback);
        info.setHandler(handler);
        info.setState(handler.getState());
        downloadInfoList.add(info);
        try {
            // Inserts the row and writes the generated row id into info, so later saveOrUpdate
            // calls update this row instead of adding another.
            db.saveBindingId(info);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 继续一个暂停或失败的任务，从已下载的位置续传。
     */
    public synchronized void resumeDownload(DownloadInfo info, RequestCallBack<File> callback) {
        HttpHandler<File> old = info.getHandler();
        // States whose value is below FAILURE's value count as still running. In that case only
        // the callback is swapped, so a second resume never opens a second request writing to the
        // same file.
        if (old != null && !old.isCancelled() && old.getState().value() < HttpHandler.State.FAILURE.value()) {
            // 仍在进行中：只换回调
            RequestCallBack<File> cb = old.getRequestCallBack();
            // Only callbacks created by start() are ManagerCallBack. Any other callback is left as
            // it is.
            if (cb instanceof ManagerCallBack) {
                ((ManagerCallBack) cb).setBaseCallBack(callback);
            }
            return;
        }
        // Opens a new request with resume on, so the download continues from the bytes already in
        // fileSavePath.
        HttpHandler<File> handler = start(info, callback);
        info.setHandler(handler);
        info.setState(handler.getState());
        try {
            // Updates the row by id, or inserts it when the id is still 0.
            db.saveOrUpdate(info);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 继续所有未完成且没有在下载的任务。
     */
    public synchronized void resumeAllDownload(RequestCallBack<File> callback) {
        // Iterates a copy of the list. Each unfinished task goes through resumeDownload, so a
        // running one only gets the new callback. The same callback object is attached to every
        // task.
        for (DownloadInfo info : new ArrayList<DownloadInfo>(downloadInfoList)) {
            if (!isCompleted(info)) {
                resumeDownload(info, callback);
            }
        }
    }

    public synchronized void stopDownload(DownloadInfo info) {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // Finished tasks keep SUCCESS or EXISTS, so stopping after completion does not make them
        // look unfinished. Other tasks are marked CANCELLED right away, without waiting for the
        // handler's onCancelled.
        if (!isCompleted(info)) {
            info.setState(HttpHandler.State.CANCELLED);
        }
        try {
            db.saveOrUpdate(info);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    public synchronized void stopAllDownload() {
        for (DownloadInfo info : downloadInfoList) {
            HttpHandler<File> handler = info.getHandler();
            if (handler != null && !handler.isCancelled()) {
                handler.cancel();
            }
            if (!isCompleted(info)) {
                info.setState(HttpHandler.State.CANCELLED);
            }
        }
        try {
            // One batch write of the whole list after every handler has been cancelled.
            db.saveOrUpdateAll(downloadInfoList);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    /**
     * 取消并删除任务，连同已下载的文件。
     */
    public synchronized void removeDownload(DownloadInfo info) {
        HttpHandler<File> handler = info.getHandler();
        if (handler != null && !handler.isCancelled()) {
            handler.cancel();
        }
        // DownloadInfo does not override equals, so this removes only the very object held in the
        // list. Pass an instance taken from getDownloadList or getDownloadInfo.
        downloadInfoList.remove(info);
        try {
            // DbUtils.delete throws for an id of 0 (never stored). That is logged, and the file is
            // still deleted below.
            db.delete(info);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
        if (info.getFileSavePath() != null) {
            new File(info.getFileSavePath()).delete();
        }
    }

    /**
     * 把各任务当前的状态写入数据库。
     */
    public synchronized void backupDownloadInfoList() {
        for (DownloadInfo info : downloadInfoList) {
            HttpHandler<File> handler = info.getHandler();
            // Tasks with no handler in this process keep the state they were loaded with.
            if (handler != null) {
                info.setState(handler.getState());
            }
        }
        try {
            db.saveOrUpdateAll(downloadInfoList);
        } catch (DbException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

    private HttpHandler<File> start(DownloadInfo info, RequestCallBack<File> callback) {
        RequestParams params = new RequestParams();
        // Headers are rebuilt from the stored JSON on every start. Malformed JSON throws in the
        // JSONObject constructor before any header is added, so the request proceeds with no extra
        // headers.
        if (info.getHeaders() != null) {
            try {
                JSONObject json = new JSONObject(info.getHeaders());
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.addHeader(key, json.optString(key));
                }
            } catch (JSONException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }
        // Each start wraps the caller's callback in a new ManagerCallBack bound to this info, so
        // every event is saved to this task's row.
        return httpUtils.download(info.getDownloadUrl(), info.getFileSavePath(), params, true,
                new ManagerCallBack(info, callback));
    }

    /**
     * A null state is not finished, so tasks that were never started show up as unfinished.
     */
    private static boolean isCompleted(DownloadInfo info) {
        return info.getState() == HttpHandler.State.SUCCESS || info.getState() == HttpHandler.State.EXISTS;
    }

    /**
     * 与 UploadManager.HttpHandlerStateConverter 相同：状态以其 int 值存为 INTEGER 列。
     */
    private static class StateConverter implements ColumnConverter<HttpHandler.State> {

        @Override
        public HttpHandler.State getFieldValue(Cursor cursor, int index) {
            // Maps the stored integer back through HttpHandler.State.valueOf(int).
            return HttpHandler.State.valueOf(cursor.getInt(index));
        }

        @Override
        public HttpHandler.State getFieldValue(String fieldStringValue) {
            // A null column text gives a null state, which isCompleted treats as unfinished.
            if (fieldStringValue == null) {
                return null;
            }
            return HttpHandler.State.valueOf(Integer.parseInt(fieldStringValue));
        }

        @Override
        public Object fieldValue2ColumnValue(HttpHandler.State fieldValue) {
            // The state's int value is what gets written, matching getColumnDbType below.
            return fieldValue.value();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

    /**
     * 包装调用方的回调，与 UploadManager.ManagerCallBack 同样：每个事件先把状态和进度
     * 记入 DownloadInfo 并保存，再转给 baseCallBack(可为 null，稍后可用 setBaseCallBack 接上)。
     */
    public class ManagerCallBack extends RequestCallBack<File> {

        /**
         * Not final: resumeDownload replaces it when a request that is still running gets a new
         * caller.
         */
        private RequestCallBack<File> baseCallBack;
        private final DownloadInfo downloadInfo;

        public ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
            this.downloadInfo = downloadInfo;
            this.baseCallBack = baseCallBack;
        }

        public RequestCallBack<File> getBaseCallBack() {
            return baseCallBack;
        }

        public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
            this.baseCallBack = baseCallBack;
        }

        /**
         * Tags are delegated so they live on the caller's callback. With no base callback the tag
         * is null, and setUserTag discards the value.
         */
        @Override
        public Object getUserTag() {
            return baseCallBack == null ? null : baseCallBack.getUserTag();
        }

        @Override
        public void setUserTag(Object userTag) {
            if (baseCallBack != null) {
                baseCallBack.setUserTag(userTag);
            }
        }

        /**
         * Every event records the state and writes the whole entity. A database failure is only
         * logged, so the event is still forwarded to the caller.
         */
        private void save(HttpHandler.State state) {
            downloadInfo.setState(state);
            try {
                db.saveOrUpdate(downloadInfo);
            } catch (DbException e) {
                LogUtils.e(e.getMessage(), e);
            }
        }

        @Override
        public void onStart() {
            save(HttpHandler.State.STARTED);
            if (baseCallBack != null) {
                baseCallBack.onStart();
            }
        }

        @Override
        public void onCancelled() {
            save(HttpHandler.State.CANCELLED);
            if (baseCallBack != null) {
                baseCallBack.onCancelled();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            // Runs on every progress report, so each tick costs one database write.
            downloadInfo.setFileLength(total);
            downloadInfo.setProgress(current);
            save(HttpHandler.State.LOADING);
            if (baseCallBack != null) {
                baseCallBack.onLoading(total, current, isUploading);
            }
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            // A null result leaves the byte counts as they were but still marks the task SUCCESS.
            if (responseInfo.result != null) {
                downloadInfo.setFileLength(responseInfo.result.length());
                downloadInfo.setProgress(responseInfo.result.length());
            }
            save(HttpHandler.State.SUCCESS);
            if (baseCallBack != null) {
                baseCallBack.onSuccess(responseInfo);
            }
        }

        @Override
        public void onFileExists(String path) {
            File file = new File(path);
            // File.length() is 0 when the path does not exist, so both counts become 0 in that
            // case.
            downloadInfo.setFileLength(file.length());
            downloadInfo.setProgress(file.length());
            save(HttpHandler.State.EXISTS);
            if (baseCallBack != null) {
                baseCallBack.onFileExists(path);
            }
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            save(HttpHandler.State.FAILURE);
            if (baseCallBack != null) {
                baseCallBack.onFailure(error, msg);
            }
        }
    }
}
