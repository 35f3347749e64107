/*
 * Exposes a React Native module named LinksManager with one method. The method builds a Google
 * Maps turn-by-turn navigation intent for a coordinate and launches it from the application
 * context. If no Maps activity can handle it, the module logs a message instead of failing.
 */
package com.dalnelin.driver.modules.Links;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.Locale;

public class LinksModule extends ReactContextBaseJavaModule {

    private static final String TAG = "DALNELIN_Links";

    public LinksModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LinksManager";
    }

    @ReactMethod
    public void googleMapsNavigateToLocation(double lat, double lon){

        // Locale.US keeps the decimal separator a dot whatever the device locale, and %f prints
        // six decimals, so lat 52.5 becomes 52.500000.
        String uri = String.format(Locale.US, "google.navigation:q=%f,%f&mode=d&avoid=tf", lat, lon);
        Uri navigation = Uri.parse(uri);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigation);
        mapIntent.setPackage("com.google.android.apps.maps");
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        try {
            getReactApplicationContext().startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "Google Maps is missing or disabled");
        }

    }



}
