/*
 * Builds a settings-style list row in code: an optional left image, a text label in the middle and
 * an optional right arrow, with optional lines along the top and bottom edges. The constructor
 * runs three steps in a fixed order. init reads XML attributes or fills in defaults, createLayout
 * builds the three children from those fields and gives them fixed ids, and initWidget finds the
 * children again by those ids and stores them. Each public setter writes both the field and the
 * matching child, so the setters only work once the constructor has finished. dispatchDraw reads
 * the line fields on every draw.
 */
package com.velvatra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

/**
 * 
 * 类名： EaseFriendsItem.java<br>
 * 功能： Friend 中的 Item <br>
 */
public class EaseFriendsItem extends RelativeLayout {


	/**
	 * These fields are set only by initWidget, so they stay null until the constructor has
	 * finished.
	 */
	private CircleImageView leftView;// 最左侧背景
	private TextView middleView;// 中间文字
	private ImageView rightView;// 最右侧 箭头

	/**
	 * The fixed ids let the middle view's layout rules point at its neighbours and let initWidget
	 * find the children again; they only need to differ from one another within this row.
	 */
	private static final int LEFT_VIEW_ID = 0x101;// leftView Id
	private static final int MIDDLE_VIEW_ID = 0x102;// middleView Id
	private static final int RIGHT_VIEW_ID = 0x103;// rightView Id

	private Drawable menuBackground; // 整个view 的背景
	private Drawable menuLeftDrawable; // 最左 背景
	private Drawable menuRightDrawable; // 最右 箭头 背景
	private boolean menuLeftVisibility; // 最左边 是否显示
	private boolean menuRightVisibility; // 最右边 是否显示
	private boolean menuLineShowTop; // 是否显示 顶部 边框
	private boolean menuLineShowBottom; // 是否显示 底部 边框
	private int menuLineColor; // 边框颜色
	private String menuText; // 中间文字
	private int menuTextColor;
	/**
	 * Text size is held in sp, because TextView.setTextSize(int) reads its value as sp; the
	 * default is 16.
	 */
	private int menuTextSize; // 文字 大小
	private boolean isUseCircleMenu; // 最左 图片 是否设置 圆形


	public EaseFriendsItem(Context context) {
		this(context,null);
	}

	public EaseFriendsItem(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	/**
	 * The order matters here: createLayout reads the fields that init fills, and initWidget needs
	 * the children that createLayout adds.
	 */
	public EaseFriendsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 初始化自定义属性
		init(context, attrs, defStyle);

		createLayout();

		initWidget();
	}

	// 初始化自定义属性
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Built in code without attributes, the else branch sets the same defaults the XML would.
		if (attrs != null) {
			// Attributes come from the CommonMenuItem styleable; an attribute not set in XML falls
			// back to the default given in its own read below.
			TypedArray typedArray = context
					.obtainStyledAttributes(attrs, R.styleable.CommonMenuItem);// 拿到自定义属性
			if (typedArray != null) {
				// 获取布局文件中设置的属性
				menuBackground = typedArray
						.getDrawable(R.styleable.CommonMenuItem_menu_background);
				isUseCircleMenu = typedArray
						.getBoolean(R.styleable.CommonMenuItem_isUseCircleMenu,
								false);
				menuLineColor = typedArray
						.getColor(R.styleable.CommonMenuItem_menu_line_color,
								getResources().getColor(R.color.divider_line));
				menuLineShowTop = typedArray
						.getBoolean(
								R.styleable.CommonMenuItem_menu_line_show_top,
								true);
				menuLineShowBottom = typedArray
						.getBoolean(
								R.styleable.CommonMenuItem_menu_line_show_bottom,
								true);
				menuLeftDrawable = typedArray
						.getDrawable(R.styleable.CommonMenuItem_menu_left_drawable);
				menuLeftVisibility = typedArray
						.getBoolean(
								R.styleable.CommonMenuItem_menu_left_visibility,
								true);
				menuRightDrawable = typedArray
						.getDrawable(R.styleable.CommonMenuItem_menu_right_drawable);
				menuRightVisibility = typedArray
						.getBoolean(
								R.styleable.CommonMenuItem_menu_right_visibility,
								true);
				menuText = typedArray
						.getString(R.styleable.CommonMenuItem_menu_text);
				menuTextColor = typedArray
						.getColor(R.styleable.CommonMenuItem_menu_textColor,
								getResources().getColor(R.color.msg_title_text_color));
				// getDimension returns pixels, so dividing by scaledDensity turns the value back
				// into sp for setTextSize; for example, 24px at scaledDensity 1.5 gives 16.
				// Without the attribute the size is 16.
				menuTextSize = typedArray.hasValue(R.styleable.CommonMenuItem_menu_textSize)
						? Math.round(typedArray.getDimension(
								R.styleable.CommonMenuItem_menu_textSize, 16)
								/ getResources().getDisplayMetrics().scaledDensity)
						: 16;
				// The array goes back to the system here, so no reads may follow this call.
				typedArray.recycle();
			}
		} else {
			menuLineColor = getResources().getColor(R.color.divider_line);
			menuLineShowTop = true;
			menuLineShowBottom = true;
			menuLeftVisibility = true;
			menuRightVisibility = true;
			menuTextColor = getResources().getColor(R.color.msg_title_text_color);
			menuTextSize = 16;
		}

