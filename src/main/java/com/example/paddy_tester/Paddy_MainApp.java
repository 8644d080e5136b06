/*
 * Holds process-wide state for the kiosk: three timer slots, thread-safe maps of named strings and
 * numbers, a display mode and a Wi-Fi lock. onCreate seeds the orientation, a start count and two
 * Wi-Fi timestamps, then acquires a high-performance Wi-Fi lock. onConfigurationChanged keeps the
 * stored orientation current after each change.
 */
package com.example.paddy_tester;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;

import java.util.concurrent.ConcurrentHashMap;

public class Paddy_MainApp extends Application
{
	// Timers
	public Paddy_Activity.Paddy_Timer Paddy_Kiosk_Timer1;
	public Paddy_Activity.Paddy_Timer Paddy_PinCheck_Timer;
	public Paddy_Activity.Paddy_Timer Paddy_HB_Timer;

	// App-wide shared values
	public ConcurrentHashMap<String, String> All_Strings = new ConcurrentHashMap<String, String>();
	public ConcurrentHashMap<String, Integer> All_Nums = new ConcurrentHashMap<String, Integer>();
	/**
	 * Keyed by Boolean, so it holds at most two entries, one for each key value.
	 */
	public ConcurrentHashMap<Boolean, Paddy_Activity.DISPLAY_SCREEN> Main_Display_Mode = new ConcurrentHashMap<Boolean, Paddy_Activity.DISPLAY_SCREEN>();

	// Used for locking the wifi chip on
	public WifiManager.WifiLock Wifi_Lock;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Paddy_Utils.Log_it("MAIN_APP onConfigurationChanged   Was:" + All_Nums.get("orientation") + "  Is Now:" + newConfig.orientation + "  " + newConfig.toString());
		// Logs the old and new values first, then stores the orientation read back from resources.
		All_Nums.put("orientation", getResources().getConfiguration().orientation);
		
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		Paddy_Utils.Log_it("MAIN_APP onCreate");
		
		// Create app level vars
		All_Nums.put("orientation", getResources().getConfiguration().orientation);
		

		if (!All_Nums.containsKey("App_Starts"))
			All_Nums.put("App_Starts", 1);
		else
			All_Nums.put("App_Starts", All_Nums.get("App_Starts") + 1);
		
		// Both Wi-Fi timestamps start equal: the current time in milliseconds, cast to int.
		All_Nums.put("WIFI_LAST_UPDATE", (int) System.currentTimeMillis());
		All_Nums.put("WIFI_UPDATE", (int) System.currentTimeMillis());

		try
		{
			// A full high-performance lock keeps the Wi-Fi radio active while held. If creating or
			// acquiring it throws, the error is logged and Wi_Fi_Lock may be left unset.
			Wifi_Lock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "HIGH_PERF");

			Wifi_Lock.acquire();
		}
		catch (Exception ex)
		{
			Paddy_Utils.Log_Err("MAIN_APP onCreate() " + ex.toString());
		}
	}
	
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		Paddy_Utils.Log_Err("MAIN_APP onLowMemory()");
	}

	@Override
	public void onTerminate()
	{
		// This will not be called by the system
		Wifi_Lock.release();

		Paddy_Utils.Log_it("MAIN_APP onTerminate()");
		super.onTerminate();
	}
}
