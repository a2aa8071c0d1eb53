package com.velvatra.common.base;

/**
 * Class and classroom lists with the search box and the period selector. Everything its screens
 * use is that of BaseSidebarHeaderActivity.
 */
public abstract class BaseClassroomSidebarHeaderActivity extends BaseSidebarHeaderActivity {
}
