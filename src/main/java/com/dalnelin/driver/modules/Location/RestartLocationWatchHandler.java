/*
 * Receives the five-minute reset alarm from LocationService and calls recover, which requests
 * network updates again and re-arms the alarm.
 */
package com.dalnelin.driver.modules.Location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartLocationWatchHandler extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {

        LocationService.recover(context);
    }
}
