/*
 * Shows a bottom-anchored popup that offers a gallery pick, a camera capture or cancel, and
 * forwards the chosen pictures onto the app's EventBus. Each click logs an analytics event, starts
 * ImageSelector with this window as its PictuerSelecterListener, then dismisses the popup. Results
 * come back through onPictuerSelected. The gallery limit is maxNum minus num, so setNum should run
 * before the user taps pick.
 */
package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.CameraCheckUseable;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.commonlib.applib.imageselector.ImageSelector;
import com.velvatra.commonlib.applib.imageselector.inter.PictuerSelecterListener;
import com.zenvotra.veducloud.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZoneSelectPicturePopupWindow extends PopupWindow implements PictuerSelecterListener{

	private Context mContext;
	protected final int LIST_PADDING = 0;
	private int popupGravity = Gravity.BOTTOM| Gravity.CENTER;
    private int num;
    /**
     * Gallery selection allows maxNum minus num more pictures; the default limit of 9 is restored
     * by setNum(int).
     */
    private int maxNum = 9;
    
    
	/**
	 * Shared by all three buttons; every branch ends in dismiss(), so Cancel needs nothing beyond
	 * its analytics event.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.btn_pick_photo) {
                pickPhoto();
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_SELECTP.name(), UMengDataDistribution.ES_MINE_SELECTP.value());
			} else if (id == R.id.btn_take_photo) {
                if (CameraCheckUseable.cameraIsCanUse()) {
                    takePhoto();
                    EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_PHOTO.name(), UMengDataDistribution.ES_MINE_PHOTO.value());
                } else {
                    // Reached when the camera check fails; mContext must be an Activity here or
                    // the cast throws ClassCastException.
                    CameraCheckUseable.showMissingPermissionDialog((Activity) mContext,
                            "相机");
                }
            } else if (id == R.id.btn_cancel) {
                EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_MINE_CANCEL.name(), UMengDataDistribution.ES_MINE_CANCEL.value());
			}
			dismiss();
		}
	};

	public ZoneSelectPicturePopupWindow(Context context) {
		super(context);
		init(context);
	}

	public ZoneSelectPicturePopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoneSelectPicturePopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.mContext = context;
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.activity_select_picture_new_layout, null));
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottomToTop); 
		// Color.TRANSPARENT is 0, so the value is 0xB0000000: black at alpha 176 of 255, a dimmed
		// backdrop.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT-0x50000000));
		initUI();
	}

	private void initUI() {
		getContentView().findViewById(R.id.btn_pick_photo).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.btn_take_photo).setOnClickListener(mClickListener);
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(mClickListener);
		// Dismiss when the touch is released above the dialog area
		getContentView().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = getContentView().findViewById(R.id.dialog_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < top) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the content view; only an ACTION_UP whose
				// y lies above the top of dialog_layout dismisses.
				return true;
			}
		});
	}

	public void setOnTakePhotoListener(TakePhotoListener listener) {
		this.mTakePhotoListener = listener;
	}


	public  interface TakePhotoListener{
     void takePhoto();
    }
	TakePhotoListener mTakePhotoListener;


    /**
     * Opens the camera through ImageSelector with this window as the result listener.
     */
    public void takePhoto(){
        ImageSelector.selectPictureByCamera(mContext, 
        		this, 
        		false);
    }
    
    private void pickPhoto(){
        // The third argument is the remaining capacity, e.g. maxNum 6 and num 2 allow 4 more
        // pictures.
        ImageSelector.selectMultiPicture(mContext, this, maxNum-num);
    }

	public void show(View parent) {
		showAtLocation(parent, popupGravity, 0, 0);
	}

    /**
     * Resets the limit to 9 even if setNum(maxNum, num) set another limit earlier.
     */
    public void setNum(int num) {
    	this.maxNum = 9;
        this.num = num;
    }

    public void setNum(int maxNum,int num) {
    	this.maxNum = maxNum;
        this.num = num;
    }


	/**
	 * Called by ImageSelector with the chosen paths; the list is posted on the default EventBus,
	 * so subscribers for List receive it and no field of this window holds it.
	 */
	@Override
	public void onPictuerSelected(List<String> pictureList) {
        EventBus.getDefault().post(pictureList);
	}


}
