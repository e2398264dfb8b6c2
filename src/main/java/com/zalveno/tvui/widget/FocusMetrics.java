/*
 * Extends FocusItem with a float offset and a float scale.
 */
package com.zalveno.tvui.widget;

public interface FocusMetrics extends FocusItem {
    float getFocusOffset();

    float getFocusScale();
}
