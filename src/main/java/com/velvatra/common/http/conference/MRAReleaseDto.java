/*
 * Describes one booking record with id, room name, apply time and a status code; getStatus turns
 * the stored int into a DeviceRepairsResultEnum each time, while toString prints the raw int.
 */
package com.velvatra.common.http.conference;

import com.velvatra.common.enums.DeviceRepairsResultEnum;

import java.io.Serializable;

public class MRAReleaseDto implements Serializable{

    /**
     * id : 343,
     * roomName : 实数会议室,
     * applyTime : 2019-06-13 17:00:00,
     * status : 1
     */

    private String id;
    private String roomName;
    private String applyTime;
    private int status;

    public String getId() {
        return id;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    /**
     * The int argument means this is the enum's own static valueOf(int), not the built-in
     * valueOf(String).
     */
    public DeviceRepairsResultEnum getStatus() {
        return DeviceRepairsResultEnum.valueOf(status);
    }

    @Override
    public String toString() {
        return "MRAReleaseDto{" +
                "id='" + id + '\'' +
                ", roomName='" + roomName + '\'' +
                ", applyTime='" + applyTime + '\'' +
                ", status=" + status +
                '}';
    }

}
