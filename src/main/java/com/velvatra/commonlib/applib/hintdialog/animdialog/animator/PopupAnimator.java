/*
 * Base for a popup's enter and exit animations on targetView. animationDuration, in milliseconds,
 * also times BasePopupView's mask fade and its delayed callbacks.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.animator;

import android.view.View;

/**
 * 弹窗的显示/消失动画，作用于 targetView。
 */
public abstract class PopupAnimator {

    public View targetView;
    public int animationDuration = 300;

    public PopupAnimator() {
    }

    public PopupAnimator(View target) {
        this.targetView = target;
    }

    /** 显示前把 targetView 置于动画起点 */
    public abstract void initAnimator();

    public abstract void animateShow();

    public abstract void animateDismiss();
}
