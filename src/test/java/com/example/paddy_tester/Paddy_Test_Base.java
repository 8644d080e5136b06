/*
 * Gives every test a fresh stub server and a connected Wi-Fi. Helpers plant a saved tablet, launch
 * Paddy_Activity, and read its text, views and dialogs, and Wait_For lets real time pass. Tests
 * set server overrides and tablets before Launch, then poll with Wait_For. Afterwards the app's
 * timers, the activity and the server are all stopped.
 */
package com.example.paddy_tester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import kioskserver.Kiosk_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/** Starts the kiosk server from stubs/ on port 80 and drives the app's real-time timers. */
@RunWith(RobolectricTestRunner.class)
public abstract class Paddy_Test_Base
{
	protected Kiosk_Server Server;
	protected ActivityController<Paddy_Activity> Ctl;
	protected Paddy_Activity Act;

	@Before
	public void Start_Server() throws Exception
	{
		// These are the defaults every test relies on: pairing pin 1234, kiosk status 3, kiosk
		// version 1 and exit PIN 4321.
		Server = new Kiosk_Server(null, "pin=1234", "kiosk_status=3", "version=1", "exit_pin=4321").Start();
		Wifi(true);
	}

	@After
	public void Stop_All() throws Exception
	{
		Paddy_MainApp App = (Paddy_MainApp) RuntimeEnvironment.getApplication();
		// The app's timers are held on the application and keep ticking on their own, so they are
		// stopped to keep one test's ticks out of the next.
		for (Paddy_Activity.Paddy_Timer T : new Paddy_Activity.Paddy_Timer[] { App.Paddy_Kiosk_Timer1, App.Paddy_PinCheck_Timer, App.Paddy_HB_Timer })
			if (T != null) T.All_Done();
		// Tests that destroy the activity themselves set Act to null, which skips this step.
		if (Act != null)
			Ctl.pause().stop().destroy();
		Server.Stop();
	}

	/** The tablet's Wi-Fi: up (a joined network) or down. */
	protected static void Wifi(boolean Up)
	{
		WifiInfo Info = ShadowWifiInfo.newInstance();
		// Up and down differ only in network id and supplicant state. SSID, BSSID and MAC stay the
		// same, so the MAC shown on the management screen is fixed.
		shadowOf(Info).setNetworkId(Up ? 1 : -1);
		shadowOf(Info).setSupplicantState(Up ? SupplicantState.COMPLETED : SupplicantState.DISCONNECTED);
		shadowOf(Info).setSSID("Kiosk_Net");
		shadowOf(Info).setBSSID("00:11:22:33:44:55");
		shadowOf(Info).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(Info);
	}

	/** Saves a tablet as the app would have, and known to the server with the given status. */
	protected String Saved_Tablet(int Status_Bits)
	{
		String Guid = "{0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9}";
		Kiosk_Server.Tablet Tablet = new Kiosk_Server.Tablet();
		Tablet.Status = Status_Bits;
		Server.Tablets.put(Guid, Tablet);
		// commit() writes the prefs before Launch reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(Paddy_Activity.PREFS_NAME, 0).edit()
				.putString("tablet_guid", Guid).putInt("status_bits", Status_Bits).commit();
		return Guid;
	}

	/** A saved tablet that the server has given a kiosk (kiosk_status on its check-ins). */
	protected String Assigned_Tablet(int Status_Bits)
	{
		Server.Overrides.setProperty("assign", "*");
		return Saved_Tablet(Status_Bits);
	}

	protected Paddy_Activity Launch()
	{
		Ctl = Robolectric.buildActivity(Paddy_Activity.class).setup();
		Act = Ctl.get();
		return Act;
	}

	/** Lets real time pass with the main looper running, until the condition holds. */
	protected boolean Wait_For(BooleanSupplier Condition, long Ms) throws InterruptedException
	{
		long End = System.currentTimeMillis() + Ms;
		while (System.currentTimeMillis() < End)
		{
			// Advances the looper 20 ms, checks the condition, then sleeps 20 ms of wall clock, so
			// Ms bounds real time. A false result means the condition never held at any check.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (Condition.getAsBoolean())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	protected String Text()
	{
		return Act.TextView1.getText().toString();
	}

	protected boolean Shown(int Id)
	{
		// INVISIBLE and GONE both count as not shown.
		return Act.findViewById(Id).getVisibility() == View.VISIBLE;
	}

	/** The message of the newest dialog while it shows, else "". */
	protected static String Dialog_Text()
	{
		Dialog D = ShadowDialog.getLatestDialog();
		if (D == null || !D.isShowing())
			return "";
		return ((TextView) D.findViewById(android.R.id.message)).getText().toString();
	}
}
