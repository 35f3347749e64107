// Stand-in for React Native's ViewManager (React Native's bridge cannot run here); the app has no views.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
