/*
 * Three result counts for employment, internship and part-time jobs, each an int that reads 0 if
 * unset, with getters only.
 */
package com.velvatra.common.http.model;

public class JobsResultSize {

    private int employment;
    private int internship;
    private int partTime;

    public int getEmployment() {
        return employment;
    }

    public int getInternship() {
        return internship;
    }

    public int getPartTime() {
        return partTime;
    }
}
