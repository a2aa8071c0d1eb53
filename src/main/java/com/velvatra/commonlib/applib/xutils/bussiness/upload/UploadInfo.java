/*
 * A plain data holder for one upload record. DbUtils reads and writes its fields by reflection,
 * and an int id of 0 makes DbUtils insert the record instead of updating it. Some fields have only
 * a setter, so they are written here but read back only by the database layer.
 */
package com.velvatra.commonlib.applib.xutils.bussiness.upload;

import com.velvatra.commonlib.applib.xutils.http.http.HttpHandler;

/**
 * 一条上传记录，由 UploadManager 存入数据库 lhzd_d_u。handler 只在内存中。
 */
public class UploadInfo {

    /**
     * Primary key. 0 means the record has not been inserted yet. DbUtils fills it in by reflection
     * after the insert.
     */
    private int id;
    private String accessToken;
    private int logType;
    private String preKey;
    /**
     * Kept as given; nothing in this class counts retries.
     */
    private int maxRetry;
    /** 单文件为路径，多文件为 "[a, b]" 形式 */
    private String filePath;
    private long fileLength;
    private long progress;
    /**
     * Stored and loaded through the integer state converter.
     */
    private HttpHandler.State state;
    /**
     * Set only in memory; it holds the running request for this record.
     */
    private transient HttpHandler<String> handler;

    public UploadInfo() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getPreKey() {
        return preKey;
    }

    public void setPreKey(String preKey) {
        this.preKey = preKey;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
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

    public HttpHandler<String> getHandler() {
        return handler;
    }

    public void setHandler(HttpHandler<String> handler) {
        this.handler = handler;
    }
}
