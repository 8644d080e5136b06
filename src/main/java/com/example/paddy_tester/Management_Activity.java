/*
 * Shows a management screen with the tablet's ID, version text, a network value and the Android
 * release. All but the release are read from extras of the launching intent, and the release comes
 * from Build. The button handlers either finish back to the caller, finish with result code 555,
 * or open the system Settings screen. Their single View parameter matches Android's onClick
 * handler signature, and nothing here registers listeners.
 */
package com.example.paddy_tester;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Management_Activity extends Activity 
{
	public Button Return_To_Kiosk_button;
	public Button Wifi_Setting_Button;
	public TextView UniqueID_Value;
	public TextView Version_Number_View;
	public TextView Android_Version_Value_View;
	public TextView Other_Data_Value_View;
	/**
	 * Kept from onCreate so that every display step reads its extras from the same launching
	 * intent.
	 */
	private Intent Return_Intent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managment_menu);
		
		Return_To_Kiosk_button = findViewById(R.id.Return_To_Kiosk_button);
		Wifi_Setting_Button = findViewById(R.id.Wifi_Setting_Button);
		UniqueID_Value = findViewById(R.id.UniqueID_Value);
		Version_Number_View = findViewById(R.id.Version_Number_View);
		Other_Data_Value_View = findViewById(R.id.Other_Data_Value_View);
		Android_Version_Value_View = findViewById(R.id.Android_Version_Value_View);

		Return_Intent = getIntent();
		Paddy_Utils.Log_d("Paddy","Management_Activity Started");
		Paddy_Utils.Log_d("Paddy","Management_Activity() Tablet_Guid = " + Return_Intent.getStringExtra(Paddy_Activity.MKIOSK_VERSION_GUID));
		Paddy_Utils.Log_d("Paddy","Management_Activity Version Num = " + Return_Intent.getStringExtra(Paddy_Activity.MKIOSK_VERSION_MSG));
		
		{// Set tablet ID
			String Tablet_Guid = Return_Intent.getStringExtra(Paddy_Activity.MKIOSK_TABLET_GUID);
			
			// Each brace is trimmed on its own, so "{AB12}" shows as "AB12", and an ID with only a
			// leading or only a trailing brace loses just that one.
			if (Tablet_Guid.startsWith("{")) Tablet_Guid = Tablet_Guid.substring(1); // Remove start {
			if (Tablet_Guid.endsWith("}")) Tablet_Guid = Tablet_Guid.substring(0,Tablet_Guid.length() - 1); // Remove end }
			
			UniqueID_Value.setText(Tablet_Guid);
		}
		
		{// Set version num
			Version_Number_View.setText(Return_Intent.getStringExtra(Paddy_Activity.MKIOSK_VERSION_MSG));
		}		

		// The MKIOSK_CURRENT_MAC extra is what fills the Other_Data view.
		Other_Data_Value_View.setText(Return_Intent.getStringExtra(Paddy_Activity.MKIOSK_CURRENT_MAC));

		Android_Version_Value_View.setText(Build.VERSION.RELEASE);
	}
	
	public void Total_Exit(View x)
	{
		// The caller receives 555 as the result code in onActivityResult, while Return_Clicked
		// leaves the default RESULT_CANCELED.
		setResult(555); // magic number to shut off all activity
		finish();
	}	
	
	public void Return_Clicked(View x)
	{
		finish(); // Just return to the kiosk
	}
	
	public void Launch_Settings(View x)
	{
		try
		{
	        Paddy_Utils.Log_d("Paddy","onClick Default"); 
	        // ACTION_SETTINGS opens the device's main Settings screen. No onActivityResult is
	        // defined here, so request code 0 is never read, and an exception such as no matching
	        // activity is logged instead of crashing.
	        Intent IntSetting = new Intent(android.provider.Settings.ACTION_SETTINGS); 
	        startActivityForResult(IntSetting, 0);
		} catch (Exception ex) {
	        Paddy_Utils.Log_d("Paddy","Launch_Settings() " + ex.getMessage()); 
		}
	}	
}
