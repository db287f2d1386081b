/*
 * Exercises the remaining plugin actions and the helpers behind them: unknown actions, the GPS
 * state and dialog, battery optimisation, brand-specific background pages, the wake lock, the
 * activity recognition permission and the track screenshot. Each test gets a freshly started app
 * from BridgeTestBase and checks the outcome through Robolectric shadows: started intents, the
 * latest dialog, toasts, wake locks and the saved PNG. clickPositive presses a dialog's positive
 * button, and addPage installs a fake activity that intents can resolve to.
 */
package com.minono.location;

import static android.Manifest.permission.ACTIVITY_RECOGNITION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.forestry.zengcheng.Bridge;
import com.minono.location.utils.BackgroundHelper;
import com.minono.location.utils.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest extends BridgeTestBase {

    private static void clickPositive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs whatever the click posted, so the started activity can be read
        // right afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an activity that answers the action in the category, for the given data schemes. */
    private void addPage(ComponentName page, String action, String category, String... schemes) throws Exception {
        // Adding the activity alone lets explicit component intents resolve; the filter lets
        // implicit intents with this action, category and schemes find it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(page);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(page, filter);
    }

    @Test
    public void anUnknownActionIsAnsweredAsInvalid() throws Exception {
        // Cordova answers with INVALID_ACTION when the plugin's execute returns false for an
        // action.
        assertEquals("[INVALID_ACTION Invalid action]", bridge.call("noSuchAction", "[]").toString());
    }

    @Test
    public void isGpsEnableFollowsTheGpsAndNetworkProviders() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // One enabled provider out of the two is enough for true; false is expected only when both
        // are off.
        assertEquals("[OK true]", bridge.call("isGpsEnable", "[]").toString());
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("[OK false]", bridge.call("isGpsEnable", "[]").toString());
    }

    @Test
    public void openGpsDialogShowsTheTextsAndItsPositiveButtonOpensTheLocationSettings() throws Exception {
        // The arguments are, in order, the message, the positive button text and the negative
        // button text.
        bridge.call("openGpsDialog", "[\"GPS is off\",\"Settings\",\"Cancel\"]");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS is off", shadowOf(dialog).getMessage().toString());
        assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        clickPositive();
        // The positive button is expected to open the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void ignoreBatteryOptimizationsAnswersOneWhenWhitelistedElseAsksAndAnswersTwo() throws Exception {
        ShadowPowerManager powerManager = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        powerManager.setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals("[OK 1]", bridge.call("ignoreBatteryOptimizations", "[]").toString());
        // When the app is already exempt, no request screen is opened.
        assertNull(shadowOf(app).getNextStartedActivity());

        powerManager.setIgnoringBatteryOptimizations(app.getPackageName(), false);
        // Otherwise the answer is 2, and the system request screen for this package is started.
        assertEquals("[OK 2]", bridge.call("ignoreBatteryOptimizations", "[]").toString());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals("package:com.forestry.zengcheng", request.getDataString());
    }

    @Test
    public void backgroundRunningOpensThePageTheBrandsDialogNames() throws Exception {
        // The brand selects the target page, and installing the autostart activity lets the
        // explicit intent resolve.
        ShadowBuild.setBrand("Xiaomi");
        ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
        bridge.call("backgroundRunning", "[]");
        // Only a fixed part of the dialog message is checked, so the rest of the text may change.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("请允许后台运行"));
        clickPositive();
        assertEquals(autoStart, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void backgroundRunningOnAnUnknownBrandOpensTheSettingsOnce() throws Exception {
        ShadowBuild.setBrand("generic");
        // For an unknown brand the general settings page is the target, and it is installed with a
        // filter because it is reached by action rather than by component.
        addPage(new ComponentName("com.android.settings", "com.android.settings.Settings"), Settings.ACTION_SETTINGS, Intent.CATEGORY_DEFAULT);
        bridge.call("backgroundRunning", "[]");
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("无法识别手机型号"));
        clickPositive();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // A second getNextStartedActivity returning null shows that the click started exactly one
        // activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theApplicationDetailPageOpensFromTheApplicationContext() throws Exception {
        addPage(new ComponentName("com.android.settings", "com.android.settings.InstalledAppDetails"),
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.CATEGORY_DEFAULT, "package");
        // The helper is called directly with the application context and is expected to return
        // true and start the details page for this package.
        assertTrue(IntentUtils.toHandleApplicationDetail(app));
        assertEquals("package:com.forestry.zengcheng", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void backgroundPermitSettingFallsBackToTheNextPageAndToastsWhenNoneIsInstalled() throws Exception {
        // checkActivities makes startActivity throw for intents that no installed activity
        // resolves, so the helper's fallbacks are really exercised.
        shadowOf(app).checkActivities(true);
        ShadowBuild.setBrand("HUAWEI");
        ComponentName bootStart = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(bootStart);
        BackgroundHelper.toBackgroundPermitSetting(app);
        assertEquals(bootStart, shadowOf(app).getNextStartedActivity().getComponent());

        ShadowBuild.setBrand("OPPO");
        ComponentName safeCenter = new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.Main");
        // The OPPO safe center is installed only with a launcher filter, and the helper is
        // expected to reach it after the earlier candidates fail to start.
        addPage(safeCenter, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        BackgroundHelper.toBackgroundPermitSetting(app);
        assertEquals(safeCenter, shadowOf(app).getNextStartedActivity().getComponent());

        ShadowBuild.setBrand("vivo");
        BackgroundHelper.toBackgroundPermitSetting(app);
        // For vivo no candidate page is installed, so every attempt fails and the expected outcome
        // is the toast.
        assertEquals("无法跳转设置失败，请自行前往设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wakeUpHoldsAPartialWakeLockOnlyWhileTheScreenIsOff() throws Exception {
        bridge.call("wakeUp", "[true]");
        // The wake lock is expected to be taken when the screen goes off and released when it
        // comes back on.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        bridge.poll();
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        bridge.poll();
        assertFalse(wakeLock.isHeld());

        // After wakeUp false, a screen-off broadcast no longer takes the lock.
        bridge.call("wakeUp", "[false]");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        bridge.poll();
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void activityRecognitionAnswersZeroWhenHeld() throws Exception {
        shadowOf(app).grantPermissions(ACTIVITY_RECOGNITION);
        // With the permission already held, the answer is 0 and no prompt appears.
        assertEquals("[OK 0]", bridge.call("activityRecognition", "[]").toString());
    }

    @Test
    public void activityRecognitionAnswersOneWhenGrantedAtThePrompt() throws Exception {
        // The list is empty at first, because the answer comes only after the prompt is answered.
        assertEquals("[]", bridge.call("activityRecognition", "[]").toString());
        answerPrompt(PERMISSION_GRANTED);
        assertEquals("[OK 1]", bridge.poll().toString());
    }

    @Test
    public void activityRecognitionAnswersTwoAndOffersTheSettingsWhenRefused() throws Exception {
        // exec keeps the callback id, so the later result can be matched to this call.
        String callbackId = bridge.exec("activityRecognition", "[]", new ArrayList<>());
        answerPrompt(PERMISSION_DENIED);
        Bridge.Result result = bridge.poll().get(0);
        assertEquals(callbackId, result.callbackId);
        assertEquals("OK 2", result.toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshotSavesThePngOfTheRedTrackInTheFilesDir() throws Exception {
        // The arguments are [latitude, longitude] pairs, and the result message is the saved
        // file's path.
        String path = bridge.call("screenshot", "[[23.10,113.20],[23.15,113.26],[23.20,113.30]]").get(0).message;
        File file = new File(path);
        assertEquals(app.getFilesDir(), file.getParentFile());
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A pixel counts as red when it is strongly red, weakly green and mostly opaque;
                // more than 100 such pixels shows the track was drawn.
                if (Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.alpha(pixel) > 200) {
                    red++;
                }
            }
        }
        assertTrue("red pixels: " + red, red > 100);

        // Plain numbers instead of pairs are expected to fail JSON parsing and to be answered with
        // JSON_EXCEPTION.
        assertEquals("[JSON_EXCEPTION JSON error]", bridge.call("screenshot", "[1,2]").toString());
    }
}
