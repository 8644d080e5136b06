/*
 * Starts Paddy_Activity whenever this receiver gets a broadcast, whatever the intent's action.
 */
package com.example.paddy_tester;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Paddy_BootUpReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Launch the kiosk activity
		Intent i = new Intent(context, Paddy_Activity.class);
		// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start
		// one from it.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
