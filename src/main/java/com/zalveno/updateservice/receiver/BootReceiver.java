/*
 * Starts the update service on every broadcast this receiver gets, without checking the intent's
 * action.
 */
package com.zalveno.updateservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalveno.updateservice.update.ZLDownloadServices;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ZLDownloadServices.start(context);
	}
}
