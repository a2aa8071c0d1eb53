/*
 * Mutable bean for one row of an evaluation list, holding a summary of fields also found in
 * EvaluateDetailInfo plus recordId, date and dateSection, each with a plain getter and setter.
 * Like EvaluateDetailInfo it does not implement Serializable. No method computes or checks values,
 * so the row holds exactly what was set.
 */
package com.velvatra.common.http.model.teachevaluate;

public class TeachEvaluateListInfo {
    private String address;
    private String className;
    /**
     * Int with no named constants here; it is 0 both when unset and when set to 0, so a row with
     * no confirm value looks the same as one set to 0.
     */
    private int confirm;
    private String course;
    /**
     * date, dateSection and section are three separate Strings; nothing here builds dateSection
     * from the other two, so all three must be filled separately.
     */
    private String date;
    private String dateSection;
    private String pjGroupName;
    private String pjTeacherGroupName;
    private String pjTeacherName;
    private String pjTeacherPhoto;
    /**
     * The only id on the row. EvaluateDetailInfo has no id field, so a detail object does not
     * record which row it belongs to.
     */
    private String recordId;
    private String refuseReason;
    private String rkTeacherGroupName;
    private String rkTeacherName;
    private String rkTeacherPhoto;
    /**
     * Int total as received, defaulting to 0; the row has no answers list to check it against.
     */
    private int scoreTotal;
    private String section;
    private String topic;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateSection() {
        return dateSection;
    }

    public void setDateSection(String dateSection) {
        this.dateSection = dateSection;
    }

    public String getPjGroupName() {
        return pjGroupName;
    }

    public void setPjGroupName(String pjGroupName) {
        this.pjGroupName = pjGroupName;
    }

    public String getPjTeacherGroupName() {
        return pjTeacherGroupName;
    }

    public void setPjTeacherGroupName(String pjTeacherGroupName) {
        this.pjTeacherGroupName = pjTeacherGroupName;
    }

    public String getPjTeacherName() {
        return pjTeacherName;
    }

    public void setPjTeacherName(String pjTeacherName) {
        this.pjTeacherName = pjTeacherName;
    }

    public String getPjTeacherPhoto() {
        return pjTeacherPhoto;
    }

    public void setPjTeacherPhoto(String pjTeacherPhoto) {
        this.pjTeacherPhoto = pjTeacherPhoto;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public String getRkTeacherGroupName() {
        return rkTeacherGroupName;
    }

    public void setRkTeacherGroupName(String rkTeacherGroupName) {
        this.rkTeacherGroupName = rkTeacherGroupName;
    }

    public String getRkTeacherName() {
        return rkTeacherName;
    }

    public void setRkTeacherName(String rkTeacherName) {
        this.rkTeacherName = rkTeacherName;
    }

    public String getRkTeacherPhoto() {
        return rkTeacherPhoto;
    }

    public void setRkTeacherPhoto(String rkTeacherPhoto) {
        this.rkTeacherPhoto = rkTeacherPhoto;
    }

    public int getScoreTotal() {
        return scoreTotal;
    }

    public void setScoreTotal(int scoreTotal) {
        this.scoreTotal = scoreTotal;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
