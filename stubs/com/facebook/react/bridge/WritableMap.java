// Stand-in for React Native's WritableMap (React Native's bridge cannot run here): a map that goes to
// JavaScript as an object.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A HashMap here; in React Native WritableMap is an interface.
 */
public class WritableMap extends HashMap<String, Object> {
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putDouble(String key, double value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }
}
