/*
 * Plays bundled sounds on request from JavaScript. The constructor loads the ringtone raw resource
 * into the field r, which startRingtone and stopRingtone play and stop. notifyDestinationChanged
 * builds a separate Ringtone for the retarget resource on each call.
 */
package com.dalnelin.driver.modules.ringtonebridge;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.dalnelin.driver.R;

import java.util.HashMap;
import java.util.Map;

public class RingtoneBridgeModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "RingtoneBridge";
    private static ReactApplicationContext reactContext;


    /**
     * Created once per module in the constructor and reused by every start and stop call.
     */
    Ringtone r;


    @ReactMethod
    public void startRingtone(){
        try {
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void stopRingtone(){
        r.stop();
    }
    @ReactMethod
    public void notifyDestinationChanged(){
        try {
            Uri notification = Uri.parse("android.resource://com.dalnelin.driver/" + R.raw.retarget);
            // This local r shadows the field, so the main ringtone keeps its state while the
            // retarget sound plays.
            Ringtone r = RingtoneManager.getRingtone(reactContext, notification);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RingtoneBridgeModule(ReactApplicationContext context) {
        super(context);

        reactContext = context;

        // The URI is built from the package name and the numeric resource id of the raw file.
        Uri notification = Uri.parse("android.resource://com.dalnelin.driver/" + R.raw.ringtone);

        r = RingtoneManager.getRingtone(reactContext, notification);
    }
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public Map<String, Object> getConstants() {

        return new HashMap<>();
    }

}
