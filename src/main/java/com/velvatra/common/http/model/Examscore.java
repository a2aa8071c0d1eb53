/*
 * One exam in the score list, held as three read-only strings. createTime stays the server's
 * unparsed text, so any formatting is left to the caller.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

/**
 * 成绩单列表的一条：一次考试的标题和创建时间。
 */
public class Examscore implements Serializable {

    private String id;
    private String title;
    private String createTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }
}
