/*
 * Shows one image full screen in a zoomable view and lets the user save it. onCreate reads the
 * image address from the "KEY_IMG_URL" extra and passes it to setWebPictrue, which starts a
 * Picasso load with this activity as the callback. onSuccess or onError then hides the progress
 * bar. The download button starts SaveImgTask with the same address and stays disabled for three
 * seconds through a delayed runnable on mHandler.
 */
package com.velvatra.common.widget.bigimageview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvatra.common.task.SaveImgTask;
import com.velvatra.common.utils.LogUtils;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoView;

public class ShowBigImageActivity extends Activity implements Callback, View.OnClickListener {

	private PhotoView big_image;
	private ProgressBar progressBar;
	private ImageView imgDownload;
	/**
	 * Kept from the intent so that the download click saves the same address that was loaded.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_image_layout);
		big_image = (PhotoView) findViewById(R.id.big_image);
		progressBar = (ProgressBar) findViewById(R.id.big_image_progress);
		imgDownload = (ImageView) findViewById(R.id.big_image_download);

		imgDownload.setImageResource(android.R.drawable.stat_sys_download_done);
		imgDownload.setOnClickListener(this);

		path = getIntent().getStringExtra("KEY_IMG_URL");
		LogUtils.i("加载的图片地址：" + path);
		setWebPictrue(this, path, big_image, R.drawable.zone_img_default);

	}

	/**
	 * The load is chosen by the scheme found anywhere in photo: http and https are fitted to the
	 * view, and file is also center-cropped. All three skip the memory cache for both reading and
	 * writing. An empty or null address, or an exception while building the request, loads
	 * DefaultDrawable instead, and that load also ends in onSuccess or onError.
	 */
	public void setWebPictrue(Context context, String photo, ImageView imageView, int DefaultDrawable) {
		if (!TextUtils.isEmpty(photo)) {
			try {
				if (photo.indexOf("http://") != -1) {
					Picasso.with(context).load(photo).placeholder(DefaultDrawable)
							.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit()
							.error(DefaultDrawable).into(imageView, this);
				}
				if (photo.indexOf("https://") != -1) {
					Picasso.with(context).load(photo).placeholder(DefaultDrawable)
							.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit()
							.error(DefaultDrawable).into(imageView, this);
				}
				if (photo.indexOf("file://") != -1) {
					Picasso.with(context).load(photo).placeholder(DefaultDrawable).fit()
							.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
							.centerCrop().error(DefaultDrawable).into(imageView, this);
				}
			} catch (Exception e) {
				Picasso.with(context).load(DefaultDrawable).into(imageView, this);
			}
		} else
			Picasso.with(context).load(DefaultDrawable).into(imageView, this);
	}

	@Override
	public void onSuccess() {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onError() {
		progressBar.setVisibility(View.GONE);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.big_image_download) {
			imgDownload.setEnabled(false);
			// Re-enables the button after 3 * 1000 = 3000 ms, so taps within that window start no
			// further saves.
			mHandler.postDelayed(mEnableDownloadRunnable, 3 * 1000);
			SaveImgTask.start(this, path);
		}
	}

	Handler mHandler = new Handler();
	Runnable mEnableDownloadRunnable = new Runnable() {

		@Override
		public void run() {
			imgDownload.setEnabled(true);
		}
	};
}
