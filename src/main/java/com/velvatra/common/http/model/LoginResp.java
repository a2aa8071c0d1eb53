/*
 * Result of a login: account identity and type, several tokens, a list of schools, push settings,
 * and a few flags and URLs. Push and SchoolInfo are nested Serializable types, so the whole
 * response, including those lists, can be serialized as one object. Most fields are read-only
 * here; setters exist only for needChechCode, iqId, iqToken and messageCenterUrl.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class LoginResp implements Serializable {

    private String accessToken;
    private String accountType;
    private String accountId;
    private String imId;
    private String accountName;
    private String accountPhoto;
    private List<SchoolInfo> schoolInfo;
    private Push push;
    private String sfm;
    private String messageCenterUrl;
    /**
     * Starts as Boolean false rather than null, but setNeedChechCode accepts null, so callers that
     * test it should allow for that.
     */
    private Boolean needChechCode = false;
    /**
     * Exposed as getJwtToken; it is separate from accessToken and from iqToken, each of which is
     * returned by its own getter.
     */
    private String jwt;

    private String iqId;
    private String iqToken;

    /**
     * Returns the list itself, not a copy, so a caller that modifies it changes this response.
     */
    public List<SchoolInfo> getSchoolInfo() {
        return schoolInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountPhoto() {
        return accountPhoto;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getImId() {
        return imId;
    }

    public Push getPush() {
        return push;
    }

    public String getSfm() {
        return sfm;
    }

    public Boolean getNeedChechCode() {
        return needChechCode;
    }

    public void setNeedChechCode(Boolean needChechCode) {
        this.needChechCode = needChechCode;
    }

    public String getJwtToken() {
        return jwt;
    }

    public String getIqId() {
        return iqId;
    }

    public void setIqId(String iqId) {
        this.iqId = iqId;
    }

    public String getIqToken() {
        return iqToken;
    }

    public void setIqToken(String iqToken) {
        this.iqToken = iqToken;
    }

    /**
     * Prints every field, including the nested schoolInfo and push through their own toString
     * methods.
     */
    @Override
    public String toString() {
        return "LoginResp{" +
                "accessToken='" + accessToken + '\'' +
                ", accountType='" + accountType + '\'' +
                ", accountId='" + accountId + '\'' +
                ", imId='" + imId + '\'' +
                ", accountName='" + accountName + '\'' +
                ", accountPhoto='" + accountPhoto + '\'' +
                ", schoolInfo=" + schoolInfo +
                ", push=" + push +
                ", sfm='" + sfm + '\'' +
                ", messageCenterUrl='" + messageCenterUrl + '\'' +
                ", needChechCode=" + needChechCode +
                ", jwt='" + jwt + '\'' +
                ", iqId='" + iqId + '\'' +
                ", iqToken='" + iqToken + '\'' +
                '}';
    }

    public String getMessageCenterUrl() {
        return messageCenterUrl;
    }

    public void setMessageCenterUrl(String messageCenterUrl) {
        this.messageCenterUrl = messageCenterUrl;
    }

    /**
     * Push grouping data: a list of group strings and an alias with its type, all three with
     * getters only.
     */
    public static class Push implements Serializable {
        private List<String> group;
        private String alias;
        private String alisType;

        public List<String> getGroup() {
            return group;
        }

        public String getAlias() {
            return alias;
        }

        public String getAlisType() {
            return alisType;
        }

        @Override
        public String toString() {
            return "Push{" +
                    "group=" + group +
                    ", alias='" + alias + '\'' +
                    ", alisType='" + alisType + '\'' +
                    '}';
        }
    }

    /**
     * One school linked to the account; schoolId is an int that reads 0 if absent, while the name,
     * IM domain and logo are strings.
     */
    public static class SchoolInfo implements Serializable {

        private int schoolId;
        private String schoolName;
        private String imDomain;
        private String schoolLogo;

        public int getSchoolId() {
            return schoolId;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getSchoolLogo() {
            return schoolLogo;
        }

        public String getImDomain() {
            return imDomain;
        }

        @Override
        public String toString() {
            return "SchoolInfo{" +
                    "schoolId=" + schoolId +
                    ", schoolName='" + schoolName + '\'' +
                    ", imDomain='" + imDomain + '\'' +
                    ", schoolLogo='" + schoolLogo + '\'' +
                    '}';
        }
    }
}
