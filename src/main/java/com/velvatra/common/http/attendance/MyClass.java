/*
 * Holds an int total and a list of Rows, where each Rows is one week with a name, a count string,
 * start and end dates and that week's MyWeekClass entries. Only myClasses has a setter, so a
 * caller can attach or replace a week's entries after the other fields are filled.
 */
package com.velvatra.common.http.attendance;

import java.io.Serializable;
import java.util.List;

public class MyClass implements Serializable {

    /**
     * An int total, while each row's ctNum is a String; nothing here ties the two together.
     */
    private int ctTotal;
    private List<Rows> rows;

    public int getCtTotal() {
        return ctTotal;
    }

    public List<Rows> getRows() {
        return rows;
    }

    public static class Rows implements Serializable{

        private String weekName;

        private String ctNum;

        private String startDate;

        private String endDate;

        /**
         * Package-private, unlike the other fields, so classes in this package can reach it
         * without the accessors.
         */
        List<MyWeekClass> myClasses;

        public void setMyClasses(List<MyWeekClass> myClasses) {
            this.myClasses = myClasses;
        }

        public List<MyWeekClass> getMyClasses() {
            return myClasses;
        }

        public String getWeekName() {
            return weekName;
        }

        public String getCtNum() {
            return ctNum;
        }

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }

        @Override
        public String toString() {
            // Labels itself MyClass although it prints a Rows, and leaves out myClasses.
            return "MyClass{" +
                    "weekName='" + weekName + '\'' +
                    ", ctNum='" + ctNum + '\'' +
                    ", startDate='" + startDate + '\'' +
                    ", endDate='" + endDate + '\'' +
                    '}';
        }
    }
}
