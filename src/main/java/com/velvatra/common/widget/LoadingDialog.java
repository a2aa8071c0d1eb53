/*
 * Shows a loading dialog with a frame animation. onCreate builds the view on the first show and
 * starts the animation, later show calls restart it, and dismiss hides the image and stops the
 * animation before closing.
 */
package com.velvatra.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvotra.veducloud.R;

public class LoadingDialog extends Dialog {
	
	private Context mContext;
	private ImageView mLoadIV;
	private RelativeLayout mRLayout;
	private AnimationDrawable mAnimationDrawable;
	
	public LoadingDialog(Context context) {
		super(context,R.style.LoadingDialog);
		this.mContext=context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading_view_layout);
		mLoadIV=(ImageView)findViewById(R.id.loading_iv);
		mLoadIV.setBackgroundResource(R.drawable.loading_anim);
		// The background set from loading_anim is read back as an AnimationDrawable, so that
		// resource must be a frame animation for the cast to work.
		mAnimationDrawable=(AnimationDrawable) mLoadIV.getBackground();
		playAnimation();
	}
	
	@Override
	public void dismiss() {
		// mLoadIV stays null until onCreate runs on the first show, so a dismiss before any show
		// only closes the dialog.
		if(mLoadIV!=null) {
			mLoadIV.setVisibility(View.GONE);
			mAnimationDrawable.stop();
		}
		super.dismiss();
	}
	
	@Override
	public void show() {
		// On the first show mLoadIV is still null, and onCreate starts the animation itself.
		if(mLoadIV!=null){
			playAnimation();
		}
		super.show();
	}
	
	
	private void playAnimation() {
		mLoadIV.setVisibility(View.VISIBLE);
		mAnimationDrawable.start();
	}
	
}
