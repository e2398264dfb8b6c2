/*
 * Robolectric test of MainActivity's start. It checks the options menu title and the update
 * button's text, then checks that clicking the button starts ZLDownloadServices with defaultCheck
 * set.
 */
package com.zalveno.updateservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.zalveno.updateservice.update.ZLDownloadServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithButtonAndMenuAndAClickStartsTheCheck() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        // The menu is filled by the activity's own onCreateOptionsMenu, which must return true for
        // the menu to show.
        assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());

        Button button = activity.findViewById(R.id.update_button);
        assertEquals("Update", button.getText().toString());
        button.performClick();

        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(ZLDownloadServices.class.getName(), intent.getComponent().getClassName());
        // The default value false means the assertion passes only if the extra is present and
        // true.
        assertTrue(intent.getBooleanExtra("defaultCheck", false));
    }
}
