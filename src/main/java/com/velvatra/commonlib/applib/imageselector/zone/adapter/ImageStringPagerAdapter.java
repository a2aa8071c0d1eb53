package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvatra.commonlib.applib.imageselector.zone.fragment.ImageDetailFragment;

import java.util.List;

/**
 * One ImageDetailFragment per image address (a web url or a local file path). The list is kept
 * by reference, so getCount follows later changes to it.
 */
public class ImageStringPagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> mDatas;

    public ImageStringPagerAdapter(FragmentManager fm, List<String> data) {
        super(fm);
        this.mDatas = data;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageDetailFragment.newInstance(mDatas.get(position));
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }
}
