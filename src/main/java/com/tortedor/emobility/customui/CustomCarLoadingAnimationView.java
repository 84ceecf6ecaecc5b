/*
 * Fades the view's alpha from fully opaque to 0.3 and back, over and over, creating the animator
 * on attach and cancelling it on detach.
 */
package com.tortedor.emobility.customui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import at.norvatix.views.A3TintableImageView;

/**
 * A tintable "car is charging" image that pulses while it is attached to a window.
 */
public class CustomCarLoadingAnimationView extends A3TintableImageView {

    private static final long PULSE_DURATION_MS = 800;
    private static final float MIN_ALPHA = 0.3f;

    private ObjectAnimator mPulse;

    public CustomCarLoadingAnimationView(Context context) {
        super(context);
    }

    public CustomCarLoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCarLoadingAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new animator is built on every attach; with REVERSE, one full fade out and back in
        // takes two 800 ms runs.
        mPulse = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, MIN_ALPHA);
        mPulse.setDuration(PULSE_DURATION_MS);
        mPulse.setRepeatMode(ValueAnimator.REVERSE);
        mPulse.setRepeatCount(ValueAnimator.INFINITE);
        mPulse.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling leaves alpha wherever the fade stopped, so it is reset to 1 before detaching
        // and the view reappears opaque.
        mPulse.cancel();
        mPulse = null;
        setAlpha(1f);
        super.onDetachedFromWindow();
    }
}
