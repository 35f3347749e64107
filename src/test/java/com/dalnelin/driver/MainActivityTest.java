/*
 * MainActivityTest launches MainActivity under Robolectric as the home screen would. It checks
 * that the window shows over the lock screen, that the React context's first JavaScript call runs
 * the app component, and that all nine modules can be looked up by name. It also checks that an
 * intent extra sends the task to the back. Each test gets native-library setup before the launch
 * and SoLoader teardown after it.
 */
package com.dalnelin.driver;

import android.content.Intent;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setNativeLibraryDirAsADeviceDoes() {
        // Runs before each launch so that nativeLibraryDir names a directory that exists, the
        // app's files dir, as an installed app on a device would have.
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir =
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath();
    }

    @After
    public void deinitSoLoader() {
        // SoLoader keeps static state, so it is reset after every test; otherwise the next test's
        // launch would start from the previous test's initialisation.
        SoLoader.deinitForTest();
    }

    private MainActivity launch(Intent intent) {
        // ACTION_MAIN plus CATEGORY_LAUNCHER makes the intent match a launcher start, and setup()
        // takes the activity through create, start and resume before get returns it.
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void launchShowsOverTheLockScreenAndHandsTheAppToJavaScriptWithEveryModule() {
        MainActivity activity = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));

        int flags = activity.getWindow().getAttributes().flags;
        int lockScreenFlags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
        // Masking keeps only the five lock-screen bits, so other flags the window carries don't
        // matter; if one of the five were missing, the masked value would differ from
        // lockScreenFlags in that bit alone.
        assertEquals(lockScreenFlags, flags & lockScreenFlags);
        // The first recorded JavaScript call must be the runApplication call, and its args[0]
        // holds the component name.
        ReactApplicationContext.JSCall run = JsSide.context().getJSCalls().get(0);
        assertEquals("AppRegistry.runApplication(DalnelinDriver)", run.module + "." + run.method + "(" + run.args[0] + ")");
        // These are the JavaScript names, and some differ from the class names, for example
        // ActivityModule is found as "ActivityManager".
        for (String name : new String[]{"ActivityManager", "AvailabilityControlModule", "FloatingHead", "LinksManager",
                "LocationManager", "DalnelinFirebaseRemoteConfig", "BatteryModule", "CountryDetector", "RingtoneBridge"}) {
            assertNotNull(name, JsSide.module(name));
        }
        // A plain launch leaves the task in front; the next test shows that the extra reverses
        // this.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void launchInTheBackgroundMovesTheTaskBack() {
        // The extra key is the literal string "EXTRA_BACKGROUND" with the boolean true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("EXTRA_BACKGROUND", true);

        assertTrue(shadowOf(launch(intent)).isTaskMovedToBack());
    }
}
