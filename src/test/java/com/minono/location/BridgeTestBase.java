package com.minono.location;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.forestry.zengcheng.Bridge;
import com.minono.location.utils.BaiduMapHelper;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Each test starts the app anew and talks to the plugin through the JS bridge. */
public abstract class BridgeTestBase {
    protected Application app;
    protected Bridge bridge;

    @Before
    public void startApp() throws Exception {
        // The helper is shared for the whole process; each test has a new application.
        ReflectionHelpers.setStaticField(BaiduMapHelper.class, "helper", null);
        app = RuntimeEnvironment.getApplication();
        bridge = new Bridge();
    }

    /** Answers the last permission prompt as the user would. */
    protected void answerPrompt(int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(bridge.activity).getLastRequestedPermission();
        bridge.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
    }
}
