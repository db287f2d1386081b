package com.forestry.zengcheng;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: launches the app under Robolectric and sends the calls in the JSON file named by
 * -Dcalls, [[action, [args...]], ...], one by one through Cordova's JS bridge, printing every
 * result the bridge hands back: action, status and message.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), StandardCharsets.UTF_8));
        Bridge bridge = new Bridge();
        Map<String, String> actions = new HashMap<>();
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            List<Bridge.Result> results = new ArrayList<>();
            actions.put(bridge.exec(call.getString(0), call.getJSONArray(1).toString(), results), call.getString(0));
            results.addAll(bridge.poll());
            for (Bridge.Result result : results) {
                System.out.println(actions.get(result.callbackId) + " " + result);
            }
        }
    }
}
