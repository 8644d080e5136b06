package com.example.paddy_tester;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Paddy_Webview extends WebView {
	public Context View_Context;

    public enum LOADING_STATUS {INIT, LOADING, ERROR_LOADING, LOADED}

    public LOADING_STATUS Loading_Status = LOADING_STATUS.INIT;

    public String Last_URL;
    public int Last_Webview_Error;
    public boolean Ignore_Touching_Flag = false;

    private float last_X = -1, last_Y = -1;
    private long last_XY_Time = -1;

    private int Click_History = 0;
    private final float Corner_Tolerance = 0.10f;
    private float calc_X, calc_Y;
    private double calc_Z;

    public Paddy_Activity.Paddy_Timer_Go Exit_CallBack; // invoked when the corner exit tap sequence is completed

    public Paddy_Webview(Context context)
    {
        super(context);
        View_Context = context;
        Init();
    }

    public Paddy_Webview(Context context, AttributeSet attrs) { // used when loaded from the XML
        super(context, attrs);
        View_Context = context;

        if (!this.isInEditMode()) { // skip initialisation inside the layout editor
            Init();
        }
    }

    public Paddy_Webview(Context context, AttributeSet attrs, int defStyle)  { // used when created from the "code"
        super(context, attrs, defStyle);
        View_Context = context;

        Init();
    }

    public Paddy_Webview(Context context, AttributeSet attrs, int defStyle, Paddy_Activity.Paddy_Timer_Go CallBack)  { // used when created from the "code"
        // Unlike the other constructors, this one leaves View_Context null.
        super(context, attrs, defStyle);
        Exit_CallBack = CallBack;
        Init();
    }

    private void Init() {    // Call this whenever spawning the WebView

        Ignore_Touching_Flag = false;
        this.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        Last_Webview_Error = 0;
        this.setMotionEventSplittingEnabled(false);
        this.setHapticFeedbackEnabled(true);

        // Tag_Data's constructor sets Loading_Status back to INIT.
        this.setTag(new Tag_Data(this));

        WebSettings WebView_Settings = this.getSettings();
        WebView_Settings.setUserAgentString("Mobile_Kiosk " + Paddy_Activity.PACKAGE_VERSION_NAME);
    }

    public void Cleanup_Me() { // called by the activity on its own thread at destroy, never by the garbage collector
        this.clearHistory();
        this.clearFormData();
        // true also removes the cached files on disk.
        this.clearCache(true);

        Paddy_Utils.Log_it("Paddy_Webview Cleanup_Me()");
    }

    /**
     * The accessors read and write the outer view's fields, so the tag and the view share one
     * state.
     */
    public class Tag_Data {
        private Paddy_Webview _Parent_Ref; // Reference back to the parent

        Tag_Data(Paddy_Webview Parent_Ref) {
            this._Parent_Ref = Parent_Ref;
            Loading_Status = LOADING_STATUS.INIT;
        }

        public void Set_Status(LOADING_STATUS New_Status) {
            this._Parent_Ref.Loading_Status = New_Status;
        }

        public LOADING_STATUS Get_Status() {
            return this._Parent_Ref.Loading_Status;
        }

        public void Set_LoadError(int New_Error) {
            this._Parent_Ref.Last_Webview_Error = New_Error;
        }

        public int Get_LoadError() {
            return this._Parent_Ref.Last_Webview_Error;
        }

        public void Set_Last_URL(String New_Last_URL) {
            this._Parent_Ref.Last_URL = New_Last_URL;
        }

        public String Get_Last_URL() {
            return this._Parent_Ref.Last_URL;
        }
    }

    public void Reload_Me() {
        Paddy_Utils.Log_it("Paddy_Webview reload_me()");
        Loading_Status = LOADING_STATUS.LOADING;
        // The error is cleared before reloading, so a stale code is not reported for the new load.
        Last_Webview_Error = 0;
        this.loadUrl(Last_URL);
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        Paddy_Utils.Log_d("Paddy", "onDragEvent - " + event.toString());
        // Drags are consumed and never passed on.
        return true;
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        Paddy_Utils.Log_d("Paddy", "HOVER onHoverChanged - " + hovered);
        this.setHovered(false);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        Paddy_Utils.Log_d("Paddy", "HOVER EVENT---" + event.toString());
        switch (event.getAction()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                // Follow every hover enter with an immediate hover exit
                super.onHoverEvent(event);
                event.setAction(MotionEvent.ACTION_HOVER_EXIT);
                super.onHoverEvent(event);
                break;
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)  // every tap is passed on as a down immediately followed by a synthetic up
    {
        if (Ignore_Touching_Flag)  //Ignore the event
        {
            Paddy_Utils.Log_d("Paddy", "IGNORING onTouchEvent = " + ev.getRawX() + " x " + ev.getRawY() + " " + ev.toString());
            return true;
        } else {
            int action = ev.getAction();
            switch (action) {
                // Real ups, moves and pointer ups never reach the WebView. The up was already sent
                // with the down, and dropping moves means no scrolling or dragging.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_POINTER_UP:

                    break;
                case MotionEvent.ACTION_DOWN:
                    Paddy_Utils.Log_d("Paddy", "onTouchEvent = " + ev.toString().substring(0, 70));

                    // Detect the page exit routing: alternating taps in the bottom-right and top-left corners
                    if ((((super.getWidth() - ev.getX()) < Corner_Tolerance * (super.getWidth())) & ((super.getHeight() - ev.getY()) < Corner_Tolerance * (super.getHeight())))) {
                        Paddy_Utils.Log_d("Paddy", "Close bottom " + Click_History);
                        // last_XY_Time starts at -1, so the first tap always resets the count.
                        if ((ev.getEventTime() - last_XY_Time) > 1000)    // reset when taps are more than 1000 ms apart
                        {
                            Click_History = 0;
                        }

                        if ((Click_History % 2) == 0) {
                            Click_History++;  //Bump up the odd numbers
                        }
                    } else if (((ev.getX() < Corner_Tolerance * (super.getWidth())) & (ev.getY() < Corner_Tolerance * (super.getHeight())))) {
                        Paddy_Utils.Log_d("Paddy", "Close Top" + " - " + Click_History);
                        if ((ev.getEventTime() - last_XY_Time) > 1000)    // reset when taps are more than 1000 ms apart
                        {
                            Click_History = 0;
                        }

                        if ((Click_History % 2) == 1) {
                            Click_History++;  //Bump up the even numbers
                        }
                    } else {
                        // Any tap outside both corners restarts the exit sequence.
                        Click_History = 0;
                    }

                    // Only a bottom-right tap can reach 5, because a top-left tap always leaves
                    // the count even.
                    if (Click_History >= 5)    // exit comparison
                    {
                        Click_History = 0;

                        Paddy_Utils.Log_d("Paddy", "Click_History WWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWWW");

                        if (Exit_CallBack != null) {
                            Exit_CallBack.Go();
                        }
                    }

                    // Detect the "Dirty" Dble Events

                    if ((ev.getEventTime() - last_XY_Time) < 200) {
                        calc_X = last_X - ev.getRawX();
                        calc_Y = last_Y - ev.getRawY();
                        calc_Z = Math.sqrt(Math.pow(calc_X, 2) + Math.pow(calc_Y, 2));  // distance from the previous tap
                        if (calc_Z < 25)
                        {
                            Paddy_Utils.Log_d("Paddy", "SKIPPED onTouchEvent SKIPPED " + calc_Z);
                            // The position and time are refreshed even on a skip, so a steady
                            // burst of taps keeps being dropped.
                            last_X = ev.getRawX();
                            last_Y = ev.getRawY();
                            last_XY_Time = ev.getEventTime();
                            break;
                        }
                    }

                    // setAction changes ev itself; the raw coordinates read afterwards do not change.
                    super.onTouchEvent(ev);
                    ev.setAction(MotionEvent.ACTION_UP);
                    super.onTouchEvent(ev);


                    last_X = ev.getRawX();
                    last_Y = ev.getRawY();
                    last_XY_Time = ev.getEventTime();
                    break;
                default:
                    Paddy_Utils.Log_d("Paddy", "UNKNOWN: " + ev.toString().substring(0, 70));
                    break;
            }
            // Every event is consumed, including ignored and unknown ones.
            return true;
        }
    }
}
