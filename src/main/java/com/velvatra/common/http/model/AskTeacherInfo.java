/*
 * Read-only teacher entry with name, user id, photo and department name; name does not appear in
 * the sample above.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class AskTeacherInfo implements Serializable {


    /**
     * userId : 941104418313900183
     * photo :
     * departmentName : 高一4班    部门名称
     */

    private String name;
    private String userId;
    private String photo;

    private String departmentName;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getPhoto() {

        return photo;
    }
}
