/*
 * Holds one entry with title, name, date, date-time, content, a mail id and a response flag, plus
 * a list of Responses, each carrying a responder's avatar, name, date and text; both classes print
 * their fields through toString.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;
import java.util.List;

public class DgPlanInfo implements Serializable {

    private String content;
    private String date;
    private String dateTime;
    /**
     * Exposed through getId rather than a getter named after the field, so code that needs this id
     * must call getId.
     */
    private String mailId;
    private String name;
    private int responseFlag;
    /**
     * May be null when nothing filled it, and toString then prints responses=null; a filled list
     * prints each element through Responses.toString.
     */
    private List<Responses> responses;
    private String title;

    public String getDateTime() {
        return dateTime;
    }

    public String getId() {
        return mailId;
    }

    public List<Responses> getResponses () {
        return responses;
    }

    public String getTitle () {
        return title;
    }

    public String getName () {
        return name;
    }

    public String getDate () {
        return date;
    }

    public String getContent () {
        return content;
    }

    public int getResponseFlag() {
        return responseFlag;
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
                '}';
    }

    /**
     * Static nested class, so a Responses instance needs no enclosing DgPlanInfo and can be
     * serialized on its own; its toString output appears inside the outer one, for example
     * responses=[Responses{responserName='A', ...}].
     */
    public static class Responses implements Serializable{
        private String responserAvatar;
        private String responserName;
        private String responseDate;
        private String response;

        public String getResponserAvatar () {
            return responserAvatar;
        }

        public String getResponserName () {
            return responserName;
        }

        public String getResponseDate () {
            return responseDate;
        }

        public String getResponse () {
            return response;
        }

        @Override
        public String toString() {
            return "Responses{" +
                    "responserAvatar='" + responserAvatar + '\'' +
                    ", responserName='" + responserName + '\'' +
                    ", responseDate='" + responseDate + '\'' +
                    ", response='" + response + '\'' +
                    '}';
        }
    }
}
