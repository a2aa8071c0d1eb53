/*
 * Holds one course entry of a leave request: the original course, the course that replaces it and
 * the substitute teacher, as a mutable bean with a setter and a getter for every field. Each
 * section is kept as a raw int. getCoursesSection and getSubstituteCoursesSection convert it to a
 * CourseSectionType on every call, while the getters ending in 1 return the int unchanged.
 * TeacherLeaveApplyReq carries a list of these objects in its coursesInfo field.
 */
package com.velvatra.common.http.askfor;

import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.enums.CourseSectionType;
import com.velvatra.common.http.model.cusattnform.JieciInfo;

import java.io.Serializable;

/**
 * 教师请假信息
 *
 */

public class CourseInfo implements Serializable{

    private String coursesDate;

    private String coursesName;

    /**
     * Raw section number. It stays 0 until setCoursesSection is called, so an unset entry still
     * sends 0 into the conversion in getCoursesSection.
     */
    private int coursesSection;

    /**
     * Reached only through its own setter and getter. toString prints neither this field nor
     * substituteCoursesJieci.
     */
    private JieciInfo coursesJieci;

    private JieciInfo substituteCoursesJieci;

    private String substituteCoursesDate;

    private String substituteCoursesName;

    /**
     * Same rule as coursesSection: it defaults to 0, and getSubstituteCoursesSection converts
     * whatever int is held.
     */
    private int substituteCoursesSection;

    private String substituteTeacherId;

    private String teacherLeaveName;

    private String substituteTeacherName;

    /**
     * Not read or checked here; it is stored as given and printed through its own toString.
     */
    private LinkManData  mLinkManData;

    public void setSubstituteCoursesJieci(JieciInfo substituteCoursesJieci) {
        this.substituteCoursesJieci = substituteCoursesJieci;
    }

    public void setCoursesJieci(JieciInfo coursesJieci) {
        this.coursesJieci = coursesJieci;
    }

    public JieciInfo getCoursesJieci() {
        return coursesJieci;
    }

    public JieciInfo getSubstituteCoursesJieci() {
        return substituteCoursesJieci;
    }

    public String getCoursesDate() {
        return coursesDate;
    }

    public void setCoursesDate(String coursesDate) {
        this.coursesDate = coursesDate;
    }

    public String getCoursesName() {
        return coursesName;
    }

    public void setCoursesName(String coursesName) {
        this.coursesName = coursesName;
    }

    public String getSubstituteTeacherId() {
        return substituteTeacherId;
    }

    public void setSubstituteTeacherId(String substituteTeacherId) {
        this.substituteTeacherId = substituteTeacherId;
    }

    public String getSubstituteCoursesDate() {
        return substituteCoursesDate;
    }

    public void setSubstituteCoursesDate(String substituteCoursesDate) {
        this.substituteCoursesDate = substituteCoursesDate;
    }

    public String getSubstituteCoursesName() {
        return substituteCoursesName;
    }

    public void setSubstituteCoursesName(String substituteCoursesName) {
        this.substituteCoursesName = substituteCoursesName;
    }

    /**
     * Converts on each call rather than caching the result. After setCoursesSection(3), this
     * returns CourseSectionType.valueOf(3); what an unmatched number gives depends on that enum
     * method.
     */
    public CourseSectionType getCoursesSection() {
        return CourseSectionType.valueOf(coursesSection);
    }

    /**
     * Raw counterpart of getCoursesSection, for callers that need the number exactly as set rather
     * than the enum.
     */
    public int getCoursesSection1() {
        return coursesSection;
    }

    public void setCoursesSection(int coursesSection) {
        this.coursesSection = coursesSection;
    }

    /**
     * Same conversion as getCoursesSection, applied to substituteCoursesSection.
     */
    public CourseSectionType getSubstituteCoursesSection() {
        return CourseSectionType.valueOf(substituteCoursesSection);
    }

    public int getSubstituteCoursesSection1() {
        return substituteCoursesSection;
    }

    public void setSubstituteCoursesSection(int substituteCoursesSection) {
        this.substituteCoursesSection = substituteCoursesSection;
    }

    public String getSubstituteTeacherName() {
        return substituteTeacherName;
    }

    public void setSubstituteTeacherName(String substituteTeacherName) {
        this.substituteTeacherName = substituteTeacherName;
    }

    public String getTeacherLeaveName() {
        return teacherLeaveName;
    }

    public void setTeacherLeaveName(String teacherLeaveName) {
        this.teacherLeaveName = teacherLeaveName;
    }

    public LinkManData getLinkManData() {
        return mLinkManData;
    }

    public void setLinkManData(LinkManData linkManData) {
        mLinkManData = linkManData;
    }

    @Override
    public String toString() {
        // Prints the section fields as raw ints rather than converted enums, and leaves out both
        // JieciInfo fields.
        return "CourseInfo{" +
                "coursesDate='" + coursesDate + '\'' +
                ", coursesName='" + coursesName + '\'' +
                ", coursesSection=" + coursesSection +
                ", substituteCoursesDate='" + substituteCoursesDate + '\'' +
                ", substituteCoursesName='" + substituteCoursesName + '\'' +
                ", substituteCoursesSection=" + substituteCoursesSection +
                ", substituteTeacherId='" + substituteTeacherId + '\'' +
                ", teacherLeaveName='" + teacherLeaveName + '\'' +
                ", substituteTeacherName='" + substituteTeacherName + '\'' +
                ", mLinkManData=" + mLinkManData +
                '}';
    }
}
