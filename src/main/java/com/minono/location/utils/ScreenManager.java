/*
 * Wraps one PowerManager wake lock with flags chosen by the caller. lock and release check isHeld,
 * so repeated calls never stack acquisitions. Two static helpers briefly wake the screen when the
 * device is not interactive.
 */
package com.minono.location.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wraps a wake lock used to wake the screen or keep the device awake
 */

public class ScreenManager {

    private PowerManager.WakeLock mWakeLock;//锁屏、唤醒相关
    private PowerManager mPowerManager;//电源管理相关

    public ScreenManager(Context context, int wakeLockFlags) {
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(wakeLockFlags,
                getClass().getSimpleName());
    }

    public boolean isInteractive() {
        return mPowerManager.isInteractive();
    }

    public static void screenOn(Context context) {
        if (context == null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(!pm.isInteractive()){
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, context.getClass().getName());
            // The 10000 ms timeout releases the bright lock by itself, since no release call
            // follows.
            wakeLock.acquire(10000);
        }
    }

    public static void wakeupScreen(Context context) {
        try {
            ScreenManager manager = new ScreenManager(context, (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP));
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquisition, so the lock is released
            // straight away.
            if (!manager.isInteractive()) {
                manager.lock();
                manager.release();
            }
        } catch (Exception e) {
            // Any failure, such as a null context reaching getSystemService, is printed and not
            // rethrown.
            e.printStackTrace();
        }
    }

    public void lock() {
        // Wake locks are reference counted by default, so without the isHeld check two acquires
        // would need two releases.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    public void release() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public void onDestroy() {
        release();
        // Both checks test mWakeLock for null, so lock and release do nothing after destroy.
        mWakeLock = null;
        mPowerManager = null;
    }
}
