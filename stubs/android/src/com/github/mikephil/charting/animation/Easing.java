/*
 * Stand-in for MPAndroidChart's easing functions (com.github.PhilJay:MPAndroidChart 3.0.x, not
 * served by any registry here): only the option the app animates with.
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Easing curves of chart animations.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }

    /** The curve of an option as an animator interpolator. */
    public static TimeInterpolator interpolator(EasingOption option) {
        // EaseInOutQuad: quadratic speed-up to the middle, then the mirrored slow-down.
        return t -> t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
    }
}
