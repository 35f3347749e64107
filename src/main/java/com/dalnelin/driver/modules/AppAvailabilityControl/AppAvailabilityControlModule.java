package com.dalnelin.driver.modules.AppAvailabilityControl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import io.sentry.Sentry;

/**
 * Keeps waking the device on a repeating schedule. Each alarm broadcast re-arms the next one until
 * stopKeepWake cancels it.
 */
public class AppAvailabilityControlModule extends ReactContextBaseJavaModule {
    public static final String ModuleName = "AvailabilityControlModule";

    /**
     * These fields are static so WakeupAlarmReceiver can re-arm through alarmInvoked without a
     * module instance. The most recently constructed module sets them, or alarmInvoked does.
     */
    private static Context context;
    private static PendingIntent alarmIntent;
    private static AlarmManager alarmManager;
    private static int duration;

    public AppAvailabilityControlModule(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static void setAlarm() {
        // Cancelling first leaves at most one pending alarm, the one held in alarmIntent.
        cancelAlarm();

        // the code below wakes up the phone after `duration` seconds
        Intent intent = new Intent(context, WakeupAlarmReceiver.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0); // NOTE: what can we add to make sure we turn on the same intent later?

        // A duration of 0, whether never set or sent as 0, falls back to 60 seconds.
        if (duration == 0) {
            duration = 60; // Default to 1 min
        }

        // The method allows defining an alarm without the intent of leaving an Alarm icon signature on the Alarm Status Bar.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (duration * 1000), alarmIntent);
    }

    /**
     * set() is one-shot, so re-arming here is what makes the alarm repeat every duration seconds. In a
     * fresh process no module has set the static fields yet, so the receiver's context fills them.
     */
    protected static void alarmInvoked(Context receiverContext) {
        if (alarmManager == null) {
            context = receiverContext.getApplicationContext();
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        setAlarm();
    }

    private static void cancelAlarm() {
        try {
            if (alarmIntent != null) {
                alarmIntent.cancel();
                alarmIntent = null;
            }
        } catch (Exception ex) {
            Sentry.capture(ex);
        }
    }

    @ReactMethod
    public void startKeepWake(int time) {
        // Seconds from JavaScript; 0 means the 60 second default.
        duration = time; // duration is in seconds
        setAlarm();
    }

    @ReactMethod
    public void stopKeepWake() {
        cancelAlarm();
    }

    @ReactMethod
    public void getWifiName(Promise promise) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        promise.resolve(wifiManager.getConnectionInfo().getSSID());
    }

    static public NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    @ReactMethod
    public void isWifiConnected(Promise promise) {
        NetworkInfo info = getNetworkInfo(context);
        // Resolves false when there is no active network.
        promise.resolve(info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    @ReactMethod
    public void getProviderName(Promise promise) {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        promise.resolve(telephonyManager.getNetworkOperatorName());
    }

    @Override
    public String getName() {
        return ModuleName;
    }
}
