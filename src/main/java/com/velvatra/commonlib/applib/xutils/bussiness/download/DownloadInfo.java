/*
 * A plain data holder for one video download task. DownloadVideoManager fills the descriptive
 * fields when it creates a task. Its ManagerCallBack overwrites state, fileLength and progress on
 * each transfer event. DbUtils reads and writes the fields by reflection, both when the list is
 * saved and when it is loaded at startup. No field is derived from another here; every value is
 * whatever was last set.
 */
package com.velvatra.commonlib.applib.xutils.bussiness.download;

import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;

import java.io.File;

/**
 * 一个视频下载任务，由 DownloadVideoManager 存入数据库。courseId/groupName 是所属课程，
 * headers 是请求头的 JSON 文本。handler 只在内存中。
 */
public class DownloadInfo {

    /**
     * Primary key. A value of 0 means the task is not stored yet. DbUtils then inserts a row
     * rather than updating, and writes the new row id back into this field by reflection, which is
     * why it has no getter or setter.
     */
    private int id;
    private int courseId;
    private String groupName;
    private String downloadUrl;
    private String fileName;
    private String fileSavePath;
    /**
     * Kept as the text the caller passed to addNewDownload; nothing here parses it.
     */
    private String videoDuartion;
    /**
     * A JSON object of header name to value, built from the caller's map. It is parsed back into
     * request headers each time the download starts. A null value means no extra headers.
     */
    private String headers;
    /**
     * Total bytes reported by the last onLoading. After SUCCESS or EXISTS it is set to the file's
     * actual length, so it then equals progress.
     */
    private long fileLength;
    private long progress;
    /**
     * Stored as an INTEGER column through StateConverter. It is null for a task that was never
     * started. SUCCESS and EXISTS count as finished; any other value can be resumed.
     */
    private HttpHandler.State state;
    /**
     * Replaced on every start. resumeDownload checks it to decide whether a transfer is still
     * running before opening a new one.
     */
    private transient HttpHandler<File> handler;

    public DownloadInfo() {
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSavePath() {
        return fileSavePath;
    }

    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }

    public String getVideoDuartion() {
        return videoDuartion;
    }

    public void setVideoDuartion(String videoDuartion) {
        this.videoDuartion = videoDuartion;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public HttpHandler.State getState() {
        return state;
    }

    public void setState(HttpHandler.State state) {
        this.state = state;
    }

    public HttpHandler<File> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<File> handler) {
        this.handler = handler;
    }
}
