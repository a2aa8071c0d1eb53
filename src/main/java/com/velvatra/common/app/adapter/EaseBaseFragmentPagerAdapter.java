package com.velvatra.common.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the main tabs. Pages are added with addTab and their fragments created at once, so
 * getItem(position) returns the instance the pager shows. upDateFg(position) replaces a page by a
 * new instance of its fragment, which then loads its data again.
 */
public class EaseBaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    private final List<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
    private final List<Fragment> mFragments = new ArrayList<Fragment>();

    public EaseBaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
    }

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
        mTabs.add(info);
        mFragments.add(newFragment(info));
        notifyDataSetChanged();
    }

    /**
     * 刷新指定页面：以新的Fragment实例替换
     */
    public void upDateFg(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        mFragments.set(position, newFragment(mTabs.get(position)));
        notifyDataSetChanged();
    }

    private Fragment newFragment(ViewPageInfo info) {
        // Each instance gets its own copy, as a fragment's arguments cannot be shared.
        Bundle args = info.args == null ? null : new Bundle(info.args);
        return Fragment.instantiate(mContext, info.clss.getName(), args);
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
    public int getItemPosition(Object object) {
        // A replaced fragment is no longer in the list, so the pager drops it and asks getItem.
        return mFragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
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
