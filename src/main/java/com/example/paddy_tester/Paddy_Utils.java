/*
 * Static helpers for the kiosk: logging wrappers over Log.d and Log.e, root shell commands and UI
 * flags that hide or restore the system bars, a query-string parser and a GUID format check. Every
 * Log_ method ends in the three-argument Log_d, so changing that one method changes all logging.
 * Both system-bar methods act only when bit 0x2000 of their argument is set, and they run their
 * shell commands through su.
 */
package com.example.paddy_tester;

import android.os.Build;
import android.util.Log;
import android.view.View;

import java.util.concurrent.ConcurrentHashMap;

public final class Paddy_Utils
{
	// The system UI flags a rooted kiosk sets: bars hidden, the layout full screen behind them
	private static final int HIDDEN_BARS_UI_FLAGS = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	// Log_d (TAG, Message, [error flag - default false])
	
	public static void Log_d(String TAG,String Message)
	{
		// Main log wrapper
		// Default of false uses d (debug). Change this to True to switch to log as 'Error'
		
		Log_d(TAG,Message,false); // Default will use d
	}
	
	public static void Log_d(String TAG,String Message,boolean Error_Flag)
	{
		// Main log wrapper
		// This will use more specific TAGS than just Paddy
		
		if (Error_Flag)
		{
			Log.e(TAG, Message); // Used for errors
		}
		else
		{
			Log.d(TAG, Message); // Used for debugging 
		}		
	}
	
	public static void Log_it(String Message)
	{
		// Simple debug logging shortcut
		
		Log_d("Paddy",Message,false);  // For debug
	}
	
	public static void Log_Err(String Message)
	{
		// Common error logging
		Log_d("Paddy",Message,true);  // For errors
	}
	
	public static void Show_SystemBar(int Status_Bits)
	{
		// Re-show the 'normal' Android system navigation bar
		
		if ((Status_Bits & 0x2000) != 0) // Only when bit 0x2000 is set
		{
			// Standard interface display				
			try
			{
				// Starts the SystemUI service through am, with LD_LIBRARY_PATH set explicitly for
				// that command.
				String Full_Command = "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService";
				
				// Run with root permissions
				Process proc = Runtime.getRuntime().exec(new String[]{"su","-c",Full_Command});
				// waitFor blocks the calling thread until the root command exits; a failure to
				// launch su is caught and logged.
				proc.waitFor();
			}
			catch (Exception ex)
			{
				Log_Err(ex.getMessage());
			}
		}		
	}
	
