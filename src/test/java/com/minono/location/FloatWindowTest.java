/*
 * Checks the plugin's float-window actions through the JS bridge, with overlay permission granted
 * before each test. It covers the permission query and settings page, showing and hiding on
 * request, and the window appearing when an activity stops or the screen turns on. floatWindows
 * counts overlay-typed windows in the shadow window manager and stands for whether the float
 * window is on screen.
 */
package com.minono.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest extends BridgeTestBase {

    @Before
    public void allowOverlays() {
        // Runs after the base class's startApp, because JUnit runs superclass @Before methods
        // first; a test that needs the refused case switches the permission off itself.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The overlay windows on screen. */
    private int floatWindows() {
        int count = 0;
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            // Filtering by TYPE_APPLICATION_OVERLAY leaves out the activity's own window; this
            // relies on a runtime of API 26 or later, where show picks that type.
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void canFloatFollowsTheOverlayPermission() throws Exception {
        assertEquals("[OK true]", bridge.call("canFloat", "[]").toString());
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals("[OK false]", bridge.call("canFloat", "[]").toString());
    }

    @Test
    public void floatPermissionSettingOpensTheOverlaySettingsOfThisPackage() throws Exception {
        bridge.call("floatPermissionSetting", "[]");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:com.forestry.zengcheng", intent.getDataString());
    }

    @Test
    public void theServiceStartsHiddenAndShowsAndHidesOnRequest() throws Exception {
        bridge.call("startFloatWindowService", "[]");
        // Starting the service only binds it; nothing is drawn until showFloatWindow is called.
        assertEquals(0, floatWindows());
        bridge.call("showFloatWindow", "[]");
        assertEquals(1, floatWindows());
        bridge.call("hideFloatWindow", "[]");
        assertEquals(0, floatWindows());
    }

    @Test
    public void anActivityStoppingShowsTheWindowAndResumingHidesIt() throws Exception {
        bridge.call("startFloatWindowService", "[]");
        bridge.controller.pause().stop();
        assertEquals(1, floatWindows());
        bridge.controller.restart().resume();
        assertEquals(0, floatWindows());
    }

    @Test
    public void theScreenComingOnShowsTheWindowAndGoingOffDoesNot() throws Exception {
        bridge.call("startFloatWindowService", "[]");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // poll idles the main looper so the broadcast receivers have run before the windows are
        // counted.
        bridge.poll();
        assertEquals(0, floatWindows());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        bridge.poll();
        assertEquals(1, floatWindows());
    }

    @Test
    public void stopFloatWindowServiceUnbindsAndLifecycleEventsNoLongerShowTheWindow() throws Exception {
        bridge.call("startFloatWindowService", "[]");
        bridge.call("stopFloatWindowService", "[]");
        // One unbound connection shows that stopFloatWindowService released the binding; after
        // that, stopping the activity leaves no window.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        bridge.controller.pause().stop();
        assertEquals(0, floatWindows());
    }
}
