/*
 * Stand-in for the SmartSwipe library (not served by any registry): the entry point that wraps a
 * view, or an activity's content, in a SmartSwipeWrapper to which swipe consumers (drawers,
 * sliding menus, stretch effects) are added; plus the dp to px helper.
 */
package com.billy.android.swipe;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class SmartSwipe {

    private SmartSwipe() {
    }

    public static int dp2px(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Wraps the view (once: a view already wrapped gets its wrapper back). A view that has a
     * parent is replaced there by the wrapper, which takes over its layout params; a view with no
     * parent passes its layout params on to the wrapper.
     */
    public static SmartSwipeWrapper wrap(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof SmartSwipeWrapper && ((SmartSwipeWrapper) parent).getContentView() == view) {
            return (SmartSwipeWrapper) parent;
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(view.getContext());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (parent != null) {
            int index = parent.indexOfChild(view);
            parent.removeViewAt(index);
            wrapper.setContentView(view);
            if (lp != null) {
                parent.addView(wrapper, index, lp);
            } else {
                parent.addView(wrapper, index);
            }
        } else {
            wrapper.setContentView(view);
            if (lp != null) {
                wrapper.setLayoutParams(lp);
            }
        }
        return wrapper;
    }

    /** Wraps the activity's content view (once: later calls return the same wrapper). */
    public static SmartSwipeWrapper wrap(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content.getChildCount() == 1 && content.getChildAt(0) instanceof SmartSwipeWrapper) {
            return (SmartSwipeWrapper) content.getChildAt(0);
        }
        View page;
        if (content.getChildCount() == 1) {
            page = content.getChildAt(0);
            content.removeViewAt(0);
        } else {
            FrameLayout holder = new FrameLayout(activity);
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                content.removeViewAt(0);
                holder.addView(child, lp);
            }
            page = holder;
        }
        SmartSwipeWrapper wrapper = new SmartSwipeWrapper(activity);
        wrapper.setContentView(page);
        content.addView(wrapper, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }
}
