/*
 * A RelativeLayout that hands focus drawing, child drawing order, key handling and focus changes
 * to a FocusHelper built around itself. Every constructor calls initHelper, so the helper exists
 * before any override delegates to it. dispatchDraw paints the helper's focus layer relative to
 * the children, and key events reach the RelativeLayout only when the helper declines them.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.zalveno.tvui.FocusHelper;
import com.zalveno.tvui.ViewClickListener;

public class FocusRelativeLayout extends RelativeLayout {
    private FocusHelper focusHelper;
    /**
     * Chooses whether the focus layer is painted over the children (true) or under them; only its
     * initializer sets it.
     */
    private boolean drawFocusLast = true;

    public FocusRelativeLayout(Context context) {
        super(context);
        initHelper();
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public FocusRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }

    private void initHelper() {
        focusHelper = new FocusHelper(this);
        // Without this, Android does not call getChildDrawingOrder, so the helper could not
        // reorder children.
        setChildrenDrawingOrderEnabled(true);
    }

    public final void setFocusListener(ViewClickListener viewClickListener) {
        focusHelper.setFocusListener(viewClickListener);
    }

    @Override
    protected int getChildDrawingOrder(int i, int j) {
        return focusHelper.getChildDrawingOrder(i, j);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (drawFocusLast) {
            super.dispatchDraw(canvas);
            focusHelper.drawFocus(canvas);
        } else {
            focusHelper.drawFocus(canvas);
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A true result from the helper consumes the key and skips RelativeLayout's own handling.
        if (focusHelper.onKeyUp(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (focusHelper.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        focusHelper.onFocusChanged(hasFocus);
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }

}
