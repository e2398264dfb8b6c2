/*
 * Callback interface that hands the clicked View to its single method, onViewClick.
 */
package com.zalveno.tvui;

import android.view.View;

public interface ViewClickListener
{
    abstract public void onViewClick(View v);
}
