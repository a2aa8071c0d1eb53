/*
 * Shows a bottom-anchored action popup with two relabelable buttons, a publish row and cancel, and
 * picks its layout by client type. Clicks dispatch to chooseOne, chooseTwo or chooseDt, which are
 * empty here and can be overridden by subclasses. setOneShow and setTwoShow relabel the buttons
 * and, when a label matches the copy or delete string, log an analytics event chosen by client
 * type.
 */
package com.velvatra.commonlib.applib.imageselector.zone.utils;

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
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.zenvotra.veducloud.R;

public class ZoneShowPopupWindow extends PopupWindow{

	private Context mContext;

    private TextView tv1;
	private TextView tv2;
    private LinearLayout lin_pbdongtai;
	private TextView btn_pbdongtai;

	protected final int LIST_PADDING = 0;
	private int popupGravity = Gravity.BOTTOM| Gravity.CENTER;

	/**
	 * Take-photo (tv1) maps to chooseOne and pick-photo (tv2) to chooseTwo; cancel does nothing
	 * itself, and every branch dismisses afterwards.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			if (id == R.id.btn_pick_photo) {
                chooseTwo();
			} else if (id == R.id.btn_take_photo) {
                chooseOne();
			} else if (id == R.id.btn_cancel) {
                
			}
			dismiss();
		}
	};

	public ZoneShowPopupWindow(Context context) {
		super(context);
		init(context);
	}

	public ZoneShowPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoneShowPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.mContext = context;
		// Students get a separate layout, which must define the same ids as the default one or the
		// lookups in initUI return null and the listener calls throw NullPointerException.
		int resource = R.layout.activity_select_picture_new_layout;
		if (AppUtil.getClientType(mContext).equals(ClientType.STUDENT)){
			resource = R.layout.activity_select_picture_new_student_layout;
		}
		setContentView(LayoutInflater.from(mContext).inflate(resource, null));
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		setAnimationStyle(R.style.AnimBottomToTop); 
		// 0 minus 0x50000000 yields 0xB0000000, a black backdrop at alpha 176.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT-0x50000000));
		initUI();
	}

	private void initUI() {
        tv1 = (TextView) getContentView().findViewById(R.id.btn_take_photo);
		tv2 = (TextView) getContentView().findViewById(R.id.btn_pick_photo);
		tv1.setOnClickListener(mClickListener);
		tv2.setOnClickListener(mClickListener);
		lin_pbdongtai = (LinearLayout) getContentView().findViewById(R.id.lin_pbdongtai);
		// The publish row and its button both call chooseDt but, unlike mClickListener, leave the
		// popup open.
		lin_pbdongtai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseDt();
			}
		});
		btn_pbdongtai = (TextView) getContentView().findViewById(R.id.btn_pbdongtai);
		btn_pbdongtai.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				chooseDt();
			}
		});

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
				// Consumes every touch; releasing above the top of dialog_layout dismisses, and
				// other touches are swallowed.
				return true;
			}
		});
	}

    /**
     * chooseOne, chooseTwo and chooseDt do nothing here; a subclass overrides them to act on the
     * clicks.
     */
    public void chooseOne(){
    	return;
    }
    
    public void chooseTwo(){
    	return;
    }

	public void chooseDt(){
	}

	public void show(View parent) {
		showAtLocation(parent, popupGravity, 0, 0);
	}

    /**
     * GONE also frees the space of llyt_pop_visible, so the WRAP_CONTENT popup gets shorter.
     */
    public void setOnly(boolean ok){
    	if(ok){
    		getContentView().findViewById(R.id.llyt_pop_visible).setVisibility(View.VISIBLE);
    	}else{
    		getContentView().findViewById(R.id.llyt_pop_visible).setVisibility(View.GONE);
    	}
    }

	public LinearLayout getLin_pbdongtai() {
		return lin_pbdongtai;
	}

	/**
	 * Replaces only the field; the view in the layout and its click listener stay as initUI set
	 * them.
	 */
	public void setLin_pbdongtai(LinearLayout lin_pbdongtai) {
		this.lin_pbdongtai = lin_pbdongtai;
	}

	public TextView getBtn_pbdongtai() {
		return btn_pbdongtai;
	}

	public void setBtn_pbdongtai(TextView btn_pbdongtai) {
		this.btn_pbdongtai = btn_pbdongtai;
	}

	/**
	 * Text must be non-null; a label matching neither copyzone nor delzone only changes tv1 and
	 * logs nothing.
	 */
	public void setOneShow(String text){
		this.tv1.setText(text);
		if(text.equals(mContext.getString(R.string.copyzone))) {
			setUMengDataDistribution(0);
		} else if (text.equals(mContext.getString(R.string.delzone))) {
			setUMengDataDistribution(1);
		}
	}

	public void setTwoShow(String text){
		this.tv2.setText(text);
		if(text.equals(mContext.getString(R.string.copyzone))) {
			setUMengDataDistribution(0);
		} else if (text.equals(mContext.getString(R.string.delzone))) {
			setUMengDataDistribution(1);
		}
	}

	/**
	 * Tab 0 logs the copy event for the client type; any other tab logs ES_SDAY_DELETE, the same
	 * for students and others.
	 */
	private void setUMengDataDistribution(int tab) {
		if (AppUtil.getClientType(mContext).equals(ClientType.STUDENT)) {
			if (tab == 0) {
				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_STU_SDAY_COPYMSG.name(), UMengDataDistribution.ES_STU_SDAY_COPYMSG.value());
			} else {
				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_SDAY_DELETE.name(), UMengDataDistribution.ES_SDAY_DELETE.value());
			}
		} else {
			if (tab == 0) {

				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_SDAY_COPYMSG.name(), UMengDataDistribution.ES_SDAY_COPYMSG.value());
			} else {

				EventUtil.setMobclickAgentEvent(mContext, UMengDataDistribution.ES_SDAY_DELETE.name(), UMengDataDistribution.ES_SDAY_DELETE.value());
			}
		}
	}

}
