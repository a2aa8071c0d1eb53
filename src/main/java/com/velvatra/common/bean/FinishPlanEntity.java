/*
 * Serializable carrier of an id, a worker result text and a list of appendix strings, built whole
 * by its constructor and printed by toString.
 */
package com.velvatra.common.bean;

import java.io.Serializable;
import java.util.List;

public class FinishPlanEntity implements Serializable{

    private String id;

    private String workerResult;

    private List<String> appendixList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkerResult() {
        return workerResult;
    }

    public void setWorkerResult(String workerResult) {
        this.workerResult = workerResult;
    }

    /**
     * Returns the stored list reference itself, so changes the caller makes to it show up in this
     * entity.
     */
    public List<String> getAppendixList() {
        return appendixList;
    }

    public void setAppendixList(List<String> appendixList) {
        this.appendixList = appendixList;
    }

    public FinishPlanEntity(String id, String workerResult, List<String> appendixList) {
        this.id = id;
        this.workerResult = workerResult;
        this.appendixList = appendixList;
    }

    @Override
    public String toString() {
        // The appendix list is printed through its own toString without quotes, and a null list
        // prints as null.
        return "FinishPlanEntity{" +
                "id='" + id + '\'' +
                ", workerResult='" + workerResult + '\'' +
                ", appendixList=" + appendixList +
                '}';
    }
}
