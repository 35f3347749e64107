/*
 * Resolves the device's two-character country code for JavaScript, trying the SIM's country first
 * and then, on non-CDMA phones, the network's country. Each accepted code is lowercased. If both
 * codes are missing or not exactly two characters, the promise is rejected with
 * E_COULD_NOT_DETECT_COUNTRY, and any exception is passed to the rejection as it is.
 */
package com.dalnelin.driver.modules.countrydetector;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryDetectorModule extends ReactContextBaseJavaModule {

  private static final String E_COULD_NOT_DETECT_COUNTRY = "E_COULD_NOT_DETECT_COUNTRY";
  public static final String REACT_CLASS = "CountryDetector";
  private static ReactApplicationContext reactContext;

  public CountryDetectorModule(ReactApplicationContext context) {
    super(context);

    reactContext = context;
  }

  @Override
  public Map<String, Object> getConstants() {

    final Map<String, Object> constants = new HashMap<>();
    // The error code is exported as a constant so JavaScript can compare a rejection's code
    // against it.
    constants.put(E_COULD_NOT_DETECT_COUNTRY, E_COULD_NOT_DETECT_COUNTRY);

    return constants;
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactMethod
  public void getCurrentCountry(final Promise promise) {

    try {

      final TelephonyManager tm = (TelephonyManager) reactContext.getSystemService(Context.TELEPHONY_SERVICE);

      // Get SIM Country on GSM phones
      final String simCountry = tm.getSimCountryIso();
      // The length check also turns away empty strings; for example "US" passes and resolves as
      // "us".
      if (simCountry != null && simCountry.length() == 2) {
        // SIM country code is available
        promise.resolve(simCountry.toLowerCase(Locale.US));
        return;
      }
      // Fall back to the network country on non-CDMA phones
      if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
        String networkCountry = tm.getNetworkCountryIso();
        if (networkCountry != null && networkCountry.length() == 2) {
          // network country code is available
          promise.resolve(networkCountry.toLowerCase(Locale.US));
          return;
        }
      }

    } catch (Exception e) {
      // The return keeps the final rejection below from running on a promise that is already
      // rejected.
      promise.reject(e);
      return;
    }
    promise.reject(E_COULD_NOT_DETECT_COUNTRY, "Could not detect the country of the device");

  }

}
