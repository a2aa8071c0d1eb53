package com.velvatra.commonlib.diyview.morepop;

import android.animation.TypeEvaluator;

/**
 * Evaluator that overshoots the end value a little and settles back on it ("back" easing),
 * over the given duration in milliseconds.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {

    /** How far past the end the motion goes; 1.70158 is about a 10% overshoot. */
    private static final float OVERSHOOT = 1.70158f;
    private float mDuration = 0f;

    public void setDuration(int duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        float t = mDuration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = mDuration;
        return calculate(t, b, c, d);
    }

    private float calculate(float t, float b, float c, float d) {
        if (d <= 0) {
            return b + c;
        }
        float s = OVERSHOOT;
        t = t / d - 1;
        return c * (t * t * ((s + 1) * t + s) + 1) + b;
    }
}
