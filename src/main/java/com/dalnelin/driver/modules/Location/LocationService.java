/*
 * Keeps location tracking alive in a foreground service. Static helpers start it with an intent
 * whose "type" extra onStartCommand switches on, and each start first makes sure the permanent
 * foreground notification exists. Once updates are requested, onLocationChanged forwards each fix
 * to LocationHeadlessService as a changeLocation intent for JavaScript. Each successful request
 * also arms a five-minute exact alarm whose receiver calls recover, which requests network updates
 * again and so re-arms the alarm, forming a repeating chain. A separate inexact five-minute alarm
 * drives NoGpsNotification, and onProviderDisabled posts the same GPS-off notification id
 * directly.
 */
package com.dalnelin.driver.modules.Location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.dalnelin.driver.MainActivity;
import com.dalnelin.driver.R;
import com.dalnelin.driver.modules.Activity.ActivityModule;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class LocationService extends Service implements LocationListener {

    private static final String TAG = "Dalnelin_LocServ";

    private static final int NOTIFICATION_PERMANENT = 101;
    private static final int NOTIFICATION_GPS_OFF = 102;
    /**
     * Extra keys shared by the static requestLocationUpdate helper and the private method that
     * reads them; the reader falls back to 10000 ms and 0 m when minTime or minDistance is
     * missing.
     */
    static final String EXTRA_PROVIDER = "provider";
    static final String EXTRA_MINTIME = "minTime";
    static final String EXTRA_MINDIST = "minDistance";
    /**
     * Guards createPermanentNotification so startForeground and channel setup run once per service
     * instance, although onStartCommand calls it on every start.
     */
    private boolean IsNotificationCreated = false;
    PowerManager.WakeLock wakeLock;
    private Notification permanentNotification;
    private boolean highPrecision;

    /**
     * Values of the "type" extra that onStartCommand switches on; the strings
     * startWatchingLocation and stopMonitoring are also handled there as literals.
     */
    static final String SERVICE_REQUEST_LOCATION_UPDATE = "requestLocationUpdate";
    static final String SERVICE_STOP_LOCATION_UPDATE = "stopLocationUpdate";
    static final String SERVICE_SHOW_PERMANENT_NOTIFICATION = "showPermanentNotification";
    static final String SERVICE_HIDE_PERMANENT_NOTIFICATION = "hidePermanentNotification";
    private LocationManager mLocationManager;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location loc) {


        Context context = this.getApplicationContext();

        // Skips null fixes and fixes at exactly latitude 0 and longitude 0; a fix at 0, 10 still
        // passes, because only one coordinate has to be non-zero.
        if (loc != null && (loc.getLatitude() != 0 || loc.getLongitude() != 0))
        {

            Intent i = new Intent(context, LocationHeadlessService.class);

            i.putExtra("longitude", loc.getLongitude());
            i.putExtra("latitude", loc.getLatitude());
            // A value the fix lacks is sent as 0.0f, so JavaScript cannot tell a missing accuracy,
            // speed or bearing from a real zero.
            i.putExtra("accuracy", loc.hasAccuracy() ? loc.getAccuracy() : 0.0f);
            i.putExtra("speed", loc.hasSpeed() ? loc.getSpeed() : 0.0f);
            i.putExtra("bearing", loc.hasBearing() ? loc.getBearing() : 0.0f);
            i.putExtra("type", "changeLocation");
            i.putExtra("provider", loc.getProvider());

            Log.d(TAG, "Location Received");

            context.startService(i);

        }

    }

    /**
     * From Android O the service has to be started with startForegroundService, which obliges it
     * to call startForeground soon after; onStartCommand does that through
     * createPermanentNotification.
     */
    private static void start(Context c, Intent i){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            c.startForegroundService(i);
        }
        else{
            c.startService(i);
        }
    }

    /**
     * Only packs the arguments into an intent; the private requestLocationUpdate(Intent) reads
     * them back once the service receives it.
     */
    public static void requestLocationUpdate(Context c, String provider, int minTime, float minMeter) {


        Intent i = new Intent(c, LocationService.class);
        i.putExtra("type", SERVICE_REQUEST_LOCATION_UPDATE);
        i.putExtra(EXTRA_PROVIDER, provider);
        i.putExtra(EXTRA_MINTIME, minTime);
        i.putExtra(EXTRA_MINDIST, minMeter);
        start(c, i);

    }

    public static void stopLocationUpdate(Context c) {


        Intent i = new Intent(c, LocationService.class);
        i.putExtra("type", SERVICE_STOP_LOCATION_UPDATE);
        start(c, i);

    }

    public static void showPermanentNotification(Context c) {

        Intent i = new Intent(c, LocationService.class);
        i.putExtra("type", SERVICE_SHOW_PERMANENT_NOTIFICATION);
        start(c, i);

    }

    public static void hidePermanentNotification(Context c) {

        Intent i = new Intent(c, LocationService.class);
        i.putExtra("type", SERVICE_HIDE_PERMANENT_NOTIFICATION);
        start(c, i);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {


        // Only the GPS provider triggers this notification. It uses id 102, the same as
        // NoGpsNotification, so both paths replace one notification rather than stacking two.
        if(provider.equals(LocationManager.GPS_PROVIDER)){

            Notification.Builder gpsoffNotificationBuilder = new Notification.Builder(this)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Your GPS is offline. Please turn it on to receive jobs in your area")
                    .setSmallIcon(R.drawable.logov1)
                    .setPriority(Notification.PRIORITY_DEFAULT);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                gpsoffNotificationBuilder.setColor(ContextCompat.getColor(this, R.color.towbeyellow));

            Notification gpsoffNotification = gpsoffNotificationBuilder.build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(NOTIFICATION_GPS_OFF, gpsoffNotification);
        }
    }



    private void stopMonitoring() {

        // Unregisters this listener, so onLocationChanged stops forwarding fixes until a new
        // request comes in.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");

        super.onStartCommand(intent, flags, startId);

        // Called before the switch so that a start through startForegroundService reaches
        // startForeground, or has already reached it, whatever the type.
        createPermanentNotification();

        mLocationManager = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);


        // START_STICKY lets the system restart the service after killing it, and such restarts may
        // pass a null intent, which this check skips.
        if (intent != null) {

            if(intent.hasExtra("type")) {

                switch (intent.getStringExtra("type")) {
                    case SERVICE_REQUEST_LOCATION_UPDATE:
                        Log.d(TAG, "Request Location Update");
                        requestLocationUpdate(intent);
                        break;
                    case SERVICE_STOP_LOCATION_UPDATE:
                        Log.d(TAG, "Stop Location Update");
                        stopMonitoring();
                        break;
                    case SERVICE_SHOW_PERMANENT_NOTIFICATION:
                        createPermanentNotification();
                        break;
                    case SERVICE_HIDE_PERMANENT_NOTIFICATION:
                        hidePermanentNotification();
                        stopSelf();
                        break;
                    case "startWatchingLocation":
                        startWatchingGps();
                        break;
                    case "stopMonitoring":
                        stopSelf();
                        break;
                }
            }

        }

        return START_STICKY;
    }

    private void createPermanentNotification(){

        if (IsNotificationCreated){

            return;
        }

        // Below Android N the notification is kept at minimum priority; from N it is high. On O
        // and later the channel's high importance governs instead.
        int priority = NotificationCompat.PRIORITY_MIN;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            priority = NotificationCompat.PRIORITY_HIGH;
        }

        IsNotificationCreated = true;

        permanentNotification = createNotification(this, getString(R.string.watching_for_new_jobs), NOTIFICATION_PERMANENT, priority, true);
    }

    private void requestLocationUpdate(Intent intent) {

        // Any exception, such as the one requestLocationUpdates throws for an unknown provider
        // name, is caught and dropped, so the caller gets no failure signal.
        try {

            PowerManager pw = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

            // When the device is in Doze mode (M and later), the activity is brought to the front
            // through ActivityModule before registering.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && pw.isDeviceIdleMode()) {
                ActivityModule.BringToFront(this);
            }

            // Without either fine or coarse permission, it returns before registering and before
            // arming the reset alarm, so the restart chain ends here.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }



            // Requests from recover carry only the provider, so they run with the defaults: at
            // most one fix per 10000 ms and no minimum distance.
            mLocationManager.requestLocationUpdates(intent.getStringExtra(EXTRA_PROVIDER),
                    intent.getIntExtra(EXTRA_MINTIME, 10000),
                    intent.getFloatExtra(EXTRA_MINDIST, 0.0f),
                    this);

            createPermanentNotification();
            // Each successful request re-arms the five-minute restart alarm. An alarm whose
            // PendingIntent matches an existing one replaces it, so repeated requests push the
            // restart back rather than adding alarms.
            startLocationResetAlarm();

        }
        catch (Exception e){


        }
    }

    private void startWatchingGps(){

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, NoGpsNotification.class);
        // Uses request code 0 and flags 0; calling this again yields an equal PendingIntent, so
        // the new repeating alarm replaces the old one.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, 0);

