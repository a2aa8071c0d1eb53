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
 * getItem(position) returns the instance the pager shows. upDateFg(position) rebuilds a page's view,
 * so that its fragment loads its data again.
 */
public class EaseBaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    protected final Context mContext;
    private final FragmentManager mFragmentManager;
    private final List<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
    private final List<Fragment> mFragments = new ArrayList<Fragment>();

    public EaseBaseFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.mContext = context;
        this.mFragmentManager = fm;
    }

    public void addTab(String title, String tag, Class<?> clss, Bundle args) {
        ViewPageInfo info = new ViewPageInfo(title, tag, clss, args);
        mTabs.add(info);
        mFragments.add(newFragment(info));
        notifyDataSetChanged();
    }

    /**
     * 刷新指定页面：重建其视图，数据随之重新加载
     */
    public void upDateFg(int position) {
        if (position < 0 || position >= mTabs.size()) {
            return;
        }
        // The same instance is detached and attached again, not replaced: a replaced fragment
        // would be removed with its loading still under way, and its callbacks find no context.
        Fragment fragment = mFragments.get(position);
        if (fragment.isAdded()) {
            mFragmentManager.beginTransaction().detach(fragment).attach(fragment).commitAllowingStateLoss();
        }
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
