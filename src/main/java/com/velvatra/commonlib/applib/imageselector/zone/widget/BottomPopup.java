/*
 * Shows the shared picture-selection layout as a full-width sheet at the bottom of a parent view,
 * with camera, gallery and cancel buttons that each close it after a tap. The popup hands itself
 * to ImageSelector as the PictuerSelecterListener, so the chosen paths come back through
 * onPictuerSelected and leave as an EventBus post rather than as a call to the screen that opened
 * it. A tap on the dimmed area above the dialog part also dismisses it.
 */
package com.velvatra.commonlib.applib.imageselector.zone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velvatra.common.bean.DataChanged;
import com.velvatra.commonlib.applib.imageselector.ImageSelector;
import com.velvatra.commonlib.applib.imageselector.inter.PictuerSelecterListener;
import com.zenvotra.veducloud.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet to change a profile photo: take a photo or pick one from the gallery, cropped
 * square either way. The result is posted on the default EventBus as a DataChanged whose Bundle
 * has code "100" and the picture paths under "KEY_PICTRUE".
 */
public class BottomPopup extends PopupWindow implements PictuerSelecterListener {

    private final Context mContext;

    /**
     * One listener serves all three buttons; the cancel button matches neither branch and only
     * reaches dismiss.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_take_photo) {
                ImageSelector.selectPictureByCamera(mContext, BottomPopup.this, true);
            } else if (id == R.id.btn_pick_photo) {
                ImageSelector.selectPictureByCrop(mContext, BottomPopup.this);
            }
            // Runs right after the selector call for the two picture buttons, so the sheet closes
            // as soon as a choice is made.
            dismiss();
        }
    };

    public BottomPopup(Context context) {
        super(context);
        mContext = context;
        setContentView(LayoutInflater.from(context).inflate(R.layout.activity_select_picture_new_layout, null));
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottomToTop);
        // Color.TRANSPARENT is 0, so the int wraps to 0xB0000000, a black with alpha 0xB0 that
        // dims the area behind the sheet.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT - 0x50000000));
        View content = getContentView();
        content.findViewById(R.id.btn_take_photo).setOnClickListener(mClickListener);
        content.findViewById(R.id.btn_pick_photo).setOnClickListener(mClickListener);
        content.findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
        // Only the photo choices belong here, not the block-posts entry of the shared layout.
        content.findViewById(R.id.lin_pbdongtai).setVisibility(View.GONE);
        // Only ACTION_UP above the top of dialog_layout dismisses. Returning true consumes every
        // touch on the content view, so none pass through to views behind it.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = getContentView().findViewById(R.id.dialog_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    dismiss();
                }
                return true;
            }
        });
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    @Override
    public void onPictuerSelected(List<String> picturePaths) {
        Bundle bundle = new Bundle();
        bundle.putString("code", "100");
        // The paths are copied into a new ArrayList because the Bundle takes an ArrayList; a null
        // list would throw here.
        bundle.putStringArrayList("KEY_PICTRUE", new ArrayList<String>(picturePaths));
        EventBus.getDefault().post(new DataChanged<Bundle>(bundle));
    }
}
