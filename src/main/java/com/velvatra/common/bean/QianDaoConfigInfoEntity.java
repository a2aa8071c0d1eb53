package com.velvatra.common.bean;

/**
 * One sign-in window of the school (student/sign/config), start and end as "HH:mm:ss".
 */
public class QianDaoConfigInfoEntity {

    private String signConfigStart;
    private String signConfigEnd;

    public String getSignConfigStart() {
        return signConfigStart;
    }

    public String getSignConfigEnd() {
        return signConfigEnd;
    }
}
