/*
 * Bottom variant of BasePopupView. The content spans the width and sits at the bottom. It slides
 * up from below by its own height on show and slides back down on dismiss. Subclasses must name
 * their layout.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import com.velvatra.commonlib.applib.hintdialog.animdialog.animator.PopupAnimator;

/**
 * 从底部滑出的弹窗，宽度占满，高度不超过 getMaxHeight()。
 */
public abstract class BottomPopupView extends BasePopupView {

    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected abstract int getImplLayoutId();

    @Override
    protected LayoutParams getContentLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
    }

    @Override
    protected PopupAnimator getPopupAnimator() {
        return new PopupAnimator(contentContainer) {
            // Before the first layout the content's height is 0, so the screen height is used to
            // start it fully off-screen.
            private float hiddenY() {
                int h = targetView.getHeight();
                return h > 0 ? h : getResources().getDisplayMetrics().heightPixels;
            }

            @Override
            public void initAnimator() {
                targetView.setTranslationY(hiddenY());
            }

            @Override
            public void animateShow() {
                // Slides to its laid-out position over animationDuration.
                targetView.animate().translationY(0).setDuration(animationDuration).start();
            }

            @Override
            public void animateDismiss() {
                targetView.animate().translationY(hiddenY()).setDuration(animationDuration).start();
            }
        };
    }
}
