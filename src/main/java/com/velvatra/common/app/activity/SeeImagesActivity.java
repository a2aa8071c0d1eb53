/*
 * Pages through a list of image URLs in a HackyViewPager, starting at a given index, with a row of
 * dot indicators below. The layout comes from centerLayoutId. onCenterViewCreated reads the
 * "KEY_IMG_URL" list and the "KEY_ID" start index from the intent and calls setData. After that,
 * onPageSelected keeps the dots in step with the pager.
 */
package com.velvatra.common.app.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.HackyViewPager;
import com.zenvotra.veducloud.R;

import java.util.List;

public class SeeImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private LinearLayout mViewGroup;
    private List<String> Images = null;
    private ImageView[] mTips = null;
    private SeeImagePagerAdapter adapter;
    private HackyViewPager pager;
    private int startIndex;

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_images_show_layout;
    }


    @Override
    public void onTopViewCreated(View v) {

    }

    @Override
    public void onTopCenterViewCreated(View v) {

    }

    @Override
    public void onCenterViewCreated(View contentView) {
        pager = (HackyViewPager)findViewById(R.id.pager);
        mViewGroup = (LinearLayout) findViewById(R.id.viewGroup);

        // The extra must be a serializable List<String>; setData sizes the dot array from it.
        Images = (List<String>) getIntent().getSerializableExtra("KEY_IMG_URL");
        startIndex = getIntent().getIntExtra("KEY_ID", 0);
        setData();
    }

    @Override
    public void onActivityCreated() {

    }


    private void setData() {
        adapter = new SeeImagePagerAdapter(getSupportFragmentManager(), Images);
        pager.setAdapter(adapter);
        // The current item is set before the listener is attached, so onPageSelected does not fire
        // for the start page; the loop below highlights its dot instead.
        pager.setCurrentItem(startIndex);
        pager.setOnPageChangeListener(this);
        // One dot per image; with four images and startIndex 2, the third dot is focused and the
        // rest unfocused.
        mTips = new ImageView[Images.size()];
        for (int i = 0; i < mTips.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            mTips[i] = iv;
            if (i == startIndex) {
                iv.setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                iv.setBackgroundResource(R.drawable.page_indicator_unfocused);
            }

            // These are the parameters addView applies: wrap-content size with 5px side margins
            // and a 20px bottom margin.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            lp.bottomMargin = 20;
            mViewGroup.addView(iv, lp);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Re-marks every dot on each selection so only the one at the new position shows as
        // focused.
        for (int i = 0; i < mTips.length; i++) {
            if (position == i) {
                mTips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                mTips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


}
