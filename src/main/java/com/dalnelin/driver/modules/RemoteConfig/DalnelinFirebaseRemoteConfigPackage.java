/*
 * Each call of createNativeModules builds a new DalnelinFirebaseRemoteConfigModule bound to the
 * React context it is handed, and createViewManagers adds nothing to the UI manager.
 */
package com.dalnelin.driver.modules.RemoteConfig;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers DalnelinFirebaseRemoteConfigModule with React Native and exposes no views.
 */
public class DalnelinFirebaseRemoteConfigPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        // ModulesTest finds this module under the JavaScript name "DalnelinFirebaseRemoteConfig".
        return Arrays.<NativeModule>asList(new DalnelinFirebaseRemoteConfigModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        // Returns the shared immutable empty list, so nothing can be appended.
        return Collections.emptyList();
    }
}
