/*
 * MainApplication supplies React Native with the app's native modules by building one host object,
 * whose package list is the only place a module is hooked in. getReactNativeHost returns that same
 * host on every call, and JsSide in the tests reaches the host the same way to look modules up.
 */
package com.dalnelin.driver;

import android.app.Application;

import com.dalnelin.driver.modules.Activity.ActivityPackage;
import com.dalnelin.driver.modules.AppAvailabilityControl.AppAvailabilityControlPackage;
import com.dalnelin.driver.modules.FloatingHead.FloatingHeadPackage;
import com.dalnelin.driver.modules.Links.LinksPackage;
import com.dalnelin.driver.modules.Location.DalnelinLocationManagerPackage;
import com.dalnelin.driver.modules.RemoteConfig.DalnelinFirebaseRemoteConfigPackage;
import com.dalnelin.driver.modules.batterymodule.BatteryModulePackage;
import com.dalnelin.driver.modules.countrydetector.CountryDetectorPackage;
import com.dalnelin.driver.modules.ringtonebridge.RingtoneBridgePackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The app's React Native host lists one package per native module, so each module is reachable from
 * JavaScript by its name.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * The field is final and is built together with the Application, so every caller of
   * getReactNativeHost shares one host and one set of packages for the life of this object.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      // MainActivityTest looks up each of these nine modules by its JavaScript name, so adding or
      // dropping a package here means changing that list too. Arrays.asList gives a fixed-size
      // list.
      return Arrays.<ReactPackage>asList(
              new ActivityPackage(),
              new AppAvailabilityControlPackage(),
              new FloatingHeadPackage(),
              new LinksPackage(),
              new DalnelinLocationManagerPackage(),
              new DalnelinFirebaseRemoteConfigPackage(),
              new BatteryModulePackage(),
              new CountryDetectorPackage(),
              new RingtoneBridgePackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
