/*
 * Holds one student's address, class name, company id and name, post id and name, display time,
 * id, name, photo and studentIm value, read only through getters.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class DgSginTeaInfo implements Serializable {
    private String address;
    private String className;
    private String companyId;
    private String companyName;
    private String postId;
    private String postName;
    /**
     * Stored and returned as a String with no parsing here, so any comparison of times needs the
     * caller to parse it first.
     */
    private String showTime;
    private String studentId;
    private String studentName;
    private String studentPhoto;
    private String studentIm;

    public String getStudentIm() {
        return studentIm;
    }

    public String getAddress() {
        return address;
    }

    public String getClassName() {
        return className;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getPostId() {
        return postId;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPostName() {
        return postName;
    }
}
