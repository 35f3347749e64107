// Stand-in for React Native's AppRegistry (React Native's bridge cannot run here): the JavaScript side
// that runs the main component and headless tasks, reached through ReactApplicationContext.getJSModule.
package com.facebook.react.modules.appregistry;

import com.facebook.react.bridge.WritableMap;

public interface AppRegistry {
    /**
     * React Native's runApplication also takes the app's parameters.
     */
    void runApplication(String appKey);

    void startHeadlessTask(int taskId, String taskKey, WritableMap data);
}
