/*
 * A LinearLayout that inflates a fixed header layout into itself during construction and exposes
 * the on-screen vertical position of one inner row.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.zenvotra.veducloud.R;

public class NewMainHeadLayout extends LinearLayout {
    private View scl_layout;
    private LinearLayout indicator_scl_layout;

    public NewMainHeadLayout(Context context) {
        super(context);
        initViews(context);
    }

    public NewMainHeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NewMainHeadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }



    private void initViews(Context context) {
        // With this view as the parent, the inflated children are attached here and inflate
        // returns this view, so scl_layout refers to the layout itself.
        scl_layout = LayoutInflater.from(context).inflate(R.layout.item_es_main_headscl_layout, this);
        indicator_scl_layout = (LinearLayout) scl_layout.findViewById(R.id.indicator_scl_layout);
    }



    public View getScl_layout() {
        return scl_layout;
    }

    public void setScl_layout(View scl_layout) {
        this.scl_layout = scl_layout;
    }


    /**
     * Reads the row's top in screen coordinates, so the value changes whenever the header moves on
     * screen; it does not depend on scl_layout.
     */
    public int getDistanceY(){
        int locations[] = new int[2];
        indicator_scl_layout.getLocationOnScreen(locations);
        return locations[1];
    }





}
