/*
 * Counts of viewed and not-viewed recipients, split into students and teachers, with a total for
 * each state. Every value is an independent int with its own getter and setter. Nothing here
 * computes the totals or checks that, for example, viewTotal equals viewStudent plus viewTeacher,
 * so callers must keep them consistent.
 */
package com.velvatra.common.http.model;

public class InformStatisticsSumResp {
    private int notViewStudent;
    private int notViewTeacher;
    private int notViewTotal;
    private int viewStudent;
    private int viewTeacher;
    private int viewTotal;

    public int getNotViewStudent() {
        return notViewStudent;
    }

    public void setNotViewStudent(int notViewStudent) {
        this.notViewStudent = notViewStudent;
    }

    public int getNotViewTeacher() {
        return notViewTeacher;
    }

    public void setNotViewTeacher(int notViewTeacher) {
        this.notViewTeacher = notViewTeacher;
    }

    public int getNotViewTotal() {
        return notViewTotal;
    }

    public void setNotViewTotal(int notViewTotal) {
        this.notViewTotal = notViewTotal;
    }

    public int getViewStudent() {
        return viewStudent;
    }

    public void setViewStudent(int viewStudent) {
        this.viewStudent = viewStudent;
    }

    public int getViewTeacher() {
        return viewTeacher;
    }

    public void setViewTeacher(int viewTeacher) {
        this.viewTeacher = viewTeacher;
    }

    public int getViewTotal() {
        return viewTotal;
    }

    public void setViewTotal(int viewTotal) {
        this.viewTotal = viewTotal;
    }
}
