/*
 * Runs as a started service that places a floating head over other apps and opens MainActivity
 * when it is tapped. Callers never touch the view: the static start and stop helpers send an
 * intent with a boolean "start" extra, and onStartCommand shows or hides the view and updates the
 * static started flag that FloatingHeadModule reads. Touches on the collapsed view are timed, and
 * a release within 200 ms becomes a click.
 */
package com.dalnelin.driver.modules.FloatingHead;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalnelin.driver.MainActivity;
import com.dalnelin.driver.R;

public class FloatingViewService extends Service implements View.OnTouchListener, View.OnClickListener {
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    private static final String TAG = "FVS"; // Floating View Service

    private WindowManager mWindowManager;
    private View mFloatingView;

    // Whether the floating view is currently shown
    static boolean started = false;

    // Those variables are for the moving and tap effect.
    float dX;
    float dY;
    int lastAction;
    /**
     * Time of the last ACTION_DOWN in milliseconds; ACTION_UP compares against it to tell a tap
     * from a longer press.
     */
    private long dragStart = 0;

    static boolean temporaryStop = false;

    public static void start(Context context) {
        start(context, true);
    }

    public static void stop(Context context) {
        stop(context, true);
    }

    /**
     * Uses startService for both showing and hiding, so the service is created on first use and
     * each request arrives as a separate onStartCommand.
     */
    public static void start(Context context, boolean startFromStoppedState) {
        final Intent intent = new Intent(context, FloatingViewService.class);

        intent.putExtra("start", true);

        context.startService(intent);
    }

    public static void stop(Context context, boolean stopForever) {
        final Intent intent = new Intent(context, FloatingViewService.class);

        intent.putExtra("start", false);

        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int ret = super.onStartCommand(intent, flags, startId);
        // A null intent, which the system passes when it restarts a sticky service, leaves the
        // view and flag unchanged; an intent without the extra reads as false and hides.
        if (null != intent) {
            final boolean shouldStart = intent.getBooleanExtra("start", false);
            Log.d(TAG, "Starting a command");
            Log.d(TAG, "Start value: " + shouldStart);

            // show() runs only while not started, and only a hide command hides. The started flag
            // mirrors whether the view is attached.
            if (shouldStart && !started) {
                show();
                started = true;
            }
            else if (!shouldStart) {
                hide();
                started = false;
            }
        }
        return ret;
    }

    void hide() {
        if(mFloatingView != null) {
            // Matches the addView in show; nulling the field lets a later show inflate and add a
            // fresh view.
            mWindowManager.removeView(mFloatingView);
            mFloatingView = null;
        }
    }

    void show() {
        if(mFloatingView == null) {
            mFloatingView = LayoutInflater.from(this).inflate(R.layout.floating_head_layout, null);

            // Set the Floating Widget Layout parameters.
            final int widgetType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_PHONE;

            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    widgetType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);

            // Set the position of the widget, top right
            params.gravity = Gravity.TOP | Gravity.END;

            // Initialize the Window Manager and add the Floating View to it.
            mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            // addView fails without the draw-over-other-apps permission that FloatingHeadModule
            // checks.
            mWindowManager.addView(mFloatingView, params);

            // Get a cursor on the collapsed view.
            final View collapsedView = mFloatingView.findViewById(R.id.collapse_view);
            collapsedView.setOnClickListener(this);
            // onTouch returns true for down, up and move, so the click listener runs only through
            // the performClick call in onTouch.
            collapsedView.setOnTouchListener(this);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clearing the flag keeps isShowing accurate when the system destroys the service, and
        // hide removes the view from the window manager.
        started = false;
        super.onDestroy();
        if (mFloatingView != null) {
            hide();
        }
    }

    @Override
    public void onClick(View v) {
        final Intent popupIntent = new Intent(this, MainActivity.class);
        popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                // Clear the activities on top of an existing instance.
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                // Bring an existing instance to the front of its task.
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(popupIntent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (null != mFloatingView) {
                    // Offset from the raw screen touch point to the view's position, recorded on
                    // each press.
                    dX = mFloatingView.getX() - event.getRawX();
                    dY = mFloatingView.getY() - event.getRawY();
                    lastAction = MotionEvent.ACTION_DOWN;
                    dragStart = System.currentTimeMillis();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A short press counts as a click
                if ((System.currentTimeMillis() - dragStart) < 200) {
                    // Example: down at 1000 ms and up at 1150 ms gives 150 < 200, so onClick runs;
                    // up at 1250 ms gives 250 and no click.
                    v.performClick();
                }

                return true;

            case MotionEvent.ACTION_MOVE:
                lastAction = MotionEvent.ACTION_MOVE;
                return true;
        }
        return false;
    }
}
