/*
 * Bridges JavaScript actions to Baidu location tracking, GPS and battery settings, a patrol
 * floating window, screen wake handling, screenshots and permission requests. Cordova calls
 * initialize, which makes doInit build the shared BaiduMapHelper, attach locationCallback, and arm
 * the screen-state and activity-lifecycle listeners. JavaScript then calls execute with an action
 * name. Permission-dependent actions store their CallbackContext and answer it later from
 * onRequestPermissionResult. startLocation keeps its context open so that each later BDLocation
 * fix is streamed to JavaScript as a ten-element array. State shared across calls is the stored
 * callback contexts and patrolFloatServiceHelper, which several paths create lazily and
 * stopFloatWindowService clears.
 */
package com.minono.location;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClientOption;
import com.forestry.zengcheng.R;
import com.minono.location.service.BaseFloatService;
import com.minono.location.service.PatrolFloatServiceHelper;
import com.minono.location.utils.BackgroundHelper;
import com.minono.location.utils.BaiduMapHelper;
import com.minono.location.utils.DialogUtils;
import com.minono.location.utils.FileUtils;
import com.minono.location.utils.GpsHelper;
import com.minono.location.utils.IntentUtils;
import com.minono.location.utils.KeepScreenOnHelper;
import com.minono.location.utils.LocationCallback;
import com.minono.location.utils.MyAppActivityLifecycleCallbacks;
import com.minono.location.utils.NotificationUtils;
import com.minono.location.utils.PatrolScreenshotUtils;
import com.minono.location.utils.PowerManagerUtils;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class LocationPlugin extends CordovaPlugin {

    /**
     * These action names are matched with equals in execute, so each must match the string
     * JavaScript passes exactly; an unmatched name makes execute return false.
     */
    private static final String IS_GPS_ENABLE = "isGpsEnable";

    private static final String OPEN_GPS_DIALOG = "openGpsDialog";

    private static final String INIT = "init";
    /**
     * The three request codes tell onRequestPermissionResult which flow a result belongs to, so
     * they must stay distinct.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int PERMISSION_BACKGROUND_REQUEST_CODE = 2;
    private static final String START_LOCATION = "startLocation";
    private static final String STOP_LOCATION = "stopLocation";
    private static final String SCAN_TIME = "scanTime";
    private static final String ACCURACY_GRADE = "accuracyGrade";
    private static final String LAST_BDLOCATION = "lastBDLocation";
    private static final String ENABLE_LOC_IN_FOREGROUND = "enableLocInForeground";
    private static final String DISABLE_LOC_IN_FOREGROUND = "disableLocInForeground";
    private static final String IGNORE_BATTERY_OPTIMIZATIONS = "ignoreBatteryOptimizations";
    private static final String BACKGROUND_RUNNING = "backgroundRunning";
    private static final String FLOAT_PERMISSION_SETTING = "floatPermissionSetting";
    private static final String CAN_FLOAT = "canFloat";
    private static final String START_FLOAT_WINDOW_SERVICE = "startFloatWindowService";
    private static final String STOP_FLOAT_WINDOW_SERVICE = "stopFloatWindowService";
    private static final String SHOW_FLOAT_WINDOW = "showFloatWindow";
    private static final String HIDE_FLOAT_WINDOW = "hideFloatWindow";
    private static final String WAKE_UP = "wakeUp";
    private static final String SCREENSHOT = "screenshot";
    private static final String ACTIVITY_RECOGNITION = "activityRecognition";
    private static final int ACTIVITY_RECOGNITION_REQUEST_CODE = 3;
    /**
     * Held from the init action until doBDLocationInit answers it, which can happen later inside
     * onRequestPermissionResult.
     */
    private CallbackContext initCallbackContext;
    /**
     * Only startLocation assigns this; a second startLocation replaces it, so the earlier
     * JavaScript callback stops receiving fixes.
     */
    private CallbackContext locationCallbackContext;
    /**
     * Null until the screen-on listener, startFloatWindowService, showFloatWindow or
     * hideFloatWindow creates it; stopFloatWindowService unbinds it and sets it back to null,
     * which also makes the lifecycle callbacks do nothing again.
     */
    private PatrolFloatServiceHelper patrolFloatServiceHelper;
    /**
     * Kept so the activityRecognition answer can be sent after the system permission dialog
     * returns.
     */
    private CallbackContext activityRecognitionCallbackContext;
    /**
     * The Cordova context, set in doInit; dialogs, settings intents and the screenshot file
     * location all use it.
     */
    private Context context;
    private KeepScreenOnHelper keepScreenOnHelper;
    private MyAppActivityLifecycleCallbacks activityLifecycleCallbacks;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        //在插件被初始化的时候调用
        doInit();
    }

    /**
     * 与定位有关的初始化，
     */
    private void doInit() {
        // The helper gets the application context, and it must be assigned before
        // setLocationCallback on the next lines dereferences it.
        helper = BaiduMapHelper.instance(cordova.getContext().getApplicationContext());
        log("getPackageName " + cordova.getActivity().getPackageName());
        context = cordova.getContext();
        helper.setLocationCallback(locationCallback);
        keepScreenOnHelper = new KeepScreenOnHelper(context);
        // Turning the screen on creates the float helper if needed and shows the window, so this
        // path can bring the window up even before JavaScript has asked for it.
        keepScreenOnHelper.setOnScreenStateChangeListener(new KeepScreenOnHelper.OnScreenStateChangeListener() {
            @Override
            public void onScreenStateChange(boolean screenOn) {
                if (screenOn) {
                    //用户解锁屏幕，来到主页面时，此时应该显示并启动悬浮窗口
                    if (patrolFloatServiceHelper == null) {
                        patrolFloatServiceHelper = new PatrolFloatServiceHelper(context);
                    }
                    patrolFloatServiceHelper.show();
                }
            }
        });

        // These callbacks fire for every activity of the application. They do nothing until a
        // float helper exists, and are unregistered in onDestroy.
        activityLifecycleCallbacks = new MyAppActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                //从后台切换到前台，隐藏窗口停止服务
                if (patrolFloatServiceHelper != null) {
                    patrolFloatServiceHelper.hide();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                //从前台切换到后台，显示窗口启动服务
                if (patrolFloatServiceHelper != null) {
                    patrolFloatServiceHelper.show();
                }
            }
        };
        // Registering on the Application makes the callbacks fire for every activity; the instance
        // is kept in a field so onDestroy can unregister the same object.
        cordova.getActivity().getApplication().registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private BaiduMapHelper helper;
    /**
     * The helper calls this for each location fix; fixes that arrive before startLocation has
     * stored a context are dropped without being logged.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void callback(BDLocation bdLocation) {
            if (locationCallbackContext != null) {
                log(bdLocation.toString());
                // The result is marked keepCallback, so the single JavaScript callback from
                // startLocation receives every fix instead of only the first.
                PluginResult result = createPluginResultByJSONArray(createJSONArrayByBDLocation(bdLocation));
                locationCallbackContext.sendPluginResult(result);
            }
        }
    };

    /**
     * JavaScript reads the array by position: 0 loc type, 1 latitude, 2 longitude, 3 altitude, 4
     * direction, 5 address, 6 speed, 7 radius, 8 network location type, 9 time. A null location
     * gives an empty array. JSONArray.put of a double throws JSONException for NaN or infinity,
     * and the catch then returns what was already added; for example, a NaN altitude leaves only
     * the first three entries.
     */
    private JSONArray createJSONArrayByBDLocation(BDLocation bdLocation) {
        JSONArray jsonArray = new JSONArray();
        if (bdLocation == null) {
            return jsonArray;
        }
        try {
            int locationType = bdLocation.getLocType();
            double latitude = bdLocation.getLatitude();
            double longitude = bdLocation.getLongitude();
            double altitude = bdLocation.getAltitude();
            float direction = bdLocation.getDirection();
            String addr = bdLocation.getAddrStr();
            float speed = bdLocation.getSpeed();//若为GPS定位结果，速度GPS定位速度	单位：公里每小时
            float radius = bdLocation.getRadius();//当前定位精度  单位：米
            int networkLocationType = bdLocation.getNetworkLocationType();
            String time = bdLocation.getTime();

            jsonArray.put(locationType);
            jsonArray.put(latitude);
            jsonArray.put(longitude);
            jsonArray.put(altitude);
            jsonArray.put(direction);
            jsonArray.put(addr);
            jsonArray.put(speed);
            jsonArray.put(radius);
            jsonArray.put(networkLocationType);
            jsonArray.put(time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * A null array becomes an empty one. keepCallback stops Cordova from treating this result as
     * the last one for its callback.
     */
    private PluginResult createPluginResultByJSONArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK, jsonArray);
        result.setKeepCallback(true);
        return result;
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals(IS_GPS_ENABLE)) {
            boolean isGpsOpen = GpsHelper.isGpsOpen(context);
            log("gps开关是否打开 isGpsOpen = " + isGpsOpen);
            // The GPS switch state is returned as a boolean result, not as a string.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, isGpsOpen);
            callbackContext.sendPluginResult(pluginResult);
            return true;
        } else if (action.equals(OPEN_GPS_DIALOG)) {
            // getString throws JSONException if fewer than three arguments arrive, and Cordova
            // reports that error to JavaScript. Success is sent right after the dialog opens, so
            // the button the user presses is never reported back.
            String content = args.getString(0);
            String positiveText = args.getString(1);
            String negativeText = args.getString(2);
            log("显示gps设置对话框 content = " + content + "positiveText = " + positiveText + "negativeText = " + negativeText);
            showToGpsSettingDialog(content, positiveText, negativeText);
            callbackContext.success();
            return true;
        } else if (action.equals(INIT)) {
            //初始化
            initCallbackContext = callbackContext;
            // Only coarse location is checked, but both coarse and fine are requested. The init
            // callback is answered later from onRequestPermissionResult, which is why it is kept
            // in initCallbackContext; returning true tells Cordova the action is valid.
            if (!cordova.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // The system dialog answers asynchronously under PERMISSION_REQUEST_CODE, where
                // onRequestPermissionResult calls doBDLocationInit.
                cordova.requestPermissions(this, PERMISSION_REQUEST_CODE, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
                return true;
            }
            doBDLocationInit("0");//0代表已有定位权限
            return true;
        } else if (action.equals(START_LOCATION)) {
            //开启定位
            helper.startLocation();
            log("开启定位");
            // The context is stored without being answered, which leaves it open for the fixes
            // that locationCallback sends later.
            locationCallbackContext = callbackContext;
            return true;
        } else if (action.equals(ENABLE_LOC_IN_FOREGROUND)) {
            //enable
            log("开启定位前台服务");
            // The first argument is the notification title; the same launcher icon is passed for
            // both icon parameters.
            String title = args.getString(0);
            Notification notif = NotificationUtils.createForegroundNotification(cordova.getContext(), title, R.mipmap.ic_launcher, R.mipmap.ic_launcher);
            helper.enableLocInForeground(notif);
            log("开启定位");
            callbackContext.success();
            return true;
        } else if (action.equals(DISABLE_LOC_IN_FOREGROUND)) {
            //disable
            helper.disableLocInForeground();
            log("停止前台定位服务");
            callbackContext.success();
            return true;
        } else if (action.equals(STOP_LOCATION)) {
            helper.stopLocation();
            log("停止定位");
            callbackContext.success();
            return true;
        } else if (action.equals(SCAN_TIME)) {
            //scanSpan扫描间隔
            int scanSpan = args.getInt(0);
            // The interval is passed to the helper unchanged; getInt throws JSONException if the
            // first argument is missing or not numeric.
            helper.setScanSpan(scanSpan);
            log("扫描间隔");
            callbackContext.success();
            return true;
        } else if (action.equals(ACCURACY_GRADE)) {
            //accuracyGrade定位精度
            int accuracyGrade = args.getInt(0);
            helper.setAccuracyGrade(accuracyGrade);
            log("定位精度");
            callbackContext.success();
            return true;
        } else if (action.equals(LAST_BDLOCATION)) {
            //获取最后一个定位定位
            BDLocation lastLocation = helper.getLastBDLocation();
            log("百度定位最后一个定位");
            // success with an array closes this callback after one answer, unlike the streamed
            // fixes. Before any fix this sends an empty array.
            callbackContext.success(createJSONArrayByBDLocation(lastLocation));
            return true;
        } else if (action.equals(IGNORE_BATTERY_OPTIMIZATIONS)) {
            //后台运行提示
            log("后台运行提示");
            // Answer codes for this action: "0" means the battery-optimization whitelist does not
            // exist before Android 6.0, "1" means the app is already whitelisted, "2" means the
            // prompt was shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                //没有电池优化白名单一说
                callbackContext.success("0");
                return true;
            }

            if (PowerManagerUtils.checkIsInWhiteList(context)) {
                callbackContext.success("1");
            } else {
                //弹出权限窗口
                PowerManagerUtils.checkIsInWhiteListAndShowDialog(context);
                // "2" is sent right away, not after the user answers the prompt.
                callbackContext.success("2");
            }
            return true;
        } else if (action.equals(BACKGROUND_RUNNING)) {
            //后台运行权限
            log("后台运行提示");
            // The app name string resource is passed so the settings dialog can name the app.
            BackgroundHelper.showBackgroundSettingDialog(context, context.getString(R.string.app_name));
            callbackContext.success();
            return true;
        } else if (action.equals(FLOAT_PERMISSION_SETTING)) {
            //悬浮权限设置
            log("悬浮权限设置");
            BaseFloatService.goSettingOverlayPermission(context);
            callbackContext.success();
            return true;
        } else if (action.equals(CAN_FLOAT)) {
            //是否有悬浮权限
            log("是否有悬浮权限");
            boolean canFloat = BaseFloatService.canFloat(context);
            // Overlay permission is reported as a boolean result.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, canFloat));
            return true;
        } else if (action.equals(START_FLOAT_WINDOW_SERVICE)) {
            log("开启悬浮窗");
            if (patrolFloatServiceHelper == null) {
                patrolFloatServiceHelper = new PatrolFloatServiceHelper(context);
            }
            // Starting the service leaves the window hidden while the app is in front; once the
            // helper exists, onActivityStopped shows it when the app goes to the background.
            patrolFloatServiceHelper.hide();
            callbackContext.success();
            return true;
        } else if (action.equals(STOP_FLOAT_WINDOW_SERVICE)) {
            log("停止悬浮窗");
            if (patrolFloatServiceHelper != null) {
                // After unbind the field is nulled, so a later show or hide builds a fresh helper.
                patrolFloatServiceHelper.unbind();
            }
            patrolFloatServiceHelper = null;
            callbackContext.success();
            return true;
        } else if (action.equals(SHOW_FLOAT_WINDOW)) {
            log("显示悬浮窗");
            if (patrolFloatServiceHelper == null) {
                patrolFloatServiceHelper = new PatrolFloatServiceHelper(context);
            }
            patrolFloatServiceHelper.show();
            callbackContext.success();
            return true;
        } else if (action.equals(HIDE_FLOAT_WINDOW)) {
            log("隐藏悬浮窗");
            if (patrolFloatServiceHelper == null) {
                patrolFloatServiceHelper = new PatrolFloatServiceHelper(context);
            }
            patrolFloatServiceHelper.hide();
            callbackContext.success();
            return true;
        } else if (action.equals(WAKE_UP)) {
            log("息屏获取休眠锁");
            boolean isWakeUp = args.getBoolean(0);
            // getBoolean throws JSONException if the first argument is missing or not a boolean.
            keepScreenOnHelper.setWakeUp(isWakeUp);
            callbackContext.success();
            return true;
        } else if (action.equals(SCREENSHOT)) {
            //截屏
            log("缩略图");
            BitmapDrawable bitmapDrawable = null;
            try {
                // The JS arguments are passed on unchanged. A JSONException is printed and passed
                // on, so Cordova answers JSON_EXCEPTION as for any other malformed arguments.
                bitmapDrawable = PatrolScreenshotUtils.createBitmapByPointsSync(context, args);
            } catch (JSONException e) {
                e.printStackTrace();
                throw e;
            }
            // The PNG goes into the app's internal files directory under the current time in
            // milliseconds, so two screenshots taken in the same millisecond share a name.
            File file = new File(context.getFilesDir(), System.currentTimeMillis() + ".png");
            String filePath = FileUtils.saveBitmap(file, bitmapDrawable.getBitmap());
            // JavaScript receives the path string that FileUtils returns for the saved file.
            callbackContext.success(filePath);
            return true;
        } else if (action.equals(ACTIVITY_RECOGNITION)) {
            //健身动作权限申请
            activityRecognitionCallbackContext = callbackContext;
            // ACTIVITY_RECOGNITION is a runtime permission from Android 10 (API 29). Below that,
            // "0" is sent because no grant is needed; from 10 on, "0" means it is already granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //前往获取动作识别的权限  Manifest.permission.ACTIVITY_RECOGNITION
                //Android 10才支持ACTIVITY_RECOGNITION这个权限
                if (!cordova.hasPermission(Manifest.permission.ACTIVITY_RECOGNITION)) {
                    // The answer arrives through onRequestPermissionResult under
                    // ACTIVITY_RECOGNITION_REQUEST_CODE and goes to activityRecognitionCallbackContext.
                    cordova.requestPermissions(this, ACTIVITY_RECOGNITION_REQUEST_CODE, new String[]{Manifest.permission.ACTIVITY_RECOGNITION});
                    return true;
                }
                activityRecognitionCallbackContext.success("0");
            } else {
                activityRecognitionCallbackContext.success("0");
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        // Each request code answers the callback context stored by the action that made that
        // request.
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Both coarse and fine location must be granted; the length check matches the two
                // permissions requested. For example, coarse granted with fine denied takes the
                // else branch, shows the settings dialog and answers "2". An empty result array
                // also lands in the else branch.
                if (permissions.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // "1" means granted after asking. Background location is requested only after
                    // foreground location is granted, and its result is ignored at
                    // PERMISSION_BACKGROUND_REQUEST_CODE.
                    doBDLocationInit("1");
                    if (!cordova.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                        cordova.requestPermission(this, PERMISSION_BACKGROUND_REQUEST_CODE, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    }
                } else {
                    DialogUtils.createConfirmDialog(context, "缺少定位权限，无法进行正常巡护！点击前往设置", "前往设置", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                IntentUtils.toHandleApplicationDetail(context);
                            }
                        }
                    });
                    // Init still runs when permission is denied, so the stored init callback
                    // always gets an answer, here "2".
                    doBDLocationInit("2");
                }
                break;
            case PERMISSION_BACKGROUND_REQUEST_CODE:
                break;
            case ACTIVITY_RECOGNITION_REQUEST_CODE:
                // The single requested permission must be granted for "1"; any other outcome shows
                // the settings dialog and answers "2".
                if (permissions.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    activityRecognitionCallbackContext.success("1");
                } else {
                    DialogUtils.createConfirmDialog(context, "缺少健身运动权限，无法进行正常巡护！点击前往设置", "前往设置", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                IntentUtils.toHandleApplicationDetail(context);
                            }
                        }
                    });
                    activityRecognitionCallbackContext.success("2");
                }

        }
    }

    @Override
    public void onDestroy() {
        // Tears down the screen helper and the lifecycle callbacks that doInit set up.
        super.onDestroy();
        // keepScreenOnHelper and the lifecycle callbacks are null if initialize never ran.
        if (keepScreenOnHelper != null) {
            keepScreenOnHelper.onDestroy();
            // This uses the same instance that doInit registered, so the application stops calling
            // into this plugin.
            cordova.getActivity().getApplication().unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * The result code reaches JavaScript through the stored init callback: "0" already granted,
     * "1" granted after asking, "2" denied. This is the one path that answers initCallbackContext.
     */
    private void doBDLocationInit(String result) {
        log("初始化");
        // The helper is set up with 2000 and Hight_Accuracy on every init, whatever values
        // scanTime or accuracyGrade passed before.
        helper.init(2000, LocationClientOption.LocationMode.Hight_Accuracy);
        initCallbackContext.success(result);
    }

    private void log(String s) {
        // Null or empty messages are skipped. All log lines use error level under one tag, which
        // makes them easy to filter.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        Log.e("LocationPlugin log", s);
    }

    /**
     * 显示前往设置gps
     */
    private void showToGpsSettingDialog(String content, String positiveText, String negativeText) {
        // GPS settings open only for the positive button; the negative button just closes the
        // dialog.
        DialogUtils.createConfirmDialog(context, content, positiveText, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    GpsHelper.toSetGps(context);
                }
            }
        });
    }
}
