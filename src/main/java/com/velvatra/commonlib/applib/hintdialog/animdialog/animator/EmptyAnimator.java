/*
 * Supplies a PopupAnimator whose init, show and dismiss hooks are all empty, so no animation runs.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.animator;

public class EmptyAnimator extends PopupAnimator {
    public EmptyAnimator() {
    }

    @Override
    public void initAnimator() {
    }

    @Override
    public void animateShow() {
    }

    @Override
    public void animateDismiss() {
    }
}
