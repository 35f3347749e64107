/*
 * FloatingHeadTest calls FloatingHeadModule as JavaScript would and checks the overlay permission
 * flow and the life of the floating head window. show and hide never touch the window themselves
 * but only start FloatingViewService, so the test replays each started intent into one service
 * controller and inspects that service's window manager. One AwaitedPromise per test is reused,
 * and each assertion reads the call just before it.
 */
package com.dalnelin.driver.modules.FloatingHead;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dalnelin.driver.JsSide;
import com.dalnelin.driver.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingHeadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Looked up through the host by its JavaScript name, so the test drives the same instance
     * JavaScript would get.
     */
    private final FloatingHeadModule module = JsSide.module("FloatingHead");

    @Test
    public void overlayPermissionIsReportedAndAskedForOnlyWhenMissing() {
        JsSide.AwaitedPromise promise = new JsSide.AwaitedPromise();
        // With overlays denied, hasOverlayPermission resolves false, and askForOverlayPermission
        // opens the overlay settings screen.
        ShadowSettings.setCanDrawOverlays(false);
        module.hasOverlayPermission(promise);
        assertEquals(false, promise.value);
        module.askForOverlayPermission();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The data URI is "package:" followed by the application id, so the settings screen opens
        // for this app only.
        assertEquals("package:com.dalnelin.driver", settings.getDataString());

        // Once overlays are allowed, asking again starts no activity, so getNextStartedActivity
        // returns null.
        ShadowSettings.setCanDrawOverlays(true);
        module.hasOverlayPermission(promise);
        assertEquals(true, promise.value);
        module.askForOverlayPermission();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showAddsOneHeadThatATapOpensAndHideRemovesIt() {
        JsSide.AwaitedPromise promise = new JsSide.AwaitedPromise();
        module.show();
        // The first show's intent creates the service and arrives as start id 1. The second show's
        // intent goes to the same service as start id 2, so a repeated show must not add a second
        // window.
        ServiceController<FloatingViewService> service =
                Robolectric.buildService(FloatingViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        module.show();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);

        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf(service.get().getSystemService(WindowManager.class));
        List<View> windows = windowManager.getViews();
        // Still exactly one view after two shows.
        assertEquals(1, windows.size());
        // The head is anchored to the top and end edges of the screen.
        assertEquals(Gravity.TOP | Gravity.END, ((WindowManager.LayoutParams) windows.get(0).getLayoutParams()).gravity);
        module.isShowing(promise);
        assertEquals(true, promise.value);

        View head = windows.get(0);
        // A down followed by an up at the same point with no time between counts as a tap, and the
        // tap starts MainActivity.
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        head.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        module.hide();
        // hide also reaches the service only as an intent, here start id 3 to the same service;
        // afterwards the window list is empty and isShowing resolves false.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertTrue(windowManager.getViews().isEmpty());
        module.isShowing(promise);
        assertEquals(false, promise.value);
    }
}
