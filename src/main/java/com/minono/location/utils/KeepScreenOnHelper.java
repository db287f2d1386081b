/*
 * Listens for screen on and off broadcasts. When setWakeUp(true) is in effect, it holds a wake
 * lock from screen off until screen on. The constructor creates the ScreenManager and registers
 * the receiver straight away, so the helper works as soon as it exists. onDestroy must be called
 * to unregister and release the lock, and the instance cannot be used after that. A listener, if
 * one is set, is told the new screen state after the lock has been handled.
 */
package com.minono.location.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Holds a wake lock while the screen is off and reports screen on/off changes
 */

public class KeepScreenOnHelper {
    private Context context;

    private OnScreenStateChangeListener onScreenStateChangeListener;
    //whether to hold the wake lock while the screen is off
    private boolean isWakeUp;

    public KeepScreenOnHelper(Context context) {
        this.context = context;
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off.
        screenManager = new ScreenManager(context, (PowerManager.PARTIAL_WAKE_LOCK | PowerManager
                .ACQUIRE_CAUSES_WAKEUP));
        // Field initializers run before the constructor body, so receiver is already set here even
        // though it is declared further down.
        initReceiver();
    }

    private void initReceiver() {
        IntentFilter screenAction = new IntentFilter();
        screenAction.addAction(Intent.ACTION_SCREEN_ON);
        screenAction.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, screenAction);
    }

    public void setWakeUp(boolean isWakeUp) {
        this.isWakeUp = isWakeUp;
    }

    public void onDestroy() {
        // Unregistering first stops broadcasts before screenManager is set to null, because
        // onReceive dereferences it.
        context.unregisterReceiver(receiver);
        screenManager.onDestroy();
        screenManager = null;
        receiver = null;
        context = null;
    }

    public void setOnScreenStateChangeListener(OnScreenStateChangeListener
                                                       onScreenStateChangeListener) {
        this.onScreenStateChangeListener = onScreenStateChangeListener;
    }

    private ScreenManager screenManager;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (isWakeUp) {
                    L.log("释放休眠锁");
                    // release only acts on a held lock, so a screen-on with no lock taken does
                    // nothing here.
                    screenManager.release();
                }
                if (null != onScreenStateChangeListener) {
                    onScreenStateChangeListener.onScreenStateChange(true);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (isWakeUp) {
                    L.log("获取休眠锁");
                    screenManager.lock();
                }
                if (null != onScreenStateChangeListener) {
                    onScreenStateChangeListener.onScreenStateChange(false);
                }
            }
        }
    };

    public interface OnScreenStateChangeListener {
        /**
         * screenOn is true after ACTION_SCREEN_ON and false after ACTION_SCREEN_OFF.
         */
        void onScreenStateChange(boolean screenOn);
    }
}
