/*
 * Gives an image view a press effect: a touch down shrinks it to 95% scale over `duration`
 * milliseconds, and an up or cancel grows it back to full size. The grow step is delayed until at
 * least `duration` has passed since the down, so the shrink can finish first. `onTouchEvent`
 * records the down time and posts the grow step through a Handler. Every event is then passed on
 * to ImageView, so ordinary click handling still works.
 */
package com.velvatra.commonlib.diyview.appview;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	 /**
	  * Milliseconds, used both as the length of each scale animation and as the minimum press time
	  * before the view is restored.
	  */
	 private final int duration = 160;
	private long downTime = 0;
	
	public ScaleImageView(Context context) {
		super(context);
		
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
			// 放大图片
			final Handler mHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					zoomIn(ScaleImageView.this);
				}
			};
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downTime = System.currentTimeMillis();
					zoomOut(ScaleImageView.this);
					break;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					//点击过程不足设定时长，递交消息，待执行后还原
					long interval = (System.currentTimeMillis() - downTime) - duration;
					if(interval < 0) interval = -interval;
					else interval = 0;
					
					mHandler.sendEmptyMessageDelayed(0, interval);
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// The parent's result is returned unchanged, so click and long-press handling on ImageView
		// keep working.
		return super.onTouchEvent(event);
	}
	
	/**
	 * 放大图片
	 * @param view
	 */
	private void zoomIn(final View view) {
		// Scale rises in even steps from 0.95 to 1.00. X and Y each get their own animator,
		// started back to back, so they run together.
		PropertyValuesHolder p = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.00f, 0.95f), 
				Keyframe.ofFloat(0.20f, 0.96f), Keyframe.ofFloat(0.40f, 0.97f), Keyframe.ofFloat(0.60f, 0.98f), 
				Keyframe.ofFloat(0.80f, 0.99f),Keyframe.ofFloat(1.00f, 1.00f));
		ObjectAnimator.ofPropertyValuesHolder(view, p).setDuration(duration).start();
		
		p = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.00f, 0.95f), 
				Keyframe.ofFloat(0.20f, 0.96f), Keyframe.ofFloat(0.40f, 0.97f), Keyframe.ofFloat(0.60f, 0.98f), 
				Keyframe.ofFloat(0.80f, 0.99f),Keyframe.ofFloat(1.00f, 1.00f));
		ObjectAnimator.ofPropertyValuesHolder(view, p).setDuration(duration).start();
	}

	/**
	 * 缩小图片
	 * @param view
	 */
	private void zoomOut(final View view) {
		// The mirror of `zoomIn`: scale falls from 1.00 to 0.95 over the same duration and
		// keyframe fractions.
		PropertyValuesHolder p = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.00f, 1.00f), 
				Keyframe.ofFloat(0.20f, 0.99f), Keyframe.ofFloat(0.40f, 0.98f), Keyframe.ofFloat(0.60f, 0.97f), 
				Keyframe.ofFloat(0.80f, 0.96f),Keyframe.ofFloat(1.00f, 0.95f));
		ObjectAnimator.ofPropertyValuesHolder(view, p).setDuration(duration).start();
		
		p = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.00f, 1.00f), 
				Keyframe.ofFloat(0.20f, 0.99f), Keyframe.ofFloat(0.40f, 0.98f), Keyframe.ofFloat(0.60f, 0.97f), 
				Keyframe.ofFloat(0.80f, 0.96f),Keyframe.ofFloat(1.00f, 0.95f));
		ObjectAnimator.ofPropertyValuesHolder(view, p).setDuration(duration).start();
		
	}

}
