/*
 * Broadcast receiver fired by the repeating alarm from LocationService.startWatchingGps. On each
 * broadcast it checks the location providers and, when location is off, posts a GPS-off
 * notification. Its static isLocationOff check also backs the JavaScript gpsOn call.
 */
package com.dalnelin.driver.modules.Location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.dalnelin.driver.R;

public class NoGpsNotification extends BroadcastReceiver {

    /**
     * Same id 102 as LocationService's GPS-off notification, so each five-minute alarm updates one
     * notification instead of adding another.
     */
    private final static int GPS_OFF_NOTIFICATION_ID = 102;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (isLocationOff(context)) {
            buildAlertMessageNoGps(context);
        }
    }

    public static boolean isLocationOff(Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True only when both providers are disabled; GPS off with network on gives false, so no
        // notification is posted.
        return !(manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    private void buildAlertMessageNoGps(Context context) {

        Notification.Builder gpsoffNotificationBuilder = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("Your GPS is offline. Please turn it on to receive jobs in your area")
                .setSmallIcon(R.drawable.logov1)
                .setPriority(Notification.PRIORITY_DEFAULT);


        // The accent color is set only from Lollipop, where setColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            gpsoffNotificationBuilder.setColor(ContextCompat.getColor(context, R.color.towbeyellow));

        Notification gpsoffNotification = gpsoffNotificationBuilder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(GPS_OFF_NOTIFICATION_ID, gpsoffNotification);
    }

}
