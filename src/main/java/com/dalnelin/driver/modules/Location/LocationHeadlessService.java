/*
 * Runs a JavaScript headless task for intents such as the ones LocationService sends. It picks the
 * task name from the intent's "type" extra. All extras, such as latitude, longitude and accuracy,
 * become the task's data.
 */
package com.dalnelin.driver.modules.Location;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public class LocationHeadlessService extends HeadlessJsTaskService {

    private static final String ARRIVED_TASK_ID = "DALNELIN_ARRIVED";
    private static final String LOCATION_UPDATE_TASK_ID = "DALNELIN_LOCATION_UPDATE";
    private static final String TAG = "HeadlessLocationService";

    @Override
    protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {

        try {
            String type = null;
            String TASK_ID = null;
            if(intent.hasExtra("type")){

                Log.d(TAG, intent.getStringExtra("type"));
                type = intent.getStringExtra("type");

                // Only changeLocation and arrived map to a task; any other type stops the service
                // and returns null, so no task runs.
                switch (type){

                    case "changeLocation":
                        TASK_ID = LOCATION_UPDATE_TASK_ID;
                        break;
                    case "arrived":
                        TASK_ID = ARRIVED_TASK_ID;
                        break;
                    default:
                        stopSelf();
                        return null;

                }

            }
            Bundle extras = intent.getExtras();

            return new HeadlessJsTaskConfig(
                    TASK_ID,
                    Arguments.fromBundle(extras),
                    5 * 60 * 1000, // timeout for the task

                    // whether the task is allowed in foreground
                    true
            );
        }
        catch(Error e){

            // Only Errors are caught here, not Exceptions; the service stops itself and the method
            // falls through to return null.
            Log.d(TAG, e.toString());
            stopSelf();
        }

        return null;
    }

}
