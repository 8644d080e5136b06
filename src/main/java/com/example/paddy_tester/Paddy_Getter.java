/*
 * Downloads one file from a URL on a background thread to Mobile_Kiosk.apk in external storage,
 * optionally showing a horizontal progress dialog. It then reports through the owning
 * Paddy_Update's toasts and can open the package installer. AsyncTask fixes the order:
 * onPreExecute builds the dialog on the UI thread, and doInBackground streams the bytes and
 * publishes percentages. onProgressUpdate moves the dialog, and onPostExecute dismisses it and
 * sets Downloaded_Flag. Install_Update acts only once that flag is set, so calling it before a
 * successful download does nothing.
 */
package com.example.paddy_tester;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Paddy_Getter extends AsyncTask<String, Integer, String>
{
	// Class level const and vars
	private final String TAG = "Paddy";
	/**
	 * When true, onPostExecute starts the installer right after a successful download; otherwise
	 * the caller must call Install_Update later.
	 */
	private boolean Install_After_Download_Flag = true;
	/**
	 * Set only in onPostExecute on a non-"Error" result, and checked by Install_Update.
	 */
	private boolean Downloaded_Flag = false;
	/**
	 * Fixed at construction; when false, no dialog is created and both the progress and dismiss
	 * steps are skipped.
	 */
	private boolean Show_Progress_Flag = false;
	private Paddy_Update Updater;
	private ProgressDialog progressDialog;
	private Context Main_Context;

	/**
	 * The shorter constructors chain to the four-argument one, so installing and showing progress
	 * both default to true.
	 */
	public Paddy_Getter(Context context, Paddy_Update Update, boolean Install_After_Download)
	{
		this(context, Update, Install_After_Download, true); // Default to true
	}

	public Paddy_Getter(Context context, Paddy_Update Update)
	{
		this(context, Update, true); // Default to true
	}

	public Paddy_Getter(Context context, Paddy_Update Update, boolean Install_After_Download, boolean Show_Progress)
	{
		// Constructor with args.
		Main_Context = context;
		Install_After_Download_Flag = Install_After_Download;
		Show_Progress_Flag = Show_Progress;
		Updater = Update;

		if (Main_Context == null)
			Paddy_Utils.Log_it("Paddy_Getter Main_Context IS NULL");
	}

	private boolean Is_Online()
	{
		// Are we connected to the internet?
		boolean result = false;
		try
		{
			ConnectivityManager Conn_man = (ConnectivityManager) Main_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// With no active network, getActiveNetworkInfo returns null and the chained call
			// throws; the catch then leaves result false, as it also does for a null Main_Context.
			result = Conn_man.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch (Exception ex)
		{
			// We are assuming this means we are OFFLINE
		}
		return result;
	}

	@Override
	protected String doInBackground(String... String_Url)
	{
		// String_Url = URL to be downloaded from
		// Return should be: Error = No download. Finished = okay
		// The return value will be passed to PostExecute via the
		// processing steps.
		// This runs on a separate thread
		
		if (Is_Online())
		{
			try
			{
				// Only the first argument is used. The URL is opened twice: once on the connection
				// for its length and once through openStream for the bytes.
				URL url = new URL(String_Url[0]);
				URLConnection connection = url.openConnection();
				connection.connect();

				int File_Length = connection.getContentLength();

				// Try-with-resources closes both streams on success or on IOException, and each
				// run overwrites the same target file.
				try (InputStream Input_Stream = new BufferedInputStream(url.openStream());
					OutputStream Output_Stream = new FileOutputStream(Environment.getExternalStorageDirectory().getPath() + "/Mobile_Kiosk.apk"))
				{
					byte Data_In[] = new byte[1024];

					long Total_Size = 0;
					int Byte_Count;

					while ((Byte_Count = Input_Stream.read(Data_In)) != -1)
					{
						Total_Size += Byte_Count;
						// Progress is the percentage read so far: 512 bytes of a 2048-byte file
						// gives 512*100/2048 = 25. Total_Size is a long, so multiplying by 100
						// does not overflow int on large files.
						publishProgress((int) (Total_Size * 100 / File_Length));
						Output_Stream.write(Data_In, 0, Byte_Count);
					}

					Output_Stream.flush();
				}
				// onPostExecute treats any string other than "Error" as success.
				return "Finished";
			}
			catch (IOException ex)
			{
				Log.e(TAG, "There was an IOException when downloading the update file" + ex.toString());

				return "Error";
			}
		}
		return "Error"; // offline: nothing was downloaded
	}

	@Override
	protected void onProgressUpdate(Integer... changed)
	{
		// This runs on the main ui processor
		// ProgressDialog is a part of the ui and needs to run here.
		// This will update the progress dialog as the other thread downloads
		
		if (Show_Progress_Flag)
			progressDialog.setProgress(changed[0]);
	}

	@Override
	protected void onPreExecute()
	{
		// This runs on the main thread before the download thread starts.
		// Set up the progress dialog and show it.

		Paddy_Utils.Log_it("Paddy_Getter() onPreExecute");

		if (Main_Context == null)
			Paddy_Utils.Log_it("Paddy_Getter onPreExecute Main_Context IS NULL");

		try {
			// setCancelable(false) stops back presses from closing the dialog mid-download. Any
			// exception while building or showing it is logged, and the task still runs.
			if (Show_Progress_Flag)
			{
				progressDialog = new ProgressDialog(Main_Context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage("Downloading ...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}catch (Exception e) {
			Paddy_Utils.Log_it("Paddy_Getter() onPreExecute Exception: " + e.toString());
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		// This will run on the UI thread.
		// The result will confirm that the thread was intact and was able to
		// download okay. It can relay notifications to the rest of the program
		Paddy_Utils.Log_it("Paddy_Getter() onPostExecute() " + result);

		if (Show_Progress_Flag)
			progressDialog.dismiss();
		
		// Compared by value: "Error" shows a failure toast, and anything else marks the download
		// done and may start the install.
		if (result.equals("Error"))
			Updater.Make_Some_Toast("Error Downloading Update").show();
		else
		{
			Updater.Make_Some_Toast("Downloaded Update").show();
			Downloaded_Flag = true;
			
			if (Install_After_Download_Flag)
				Install_Update();
		}
	}

	public void Install_Update()
	{
		Paddy_Utils.Log_it("Paddy_Getter() Install_Update() " + Downloaded_Flag);
		
		if (Downloaded_Flag)
		{
			// Must match the path that doInBackground wrote to.
			String filepath = Environment.getExternalStorageDirectory().getPath() + "/Mobile_Kiosk.apk";
	
			// A file Uri with the APK MIME type asks the system to open the package installer.
			// NEW_TASK lets this start from a context that may not be an activity.
			Uri fileLoc = Uri.fromFile(new File(filepath));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(fileLoc, "application/vnd.android.package-archive");
			Main_Context.startActivity(intent);
		}
	}
}
