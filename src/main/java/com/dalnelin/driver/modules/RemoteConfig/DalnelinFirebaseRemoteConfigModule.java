/*
 * Exposes Firebase Remote Config to JavaScript. The constructor stores the shared
 * FirebaseRemoteConfig instance in a static field. Four getter methods each read one key and
 * resolve a promise with a map that holds it under "value". ReloadConfig fetches new values and
 * activates them once the fetch succeeds. The getters only see values that an earlier successful
 * reload activated, so JavaScript should call ReloadConfig and let it finish before it reads fresh
 * settings.
 */
package com.dalnelin.driver.modules.RemoteConfig;

import android.support.annotation.NonNull;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.Map;

/**
 * React Native module named DalnelinFirebaseRemoteConfig that exposes typed Remote Config reads and a
 * reload call to JavaScript.
 */
public class DalnelinFirebaseRemoteConfigModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "DalnelinFirebaseRemoteConfig";
    private static ReactApplicationContext reactContext;
    private static FirebaseRemoteConfig firebaseRemoteConfig;
    /**
     * Cache expiration in seconds passed to fetch, so a fetch within 120 seconds of the last one
     * can be served from cached values instead of the server.
     */
    private static int DefaultUpdateInterval = 120;
    private static final String TAG = "TFRC";

    @ReactMethod
    public void GetBoolean(String Key, Promise promise){
        WritableMap map =  Arguments.createMap();

        map.putBoolean("value", firebaseRemoteConfig.getBoolean(Key));

        promise.resolve(map);
    }
    @ReactMethod
    public void GetDouble(String Key, Promise promise){
        WritableMap map =  Arguments.createMap();

        map.putDouble("value", firebaseRemoteConfig.getDouble(Key));

        promise.resolve(map);
    }
    @ReactMethod
    public void GetInt(String Key, Promise promise){
        WritableMap map =  Arguments.createMap();

        // getLong is narrowed to int, so only values within the int range come through unchanged.
        map.putInt("value", (int) firebaseRemoteConfig.getLong(Key));

        promise.resolve(map);
    }

    @ReactMethod
    public void GetString(String Key, Promise promise){
        WritableMap map =  Arguments.createMap();

        map.putString("value", firebaseRemoteConfig.getString(Key));

        promise.resolve(map);
    }

    @ReactMethod
    public void ReloadConfig(){
        Log.d(TAG, "Configuration Update Started");
        firebaseRemoteConfig.fetch(DefaultUpdateInterval)
                .addOnSuccessListener(new SuccessListener())
                .addOnFailureListener(new FailureListener());
    }
    public DalnelinFirebaseRemoteConfigModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
        // The static fields are assigned here, so every getter depends on a module having been
        // constructed first.
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
    }

    @Override
    public Map<String, Object> getConstants() {

        return Collections.emptyMap();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private class SuccessListener implements OnSuccessListener<Void>{

        @Override
        public void onSuccess(Void aVoid) {
            Log.d(TAG, "Configuration Updated");

            // Activation makes the fetched values the ones later Get calls return; without it a
            // successful fetch changes nothing the getters can see.
            firebaseRemoteConfig.activateFetched();

        }
    }
    private class FailureListener implements OnFailureListener{

        @Override
        public void onFailure(@NonNull Exception e) {
            Log.d(TAG, "Configuration Failed to Update");
        }
    }
}
