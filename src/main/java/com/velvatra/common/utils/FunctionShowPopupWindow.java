/*
 * Centered read-only message popup built from layout_base_popup, with a title, text content inside
 * a ScrollView and two buttons. Construction runs init, after which setTitle, setContent, setBtn1
 * and setBtn2 fill the views and show(anchor) displays it. Each button click calls chooseOne
 * (cancel) or chooseTwo (ensure) and then dismisses. Both hooks do nothing here, so behavior comes
 * from subclass overrides.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.zenvotra.veducloud.R;

public class FunctionShowPopupWindow extends PopupWindow {
    private Context mContext;

    protected final int LIST_PADDING = 0;
    private TextView title;
    private ScrollView dialog_update_content_scl;
    private TextView content;
    private TextView tv1;
    private TextView tv2;
    private int popupGravity = Gravity.CENTER;

    public FunctionShowPopupWindow(Context context) {
        super(context);
        init(context);
    }

    public void chooseOne() {
    }

    /**
     * Hook for the ensure button; it is empty by default and runs before the popup is dismissed.
     */
    public void chooseTwo() {

    }

    public FunctionShowPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FunctionShowPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentView = inflater.inflate(R.layout.layout_base_popup, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());

        initUI();
    }

    private void initUI() {
        title = (TextView) getContentView().findViewById(R.id.dialog_update_desc);
        dialog_update_content_scl = (ScrollView) getContentView().findViewById(R.id.dialog_update_content_scl);
        content = (TextView) getContentView().findViewById(R.id.dialog_update_content);
        tv1 = (TextView) getContentView().findViewById(R.id.dialog_update_cancel);
        tv2 = (TextView) getContentView().findViewById(R.id.dialog_update_ensure);

        // Student clients get green button text; other client types keep the colors from the
        // layout.
        if (AppUtil.getClientType(mContext).equals(ClientType.STUDENT)) {
            tv1.setTextColor(mContext.getResources().getColor(R.color.student_style_green));
            tv2.setTextColor(mContext.getResources().getColor(R.color.student_style_green));

        }
        tv1.setOnClickListener(mClickListener);
        tv2.setOnClickListener(mClickListener);


        getContentView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Touches reported outside the content dismiss the popup; the rest are left to the
                // child views.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.dialog_update_cancel) {//取消
                chooseOne();
            } else if (id == R.id.dialog_update_ensure) {//保存
                chooseTwo();
            }
            // Dismiss follows every button click, after the matching hook has run. Any window a
            // hook opens therefore appears while this one is still showing.
            dismiss();
        }
    };

    public void show(View anchor) {
        // Centers over the anchor's window with no offset; the anchor's own position is not used.
        showAtLocation(anchor, popupGravity, 0, 0);
    }

    public void setBtnOneVisible() {
        // Hides the cancel button with GONE, leaving only the ensure button.
        tv1.setVisibility(View.GONE);
    }

    public void setBtn1(String text) {
        tv1.setText(text);
    }

    public void setBtn2(String text) {
        tv2.setText(text);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setContent(String text) {

        content.setText(text);

    }

    public void setDialog_update_content_scl_height(int height) {
        // Writes the height straight into the existing layout params without requesting a layout,
        // so set it before show for the first layout to use it. The value is in pixels.
        dialog_update_content_scl.getLayoutParams().height = height;

    }

    public ScrollView getDialog_update_content_scl() {
        return dialog_update_content_scl;
    }
}
