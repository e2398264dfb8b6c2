/*
 * Declares one method that returns the View an implementer exposes.
 */
package com.zalveno.tvui.widget;

import android.view.View;

public interface FocusItem {
    View getView();
}
