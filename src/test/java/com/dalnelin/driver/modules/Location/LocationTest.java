/*
 * LocationTest tests the location module end to end under Robolectric. The module and the boot and
 * package-replaced broadcasts never call the location manager directly; they send intents to
 * LocationService, which the test replays with runCommand. The service registers itself as the
 * location listener, schedules a recovery alarm and an offline-notice alarm, and passes each fix
 * to LocationHeadlessService, which runs a named JavaScript task. Effects are read from the shadow
 * location, alarm and notification managers. The main looper is idled after every broadcast or
 * alarm so that receivers run before the asserts.
 */
package com.dalnelin.driver.modules.Location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;

import com.dalnelin.driver.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the real system service lets tests inspect registered requests and listeners
     * and inject fixes with simulateLocation.
     */
    private final ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
    /**
     * Looked up by its JavaScript name through the React host.
     */
    private final DalnelinLocationManager module = JsSide.module("LocationManager");

    /**
     * Each location request that reached LocationService since the last call, as "provider minTime minDistance".
     */
    private String requestedUpdates() {
        StringBuilder requests = new StringBuilder();
        // Drains the queue of started services: each getNextStartedService call removes one
        // intent, so a second call right after returns an empty string. A missing extra shows its
        // default, "-1" or "-1.0", as in the recovery request "network -1 -1.0, ".
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Any started service other than LocationService fails the test here, so no other
            // service may be started between the request and this read.
            assertEquals(LocationService.class.getName(), i.getComponent().getClassName());
            requests.append(i.getStringExtra("provider")).append(' ').append(i.getIntExtra("minTime", -1))
                    .append(' ').append(i.getFloatExtra("minDistance", -1)).append(", ");
        }
        return requests.toString();
    }

    /**
     * Runs the command that the app sent LocationService last, on the given service or a new one.
     */
    private ServiceController<LocationService> runCommand(ServiceController<LocationService> service) {
        Intent command = shadowOf(app).getNextStartedService();
        // With null, a new service is built and created and gets the command as start id 1.
        // Otherwise the command goes to the existing service as start id 2, which keeps the
        // listeners it already registered. Each call consumes one started intent, so one must be
        // pending.
        return service == null ? Robolectric.buildService(LocationService.class, command).create().startCommand(0, 1)
                : service.withIntent(command).startCommand(0, 2);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery; idling the main looper runs the receivers before the
        // caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void bootAndAppUpdateRequestNetworkAndPassiveEveryTenSecondsAndGpsEveryFiveMinutes() {
        // Both broadcasts must give these three requests in this order: network and passive every
        // 10000 ms, gps every 300000 ms, each with a 0 m minimum distance.
        String expected = "network 10000 0.0, passive 10000 0.0, gps 300000 0.0, ";
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(expected, requestedUpdates());
        // Boot stops nothing, while a package replacement first stops LocationService and then
        // requests the same three again.
        assertNull(shadowOf(app).getNextStoppedService());

        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(expected, requestedUpdates());
    }

    @Test
    public void requestLocationUpdateRegistersTheServiceAndAFiveMinuteRecoveryAlarm() throws Exception {
        // Only coarse permission is granted, and that is enough for a request on the gps provider
        // to be registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        module.requestLocationUpdate("gps", 20000, 5f);
        ServiceController<LocationService> service = runCommand(null);

        // The legacy request keeps the interval and distance as given, 20000 ms and 5 m, and the
        // listener is the service itself.
        ShadowLocationManager.RoboLocationRequest request = locationManager.getLegacyLocationRequests("gps").get(0);
        assertEquals(20000, request.getIntervalMillis());
        assertEquals(5f, request.getMinUpdateDistanceMeters(), 0);
        assertEquals(service.get(), locationManager.getLocationUpdateListeners("gps").get(0));

        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The recovery alarm is a wall-clock wake-up 300000 ms, five minutes, from now, allowed
        // 1000 ms of slack because its time is computed inside the call.
        assertEquals(System.currentTimeMillis() + 5 * 60 * 1000, alarm.triggerAtTime, 1000);
        assertEquals(RestartLocationWatchHandler.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        alarm.operation.send(); // by then the updates may have stopped: the handler asks again, on the network provider
        shadowOf(getMainLooper()).idle();
        // The handler's request carries neither minTime nor minDistance, so both print as their -1
        // defaults.
        assertEquals("network -1 -1.0, ", requestedUpdates());

        module.stopLocationUpdate();
        // stopLocationUpdate also arrives as an intent, and delivered to the same service it
        // removes every listener.
        runCommand(service);
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void requestLocationUpdateWithoutPermissionRegistersNothing() {
        // No location permission is granted here, so the service must register neither a listener
        // nor the recovery alarm.
        module.requestLocationUpdate("network", 10000, 0f);
        runCommand(null);

        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void eachFixRunsTheLocationUpdateTaskInJavaScriptAndAFixAtZeroZeroIsDropped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The provider must be enabled for the shadow to deliver simulated fixes to gps listeners.
        locationManager.setProviderEnabled("gps", true);
        module.requestLocationUpdate("gps", 0, 0f);
        runCommand(null);
        Location atZero = new Location("gps");
        // A new Location sits at latitude 0 and longitude 0, and the service drops it, so no
        // headless service is started.
        locationManager.simulateLocation(atZero);
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        Location fix = new Location("gps");
        fix.setLatitude(52.25);
        fix.setLongitude(-1.5);
        locationManager.simulateLocation(fix);
        shadowOf(getMainLooper()).idle();
        // A real fix starts LocationHeadlessService, and running it records one JavaScript call
        // whose args[1] is the task name and args[2] the data map.
        Intent headless = shadowOf(app).getNextStartedService();
        Robolectric.buildService(LocationHeadlessService.class, headless).create().startCommand(0, 1);

        assertEquals(1, JsSide.context().getJSCalls().size());
        Object[] task = JsSide.context().getJSCalls().get(0).args;
        assertEquals("DALNELIN_LOCATION_UPDATE", task[1]);
        Map<?, ?> data = (Map<?, ?>) task[2];
        // The map carries the fix unchanged, 52.25 and -1.5, together with the provider name
        // "gps".
        assertEquals(52.25, data.get("latitude"));
        assertEquals(-1.5, data.get("longitude"));
        assertEquals("gps", data.get("provider"));
    }

    @Test
    public void arrivedRunsTheArrivedTaskAndAnUnknownTypeStopsTheHeadlessServiceWithoutATask() {
        Intent intent = new Intent(app, LocationHeadlessService.class).putExtra("type", "arrived");
        // args[1] of the recorded call is the task name, here the arrived task.
        Robolectric.buildService(LocationHeadlessService.class, intent).create().startCommand(0, 1);
        assertEquals("DALNELIN_ARRIVED", JsSide.context().getJSCalls().get(0).args[1]);

        intent.putExtra("type", "somethingElse");
        // An unknown type makes the service stop itself without a task, so the call count stays at
        // the 1 left by the arrived task.
        LocationHeadlessService service = Robolectric.buildService(LocationHeadlessService.class, intent).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, JsSide.context().getJSCalls().size());
    }

    @Test
    public void thePermanentNotificationKeepsTheServiceInTheForegroundUntilHidden() {
        // SDK_INT is forced to O so that the service takes the path that posts a foreground
        // notification on a channel; the finally block sets it back even if an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            module.startLocationUpdate();
            // 101 is the notification id the service keeps in the foreground, and its channel id
            // is the package name.
            assertEquals(101, shadowOf(runCommand(null).get()).getLastForegroundNotificationId());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertEquals("com.dalnelin.driver", shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101).getChannelId());

        // showPermanentNotification reuses id 101 on a fresh service, with the text "Watching for
        // new jobs".
        module.showPermanentNotification();
        ServiceController<LocationService> service = runCommand(null);
        assertEquals(101, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("Watching for new jobs", shadowOf(service.get().getSystemService(NotificationManager.class))
                .getNotification(101).extras.getString("android.text"));

        // Updates are registered before hiding so that the later destroy can be seen to remove the
        // listener.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        module.requestLocationUpdate("gps", 0, 0f);
        runCommand(service);
        module.hidePermanentNotification();
        runCommand(service);
        // Hiding ends the foreground state, cancels 101 and stops the service, but the listener
        // goes only once the service is destroyed.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void watchLocationPostsTheGpsOfflineNoticeEveryFiveMinutesWhileLocationIsOff() throws Exception {
        module.watchLocation();
        ServiceController<LocationService> service = runCommand(null);
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The offline check is an elapsed-time wake-up that first fires 300000 ms from now and
        // then repeats every 300000 ms.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 300000, alarm.triggerAtTime);
        assertEquals(300000, alarm.interval);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        // Each send runs the check once; 102 is the id of the offline notice.
        locationManager.setProviderEnabled("network", true);
        locationManager.setProviderEnabled("gps", false);
        alarm.operation.send(); // network alone counts as location on
        shadowOf(getMainLooper()).idle();
        // The network provider is on, so nothing is posted.
        assertNull(shadowOf(notifications).getNotification(102));

        // With both providers off, the next check posts notice 102 with the offline text.
        locationManager.setProviderEnabled("network", false);
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        assertEquals("Your GPS is offline. Please turn it on to receive jobs in your area",
                shadowOf(notifications).getNotification(102).extras.getString("android.text"));

        // After cancelAll empties the tray, a gps-disabled callback on the service posts exactly
        // one notification straight away, without waiting for the alarm.
        notifications.cancelAll();
        service.get().onProviderDisabled("gps");
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void gpsOnResolvesWhetherEitherProviderIsOnAndTheConstantsNameTheProviders() {
        JsSide.AwaitedPromise promise = new JsSide.AwaitedPromise();
        locationManager.setProviderEnabled("network", true);
        locationManager.setProviderEnabled("gps", false);
        // gpsOn resolves true when the network provider is on even with gps off, and false only
        // when both are off.
        module.gpsOn(promise);
        assertEquals(true, promise.value);

        locationManager.setProviderEnabled("network", false);
        module.gpsOn(promise);
        assertEquals(false, promise.value);

        // The TreeMap sorts the keys, so the comparison does not depend on the order of
        // getConstants' map; the three constants hold the provider names.
        assertEquals("{GpsProvider=gps, NetworkProvider=network, PassiveProvider=passive}",
                new java.util.TreeMap<>(module.getConstants()).toString());
    }
}
