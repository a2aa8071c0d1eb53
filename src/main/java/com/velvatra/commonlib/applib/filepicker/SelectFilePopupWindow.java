/*
 * Bottom popup inflated from a layout, as wide as the window and animated with the bottom-to-top
 * style. Callers take the two option views from the getters to set their text and listeners, can
 * call setMaxNum, then call show with any view on the screen. It closes through the cancel view or
 * through a touch released above the sheet's inner layout.
 */
package com.velvatra.commonlib.applib.filepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

/**
 * Bottom sheet with two choices of how to pick files (the screen labels them and sets their
 * click listeners) and a cancel button. setMaxNum shows how many files may be picked.
 */
public class SelectFilePopupWindow extends PopupWindow {

    private final TextView btn_sleect_one;
    private final TextView btn_sleect_two;
    private final TextView mTitleView;

    public SelectFilePopupWindow(Context context) {
        super(context);
        View content = LayoutInflater.from(context).inflate(R.layout.filepicker_popup_select, null);
        setContentView(content);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key events and back closes it; outside touches close it
        // as well.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottomToTop);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT - 0x50000000));
        btn_sleect_one = (TextView) content.findViewById(R.id.btn_sleect_one);
        btn_sleect_two = (TextView) content.findViewById(R.id.btn_sleect_two);
        mTitleView = (TextView) content.findViewById(R.id.select_file_title);
        content.findViewById(R.id.select_file_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A touch released above the top edge of select_file_layout dismisses the popup. Every
        // touch that reaches the content view itself is consumed.
        content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = getContentView().findViewById(R.id.select_file_layout).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Shows the limit as the popup's title, e.g. 3 gives 最多可上传3个文件.
     */
    public void setMaxNum(int maxNum) {
        mTitleView.setText("最多可上传" + maxNum + "个文件");
        mTitleView.setVisibility(View.VISIBLE);
    }

    public TextView getBtn_sleect_one() {
        return btn_sleect_one;
    }

    public TextView getBtn_sleect_two() {
        return btn_sleect_two;
    }

    public void show(View parent) {
        // Placed at the bottom of the window that holds parent, centred, with no offset.
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }
}
