/*
 * Plain read/write holder for viewed and not-viewed figures split into student, teacher and total,
 * plus a read count; unlike several sibling beans it is not Serializable.
 */
package com.velvatra.common.bean;

public class AnnouncementItemBean {

    /**
     * The viewed and not-viewed figures are kept as strings, so callers must parse them before
     * doing arithmetic; each is null until set.
     */
    private String notViewStudent;
    private String notViewTeacher;
    private String notViewTotal;
    /**
     * The only numeric field; it defaults to 0 when never set.
     */
    private int readCount;
    private String viewStudent;
    private String viewTeacher;
    private String viewTotal;

    public String getNotViewStudent() {
        return notViewStudent;
    }

    public void setNotViewStudent(String notViewStudent) {
        this.notViewStudent = notViewStudent;
    }

    public String getNotViewTeacher() {
        return notViewTeacher;
    }

    public void setNotViewTeacher(String notViewTeacher) {
        this.notViewTeacher = notViewTeacher;
    }

    public String getNotViewTotal() {
        return notViewTotal;
    }

    public void setNotViewTotal(String notViewTotal) {
        this.notViewTotal = notViewTotal;
    }

    public int getReadCount() {
        return readCount;
    }

    /**
     * Accepts any int, including negative values; no range is enforced.
     */
    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public String getViewStudent() {
        return viewStudent;
    }

    public void setViewStudent(String viewStudent) {
        this.viewStudent = viewStudent;
    }

    public String getViewTeacher() {
        return viewTeacher;
    }

    public void setViewTeacher(String viewTeacher) {
        this.viewTeacher = viewTeacher;
    }

    public String getViewTotal() {
        return viewTotal;
    }

    public void setViewTotal(String viewTotal) {
        this.viewTotal = viewTotal;
    }

    @Override
    public String toString() {
        // readCount is printed inside quotes like the string fields (for example readCount='5')
        // even though it is an int.
        return "AnnouncementItemBean{" +
                "notViewStudent='" + notViewStudent + '\'' +
                ", notViewTeacher='" + notViewTeacher + '\'' +
                ", notViewTotal='" + notViewTotal + '\'' +
                ", readCount='" + readCount + '\'' +
                ", viewStudent='" + viewStudent + '\'' +
                ", viewTeacher='" + viewTeacher + '\'' +
                ", viewTotal='" + viewTotal + '\'' +
                '}';
    }
}
