/*
 * Holds the count of unread like and comment messages for me.
 */
package com.velvatra.common.http.zone;

import java.io.Serializable;

/**
 * 与我相关的未读消息数。
 */
public class ZoneCount implements Serializable {

    private int count;

    public int getCount() {
        return count;
    }
}
