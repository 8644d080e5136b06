/*
 * Starts an app self-update. It checks connectivity, then hands the URL to a Paddy_Getter that
 * downloads and optionally installs the APK, using toasts built on this same context.
 * Use_Toast_Flag controls only the optional status toasts; the constructor's start toast and the
 * Getter's result toasts are shown regardless.
 */
package com.example.paddy_tester;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.Toast;

public class Paddy_Update 
{	
	/**
	 * True only when a non-null context was given; without it, Is_Online returns false.
	 */
	private boolean Have_Valid_Context_Flag = false;
	private boolean Use_Toast_Flag = false;
	private Paddy_Getter Download_Manager;
	private Context Main_Context;
	
	public Paddy_Update(Context Org_Context)
	{
		this(Org_Context,false);
	}

	public Paddy_Update(Context Org_Context,boolean Rest_Toasts)
	{
		try 
		{
			Main_Context = Org_Context;
			
			if (Main_Context != null)
			{
				Have_Valid_Context_Flag = true;
				// The optional toasts are enabled only with a non-null context, so a null context
				// forces them off.
				Use_Toast_Flag = Rest_Toasts;
			} 

			Paddy_Utils.Log_it("Paddy_Update() Created");		
			// Shown even when Use_Toast_Flag is false; any exception from building it is logged.
			Make_Some_Toast("Mobile Kiosk Update Started").show();
		} catch (Exception ex)
		{
			Paddy_Utils.Log_it("Paddy_Update() Create Exception " + ex.toString());
		}
	}

	public void Download_Update(String URL, Boolean Also_Install)
	{
		Paddy_Utils.Log_it("Paddy_Update() Download_Update " + URL + "  " + Also_Install);		
		
		if (Is_Online())
		{
			Paddy_Utils.Log_it("Paddy_Update() Download_Update Is_Online | Ready = " + Is_FS_Ready());
			
			if (Use_Toast_Flag)
			{
				Make_Some_Toast("App Update Started").show();
			}
			Paddy_Utils.Log_it("Paddy_Update() App Update Started");
	
			// A new Paddy_Getter is created per call, because an AsyncTask can be executed only
			// once. Progress is always shown on this path.
			Download_Manager = new Paddy_Getter(Main_Context, this , Also_Install , true);
			Download_Manager.execute(URL); // Runs the aSync code
		}
		else
		{
			Paddy_Utils.Log_it("Paddy_Update() App Update NOT ONLINE");
	
			if (Use_Toast_Flag)
			{
				Make_Some_Toast("App update failed. No internet connection available").show();
			}
		}		
	}

	public boolean Is_FS_Ready()
	{
		Paddy_Utils.Log_it("Paddy_Update() Is_FS_Ready() " + Environment.getExternalStorageState() + "  " + Environment.MEDIA_MOUNTED);
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	//--- Context Based Functions Below ---
	public boolean Is_Online()
	{
		// Are we connected to the internet?
        boolean result = false;
        
        if (Have_Valid_Context_Flag)
        {
	        try 
	        {
	        	ConnectivityManager cm = (ConnectivityManager) Main_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
	                
	                // With no active network, getActiveNetworkInfo returns null and the chained
	                // call throws, so result stays false.
	                result = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	        } catch (Exception ex)
	        {
	       	// We are assuming this means we are OFFLINE
	        }
        }
               
        return result;
	}
	
	/**
	 * Returns the toast unshown so callers can chain show(); the annotation silences the lint
	 * warning about that.
	 */
	@SuppressLint("ShowToast")
	public Toast Make_Some_Toast(String Text_Out)
	{
		return Toast.makeText(Main_Context,Text_Out,Toast.LENGTH_SHORT);
	}	
}
