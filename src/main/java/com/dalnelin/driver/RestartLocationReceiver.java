package com.dalnelin.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dalnelin.driver.modules.Location.LocationService;

public class RestartLocationReceiver extends BroadcastReceiver {
    private final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";

    Context mContext;
    private Handler mHandler;

    public RestartLocationReceiver() {
        mHandler = new Handler();
    }

    /**
     * Runs after boot and after this app is updated, so location updates resume without the user
     * opening the app.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String action = intent.getAction();

        // Action names are compared ignoring case. After an app update the service is stopped
        // first, then started again.
        if (action.equalsIgnoreCase(BOOT_ACTION)) {
            startService();
        }
        else if(action.equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)){
           stopService();
           startService();
        }

    }

    private void stopService() {
        mContext.stopService(new Intent(mContext, LocationService.class));
    }

    private void startService() {
        // Define the minimum time interval between location updates, in milliseconds (10 seconds)
        int minTimeMillis = 10 * (1000);

        // Define a minimum distance before an update, in meters
        // Setting to zero will cause updates to be received no matter how small the change in position
        float minDistanceMeters = 0;


        // The network and passive providers report every 10 s (10000 ms); gps uses 10000 * 30 =
        // 300000 ms, five minutes. A distance of 0 means no distance filter.
        LocationService.requestLocationUpdate(mContext, "network", minTimeMillis, minDistanceMeters);
        LocationService.requestLocationUpdate(mContext, "passive", minTimeMillis, minDistanceMeters);
        LocationService.requestLocationUpdate(mContext, "gps", minTimeMillis * 30, minDistanceMeters);
    }
}
