/*
 * Supplies the tab count, one title view per index and an optional indicator; CommonNavigator
 * calls it whenever it rebuilds.
 */
package com.velvatra.commonlib.applib.indicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * 提供 CommonNavigator 的标签和指示器。getIndicator 可返回 null(不显示指示器)。
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
