/*
 * Relays an ImageSelector request. onCreate turns the mode in its launch intent into the extras
 * MediaChoseActivity reads and starts that activity for a result. onActivityResult then forwards
 * any returned path list to the listener that ImageSelector stored in the static field.
 */
package com.velvatra.commonlib.applib.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.velvatra.commonlib.applib.imageselector.base.BaseActivity;
import com.velvatra.commonlib.applib.imageselector.inter.PictuerSelecterListener;

import java.util.List;

public class MediaChooseMode extends BaseActivity implements PictuerSelecterListener {

	/**
	 * Set by ImageSelector.getIntent before this activity starts; being static, it is shared by
	 * every launch and outlives the instance.
	 */
	private static PictuerSelecterListener mPictuerSelecterListener;

	/**
	 * Used for both crop width and crop height, so cropped output is square.
	 */
	private static int IMG_OUTPUTSIZE=400;

	public static void setPictuerSelecterListener(PictuerSelecterListener mPictuerSelecterListener) {
		MediaChooseMode.mPictuerSelecterListener = mPictuerSelecterListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing mode extra defaults to SINGLE_IMG's value 0, which valueOf maps back to
		// SINGLE_IMG.
		ImageSelector.SelectorMode mode = ImageSelector.SelectorMode.valueOf(getIntent().getIntExtra(ImageSelector.IMG_SELECTOR_MODE, ImageSelector.SelectorMode.SINGLE_IMG.value()));
		Intent intent = new Intent(MediaChooseMode.this, MediaChoseActivity.class);
		switch (mode) {
			case SINGLE_IMG:
				intent.putExtra("chose_mode", 0);
				break;
			case SINGLE_IMG_CROP:
				intent.putExtra("crop", true);
				intent.putExtra("crop_image_w",IMG_OUTPUTSIZE);
				intent.putExtra("crop_image_h",IMG_OUTPUTSIZE);
				break;
			case MULTI_IMG:
				intent.putExtra("chose_mode", 1);
				// Falls back to 6 when the caller supplied no maximum.
				intent.putExtra("max_chose_count", getIntent().getIntExtra(ImageSelector.IMG_MAX_SELECTED, 6));
				break;
			case SINGLE_CAMERA:
				// Camera mode still selects a single image (chose_mode 0) and adds the crop extras
				// only when the caller asked for cropping.
				boolean isCrop = getIntent().getBooleanExtra(ImageSelector.IMG_CAMERA_CROP, false);
				if (isCrop) {
					intent.putExtra("crop", true);
					intent.putExtra("crop_image_w",IMG_OUTPUTSIZE);
					intent.putExtra("crop_image_h",IMG_OUTPUTSIZE);
				}
				intent.putExtra("chose_mode", 0);
				intent.putExtra("SINGLE_CAMERA",true);
				break;
			default:
				break;
		}
		//启动一个intent,回到onActivityResult()
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
		// onActivityResult does not check request code 1000; it handles any returned result the
		// same way.
		startActivityForResult(intent, 1000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Paths come back as a string list under the key data.
			List<String> picturePaths = data.getStringArrayListExtra("data");
			if (picturePaths == null || picturePaths.size() <= 0) {
				return;
			}
			onPictuerSelected(picturePaths);
		}
		finish();

	}

	@Override
	public void onPictuerSelected(List<String> picturePaths) {
		// With no listener set, the selected paths are dropped without notice.
		if (mPictuerSelecterListener != null) {
			mPictuerSelecterListener.onPictuerSelected(picturePaths);
		}
	}

	@Override
	public void popFragment() {
		
	}
}
