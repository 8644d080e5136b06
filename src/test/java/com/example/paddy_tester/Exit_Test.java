/*
 * Checks the hidden exit path of a kiosk. Alternating corner taps on the kiosk page reveal the
 * Exit button. With status 0x1003, Exit asks for the exit PIN; with status 1, it goes straight to
 * Management_Activity. The management screen can then send the kiosk back or end it. Touches are
 * built on a clock owned by the test, so their spacing in time is exact, and management results
 * are handed back with receiveResult.
 */
package com.example.paddy_tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Exit_Test extends Paddy_Test_Base
{
	private static final String PAGE = "http://0A1B2C3D4E5F60718293A4B5C6D7E8F9.kioskhost.example/?320";
	/**
	 * This is the event clock in milliseconds. Touch moves it forward before each event, so every
	 * gap between events is exactly the Later value given.
	 */
	private long Time = 10000;

	private void Touch(int Action, float X, float Y, long Later)
	{
		Time += Later;
		Act.WebView_Main.dispatchTouchEvent(MotionEvent.obtain(Time, Time, Action, X, Y, 0));
	}

	/** Taps alternating bottom-right and top-left, starting bottom-right, 300 ms apart. */
	private void Corner_Taps(int Count)
	{
		// Each tap lands 5 px inside a corner of the page's current size.
		for (int Tap = 0; Tap < Count; Tap++)
			Touch(MotionEvent.ACTION_DOWN, Tap % 2 == 0 ? Act.WebView_Main.getWidth() - 5 : 5, Tap % 2 == 0 ? Act.WebView_Main.getHeight() - 5 : 5, 300);
	}

	private void Kiosk(int Status_Bits) throws Exception
	{
		Assigned_Tablet(Status_Bits);
		Server.Overrides.setProperty("kiosk_status", String.valueOf(Status_Bits));
		Launch();
		// The page load is reported by hand through the installed WebViewClient, since nothing is
		// fetched.
		shadowOf(Act.WebView_Main).getWebViewClient().onPageFinished(Act.WebView_Main, PAGE);
		assertFalse(Shown(R.id.Exit_Button));
	}

	@Test
	public void Corner_Taps_Show_Exit_Until_The_Next_Status_Check() throws Exception
	{
		Kiosk(3);
		Corner_Taps(2);
		Touch(MotionEvent.ACTION_DOWN, 160, 200, 300); // outside both corners: the count starts again
		Corner_Taps(3);
		// The taps so far are two, then a reset, then three, so there is no run of five and Exit
		// stays hidden.
		assertFalse(Shown(R.id.Exit_Button));
		Corner_Taps(5);
		assertTrue(Shown(R.id.Exit_Button));
		assertTrue(Wait_For(() -> !Shown(R.id.Exit_Button), 5000));
	}

	@Test
	public void Taps_Reach_The_Page_As_Down_And_Up_Once() throws Exception
	{
		Kiosk(3);
		Shadow_Page.Touches.clear();
		Touch(MotionEvent.ACTION_DOWN, 100, 100, 1000);
		Touch(MotionEvent.ACTION_MOVE, 140, 140, 50);
		Touch(MotionEvent.ACTION_UP, 140, 140, 50);
		Touch(MotionEvent.ACTION_DOWN, 110, 110, 50); // within 200 ms and 25 px of the last tap
		Touch(MotionEvent.ACTION_DOWN, 110, 110, 300);
		// The move is not passed on, and each accepted down reaches the page as a down followed by
		// an up. The down 50 ms after the tap is dropped.
		assertEquals(Arrays.asList("ACTION_DOWN", "ACTION_UP", "ACTION_DOWN", "ACTION_UP"), Shadow_Page.Touches);
		MotionEvent Hover = MotionEvent.obtain(Time, Time, MotionEvent.ACTION_HOVER_ENTER, 50, 50, 0);
		Hover.setSource(InputDevice.SOURCE_MOUSE);
		Act.WebView_Main.dispatchGenericMotionEvent(Hover);
		assertEquals(Arrays.asList("ACTION_HOVER_ENTER", "ACTION_HOVER_EXIT"), Shadow_Page.Touches.subList(4, 6));
		Act.WebView_Main.Ignore_Touching_Flag = true;
		Touch(MotionEvent.ACTION_DOWN, 200, 200, 1000);
		// While Ignore_Touching_Flag is set, a tap adds nothing, so the list stays at six entries.
		assertEquals(6, Shadow_Page.Touches.size());
	}

	private void Open_Pin_Prompt() throws Exception
	{
		Kiosk(0x1003);
		// The exit PIN is stored from a check-in, so the test waits for the pref to be non-empty
		// before it opens the prompt.
		assertTrue(Wait_For(() -> !RuntimeEnvironment.getApplication().getSharedPreferences(Paddy_Activity.PREFS_NAME, 0).getString("exit_pin", "").isEmpty(), 5000));
		Corner_Taps(5);
		Act.Exit_Button.performClick();
		for (int Id : new int[] { R.id.Grey_Surface, R.id.Pin_Label, R.id.Pin_Text, R.id.Pin_Exit_Button })
			assertTrue(Shown(Id));
		assertFalse(Shown(R.id.Exit_Button));
	}

	@Test
	public void Exit_Pin_Opens_Management_Then_Total_Exit_Ends_The_Kiosk() throws Exception
	{
		Open_Pin_Prompt();
		Act.Pin_Text.setText("1111");
		Act.Pin_Exit_Button.performClick();
		// 1111 is not the server's exit_pin of 4321, so a dialog reports the mismatch, the prompt
		// closes and no activity is started.
		assertEquals("Pin Did Not Match", Dialog_Text());
		assertFalse(Shown(R.id.Pin_Text) || Shown(R.id.Grey_Surface));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Corner_Taps(5);
		Act.Exit_Button.performClick();
		Act.Pin_Text.setText("4321");
		Act.Pin_Exit_Button.performClick();
		// The start intent that awaits a result is replayed into a Management_Activity built here,
		// because Robolectric does not launch started activities by itself.
		Intent Manage = shadowOf(Act).getNextStartedActivityForResult().intent;
		ActivityController<Management_Activity> Screen = Robolectric.buildActivity(Management_Activity.class, Manage).setup();
		Activity Management = Screen.get();
		// The unique id is the saved guid without braces, and the MAC address is the one set by
		// Wifi().
		assertEquals("0A1B2C3D-4E5F-6071-8293-A4B5C6D7E8F9", ((TextView) Management.findViewById(R.id.UniqueID_Value)).getText().toString());
		assertEquals("1.0", ((TextView) Management.findViewById(R.id.Version_Number_View)).getText().toString());
		assertEquals("02:11:22:33:44:55", ((TextView) Management.findViewById(R.id.Other_Data_Value_View)).getText().toString());
		assertEquals(Build.VERSION.RELEASE, ((TextView) Management.findViewById(R.id.Android_Version_Value_View)).getText().toString());

		Management.findViewById(R.id.Wifi_Setting_Button).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(Management).getNextStartedActivity().getAction());
		Management.findViewById(R.id.Total_Exit_Button).performClick();
		assertTrue(Management.isFinishing());
		// The result code of the finished screen is handed to the kiosk by hand. Total Exit
		// returns 555, and that code makes the kiosk finish.
		shadowOf(Act).receiveResult(Manage, shadowOf(Management).getResultCode(), null);
		assertEquals(555, shadowOf(Management).getResultCode());
		assertTrue(Act.isFinishing());
	}

	@Test
	public void Pin_Prompt_Closes_Itself_After_30_Seconds() throws Exception
	{
		Open_Pin_Prompt();
		// Waiting 33 s gives the 30-second timeout some slack.
		assertTrue(Wait_For(() -> !Shown(R.id.Pin_Text), 33000));
		assertFalse(Shown(R.id.Grey_Surface) || Shown(R.id.Pin_Exit_Button));
	}

	@Test
	public void Exit_Without_Pin_Bit_Opens_Management_And_Return_Goes_Back() throws Exception
	{
		Saved_Tablet(1);
		// With status 1, Exit needs no corner taps and no PIN.
		Launch().Exit_Button.performClick();
		Intent Manage = shadowOf(Act).getNextStartedActivityForResult().intent;
		assertEquals(Management_Activity.class.getName(), Manage.getComponent().getClassName());
		Activity Management = Robolectric.buildActivity(Management_Activity.class, Manage).setup().get();
		Management.findViewById(R.id.Return_To_Kiosk_button).performClick();
		assertTrue(Management.isFinishing());
		// Return hands back a result that leaves the kiosk running.
		shadowOf(Act).receiveResult(Manage, shadowOf(Management).getResultCode(), null);
		assertFalse(Act.isFinishing());
	}
}
