/*
 * Keeps one overlay view for the service and adds it to, or removes it from, the window manager on
 * request. onCreate fetches the window manager and builds the view from the subclass's
 * createFloatView, so show and hide work only after creation. A bound client reaches the running
 * instance through FloatBinder and calls show or hide. The showing flag turns repeated calls into
 * no-ops, and onDestroy hides the view so no window outlives the service. The static helpers check
 * and open the overlay permission, and show does nothing while that permission is missing.
 */
package com.minono.location.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗服务基类：持有一个悬浮窗口，按需显示和隐藏，只在有悬浮权限时才添加到窗口
 */
public abstract class BaseFloatService extends Service {
    private WindowManager windowManager;
    private View floatView;
    /**
     * True only between a successful addView and the matching removeView, which keeps the same
     * view from being added twice.
     */
    private boolean showing;

    /**
     * 悬浮窗口的内容
     */
    protected abstract View createFloatView();

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        floatView = createFloatView();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new FloatBinder();
    }

    @Override
    public void onDestroy() {
        hide();
        super.onDestroy();
    }

    public void show() {
        if (showing || !canFloat(this)) {
            return;
        }
        // From API 26 apps can no longer use TYPE_PHONE for overlays, so TYPE_APPLICATION_OVERLAY
        // is chosen there.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(floatView, params);
        showing = true;
    }

    public void hide() {
        if (showing) {
            windowManager.removeView(floatView);
            showing = false;
        }
    }

    /**
     * 是否有悬浮权限，Android 6 以下默认有
     */
    public static boolean canFloat(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    /**
     * 前往本应用的悬浮权限设置
     */
    public static void goSettingOverlayPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public class FloatBinder extends Binder {
        public BaseFloatService getService() {
            return BaseFloatService.this;
        }
    }
}
