/*
 * Holds the title and optional icon of one menu entry, read directly by the TitleRightPopup
 * adapter.
 */
package com.velvatra.common.widget.top;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitleRightPopup: an icon and a title.
 */
public class ActionItem {

    public final Drawable mDrawable;
    public final CharSequence mTitle;

    public ActionItem(Context context, int titleId, int drawableId) {
        this(context, context.getResources().getText(titleId), drawableId);
    }

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        // An id of 0 means no icon, and the row shows only text.
        this.mDrawable = drawableId == 0 ? null : context.getResources().getDrawable(drawableId);
    }
}
