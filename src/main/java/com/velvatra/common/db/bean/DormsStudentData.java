package com.velvatra.common.db.bean;

import java.util.List;

/**
 * The check result of a lesson or dorm: the student ids marked late, absent, leaving early,
 * punished or on leave, whether it was submitted (done 1) and by which teacher.
 */
public class DormsStudentData {

    private int done;
    private String teacherId;
    private String teacherName;
    private List<String> late;
    private List<String> absence;
    private List<String> leaveEarly;
    private List<String> punish;
    private List<String> leave;

    public int getDone() {
        return done;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public List<String> getLate() {
        return late;
    }

    public List<String> getAbsence() {
        return absence;
    }

    public List<String> getLeaveEarly() {
        return leaveEarly;
    }

    public List<String> getPunish() {
        return punish;
    }

    public List<String> getLeave() {
        return leave;
    }
}
