/*
 * Binds to PatrolFloatService and keeps the wanted visibility in show. A request made before the
 * binder arrives is applied by update once onServiceConnected fires. After a disconnect, requests
 * are only recorded until a new connection arrives.
 */
package com.minono.location.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 绑定巡护悬浮窗服务；连接建立前的 show/hide 在连接后生效
 */
public class PatrolFloatServiceHelper {
    private final Context context;
    private BaseFloatService service;
    private boolean show;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BaseFloatService.FloatBinder) binder).getService();
            update();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public PatrolFloatServiceHelper(Context context) {
        // Binding through the application context lets the binding outlive the component that
        // created the helper.
        this.context = context.getApplicationContext();
        this.context.bindService(new Intent(this.context, PatrolFloatService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public void show() {
        show = true;
        update();
    }

    public void hide() {
        show = false;
        update();
    }

    private void update() {
        if (service == null) {
            return;
        }
        if (show) {
            service.show();
        } else {
            service.hide();
        }
    }

    /**
     * 解绑后服务销毁，窗口随之移除
     */
    public void unbind() {
        context.unbindService(connection);
        // With service cleared, later show and hide calls only record the wanted state.
        service = null;
    }
}
