// Stand-in for React Native's HeadlessJsTaskService (React Native's bridge cannot run here): it hands the
// task that getTaskConfig names to the JavaScript side; no JavaScript runs it here.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import com.facebook.react.modules.appregistry.AppRegistry;

public abstract class HeadlessJsTaskService extends Service {
    private static int lastTaskId = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
        if (taskConfig == null) {
            return START_NOT_STICKY;
        }
        // Unlike React Native, no wake lock is taken and the service never stops itself once the
        // task ends.
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        host.getReactApplicationContext().getJSModule(AppRegistry.class)
                .startHeadlessTask(++lastTaskId, taskConfig.getTaskKey(), taskConfig.getData());
        return START_REDELIVER_INTENT;
    }

    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