		// set default value
		if (menuBackground == null) {
			// Drawables that XML left null, or that the else branch never set, get fixed defaults
			// here on both paths, so createLayout has a drawable for each slot.
			menuBackground = getResources().getDrawable(
					R.color.common_item_click_selector_color);
		}

		if (menuLeftDrawable == null) {
			menuLeftDrawable = getResources().getDrawable(R.drawable.info_moren);
		}
		if (menuRightDrawable == null) {
			menuRightDrawable = getResources().getDrawable(
					R.drawable.arrows_right);
		}
	}

	@SuppressWarnings("deprecation")
	private void createLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Both side views are 40dp squares; at density 2, for example, that is 80 pixels.
		int sideViewSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, dm);
		// 左侧
		CircleImageView leftView = new CircleImageView(getContext());
		// The draw type chosen here can be changed later through setUseCircleMenu.
		if(isUseCircleMenu) {
			leftView.setDrawType(CircleImageView.DrawType.OVAL);
		} else {
			leftView.setDrawType(CircleImageView.DrawType.RECT);
		}
		leftView.setId(LEFT_VIEW_ID);
		// A hidden side view is set to GONE, so it takes no room in the row.
		setVisibility(leftView, menuLeftVisibility);
		leftView.setImageDrawable(menuLeftDrawable);
		leftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		leftView.setAdjustViewBounds(true);
		RelativeLayout.LayoutParams paramsLeftView = new RelativeLayout.LayoutParams(
				sideViewSize, sideViewSize);
		paramsLeftView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsLeftView.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(leftView, paramsLeftView);

		// 中间
		TextView middleView = new TextView(getContext());// middleText
		middleView.setId(MIDDLE_VIEW_ID);
		middleView.setText(menuText);
		middleView.setTextSize(menuTextSize);
		// These padding values are raw pixels, not dp.
		middleView.setPadding(24, 0, 16, 0);
		middleView.setTextColor(menuTextColor);
		middleView.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams paramsMiddleTextView = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The text fills the space between the two side views. RelativeLayout resolves these id
		// rules at layout time, so the right view can be added after this one.
		paramsMiddleTextView.addRule(RelativeLayout.RIGHT_OF, LEFT_VIEW_ID);
		paramsMiddleTextView.addRule(RelativeLayout.LEFT_OF, RIGHT_VIEW_ID);
		paramsMiddleTextView.addRule(RelativeLayout.CENTER_VERTICAL);

		addView(middleView, paramsMiddleTextView);

		// 右侧界面
		ImageView rightView = new ImageView(getContext());
		rightView.setId(RIGHT_VIEW_ID);
		setVisibility(rightView, menuRightVisibility);
		rightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightView.setImageDrawable(menuRightDrawable);
		RelativeLayout.LayoutParams paramsRightView = new RelativeLayout.LayoutParams(
				sideViewSize, sideViewSize);
		paramsRightView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsRightView.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(rightView, paramsRightView);

		// The row spans its parent's width and wraps its content height, with a 60dp minimum set
		// below.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setBackgroundDrawable(menuBackground);
		setPadding(32, 0, 32, 0);
		// Being clickable lets the row itself take touches and gives its background drawable
		// pressed states.
		setClickable(true);
		setMinimumHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 60, dm));

		// The children never take focus, so the row acts as one focusable and clickable unit.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	private void setVisibility(View view, boolean isVisible) {
		view.setVisibility(isVisible ? VISIBLE : GONE);
	}

	private void initWidget() {
		// Each cast matches the type that createLayout built for that id.
		leftView = (CircleImageView) this.findViewById(LEFT_VIEW_ID);
		middleView = (TextView) this.findViewById(MIDDLE_VIEW_ID);
		rightView = (ImageView) this.findViewById(RIGHT_VIEW_ID);
	}

	/**
	 * Each setter updates the field and the child together, then asks for a redraw through
	 * postInvalidate, which may be called from any thread.
	 */
	public void setUseCircleMenu(boolean isUseCircleMenu) {
		this.isUseCircleMenu = isUseCircleMenu;
		leftView.setDrawType(isUseCircleMenu ? CircleImageView.DrawType.OVAL : CircleImageView.DrawType.RECT);
		postInvalidate();
	}

	public void setMenuBackground(Drawable menuBackground) {
		this.menuBackground = menuBackground;
		setBackgroundDrawable(menuBackground);
		postInvalidate();
	}

	public void setMenuLeftDrawable(Drawable menuLeftDrawable) {
		this.menuLeftDrawable = menuLeftDrawable;
		leftView.setImageDrawable(menuLeftDrawable);
		postInvalidate();
	}

	/**
	 * Loads the drawable by resource id and hands it to setMenuLeftDrawable.
	 */
	public void setMenuLeftResource(int resId) {
		setMenuLeftDrawable(getResources().getDrawable(resId));
	}

	public void setMenuRightDrawable(Drawable menuRightDrawable) {
		this.menuRightDrawable = menuRightDrawable;
		rightView.setImageDrawable(menuRightDrawable);
		postInvalidate();
	}

	public void setMenuRightResource(int resId) {
		setMenuRightDrawable(getResources().getDrawable(resId));
	}

	public void setMenuLeftVisibility(boolean menuLeftVisibility) {
		this.menuLeftVisibility = menuLeftVisibility;
		setVisibility(leftView, menuLeftVisibility);
		postInvalidate();
	}

	public void setMenuRightVisibility(boolean menuRightVisibility) {
		this.menuRightVisibility = menuRightVisibility;
		setVisibility(rightView, menuRightVisibility);
		postInvalidate();
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
		middleView.setText(menuText);
		postInvalidate();
	}

	public void setMenuTextColor(int menuTextColor) {
		this.menuTextColor = menuTextColor;
		middleView.setTextColor(menuTextColor);
		postInvalidate();
	}

	/**
	 * The size goes to TextView.setTextSize(int), so it is read as sp, which matches the
	 * conversion in init.
	 */
	public void setMenuTextSize(int menuTextSize) {
		this.menuTextSize = menuTextSize;
		middleView.setTextSize(menuTextSize);
		postInvalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children draw first, so the lines sit on top of them.
		super.dispatchDraw(canvas);
		Paint paint = new Paint();
		// The stroke width stays 0, which Paint draws as a one-pixel hairline.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(menuLineColor);
		if (menuLineShowTop) {
			// The lines sit one pixel inside the edges: at y=1 for the top, and for a height of
			// 120, at y=119 for the bottom.
			canvas.drawLine(0, 1, getWidth(), 1, paint);
		}
		if (menuLineShowBottom) {
			canvas.drawLine(0, getHeight() - 1, getWidth(),
					getHeight() - 1, paint);
		}
	}

	/**
	 * Changes made directly through these views do not update the matching fields.
	 */
	public CircleImageView getLeftView() {
		return leftView;
	}

	public ImageView getRightView() {
		return rightView;
	}

	public TextView getMiddleView() {
		return middleView;
	}

}
