/*
 * Follows a tablet from waiting for assignment to showing its kiosk page. Server overrides change
 * what each check-in returns: the assignment, status bits, kiosk version, a message, or an unknown
 * tablet. The status bits saved in SharedPreferences show which answers the app accepted.
 */
package com.example.paddy_tester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.webkit.WebViewClient;

import java.util.Map;

import kioskserver.Kiosk_Server;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class Kiosk_Test extends Paddy_Test_Base
{
	private static final String PAGE = "http://0A1B2C3D4E5F60718293A4B5C6D7E8F9.kioskhost.example/?320";

	/**
	 * Returns the status_bits value as the app last stored it, or 0 when none has been saved.
	 */
	private static int Saved_Status()
	{
		return RuntimeEnvironment.getApplication().getSharedPreferences(Paddy_Activity.PREFS_NAME, 0).getInt("status_bits", 0);
	}

	@Test
	public void Waiting_Tablet_Checks_In_Until_A_Kiosk_Is_Assigned() throws Exception
	{
		String Guid = Saved_Tablet(1);
		Server.Overrides.setProperty("assign", Guid);
		Launch();
		// The waiting screen is up right after launch, before the first check-in has been
		// answered.
		assertTrue(Text().startsWith("Waiting For Kiosk Assignment\n1"));
		assertTrue(Wait_For(() -> Server.Tablets.get(Guid).Last_Fields != null, 5000));
		Map<String, String> Checked_In = Server.Tablets.get(Guid).Last_Fields;
		assertEquals(Paddy_Activity.MKIOSK_VERSION_GUID, Checked_In.get("VER"));
		// The Kiosk_Net name set by Wifi() arrives wrapped in double quotes.
		assertEquals("\"Kiosk_Net\"", Checked_In.get("SSID"));
		assertTrue(Checked_In.containsKey("WIFI_UPDATE") && Checked_In.containsKey("os") && Checked_In.containsKey("build"));

		assertTrue(Wait_For(() -> Shown(R.id.WebView_Main), 5000));
		// Once the kiosk is assigned, the server's default kiosk_status of 3 replaces the saved 1.
		assertEquals(3, Saved_Status());
		assertEquals(PAGE, shadowOf(Act.WebView_Main).getLastLoadedUrl());
	}

	@Test
	public void Kiosk_Page_Loads_With_Its_Script_And_Retries_After_A_Load_Error() throws Exception
	{
		Assigned_Tablet(3);
		// Clearing the static name makes the launch read it again, and the user agent string then
		// shows it as 1.0.
		Paddy_Activity.PACKAGE_VERSION_NAME = null; // as in a new process
		Launch();
		assertEquals(PAGE, shadowOf(Act.WebView_Main).getLastLoadedUrl());
		assertTrue(Act.WebView_Main.getSettings().getJavaScriptEnabled());
		assertEquals("Mobile_Kiosk 1.0", Act.WebView_Main.getSettings().getUserAgentString());
		// The page script receives an interface named Paddy_Script that reports version code 1.
		assertEquals(1, ((Paddy_Activity.Javascript_Interface) shadowOf(Act.WebView_Main).getJavascriptInterface("Paddy_Script")).getVersionCode());
		assertFalse(Shown(R.id.Exit_Button));

		WebViewClient Client = shadowOf(Act.WebView_Main).getWebViewClient();
		// A host lookup error hides the page and counts the retry in the text, and a new load must
		// start within five seconds.
		Client.onReceivedError(Act.WebView_Main, WebViewClient.ERROR_HOST_LOOKUP, "lookup", PAGE);
		assertEquals("Web Loading Error. Retrying... 1", Text());
		assertFalse(Shown(R.id.WebView_Main));
		assertTrue(Wait_For(() -> Act.WebView_Main.Loading_Status == Paddy_Webview.LOADING_STATUS.LOADING, 5000));
		Client.onPageFinished(Act.WebView_Main, PAGE);
		assertTrue(Shown(R.id.WebView_Main));
		assertEquals(Paddy_Webview.LOADING_STATUS.LOADED, Act.WebView_Main.Loading_Status);
	}

	@Test
	public void Orientation_Bits_Turn_The_Screen_Before_The_Page_Loads() throws Exception
	{
		Assigned_Tablet(0x603);
		Server.Overrides.setProperty("kiosk_status", String.valueOf(0x603));
		Launch();
		// With 0x603 the activity asks for landscape before anything is loaded; the URL follows
		// later, within five seconds.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Act.getRequestedOrientation());
		assertEquals(null, shadowOf(Act.WebView_Main).getLastLoadedUrl());
		assertTrue(Wait_For(() -> shadowOf(Act.WebView_Main).getLastLoadedUrl() != null, 5000));
	}

	@Test
	public void New_Kiosk_Version_Reloads_The_Page() throws Exception
	{
		Assigned_Tablet(3);
		Launch();
		// Waits for the first check-in, so the version change below can only be seen on a later
		// one.
		assertTrue(Wait_For(() -> Server.Tablets.values().iterator().next().Last_Fields != null, 5000));
		Server.Overrides.setProperty("version", "2");
		assertTrue(Wait_For(() -> Text().equals("Loading Kiosk...\n2"), 45000));
		assertEquals(PAGE, shadowOf(Act.WebView_Main).getLastLoadedUrl());
	}

	@Test
	public void Check_In_Message_Closes_Itself_And_Exit_Pin_Is_Saved() throws Exception
	{
		Assigned_Tablet(3);
		Server.Overrides.setProperty("msg", "Hello Kiosk");
		Launch();
		assertTrue(Wait_For(() -> Dialog_Text().equals("Hello Kiosk"), 5000));
		// The exit PIN is kept as Kiosk_Server.Crc_Hex of the server's 4321, not as the digits
		// themselves.
		assertEquals(Kiosk_Server.Crc_Hex("4321"), RuntimeEnvironment.getApplication().getSharedPreferences(Paddy_Activity.PREFS_NAME, 0).getString("exit_pin", ""));
		assertTrue(Wait_For(() -> Dialog_Text().isEmpty(), 8000));
	}

	@Test
	public void Status_From_The_Server_Blocks_Or_Is_Refused() throws Exception
	{
		Assigned_Tablet(1);
		Server.Overrides.setProperty("kiosk_status", "-1");
		Launch();
		// A status of -1 is refused with a dialog, and the saved status stays 1.
		assertTrue(Wait_For(() -> Dialog_Text().equals("Status Is Invalid -1"), 5000));
		assertEquals(1, Saved_Status());

		// The valid status is accepted on a later check-in; it blocks the tablet and is saved.
		Server.Overrides.setProperty("kiosk_status", String.valueOf(0x20000003));
		assertTrue(Wait_For(() -> Text().startsWith("Tablet Blocked..."), 25000));
		assertEquals(0x20000003, Saved_Status());
	}

	@Test
	public void Unknown_Tablet_Returns_To_Registration() throws Exception
	{
		Saved_Tablet(1);
		// With no tablets on the server, the check-in gets no status back.
		Server.Tablets.clear();
		Launch();
		assertTrue(Wait_For(() -> Dialog_Text().equals("No Status Return"), 5000));
		assertTrue(Wait_For(() -> Text().equals("Registration Required"), 5000));
		assertTrue(Shown(R.id.Register_Button));
	}
}
