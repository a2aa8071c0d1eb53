/*
 * Shows one approval state entry, inflated from a layout: an icon, a type, a shortened name, a
 * result with its colour, a reason-and-date section, an advice icon and a divider. All three
 * constructors call init, which inflates the layout into this view, makes the row itself not
 * clickable, keeps focus from its children and binds each child by id. Most setters fill one child
 * and return this, so the calls can be chained.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

public class ErrorKaoApproveStateView extends RelativeLayout {

	private ImageView mAskForStateHover;
	private TextView mAskForStateType;
	private TextView mAskForStateTypeName;
	private TextView mAskForStateResult;
	private View mAskForHandleParent;
	private TextView mAskForHandleReason;
	private TextView mAskForHandleDate;
	private ImageView mAskForAdvice;//处理意见
	private View state_divider;


	public ErrorKaoApproveStateView(Context context) {
		super(context);
		init();
	}

	public ErrorKaoApproveStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ErrorKaoApproveStateView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// With attachToRoot set to true, the layout's views go directly under this view, so the
		// findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(
				R.layout.layout_errorkaoapprove_state, this, true);
		setClickable(false);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		onViewCreated();
	}

	private void onViewCreated() {
		mAskForStateHover = (ImageView) findViewById(R.id.state_hover);
		mAskForStateType = (TextView) findViewById(R.id.state_type);
		mAskForStateTypeName = (TextView) findViewById(R.id.state_type_name);
		mAskForStateResult = (TextView) findViewById(R.id.state_result);
		mAskForHandleParent = findViewById(R.id.state_reason_parent);
		mAskForHandleReason = (TextView) findViewById(R.id.state_handle_reason);
		mAskForHandleDate = (TextView) findViewById(R.id.state_handle_date);
		mAskForAdvice = (ImageView) findViewById(R.id.iv_open_device);

		state_divider = findViewById(R.id.state_divider);

	}

	public ErrorKaoApproveStateView setAskForStateHover(int hoverResId) {
		mAskForStateHover.setImageResource(hoverResId);
		return this;
	}

	public ErrorKaoApproveStateView setAskForStateType(String type) {
		mAskForStateType.setText(type);
		return this;
	}


	/**
	 * Names of 9 to 19 or 21 to 49 characters become their first 5 characters, "..." and their
	 * last 5; a 30-character name, for example, becomes 13 characters. Lengths of 8 or less,
	 * exactly 20, or 50 or more come back unchanged, and a null name throws a
	 * NullPointerException.
	 */
	public String getStrName(String strName) {
		if (strName.length() > 20 && strName.length() < 50) {
			strName = strName.substring(0,5) + "..." + strName.substring(strName.length() - 5, strName.length());
		} else if (strName.length() > 8 && strName.length() < 20) {
			strName = strName.substring(0,5) + "..." + strName.substring(strName.length() - 5, strName.length());
		}
		return strName;
	}


	public ErrorKaoApproveStateView setAskForStateTypeName(
			String name) {
		mAskForStateTypeName.setText(getStrName(name));
		return this;
	}

	public ErrorKaoApproveStateView setAskForStateResult(
			String result) {
		mAskForStateResult.setText(result);
		return this;
	}

	public ErrorKaoApproveStateView setAskForStateResultColor(
			String color) {
		// Color.parseColor accepts forms such as "#RRGGBB" or a known colour name and throws
		// IllegalArgumentException on anything else.
		mAskForStateResult.setTextColor(Color.parseColor(color));
		return this;
	}

	public ErrorKaoApproveStateView setAskForHandleVisible(
			boolean visible) {
		// GONE takes the whole reason-and-date section out of the layout.
		mAskForHandleParent.setVisibility(visible ? VISIBLE : GONE);
		return this;
	}

	public ErrorKaoApproveStateView setmAskForAdviceVisible(boolean visible,final String id) {
		// Shows or hides the advice icon and enables the handle section to match.
		mAskForAdvice.setVisibility(visible ? VISIBLE : GONE);
	   mAskForHandleParent.setEnabled(visible);
		mAskForHandleParent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return  this;
	}




	public ErrorKaoApproveStateView setAskForHandleReason(
			String reason) {
		mAskForHandleReason.setText(reason);
		return this;
	}
	public ErrorKaoApproveStateView setAskForHandleDate(String date) {
		mAskForHandleDate.setText(date);
		return this;
	}

	public View getState_divider(){
		return state_divider;
	}

	/**
	 * A hidden divider is set to INVISIBLE, so it still keeps its space in the layout.
	 */
	public void setState_divider(boolean visible){
		if(visible){
			state_divider.setVisibility(VISIBLE);
		}else {
			state_divider.setVisibility(INVISIBLE);
		}
	}

}
