/*
 * Abstract base for screens with a shared title bar. It chooses the bar layout by client type,
 * binds its left image, title text and two right images, and sends clicks on those images to the
 * abstract leftClick, rightClick and rightTwoClick; any other view using this listener goes to
 * onOtherClick. Once the activity is created it runs the subclass hooks initParams, setListener
 * and setData in that order. The setters and showTopView use views bound in onTopViewCreated, so
 * they must be called after it.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.base.WidgetDataListener;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.utils.AppUtil;
import com.zenvotra.veducloud.R;

/**
 * 通用标题头
 */
public abstract class VeduTitleActivity extends BaseActivity
        implements View.OnClickListener, WidgetDataListener {

    private View mTopView;
    private ImageView leftImgView;
    private TextView middleTxtView;
    private ImageView rightImgView;
    private ImageView rightTwoImgView;

    //根据ECLOUD客户端类型，显示不同的top样式
    @Override
    public int topLayoutId() {
        // A student client gets the student layout, and any other client type gets the default
        // one; both must contain the four title view ids, because onTopViewCreated uses them
        // without null checks.
        return AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.layout.layout_veducloud_title_student : R.layout.layout_veducloud_title;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public void onTopViewCreated(View rootView) {
        // Stores the bar's root view so that showTopView can later hide or show the whole bar.
        this.mTopView = rootView;
        this.leftImgView = (ImageView) findViewById(R.id.title_left_img);
        this.middleTxtView = (TextView) findViewById(R.id.title_middle);
        this.rightImgView = (ImageView) findViewById(R.id.title_right_img);
        this.rightTwoImgView = (ImageView) findViewById(R.id.title_right_img_two);
        // A null or empty activity title leaves the middle text blank.
        middleTxtView.setText(TextUtils.isEmpty(getTitle()) ? "" : getTitle());
        leftImgView.setOnClickListener(this);
        rightImgView.setOnClickListener(this);
        rightTwoImgView.setOnClickListener(this);
    }

    @Override
    public void onTopCenterViewCreated(View rootView) {
    }

    @Override
    public void onActivityCreated() {
        // Parameters are set up before listeners are attached, and listeners are attached before
        // data is loaded.
        initParams();
        setListener();
        setData();
    }

    /**
     * 是否显示TopView
     *
     * @param showView
     */
    public void showTopView(boolean showView) {
        // GONE removes the bar from the layout rather than just hiding it, so the content below
        // moves up into its space.
        mTopView.setVisibility(showView ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置左侧按钮的图标
     *
     * @param resId 图标的ID
     */
    public void setLeftImgResource(int resId) {
        this.leftImgView.setImageResource(resId);
    }

    /**
     * 设置标题的内容
     *
     * @param value
     */
    public void setMiddleTxt(String value) {
        this.middleTxtView.setText(value);
    }

    /**
     * 设置右侧按钮的图标
     *
     * @param resId 图标的ID
     */
    public void setRightImgResource(int resId) {
        this.rightImgView.setImageResource(resId);
    }


    /**
     * 设置右侧第二个按钮的图标
     *
     * @param resId 图标的ID
     */
    public void setRightTwoImgResource(int resId) {
        this.rightTwoImgView.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // Each title image is matched by its id; views whose id matches none of them fall through
        // to onOtherClick.
        if (v.getId() == leftImgView.getId()) {
            // The keyboard is hidden before the left-button handler runs, so it does not stay open
            // if that handler leaves the screen.
            AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
            leftClick(v);
        } else if (v.getId() == rightImgView.getId()) {
            rightClick(v);
        } else if (v.getId() == rightTwoImgView.getId()) {
            rightTwoClick(v);
        } else {
            onOtherClick(v);
        }
    }

    /**
     * 左边按钮的点击
     *
     * @param v
     */
    public abstract void leftClick(View v);

    /**
     * 右边按钮的点击
     *
     * @param v
     */
    public abstract void rightClick(View v);

    /**
     * 右边第二个按钮的点击
     *
     * @param v
     */
    public abstract void rightTwoClick(View v);

    /**
     * 其他view的点击事件
     *
     * @param v
     */
    public abstract void onOtherClick(View v);

}