	public static void Hide_SystemBar(int Status_Bits) 
	{
		// Main call to hide the system status bar.
		// Status_Bits is checked to see if we even need to
		// MASK = 0x2000
		
		if ((Status_Bits & 0x2000) == 0)
			Log_it("Hide_SystemBar() Skip Hide");
			
		else
		{
			try
			{
				Log_it("Hide_SystemBar() Step 1");
				// Every SDK at or above CUPCAKE sets "42", so "79" remains only below it, and the
				// ICE_CREAM_SANDWICH test never changes the outcome.
				String ProcID = "79";  //default id
	
				// Turn it off using the command
				if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		            ProcID="42";  //ice cream sandwich id				
	
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) 
		            ProcID="42";  //cupcake and beyond id
				
				// 1) Run the system command to hide the systemui package statusbar
				Process proc = Runtime.getRuntime().exec(new String[]{"su","-c","service call activity " + ProcID + " s16 com.android.systemui"});
				proc.waitFor();
			}
			catch (Exception ex)
			{
				Log_it("Hide_SystemBar() " + ex.toString());
			}

			// A separate try, so the UI flags are still applied when the shell step fails. A
			// failure here, such as the base layout view not being found, is only logged.
			try
			{
				Log_it("Hide_SystemBar() Step 2");
				// 2) Set the system UI visibility flags on the base kiosk layout
				Paddy_Activity.that.findViewById(R.id.Base_Kiosk_Layout).setSystemUiVisibility(HIDDEN_BARS_UI_FLAGS);
				
				Log_it("Hide_SystemBar() Step 3");
				// 3) Set the same flags on the window's decor view
				Paddy_Activity.that.getWindow().getDecorView().setSystemUiVisibility(HIDDEN_BARS_UI_FLAGS);
			}
			catch (Exception ex)
			{
				Log_it("Hide_SystemBar() " + ex.toString());
			}
		}
	}	

	/**
	 * Splits pairs on the first '=' and then the next '&': "a=1&b=2" gives a→1 and b→2. Text with
	 * no '=' is stored under Raw and ends parsing, so "a=1&junk" gives a→1 and Raw→"junk".
	 */
	public static ConcurrentHashMap<String, String> Parse_Return(String Raw_data)
	{
		// The getvars come in as one big string. This parses the vars into a quick hash
		// the data is in the format      Var1=var2&Var2=Var3&Var3=Var4&Var4=var5&Var5=var6

		String PU_Raw_Data = Raw_data.trim(); // Make a local/ safe copy. Should be able to run this on multi-threads
		ConcurrentHashMap<String, String> Return_Var_List = new ConcurrentHashMap<String, String>();

		int PU_Loop_Count = 0;
		int PU_Where;
		String PU_Name;
		String PU_Value;

		// At most 100 pairs are read and anything after them is dropped. A repeated name keeps its
		// last value, and "a=" stores an empty value.
		while (PU_Raw_Data.length() > 0 && PU_Loop_Count < 100) // Should never get this many.
		{
			PU_Loop_Count++;
			// Extract from the beginning up to the =
			PU_Where = PU_Raw_Data.indexOf("=");

			if (PU_Where == -1)  // Error out of string not found
			{
				Return_Var_List.put("Raw", PU_Raw_Data); // Jump the gun and get it in the list and exit
				PU_Raw_Data = "";
			}
			else
			{
				// Process the next var
				PU_Name = PU_Raw_Data.substring(0, PU_Where);              // Extract the name

				// A value may contain '=': in "a=x=y" the name is a and the value is x=y.
				PU_Raw_Data = PU_Raw_Data.substring(PU_Where + 1);  // Jump up to the var
				PU_Where = PU_Raw_Data.indexOf("&");                // Setup for next set of vars

				if (PU_Where == -1)
				{
					PU_Value = PU_Raw_Data;
					PU_Raw_Data = "";
				}
				else
				{
					PU_Value = PU_Raw_Data.substring(0, PU_Where);
					PU_Raw_Data = PU_Raw_Data.substring(PU_Where + 1);
				}

				Return_Var_List.put(PU_Name, PU_Value); // Store the raw var
			}
		}

		return Return_Var_List;
	}
	
	/**
	 * Accepts only the 38-character braced form, with dashes at positions 8, 13, 18 and 23 inside
	 * the braces and hex digits of either case elsewhere. The same text without braces fails on
	 * length.
	 */
	public static Boolean isGuid(String Guid)
	{
		Boolean i_result = true; // IsGuid
		String Working_Guid = Guid;

		// EX = {EEC2574B-A364-42FF-833C-B41542AC30F1}
		
		if (Guid.length() != 38)
			i_result = false;
		else if (Working_Guid.charAt(0) != '{')
			i_result = false;
		else if (Working_Guid.charAt(37) != '}')
			i_result = false;
		else
		{
			Working_Guid = Working_Guid.substring(1, 37); // Drop { and }
	
			byte Dash_Count = 0;
			// The last entry, 39, lies past the 36-character inner string, so it never matches; it
			// keeps Dashes[Dash_Count] in range after the fourth dash.
			byte Dashes[] = new byte[] { 8, 13, 18, 23, 39 }; // Dash positions in the main String
			
			for (int ig_t = 0; ig_t < Working_Guid.length(); ig_t++)
			{
				// Check each char
				// case sensative
	
				boolean ig_Char_Flag = false;
				int ig_Char_id = Working_Guid.charAt(ig_t);
	
				if (ig_t == Dashes[Dash_Count]) {
					if (ig_Char_id != '-')
					{
						i_result = false;
						break;
					}
					else {
						Dash_Count += 1; // Set up for next one
					}
				}
				else
				{
					if (ig_Char_id >= '0' && ig_Char_id <= '9')	ig_Char_Flag = true;
					if (ig_Char_id >= 'A' && ig_Char_id <= 'F')	ig_Char_Flag = true;
					if (ig_Char_id >= 'a' && ig_Char_id <= 'f')	ig_Char_Flag = true;
					
					if (!ig_Char_Flag) {
						i_result = false;
						break;
					}
				}
			}
	
			if (Dash_Count != 4)
				i_result = false;
		}
		
		return i_result;
	}
}
