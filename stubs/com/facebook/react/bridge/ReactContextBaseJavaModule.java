// Stand-in for React Native's ReactContextBaseJavaModule (React Native's bridge cannot run here).
package com.facebook.react.bridge;

import java.util.Map;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    /**
     * Constants JavaScript reads on the module; none unless a module names some.
     */
    public Map<String, Object> getConstants() {
        return null;
    }
}
