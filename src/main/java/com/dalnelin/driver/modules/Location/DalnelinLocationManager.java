/*
 * Bridges JavaScript calls, under the module name LocationManager, to LocationService. Each method
 * either starts the service directly or calls one of its static helpers, which send an intent
 * carrying a "type" extra that the service's onStartCommand switches on. The constants give
 * JavaScript the platform provider names to pass back into requestLocationUpdate, and gpsOn
 * reports provider state through a promise.
 */
package com.dalnelin.driver.modules.Location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Map;

class DalnelinLocationManager extends ReactContextBaseJavaModule {

    private static final String LOG_LABEL = "Dalnelin_LocationModule";

    DalnelinLocationManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }


    @ReactMethod
    public void startLocationUpdate(){



        try{

            Context c = this.getReactApplicationContext();

            // With no type extra, the service only puts up its permanent foreground notification
            // and stays sticky; no location updates are requested.
            c.startService(new Intent(c, LocationService.class));

        }
        catch (NullPointerException e){

            Log.d(LOG_LABEL, "Null Pointer Exception");
        }


    }

    @ReactMethod
    public void watchLocation(){

        Context c = getReactApplicationContext();

        Intent intent = new Intent(c, LocationService.class);

        // Makes the service schedule the repeating five-minute check that posts a notification
        // when location is off.
        intent.putExtra("type", "startWatchingLocation");

        c.startService(intent);
    }

    @ReactMethod
    public void requestLocationUpdate(String provider, int minTime, float minMeters){

        LocationService.requestLocationUpdate(
                this.getReactApplicationContext(),
                provider,
                minTime,
                minMeters);
    }

    @ReactMethod
    public void stopLocationUpdate(){

        LocationService.stopLocationUpdate(getReactApplicationContext());
    }

    @ReactMethod
    public void showPermanentNotification(){

        LocationService.showPermanentNotification(getReactApplicationContext());
    }

    @ReactMethod
    public void hidePermanentNotification(){

        LocationService.hidePermanentNotification(getReactApplicationContext());
    }

    @ReactMethod
    public void gpsOn(Promise promise){

        // Resolves true when either the GPS or the network provider is enabled, because
        // isLocationOff is true only when both are disabled.
        promise.resolve(!NoGpsNotification.isLocationOff(getReactApplicationContext()));
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        constants.put("NetworkProvider", LocationManager.NETWORK_PROVIDER);
        constants.put("PassiveProvider", LocationManager.PASSIVE_PROVIDER);
        constants.put("GpsProvider", LocationManager.GPS_PROVIDER);
        return constants;
    }

    @Override
    public String getName() {
        return "LocationManager";
    }
}
