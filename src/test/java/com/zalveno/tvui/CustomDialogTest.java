/*
 * Robolectric tests of CustomDialog. Each test builds a dialog with show(), then checks its views,
 * its button listeners, and how the focus row handles the D-pad. Every button listener appends its
 * which argument to clicks, so each test can assert both the order of clicks and which button was
 * clicked.
 */
package com.zalveno.tvui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.tvui.widget.FocusLinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and an empty
     * clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<Integer> clicks = new ArrayList<Integer>();
    private final DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);

    /**
     * Running the main looper's pending tasks lets the dialog finish showing before any view is
     * looked up.
     */
    private CustomDialog show(CustomDialog.Builder builder) {
        CustomDialog dialog = builder.setTitle("Title").create();
        dialog.show();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        return dialog;
    }

    /**
     * Only the key-down result is returned, because the helper consumes a D-pad move on key down.
     * The key up is still sent, because the centre and enter keys click only on key up.
     */
    private static boolean press(CustomDialog dialog, int keyCode) {
        boolean down = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return down;
    }

    @Test
    public void buttonsTellTheirListenersWhichWasClicked() {
        CustomDialog dialog = show(new CustomDialog.Builder(activity).setMessage("Message")
                .setPositiveButton("OK", listener).setNegativeButton("Cancel", listener));
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // performClick returns true only when the button has a click listener.
        assertTrue(dialog.findViewById(R.id.positiveButton).performClick());
        assertTrue(dialog.findViewById(R.id.negativeButton).performClick());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void aDialogKeepsItsListenersWhenTheBuilderChangesLater() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity).setMessage("Message")
                .setPositiveButton("OK", listener).setNegativeButton("Cancel", listener);
        CustomDialog dialog = show(builder);
        // Changing the builder after create() must leave the dialog's listeners alone, so clicks
        // still records only the first listener's values, and the 0 that the new negative listener
        // would add never appears.
        builder.setPositiveButton("OK", null).setNegativeButton("Cancel", (d, which) -> clicks.add(0));
        assertTrue(dialog.findViewById(R.id.positiveButton).performClick());
        assertTrue(dialog.findViewById(R.id.negativeButton).performClick());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }

    @Test
    public void aNullTextHidesItsButtonAndAContentViewReplacesTheMessage() {
        View content = new View(activity);
        CustomDialog dialog = show(new CustomDialog.Builder(activity).setContentView(content)
                .setPositiveButton(null, listener).setNegativeButton("Cancel", listener));
        assertEquals(View.GONE, dialog.findViewById(R.id.positiveButton).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.negativeButton).getVisibility());
        assertSame(content, ((ViewGroup) dialog.findViewById(R.id.content)).getChildAt(0));
        // Once a content view is set, the message view is not in the dialog at all, not merely
        // hidden.
        assertNull(dialog.findViewById(R.id.message));
    }

    @Test
    public void theDpadMovesTheHighlightBetweenTheButtonsAndTheCentreKeyClicks() {
        CustomDialog dialog = show(new CustomDialog.Builder(activity).setMessage("Message")
                .setPositiveButton("OK", listener).setNegativeButton("Cancel", listener));
        FocusLinearLayout row = dialog.findViewById(R.id.focusLayout);
        // Once the row has focus, the key events sent to the dialog reach the row's FocusHelper.
        assertTrue(row.requestFocus());

        // The first RIGHT moves the selection from the positive to the negative button. The second
        // finds no visible child further right, so it returns false.
        assertTrue(press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertFalse(press(dialog, KeyEvent.KEYCODE_DPAD_RIGHT));
        RecordingCanvas canvas = new RecordingCanvas();
        row.draw(canvas);
        // The highlight counts as one bitmap on the recording canvas, so the row draws it exactly
        // once, around the current button.
        assertEquals(1, canvas.bitmaps);
        // The centre key clicks the negative button, which is why BUTTON_NEGATIVE comes first in
        // the expected list.
        assertTrue(press(dialog, KeyEvent.KEYCODE_DPAD_CENTER));

        assertTrue(press(dialog, KeyEvent.KEYCODE_DPAD_LEFT));
        // ENTER counts as a centre key, so it clicks the positive button that LEFT has just
        // selected.
        assertTrue(press(dialog, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
    }
}
