// Stand-in for the web page renderer (Robolectric has none); registered in robolectric.properties.
package com.example.paddy_tester;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Stand-in for the web page renderer that Robolectric lacks: the page fills its view and records the touches it gets. */
@Implements(WebView.class)
public class Shadow_Page extends ShadowWebView
{
	/**
	 * Shared by every shadowed WebView because it is static; it holds one action name per event
	 * received, such as ACTION_DOWN, in arrival order.
	 */
	public static final List<String> Touches = new ArrayList<String>();

	@Implementation
	protected void onMeasure(int Width_Spec, int Height_Spec)
	{
		// Takes each spec's size whatever its mode, so the page fills the space offered: an
		// AT_MOST 480 width measures as 480. It goes through reflection because
		// setMeasuredDimension is not public on View.
		ReflectionHelpers.callInstanceMethod(View.class, realView, "setMeasuredDimension",
				ClassParameter.from(int.class, View.MeasureSpec.getSize(Width_Spec)),
				ClassParameter.from(int.class, View.MeasureSpec.getSize(Height_Spec)));
	}

	@Implementation
	protected boolean setFrame(int Left, int Top, int Right, int Bottom)
	{
		// Runs View's own setFrame, bypassing shadows, so the view keeps the bounds that layout
		// gives it.
		return Shadow.directlyOn(realView, View.class, "setFrame", ClassParameter.from(int.class, Left),
				ClassParameter.from(int.class, Top), ClassParameter.from(int.class, Right), ClassParameter.from(int.class, Bottom));
	}

	@Implementation(methodName = "onTouchEvent")
	protected boolean Page_Touch(MotionEvent Event)
	{
		Touches.add(MotionEvent.actionToString(Event.getAction()));
		// Returning true consumes the event, so the rest of the gesture keeps arriving here.
		return true;
	}

	@Implementation(methodName = "onHoverEvent")
	protected boolean Page_Hover(MotionEvent Event)
	{
		// Hover events land in the same list, for example ACTION_HOVER_MOVE.
		return Page_Touch(Event);
	}
}