// fetch every 300 seconds
// InexactRepeating allows Android to optimize the energy consumption
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 300000,

// 300000 = 5 minutes in milliseconds
                300000, pending);

    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // A stopped service must not stay registered as a listener.
        stopMonitoring();
        super.onDestroy();
    }

    /**
     * Called by RestartLocationWatchHandler; it requests network-provider updates and, through
     * that request, schedules the next reset alarm.
     */
    public static void recover(Context c){

        Intent i = new Intent(c, LocationService.class);

        i.putExtra("type", SERVICE_REQUEST_LOCATION_UPDATE);

        i.putExtra(EXTRA_PROVIDER, LocationManager.NETWORK_PROVIDER);

        c.startService(i);

    }

    private void startLocationResetAlarm(){


        AlarmManager am = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(this, RestartLocationWatchHandler.class);
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);


        // Wall-clock time five minutes from now, e.g. 12:00 plus 5 gives 12:05, which matches the
        // RTC_WAKEUP alarms below.
        GregorianCalendar alarmTime = new GregorianCalendar();
        alarmTime.add(Calendar.MINUTE, 5);

        // On M and later the exact alarm may fire during Doze, and from KitKat up to M setExact is
        // used. Below KitKat no alarm is set, so the restart chain never starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if (am != null) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
            }
        }
        else if (am != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
        }

    }

    private Notification createNotification (Context context, String message, int notificationid, int priority, boolean isOngoing) {

        Intent notificationIntent = new Intent(context, MainActivity.class);

        // Below Android O the builder ignores the channel id, so the empty string has no effect
        // there.
        String channel = "";

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            channel = "com.dalnelin.driver";
            CharSequence name = getString(R.string.notification_channel_name);
            String description = getString(R.string.notification_channel_description);
            NotificationChannel mChannel = new NotificationChannel(channel, name, NotificationManager.IMPORTANCE_HIGH);
            // Configure the notification channel.
            mChannel.setDescription(description);
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            if(mNotificationManager != null) {

                mNotificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setSmallIcon(R.drawable.logov1)
                .setPriority(priority)
                 .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            notificationBuilder.setColor(ContextCompat.getColor(context, R.color.towbedriverblack));

        Notification notification = notificationBuilder.build();
        // Promotes the service to the foreground under id 101, the notification that
        // stopForeground(true) later removes.
        startForeground(NOTIFICATION_PERMANENT, notification);
        return notification;

    }

    private void hidePermanentNotification(){

        // Leaves the foreground and removes notification 101 with it.
        stopForeground(true);
    }
}
