/*
 * Robolectric test of FocusRelativeLayout's drawing order and centre key. Three children at left
 * margins 60, 120 and 180 record their draws and clicks in events, and the first child starts out
 * GONE. The test checks the current child both while the layout holds focus itself and while a
 * child holds focus.
 */
package com.zalveno.tvui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.tvui.RecordingCanvas;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusRelativeLayoutTest {
    /**
     * Records draws, clicks and listener calls as strings in the order they happen.
     */
    private final List<Object> events = new ArrayList<Object>();

    private final class Child extends View {
        Child(Context context, int id) {
            super(context);
            setId(id);
            setFocusable(true);
            setOnClickListener(v -> events.add("click " + getId()));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            events.add("draw " + getId());
        }
    }

    @Test
    public void theCurrentChildIsDrawnLastAndTheCentreKeyReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FocusRelativeLayout layout = new FocusRelativeLayout(activity);
        layout.setFocusable(true);
        for (int id = 1; id <= 3; id++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(50, 50);
            params.leftMargin = id * 60;
            layout.addView(new Child(activity, id), params);
        }
        // With child 1 gone, the first visible child, child 2 at index 1, becomes the layout's
        // selection.
        layout.getChildAt(0).setVisibility(View.GONE);
        activity.setContentView(layout);
        shadowOf(Looper.getMainLooper()).idle();
        layout.setFocusListener(v -> events.add("listener " + v.getId()));

        // Holding focus itself, the layout's current child is its first visible one.
        assertTrue(layout.requestFocus());
        layout.draw(new RecordingCanvas());
        // With index 1 current, drawing positions 0, 1 and 2 take indices 0, 2 and 1. The gone
        // child 1 draws nothing, so the order is child 3, then child 2.
        assertEquals(List.of("draw 3", "draw 2"), events);
        events.clear();
        // enableFocusMove was never called, so the helper declines the move and nothing else
        // consumes the key.
        assertFalse(layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The click comes on key up, and the child's own click listener runs before the layout's
        // focus listener.
        assertEquals(List.of("click 2", "listener 2"), events);

        // A focused child is the current one.
        layout.getChildAt(0).setVisibility(View.VISIBLE);
        assertTrue(layout.getChildAt(0).requestFocus());
        events.clear();
        layout.draw(new RecordingCanvas());
        // Focused child 1 is at index 0, so positions 0, 1 and 2 take indices 1, 2 and 0, and
        // child 1 draws last.
        assertEquals(List.of("draw 2", "draw 3", "draw 1"), events);
    }
}
