/*
 * Drives the app's background work against the stub server: the self-update offer and download,
 * the Wi-Fi loss dialog, the repeating timers, the self-closing message boxes and the system bar
 * commands. Each test sets server overrides and the saved tablet first, then launches. It lets
 * real time pass with Wait_For while the app's own threads work, and reads the outcome from
 * dialogs, toasts, the downloaded file and started intents.
 */
package com.example.paddy_tester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.util.SparseArray;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class Background_Test extends Paddy_Test_Base
{
	private static final String OFFER = "A Newer Version of this Kiosk Software is Available\n Would You Like To Install the New Version?";
	/**
	 * This is where the finished download is expected. The accepted test compares its bytes with
	 * what the server served, and the other tests assert that it never appears.
	 */
	private final File Downloaded = new File(Environment.getExternalStorageDirectory(), "Mobile_Kiosk.apk");

	/** A kiosk tablet whose check-in offers a new app; the server serves the given bytes, or none. */
	private void Offer_Update(byte[] Apk) throws Exception
	{
		File Served = File.createTempFile("served", ".apk");
		Files.write(Served.toPath(), Apk);
		// A non-empty byte array is served from the temp file. With no bytes the override names
		// missing.apk instead, so the download itself fails while the offer still appears.
		Server.Overrides.setProperty("apk", Apk.length > 0 ? Served.getPath() : "missing.apk");
		Server.Overrides.setProperty("newapp", "1");
		Assigned_Tablet(3);
		Launch();
		assertTrue(Wait_For(() -> Dialog_Text().equals(OFFER), 5000));
	}

	private void Answer_Offer(int Button)
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Button).performClick();
	}

	@Test
	public void Accepted_Update_Downloads_And_Installs() throws Exception
	{
		byte[] Apk = "PK-the-new-kiosk-app".getBytes();
		Offer_Update(Apk);
		Answer_Offer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Wait_For(() -> "Downloaded Update".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertArrayEquals(Apk, Files.readAllBytes(Downloaded.toPath()));
		Intent Install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, Install.getAction());
		assertEquals("application/vnd.android.package-archive", Install.getType());
		assertEquals(Downloaded.getPath(), Install.getData().getPath());
	}

	@Test
	public void Cancelled_Update_Downloads_Nothing() throws Exception
	{
		Offer_Update(new byte[] { 1 });
		Answer_Offer(AlertDialog.BUTTON_NEGATIVE);
		// Nothing is awaited here; this only lets a second of real time pass, so a download
		// started by mistake would have time to write the file or raise a toast.
		Wait_For(() -> false, 1000);
		assertFalse(Downloaded.exists());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(Act.Background_Thread_Running);
	}

	@Test
	public void Failed_Update_Says_So() throws Exception
	{
		Offer_Update(new byte[0]);
		Answer_Offer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Wait_For(() -> "Error Downloading Update".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void Update_Offline_Says_So() throws Exception
	{
		Offer_Update(new byte[] { 1 });
		// With no active network the Ok answer must be refused before any download, so only the
		// offline toast appears and no file is written.
		shadowOf((ConnectivityManager) Act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Answer_Offer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Wait_For(() -> "App update failed. No internet connection available".equals(ShadowToast.getTextOfLatestToast()), 2000));
		Wait_For(() -> false, 500);
		assertFalse(Downloaded.exists());

		// the network gone by the time the download starts
		new Paddy_Getter(Act, Act.P_Update).execute(Paddy_Activity.MKIOSK_URL + "setup/");
		// The getter was started directly, past the offline check the Ok button makes, so this
		// error toast must come from the failed download itself.
		assertTrue(Wait_For(() -> "Error Downloading Update".equals(ShadowToast.getTextOfLatestToast()), 2000));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void Wifi_Down_Shows_The_Dialog_Until_Wifi_Returns_Or_Ok() throws Exception
	{
		Wifi(false);
		Assigned_Tablet(3);
		Launch();
		assertTrue(Wait_For(() -> Dialog_Text().contains("Waiting For Wifi To Re-Connect"), 3000));
		assertTrue(Act.WebView_Main.Ignore_Touching_Flag);
		Wifi(true);
		// Once Wi-Fi is back, the dialog must close by itself and the page must accept touches
		// again.
		assertTrue(Wait_For(() -> Dialog_Text().isEmpty(), 12000));
		assertFalse(Act.WebView_Main.Ignore_Touching_Flag);

		Wifi(false);
		assertTrue(Wait_For(() -> !Dialog_Text().isEmpty(), 12000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button closes the dialog while Wi-Fi is still down, and touches must be
		// accepted again anyway.
		assertTrue(Wait_For(() -> Dialog_Text().isEmpty(), 1000));
		assertFalse(Act.WebView_Main.Ignore_Touching_Flag);
	}

	@Test
	public void Timers_Outlive_A_Failing_Tick_But_Not_Their_Activity() throws Exception
	{
		Launch();
		int[] Ticks = { 0 };
		// The runnable throws only on its first call, so a second tick within two seconds proves
		// the exception did not end the timer. All_Done then stops it.
		Paddy_Activity.Paddy_Timer Failing = Act.new Paddy_Timer(() -> { if (++Ticks[0] == 1) throw new IllegalStateException("first tick"); }, 10, 100);
		assertTrue(Wait_For(() -> Ticks[0] >= 2, 2000));
		Failing.All_Done();

		Ctl.pause().stop().destroy();
		// Act is cleared so that Stop_All does not destroy this activity a second time.
		Act = null;
		Wifi(false); // the Wi-Fi monitor of a destroyed activity no longer ticks
		assertFalse(Wait_For(() -> !Dialog_Text().isEmpty(), 10500));
	}

	@Test
	public void Message_Boxes_Close_Themselves_And_All_Close_On_Destroy() throws Exception
	{
		Launch();
		Paddy_Activity.MessageBox_Ret Quick = Act.MessageBox("quick", 300);
		Paddy_Activity.MessageBox_Ret[] Slow = { Act.MessageBox("slow 1", 60000), Act.MessageBox("slow 2", 60000) };
		// MsgBox_Ret is private, so reflection reads the activity's SparseArray of open boxes, and
		// Kept refers to that same array.
		java.lang.reflect.Field Open = Paddy_Activity.class.getDeclaredField("MsgBox_Ret");
		Open.setAccessible(true);
		@SuppressWarnings("unchecked")
		SparseArray<Object> Kept = (SparseArray<Object>) Open.get(Act);
		assertTrue(Wait_For(() -> Kept.indexOfValue(Quick) < 0, 12000));
		// The 300 ms box has gone, and both 60-second boxes are still kept.
		assertEquals(2, Kept.size());
		Ctl.pause().stop().destroy();
		Act = null;
		// Destroying the activity must clear every box that is still open, without waiting for
		// their timeouts.
		assertTrue(Slow[0].Cleared_Flag && Slow[1].Cleared_Flag);
	}

	@Test
	public void Rooted_Tablet_Hides_And_Shows_The_System_Bar() throws Exception
	{
		// SU_LOG names the file the su commands are logged to. It is deleted first, so every line
		// read later comes from this test.
		File Su_Log = new File(System.getenv("SU_LOG"));
		Su_Log.delete();
		Saved_Tablet(1);
		Launch();
		assertFalse(Su_Log.exists());
		Ctl.pause().stop().destroy();

		Server.Overrides.setProperty("kiosk_status", String.valueOf(0x2001));
		Assigned_Tablet(0x2001);
		Launch();
		assertEquals(1799, Act.getWindow().getDecorView().getSystemUiVisibility());
		Act.Exit_Button.performClick();
		// Only the first and the last logged commands are checked; the last one must follow the
		// Exit click.
		List<String> Commands = Files.readAllLines(Su_Log.toPath());
		assertEquals("-c service call activity 42 s16 com.android.systemui", Commands.get(0));
		assertEquals("-c LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService", Commands.get(Commands.size() - 1));
	}
}
