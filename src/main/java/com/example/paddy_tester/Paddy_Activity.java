/*
 * Runs a kiosk tablet through registration, PIN pairing, kiosk assignment and finally a
 * full-screen web page. The tablet GUID and server status bits live in shared preferences, and
 * Check_Status reads them to choose the screen. Server calls go through Paddy_Posting_Data, which
 * posts form fields on an AsyncTask and hands the reply back on the UI thread to a Paddy_Callback.
 * Those callbacks save new bits and call Check_Status again. Repeating work uses Paddy_Timer,
 * whose ticks run on the UI thread of the activity held in the static `that`. The heartbeat,
 * kiosk-check and PIN-timeout timers live on the application object, so a recreated activity finds
 * and replaces them.
 */
package com.example.paddy_tester;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Paddy_Activity extends Activity
{
	/**
	 * Shared preferences file holding "tablet_guid", the int "status_bits" and the "exit_pin" hex
	 * string.
	 */
	public static final String PREFS_NAME = "Paddy_Pin";
	// @formatter:off
	public static final String MKIOSK_BASE_URL 	= "http://~base~.kioskhost.example/";
	/**
	 * Base for the remote check, register and pairing endpoints and for the update download
	 * folders.
	 */
	public static final String MKIOSK_URL 		= "http://kioskhost.example/";
	// @formatter:on
	public static final String						MKIOSK_VERSION_GUID	= "B696C010-8F5E-4250-9872-492AD3C42450";
	/**
	 * Intent extra keys used when Exit_Button starts Management_Activity.
	 */
	public static final String						MKIOSK_TABLET_GUID	= "info.mkiosk.mobile_kiosk.Tablet_Guid";
	public static final String						MKIOSK_VERSION_MSG	= "info.mkiosk.mobile_kiosk.Version_Num";
	public static final String						MKIOSK_CURRENT_MAC	= "info.mkiosk.mobile_kiosk.Current_MAC";
	/**
	 * Static pointer to the newest instance, assigned first in onCreate. Timer ticks, dialogs and
	 * Is_Online all go through it, so after a recreation they act on the current activity rather
	 * than the one that created them.
	 */
	static public Activity							that;
	public static String							PACKAGE_NAME;
	/**
	 * Filled in onCreate and appended to the HTTP user agent; it stays empty if the package lookup
	 * throws.
	 */
	public static String							PACKAGE_VERSION_NAME;
	/**
	 * Sent as the "build" field on each check-in.
	 */
	public String									Build_Date_Display	= "2018-06-13";
	/**
	 * Server-assigned bit field. The code reads the low two bits as 0 for pairing, 1 for waiting
	 * for a kiosk and 3 for ready. 0x200 enables an orientation lock chosen by 0xC00, 0x1000
	 * requires the exit PIN, 0x4000 allows being offline, and 0x20000000 marks the tablet as
	 * blocked.
	 */
	public int										Status_Bits;
	public Wifi_Monitor								Wifi_Watcher;
	public ConcurrentHashMap<String, Object>		Inter				= new ConcurrentHashMap<String, Object>();
	public SurfaceView								Grey_Surface;
	public Button									Exit_Button;
	/**
	 * Counts PIN attempts; reset each time the PIN panel is shown.
	 */
	public int										Exit_Pin_Check_Count	= 0;
	public Button									Register_Button;
	public Button									Pin_Button;
	public Button									Pin_Exit_Button;
	public EditText									Pin_Text;
	public TextView									Pin_Label;
	public TextView									TextView1;
	public Paddy_Webview							WebView_Main;
	public ProgressBar								ProgressBar1;
	private String									Tablet_Guid;
	/**
	 * Pass counter shown in the status text while waiting for assignment or loading the kiosk.
	 */
	private int										Checks_Count		= 0;
	public Thread									Background_Thread;
	public boolean									Background_Thread_Running = false;
	/**
	 * Start_Updater prompts only while Canceled differs from Count and then sets them equal.
	 * Example: with Count 1 and Canceled 0, a first "newapp" of 1 prompts and sets Canceled to 1.
	 * A later 1 does not prompt, but a 3 raises Count to 2 and prompts again.
	 */
	public int										Background_Update_Canceled = 0;
	public int										Background_Update_Count = 1;
	public int										Background_Thread_App_Num;
	/**
	 * onPause increments this counter and onResume decrements it. Background_Thread_Pause_Current
	 * snapshots it when an update starts, and onResume clears Background_Thread_Running once the
	 * counter returns to that snapshot.
	 */
	public int										Background_Thread_Pause_Counter = 0;
	public int										Background_Thread_Pause_Current = 0;
	public boolean									Background_Display_Popup = false;
	public Paddy_Update								P_Update;
	/**
	 * Set only on a fresh start (no saved state); Start_Updater compares it with hashCode to skip
	 * a plain update launch in a restored instance.
	 */
	public int										Launch_Hash;
	/**
	 * Each check-in increments this; calls 1, 16, 31 and so on also attach the cached Wifi
	 * details.
	 */
	public int										Checkin_Loop_Count = 0;
	public Calendar 								Cal	= Calendar.getInstance();  
	private Javascript_Interface					jsInterface;
	/**
	 * Set at the top of onDestroy so that timer ticks reaching Check_Status afterwards do nothing.
	 */
	private boolean									OnDestroyed_Flag;
	public Paddy_MainApp							Main_App;
	private Paddy_Timer								Paddy_Cleanup_Timer;
	/**
	 * Handed to WebView_Main in Paddy_Init so the web view can bring the exit button back.
	 */
	public Paddy_Timer_Go							WebView_Main_Callback;
	/**
	 * The current screen is kept both in Display_Mode and in the application map under key false.
	 * The map copy survives recreation and is what the message-box and exit checks read.
	 */
	public enum DISPLAY_SCREEN
	{
		INIT, REGISTRATION, PIN_REQUEST, KIOSK_ASSIGNMENT, WEB_VIEW_WAITCONNECTION, WEB_VIEW
	}
	public enum WIFI_STATE
	{
		DISABLING, DISABLED, ENABLING, ENABLED, FAILED
	};
	private int										Loop_Counter;
	private Display									Paddy_Display;
	public DISPLAY_SCREEN							Display_Mode		= DISPLAY_SCREEN.INIT;
	/**
	 * Tablet_Version_Num comes from the server's "version" field, and Tablet_Version_Last_Num is
	 * the version last loaded. Trace: the values start at 0 and -1, so the first ready pass loads
	 * and sets Last to 0. The first reply of 5 then sets both to 5 through the zero check, with no
	 * reload. A later reply of 6 makes them differ, and Check_Status reloads.
	 */
	private double									Tablet_Version_Num = 0;
	private double									Tablet_Version_Last_Num = -1;
	PowerManager									pm;
	PowerManager.WakeLock							wl;
	/**
	 * Open dialogs keyed by the MessageBox_Ret hashCode, swept by MsgBox_Ret_Cleanup.
	 */
	private SparseArray<MessageBox_Ret>				MsgBox_Ret		= new SparseArray<MessageBox_Ret>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come first: the dialogs, timers and static helpers reached below all go through
		// `that`.
		that = this;
		Paddy_Utils.Log_d("Paddy", "onCreate X " + Loop_Counter);

		super.onCreate(savedInstanceState);

		// Get Some Global Strings down.
		PACKAGE_VERSION_NAME = "";
		// If the package lookup fails, the version name stays the empty string set above.
		try
		{
			PackageInfo Package_Info = getPackageManager().getPackageInfo(getPackageName(), 0);
			PACKAGE_VERSION_NAME = Package_Info.versionName;
		} catch (Exception X)
		{
		}
		// END Global Strings
		setContentView(R.layout.activity_paddy); // after PACKAGE_VERSION_NAME: the web view's user agent reads it

		// A restored instance keeps its loop counter; only a fresh start records Launch_Hash,
		// which stays 0 otherwise.
		if (savedInstanceState != null)
		{
			Loop_Counter = savedInstanceState.getInt("Loop_Count");
		} else
		{
			Launch_Hash = hashCode();
			Loop_Counter++;
		}
		// The application object outlives activity recreation, so its display mode is reset to
		// INIT here.
		Main_App = (Paddy_MainApp) getApplication();
		Main_App.Main_Display_Mode.put(false, DISPLAY_SCREEN.INIT);
		// Counts activity creations for the life of the process.
		if (!Main_App.All_Nums.containsKey("Create_Count"))
		{
			Main_App.All_Nums.put("Create_Count", 1);
		} else
		{
			Main_App.All_Nums.put("Create_Count", Main_App.All_Nums.get("Create_Count") + 1);
		}
		Paddy_Utils.Log_d("Paddy", "onCreate Create_Count = " + Main_App.All_Nums.get("Create_Count"));
		OnDestroyed_Flag = false;
		Paddy_Utils.Log_d("Paddy", "onCreate " + Loop_Counter + "  " + hashCode());

		Paddy_Display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		TextView1 = findViewById(R.id.textView1);
		TextView1.setText("Loading...   " + Loop_Counter);
		Exit_Button = findViewById(R.id.Exit_Button);
		Exit_Button.setVisibility(View.VISIBLE);
		Exit_Button.bringToFront();

		Pin_Label = findViewById(R.id.Pin_Label);
		Pin_Text = findViewById(R.id.Pin_Text);
		Pin_Button = findViewById(R.id.Pin_Button);
		Register_Button = findViewById(R.id.Register_Button);
		Pin_Exit_Button = findViewById(R.id.Pin_Exit_Button);
		Grey_Surface = findViewById(R.id.Grey_Surface);
		ProgressBar1 = findViewById(R.id.progressBar1);
		ProgressBar1.setVisibility(View.GONE);
		WebView_Main = findViewById(R.id.WebView_Main);

		// Load_Settings must run before Check_Status so that Status_Bits and Tablet_Guid hold the
		// saved values.
		Load_Settings();
		// Starts from the neutral screen with only the progress bar and exit button showing.
		Waiting_For_Kiosk_Assignment();

		// Window flags keep the screen on, full-screen and above the keyguard for kiosk use.
		int Window_Flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		Window_Flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		Window_Flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		Window_Flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		Window_Flags |= WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
		Window_Flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		Window_Flags |= WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
		Window_Flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		Window_Flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window_Flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		getWindow().addFlags(Window_Flags);

		// The first pass picks the screen and starts the cleanup timer, the Wifi monitor and,
		// where needed, the heartbeat.
		Check_Status(null, CHECK_STATUS_SOURCE.ONCREATE);

		// Paddy_Init runs after Check_Status has created the views' state; it hides the system UI
		// and wires the web view's exit callback.
		Paddy_Init();
	}

	/**
	 * Hashes the typed PIN's bytes (default charset) with CRC32 and compares the upper-case hex
	 * form with the stored "exit_pin". Long.toHexString drops leading zeros, so the stored value
	 * must also lack them. A match hides the panel and forces the management screen; a miss hides
	 * the panel and shows a 6-second message.
	 */
	public void Check_Exit_Pin(View Y)
	{
		String Pin_Str = Pin_Text.getText().toString();
		Paddy_Utils.Log_d("Paddy", "onClick Check_Exit_Pin");
		Exit_Pin_Check_Count++;

		byte[] bytes = Pin_Str.getBytes();
		Checksum checksum = new CRC32();
		long checksumValue = 0;
		// update the current checksum with the specified array of bytes
		checksum.update(bytes, 0, bytes.length);
		// get the current checksum value
		checksumValue = checksum.getValue();

		String Exit_Pin_Hex = getSharedPreferences(PREFS_NAME, 0).getString("exit_pin", "");
		if (Long.toHexString(checksumValue).toUpperCase().equals(Exit_Pin_Hex))
		{
			Paddy_Utils.Log_it("onClick Check_Exit_Pin PIN MATCH");
			Exit_Pin_Check();
			Exit_Button(null, true);
		} else
		{
			Exit_Pin_Check();
			MessageBox("Pin Did Not Match", 6000);
			Paddy_Utils.Log_it("onClick Check_Exit_Pin NO MATCH");
		}

	}

	public void Exit_Pin_Check()
	{
		Exit_Pin_Check(false, 0);
	}

	/**
	 * With Show_Flag false, this hides the PIN panel, clears its text, pauses the shared PIN
	 * timer, and hides the system bar and soft keyboard. With Show_Flag true it acts only when bit
	 * 0x1000 is set. It stacks the grey surface and PIN controls on top and arms a 30-second
	 * timeout.
	 */
	public void Exit_Pin_Check(boolean Show_Flag, int Settings_Bits)
	{
		if (Show_Flag == false)
		{
			Pin_Exit_Button.setVisibility(View.GONE);
			Pin_Text.setVisibility(View.GONE);
			Pin_Label.setVisibility(View.GONE);
			Grey_Surface.setVisibility(View.GONE);
			Pin_Text.setText("");

			if (Main_App.Paddy_PinCheck_Timer != null)
			{
				Main_App.Paddy_PinCheck_Timer.Paused(true);
			}

			Paddy_Utils.Hide_SystemBar(Settings_Bits);

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(Pin_Text.getWindowToken(), 0);
		} else
		{
			if ((Settings_Bits & 0x1000) == 0x1000)
			{
				Pin_Text.setText("");
				Grey_Surface.setVisibility(View.VISIBLE);
				Grey_Surface.bringToFront();
				Pin_Label.setVisibility(View.VISIBLE);
				Pin_Label.bringToFront();
				Pin_Text.setVisibility(View.VISIBLE);
				Pin_Text.bringToFront();
				Pin_Exit_Button.setVisibility(View.VISIBLE);
				Pin_Exit_Button.bringToFront();
				// Make PIN Time Out after 30 secs
				Exit_Pin_Check_Count = 0;
				boolean Start_New_Timer = false;
				// The timer is reused when this activity created it (StartAgain unpauses it and
				// queues one tick in 30 seconds). It is cancelled and rebuilt when an earlier
				// instance owns it, and created when none exists.
				if (Main_App.Paddy_PinCheck_Timer == null)
				{
					Start_New_Timer = true;
					Paddy_Utils.Log_it("Exit_Pin_Check() NEW TIMER");
				} else if (Main_App.Paddy_PinCheck_Timer.Starting_Hash != that.hashCode())
				{
					Main_App.Paddy_PinCheck_Timer.All_Done();
					Main_App.Paddy_PinCheck_Timer = null;
					Start_New_Timer = true;
					Paddy_Utils.Log_it("Exit_Pin_Check() REPLACE TIMER");
				} else
				{
					Start_New_Timer = false;
					Main_App.Paddy_PinCheck_Timer.StartAgain(30000);
				}

				if (Start_New_Timer)
				{
					// On timeout this hides the panel and pauses the timer, so later repeats of
					// the 30-second schedule do nothing until StartAgain unpauses it.
					Paddy_Timer_Go Pin_Timeout_Go = new Paddy_Timer_Go()
					{
						@Override
						public void Go()
						{
							Paddy_Utils.Log_it("Exit_Pin_Check() TIMER HASH = " + hashCode());
							Exit_Pin_Check();
							Main_App.Paddy_PinCheck_Timer.Paused(true);
						}
					};

					// First tick after 30 seconds, then every 30 seconds; the pause flag decides
					// whether a tick acts.
					Main_App.Paddy_PinCheck_Timer = new Paddy_Timer(Pin_Timeout_Go, 30000, 30000);
					Main_App.Paddy_PinCheck_Timer.Set_Tag("Paddy_PinCheck_Timer");
					Main_App.Paddy_PinCheck_Timer.Starting_Hash = that.hashCode();
				}
			}
		}
	}

	/**
	 * Applies an orientation only when bit 0x200 is set, and bits 0xC00 select it. Example: 0x600
	 * (0x200|0x400) requests landscape. Returns true only when the requested orientation actually
	 * changes, which tells Check_Status to skip loading the kiosk on this pass.
	 */
	public boolean Set_Orientation(int Settings_Bits)
	{
		boolean Return_Flag = false;

		if ((Settings_Bits & 0x200) == 0x200)
		{
			int Current_Orientation = that.getRequestedOrientation();
			switch (Settings_Bits & 0xC00)
			{
				case 0: // Regular Portrait
					that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					if (Current_Orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					{
						Return_Flag = true;
					}
					break;
				case 1024: // Landscape
					that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					if (Current_Orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					{
						Return_Flag = true;
					}
					break;
				case 2048: // Upside Down Portrait
					that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					if (Current_Orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
					{
						Return_Flag = true;
					}
					break;
				case 3072: // Upside Down Landscape
					that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					if (Current_Orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
					{
						Return_Flag = true;
					}
					break;
			}
		}
		return Return_Flag;
	}

	/**
	 * Hides the navigation bar and system bar. If that throws, it returns before wiring the exit
	 * callback.
	 */
	public void Paddy_Init()
	{
		try
		{
			Paddy_Utils.Log_d("Paddy", "Paddy_Init() Tablet_Version_Num = " + Tablet_Version_Num + "  Tablet_Version_Last_Num = " + Tablet_Version_Last_Num);

			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LOW_PROFILE |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

			Paddy_Utils.Log_it("getExternalStorageState = " + Environment.getExternalStorageState());
			Paddy_Utils.Hide_SystemBar(Status_Bits);
		} catch (Exception E)
		{
			Paddy_Utils.Log_it("Paddy_Init() Exception " + E.toString());
			return;
		}
		try
		{
			// Paddy_Webview calls this to make the exit button visible again over the page.
			WebView_Main_Callback = new Paddy_Timer_Go()
			{
				@Override
				public void Go()
				{
					Paddy_Utils.Log_it("WebView_Main_Callback() Call Back Worked. " + that.toString());
					Exit_Button.setVisibility(View.VISIBLE);
					Exit_Button.bringToFront();
				}
			};
			WebView_Main.Exit_CallBack = WebView_Main_Callback;
		}
		catch ( Exception E) 
		{
			
		}
	}

	/**
	 * Shows the exit button except while the kiosk page is the active screen or the PIN panel is
	 * up.
	 */
	public void Should_Show_Home()
	{
		if (Main_App.Main_Display_Mode.get(false) != DISPLAY_SCREEN.WEB_VIEW)
		{
			if (!Pin_Exit_Button.isShown())
			{
				Exit_Button.setVisibility(View.VISIBLE); // So the home screen buttons work.
				Exit_Button.bringToFront();
			}
		}
	}

	/**
	 * The screen state machine, driven by values read from preferences rather than the in-memory
	 * fields. The order is: invalid GUID means registration; low bits 0 mean pairing; 1 means
	 * waiting and checking in; the blocked bit means a message only. Anything else (low bits 2 or
	 * 3) ensures the heartbeat, and loads the kiosk once ready and the version has changed.
	 */
	public void Check_Status(View x, CHECK_STATUS_SOURCE Source)
	{
		if (OnDestroyed_Flag == false)
		{

			Paddy_Utils.Log_it("Check_Status() App_Starts = " + Main_App.All_Nums.get("App_Starts"));
			Paddy_Utils.Log_it("*** Check_Status() " + Source.toString() + " Display_Mode = " + Display_Mode.toString() + " BGT_Pause_Counter = " + Background_Thread_Pause_Counter);
			Paddy_Utils.Log_it("***2 Check_Status() Tablet_Version_Num = " + Tablet_Version_Num + "  Tablet_Version_Last_Num = " + Tablet_Version_Last_Num);
			// Restore preferences
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			String Loaded_Tablet_Guid = settings.getString("tablet_guid", "");
			int Loaded_Status_Bits = settings.getInt("status_bits", 0);
			Paddy_Utils.Log_d("Paddy", "Check_Status() Loaded_Status_Bits = " + Loaded_Status_Bits);

			// Created once per activity: the first sweep comes after 2.5 seconds, then one every 7
			// seconds to drop dialogs that have closed.
			if (Paddy_Cleanup_Timer == null)
			{
				Paddy_Timer_Go Cleanup_Go = new Paddy_Timer_Go()
				{
					@Override
					public void Go()
					{
						MsgBox_Ret_Cleanup();
					}
				};
				Paddy_Cleanup_Timer = new Paddy_Timer(Cleanup_Go, 2500, 7000);
				Paddy_Cleanup_Timer.Set_Tag("Paddy_Cleanup_Timer");
			}

			// Created once per activity; its own timer polls the Wifi every 10 seconds.
			if (Wifi_Watcher == null)
			{
				Wifi_Watcher = new Wifi_Monitor();
			}

			// Check for Wifi
			boolean Check_The_WiFi_Flag = false;
			// Uses the in-memory Status_Bits. A reconnect is considered only when being offline is
			// not allowed and the device has no active connection.
			if ((Status_Bits & 0x4000) == 0)
			{
				// No Internet is NOT OK
				if (!Is_Online())
				{
					// Not Connected
					Check_The_WiFi_Flag = true;
				}
			}
			// Reconnects only when Wifi is enabled and the supplicant is not already completed,
			// associating or authenticating, so an attempt in progress is not disrupted.
			if (Check_The_WiFi_Flag && !Is_Wifi_Connected())
			{
				try
				{
					WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					if (wifiMan.isWifiEnabled())
					{
						WifiInfo wifiInf = wifiMan.getConnectionInfo();
						if (wifiInf.getSupplicantState() != SupplicantState.COMPLETED
								&& wifiInf.getSupplicantState() != SupplicantState.ASSOCIATING && wifiInf.getSupplicantState() != SupplicantState.AUTHENTICATING)
						{
							wifiMan.reconnect();
						}
					}
				} catch (Exception E)
				{
					Paddy_Utils.Log_it("Check_Status() Exception " + E.toString());
				}
			}

			// Main Logic Follows
			if (!Paddy_Utils.isGuid(Loaded_Tablet_Guid))
			{
				Show_Register_Button();
				TextView1.setText("Registration Required");
				Paddy_Utils.Log_it("Check_Status() Registration Required");
				if (!Is_Online() && !Is_Wifi_Connected())
				{
					TextView1.setText("Registration Required\nWifi Not Connected");
					Paddy_Utils.Log_it("Check_Status() Registration Required Wifi Not Connected");
				}
				Display_Mode = DISPLAY_SCREEN.REGISTRATION;
				Main_App.Main_Display_Mode.put(false, DISPLAY_SCREEN.REGISTRATION);
				Should_Show_Home();
			} else if ((Loaded_Status_Bits & 3) == 0)
			{
				// STATUS_BITS = 0 then Pin Requested must be shown.
				Show_Pin_Button();
				TextView1.setText("Pairing Required");
				Display_Mode = DISPLAY_SCREEN.PIN_REQUEST;
				Main_App.Main_Display_Mode.put(false, DISPLAY_SCREEN.PIN_REQUEST);
				Paddy_Utils.Log_it("Check_Status() Pairing Required");
				Should_Show_Home();
			} else if ((Loaded_Status_Bits & 3) == 1)
			{
				Waiting_For_Kiosk_Assignment();
				Display_Mode = DISPLAY_SCREEN.KIOSK_ASSIGNMENT;
				Main_App.Main_Display_Mode.put(false, DISPLAY_SCREEN.KIOSK_ASSIGNMENT);
				Checks_Count++;
				TextView1.setText("Waiting For Kiosk Assignment\n" + Checks_Count);

				if (!Is_Wifi_Connected())
				{
					TextView1.setText("Waiting For Kiosk Assignment\nWifi Not Connected\n" + Checks_Count);
				}
				// When online, this posts a check-in. Check_For_Kiosk re-arms the kiosk timer,
				// which calls Check_Status again, so this branch keeps polling until the status
				// bits change.
				if (Is_Online())
				{
					TextView1.setText("Waiting For Kiosk Assignment\n" + Checks_Count);
					ProgressBar1.setVisibility(View.VISIBLE);
					Check_For_Kiosk();
				} 
				Paddy_Utils.Log_it("Check_Status() Waiting For Kiosk Assignment Wifi Not Connected.");

				Should_Show_Home();
			} else if ((Loaded_Status_Bits & 0x20000000) == 0x20000000)
			{
				TextView1.setText("Tablet Blocked...\n" + Checks_Count);
				Paddy_Utils.Log_it("Check_Status() Tablet Blocked.");
			}
			else
			{
				// Heartbeat: its first check-in comes after 10 ms, then one every 25 seconds. A
				// timer started by an earlier activity instance is cancelled and replaced so that
				// ticks use this instance.
				boolean Create_New_Timer = false;
				if (Main_App.Paddy_HB_Timer == null)
				{
					Create_New_Timer = true;
				} else if (Main_App.Paddy_HB_Timer.Starting_Hash != that.hashCode())
				{
					Main_App.Paddy_HB_Timer.All_Done();
					Main_App.Paddy_HB_Timer = null;
					Create_New_Timer = true;
				}

				if (Create_New_Timer)
				{
					Main_App.Paddy_HB_Timer = new Paddy_Timer(new Paddy_Timer_Go()
					{
						@Override
						public void Go()
						{
							Check_For_Kiosk();
						}
					}, 10, 25000);
					Main_App.Paddy_HB_Timer.Set_Tag("Paddy_HB_Timer");
					Main_App.Paddy_HB_Timer.Starting_Hash = that.hashCode();
				}

				// The kiosk loads only when the low bits are both set and the server version
				// differs from the last loaded one.
				if ((Loaded_Status_Bits & 3) == 3 && Tablet_Version_Last_Num != Tablet_Version_Num)
				{
					ProgressBar1.setVisibility(View.GONE);
					// When the orientation has just changed, loading waits for a later pass, once
					// the new orientation is in effect.
					if (Set_Orientation(Loaded_Status_Bits) == false)
					{
						Checks_Count++; 
						TextView1.setText("Loading Kiosk...\n" + Checks_Count);
						Paddy_Utils.Log_it("Check_Status() Loading Kiosk... " + Checks_Count);						
						// While offline, the last version is left unchanged so that a later pass
						// retries the load.
						if (!Is_Wifi_Connected() && !Is_Online())
						{ 
							// Using the Main Display to handle errors
							Display_Mode = DISPLAY_SCREEN.WEB_VIEW_WAITCONNECTION;
							Main_App.Main_Display_Mode.put(false, DISPLAY_SCREEN.WEB_VIEW_WAITCONNECTION);
							TextView1.setText("Loading Kiosk...\nWifi Not Connected\n" + Checks_Count);
							Should_Show_Home();
						} else
						{
							Exit_Button.setVisibility(View.GONE);
							// Recording the version before Load_Kiosk keeps heartbeat passes from
							// reloading until the server reports a new version.
							Tablet_Version_Last_Num = Tablet_Version_Num;
							Display_Mode = DISPLAY_SCREEN.WEB_VIEW;
							Main_App.Main_Display_Mode.put(false, DISPLAY_SCREEN.WEB_VIEW);
							Paddy_Utils.Log_it("Check_Status() Calling Load_Kiosk().");
							Load_Kiosk();
						}
						Paddy_Utils.Log_it("Check_Status() Tablet_Version_Num Changed.");
					} else
					{
						Paddy_Utils.Log_it("Check_Status() ORENTATION CHANGED.");
						Should_Show_Home();
					}
				} else // Additional Exit Check. Should be redundant.
				{
					Paddy_Utils.Log_it("Check_Status() Check Exit Section.");
					// When the page is already showing, a network-level load error triggers a
					// reload, and a loaded page hides the exit button.
					if ((Loaded_Status_Bits & 3) == 3 
							&& WebView_Main.Loading_Status == Paddy_Webview.LOADING_STATUS.ERROR_LOADING)
					{
						WebView_Main.Reload_Me();
					}
					if ((Loaded_Status_Bits & 3) == 3 && WebView_Main.Loading_Status == Paddy_Webview.LOADING_STATUS.LOADED)
					{
						Paddy_Utils.Log_it("Check EXit");
						if (Exit_Button.isShown())
						{
							Exit_Button.setVisibility(View.GONE);
							Paddy_Utils.Log_it("Check Exit = Exit removed");
						}
					}
				}
			}
		}
	}

	/**
	 * Shows only the register and exit buttons; any failure is reported in a message box.
	 */
	public void Show_Register_Button()
	{
		// Displays the Register button
		int Step_ID = 0;
		try
		{
			Pin_Button.setVisibility(View.GONE);
			Pin_Exit_Button.setVisibility(View.GONE);
			Pin_Text.setVisibility(View.GONE);
			Pin_Label.setVisibility(View.GONE);
			ProgressBar1.setVisibility(View.GONE);
			Register_Button.setVisibility(View.VISIBLE);
			WebView_Main.setVisibility(View.GONE);
			Register_Button.setOnClickListener(Register_Listener);
			Exit_Button.setVisibility(View.VISIBLE);
		} catch (Exception EX)
		{
			MessageBox("Show_Register_Button() " + Step_ID + " " + EX.toString());
		}
	}

	/**
	 * Dispatches clicks by view id; only the pin button starts the pairing post.
	 */
	public View.OnClickListener	Pin_Listener	= new View.OnClickListener()
											{
												public void onClick(View X)
												{
													Paddy_Utils.Log_d("Paddy", "onClick Pin_Listener " + Loop_Counter);
													switch (X.getId()) {
								                    case R.id.Pin_Button:
								                            Check_Pin_Call(X); // Start pairing process     
								                            break;
													default:
														Paddy_Utils.Log_d("Paddy", "onClick Default" + Loop_Counter);
								                }
												}
											};
	/**
	 * Hides the button and shows the spinner while registering. The callback's Check_Status call
	 * brings the button back if the GUID is still missing.
	 */
	public View.OnClickListener	Register_Listener	= new View.OnClickListener()
													{
														@Override
														public void onClick(View X)
														{
															ProgressBar1.setVisibility(View.VISIBLE);
															Register_Button.setVisibility(View.GONE);
															Register();
														}
													};

	private void Show_Pin_Button()
	{
		// Displays the Pin button.
		Paddy_Utils.Log_d("Paddy", "Show_Pin_Button()");
		Register_Button.setVisibility(View.GONE);
		Pin_Exit_Button.setVisibility(View.GONE);
		Pin_Label.setVisibility(View.VISIBLE);
		Pin_Text.setVisibility(View.VISIBLE);
		Pin_Button.setVisibility(View.VISIBLE);
		Pin_Button.setOnClickListener(Pin_Listener);
		WebView_Main.setVisibility(View.GONE);
		ProgressBar1.setVisibility(View.GONE);
		Exit_Button.setVisibility(View.VISIBLE);
		Pin_Text.setText("");
	}
	
	/**
	 * Called from onReceivedError. The error count grows with each network error and is shown with
	 * the retry text.
	 */
	private void Hide_For_Web_Error()
	{
		// Hides the controls and shows the progress bar while the page load is retried.
		Paddy_Utils.Log_d("Paddy", "Hide_For_Web_Error()");
		Register_Button.setVisibility(View.GONE);
		Pin_Label.setVisibility(View.GONE);
		Pin_Exit_Button.setVisibility(View.GONE);
		Pin_Text.setVisibility(View.GONE);
		Pin_Button.setVisibility(View.GONE);
		Exit_Button.setVisibility(View.GONE);
		WebView_Main.setVisibility(View.GONE);
		ProgressBar1.setVisibility(View.VISIBLE);
		Error_Loading_Count++;
		TextView1.setText("Web Loading Error. Retrying... " + Error_Loading_Count);
	}

	private int	Error_Loading_Count	= 0;

	private void Waiting_For_Kiosk_Assignment()
	{
		// Shows only the progress bar and the exit button.
		Register_Button.setVisibility(View.GONE);
		Pin_Label.setVisibility(View.GONE);
		Pin_Text.setVisibility(View.GONE);
		Pin_Button.setVisibility(View.GONE);
		Pin_Exit_Button.setVisibility(View.GONE);
		WebView_Main.setVisibility(View.GONE);
		Exit_Button.setVisibility(View.VISIBLE);
		ProgressBar1.setVisibility(View.VISIBLE);
	}

	/**
	 * Configures the web view on each call: JavaScript on, no cache, no file access, no zoom or
	 * scroll bars. It installs the Paddy_Script bridge and error handling, then loads the
	 * per-tablet URL.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void Load_Kiosk()
	{
		// Shows the web view and loads this tablet's kiosk page.
		Paddy_Utils.Log_it("Load_Kiosk() " + WebView_Main.Loading_Status.toString());

		Register_Button.setVisibility(View.GONE);
		Pin_Label.setVisibility(View.GONE);
		Pin_Text.setVisibility(View.GONE);
		Pin_Button.setVisibility(View.GONE);
		Pin_Exit_Button.setVisibility(View.GONE);
		ProgressBar1.setVisibility(View.GONE);

		WebView_Main.setVisibility(View.VISIBLE);

		WebView_Main.setWebChromeClient(new Paddy_WebChromeClient());
		WebView_Main.getSettings().setJavaScriptEnabled(true);
		WebView_Main.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		WebView_Main.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebView_Main.getSettings().setAllowFileAccess(false);
		WebView_Main.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		WebView_Main.getSettings().setBuiltInZoomControls(false);
		WebView_Main.getSettings().setDisplayZoomControls(false);
		WebView_Main.getSettings().setNeedInitialFocus(false);
		WebView_Main.getSettings().setSupportZoom(false);
		WebView_Main.getSettings().setDatabaseEnabled(false);
		WebView_Main.getSettings().setSavePassword(false);
		WebView_Main.getSettings().setAppCacheEnabled(false);
		WebView_Main.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
		WebView_Main.setVerticalFadingEdgeEnabled(false);
		WebView_Main.setHorizontalScrollBarEnabled(false);
		WebView_Main.setVerticalScrollBarEnabled(false);
		WebView_Main.setLongClickable(false);
		jsInterface = new Javascript_Interface();
		try
		{
			ComponentName comp = new ComponentName(that, Paddy_Activity.class);
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			jsInterface.versionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			// The version code stays at its default.
		}
		jsInterface.enablePreferencesMenu = false;
		jsInterface.modalIsVisible = false;
		jsInterface.urlForSharing = null;
		// Page scripts see this object as Paddy_Script; on newer platform versions only the
		// methods marked @JavascriptInterface are callable.
		WebView_Main.addJavascriptInterface(jsInterface, "Paddy_Script");

		WebView_Main.setWebViewClient(new Paddy_WebViewClient()
		{
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				Paddy_Utils.Log_it("onReceivedError() " + errorCode + " " + description + " " + failingUrl);
				// Only timeout, IO, connect and host-lookup errors mark the tag data as
				// ERROR_LOADING, which makes Check_Status call Reload_Me later; other codes are
				// only logged.
				switch (errorCode) {
				case WebViewClient.ERROR_TIMEOUT:
				case WebViewClient.ERROR_IO:
				case WebViewClient.ERROR_CONNECT:
				case WebViewClient.ERROR_HOST_LOOKUP:
					((Paddy_Webview.Tag_Data)view.getTag()).Set_Status(Paddy_Webview.LOADING_STATUS.ERROR_LOADING);
					((Paddy_Webview.Tag_Data)view.getTag()).Set_LoadError(errorCode);
					((Paddy_Webview.Tag_Data)view.getTag()).Set_Last_URL(failingUrl);
					
					Hide_For_Web_Error();
					Paddy_Utils.Log_it("*-*-* Error: " + WebView_Main.getUrl());
					break; 
				default:
					Paddy_Utils.Log_it("Load_Kiosk() Error: " + errorCode);
					break; 
				}
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Paddy_Utils.Log_it("onPageFinished() " + url);
				// onPageFinished also fires after a failed load, so the status set by
				// onReceivedError decides whether the view stays hidden or is marked LOADED and
				// shown.
				if (((Paddy_Webview.Tag_Data)view.getTag()).Get_Status() == Paddy_Webview.LOADING_STATUS.ERROR_LOADING)
				{
					if (WebView_Main.getVisibility() == View.VISIBLE)
					{
						WebView_Main.setVisibility(View.GONE);						
					}
				}
				else
				{
					((Paddy_Webview.Tag_Data)view.getTag()).Set_Status(Paddy_Webview.LOADING_STATUS.LOADED);
					if (WebView_Main.getVisibility() != View.VISIBLE)
					{
						WebView_Main.setVisibility(View.VISIBLE);						
					}
				}
			}
		});

		// Example: a 38-character braced GUID loses its braces, then its hyphens, leaving 32
		// characters. These replace "~base~" in the base URL, and "?" plus the display width in
		// pixels, such as "?800", is appended.
		String Tablet_Url = Tablet_Guid;
		// Strip the surrounding braces
		if (Tablet_Url.length() == 38)
		{
			Tablet_Url = Tablet_Url.substring(1, 37);
		}
		// Modify the base url to be unique to this tablet
		Tablet_Url = Tablet_Url.replace("-", "");
		Tablet_Url = MKIOSK_BASE_URL.replace("~base~", Tablet_Url);
		Point Out_Size = new Point();
		Paddy_Display.getSize(Out_Size);
		Tablet_Url += "?" + Out_Size.x;

		// Keep the parent from intercepting the Web View's touch events
		WebView_Main.getParent().requestDisallowInterceptTouchEvent(true);
		WebView_Main.loadUrl(Tablet_Url);
		WebView_Main.requestFocus();

	}

	/**
	 * Posts a check-in only when a valid GUID is held. When offline it runs Check_Status (unless
	 * the PIN panel is up) and does not re-arm the kiosk timer.
	 */
	public void Check_For_Kiosk()
	{
		Paddy_Utils.Log_it("Check_For_Kiosk() Start");
		if (Paddy_Utils.isGuid(Tablet_Guid))
		{
			if (Is_Online() == false && Is_Wifi_Connected() == false)
			{
				Paddy_Utils.Log_it("Check_For_Kiosk() Off Line... Exiting Check_For_Kiosk()");
				if (!Pin_Exit_Button.isShown())
				{
				Check_Status(null, CHECK_STATUS_SOURCE.CHECK_FOR_KIOSK);
				}
			} else
			{
				List<NameValuePair> Posting_Fields = new ArrayList<NameValuePair>();
				Posting_Fields.add(new BasicNameValuePair("tuid", Tablet_Guid));
				Posting_Fields.add(new BasicNameValuePair("VER", MKIOSK_VERSION_GUID));
				Posting_Fields.add(new BasicNameValuePair("build", Build_Date_Display));
				Posting_Fields.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
				
				// Lets send some more information out.
				
				Checkin_Loop_Count++;
				
				// Example: with the count at 16, 16 % 15 == 1, so this call adds the cached BSSID,
				// SSID, IP address and Rssi.
				if( (Checkin_Loop_Count % 15) == 1)
				{
					String[] Name_List = {"BSSID","SSID","IpAddress"};
					for (String Field_Name : Name_List)
					{						 
						Posting_Fields.add(new BasicNameValuePair(Field_Name,Main_App.All_Strings.get(Field_Name)));
					}
					String[] Num_Name_List = {"Rssi"};
					for (String Field_Name : Num_Name_List)
					{ 
						try
						{
						// An absent Rssi entry makes toString throw; the exception is logged and
						// the field is left out.
						Posting_Fields.add(new BasicNameValuePair(Field_Name, Main_App.All_Nums.get(Field_Name).toString()));
						}
						catch (Exception Ex)
						{
							Paddy_Utils.Log_d("Check_For_Kiosk()","Posting_Fields Add Exception: " + Ex.getMessage(),true);
						}
					}
					
					// Sends the milliseconds between the latest Wifi poll and the one reported
					// last time, then records the latest as the new baseline. Both values are
					// currentTimeMillis truncated to int.
					Posting_Fields.add(new BasicNameValuePair("WIFI_UPDATE",
							Integer.toString(Main_App.All_Nums.get("WIFI_UPDATE") - Main_App.All_Nums.get("WIFI_LAST_UPDATE")))); 
					Main_App.All_Nums.put("WIFI_LAST_UPDATE", Main_App.All_Nums.get("WIFI_UPDATE")); 
				}
				
				// Initiate the Post/Callback 
				Paddy_Posting_Data PPD = new Paddy_Posting_Data(MKIOSK_URL + "remote/check.asp", Posting_Fields);
				// Runs on the UI thread from onPostExecute after the post completes.
				PPD.Callback = new Paddy_Callback()
				{
					@Override
					public void Go(String Returned_Data)
					{
						ConcurrentHashMap<String, String> Ret_Vars = Paddy_Utils.Parse_Return(Returned_Data);
						if (ProgressBar1.getVisibility() != View.GONE)
						{
							ProgressBar1.setVisibility(View.GONE);
						}
						int Old_Status_Bits = Status_Bits;
						if (!Ret_Vars.containsKey("status"))
						{
							// Do nothing because the Status have been Corrupted.
							if (Main_App.Main_Display_Mode.get(false) != DISPLAY_SCREEN.WEB_VIEW)
							{
						MessageBox("No Status Return", 2500);
							}
						} else
						{
							int Settings_Bits = Integer.parseInt(Ret_Vars.get("status"));
							// A negative status returns at once, so version, msg, newapp and ext
							// in the same reply are ignored.
							if (Settings_Bits <= -1)
							{
								// Do nothing because the Status have been Corrupted.
								if (Main_App.Main_Display_Mode.get(false) != DISPLAY_SCREEN.WEB_VIEW)
								{
								MessageBox("Status Is Invalid " + Settings_Bits, 2500);
								}
								return;
							} else
							{

								// Saved only when the value changed; Check_Status reads
								// preferences, so the new bits take effect on its next pass.
								if (Status_Bits != Settings_Bits)
								{
									Save_Settings("status_bits", Settings_Bits);
									Status_Bits = Settings_Bits;
									if ((Status_Bits & 3) != 3)
									{
									}
								}
							}
						}
						if (Ret_Vars.containsKey("version"))
						{
							Paddy_Utils.Log_it("Check_For_Kiosk() VERSION: " + Ret_Vars.get("version"));
							Tablet_Version_Num = Double.parseDouble(Ret_Vars.get("version"));
							// Check to see if we just loaded.
							if (Tablet_Version_Last_Num == 0)
							{
								Tablet_Version_Last_Num = Tablet_Version_Num;
							}
						}
						// A server message stays up for 20 seconds outside the kiosk page, and for
						// 5 seconds over it.
						if (Ret_Vars.containsKey("msg") && Ret_Vars.get("msg").length() > 0)
						{
							Paddy_Utils.Log_it("Check_For_Kiosk() Go() Msg Display_ModeMAIN = " + Main_App.Main_Display_Mode.get(false).toString());
							if (Main_App.Main_Display_Mode.get(false) != DISPLAY_SCREEN.WEB_VIEW)
							{
							MessageBox(Ret_Vars.get("msg"), 20000);
							}
							else
							{
								MessageBox(Ret_Vars.get("msg"), 5000);
							}
						}
						// A true result from Process_Return_Errors means the tablet was reset to
						// registration, so update and exit-PIN fields are skipped.
						if (!Ret_Vars.containsKey("err") || !Process_Return_Errors(Ret_Vars))
						{
							if (Ret_Vars.containsKey("newapp"))
							{
								Paddy_Utils.Log_it("Check_For_Kiosk() newapp = " + Ret_Vars.get("newapp"));
								int New_App_Num = 0;
								try{
									// A non-numeric value leaves the number at 0, which starts no
									// update.
									New_App_Num = Integer.parseInt(Ret_Vars.get("newapp"));
								}catch (NumberFormatException Ex){}
								if (New_App_Num > 0)
								{
									Start_Updater(New_App_Num);
								}
							}
							if (Ret_Vars.containsKey("ext"))
							{
								Paddy_Utils.Log_it("Check_For_Kiosk() ext received");
								// Stores the exit PIN hash that Check_Exit_Pin compares against.
								Save_Settings("exit_pin", Ret_Vars.get("ext"));
							}
							Ret_Vars.clear();
							System.gc();
						}
					}

					@Override
					public void Error(String Returned_Data)
					{
						if (ProgressBar1.getVisibility() != View.GONE)
						{
							ProgressBar1.setVisibility(View.GONE);
						}
						if (Display_Mode != DISPLAY_SCREEN.WEB_VIEW)
						{
						MessageBox(Returned_Data, 10000);
						}
					}
				};
				Pin_Button.setVisibility(View.GONE);
				PPD.PostIt();

				Paddy_Timer Timer_To_Use = null;
				boolean Create_New_Timer = false;
				// The first call creates a one-shot Check_Status after 1 second. Later calls from
				// the same instance queue another tick 10 seconds out, so each check-in schedules
				// the next status pass.
				if (Main_App.Paddy_Kiosk_Timer1 == null)
				{
					Create_New_Timer = true;
					Paddy_Utils.Log_it("Check_For_Kiosk() NEW TIMER");
				} else if (Main_App.Paddy_Kiosk_Timer1.Starting_Hash != that.hashCode())
				{
					Main_App.Paddy_Kiosk_Timer1.All_Done();
					Main_App.Paddy_Kiosk_Timer1 = null;
					Create_New_Timer = true;
					Paddy_Utils.Log_it("Check_For_Kiosk() REPLACE TIMER");
				} else
				{
					Create_New_Timer = false;
					Main_App.Paddy_Kiosk_Timer1.StartAgain(10000);
				}
				Timer_To_Use = Main_App.Paddy_Kiosk_Timer1;

				if (Create_New_Timer)
				{
					Paddy_Timer_Go Check_Status_Go = new Paddy_Timer_Go()
					{
						@Override
						public void Go()
						{
							Paddy_Utils.Log_it("Check_For_Kiosk() TIMER HASH = " + hashCode());
							Check_Status(null, CHECK_STATUS_SOURCE.CHECK_FOR_KIOSK);
						}
					};

					Timer_To_Use = new Paddy_Timer(Check_Status_Go, 1000);
					Timer_To_Use.Set_Tag("Paddy_Kiosk_Timer1");

					Main_App.Paddy_Kiosk_Timer1 = Timer_To_Use;
					Main_App.Paddy_Kiosk_Timer1.Starting_Hash = that.hashCode();
				}
				Paddy_Utils.Log_it("Paddy_Kiosk_Timer1: " + Timer_To_Use.hashCode());
			}
		}
	}
	/**
	 * Bits of App_Num: 1 downloads from "setup/", 0x40 from "betatest/", 2 allows a new prompt by
	 * raising the count, and 4 keeps the prompt up for 30 seconds instead of 10. Nothing happens
	 * while an update is already running.
	 */
	private void Start_Updater(int App_Num)
	{
		Paddy_Utils.Log_it("Start_Updater(" + App_Num + ") " + Background_Thread_Running);
		if (Background_Thread_Running == false)
		{
		    if ((App_Num & 2) == 2)
		    {
		      Background_Update_Count++;
		    }
			if (Background_Update_Canceled != Background_Update_Count)
			{
				// Skip a repeat launch from a recreated activity.
				if (Launch_Hash != hashCode() && App_Num == 1)
				{
					Paddy_Utils.Log_it("Start_Updater(" + App_Num + ") " + Background_Thread_Running + " DUPLICATE LAUNCH");
				}
				else
				{
					Background_Update_Canceled = Background_Update_Count;
					// Cleared by the dialog's cancel path, including the timed auto-close, which
					// cancels the dialog, or by onResume once the pause counter returns to its
					// snapshot.
					Background_Thread_Running = true;
					Background_Thread_App_Num = App_Num;
					Paddy_Utils.Log_it("Start_Updater(" + Background_Thread_App_Num + ") STARTING");
					DialogInterface.OnClickListener OK_Button_Pressed = new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
	
							try
							{
								Paddy_Utils.Log_it("Start_Updater(" + Background_Thread_App_Num + ") BEFORE SWITCH "
										+ (Background_Thread_App_Num & 1));
								// Bit 1 is tested before 0x40, so a number with both set downloads
								// from "setup/".
								if ((Background_Thread_App_Num & 1) == 1)
								{
									P_Update = new Paddy_Update(that, true);
									// Snapshot for onResume: when the activity pauses and later
									// resumes back to this count, the running flag is cleared.
									Background_Thread_Pause_Current = Background_Thread_Pause_Counter;
									Paddy_Utils.Log_it("Start_Updater() RUN " + Background_Thread_App_Num);
									P_Update.Download_Update(MKIOSK_URL + "setup/", true);
								}
								else if ((Background_Thread_App_Num & 0x40) == 0x40)
								{
									P_Update = new Paddy_Update(that, true);
									Background_Thread_Pause_Current = Background_Thread_Pause_Counter;
									Paddy_Utils.Log_it("Start_Updater() RUN " + Background_Thread_App_Num);
									P_Update.Download_Update(MKIOSK_URL + "betatest/", true);
								}
								else
								{
									Paddy_Utils.Log_it("Start_Updater() RUN DEFAULT " + Background_Thread_App_Num);
								}
							} catch (Throwable t)
							{
								Paddy_Utils.Log_it("onClick Exception " + t.toString());
							}
						}
					};
	
					MessageBox_Setup Canceled = new MessageBox_Setup()
					{
						@Override
						public DialogInterface.OnCancelListener Cancel_Listener()
						{
							return new DialogInterface.OnCancelListener()
							{
								public void onCancel(DialogInterface dialog)
								{
									All_Done();
								}
							};
						}
	
						@Override
						public DialogInterface.OnClickListener Cancel_Clicked()
						{
							return new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									All_Done();
								}
							};
						}
	
						@Override
						public void All_Done()
						{
							Paddy_Utils.Log_it("Message Box Canceled");
							Background_Thread_Running = false;
						}
					};
					// Example: App_Num 5 has bits 1 and 4, so the prompt waits 30 seconds and OK
					// downloads from "setup/".
					int Display_Delay = 10000;
					if ((App_Num & 4) == 4) // 30 seconds
					{
						Display_Delay = 30000;
					}
					String Pop_Msg = "A Newer Version of this Kiosk Software is Available\n Would You Like To Install the New Version?";
					MessageBox(Pop_Msg, Display_Delay, OK_Button_Pressed, true, Canceled);
				}
			}
		}
	}

	/**
	 * Only the error text "ID Not Found" is acted on. It zeroes the status bits and empties the
	 * GUID, both in memory and in preferences, shows the register button and returns true so
	 * callers stop processing. Any other error is logged and returns false.
	 */
	public boolean Process_Return_Errors(ConcurrentHashMap<String, String> Ret_Vars)
	{
		boolean Return_Flag = false;
		String Err_Msg = Ret_Vars.get("err");
		Paddy_Utils.Log_d("Paddy", "Process_Return_Errors() -" + Ret_Vars.get("err") + "--" + Err_Msg);
		if (Err_Msg.equals("ID Not Found"))
		{
			// Kiosk has been deleted.
			Paddy_Utils.Log_d("Paddy", "Process_Return_Errors() " + Err_Msg + " START ");
			Status_Bits = 0;
			Save_Settings("status_bits", Status_Bits);
			Tablet_Guid = "";
			Save_Settings("tablet_guid", Tablet_Guid);
			Show_Register_Button();
			Paddy_Utils.Log_d("Paddy", "Process_Return_Errors() " + Ret_Vars.get("err") + " DONE ");
			Return_Flag = true;
		} else
		{
			Paddy_Utils.Log_d("Paddy", "Process_Return_Errors() " + Ret_Vars.get("err") + " return ");
		}

		return Return_Flag;
	}

	/**
	 * Requires at least 4 characters, then posts the GUID and PIN. A good reply saves the status
	 * bits, shows any message for 10 seconds and calls Check_Status to move to the next screen.
	 */
	public void Check_Pin_Call(View x)
	{

		String Pin_Str = Pin_Text.getText().toString();
		if (Pin_Str.length() < 4)
		{
			MessageBox("Pin Is too Short");
		} else
		{
			List<NameValuePair> Posting_Fields = new ArrayList<NameValuePair>();
			Posting_Fields.add(new BasicNameValuePair("tuid", Tablet_Guid));
			Posting_Fields.add(new BasicNameValuePair("other", Pin_Str));
			Posting_Fields.add(new BasicNameValuePair("VER", MKIOSK_VERSION_GUID));
			Paddy_Posting_Data PPD = new Paddy_Posting_Data(MKIOSK_URL + "remote/register2.asp", Posting_Fields);
			PPD.Callback = new Paddy_Callback()
			{
				@Override
				public void Go(String Returned_Data)
				{
					ConcurrentHashMap<String, String> Ret_Vars = Paddy_Utils.Parse_Return(Returned_Data);
					ProgressBar1.setVisibility(View.GONE);
					if (!Ret_Vars.containsKey("err") || !Process_Return_Errors(Ret_Vars))
					{
						if (!Ret_Vars.containsKey("status"))
						{
							MessageBox("No Status Return. Please Try Again");
						} else
						{
							// A negative status shows a message and re-runs Check_Status without
							// saving, which shows the pin screen again.
							int Settings_Bits = Integer.parseInt(Ret_Vars.get("status"));
							if (Settings_Bits < 0)
							{
								MessageBox("Status Is Invalid " + Settings_Bits, 1500);
								Check_Status(null, CHECK_STATUS_SOURCE.CHECK_PIN_CALL1);
								return;
							} else
							{
								Save_Settings("status_bits", Settings_Bits);
								Status_Bits = Settings_Bits;
							}
						}
						if (Ret_Vars.containsKey("msg") && Ret_Vars.get("msg").length() > 0)
						{
							MessageBox(Ret_Vars.get("msg"), 10000); // 10 sec msgbox
						}
						Ret_Vars.clear();
						Check_Status(null, CHECK_STATUS_SOURCE.CHECK_PIN_CALL2); // Kick off next step
						System.gc();
					}
				}

				@Override
				public void Error(String Returned_Data)
				{
					if (ProgressBar1.getVisibility() != View.GONE)
					{
						ProgressBar1.setVisibility(View.GONE);
					}
					// On a post failure the error stays up for 15 seconds and Check_Status
					// re-shows the pin screen.
					MessageBox(Returned_Data, 15000);
					Check_Status(null, CHECK_STATUS_SOURCE.CHECK_PIN_CALL3);
				}
			};
			Pin_Button.setVisibility(View.GONE);
			ProgressBar1.setVisibility(View.VISIBLE);
			PPD.PostIt();

		}
	}

	/**
	 * Concatenates prefixed identifiers: "01" plus the telephony device id without leading zeros
	 * (only if more than one character remains), "02" plus ANDROID_ID and "03" plus a known
	 * serial. Example: "00123" becomes "0112345"-style "01123". Failure in the telephony part is
	 * ignored, while failure in the second part returns null.
	 */
	public static String getDeviceId(Context ctx)
	{
		// Get Digits
		String Ret_Str = "";
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = tm.getDeviceId();
			if (null != tmDevice)
			{
				// Remove Zeroes.
				for (int zero_x = 0; zero_x < tmDevice.length(); zero_x++)
				{
					// Always tests the first character; resetting the index restarts the scan
					// after each stripped zero.
					if (tmDevice.charAt(0) == '0')
					{
						tmDevice = tmDevice.substring(1);
						zero_x = 0;
					}
				}
				if (tmDevice.length() > 1)
				{
					Ret_Str = "01" + tmDevice;
				}
			}
		} catch (Exception E)
		{
		}
		try
		{
			String androidId = android.provider.Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			String serial = null;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			{
				serial = Build.SERIAL;
			}
			if (androidId != null)
			{
				Ret_Str += "02" + androidId;
			}
			if (serial != null && !Build.UNKNOWN.equals(serial))
			{
				Ret_Str += "03" + serial;
			}
		} catch (Exception E)
		{
			Ret_Str = null;
		}
		return Ret_Str;
	}

	/**
	 * Reads the whole file in 1024-character chunks into one string.
	 */
	public static String loadFileAsString(String filePath) throws java.io.IOException
	{
		final int BUFLEN = 1024;
		BufferedReader reader = new BufferedReader(new FileReader(filePath));
		StringBuffer fileData = new StringBuffer(1000);
		char[] buf = new char[BUFLEN];
		int numRead = 0;
		while ((numRead = reader.read(buf)) != -1)
		{
			fileData.append(buf, 0, numRead);
		}
		reader.close();
		return fileData.toString();
	}

	public String getMacAddress()
	{
		String mac = null;
		try
		{
			// Keeps the first 17 characters, the length of a colon-separated six-byte address;
			// null is returned on IOException.
			mac = loadFileAsString("/sys/class/net/eth0/address").substring(0, 17);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		return mac;
	}

	public MessageBox_Ret MessageBox(String msg)
	{
		return MessageBox(msg, 45000);
	}

	public MessageBox_Ret MessageBox(String msg, int Delay_MS)
	{
		return MessageBox(msg, Delay_MS, null, false, null);
	}

	/**
	 * Builds an OK dialog on the current activity, with an optional Cancel button and cancel
	 * listener. It records the result in MsgBox_Ret for the cleanup sweep. A positive delay closes
	 * the dialog automatically; null is returned if showing fails.
	 */
	public MessageBox_Ret MessageBox(String msg, int Delay_MS, DialogInterface.OnClickListener Ok_Clicked, Boolean Show_Cancel, MessageBox_Setup Cancel_Setup)
	{
		Paddy_Utils.Log_d("Paddy", "MessageBox: " + msg + " " + that.hashCode());
		AlertDialog.Builder builder = new AlertDialog.Builder(that);
		builder.setMessage(msg);
		builder.setPositiveButton("OK", Ok_Clicked);
		if (Show_Cancel)
		{
			if (Cancel_Setup != null)
			{
				builder.setNegativeButton("Cancel", Cancel_Setup.Cancel_Clicked());
			}
			else
			{
				builder.setNegativeButton("Cancel", null);
			}
		}
		// The cancel listener is attached whenever a setup is given, so the back key and the timed
		// auto-close both reach the setup's All_Done.
		if (Cancel_Setup != null)
		{
			builder.setOnCancelListener(Cancel_Setup.Cancel_Listener());
		}
		MessageBox_Ret d = null;
		try
		{
			d = new MessageBox_Ret(builder.show(), Delay_MS);
			MsgBox_Ret.put(d.hashCode(), d);
		} catch (Exception E)
		{
			Paddy_Utils.Log_d("Paddy", "MessageBox() " + E.toString());
		}
		return d;
	}

	/**
	 * Lets a caller route both the Cancel button and cancel events to one All_Done handler, as
	 * Start_Updater does.
	 */
	interface MessageBox_Setup
	{
		DialogInterface.OnCancelListener Cancel_Listener();

		DialogInterface.OnClickListener Cancel_Clicked();

		void All_Done();
	}
	
	public void MsgBox_Ret_Cleanup()
	{
		MsgBox_Ret_Cleanup(false);
	}
	/**
	 * Walks backwards so removals keep the remaining indices valid. It drops entries whose dialogs
	 * have cleared; with clearAll true, as in onDestroy, it also closes and drops the ones still
	 * open.
	 */
	public void MsgBox_Ret_Cleanup(Boolean clearAll) 
	{
		for (int Msg_Pointer = MsgBox_Ret.size() - 1; Msg_Pointer >= 0; Msg_Pointer--) // backwards, as entries are removed
		{
			int Msg_Key = MsgBox_Ret.keyAt(Msg_Pointer);

			Paddy_Utils.Log_it("MsgBox_Ret_Cleanup() Msg_Pointer = " + Msg_Pointer + ": Msg_Key = " + Msg_Key + "  MsgBox_Ret.size() = " + MsgBox_Ret.size());
			if (Msg_Key != 0) // keys are hash codes, which may be negative
			{
				if (MsgBox_Ret.get(Msg_Key) == null)
				{
					Paddy_Utils.Log_it("MsgBox_Ret_Cleanup() NULL RETURN " + Msg_Key);
					MsgBox_Ret.delete(Msg_Key);
				} else if (MsgBox_Ret.get(Msg_Key).Cleared_Flag)
				{
					MsgBox_Ret.remove(Msg_Key);
				} else if (clearAll == true) {
					MsgBox_Ret.get(Msg_Key).Clear();
					MsgBox_Ret.remove(Msg_Key);
				}
			}
		}
	}

	/**
	 * Wraps a shown dialog with an optional one-shot auto-close timer. A delay of zero or less
	 * means no timer, so the dialog stays until it is dismissed.
	 */
	public class MessageBox_Ret
	{
		private AlertDialog	_Alert_Dialog;
		private int			_Delay_MS	= 0;
		boolean				Cleared_Flag	= false;
		private Timer MBR_Timer;

		MessageBox_Ret(AlertDialog Alert_Dialog_IN)
		{
			this(Alert_Dialog_IN, -1);
		}

		MessageBox_Ret(AlertDialog Alert_Dialog_IN, int Delay_MS)
		{
			_Alert_Dialog = Alert_Dialog_IN;
			if (Delay_MS > 0)
			{
				_Delay_MS = Delay_MS;
			}
			else
			{
				_Delay_MS = 0;
			}
			if (_Delay_MS != 0)
			{
				MBR_Timer = new Timer();
				MBR_Timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Clear();
					}
				}, _Delay_MS);
			}
		}

		/**
		 * Cancels the timer before the dialog so that it cannot fire again. Cleared_Flag is set
		 * only when both steps succeed, which is what the cleanup sweep checks.
		 */
		public void Clear()
		{
			try
			{
				// Handle the Timer first and then the Alert Dialog.
				if (MBR_Timer != null)
				{
					MBR_Timer.cancel();
					MBR_Timer = null;
				}
				if (_Alert_Dialog != null)
				{
						Paddy_Utils.Log_it("_Alert_Dialog.isShowing = " + _Alert_Dialog.isShowing());
						if (_Alert_Dialog.isShowing())
						{
							_Alert_Dialog.cancel();
						}
				}
				Cleared_Flag = true;
			} catch (Exception E)
			{
				Paddy_Utils.Log_d("Paddy", "MessageBox_Ret.Clear() " + E.toString());
			}

		}
	}

	interface Paddy_Timer_Go
	{
		void Go();
	}

	/**
	 * Wraps java.util.Timer. Negative times become 0. A delay with an interval repeats, a delay
	 * alone fires once, and a zero delay creates no Timer. Starting_Hash records the activity that
	 * owns it, which callers compare with `that` to replace timers left by earlier instances.
	 */
	class Paddy_Timer
	{
		public int Starting_Hash;
		private Object _Tag;
		int PT_Delay_MS;
		int PT_Interval_MS; 
		boolean Currently_Running = false;
		boolean Timer_Paused = false;
		Paddy_Timer_Go PT_GO_Todo;
		Timer Paddy_Timer_Timer;

		Paddy_Timer(Paddy_Timer_Go PT_Go, int delay_ms)
		{
			this(PT_Go, delay_ms, 0);
		}
		Paddy_Timer(Paddy_Timer_Go PT_Go, int delay_ms, int interval_ms)
		{
			PT_GO_Todo = PT_Go;
			PT_Delay_MS = delay_ms;
			PT_Interval_MS = interval_ms;
			if (PT_Delay_MS < 0)
			{
				PT_Delay_MS = 0;
			}
			if (PT_Interval_MS < 0)
			{
				PT_Interval_MS = 0;
			} 
			if (PT_Delay_MS > 0 && PT_Interval_MS > 0)
			{
				Paddy_Timer_Timer = new Timer();
				Paddy_Timer_Timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{ 
						PT_TimerMethod();
					} 
				}, PT_Delay_MS, PT_Interval_MS);
			}
			
			if (PT_Delay_MS > 0 && PT_Interval_MS == 0)
			{
				Paddy_Timer_Timer = new Timer();
				Paddy_Timer_Timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						PT_TimerMethod();
					}
				}, PT_Delay_MS);
			}
		}
		public void Set_Tag(Object New_Tag)
		{
			_Tag = New_Tag;
		}
		public Object Get_Tag()
		{
			return _Tag;
		}
		public void Paused(boolean Paused_Flag)
		{
			Timer_Paused = Paused_Flag;
		}
		
		/**
		 * Cancels the underlying Timer and every task queued on it.
		 */
		public void All_Done()
		{
			Paddy_Timer_Timer.cancel();
		}

		public void StartAgain()
		{
			StartAgain(PT_Delay_MS);
		}
		/**
		 * Unpauses and queues one extra one-shot tick on the same Timer; any repeating schedule
		 * keeps running alongside.
		 */
		public void StartAgain(int Delay_MS)
		{
			Timer_Paused = false;
			Paddy_Timer_Timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{ 
					PT_TimerMethod();
				} 
			}, Delay_MS);			
		}
		private void PT_TimerMethod()
		{
			// Run the tick on the UI thread.
			Paddy_Activity.that.runOnUiThread(Paddy_Timer_Timer_Tick);
		}
		private Runnable Paddy_Timer_Timer_Tick = new Runnable()
		{
			public void run()
			{
				// A paused timer keeps firing, but its ticks do nothing.
				if (Timer_Paused == false )
				{
					try
					{
						// Keeps Go from re-entering itself if it is still running.
						if (Currently_Running == false)
						{
							Currently_Running = true;
							PT_GO_Todo.Go();
							Currently_Running = false;
						}
					} catch (Exception X)
					{
						Currently_Running = false; // a failed tick must not stop the next ones
						String Display_Extra_Tag = "";
						if (_Tag != null)
						{
							Display_Extra_Tag = " " + _Tag.toString();
						}
						Paddy_Utils.Log_it("Paddy_Timer_Timer_Tick() " + X.toString() );

						for (StackTraceElement x : X.getStackTrace())
						{
							Paddy_Utils.Log_it("Paddy_Timer_Timer_Tick() " + x.toString());
						}
					}
				}
			}
		};
	}
	/**
	 * Identifies the caller of Check_Status; it is used only in the log.
	 */
	private enum CHECK_STATUS_SOURCE
	{
		NOT_SET,
		ONCREATE,
		CHECK_FOR_KIOSK,
		CHECK_PIN_CALL1,
		CHECK_PIN_CALL2,
		CHECK_PIN_CALL3,
		WIFI_MONITOR,
		REGISTER1,
		REGISTER2,
		REGISTER3,
		REGISTER4
	};
	/**
	 * Polls every 10 seconds, starting after 10 ms, unless the saved bits allow being offline
	 * (0x4000). Wifi_Status_Bits bit 1 means the Wifi-down dialog has been raised. Losing Wifi
	 * raises the dialog and blocks web view touches; regaining it closes the dialog, restores
	 * touches and runs Check_Status.
	 */
	public class Wifi_Monitor
	{
		private int Wifi_Status_Bits = 0;
		private boolean Wifi_Status_Flag;
		private MessageBox_Ret Msg_Dialog;
		private String Error_Message = "\n\n\n\nWaiting For Wifi To Re-Connect\n\n\n\n";
		private String Error_Title = "Wifi Disconnected";
		/**
		 * Field initialisers read preferences through the outer activity, so the monitor must be
		 * constructed from a live activity.
		 */
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		int Loaded_Status_Bits = settings.getInt("status_bits", 0);
		private Paddy_Timer_Go WiFi_PTG = new Paddy_Timer_Go()
		{
			@Override
			public void Go()
			{
				Loaded_Status_Bits = settings.getInt("status_bits", 0);
				if ((Loaded_Status_Bits & 0x4000) != 0x4000)
				{
					Wifi_Status_Flag = Is_Wifi_Connected();
					if ((Wifi_Status_Bits & 1) == 1)
					{
						if (Wifi_Status_Flag == true)
						{
							Paddy_Utils.Log_d("Paddy", "Wifi_Monitor.Paddy_Timer_Go.Go() Hiding Wifi Down Dialog");
							Msg_Dialog.Clear();
							WebView_Main.Ignore_Touching_Flag = false;
							Wifi_Status_Bits = 0;
							Check_Status(null, CHECK_STATUS_SOURCE.WIFI_MONITOR);
						}
					}
					if ((Wifi_Status_Bits & 1) == 0)
					{
						if (Wifi_Status_Flag == false)
						{
							// While the PIN panel is up, no dialog is raised; a toast appears
							// instead if there is no connection at all.
							if ((Loaded_Status_Bits & 0x4000) == 0 && Pin_Exit_Button.isShown() == false)
							{
								Paddy_Utils.Log_d("Paddy", "Wifi_Monitor.Paddy_Timer_Go.Go() Showing Wifi Down Dialog");
								Wifi_Status_Bits = 1;
								// DISPLAY Error
								WebView_Main.Ignore_Touching_Flag = true;
								if (Msg_Dialog == null)
								{
									Show_Message_Box(Error_Message, Error_Title);
								}
								else if (Msg_Dialog.Cleared_Flag == true)
								{
									Show_Message_Box(Error_Message, Error_Title);
								}
							} else 
							{
								Paddy_Utils.Log_d("Wifi_monitor", "Check Is_Online()");
								if (Is_Online() == false)
								{
									Paddy_Utils.Log_d("Wifi_monitor", "Show Toast");
									Toast.makeText(that, "No Internet Connectivity Detected", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
					if (Wifi_Status_Flag == true)
					{
					}
				}
			}
		};
		private Paddy_Timer Wifi_Monitor_Timer;

		Wifi_Monitor()
		{
			Wifi_Monitor_Timer = new Paddy_Timer(WiFi_PTG, 10, 10000);
			Wifi_Monitor_Timer.Set_Tag("Wifi_Monitor_Timer");
		}
		
		public void All_Done()
		{
			Wifi_Monitor_Timer.All_Done();
		}

		/**
		 * Builds a dialog that cannot be cancelled. Its Ok button closes it, restores touches and
		 * zeroes the in-memory Status_Bits, so the next check-in re-saves the server value.
		 * Wifi_Status_Bits stays 1, so the dialog does not return until Wifi reconnects and drops
		 * again.
		 */
		private void Show_Message_Box(String msg, String Title)
		{
			Paddy_Utils.Log_d("Paddy", "MessageBox: " + msg + " " + that.hashCode());
			AlertDialog.Builder builder = new AlertDialog.Builder(that);
			builder.setCancelable(false);
			builder.setTitle(Title);
			builder.setIcon(android.R.drawable.ic_delete);
			builder.setMessage(msg);
			Loaded_Status_Bits = settings.getInt("status_bits", 0);
			builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Paddy_Utils.Log_d("Paddy", "Cancel Button - Wifi Down Dialog");
					Msg_Dialog.Clear(); 
					WebView_Main.Ignore_Touching_Flag = false;
					Status_Bits = 0;
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) {
					Paddy_Utils.Log_d("Paddy", "Cancel Wifi Down Dialog");
					if (Msg_Dialog != null)
					{
						Msg_Dialog.Cleared_Flag = true;
					}
					Status_Bits = 0;
					WebView_Main.Ignore_Touching_Flag = false;
				} 
			});
			try
			{
				// A delay of 0 gives no auto-close timer; the dialog stays up until reconnect or
				// Ok.
				Msg_Dialog = new MessageBox_Ret(builder.show(), 0);
				MsgBox_Ret.put(Msg_Dialog.hashCode(), Msg_Dialog);
			} catch (Exception E)
			{
				Paddy_Utils.Log_d("Paddy", "MessageBox() " + E.toString());
			}
		}

	}

	/**
	 * Reads the Wifi MAC. When the platform reports the fixed "02:00:00:00:00:00" value, it falls
	 * back to reading the wlan0 interface; null is returned on any exception.
	 */
	private String Get_Wifi_Mac()
	{
		String Ret_Str = "";
		try
		{
			WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInf = wifiMan.getConnectionInfo();
			Ret_Str = wifiInf.getMacAddress().trim();
			Paddy_Utils.Log_it("Get_Wifi_Mac() MAC Addr = " + Ret_Str);
			if (Ret_Str.contentEquals("02:00:00:00:00:00"))
			{
				Paddy_Utils.Log_it("Alt MAC Addr Needed.");
				Ret_Str = getMacAddr();
				Paddy_Utils.Log_it("Alt MAC Addr Returned = " + Ret_Str);
			}
		} catch (Exception E)
		{
			Ret_Str = null;
		}
		return Ret_Str;
	}
	
	/**
	 * Formats wlan0's hardware address as lower-case, two-digit hex pairs joined by colons.
	 * Example: bytes 0x0A and 0xFF give "0a:ff". A null address gives an empty string, and a
	 * missing interface or an error gives the fixed fallback.
	 */
	public static String getMacAddr() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0")) continue;
	
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return ""; 
				}
	
				StringBuilder Mac_Str = new StringBuilder();
				for (byte b : macBytes) {
					String Tmp_Hex = Integer.toHexString(b & 0xFF);
					if (Tmp_Hex.length() < 2)
					{
						Tmp_Hex = "0" + Tmp_Hex;
					}
					Mac_Str.append(Tmp_Hex + ":");
				}
	
				if (Mac_Str.length() > 0) {
					Mac_Str.deleteCharAt(Mac_Str.length() - 1);
				}
				return Mac_Str.toString();
			}
		} catch (Exception ex) {
			Paddy_Utils.Log_it("getMacAddr() Exception: " + ex.getMessage());
		} 
		return "02:00:00:00:00:00";
	}

	/**
	 * Any exception, including a null active network, counts as offline.
	 */
	private static Boolean Is_Online()
	{
		Boolean Is_Online_Flag = false;
		try
		{
			ConnectivityManager Conn_Man = (ConnectivityManager) that.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo ni = Conn_Man.getActiveNetworkInfo();
			Is_Online_Flag = ni.isConnected();
		} catch (Exception Ex)
		{
		} 
		return Is_Online_Flag;
	}

	/**
	 * Returns true only with a valid network id and a COMPLETED supplicant. As a side effect it
	 * caches BSSID, SSID, Rssi, hex IP and a poll timestamp in the application maps, where
	 * Check_For_Kiosk reads them.
	 */
	private Boolean Is_Wifi_Connected()
	{
		WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInf = wifiMan.getConnectionInfo();
		Boolean Is_Connected_Flag = false;
		Main_App.All_Nums.put("WIFI_UPDATE", (int)System.currentTimeMillis());
		
		// DISABLED - NETWORK_IDs are invalid
		if (wifiInf.getNetworkId() < 0)
		{
			Is_Connected_Flag = false;
		}
		else
		{
			Main_App.All_Strings.put("BSSID",wifiInf.getBSSID());
			Main_App.All_Strings.put("SSID",wifiInf.getSSID());
			Main_App.All_Nums.put("Rssi",wifiInf.getRssi());
			Main_App.All_Strings.put("IpAddress", Integer.toHexString(wifiInf.getIpAddress()));
			Main_App.All_Nums.put("WIFI_UPDATE", (int)System.currentTimeMillis());				
			if ((wifiInf.getSupplicantState()) == SupplicantState.COMPLETED)
			{
				Is_Connected_Flag = true;
			}
			else
			{
				Is_Connected_Flag = false;
			} 
		}
		return Is_Connected_Flag;
	}

	/**
	 * Builds a readable IP and MAC line, with the MAC in upper-case hex pairs joined by dashes
	 * (for example, 0x0A and 0x1B give "0A-1B"). Any exception replaces the result with the
	 * exception text.
	 */
	public String Get_Network_Settings()
	{
		String Return_Data = "";
		try
		{
			InetAddress ip = InetAddress.getLocalHost();
			System.out.println("Current IP address : " + ip.getHostAddress());
			Return_Data += "Current IP address : " + ip.getHostAddress();

			NetworkInterface network = NetworkInterface.getByInetAddress(ip);

			byte[] mac = network.getHardwareAddress();

			System.out.print("Current MAC address : ");
			Return_Data += "Current MAC address : ";

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++)
			{
				sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
			}
			System.out.println(sb.toString());
			Return_Data += sb.toString();

		} catch (UnknownHostException e)
		{
			Return_Data = e.toString();
		} catch (SocketException e)
		{
			Return_Data = e.toString();
		} catch (Exception e)
		{
			Return_Data = e.toString();
		}
		return Return_Data;
	}

	/**
	 * Posts the Wifi MAC, device id and version. A valid returned GUID and a non-negative status
	 * are saved to preferences only, and Check_Status then reads them to pick the next screen. An
	 * invalid GUID or status shows a message and returns to the registration screen through
	 * Check_Status.
	 */
	private void Register()
	{
		List<NameValuePair> Posting_Fields = new ArrayList<NameValuePair>();

		Posting_Fields.add(new BasicNameValuePair("wifimac", Get_Wifi_Mac()));
		Paddy_Utils.Log_it("wifimac = " + Posting_Fields.get(0).getValue());
		Posting_Fields.add(new BasicNameValuePair("UID", getDeviceId(that.getBaseContext())));
		Posting_Fields.add(new BasicNameValuePair("VER", MKIOSK_VERSION_GUID));
		Paddy_Posting_Data PPD = new Paddy_Posting_Data(MKIOSK_URL + "remote/register.asp", Posting_Fields);

		PPD.Callback = new Paddy_Callback()
		{
			@Override
			public void Go(String Returned_Data)
			{
				ConcurrentHashMap<String, String> Ret_Vars = Paddy_Utils.Parse_Return(Returned_Data);
				if (ProgressBar1.getVisibility() != View.GONE)
				{
					ProgressBar1.setVisibility(View.GONE);
				}
				if (Ret_Vars.containsKey("guid"))
				{
					// Make sure its a Guid structure
					if (!Paddy_Utils.isGuid(Ret_Vars.get("guid")))
					{
						MessageBox("Registration Failed. Please Try Again.");
						Check_Status(null, CHECK_STATUS_SOURCE.REGISTER1); // Kick off next step
						return;
					}
					Save_Settings("tablet_guid", Ret_Vars.get("guid"));
					Tablet_Guid = Ret_Vars.get("guid");
				}
				if (Ret_Vars.containsKey("status"))
				{
					int Settings_Bits = Integer.parseInt(Ret_Vars.get("status"));
					if (Settings_Bits < 0)
					{
						MessageBox("Status Is Invalid " + Settings_Bits);
						Check_Status(null, CHECK_STATUS_SOURCE.REGISTER2); // Kick off next step
						return;
					} else
					{
						Save_Settings("status_bits", Settings_Bits);
					}
				}
				if (Ret_Vars.containsKey("msg") && Ret_Vars.get("msg").length() > 0)
				{
					MessageBox(Ret_Vars.get("msg"), 5000); // 5 sec msgbox
				}
				Ret_Vars.clear();
				Check_Status(null, CHECK_STATUS_SOURCE.REGISTER3); // Kick off next step
				System.gc();
			}

			@Override
			public void Error(String Returned_Data)
			{
				if (ProgressBar1.getVisibility() != View.GONE)
				{
					ProgressBar1.setVisibility(View.GONE);
				}
				MessageBox("Error: " + Returned_Data);
				Check_Status(null, CHECK_STATUS_SOURCE.REGISTER4); // Kick off next step
			}
		};
		// Start thread to perform all of the Posting in the Background.
		PPD.PostIt();
	}

	/**
	 * Copies saved status bits and GUID into fields; a missing key gives 0 or an empty string.
	 */
	private boolean Load_Settings()
	{
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		Status_Bits = settings.getInt("status_bits", 0);
		Tablet_Guid = settings.getString("tablet_guid", "");
		return true;
	}

	private boolean Save_Settings(String SS_Key, String SS_Value)
	{
		// Only save when there is a difference.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// The default adds "Notamatch" to the new value, so a missing key never equals it.
		// Example: with the key absent and value "ABC", the default "ABCNotamatch" differs, so the
		// value is written.
		if (!SS_Value.equals(settings.getString(SS_Key, SS_Value+"Notamatch")))
		{
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(SS_Key, SS_Value);
			editor.commit();
			Paddy_Utils.Log_d("Paddy", "Save_Settings() Committed " + SS_Key);
		}
		else
		{
			Paddy_Utils.Log_d("Paddy", "Save_Settings() Update Skipped " + SS_Key);
		}
		return true;
	}

	/**
	 * Always writes, using a synchronous commit, so the next Check_Status read sees the value.
	 */
	private boolean Save_Settings(String SS_Key, int SS_Value)
	{
		// Save preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(SS_Key, SS_Value);
		editor.commit();
		Paddy_Utils.Log_d("Paddy", "Save_Settings() Committed " + SS_Key + " = " + SS_Value);
		return true;
	}

	/**
	 * Go receives the response body on success, and Error receives the exception text on failure.
	 */
	interface Paddy_Callback
	{
		void Go(String Returned_Data);

		void Error(String Returned_Data);
	};

	/**
	 * Holds one form post and its result. PostIt runs it on an AsyncTask, and Done reports to
	 * Callback on the UI thread. Callback must be set before PostIt; if neither flag is set, Done
	 * calls nothing.
	 */
	class Paddy_Posting_Data
	{
		public String				Posting_Url;
		public List<NameValuePair>	Posting_List	= new ArrayList<NameValuePair>(1);
		public String				Returned_Data	= "";
		public String				Returned_Error	= "";
		public Paddy_Callback		Callback;
		public Boolean		Post_Complete_Flag	= false;
		public Boolean		Post_Error_Flag	= false;

		Paddy_Posting_Data()
		{
			Posting_Url = "";
			Posting_List = new ArrayList<NameValuePair>(1);
		}

		Paddy_Posting_Data(String Posting_Url)
		{
			this.Posting_Url = Posting_Url;
			Posting_List = new ArrayList<NameValuePair>(1);
		}

		Paddy_Posting_Data(String Posting_Url, List<NameValuePair> Posting_List)
		{
			this.Posting_Url = Posting_Url;
			if (Posting_List != null)
			{
				this.Posting_List = Posting_List;
			}
		}

		public void PostIt()
		{
			new Paddy_Call_Home().execute(this);
		}

		public void Done()
		{
			if (Post_Error_Flag)
			{
				Callback.Error(Returned_Error);
			} else if (Post_Complete_Flag)
			{
				Callback.Go(Returned_Data);
			}
		}

		private class Paddy_Call_Home extends AsyncTask<Paddy_Posting_Data, Void, Paddy_Posting_Data>
		{
			private HttpClient	http_client;
			private HttpPost	http_post;

			/**
			 * Posts the fields URL-encoded as UTF-8. BasicResponseHandler returns the body for 2xx
			 * replies and throws otherwise, which routes non-2xx replies to the error path. The
			 * connection manager is always shut down afterwards.
			 */
			protected Paddy_Posting_Data doInBackground(Paddy_Posting_Data... Data_To_Post)
			{
				try
				{
					http_client = new DefaultHttpClient();
					http_post = new HttpPost(Data_To_Post[0].Posting_Url);
					http_client.getParams().setParameter("http.useragent", "Mobile Kiosk " + PACKAGE_VERSION_NAME);
					try
					{
						http_post.setEntity(new UrlEncodedFormEntity(Data_To_Post[0].Posting_List, "UTF-8"));
						// Create a response handler
						ResponseHandler<String> Resp_Handler = new BasicResponseHandler();
						Data_To_Post[0].Returned_Data = http_client.execute(http_post, Resp_Handler);
						Data_To_Post[0].Post_Complete_Flag = true;
						return Data_To_Post[0];
					} catch (ClientProtocolException e)
					{ 
						Data_To_Post[0].Post_Error_Flag = true;
						Data_To_Post[0].Returned_Error = e.toString();
						return Data_To_Post[0];
					} catch (IOException e)
					{ 
						Data_To_Post[0].Post_Error_Flag = true;
						Data_To_Post[0].Returned_Error = e.toString();
						return Data_To_Post[0];
					} finally
					{
						http_client.getConnectionManager().shutdown();
					}
				} catch (Exception e)
				{ 
					Data_To_Post[0].Post_Error_Flag = true;
					Data_To_Post[0].Returned_Error = e.toString();
					return Data_To_Post[0];
				}
			}

			/**
			 * Runs on the UI thread, so callbacks may touch views directly.
			 */
			protected void onPostExecute(Paddy_Posting_Data PPD_Done)
			{
				PPD_Done.Done();
			}
		}
	}

	/**
	 * Shows the display rotation name and pixel size in the status text.
	 */
	public void Display_Current_Data()
	{
		String Dir_name = "Unknown";

		int Orientation = Paddy_Display.getRotation();
		switch (Orientation) {
		case Surface.ROTATION_0:
			Dir_name = "Regular Portrait";
			break;
		case Surface.ROTATION_90:
			Dir_name = "Regular Landscape";
			break;
		case Surface.ROTATION_180:
			Dir_name = "Upside-Down Portrait";
			break;
		case Surface.ROTATION_270:
			Dir_name = "Upside-Down Landscape";
			break;

		}
		Point outSize = new Point();
		Paddy_Display.getSize(outSize);
		Dir_name += "\n x = " + outSize.x + ", Y = " + outSize.y;
		TextView1.setText("Current Rotation: \n " + Dir_name);

	}

	/**
	 * Sets the destroyed flag first so queued ticks stop calling Check_Status. It closes all
	 * tracked dialogs, cleans the web view, and stops the cleanup timer and Wifi monitor.
	 * Application-level timers are left for the next instance to replace. Exceptions are caught so
	 * that super.onDestroy always runs.
	 */
	@Override
	public void onDestroy()
	{
		OnDestroyed_Flag = true;
		Paddy_Utils.Log_d("Paddy", "onDestroy()");
		try
		{
			MsgBox_Ret_Cleanup(true);
			WebView_Main.Cleanup_Me();
			Paddy_Cleanup_Timer.All_Done();
			Wifi_Watcher.All_Done();
		} catch (Exception E)
		{
			Paddy_Utils.Log_d("Paddy", "onDestroy() Exception: " + E.toString());
		} catch (Throwable T)
		{
			Paddy_Utils.Log_d("Paddy", "onDestroy() Throwable: " + T.toString());
		}

		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		// Pairs with the increment in onPause; returning to the snapshot taken at update start
		// clears the running flag.
		Background_Thread_Pause_Counter--;
		Paddy_Utils.Log_d("Paddy", "onResume() " + Background_Thread_Pause_Counter);
		super.onResume();
		if (Background_Thread_Running)
		{
			if (Background_Thread_Pause_Current == Background_Thread_Pause_Counter)
			{
				Background_Thread_Running = false;
			}
		}
		Paddy_Utils.Hide_SystemBar(Status_Bits); 
	}

	@Override
	public void onPause()
	{
		Background_Thread_Pause_Counter++;
		Paddy_Utils.Log_d("Paddy", "onPause() " + Background_Thread_Pause_Counter);
		// Hides the exit button while the activity is in the background.
		Exit_Button.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Paddy_Utils.Log_it("onStop()");

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle Saved_State)
	{
		Paddy_Utils.Log_d("Paddy", "onSaveInstanceState " + Loop_Counter + " Background_Thread_Running = " + Background_Thread_Running);
		super.onSaveInstanceState(Saved_State);
		// Advances and saves the loop counter and the update-running flag for the next instance.
		Loop_Counter++;
		Saved_State.putInt("Loop_Count", Loop_Counter);
		Saved_State.putBoolean("Background_Thread_Running", Background_Thread_Running);
	}

	@Override
	public void onRestoreInstanceState(Bundle Saved_State)
	{
		Paddy_Utils.Log_d("Paddy", "onRestoreInstanceState " + Loop_Counter + " Background_Thread_Running = " + Background_Thread_Running);
		super.onRestoreInstanceState(Saved_State);
		if (Saved_State != null)
		{
			Loop_Counter = Saved_State.getInt("Loop_Count");
			Loop_Counter++;
		}
		// A restored instance starts with version 0, so -2 guarantees that the next ready pass
		// reloads the kiosk.
		Tablet_Version_Last_Num = -2;
		Background_Thread_Running = Saved_State.getBoolean("Background_Thread_Running");
	}

	/**
	 * Non-forced exit: the PIN check applies when it is required.
	 */
	public void Exit_Button(View x)
	{
		Paddy_Utils.Log_it("Exit_Button() View Only.");
		Exit_Button(x, false);
	}
	@Override
	protected void onActivityResult(int Request_Code, int Result_Code, Intent Result_Data)
	{
		Paddy_Utils.Log_d("Paddy", "onActivityResult(" + Request_Code + "," + Result_Code + ") ");
		switch (Request_Code)
		{
		// 123 is the request code used for Management_Activity; its result 555 closes this
		// activity as well.
		case 123:
			if (Result_Code == 555)
			{
				finish();
			}
			break;
		default: 
			break;
		}
	}

	/**
	 * Unless forced, saved bits that include 0x1003 (ready and PIN required) open the PIN panel
	 * instead. Example: 0x1003 asks for the PIN, while 0x0003 goes straight on. Any failure shows
	 * a brief message.
	 */
	public void Exit_Button(View x, boolean Force_Exit_Flag)
	{
		Paddy_Utils.Log_it("Exit_Button() Force_Exit_Flag = " + Force_Exit_Flag);
		try
		{
			Paddy_Utils.Log_it("Exit_Button()  Main_App.Main_Display_Mode = " + Main_App.Main_Display_Mode.get(false).toString());
			if (Force_Exit_Flag == false)
			{
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				int Loaded_Status_Bits = settings.getInt("status_bits", 0);
				if ((Loaded_Status_Bits & 0x1003) == 0x1003) 
				{
					Exit_Button.setVisibility(View.GONE);
					Exit_Pin_Check(true, Loaded_Status_Bits);
					return;
				}
			}

			Paddy_Utils.Show_SystemBar(Status_Bits);
			if (Force_Exit_Flag == false && Force_Exit_Flag)
			{
				PackageManager pm = getPackageManager();
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				List<ResolveInfo> lst = pm.queryIntentActivities(i, 0);
				if (lst != null)
				{
					for (ResolveInfo resolveInfo : lst)
					{
						try
						{
							Intent home = new Intent(Intent.ACTION_MAIN);
							home.addCategory(Intent.CATEGORY_HOME);
							home.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
							startActivity(home);
							return;
						} catch (Throwable t)
						{
							t.printStackTrace();
						}
					}
					return;
				}
			} else
			{ // Paddy Exit
				// Opens the management screen with the app version, GUID and Wifi MAC, and waits
				// for its result under request code 123.
				Intent M_Manager = new Intent(this, Management_Activity.class);
				M_Manager.putExtra(MKIOSK_VERSION_MSG, getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				Paddy_Utils.Log_d("Paddy", "Exit_Button() Tablet_Guid = " + Tablet_Guid);
				M_Manager.putExtra(MKIOSK_TABLET_GUID, Tablet_Guid);
				M_Manager.putExtra(MKIOSK_CURRENT_MAC, Get_Wifi_Mac());
				startActivityForResult(M_Manager, 123);
			}
		} catch (Exception X)
		{
			MessageBox("Exit_Button() " + X.getMessage(), 1500);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.paddy_, menu);
		return true;
	}

	/**
	 * Page alerts are logged and confirmed at once, with no dialog shown.
	 */
	private class Paddy_WebChromeClient extends WebChromeClient
	{

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			Paddy_Utils.Log_it("Alert() " + message);
			result.confirm();
			return true;
		}

	}

	private class Paddy_WebViewClient extends WebViewClient
	{
		/**
		 * Returning true blocks the navigation. Only URLs containing the kiosk host name, and
		 * javascript: URLs, are allowed to load.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Paddy_Utils.Log_it("shouldOverrideUrlLoading() " + url);
			if (url.contains("kioskhost.example") == false && url.startsWith("javascript:") == false)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Load_Kiosk fills the fields before installing the bridge. Only the annotated methods are
	 * exposed to page scripts on newer platform versions.
	 */
	final class Javascript_Interface
	{
		public boolean enablePreferencesMenu = false;
		public boolean modalIsVisible = false;
		public int versionCode = 0;
		public String urlForSharing = null;
		
		@JavascriptInterface
		public void setEnablePreferencesMenu()
		{
			this.enablePreferencesMenu = true;
		}

		public void setModalIsVisible(boolean modalIsVisible)
		{
			this.modalIsVisible = modalIsVisible;
		}

		@JavascriptInterface
		public int getVersionCode()
		{
			return versionCode;
		}

		public void setUrlForSharing(String newURL)
		{
			this.urlForSharing = newURL;
		}
		public void Call_Me(String Message)
		{
			Paddy_Utils.Log_d("Paddy","CALLME: " + Message);
		}
	}

}
