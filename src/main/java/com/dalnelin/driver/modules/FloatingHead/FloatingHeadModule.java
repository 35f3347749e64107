/*
 * Bridges JavaScript to FloatingViewService under the name FloatingHead: it checks and requests
 * the draw-over-other-apps permission and asks the service to show or hide the floating head.
 * Showing and hiding go through intents to the service, so they return before the view changes,
 * and isShowing reports the service's static started flag. The context lives in a static field
 * that each new module overwrites.
 */
package com.dalnelin.driver.modules.FloatingHead;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.HashMap;
import java.util.Map;

public class FloatingHeadModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "FloatingHead";

    private static ReactApplicationContext reactContext;
    private static final String TAG="FHM";

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    public FloatingHeadModule(ReactApplicationContext context) {
        super(context);
        reactContext = context;
    }

    @ReactMethod
    public void hasOverlayPermission(Promise promise) {
        promise.resolve(checkOverlayPermission());
    }

    private boolean checkOverlayPermission() {
        // Below Android M the overlay permission is granted at install, so the check passes
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(reactContext);
    }

    @ReactMethod
    public void askForOverlayPermission() {
        if(!checkOverlayPermission()) {
            // Opens the system settings screen for this package; NEW_TASK is required since the
            // application context is not an Activity.
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + reactContext.getPackageName()));
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            reactContext.startActivity(myIntent);
        }
    }

    @ReactMethod
    public void isShowing(Promise promise) {
        // The flag is set inside the service's onStartCommand, so right after show() this can
        // still be false.
        promise.resolve(FloatingViewService.started);
    }

    @ReactMethod
    public void show() {
        Log.d(TAG, "Showing");

        FloatingViewService.start(reactContext);
    }

    @ReactMethod
    public void hide() {
        Log.d(TAG, "Hiding");
        FloatingViewService.stop(reactContext);
    }

    private static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, eventData);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
