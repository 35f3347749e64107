/*
 * Receives the broadcast the wake-up alarm fires and passes its context to
 * AppAvailabilityControlModule.alarmInvoked, which schedules the next alarm so waking repeats.
 */
package com.dalnelin.driver.modules.AppAvailabilityControl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WakeupAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "WakeupAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "Waking up the device");

        AppAvailabilityControlModule.alarmInvoked(context);
    }
}
