/*
 * Holds int counters for day, week and month, each with a total and a sum, exposed through getters
 * only.
 */
package com.velvatra.common.http.model.dgsx;

import java.io.Serializable;

public class DgReportTJInfo implements Serializable {

    private int week;//周
    private int month;//月
    /**
     * Every counter is an int, so a missing value reads as 0, and nothing here relates a total to
     * its sum.
     */
    private int monthTotal;
    private int weekTotal;
    private int weekSum;
    private int monthSum;
    private int dayTotal;
    private int daySum;

    private int day;//日

    public int getWeek() {
        return week;
    }

    public int getMonth() {
        return month;
    }

    public int getMonthTotal() {
        return monthTotal;
    }

    public int getWeekTotal() {
        return weekTotal;
    }

    public int getWeekSum() {
        return weekSum;
    }

    public int getMonthSum() {
        return monthSum;
    }

    public int getDayTotal() {
        return dayTotal;
    }

    public int getDaySum() {
        return daySum;
    }

    public int getDay() {
        return day;
    }
}
