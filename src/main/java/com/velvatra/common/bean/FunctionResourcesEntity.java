package com.velvatra.common.bean;

import java.io.Serializable;

/**
 * One function a module grants the user. Screens map name to funcMark and test for marks such as
 * "attendance_scan_detail". Cached with PermissionsEntity.
 */
public class FunctionResourcesEntity implements Serializable {

    private String name;
    private String funcMark;

    public String getName() {
        return name;
    }

    public String getFuncMark() {
        return funcMark;
    }

    @Override
    public String toString() {
        return "FunctionResourcesEntity{" +
                "name='" + name + '\'' +
                ", funcMark='" + funcMark + '\'' +
                '}';
    }
}
