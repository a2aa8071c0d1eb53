/*
 * Serializable set of ten values for a teaching log: class id, course, a section label and section
 * id, jlbfId, jxxgzpId, three free-text fields, and a list of SubmitTeachLogInfo.SectionsEntity
 * items.
 */
package com.velvatra.common.bean;

import com.velvatra.common.http.model.SubmitTeachLogInfo;

import java.io.Serializable;
import java.util.List;

public class ModifyTeachLogInfo implements Serializable{

    /**
     * Every field starts null and is filled only through setters, since only the default
     * constructor exists.
     */
    private String classId;
    private String course;
    /**
     * section and sectionId are single strings kept beside the sections list; nothing here keeps
     * them consistent with it.
     */
    private String section;
    private String jlbfId;
    private String jxxgzpId;
    private String selfExamination;
    private String exchange;
    private String homework;
    private String sectionId;
    /**
     * Serializing this object also serializes the list and its SectionsEntity items, so at run
     * time they must be Serializable for that to succeed.
     */
    private List<SubmitTeachLogInfo.SectionsEntity> sections;

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getJlbfId() {
        return jlbfId;
    }

    public void setJlbfId(String jlbfId) {
        this.jlbfId = jlbfId;
    }

    public String getJxxgzpId() {
        return jxxgzpId;
    }

    public void setJxxgzpId(String jxxgzpId) {
        this.jxxgzpId = jxxgzpId;
    }

    public String getSelfExamination() {
        return selfExamination;
    }

    public void setSelfExamination(String selfExamination) {
        this.selfExamination = selfExamination;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * Returns the stored list itself, so edits by the caller change this object.
     */
    public List<SubmitTeachLogInfo.SectionsEntity> getSections() {
        return sections;
    }

    /**
     * Keeps the caller's list reference rather than copying it.
     */
    public void setSections(List<SubmitTeachLogInfo.SectionsEntity> sections) {
        this.sections = sections;
    }


    @Override
    public String toString() {
        // The sections list prints through its own toString, which shows each SectionsEntity as
        // that class renders it.
        return "ModifyTeachLogInfo{" +
                "classId='" + classId + '\'' +
                ", course='" + course + '\'' +
                ", section='" + section + '\'' +
                ", jlbfId='" + jlbfId + '\'' +
                ", jxxgzpId='" + jxxgzpId + '\'' +
                ", selfExamination='" + selfExamination + '\'' +
                ", exchange='" + exchange + '\'' +
                ", homework='" + homework + '\'' +
                ", sectionId='" + sectionId + '\'' +
                ", sections=" + sections +
                '}';
    }
}
