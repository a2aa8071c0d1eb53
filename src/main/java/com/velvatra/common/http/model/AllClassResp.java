/*
 * Describes one class as an item for a FilterData-based list: headerString supplies className as
 * its label, while getName and getId are aliases for className and classId. The id, name and count
 * sit beside state that only setters change here: ischecked, position, headTeacherFlag and patrol.
 */
package com.velvatra.common.http.model;

import com.velvatra.common.bean.FilterData;

import java.io.Serializable;

public class AllClassResp extends FilterData implements Serializable {

    /**
     * classId : 935168631243538547
     * className :  Englishclass
     * num : 0
     */

    public boolean ischecked = false;

    private String classId;
    private String className;
    private int num;
    /**
     * position, headTeacherFlag and patrol are absent from the sample above; they start at 0 or
     * false until their setters run.
     */
    private int position;
    private int headTeacherFlag = 0;
    boolean patrol;

    public boolean isPatrol() {
        return patrol;
    }

    public void setPatrol(boolean patrol) {
        this.patrol = patrol;
    }

    public void setHeadTeacherFlag(int headTeacherFlag) {
        this.headTeacherFlag = headTeacherFlag;
    }

    public int getHeadTeacherFlag() {
        return headTeacherFlag;
    }

    /**
     * Overrides FilterData's hook so that the header text is the class name, which is null if it
     * was never set.
     */
    @Override
    protected String headerString() {
        return this.className ;
    }

    public String getName() {
        return className;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getNum() {
        return num;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPosition() {
        return position;
    }

    public String getId() {
        return classId;
    }

    @Override
    public String toString() {
        return "TestData [name=" + className + ",id=" + classId + "]";
    }

    public String getClassName() {
        return className;
    }

    public String getClassId() {
        return classId;
    }
}
