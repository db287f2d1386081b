package com.forestry.zengcheng;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.apache.cordova.PluginResult;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the web page's part: starts MainActivity, enables Cordova's JS bridge as cordova.js does
 * with gap_init, sends cordova.exec calls through the _cordovaNative interface and decodes what
 * the bridge hands back to the page.
 */
public class Bridge {
    /** One result as the page receives it. */
    public static class Result {
        public final String callbackId;
        public final String status;
        public final boolean keepCallback;
        /** The payload as text: a string as is, a boolean or number as written, JSON as is. */
        public final String message;

        Result(String encoded) {
            int space = encoded.indexOf(' ');
            int secondSpace = encoded.indexOf(' ', space + 1);
            keepCallback = encoded.charAt(1) == '1';
            status = PluginResult.Status.values()[Integer.parseInt(encoded.substring(2, space))].name();
            callbackId = encoded.substring(space + 1, secondSpace);
            String payload = encoded.substring(secondSpace + 1);
            switch (payload.isEmpty() ? 'N' : payload.charAt(0)) {
                case 't':
                    message = "true";
                    break;
                case 'f':
                    message = "false";
                    break;
                case 'N':
                    message = "null";
                    break;
                case 's':
                case 'n':
                    message = payload.substring(1);
                    break;
                default:
                    message = payload;
            }
        }

        @Override
        public String toString() {
            return status + " " + message;
        }
    }

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private final ExposedJsApi jsApi;
    private final int secret;
    private int callbackCount;

    public Bridge() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
        appView.stopLoading();
        jsApi = (ExposedJsApi) shadowOf((WebView) appView.getView()).getJavascriptInterface("_cordovaNative");
        CordovaBridge bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
        secret = Integer.parseInt(bridge.promptOnJsPrompt("file:///android_asset/www/index.html", "", "gap_init:0"));
    }

    /** Calls cordova.exec(..., "LocationPlugin", action, args) and returns the callback id. */
    public String exec(String action, String argsJson, List<Result> results) throws Exception {
        String callbackId = "LocationPlugin" + callbackCount++;
        decode(jsApi.exec(secret, "LocationPlugin", action, callbackId, argsJson), results);
        return callbackId;
    }

    /** Results of one call that arrived by the time it returned. */
    public List<Result> call(String action, String argsJson) throws Exception {
        List<Result> results = new ArrayList<>();
        exec(action, argsJson, results);
        results.addAll(poll());
        return results;
    }

    /** Results that came later, after the main looper has run what was posted to it. */
    public List<Result> poll() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<Result> results = new ArrayList<>();
        decode(jsApi.retrieveJsMessages(secret, false), results);
        return results;
    }

    /** Splits "<length> <message>" units, as cordova.js does. */
    private static void decode(String encoded, List<Result> results) {
        int at = 0;
        while (encoded != null && at < encoded.length() && encoded.charAt(at) != '*') {
            int space = encoded.indexOf(' ', at);
            int length = Integer.parseInt(encoded.substring(at, space));
            results.add(new Result(encoded.substring(space + 1, space + 1 + length)));
            at = space + 1 + length;
        }
    }
}
