/*
 * A FrameLayout that makes itself non-focusable in both key and touch modes from each constructor;
 * it holds shared decelerate and accelerate interpolators in static fields.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ViewAnimatorEx extends FrameLayout {

    private static DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
    private static AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();

    public ViewAnimatorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupFocus();
    }

    public ViewAnimatorEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupFocus();
    }

    private void setupFocus() {
        // This affects only the container itself; it does not change how its children take focus.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
}
