// Stand-in for React Native's ReactNativeHost (React Native's bridge cannot run here): it makes the one
// context of the app and, as the bridge does, every native module of the app's packages in it.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * Made on first use, by an activity or a headless task, like the bridge's context.
     */
    public ReactApplicationContext getReactApplicationContext() {
        // React Native's ReactNativeHost has no such method; its context comes later from the
        // ReactInstanceManager.
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                mReactContext.registerNativeModules(reactPackage.createNativeModules(mReactContext));
            }
        }
        return mReactContext;
    }
}
