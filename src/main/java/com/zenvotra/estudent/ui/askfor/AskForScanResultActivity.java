/*
 * Displays the outcome of a scan that arrives as intent extras: a success or failure background
 * and icon, a photo loaded from a URL that opens full screen on tap, a description and a date. The
 * base activity's hooks work together. initParams fills the fields from the extras,
 * onCenterViewCreated binds the views, setListener wires the close controls, and setData renders.
 * setData reads fields and views that the other hooks set, so it needs them to have run first.
 */
package com.zenvotra.estudent.ui.askfor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.estudent.R;

public class AskForScanResultActivity extends BaseTitleActivity {
	private CircleImageView mPhoto;
	private ImageView scan_photo_bg;
	private ImageView texttitle_left_img;
	private ImageView mGoResult;
	private Button mScanBtn;
	private TextView mScanDesc;
	private TextView mScanDate;

	private String desc, date, url;
	private boolean result;

	@Override
	public int centerLayoutId() {
		return R.layout.activity_askfor_scan_result1_layout;
	}

	@Override
	public void leftClick(View v) {
		this.finish();
	}

	@Override
	public void rightClick(View v) {

	}

	@Override
	public void onOtherClick(View v) {
		final int id = v.getId();
		// The bottom button and the layout's own back image both close the screen; the layout's
		// image does the back job because the top view is hidden in onCenterViewCreated.
		if (id == mScanBtn.getId() || id == texttitle_left_img.getId()) {
			this.finish();
		}

	}

	@Override
	public void onCenterViewCreated(View v) {
		showTopView(false);
		hideRight();
		mPhoto = (CircleImageView) findViewById(R.id.scan_photo_heder);
		mPhoto.setDrawType(CircleImageView.DrawType.ROUNDRECT);
		scan_photo_bg = (ImageView) findViewById(R.id.scan_photo_bg);
		texttitle_left_img = (ImageView) findViewById(R.id.title_left_img1);
		mGoResult = (ImageView) findViewById(R.id.scan_go_result);
		mScanDesc = (TextView) findViewById(R.id.scan_desc);
		mScanDate = (TextView) findViewById(R.id.scan_date);
		mScanBtn = (Button) findViewById(R.id.scan_btn);
	}

	@Override
	public void setListener() {
		mScanBtn.setOnClickListener(this);
		texttitle_left_img.setOnClickListener(this);
	}

	@Override
	public void initParams() {
		// With no extras bundle the fields keep their defaults (null strings, false); present
		// bundles fall back to empty strings and false for missing keys.
		final Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			result = mBundle.getBoolean("KEY_RESULT", false);
			desc = mBundle.getString("KEY_DESC", "");
			date = mBundle.getString("KEY_DATE", "");
			url = mBundle.getString("KEY_IMG_URL", "");
		}
	}

	@Override
	public void setData() {

		// On success, one exact description text selects its own background and icon pair, and any
		// other success text gets the generic success pair.
		if (result) {
			if (desc.equals("同意返校")) {
				scan_photo_bg.setBackgroundResource(R.drawable.bg_getback);
				mGoResult.setImageResource(R.drawable.icon_getback);
			} else {
				scan_photo_bg.setBackgroundResource(R.drawable.bgright);
				mGoResult.setImageResource(R.drawable.gooutright);
			}
			// The avatar loading and the tap to open it full screen are the same in both branches;
			// only the background and icon differ.
			EaseUserUtils.setUserWebAvatarBigHeader(getContext(), url, mPhoto);
			mPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					skipToActivity(ImageDetailActivity.class,
							"KEY_IMG_URL", url);

				}
			});
		} else {
			scan_photo_bg.setBackgroundResource(R.drawable.bgerror);
			mGoResult.setImageResource(R.drawable.goouterror);
			EaseUserUtils.setUserWebAvatarBigHeader(getContext(), url, mPhoto);
			mPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					skipToActivity(ImageDetailActivity.class,
							"KEY_IMG_URL", url);

				}
			});

		}
		mScanDesc.setText(desc);
		// Every dash becomes a slash, so "1-2-3" is shown as "1/2/3".
		mScanDate.setText(date.replaceAll("-", "/"));
	}

}
