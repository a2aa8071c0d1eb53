package com.velvatra.common.app.activity;

import androidx.fragment.app.FragmentManager;

import com.velvatra.commonlib.applib.imageselector.zone.adapter.ImageStringPagerAdapter;

import java.util.List;

/**
 * Pages of SeeImagesActivity: one image page per address. The work is done by
 * ImageStringPagerAdapter, which this screen shares with the zone image viewer.
 */
public class SeeImagePagerAdapter extends ImageStringPagerAdapter {

    public SeeImagePagerAdapter(FragmentManager fm, List<String> data) {
        super(fm, data);
    }
}
