/*
 * Describes one approval category with a name, a type, a pending count and a work URL, all read
 * through getters only.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class MineApprovalDto implements Serializable {
    private String name;
    private String type;
    /**
     * Kept as a String, so callers must parse it before doing arithmetic, and it is null if never
     * filled.
     */
    private String requireCount;//待我审批的
    private String workUrl;

    public String getType() {
        return type;
    }

    public String getRequireCount() {
        return requireCount;
    }

    public String getName() {
        return name;
    }

    public String getWorkUrl() {
        return workUrl;
    }

    @Override
    public String toString() {
        return "MineApprovalDto{" +
                "name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", requireCount='" + requireCount + '\'' +
                '}';
    }
}
