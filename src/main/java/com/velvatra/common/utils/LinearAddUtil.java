/*
 * Lays out a list of strings as TextViews in wrapping rows inside a container. The constructor
 * runs init at once. It measures each string with a Paint at the item layout's text size and keeps
 * the item in the current horizontal row while the remaining width allows. Otherwise it starts a
 * new row with a lineMargin top margin. The container must already be measured, since the row
 * width comes from getMeasuredWidth.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：可以容纳多个TextView的LinearLayout
 */

public class LinearAddUtil {

    Context context;
    ViewGroup container;
    List<String> list = new ArrayList<>();
    int lineMargin = 50;
    int itemMargin = 50;
    int resourceId;
    //通过lineMargin指定上下间距，通过itemMargin指定左右间距。

    public LinearAddUtil(int resourceId, ViewGroup container, List<String> list, Context context, int lineMargin, int itemMargin) {
        this.resourceId = resourceId;//textview的布局文件
        this.container = container;//LinearLayout
        this.list = list;//文本数据
        this.context = context;//上下文
        this.lineMargin = lineMargin;//控件上下间距
        this.itemMargin = itemMargin;//控件左右间距
        init();
    }

    public void init() {
        //设置该父容器的总剩余宽度（去除左右内边距的宽度）
        int remainingWidth = container.getMeasuredWidth() - container.getPaddingLeft() - container.getPaddingRight();
        int fullWidth = remainingWidth;
        TextView inflate = (TextView) LayoutInflater.from(context).inflate(resourceId, null);
        // Uses compound left padding, which includes any left drawable, plus plain right padding.
        int paddingleft = inflate.getCompoundPaddingLeft();
        int paddingRight = inflate.getPaddingRight();
        int itemPaddingHor = paddingleft + paddingRight;//每个子控件的左右内间距和

        //初始化画笔
        Paint paint = new Paint();
        paint.setTextSize(inflate.getTextSize());
        //初始化每一行的LayoutParams
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lineParam.setMargins(0, lineMargin, 0, 0);
        //初始化每一列的LayoutParams
        LinearLayout.LayoutParams colwParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        colwParam.setMargins(0, 0, itemMargin, 0);
        //向父容器中添加第一行的容器
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(linearLayout);

        for (int i = 0; i < list.size(); i++) {
            String text = list.get(i);
            float textWidth = paint.measureText(text) + itemPaddingHor;//子文本内容长度与最大可填充宽度的比较
            // The test is strictly greater: an item exactly as wide as the remaining space goes to
            // a new row.
            if (remainingWidth > textWidth) {
                addTextView(text, linearLayout, colwParam);//加在当前行
            } else {//当发生换行时
                linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // Replaces the params set just above, which gives every row after the first the
                // lineMargin top margin.
                linearLayout.setLayoutParams(lineParam);
                addTextView(text, linearLayout, colwParam);
                container.addView(linearLayout);
                remainingWidth = fullWidth;
            }
            // Subtracts the item width, rounded to nearest, and the right margin. Example with
            // fullWidth 1000 and itemMargin 50: a 300 item fits and leaves 650. A 700 item then
            // fails, opens a new row and leaves 1000 - 700 - 50 = 250.
            remainingWidth = (int) (remainingWidth - textWidth + 0.5f) - itemMargin;
        }

        // Only the final item of the last row loses its right margin; earlier rows keep theirs.
        resetTextViewMarginsRight(linearLayout);
    }

    /**
     * 添加TextView
     *
     * @param name
     * @param linearLayout
     * @param colwParam    子View的LayoutParams
     */
    public void addTextView(String name, ViewGroup linearLayout, ViewGroup.LayoutParams colwParam) {
        TextView inflate = (TextView) LayoutInflater.from(context).inflate(resourceId, null);
        inflate.setText(name);
        linearLayout.addView(inflate, colwParam);
    }

    /**
     * 重置最后一个TextView右外边距为0
     */
    private void resetTextViewMarginsRight(ViewGroup linearLayout) {
        // getChildAt returns null for an empty row (index -1), which ends the method.
        TextView childAt = (TextView) linearLayout.getChildAt(linearLayout.getChildCount() - 1);
        if (childAt == null) {
            return;
        }
        // Fresh WRAP_CONTENT params carry no margins, which drops the shared itemMargin on this
        // view only.
        LinearLayout.LayoutParams layoutparams
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        childAt.setLayoutParams(layoutparams);
    }
}
