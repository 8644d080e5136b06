/*
 * Checks what a fresh install does on its first run. A boot-completed broadcast must start
 * Paddy_Activity. A launch with no saved tablet must show only the registration screen, while the
 * application records its start count and screen orientation, holds its Wi-Fi lock and offers a
 * Settings menu item.
 */
package com.example.paddy_tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

public class App_Start_Test extends Paddy_Test_Base
{
	@Test
	public void Boot_Completed_Starts_The_Kiosk()
	{
		Application App = RuntimeEnvironment.getApplication();
		App.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is only queued on the main looper, and idling the looper runs the receiver
		// before the started activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Paddy_Activity.class.getName(), shadowOf(App).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void New_Tablet_Shows_Registration_In_The_Kiosk_App()
	{
		Launch();
		Paddy_MainApp App = (Paddy_MainApp) Act.getApplication();
		assertEquals("Registration Required", Text());
		assertTrue(Shown(R.id.Register_Button) && Shown(R.id.Exit_Button));
		for (int Hidden : new int[] { R.id.Pin_Text, R.id.Pin_Label, R.id.Pin_Button, R.id.Pin_Exit_Button, R.id.progressBar1, R.id.WebView_Main, R.id.Grey_Surface })
			assertFalse(Shown(Hidden));
		// All_Nums is read from the application of this single launch, so the start counter must
		// be exactly 1.
		assertEquals(1, (int) App.All_Nums.get("App_Starts"));
		assertEquals(Act.getResources().getConfiguration().orientation, (int) App.All_Nums.get("orientation"));
		assertTrue(App.Wifi_Lock.isHeld());
		RoboMenu Menu = new RoboMenu(Act);
		assertTrue(Act.onCreateOptionsMenu(Menu));
		assertEquals("Settings", Menu.findItem(R.id.action_settings).getTitle());
	}
}
