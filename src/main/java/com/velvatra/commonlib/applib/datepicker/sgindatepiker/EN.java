/*
 * Supplies the English strings for the date picker: short weekday headers starting on Sunday,
 * short month names, the BC label and the confirm text.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

/**
 * English texts.
 */
public class EN extends DPLManager {

    @Override
    public String[] titleWeek() {
        return new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    }

    @Override
    public String[] titleMonth() {
        return new String[]{"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    }

    @Override
    public String titleBC() {
        return "B.C.";
    }

    @Override
    public String titleEnsure() {
        return "OK";
    }
}
