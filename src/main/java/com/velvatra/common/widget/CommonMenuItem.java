/*
 * Builds a clickable menu row in code: a masked left image, a middle text and a right image
 * arranged in a RelativeLayout, with optional divider lines drawn along the top and bottom edges.
 * The constructor runs three steps in a fixed order: init reads the styled attributes (or built-in
 * defaults when there are none) and fills in missing drawables, createLayout creates and adds the
 * three children from those fields, and initWidget finds them again by their fixed ids. The public
 * setters update both the stored field and the matching child view. The row keeps a minimum height
 * of 48dp unless menu_height gives another value, and it keeps its children from taking focus.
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
 * 公共菜单组件
 */
public class CommonMenuItem extends RelativeLayout {

	/**
	 * Fixed ids let the middle view's RIGHT_OF and LEFT_OF rules refer to its siblings, and let
	 * initWidget find them. findViewById searches only this row's own children, so several rows on
	 * one screen can reuse the same ids.
	 */
	private static final int LEFT_VIEW_ID = 0x101;
	private static final int MIDDLE_VIEW_ID = 0x102;
	private static final int RIGHT_VIEW_ID = 0x103;

	private boolean isUseCircleMenu;
	private Drawable menuBackground;

	// 左侧
	private CircleImageView leftView;
	private Drawable menuLeftDrawable;
	private boolean menuLeftVisibility;

	// 右侧
	private ImageView rightView;
	private Drawable menuRightDrawable;
	private boolean menuRightVisibility;

	// 分割线
	// 线的颜色
	private int menuLineColor;
	// 显示上分割线
	private boolean menuLineShowTop;
	// 显示下分割线
	private boolean menuLineShowBottom;

	// 中间
	private TextView middleView;
	private String menuText;
	private int menuTextSize;
	private int menuTextColor;
	/**
	 * 0 means no menu_height was given, which makes createLayout fall back to a 48dp minimum
	 * height.
	 */
	private int menuHeight;
	
	//菜单边距 padding
	private int menuPaddingLeft;
	private int menuPaddingRight;
	private int menuPaddingTop;
	private int menuPaddingBottom;

	public CommonMenuItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonMenuItem(Context context) {
		this(context, null);
	}

