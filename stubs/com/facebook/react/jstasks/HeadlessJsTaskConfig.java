// Stand-in for React Native's HeadlessJsTaskConfig (React Native's bridge cannot run here). The timeout
// and the foreground rule are a JavaScript host's to enforce; none runs here.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {
    private final String mTaskKey;
    private final WritableMap mData;

    /**
     * timeout and allowedInForeground are dropped, with none of React Native's getters.
     */
    public HeadlessJsTaskConfig(String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
        mTaskKey = taskKey;
        mData = data;
    }

    public String getTaskKey() {
        return mTaskKey;
    }

    public WritableMap getData() {
        return mData;
    }
}
