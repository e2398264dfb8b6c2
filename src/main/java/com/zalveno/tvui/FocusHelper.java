package com.zalveno.tvui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.widget.FocusMetrics;

/**
 * The focus behaviour of FocusRelativeLayout and FocusLinearLayout. The current child is the
 * layout's focused child or, while the layout holds focus itself, the child it has selected. That
 * child is drawn last and, with the highlight enabled, the highlight is drawn over it; a child that
 * implements FocusMetrics gets the highlight scaled by its focus scale about its centre and standing
 * its focus offset (in pixels) outside it. With move enabled, the D-pad selects the nearest visible
 * child in its direction. The centre key clicks the current child and tells the ViewClickListener.
 */
public final class FocusHelper {
    private final ViewGroup layout;
    private ViewClickListener focusListener;
    private Drawable highlight;
    private boolean highlightEnabled;
    private boolean moveEnabled;
    private int selected;

    public FocusHelper(ViewGroup layout) {
        this.layout = layout;
    }

    public void setFocusListener(ViewClickListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setFocusHighlightResource(int resId) {
        highlight = layout.getContext().getDrawable(resId);
        layout.invalidate();
    }

    public void enableFocusHighlight() {
        highlightEnabled = true;
        layout.invalidate();
    }

    public void enableFocusMove() {
        moveEnabled = true;
    }

    private View currentChild() {
        View focused = layout.getFocusedChild();
        if (focused != null || !layout.isFocused()) {
            return focused;
        }
        View child = layout.getChildAt(selected);
        if (child != null && child.getVisibility() == View.VISIBLE) {
            return child;
        }
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).getVisibility() == View.VISIBLE) {
                selected = i;
                return layout.getChildAt(i);
            }
        }
        return null;
    }

    /** Keeps the children's order but for the current child, which comes last. */
    public int getChildDrawingOrder(int childCount, int i) {
        int current = layout.indexOfChild(currentChild());
        if (current < 0) {
            return i;
        }
        if (i == childCount - 1) {
            return current;
        }
        return i < current ? i : i + 1;
    }

    public void drawFocus(Canvas canvas) {
        View child = currentChild();
        if (!highlightEnabled || highlight == null || child == null) {
            return;
        }
        Rect bounds = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        if (child instanceof FocusMetrics) {
            FocusMetrics metrics = (FocusMetrics) child;
            float scale = metrics.getFocusScale() - 1;
            float offset = metrics.getFocusOffset();
            bounds.inset(-Math.round(bounds.width() * scale / 2 + offset),
                    -Math.round(bounds.height() * scale / 2 + offset));
        }
        highlight.setBounds(bounds);
        highlight.draw(canvas);
    }

    public boolean onKeyDown(int keyCode) {
        View child = currentChild();
        if (child == null) {
            return false;
        }
        if (isCentre(keyCode)) {
            return true;
        }
        int dx = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 0;
        int dy = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1
                : keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 0;
        if (!moveEnabled || (dx == 0 && dy == 0)) {
            return false;
        }
        View next = nearest(child, dx, dy);
        if (next == null) {
            return false;
        }
        selected = layout.indexOfChild(next);
        layout.invalidate();
        return true;
    }

    public boolean onKeyUp(int keyCode) {
        View child = currentChild();
        if (child == null || !isCentre(keyCode)) {
            return false;
        }
        child.performClick();
        if (focusListener != null) {
            focusListener.onViewClick(child);
        }
        return true;
    }

    public void onFocusChanged(boolean hasFocus) {
        layout.invalidate();
    }

    private static boolean isCentre(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * The visible child whose centre lies nearest in the direction (dx, dy), the distance weighted
     * as the framework's focus search weighs it.
     */
    private View nearest(View from, int dx, int dy) {
        View best = null;
        long bestDistance = Long.MAX_VALUE;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child == from || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            long x = (child.getLeft() + child.getRight() - from.getLeft() - from.getRight()) / 2;
            long y = (child.getTop() + child.getBottom() - from.getTop() - from.getBottom()) / 2;
            long major = x * dx + y * dy;
            long minor = x * dy + y * dx;
            long distance = 13 * major * major + minor * minor;
            if (major > 0 && distance < bestDistance) {
                best = child;
                bestDistance = distance;
            }
        }
        return best;
    }
}
