package com.zenvotra.estudent.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The student app's name for the shared tab strip; all behaviour is in
 * com.velvatra.common.widget.PagerSlidingTabStrip.
 */
public class PagerSlidingTabStrip extends com.velvatra.common.widget.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
