/*
 * Holds one mailbox message as received: title, sender name, date, body, a response flag and a
 * list of replies in the nested Responses type. Most fields are private and have getters only, so
 * their values arrive by reflection or Java deserialization. Only photo and responseText have
 * setters that other code can use. Responses carries each reply's author, avatar, date, text and
 * files, and its toString feeds the outer toString, which prints the whole list.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class MailBoxResp implements Serializable {
    private String mailId;
    private String title;
    private String name;
    private String date;
    private String content;
    /**
     * Kept as a plain int, so a missing value reads as 0; the class gives no meaning to any other
     * value.
     */
    private int responseFlag;
    /**
     * Nothing here initialises the list, so it stays null when no replies were filled in; callers
     * that iterate it must check first.
     */
    private List<Responses> responses;
    private String dateTime;
    private String imgUrl;
    private String responseText;
    private String photo;

    public String getDateTime() {
        return dateTime;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * Returns mailId under the name getId; there is no getMailId.
     */
    public String getId() {
        return mailId;
    }

    public List<Responses> getResponses() {
        return responses;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getContent() {
        return content;
    }

    public int getResponseFlag() {
        return responseFlag;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getResponseText() {
        return responseText;
    }

    public void setResponseText(String responseText) {
        this.responseText = responseText;
    }

    /**
     * One reply entry with getters only; files is a single String, not a list.
     */
    public static class Responses implements Serializable {
        private String responserAvatar;
        private String responserName;
        private String responseDate;
        private String response;
        private String files;

        public String getResponserAvatar() {
            return responserAvatar;
        }

        public String getResponserName() {
            return responserName;
        }

        public String getResponseDate() {
            return responseDate;
        }

        public String getResponse() {
            return response;
        }

        public String getFiles() {
            return files;
        }

        @Override
        public String toString() {
            return "Responses{" +
                    "responserAvatar='" + responserAvatar + '\'' +
                    ", responserName='" + responserName + '\'' +
                    ", responseDate='" + responseDate + '\'' +
                    ", response='" + response + '\'' +
                    ", files='" + files + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "MailBoxResp{" +
                "mailId='" + mailId + '\'' +
                ", title='" + title + '\'' +
                ", name='" + name + '\'' +
                ", date='" + date + '\'' +
                ", content='" + content + '\'' +
                ", responseFlag=" + responseFlag +
                ", responses=" + responses +
                ", dateTime='" + dateTime + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", photo='" + photo + '\'' +
                '}';
    }
}
