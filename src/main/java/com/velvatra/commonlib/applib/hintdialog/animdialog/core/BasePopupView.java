/*
 * Dimmed full-screen layer that attaches itself to the Activity's content view and holds
 * contentContainer. Subclasses shape the content through the overridable getters: layout,
 * position, maximum height and animator. show inflates the content once, attaches the layer and
 * starts both animations. dismiss animates out, then detaches and restores the soft input mode.
 * The showing flag links the two, so a delayed step left over from one call is dropped once the
 * other call has run.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.velvatra.commonlib.applib.hintdialog.animdialog.animator.PopupAnimator;

/**
 * 盖在 Activity 内容之上的弹窗：半透明遮罩加一个内容区(getImplLayoutId 的布局)。
 * 点遮罩或按返回键关闭。首次 show 时 onCreate，显示动画结束后 onShow，移除后 onDismiss。
 */
public class BasePopupView extends FrameLayout {

    private static final int SHADOW_COLOR = Color.parseColor("#7F000000");

    protected final FrameLayout contentContainer;
    /**
     * Set once the content is inflated and attached; later shows reuse the same views.
     */
    private boolean created;
    private boolean showing;
    private boolean moveUpToKeyboard = true;
    /**
     * Activity soft input mode saved by show, -1 when nothing is saved; put back and cleared after
     * dismiss.
     */
    private int oldSoftInputMode = -1;
    private PopupAnimator popupAnimator;

    public BasePopupView(Context context) {
        super(context);
        setBackgroundColor(SHADOW_COLOR);
        setClickable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Caps the content height. With a maximum of 600, an exact 1000 px spec or an
                // unspecified one becomes at-most 600, while an exact 400 px spec is left alone.
                int maxHeight = getMaxHeight();
                if (maxHeight > 0) {
                    int size = MeasureSpec.getSize(heightMeasureSpec);
                    if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
                    }
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        // 内容区吃掉点击，不触发遮罩的关闭
        contentContainer.setClickable(true);
    }

    public void setMoveUpToKeyboard(boolean moveUpToKeyboard) {
        this.moveUpToKeyboard = moveUpToKeyboard;
    }

    /** 内容布局 id */
    protected int getImplLayoutId() {
        return 0;
    }

    /** 内容区的最大高度，0 表示不限 */
    protected int getMaxHeight() {
        return 0;
    }

    /** 内容区的布局参数(位置)，默认居中 */
    protected LayoutParams getContentLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER);
    }

    /** 内容区的动画，默认淡入淡出 */
    protected PopupAnimator getPopupAnimator() {
        return new PopupAnimator(contentContainer) {
            @Override
            public void initAnimator() {
                targetView.setAlpha(0f);
            }

            @Override
            public void animateShow() {
                targetView.animate().alpha(1f).setDuration(animationDuration).start();
            }

            @Override
            public void animateDismiss() {
                targetView.animate().alpha(0f).setDuration(animationDuration).start();
            }
        };
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public boolean isShow() {
        return showing;
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        // Without a live Activity there is nowhere to attach, so the call does nothing.
        Activity activity = findActivity(getContext());
        if (activity == null || activity.isFinishing()) {
            return this;
        }
        if (!created) {
            if (getImplLayoutId() != 0) {
                // A layout id of 0 skips inflation.
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentContainer, true);
            }
            addView(contentContainer, getContentLayoutParams());
            created = true;
            onCreate();
        }
        if (moveUpToKeyboard) {
            // Only the first saved mode is kept, so showing again before the restore never
            // replaces it with ADJUST_RESIZE.
            if (oldSoftInputMode == -1) {
                oldSoftInputMode = activity.getWindow().getAttributes().softInputMode;
            }
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Detaches from an earlier parent, as when shown again during a pending dismiss, before
        // being added again.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        root.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        // Focus lets onKeyDown receive the back key.
        requestFocus();

        // A fresh animator for each show; initAnimator sets the content's start state before
        // anything becomes visible.
        popupAnimator = getPopupAnimator();
        popupAnimator.initAnimator();
        // The whole layer, mask included, fades in over the same duration as the content
        // animation.
        setAlpha(0f);
        animate().alpha(1f).setDuration(popupAnimator.animationDuration).start();
        popupAnimator.animateShow();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips onShow if the popup was dismissed during the animation.
                if (showing) {
                    onShow();
                }
            }
        }, popupAnimator.animationDuration);
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        // Cleared at once, so taps and back presses during the exit animation don't dismiss again.
        showing = false;
        int duration = 0;
        if (popupAnimator != null) {
            popupAnimator.animateDismiss();
            duration = popupAnimator.animationDuration;
        }
        animate().alpha(0f).setDuration(duration).start();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A show during the exit animation sets showing again, and the layer then stays
                // attached.
                if (showing) {
                    return;
                }
                Activity activity = findActivity(getContext());
                if (activity != null && oldSoftInputMode != -1) {
                    activity.getWindow().setSoftInputMode(oldSoftInputMode);
                    oldSoftInputMode = -1;
                }
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(BasePopupView.this);
                }
                onDismiss();
            }
        }, duration);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && showing) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks the chain of base contexts until it meets an Activity; a chain that ends in a context
     * that is not a wrapper gives null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
