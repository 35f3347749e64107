/*
 * Registers AppAvailabilityControlModule with React Native as one native module and no view
 * managers. Each call builds a new module, and its constructor overwrites the module's static
 * context and alarm manager, so the latest bridge wins.
 */
package com.dalnelin.driver.modules.AppAvailabilityControl;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppAvailabilityControlPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {
        return Arrays.<NativeModule>asList(new AppAvailabilityControlModule(reactApplicationContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
