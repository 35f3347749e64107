/*
 * Tracks battery state and keeps the CPU awake on request. The constructor registers a receiver
 * for battery-change broadcasts, which updates two fields that getBatteryLevel and isCharging
 * return as they stand. aquireWakelock and releaseWakelock share one static partial wake lock
 * across module instances.
 */
package com.dalnelin.driver.modules.batterymodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Collections;
import java.util.Map;

public class BatteryModuleModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "BatteryModule";
    private static ReactApplicationContext reactContext;
    private static PowerManager.WakeLock wakeLock;

    /**
     * Raw EXTRA_LEVEL value, not divided by EXTRA_SCALE; it stays 0 until the first battery
     * broadcast arrives.
     */
    private int batteryLevel;
    private boolean isCharging;


    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 0, which reads as level 0 and not charging.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // EXTRA_PLUGGED is an int: 0 when on battery, otherwise the power source type
            isCharging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }
    };

    @ReactMethod
    public void aquireWakelock(){
        try {

            // A new lock is made only when none is held, so repeated calls do not stack holds, and
            // a lock whose timeout has passed is no longer held and gets replaced.
            if(wakeLock == null || !wakeLock.isHeld()){
                PowerManager powerManager = (PowerManager) getReactApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = powerManager
                        .newWakeLock(
                                PowerManager.PARTIAL_WAKE_LOCK,
                                "LinkIt::WakeLockTag");


                // The timeout releases the lock by itself if releaseWakelock is never called.
                wakeLock.acquire(86400000 /*1 day*/);
            }
        }
        catch (NullPointerException ignored){}
    }

    @ReactMethod
    public void releaseWakelock(){
        // The held check keeps release from being called on a lock that timed out or was never
        // taken.
        if(wakeLock != null && wakeLock.isHeld()){
            wakeLock.release();
        }
    }

    @ReactMethod
    public void getBatteryLevel(Promise promise){
        promise.resolve(batteryLevel);
    }
    @ReactMethod
    public void isCharging(Promise promise){
        promise.resolve(isCharging);
    }

    public BatteryModuleModule(ReactApplicationContext context) {
        super(context);

        reactContext = context;
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state at once and
        // fills the fields before any later change is broadcast.
        reactContext.registerReceiver(mBatInfoReceiver, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
    }
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {

        return Collections.emptyMap();
    }

}
