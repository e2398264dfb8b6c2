package com.zalveno.updateservice;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zalveno.updateservice.update.ZLDownloadServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start: does Android's part under Robolectric. MainActivity is launched and its update
 * button clicked; ZLDownloadServices runs from the intent that the click sent, with the main
 * looper going, until it stops itself (or a minute has passed); the app's log lines are printed.
 * Not part of the default test run (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Names the device's networks as Android names them; Robolectric leaves them unnamed. */
    public static void nameNetworks() {
        ConnectivityManager connectivity =
                RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (NetworkInfo info : connectivity.getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    ConnectivityManager.getNetworkTypeName(info.getType()));
        }
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        nameNetworks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.update_button).performClick();
        Intent intent = shadowOf(activity).getNextStartedService();
        ServiceController<ZLDownloadServices> service =
                Robolectric.buildService(ZLDownloadServices.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 60000;
        while (!shadowOf(service.get()).isStoppedBySelf() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        service.destroy();
        System.out.println("Activity started by the app: "
                + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
