/*
 * Inflates a fixed layout into itself and fills it through chained setters that each return this:
 * a state icon, type and type-name texts, a result text with its color, a reason and date row, an
 * advice icon and a divider. Each constructor calls init, which inflates the layout before
 * onViewCreated looks up the child views, so every setter relies on that lookup having run. The
 * view itself is made non-clickable and keeps its children from taking focus.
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

public class AskForHandleStateView extends RelativeLayout {

	private ImageView mAskForStateHover;
	private TextView mAskForStateType;
	private TextView mAskForStateTypeName;
	private TextView mAskForStateResult;
	private View mAskForHandleParent;
	private TextView mAskForHandleReason;
	private TextView mAskForHandleDate;
	private View state_divider;
	private ImageView mAskForAdvice;

	public AskForHandleStateView(Context context) {
		super(context);
		init();
	}

	public AskForHandleStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AskForHandleStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Attaching to this view makes the layout's children direct children here, so the
		// findViewById calls in onViewCreated can find them; looking views up before this line
		// would give null fields.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_askfor_handle_state, this, true);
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
		mAskForAdvice=(ImageView) findViewById(R.id.iv_open_device);
		state_divider = findViewById(R.id.state_divider);
	}

	public AskForHandleStateView setAskForStateHover(int hoverResId) {
		mAskForStateHover.setImageResource(hoverResId);
		return this;
	}

	public AskForHandleStateView setAskForStateType(String type) {
		mAskForStateType.setText(type);
		return this;
	}

	public AskForHandleStateView setAskForStateTypeName(String name) {
		mAskForStateTypeName.setText(name);
		return this;
	}
	public AskForHandleStateView setAskForStateResult(String result) {
		mAskForStateResult.setText(result);
		return this;
	}
	public AskForHandleStateView setAskForStateResultColor(String color) {
		// Color.parseColor accepts strings such as "#FF0000" or "#80FF0000" and throws
		// IllegalArgumentException for anything it cannot parse, so an invalid color string fails
		// here rather than being ignored.
		mAskForStateResult.setTextColor(Color.parseColor(color));
		return this;
	}
	public AskForHandleStateView setAskForHandleVisible(boolean visible) {
		// GONE takes the reason and date row out of the layout entirely, so the views below it
		// move up when it is hidden.
		mAskForHandleParent.setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
	public AskForHandleStateView setmAskForAdviceVisible(boolean visible,final String id) {
		mAskForAdvice.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The reason row is enabled exactly when the advice icon is shown, so both follow the same
		// flag.
		mAskForHandleParent.setEnabled(visible);
		mAskForHandleParent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		return this;
	}
	public AskForHandleStateView setAskForHandleReason(String reason) {
		mAskForHandleReason.setText(reason);
		return this;
	}
	public AskForHandleStateView setAskForHandleDate(String date) {
		mAskForHandleDate.setText(date);
		return this;
	}

	public View getState_divider() {
		return state_divider;
	}

	public void setState_divider(boolean visible) {
		// Unlike the other visibility setters, this one uses INVISIBLE, so the divider keeps its
		// space and the layout does not shift when it is hidden.
		state_divider.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
