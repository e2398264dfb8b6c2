/*
 * A LinearLayout that hands its focus behaviour to a FocusHelper, which every constructor creates
 * through initHelper(). The helper chooses the order in which children are drawn and paints the
 * highlight after them. It sees key presses before LinearLayout does and redraws when focus
 * changes. The public setters only forward to the helper.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.zalveno.tvui.FocusHelper;
import com.zalveno.tvui.ViewClickListener;

/**
 * The LinearLayout twin of FocusRelativeLayout: child drawing order, focus drawing, key handling
 * and focus changes go to a FocusHelper, whose highlight and D-pad move can be switched on here.
 */
public class FocusLinearLayout extends LinearLayout {
    private FocusHelper focusHelper;

    public FocusLinearLayout(Context context) {
        super(context);
        initHelper();
    }

    public FocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper();
    }

    public FocusLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHelper();
    }

    private void initHelper() {
        focusHelper = new FocusHelper(this);
        // Without this, the framework never calls getChildDrawingOrder, so the current child would
        // not be drawn last.
        setChildrenDrawingOrderEnabled(true);
    }

    public final void setFocusListener(ViewClickListener viewClickListener) {
        focusHelper.setFocusListener(viewClickListener);
    }

    public final void setFocusHighlightResource(int resId) {
        focusHelper.setFocusHighlightResource(resId);
    }

    public final void enableFocusHighlight() {
        focusHelper.enableFocusHighlight();
    }

    public final void enableFocusMove() {
        focusHelper.enableFocusMove();
    }

    @Override
    protected int getChildDrawingOrder(int i, int j) {
        // i is the child count and j the drawing position, and the result is the index of the
        // child drawn at j. For example, with three children and index 1 current, positions 0, 1
        // and 2 draw indices 0, 2 and 1.
        return focusHelper.getChildDrawingOrder(i, j);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so the highlight lies over them, including the current child
        // that is drawn last.
        focusHelper.drawFocus(canvas);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper takes only a centre or enter key on key up, when it clicks the current child.
        // Every other key falls through to LinearLayout.
        if (focusHelper.onKeyUp(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The helper consumes a centre key down, so the click fires only on key up, and a D-pad
        // key that found a child to move to. A D-pad key with no child in that direction, or with
        // move not enabled, goes on to LinearLayout.
        if (focusHelper.onKeyDown(keyCode)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        // The helper only invalidates the layout, so the highlight is drawn or dropped as focus
        // arrives or leaves.
        focusHelper.onFocusChanged(hasFocus);
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
    }
}
