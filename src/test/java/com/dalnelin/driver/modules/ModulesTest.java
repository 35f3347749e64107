/*
 * ModulesTest tests the remaining native modules one at a time, calling each as JavaScript would
 * through JsSide and reading the effects from Robolectric shadows: started activities, alarms,
 * wake locks, telephony, connectivity, remote config values and media players. One AwaitedPromise
 * serves every call in a test, so each assertion reads the call just before it. The keep-wake test
 * also clears the module's static fields to show that the alarm path still rearms without them.
 */
package com.dalnelin.driver.modules;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.dalnelin.driver.JsSide;
import com.dalnelin.driver.MainActivity;
import com.dalnelin.driver.R;
import com.dalnelin.driver.modules.Activity.ActivityModule;
import com.dalnelin.driver.modules.AppAvailabilityControl.AppAvailabilityControlModule;
import com.dalnelin.driver.modules.AppAvailabilityControl.WakeupAlarmReceiver;
import com.dalnelin.driver.modules.Links.LinksModule;
import com.dalnelin.driver.modules.RemoteConfig.DalnelinFirebaseRemoteConfigModule;
import com.dalnelin.driver.modules.batterymodule.BatteryModuleModule;
import com.dalnelin.driver.modules.countrydetector.CountryDetectorModule;
import com.dalnelin.driver.modules.ringtonebridge.RingtoneBridgeModule;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by every call in a test; its fields are overwritten by each settlement and never
     * cleared.
     */
    private final JsSide.AwaitedPromise promise = new JsSide.AwaitedPromise();

    @Test
    public void bringToFrontWakesTheScreenAndReordersMainActivityToTheFront() {
        ((ActivityModule) JsSide.module("ActivityManager")).bringToFront();

        // The screen wake lock was taken exactly once and is already released by the time
        // bringToFront returns.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertEquals(1, shadowOf(wakeLock).getTimesHeld());
        assertFalse(wakeLock.isHeld());
        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The flags must be exactly these two. NEW_TASK is required to start an activity from a
        // non-activity context, and REORDER_TO_FRONT brings an existing MainActivity forward
        // instead of stacking a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, front.getFlags());
    }

    @Test
    public void keepWakeRearmsItsAlarmOnEachWakeUpUntilStopped() throws Exception {
        AppAvailabilityControlModule module = JsSide.module("AvailabilityControlModule");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // The argument is in seconds: 5 gives an elapsed-time wake-up at now plus 5000 ms aimed at
        // WakeupAlarmReceiver.
        module.startKeepWake(5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
        assertEquals(WakeupAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm runs the receiver, which schedules the next one the same 5000 ms ahead;
        // peek leaves that alarm queued.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarms.peekNextScheduledAlarm().triggerAtTime);

        // 0 seconds falls back to 60000 ms rather than an alarm due at once.
        module.startKeepWake(0);
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);
        module.stopKeepWake();
        // stopKeepWake cancels the pending intent of the alarm in force.
        assertTrue(shadowOf(alarm.operation).isCanceled());

        module.startKeepWake(0);
        ReflectionHelpers.setStaticField(AppAvailabilityControlModule.class, "context", null); // a fresh process
        ReflectionHelpers.setStaticField(AppAvailabilityControlModule.class, "alarmManager", null);
        // With both statics null the receiver still rebuilds what it needs and rearms at the 60000
        // ms default.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(getMainLooper()).idle();
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void wifiAndOperatorAreResolvedFromTheDevice() {
        AppAvailabilityControlModule module = JsSide.module("AvailabilityControlModule");
        WifiManager wifiManager = app.getSystemService(WifiManager.class);
        WifiInfo wifi = wifiManager.getConnectionInfo();
        shadowOf(wifi).setSSID("DepotWifi");
        shadowOf(wifiManager).setConnectionInfo(wifi);
        module.getWifiName(promise);
        // The SSID comes back wrapped in double quotes, as WifiManager reports it.
        assertEquals("\"DepotWifi\"", promise.value);

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // isWifiConnected is true only when the active network is wifi; a connected mobile network
        // gives false.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            module.isWifiConnected(promise);
            assertEquals(type == ConnectivityManager.TYPE_WIFI, promise.value);
        }
        // With no active network at all the promise resolves false rather than being rejected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        module.isWifiConnected(promise);
        assertEquals(false, promise.value);

        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Northwind Mobile");
        // The operator name is passed through unchanged.
        module.getProviderName(promise);
        assertEquals("Northwind Mobile", promise.value);
    }

    @Test
    public void googleMapsNavigationKeepsADecimalPointUnderADecimalCommaLocale() {
        // The default locale is switched to one with a decimal comma and restored in finally, so
        // other tests keep their locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ((LinksModule) JsSide.module("LinksManager")).googleMapsNavigateToLocation(12.5, -3.25);
        } finally {
            Locale.setDefault(locale);
        }
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getPackage());
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // Six decimals with a point even under the German locale: 12.5 gives "12.500000" and -3.25
        // gives "-3.250000".
        assertEquals("google.navigation:q=12.500000,-3.250000&mode=d&avoid=tf", maps.getDataString());

        // checkActivities makes starting an activity that no installed app resolves throw, so the
        // call below passes only if the module copes with that.
        shadowOf(app).checkActivities(true); // no maps app
        ((LinksModule) JsSide.module("LinksManager")).googleMapsNavigateToLocation(12.5, -3.25);
    }

    /**
     * Reads four keys in a fixed order and joins each resolved value's toString; each value is a
     * map with the single key "value", for example "{value=true}".
     */
    private String remoteConfigValues(DalnelinFirebaseRemoteConfigModule module) {
        StringBuilder values = new StringBuilder();
        module.GetBoolean("surge", promise);
        values.append(promise.value);
        module.GetDouble("fee", promise);
        values.append(promise.value);
        module.GetInt("radius", promise);
        values.append(promise.value);
        module.GetString("greeting", promise);
        return values.append(promise.value).toString();
    }

    @Test
    public void remoteConfigServesFetchedValuesAfterAReloadAndKeepsThemWhenAFetchFails() {
        DalnelinFirebaseRemoteConfigModule module = JsSide.module("DalnelinFirebaseRemoteConfig");
        // Published values are not served before a reload: the first read gives the defaults
        // false, 0.0, 0 and the empty string.
        FirebaseRemoteConfig.publish(new java.util.HashMap<String, String>() {{
            put("surge", "true");
            put("fee", "2.75");
            put("radius", "15");
            put("greeting", "Welcome back");
        }});
        assertEquals("{value=false}{value=0.0}{value=0}{value=}", remoteConfigValues(module));

        // ReloadConfig finishes on the main looper, so idling lets the fetch and activation
        // complete before the values are read.
        module.ReloadConfig();
        shadowOf(getMainLooper()).idle();
        String fetched = "{value=true}{value=2.75}{value=15}{value=Welcome back}";
        assertEquals(fetched, remoteConfigValues(module));

        FirebaseRemoteConfig.publish(java.util.Collections.singletonMap("greeting", "Hello"));
        // Each later reload first waits 121 seconds, so the earlier fetch does not hold the new
        // one back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(121));
        module.ReloadConfig();
        shadowOf(getMainLooper()).idle();
        // Keys missing from the new publish fall back to their defaults instead of keeping the
        // previously fetched values.
        fetched = "{value=false}{value=0.0}{value=0}{value=Hello}";
        assertEquals(fetched, remoteConfigValues(module));

        // A failed fetch leaves the last activated values in place, so the reads match the
        // previous ones.
        FirebaseRemoteConfig.publish(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(121));
        module.ReloadConfig();
        shadowOf(getMainLooper()).idle();
        assertEquals(fetched, remoteConfigValues(module));
    }

    @Test
    public void batteryFollowsItsBroadcastsAndOneWakeLockIsHeldUntilReleased() {
        BatteryModuleModule module = JsSide.module("BatteryModule");
        // The module follows the battery broadcast: after idling, level 42 reads back as 42 and
        // USB power counts as charging.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        shadowOf(getMainLooper()).idle();
        module.getBatteryLevel(promise);
        assertEquals(42, promise.value);
        module.isCharging(promise);
        assertEquals(true, promise.value);

        // A second aquireWakelock reuses the same lock instead of making a new one, and a single
        // releaseWakelock after two acquires leaves it not held.
        module.aquireWakelock();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        module.aquireWakelock();
        assertSame(wakeLock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(wakeLock.isHeld());
        module.releaseWakelock();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void countryComesFromTheSimElseFromANonCdmaNetworkElseIsRejected() {
        CountryDetectorModule module = JsSide.module("CountryDetector");
        org.robolectric.shadows.ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
        // The SIM country wins over the network country and is lowercased, so "GB" becomes "gb".
        telephony.setSimCountryIso("GB");
        telephony.setNetworkCountryIso("DE");
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        module.getCurrentCountry(promise);
        assertEquals("gb", promise.value);

        // An empty SIM country falls back to the network country on a GSM phone: "DE" becomes
        // "de".
        telephony.setSimCountryIso("");
        module.getCurrentCountry(promise);
        assertEquals("de", promise.value);

        // On a CDMA phone the network country is not used, and with no SIM country the promise is
        // rejected with this code.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        module.getCurrentCountry(promise);
        assertEquals("E_COULD_NOT_DETECT_COUNTRY", promise.code);
    }

    @Test
    public void ringtonePlaysUntilStoppedAndADestinationChangePlaysTheRetargetSound() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records every media player shadow in creation order, so index 0 is the
        // ringtone and index 1 the retarget sound.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        List<DataSource> sounds = new ArrayList<>();
        for (int sound : new int[]{R.raw.ringtone, R.raw.retarget}) {
            sounds.add(DataSource.toDataSource(app, Uri.parse("android.resource://com.dalnelin.driver/" + sound)));
            // Each raw resource URI gets media info so the shadow player can prepare it: a 500 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(sounds.get(sounds.size() - 1), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        // The ring stream gets a nonzero volume before anything plays.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        RingtoneBridgeModule module = JsSide.module("RingtoneBridge");

        module.startRingtone();
        ShadowMediaPlayer ringtone = players.get(0);
        assertEquals(sounds.get(0), ringtone.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, ringtone.getState());
        module.stopRingtone();
        // stopRingtone takes the player to END, meaning it is released and not just paused.
        assertEquals(ShadowMediaPlayer.State.END, ringtone.getState());

        // notifyDestinationChanged plays the retarget sound on a new player, started at once.
        module.notifyDestinationChanged();
        assertEquals(sounds.get(1), players.get(1).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }
}
