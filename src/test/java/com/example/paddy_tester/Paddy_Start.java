/*
 * Runs the app interactively, outside the tests. The activity built from the launcher intent
 * becomes the bottom of a stack of activity controllers. Each round advances the main looper,
 * follows the activities the app started or finished, prints a text picture of the top screen when
 * it has changed, and applies at most one input command. Activities started in the app's own
 * package are built and pushed. A finishing top is popped and destroyed, its result is handed to
 * the one beneath, and that one is resumed.
 */
package com.example.paddy_tester;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part of a start (run by start.sh, not by the tests): launches the app from its
 * manifest's launcher entry, keeps the main looper running in real time for -Dseconds, prints
 * what the screen shows whenever it changes, starts the app's own activities and hands their
 * results back. Lines on standard input are a person's input: click ID, type ID TEXT,
 * tap X Y (on the kiosk page), ok, cancel, wifi on|off, sleep SECONDS (before the next line), quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Paddy_Start
{
	/**
	 * The top of the deque is the screen on show. The launched activity sits at the bottom, and
	 * the run ends once it has been popped.
	 */
	private final Deque<ActivityController<? extends Activity>> Screens = new ArrayDeque<>();
	private String Last_Shown = "";
	/**
	 * Holds the wall-clock time before which no input line is read; the sleep command sets it.
	 */
	private long Input_Paused_Until = 0;

	@Test
	@SuppressWarnings("unchecked")
	public void Run() throws Exception
	{
		Paddy_Test_Base.Wifi(true);
		Intent Launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName() + ", launching " + Launch.getComponent().getClassName());
		Screens.push(Robolectric.buildActivity((Class<Activity>) Class.forName(Launch.getComponent().getClassName()), Launch).setup());

		BufferedReader Input = new BufferedReader(new InputStreamReader(System.in));
		// The -Dseconds system property, 60 by default, bounds the run in real time.
		long End = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
		while (System.currentTimeMillis() < End && !Screens.isEmpty())
		{
			// Each round advances the looper by 100 ms of virtual time and then sleeps 100 ms of
			// real time, keeping the two roughly in step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Follow_Activities();
			Print_Screen();
			// Input.ready() keeps the loop from blocking when no line is waiting. Splitting with a
			// limit of 3 keeps spaces inside the TEXT of a type command. A false from Command ends
			// the loop.
			if (System.currentTimeMillis() > Input_Paused_Until && Input.ready() && !Command(Input.readLine().trim().split(" ", 3)))
				break;
			Thread.sleep(100);
		}
		System.exit(0); // the app's own timer threads would keep running
	}

	private void Follow_Activities()
	{
		Intent Started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (Started != null && Started.getComponent() != null && Started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
		{
			try
			{
				@SuppressWarnings("unchecked")
				Class<Activity> Next = (Class<Activity>) Class.forName(Started.getComponent().getClassName());
				// A start of the class that is already on top is not pushed, so the app restarting
				// its own screen does not stack a second copy.
				if (!Next.isInstance(Screens.peek().get()))
				{
					Screens.peek().pause();
					Screens.push(Robolectric.buildActivity(Next, Started).setup());
				}
			}
			catch (ClassNotFoundException Ex)
			{
				System.out.println("No such activity: " + Started);
			}
		}
		else if (Started != null)
			System.out.println("Started: " + Started);

		if (Screens.peek().get().isFinishing())
		{
			ActivityController<? extends Activity> Done = Screens.pop();
			System.out.println(Done.get().getClass().getSimpleName() + " finished with result " + shadowOf(Done.get()).getResultCode());
			Done.pause().stop().destroy();
			if (!Screens.isEmpty())
			{
				// The result goes back with the finished activity's own start intent, as the
				// activity below had started it.
				shadowOf(Screens.peek().get()).receiveResult(Done.getIntent(), shadowOf(Done.get()).getResultCode(), shadowOf(Done.get()).getResultIntent());
				Screens.peek().resume();
			}
		}
	}

	private void Print_Screen()
	{
		if (Screens.isEmpty())
			return;
		StringBuilder Out = new StringBuilder("== " + Screens.peek().get().getClass().getSimpleName());
		Describe(Screens.peek().get().getWindow().getDecorView(), Out);
		Dialog Open = ShadowDialog.getLatestDialog();
		if (Open != null && Open.isShowing())
		{
			TextView Message = Open.findViewById(android.R.id.message);
			// A dialog with no standard message view is printed by its toString.
			Out.append("\n  dialog: ").append(Message == null ? Open : Message.getText().toString().trim().replace('\n', ' '));
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			Out.append("\n  toast: ").append(ShadowToast.getTextOfLatestToast());
		// Only changes are printed, which keeps the output readable at ten rounds a second.
		if (!Out.toString().equals(Last_Shown))
		{
			Last_Shown = Out.toString();
			System.out.println(Last_Shown);
		}
	}

	private static void Describe(View Item, StringBuilder Out)
	{
		// A view that is not visible is skipped together with all of its children.
		if (Item.getVisibility() != View.VISIBLE)
			return;
		// Only ids in the app's 0x7f resource package get a name. Views with framework ids or no
		// id are not printed, but their children still are.
		String Name = Item.getId() > 0 && (Item.getId() >>> 24) == 0x7f ? Item.getResources().getResourceEntryName(Item.getId()) : null;
		// Button and EditText are tested before the plain TextView case because both are TextView
		// subclasses.
		if (Name != null && Item instanceof Paddy_Webview)
			Out.append("\n  ").append(Name).append(": ").append(shadowOf((Paddy_Webview) Item).getLastLoadedUrl());
		else if (Name != null && (Item instanceof Button || Item instanceof EditText))
			Out.append("\n  [").append(Name).append(": ").append(((TextView) Item).getText()).append("]");
		else if (Name != null && Item instanceof TextView)
			Out.append("\n  ").append(Name).append(": ").append(((TextView) Item).getText().toString().replace('\n', ' '));
		else if (Name != null && Name.equals("progressBar1"))
			Out.append("\n  (progress)");
		// The web view's own children are not walked; its loaded URL stands for its content.
		if (Item instanceof ViewGroup && !(Item instanceof Paddy_Webview))
			for (int Child = 0; Child < ((ViewGroup) Item).getChildCount(); Child++)
				Describe(((ViewGroup) Item).getChildAt(Child), Out);
	}

	private boolean Command(String[] Words)
	{
		Activity Shown = Screens.peek().get();
		System.out.println("> " + String.join(" ", Words));
		switch (Words[0])
		{
			case "click":
				// getIdentifier resolves the ID word as one of the app's id resource names.
				Shown.findViewById(Shown.getResources().getIdentifier(Words[1], "id", Shown.getPackageName())).performClick();
				break;
			case "type":
				((EditText) Shown.findViewById(Shown.getResources().getIdentifier(Words[1], "id", Shown.getPackageName()))).setText(Words.length > 2 ? Words[2] : "");
				break;
			case "tap":
				long Now = SystemClock.uptimeMillis();
				Shown.findViewById(R.id.WebView_Main).dispatchTouchEvent(MotionEvent.obtain(Now, Now, MotionEvent.ACTION_DOWN, Float.parseFloat(Words[1]), Float.parseFloat(Words[2]), 0));
				break;
			case "ok": // the positive button, or the only one (the Wi-Fi dialog's Ok)
			case "cancel":
				AlertDialog Open = (AlertDialog) ShadowDialog.getLatestDialog();
				Button Pressed = Open.getButton(AlertDialog.BUTTON_POSITIVE);
				// Ok falls back to the negative button when the dialog shows no positive one.
				if (Words[0].equals("cancel") || !Pressed.isShown())
					Pressed = Open.getButton(AlertDialog.BUTTON_NEGATIVE);
				Pressed.performClick();
				break;
			case "wifi":
				Paddy_Test_Base.Wifi(Words[1].equals("on"));
				break;
			case "sleep":
				Input_Paused_Until = System.currentTimeMillis() + 1000L * Integer.parseInt(Words[1]);
				break;
			case "quit":
				// This ends the main loop, and the run then exits.
				return false;
			default:
				System.out.println("Commands: click ID, type ID TEXT, tap X Y, ok, cancel, wifi on|off, sleep SECONDS, quit");
		}
		return true;
	}
}