	public CommonMenuItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
		createLayout();
		initWidget();
	}

	/**
	 * 组件可配置属性初始化
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Without attrs, as when built in code, the else branch sets the same defaults the XML
		// would for the side images, divider lines, text color and text size. Paddings and height stay 0.
		if (attrs != null) {
			// The TypedArray is recycled at the end of this block once every attribute has been
			// read.
			TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMenuItem);
			if (typedArray != null) {
				// 是否使用圆形菜单；默认矩形
				isUseCircleMenu = typedArray.getBoolean(R.styleable.CommonMenuItem_isUseCircleMenu, false);
				// 背景色
				menuBackground = typedArray.getDrawable(R.styleable.CommonMenuItem_menu_background);
				// 高度
				menuHeight = (int) typedArray.getDimension(R.styleable.CommonMenuItem_menu_height, 0);

				// 分割线色
				menuLineColor = typedArray.getColor(R.styleable.CommonMenuItem_menu_line_color, getResources().getColor(R.color.divider_line));
				// 显示上分割线
				menuLineShowTop = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_line_show_top, true);
				// 显示下分割线
				menuLineShowBottom = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_line_show_bottom, true);

				// 左侧
				menuLeftDrawable = typedArray.getDrawable(R.styleable.CommonMenuItem_menu_left_drawable);
				menuLeftVisibility = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_left_visibility, true);

				// 右侧
				menuRightDrawable = typedArray.getDrawable(R.styleable.CommonMenuItem_menu_right_drawable);
				menuRightVisibility = typedArray.getBoolean(R.styleable.CommonMenuItem_menu_right_visibility, true);
				// 中间文本
				menuText = typedArray.getString(R.styleable.CommonMenuItem_menu_text);
				// 中间文本色
				menuTextColor = typedArray.getColor(R.styleable.CommonMenuItem_menu_textColor, getResources().getColor(R.color.msg_title_text_color));
				// getDimension returns px; it is converted back to sp, since setTextSize(float)
				// reads its value as sp.
				menuTextSize = Math.round(typedArray.getDimension(R.styleable.CommonMenuItem_menu_textSize, 16.0F * getResources().getDisplayMetrics().scaledDensity) / getResources().getDisplayMetrics().scaledDensity);
				
				//菜单的左 ，上，右，下边距
				menuPaddingLeft = (int)  typedArray.getDimension(R.styleable.CommonMenuItem_menu_paddingLeft, 64.0F);
				menuPaddingRight =(int) typedArray.getDimension(R.styleable.CommonMenuItem_menu_paddingRight, 0);
				menuPaddingTop = (int) typedArray.getDimension(R.styleable.CommonMenuItem_menu_paddingTop, 32.0F);
				menuPaddingBottom =(int) typedArray.getDimension(R.styleable.CommonMenuItem_menu_paddingButtem, 0);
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

		// 补充默认值
		if (menuBackground == null) {
			// The fallback background comes from a color resource.
			menuBackground = getResources().getDrawable(R.color.common_item_click_selector_color);
		}
		if (menuLeftDrawable == null) {
			menuLeftDrawable = getResources().getDrawable(R.drawable.info_moren);
		}
		if (menuRightDrawable == null) {
			menuRightDrawable = getResources().getDrawable(R.drawable.arrows_right);
		}
	}

	public void setMidlleViewPadding(int left, int top, int right, int buttem) {
	}

	/**
	 * 创建子view
	 */
	private void createLayout() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// 24dp in pixels sets the right image's fixed square size; at a density of 3 that is 72
		// px.
		int dimens = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm);

		// 左侧
		leftView = new CircleImageView(getContext());
		// The left image is masked as an oval when a circular menu is requested, and as a plain
		// rectangle otherwise.
		if (isUseCircleMenu) {
			leftView.setDrawType(CircleImageView.DrawType.OVAL);
		} else {
			leftView.setDrawType(CircleImageView.DrawType.RECT);
		}
		leftView.setId(LEFT_VIEW_ID);
		setVisibility(leftView, menuLeftVisibility);
		leftView.setImageDrawable(menuLeftDrawable);
		leftView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// With adjustViewBounds, the left image's wrap_content bounds keep the drawable's aspect
		// ratio.
		leftView.setAdjustViewBounds(true);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.addRule(CENTER_VERTICAL);
		addView(leftView, leftParams);

		// 中间
		middleView = new TextView(getContext());
		middleView.setId(MIDDLE_VIEW_ID);
		middleView.setText(menuText);
		// setTextSize(float) reads the value as sp, which is why init stores menuTextSize in sp.
		middleView.setTextSize(menuTextSize);
		// The 32 on each side is raw pixels, so the gap between text and images changes with
		// screen density.
		middleView.setPadding(32, 0, 32, 0);
		middleView.setTextColor(menuTextColor);
		middleView.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams middleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The middle text fills the space between the two images. If the left image is GONE,
		// RelativeLayout moves the rule to that image's own alignment, the parent's left edge.
		middleParams.addRule(RIGHT_OF, LEFT_VIEW_ID);
		middleParams.addRule(LEFT_OF, RIGHT_VIEW_ID);
		middleParams.addRule(CENTER_VERTICAL);
		addView(middleView, middleParams);

		// 右侧
		rightView = new ImageView(getContext());
		rightView.setId(RIGHT_VIEW_ID);
		setVisibility(rightView, menuRightVisibility);
		rightView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		rightView.setImageDrawable(menuRightDrawable);
		LayoutParams rightParams = new LayoutParams(dimens, dimens);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		addView(rightView, rightParams);

		// A parent that adds this row without its own parameters uses these match_parent-width
		// ones. Parameters supplied by XML inflation replace them.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setBackgroundDrawable(menuBackground);
		// This padding applies to the whole row, so it insets all three children.
		setPadding(menuPaddingLeft, menuPaddingTop, menuPaddingRight, menuPaddingBottom);
		setClickable(true);
		if (menuHeight == 0) {
			setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, dm));
		} else {
			setMinimumHeight(menuHeight);
		}
		// Blocking the children's focus lets the row act as one focusable, clickable target.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
	}

	/**
	 * 设置菜单显隐性
	 * 
	 * @param view
	 * @param visibility
	 */
	private void setVisibility(View view, boolean visibility) {
		view.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * 菜单内容初始化
	 */
	private void initWidget() {
		leftView = (CircleImageView) findViewById(LEFT_VIEW_ID);
		middleView = (TextView) findViewById(MIDDLE_VIEW_ID);
		rightView = (ImageView) findViewById(RIGHT_VIEW_ID);
	}

	/**
	 * 设置菜单图片形状是圆形还是矩形
	 * 
	 * @param isUseCircleMenu
	 *            default=false
	 */
	public void setUseCircleMenu(boolean isUseCircleMenu) {
		this.isUseCircleMenu = isUseCircleMenu;
		// setDrawType already requests a new layout and redraw of the left image, so the new mask
		// shape shows on the next frame.
		leftView.setDrawType(isUseCircleMenu ? CircleImageView.DrawType.OVAL
				: CircleImageView.DrawType.RECT);
		postInvalidate();
	}

	/**
	 * 设置菜单背景色
	 * 
	 * @param menuBackground
	 */
	public void setMenuBackground(Drawable menuBackground) {
		this.menuBackground = menuBackground;
		setBackgroundDrawable(menuBackground);
		postInvalidate();
	}

	/**
	 * 设置左侧图片
	 * 
	 * @param menuLeftDrawable
	 */
	public void setMenuLeftDrawable(Drawable menuLeftDrawable) {
		this.menuLeftDrawable = menuLeftDrawable;
		leftView.setImageDrawable(menuLeftDrawable);
		postInvalidate();
	}
	
	/**
	 * 设置左侧图片
	 * 
	 * @param res
	 */
	public void setMenuLeftResource(int res) {
		// getDrawable throws Resources.NotFoundException for an id that is not a valid drawable.
		setMenuLeftDrawable(getResources().getDrawable(res));
	}

	/**
	 * 设置右侧图片
	 * 
	 * @param menuRightDrawable
	 */
	public void setMenuRightDrawable(Drawable menuRightDrawable) {
		this.menuRightDrawable = menuRightDrawable;
		rightView.setImageDrawable(menuRightDrawable);
		postInvalidate();
	}
	
	/**
	 * 设置右侧图片
	 * 
	 * @param res
	 */
	public void setMenuRightResource(int res) {
		setMenuRightDrawable(getResources().getDrawable(res));
	}

	/**
	 * 设置左侧图片is显示
	 * 
	 * @param menuLeftVisibility
	 *            default=true
	 */
	public void setMenuLeftVisibility(boolean menuLeftVisibility) {
		this.menuLeftVisibility = menuLeftVisibility;
		setVisibility(leftView, menuLeftVisibility);
		postInvalidate();
	}

	/**
	 * 设置右侧图片is显示
	 * 
	 * @param menuRightVisibility
	 *            default=true
	 */
	public void setMenuRightVisibility(boolean menuRightVisibility) {
		this.menuRightVisibility = menuRightVisibility;
		setVisibility(rightView, menuRightVisibility);
		postInvalidate();
	}

	/**
	 * 设置中间文本
	 * 
	 * @param menuText
	 */
	public void setMenuText(String menuText) {
		this.menuText = menuText;
		middleView.setText(menuText);
		postInvalidate();
	}

	/**
	 * 设置中间文本色
	 * 
	 * @param menuTextColor
	 */
	public void setMenuTextColor(int menuTextColor) {
		this.menuTextColor = menuTextColor;
		middleView.setTextColor(menuTextColor);
		postInvalidate();
	}
	
	/**
	 * The size is in sp, the same unit init uses. measure(0, 0) passes UNSPECIFIED specs, so the
	 * text view measures its natural size at the new text size.
	 */
	public void setMenuTextSize(int menuTextSize){
		this.menuTextSize = menuTextSize;
		middleView.setTextSize(menuTextSize);
		LayoutParams middleParams = (LayoutParams) middleView.getLayoutParams();
		middleView.setLayoutParams(middleParams);
		middleView.measure(0, 0);
		invalidate();
		postInvalidate();
	}
	
	public void setViewSize(int size) {
		// The size is in dp and converted to pixels; 56 at a density of 3 gives a 168 px minimum
		// height, replacing the one set in createLayout.
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, getResources().getDisplayMetrics()));
		requestLayout();
		postInvalidate();
	}

	/**
	 * 绘制上下分割线
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The divider lines are drawn after the children, so they paint over them.
		super.dispatchDraw(canvas);
		// A new default paint is made for each draw; its stroke width of 0 draws a one-pixel
		// hairline.
		Paint localPaint = new Paint();
		localPaint.setStyle(Paint.Style.STROKE);
		localPaint.setColor(menuLineColor);
		if (menuLineShowTop) {
			// The lines sit inside the bounds at y = 1 and y = height - 1; a row 144 px tall gets
			// its bottom line at 143.
			canvas.drawLine(0, 1, getWidth(), 1, localPaint);
		}
		if (menuLineShowBottom) {
			canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, localPaint);
		}
	}

	/**
	 * The getters return the live child views, so changes made through them bypass the stored
	 * fields; for example, setting an image on the left view leaves menuLeftDrawable unchanged.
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
