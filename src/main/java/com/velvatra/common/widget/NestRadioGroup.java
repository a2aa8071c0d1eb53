/*
 * Keeps at most one checked CompoundButton among all the buttons anywhere below this layout, with
 * mCheckedId as the only record of the checked id. addView walks each added subtree, gives id-less
 * buttons a generated id and installs one shared listener. When a button turns checked, that
 * listener unchecks the previous one through setCheckedStateForView, then records the new id with
 * setCheckedId, which reports to the group listener. mProtectFromCheckedChange is raised around
 * every change the group makes itself. That way those setChecked calls do not re-enter the child
 * listener.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * RadioGroup whose buttons may sit inside nested layouts. Of all the CompoundButtons (RadioButtons)
 * below it, at most one is checked; checking one, by a tap or by check(id), unchecks the others
 * and tells the OnCheckedChangeListener.
 */
public class NestRadioGroup extends LinearLayout {

    private int mCheckedId = View.NO_ID;
    /**
     * True while the group itself is changing a button's checked state, so the child listener
     * ignores the callback this causes.
     */
    private boolean mProtectFromCheckedChange = false;
    private OnCheckedChangeListener mOnCheckedChangeListener;
    private CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener;

    public NestRadioGroup(Context context) {
        super(context);
        init();
    }

    public NestRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecks are ignored: a button being cleared never changes mCheckedId, so the
                // selection only moves when a button becomes checked.
                if (mProtectFromCheckedChange || !isChecked) {
                    return;
                }
                mProtectFromCheckedChange = true;
                // Example: with A checked, tapping B unchecks A here, and A's callback is skipped
                // because of the flag; setCheckedId(B) then reports B.
                if (mCheckedId != View.NO_ID && mCheckedId != buttonView.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(buttonView.getId());
            }
        };
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The public addView overloads, XML inflation included, end in this three-argument form,
        // so every direct child gets scanned.
        super.addView(child, index, params);
        attachButtons(child);
    }

    /**
     * Hooks every CompoundButton in the added subtree; a button that comes in checked becomes the
     * group's checked one.
     */
    private void attachButtons(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            if (button.getId() == View.NO_ID) {
                // The generated id lets the button be tracked in mCheckedId and found again with
                // findViewById.
                button.setId(View.generateViewId());
            }
            // If two buttons arrive checked, the later one wins and the earlier one is unchecked.
            if (button.isChecked()) {
                mProtectFromCheckedChange = true;
                if (mCheckedId != View.NO_ID && mCheckedId != button.getId()) {
                    setCheckedStateForView(mCheckedId, false);
                }
                mProtectFromCheckedChange = false;
                setCheckedId(button.getId());
            }
            // This replaces any checked-change listener the button already had.
            button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                attachButtons(group.getChildAt(i));
            }
        }
    }

    /**
     * Checks the button with the given id (View.NO_ID or -1 clears the selection).
     */
    public void check(int id) {
        // Checking the id that is already checked does nothing and fires no callback. Clearing
        // with NO_ID always fires, even when nothing was checked.
        if (id != View.NO_ID && id == mCheckedId) {
            return;
        }
        if (mCheckedId != View.NO_ID) {
            setCheckedStateForView(mCheckedId, false);
        }
        if (id != View.NO_ID) {
            // setCheckedStateForView raises the flag, so the child listener skips this check and
            // the call below reports it exactly once.
            setCheckedStateForView(id, true);
        }
        // The id is stored and reported even if no button with it exists below the group.
        setCheckedId(id);
    }

    public void clearCheck() {
        check(View.NO_ID);
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    private void setCheckedId(int id) {
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches this layout and all its descendants, which is how nested buttons
        // are reached; an id that is missing or not a CompoundButton is skipped.
        View checkedView = findViewById(viewId);
        if (checkedView instanceof CompoundButton) {
            mProtectFromCheckedChange = true;
            ((CompoundButton) checkedView).setChecked(checked);
            mProtectFromCheckedChange = false;
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    /**
     * 选中项变化的回调
     */
    public interface OnCheckedChangeListener {
        /**
         * checkedId is View.NO_ID when the selection has been cleared.
         */
        void onCheckedChanged(NestRadioGroup group, int checkedId);
    }
}
