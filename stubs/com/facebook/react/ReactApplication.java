// Stand-in for React Native's ReactApplication (React Native's bridge cannot run here).
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
