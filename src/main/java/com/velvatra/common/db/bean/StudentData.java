package com.velvatra.common.db.bean;

import com.velvatra.common.bean.FilterData;

import java.io.Serializable;

/**
 * A student of a class or dorm (classes/{classId}/students, dorms/{dormId}/students): id,
 * accountId, name, photo and sex (1 男). Lists index and filter students by name.
 */
public class StudentData extends FilterData implements Serializable {

    private String id;
    private String accountId;
    private String name;
    private String photo;
    private int sex;

    @Override
    protected String headerString() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public int getSex() {
        return sex;
    }
}
