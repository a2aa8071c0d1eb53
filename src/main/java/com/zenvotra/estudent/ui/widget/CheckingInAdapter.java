/*
 * Supplies ViewPager pages from a list of attendance entries. Each page is a ListDetailFragment
 * built from a month string and the entry's status, and is titled with the entry's name and count.
 * Until reflashTimeData stores a month, TimeParser.getDate with the yyyy-MM pattern supplies it.
 * getItemPosition always returns POSITION_NONE, so a data-set change makes the pager treat every
 * page as changed.
 */
package com.zenvotra.estudent.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvatra.common.http.model.StudentAttendNum;
import com.velvatra.common.utils.TimeParser;
import com.zenvotra.estudent.ui.home.ListDetailFragment;

import java.util.List;
import java.util.Locale;

/**
 * 签到的ViewPage
 */

public class CheckingInAdapter extends FragmentPagerAdapter {

    private List<StudentAttendNum> attendance;
    private String time;

    public CheckingInAdapter(FragmentManager fm, List<StudentAttendNum> attendance) {
        super(fm);
        this.attendance = attendance;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        return attendance == null ? 0 : attendance.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entry's hashCode, and FragmentPagerAdapter uses the id in each
        // fragment's tag.
        return attendance.get(position).hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        return ListDetailFragment.newInstance(time == null ?
                TimeParser.getDate("yyyy-MM") : time, attendance.get(position).getStatus());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.format(Locale.getDefault(), "%s(%s)", attendance.get(position).getName(),
                attendance.get(position).getCount() + "次");
    }

    /**
     * 刷新显示时间
     */
    public void reflashTimeData(String time) {
        this.time = time;
    }

}
