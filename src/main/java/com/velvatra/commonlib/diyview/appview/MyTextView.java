/*
 * A TextView that shrinks to 95% scale when pressed and grows back to full size on release or
 * cancel, while leaving normal touch and click handling to TextView. The press time is stored in
 * downTime so that the release handler can hold back the grow animation until the shrink animation
 * has run its full duration.
 */
package com.velvatra.commonlib.diyview.appview;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class MyTextView extends TextView
{
    /**
     * Length in milliseconds of each scale animation, and also the least time from press to the
     * start of the grow animation.
     */
    private final int duration = 160;
    private View.OnClickListener onTextClickListener;
    /**
     * Set on ACTION_DOWN and read on ACTION_UP or ACTION_CANCEL; it is 0 until the first press.
     */
    private long downTime = 0;

    public MyTextView(Context context)
    {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }



    /**
     * Exceptions from the animation work are printed and swallowed, so super.onTouchEvent still
     * runs and press and click behaviour is kept.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            // A new Handler is built on every touch event and tied to the calling thread's Looper,
            // so zoomIn runs on that thread. Only the one built for ACTION_UP or ACTION_CANCEL is
            // ever sent a message.
            Handler mHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    super.handleMessage(msg);
                    zoomIn(MyTextView.this);
                }
            };

            // Any other action, such as ACTION_MOVE, starts no animation.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    zoomOut(MyTextView.this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Delay the zoom-in until the press-down animation has had its full duration
                    long time = System.currentTimeMillis() - downTime - duration;

                    // Only a negative value, meaning released early, is kept. Released 60 ms after
                    // down: 60 - 160 = -100, giving a 100 ms delay, so the grow starts 160 ms
                    // after the press. Released 300 ms after: 140 becomes 0, so the grow starts at
                    // once.
                    time = time < 0 ? time : 0;
                    time = Math.abs(time);
                    mHandler.sendEmptyMessageDelayed(0, time);

                    break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Two animators of equal length run together on X and Y. Each steps evenly from 0.95 to 1 and
     * always starts at 0.95, which matches where zoomOut ends.
     */
    private void zoomIn(View v)
    {
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0, 0.95f),
                Keyframe.ofFloat(0.2f, 0.96f), Keyframe.ofFloat(0.4f, 0.97f),
                Keyframe.ofFloat(0.6f, 0.98f), Keyframe.ofFloat(0.8f, 0.99f),
                Keyframe.ofFloat(1f, 1f));
        ObjectAnimator.ofPropertyValuesHolder(v, holder).setDuration(duration).start();
        holder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0, 0.95f),
                Keyframe.ofFloat(0.2f, 0.96f), Keyframe.ofFloat(0.4f, 0.97f),
                Keyframe.ofFloat(0.6f, 0.98f), Keyframe.ofFloat(0.8f, 0.99f),
                Keyframe.ofFloat(1f, 1f));
        ObjectAnimator.ofPropertyValuesHolder(v, holder).setDuration(duration).start();
    }

    /**
     * Mirror of zoomIn, taking both axes from 1 down to 0.95.
     */
    private void zoomOut(View v)
    {
        PropertyValuesHolder holder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0, 1f),
                Keyframe.ofFloat(0.2f, 0.99f), Keyframe.ofFloat(0.4f, 0.98f),
                Keyframe.ofFloat(0.6f, 0.97f), Keyframe.ofFloat(0.8f, 0.96f),
                Keyframe.ofFloat(1f, 0.95f));
        ObjectAnimator.ofPropertyValuesHolder(v, holder).setDuration(duration).start();
        holder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0, 1f),
                Keyframe.ofFloat(0.2f, 0.99f), Keyframe.ofFloat(0.4f, 0.98f),
                Keyframe.ofFloat(0.6f, 0.97f), Keyframe.ofFloat(0.8f, 0.96f),
                Keyframe.ofFloat(1f, 0.95f));
        ObjectAnimator.ofPropertyValuesHolder(v, holder).setDuration(duration).start();
    }
}
