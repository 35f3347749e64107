// Stand-in for React Native's Arguments (React Native's bridge cannot run here).
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }

    public static WritableMap fromBundle(Bundle bundle) {
        WritableMap map = createMap();
        for (String key : bundle.keySet()) {
            // React Native converts nested bundles; here values go in raw.
            map.put(key, bundle.get(key));
        }
        return map;
    }
}
