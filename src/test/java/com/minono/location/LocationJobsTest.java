/*
 * Drives the plugin's location actions through the JS bridge against Robolectric's shadow
 * LocationManager. Tests grant the location permission or answer its prompt, then simulate fixes
 * built by fix and read what the bridge delivers. Checked are the init answers, the stream of
 * fixes on a kept callback, the interval and provider changes from scanTime and accuracyGrade, the
 * last fix and the foreground notification.
 */
package com.minono.location;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.forestry.zengcheng.Bridge;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest extends BridgeTestBase {
    private ShadowLocationManager locationManager;

    @Before
    public void setUp() {
        // The shadow records location requests and delivers simulated fixes to the listeners
        // registered on this manager.
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private void startWithPermission() throws Exception {
        // With the permission already held, init is expected to answer 0 at once instead of
        // prompting.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        assertEquals("[OK 0]", bridge.call("init", "[]").toString());
        bridge.call("startLocation", "[]");
    }

    private static Location fix(double latitude, double longitude, long time) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        // Elapsed realtime comes from the same millisecond time, so 10_000 ms becomes
        // 10_000_000_000 ns and both clocks order the fixes the same way.
        location.setElapsedRealtimeNanos(time * 1_000_000);
        return location;
    }

    @Test
    public void initAnswersOneWhenGrantedAtThePromptThenAsksForBackgroundLocation() throws Exception {
        // No result yet, because the answer waits for the permission prompt.
        assertEquals("[]", bridge.call("init", "[]").toString());
        answerPrompt(PERMISSION_GRANTED, PERMISSION_GRANTED);
        // After both grants, init is expected to report 1 and then prompt separately for
        // background location.
        assertEquals("[OK 1]", bridge.poll().toString());
        assertArrayEquals(new String[]{ACCESS_BACKGROUND_LOCATION},
                shadowOf(bridge.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void initAnswersTwoAndOffersTheSettingsWhenRefused() throws Exception {
        bridge.call("init", "[]");
        // A denial among the answers is expected to yield 2 together with a dialog offering the
        // settings.
        answerPrompt(PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals("[OK 2]", bridge.poll().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void startLocationSendsEveryFixToTheKeptCallbackUntilStopped() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        bridge.call("init", "[]");
        List<Bridge.Result> results = new ArrayList<>();
        // exec is used instead of call so that both fixes are simulated before polling, and the
        // immediate and later results go into one list.
        bridge.exec("startLocation", "[]", results);
        locationManager.simulateLocation(fix(23.1, 113.2, 10_000));
        locationManager.simulateLocation(fix(23.2, 113.3, 20_000));
        results.addAll(bridge.poll());

        // One result per simulated fix is expected, each a 10-element JSON array; element 0 is
        // expected to be 61, and elements 1 and 2 hold latitude and longitude.
        assertEquals(2, results.size());
        JSONArray first = new JSONArray(results.get(0).message);
        JSONArray second = new JSONArray(results.get(1).message);
        assertEquals(10, first.length());
        assertEquals(61, first.getInt(0));
        assertEquals(23.1, first.getDouble(1), 0);
        assertEquals(113.3, second.getDouble(2), 0);
        // keepCallback must stay set so the page's callback goes on receiving fixes.
        assertTrue(results.get(1).keepCallback);

        assertEquals("[OK OK]", bridge.call("stopLocation", "[]").toString());
        locationManager.simulateLocation(fix(23.3, 113.4, 30_000));
        assertEquals("[]", bridge.poll().toString());
    }

    @Test
    public void scanTimeAndAccuracyGradeChangeTheRunningClient() throws Exception {
        startWithPermission();
        // Right after init and start, the GPS request is expected to use a 2000 ms interval.
        assertEquals(2000, locationManager.getLocationRequests(GPS_PROVIDER).get(0).getIntervalMillis());

        bridge.call("scanTime", "[5000]");
        // The new interval is expected to appear on the network provider's request.
        assertEquals(5000, locationManager.getLocationRequests(NETWORK_PROVIDER).get(0).getIntervalMillis());

        bridge.call("accuracyGrade", "[2]");
        // Grade 2 maps to Battery_Saving in BaiduMapHelper; the client is then expected to drop
        // its GPS request and keep one network request.
        assertEquals(0, locationManager.getLocationRequests(GPS_PROVIDER).size());
        assertEquals(1, locationManager.getLocationRequests(NETWORK_PROVIDER).size());
    }

    @Test
    public void lastBDLocationIsEmptyBeforeAnyFixThenTheLastFix() throws Exception {
        // Before any fix, the last location is an empty JSON array.
        assertEquals("[OK []]", bridge.call("lastBDLocation", "[]").toString());
        startWithPermission();
        locationManager.simulateLocation(fix(23.5, 113.6, 10_000));
        bridge.poll();
        JSONArray last = new JSONArray(bridge.call("lastBDLocation", "[]").get(0).message);
        assertEquals(23.5, last.getDouble(1), 0);
        assertEquals(113.6, last.getDouble(2), 0);
    }

    @Test
    public void foregroundLocationPostsTheTitledNotificationUntilDisabled() throws Exception {
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The single argument becomes the notification title.
        bridge.call("enableLocInForeground", "[\"Patrol\"]");
        List<Notification> notifications = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("Patrol", notifications.get(0).extras.getString(Notification.EXTRA_TITLE));

        bridge.call("disableLocInForeground", "[]");
        // Disabling is expected to remove the posted notification as well.
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }
}
