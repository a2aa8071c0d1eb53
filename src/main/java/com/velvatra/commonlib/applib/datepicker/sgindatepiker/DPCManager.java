/*
 * Builds and caches one 6x7 grid of DPInfo cells per year and month, with weeks starting on Sunday
 * and blank cells outside the month. Each obtainDPInfo call returns the cached grid after
 * resetting its today, check-in and click flags from the current date, mSginDates and mClickDate.
 * Every caller therefore shares the same objects. Dates are compared as unpadded "year-month-day"
 * strings with a 1-based month.
 */
package com.velvatra.commonlib.applib.datepicker.sgindatepiker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历数据：某年某月的 6 行 7 列(周日开头)日期格，标出今天、周末、点击的日期
 * 和打卡日期(格式 "yyyy-M-d"，不补零)。同一个月返回同一组 DPInfo，点击后直接改其标记。
 */
public final class DPCManager {

    private static DPCManager sManager;

    /**
     * Keyed by "year-month"; grids are never removed.
     */
    private final HashMap<String, DPInfo[][]> mCache = new HashMap<String, DPInfo[][]>();
    private final Set<String> mSginDates = new HashSet<String>();
    private String mClickDate;

    private DPCManager() {
    }

    public static DPCManager getInstance() {
        if (sManager == null) {
            sManager = new DPCManager();
        }
        return sManager;
    }

    /**
     * 设置打卡日期，之后 obtainDPInfo 据此标记 isSgin。
     */
    public void setSginDate(List<String> dates) {
        mSginDates.clear();
        if (dates != null) {
            mSginDates.addAll(dates);
        }
    }

    /**
     * 记下该月第 row 行第 col 列的日期为点击日期(空格忽略)，并更新该月各格的 isClick。
     */
    public void setClickDate(int year, int month, int row, int col) {
        DPInfo[][] info = obtainDPInfo(year, month);
        // Out-of-range cells and blank padding cells are ignored and leave the earlier click
        // unchanged.
        if (row < 0 || row >= info.length || col < 0 || col >= info[row].length
                || info[row][col].strG == null || info[row][col].strG.length() == 0) {
            return;
        }
        mClickDate = key(year, month, Integer.parseInt(info[row][col].strG));
        // Clears this month's flags before marking the clicked cell. A stale flag in another month
        // is cleared on that month's next obtainDPInfo, which compares against mClickDate.
        for (DPInfo[] week : info) {
            for (DPInfo day : week) {
                day.isClick = false;
            }
        }
        info[row][col].isClick = true;
    }

    public DPInfo[][] obtainDPInfo(int year, int month) {
        String cacheKey = year + "-" + month;
        DPInfo[][] info = mCache.get(cacheKey);
        if (info == null) {
            info = build(year, month);
            mCache.put(cacheKey, info);
        }
        // Today is recomputed on every call, so a grid cached on an earlier day is updated.
        Calendar today = Calendar.getInstance();
        // Calendar months are 0-based, hence the +1 to match the 1-based keys.
        String todayKey = key(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        for (DPInfo[] week : info) {
            for (DPInfo day : week) {
                if (day.strG == null || day.strG.length() == 0) {
                    continue;
                }
                String dayKey = key(year, month, Integer.parseInt(day.strG));
                day.isToday = dayKey.equals(todayKey);
                day.isSgin = mSginDates.contains(dayKey);
                day.isClick = dayKey.equals(mClickDate);
            }
        }
        return info;
    }

    private static String key(int year, int month, int day) {
        return year + "-" + month + "-" + day;
    }

    private static DPInfo[][] build(int year, int month) {
        DPInfo[][] info = new DPInfo[6][7];
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // clear() resets all fields so only the date set here counts, and month - 1 converts to
        // Calendar's 0-based month.
        cal.set(year, month - 1, 1);
        // Column of the 1st, from 0 for Sunday to 6 for Saturday; a month starting on Wednesday
        // gives 3.
        int firstColumn = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<DPInfo> cells = new ArrayList<DPInfo>();
        for (int i = 0; i < 42; i++) {
            DPInfo day = new DPInfo();
            day.year = year;
            day.month = month;
            // With firstColumn 3, cells 0-2 give 0 or less and stay blank, and cell 3 is day 1. A
            // 31-day month ends at cell 33, so cells 34-41 stay blank.
            int dayOfMonth = i - firstColumn + 1;
            day.strG = dayOfMonth >= 1 && dayOfMonth <= days ? String.valueOf(dayOfMonth) : "";
            int column = i % 7;
            // Weekends are set by column, Sunday 0 and Saturday 6, so blank cells in those columns
            // are marked too.
            day.isWeekend = column == 0 || column == 6;
            cells.add(day);
        }
        for (int i = 0; i < 42; i++) {
            info[i / 7][i % 7] = cells.get(i);
        }
        return info;
    }
}
