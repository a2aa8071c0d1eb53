/*
 * Stacks two centered ImageViews in a FrameLayout and keeps its state only in which of them is
 * visible. isSwitchOpen reads the open image's visibility, and openSwitch and closeSwitch swap the
 * two.
 */
package com.velvatra.commonlib.applib.easelib.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvotra.veducloud.R;

/**
 * On/off switch made of an "on" and an "off" image, one of them shown. It does not toggle
 * itself: the screen reads isSwitchOpen and calls openSwitch or closeSwitch. It starts open.
 */
public class EaseSwitchButton extends FrameLayout {

    private final ImageView openImage;
    private final ImageView closeImage;

    public EaseSwitchButton(Context context) {
        this(context, null);
    }

    public EaseSwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        openImage = new ImageView(context);
        openImage.setImageResource(R.drawable.ease_open_icon);
        closeImage = new ImageView(context);
        closeImage.setImageResource(R.drawable.ease_close_icon);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(openImage, lp);
        // The second child gets its own copy of the layout params.
        addView(closeImage, new LayoutParams(lp));
        openSwitch();
    }

    public boolean isSwitchOpen() {
        return openImage.getVisibility() == View.VISIBLE;
    }

    public void openSwitch() {
        openImage.setVisibility(View.VISIBLE);
        // INVISIBLE instead of GONE keeps both images measured, so the switch keeps the same size
        // in both states.
        closeImage.setVisibility(View.INVISIBLE);
    }

    public void closeSwitch() {
        openImage.setVisibility(View.INVISIBLE);
        closeImage.setVisibility(View.VISIBLE);
    }
}
