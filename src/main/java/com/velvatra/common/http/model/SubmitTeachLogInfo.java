/*
 * Mutable, serializable bean carrying one teaching-log submission: the class and course it belongs
 * to, the periods taught, two id references and three free-text entries. The sections list pairs
 * each period id with its label through the nested SectionsEntity, while the plain section string
 * is a description meant for display. The no-argument constructor leaves every field null, so a
 * caller fills the object through its setters before use.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

/**
 * 提交教学日志相关数据
 *
 */

public class SubmitTeachLogInfo implements Serializable {

    private String classId;//课程标识
    private String course;//课程名称
    private String section;//节 描述，用于查看
    /**
     * Null until setSections is called; the setter stores the caller's list reference, so later
     * changes to that list show through getSections.
     */
    private List<SectionsEntity> sections;

    private String jlbfId;//记录备份ID
    private String jxxgzpId;//教学效果照片ID
    private String selfExamination;//本节课自查
    private String exchange;//信息交流、强调重难点问题
    private String homework;//作业布置

    public SubmitTeachLogInfo() {
    }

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

    /**
     * Returns the stored list itself, so callers that modify it change this object's state.
     */
    public List<SectionsEntity> getSections() {
        return sections;
    }

    public void setSections(List<SectionsEntity> sections) {
        this.sections = sections;
    }

    @Override
    public String toString() {
        // Appends sections last through the list's own toString, which for a standard List prints
        // each SectionsEntity in turn, for example sections=[SectionsEntity{sectionId='1',
        // section='a'}].
        return "SubmitTeachLogInfo{" +
                "classId='" + classId + '\'' +
                ", course='" + course + '\'' +
                ", section='" + section + '\'' +
                ", jlbfId='" + jlbfId + '\'' +
                ", jxxgzpId='" + jxxgzpId + '\'' +
                ", selfExamination='" + selfExamination + '\'' +
                ", exchange='" + exchange + '\'' +
                ", homework='" + homework + '\'' +
                ", sections=" + sections +
                '}';
    }

    /**
     * Pairs one period's id with its label. It exposes public fields as well as getters and
     * setters, and its only constructor takes both values, so it has no no-argument constructor.
     */
    public static class SectionsEntity implements Serializable {
        public String sectionId;
        public String section;

        public String getSectionId() {
            return sectionId;
        }

        public void setSectionId(String sectionId) {
            this.sectionId = sectionId;
        }

        public String getSection() {
            return section;
        }

        public void setSection(String section) {
            this.section = section;
        }

        public SectionsEntity(String sectionId, String section) {
            this.sectionId = sectionId;
            this.section = section;
        }

        @Override
        public String toString() {
            return "SectionsEntity{" +
                    "sectionId='" + sectionId + '\'' +
                    ", section='" + section + '\'' +
                    '}';
        }
    }
}
