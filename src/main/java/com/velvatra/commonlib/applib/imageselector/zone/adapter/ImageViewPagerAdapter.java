/*
 * Pages through a list of zone images, creating one ImageFragment per image. The list is held by
 * reference, so the adapter uses whatever the list holds when the pager asks for a count or a
 * page.
 */
package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.commonlib.applib.imageselector.zone.fragment.ImageFragment;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter
{

	List<ZoneSchoolList.zoneImages> mDatas;

	public ImageViewPagerAdapter(FragmentManager fm,List<ZoneSchoolList.zoneImages> data) {
		super(fm);
		this.mDatas = data;
	}

	@Override
	public Fragment getItem(int position) {
		// A new fragment is built from the image at this position each time the pager asks for
		// one.
		return ImageFragment.newInstance(mDatas.get(position));
	}

	@Override
	public int getCount() {

		return mDatas.size();
	}

}
