/*
 * Turns a list of strings into rounded tag views for a host that asks getView for each position.
 * Each new tag gets padding, a text size, colours, a rounded background and margins sized in
 * pixels from dp values. A reused TextView keeps that styling and only has its text replaced.
 */
package com.zenvotra.estudent.ui.college;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The recommended majors of AdmissionDataActivity, one rounded green tag each, laid out by
 * DynamicLoadingLayout.
 */
public class AdmissionDataAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> mDatas;

	public AdmissionDataAdapter(Context context, List<String> datas) {
		this.mContext = context;
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so a host that loops up to getCount asks for no items.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public String getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tag;
		// Only a TextView is reused. DynamicLoadingLayout always passes null here, so under that
		// host every tag is built new.
		if (convertView instanceof TextView) {
			tag = (TextView) convertView;
		} else {
			tag = new TextView(mContext);
			int padH = dp(12);
			int padV = dp(6);
			tag.setPadding(padH, padV, padH, padV);
			tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tag.setTextColor(Color.parseColor("#3CB371"));
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.parseColor("#E8F6EE"));
			bg.setCornerRadius(dp(14));
			tag.setBackgroundDrawable(bg);
			// The margins are LinearLayout params, so they only take effect when the parent reads
			// that type of layout params.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(dp(5), dp(5), dp(5), dp(5));
			tag.setLayoutParams(lp);
		}
		tag.setText(getItem(position));
		return tag;
	}

	private int dp(float value) {
		// This rounds to the nearest pixel. At density 1.5, dp(5) gives 7.5 + 0.5 = 8.0, so 8 px;
		// at density 2.0, dp(12) gives 24.5, which truncates to 24 px.
		return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
	}
}
