/*
 * Read-only record of name, photo, item, timeForQingjia and leaveId strings, each exposed through
 * a getter. No code here assigns them, so each stays null unless it is set reflectively, for
 * example by a deserializer.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;

public class AttendStudentData implements Serializable{

    private String timeForQingjia;

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getItem() {
        return item;
    }

    public String getTimeForQingjia() {
        return timeForQingjia;
    }

    public String getLeaveId() {
        return leaveId;
    }

    private String item;
    private String name;
    private String photo;
    private String leaveId;
}
