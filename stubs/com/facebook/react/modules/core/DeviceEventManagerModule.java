// Stand-in for React Native's DeviceEventManagerModule (React Native's bridge cannot run here).
package com.facebook.react.modules.core;

/**
 * Not a native module here, unlike React Native's.
 */
public class DeviceEventManagerModule {
    /**
     * The JavaScript side's event emitter, reached through ReactApplicationContext.getJSModule.
     */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
