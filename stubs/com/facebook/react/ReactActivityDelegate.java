// Stand-in for React Native's ReactActivityDelegate (React Native's bridge cannot run here): it hands the
// main component's name to the JavaScript side of the application's ReactNativeHost.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.modules.appregistry.AppRegistry;

public class ReactActivityDelegate {
    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    /**
     * Only records runApplication; React Native builds a root view and makes it the activity's
     * content.
     */
    protected void onCreate(Bundle savedInstanceState) {
        ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
        host.getReactApplicationContext().getJSModule(AppRegistry.class).runApplication(mMainComponentName);
    }
}
