package com.velvatra.common.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager whose pages are added with addTab. Each page's fragment is created when it is added, so
 * getItem(position) returns the very instance the pager shows (also after the pager has taken a
 * fragment the FragmentManager kept).
 */
public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    protected final Context mContext;
    private final List<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
    private final List<Fragment> mFragments = new ArrayList<Fragment>();

    public BaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
        mTabs.add(info);
        mFragments.add(Fragment.instantiate(mContext, info.clss.getName(), info.args));
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (position < mFragments.size() && item instanceof Fragment) {
            mFragments.set(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).title;
    }
}
