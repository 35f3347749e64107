/*
 * Exposes to JavaScript, under the name ActivityManager, one call that wakes the screen and brings
 * MainActivity to the front. The static BringToFront does the work, so native code holding any
 * Context can call it too; the bridge method only passes the application context.
 */
package com.dalnelin.driver.modules.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalnelin.driver.MainActivity;

public class ActivityModule extends ReactContextBaseJavaModule {
    private static final String TAG = "ActivityModule";

    public ActivityModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ActivityManager";
    }

    public static void BringToFront(Context context) {
        Log.d(TAG, "Bringing to front");
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Combined with ACQUIRE_CAUSES_WAKEUP, acquiring this full wake lock turns the display on
        // even while the app is in the background.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        //acquire will turn on the display
        wl.acquire();
        //release the lock right away; ON_AFTER_RELEASE keeps the screen on a little longer
        wl.release();

        Intent newIntent = new Intent(context, MainActivity.class);
        // NEW_TASK is required because the context may not be an Activity; REORDER_TO_FRONT brings
        // a running MainActivity forward.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(newIntent);
    }

    @ReactMethod
    public void bringToFront() {
        BringToFront(getReactApplicationContext());
    }

}
