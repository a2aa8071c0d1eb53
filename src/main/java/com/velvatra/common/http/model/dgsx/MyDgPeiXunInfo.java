/*
 * Holds an id, title, url, pusher and create time together with three int codes, status, type and
 * trainStatus; type and trainStatus can also be changed through setters.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class MyDgPeiXunInfo implements Serializable {
    private String createTime;
    private String id;
    private String pusher;
    /**
     * status, type and trainStatus are separate ints that read 0 when unset; changing trainStatus
     * with its setter leaves status untouched.
     */
    private int status;
    private int type;
    private String title;
    private String url;
    private int trainStatus;

    public int getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getPusher() {
        return pusher;
    }

    public int getTrainStatus() {
        return trainStatus;
    }

    public void setTrainStatus(int trainStatus) {
        this.trainStatus = trainStatus;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }
}
