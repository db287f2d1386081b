/*
 * Action strings for indoor, outdoor and indoor/outdoor transition broadcasts, each prefixed with
 * this package name.
 */
package com.minono.location.utils;

public class IntentAction {
    public static final String ACTION_INDOOR_TO_OUTDOOR = "com.minono.location.utils.ACTION_INDOOR_TO_OUTDOOR";
    public static final String ACTION_OUTDOOR_TO_INDOOR = "com.minono.location.utils.ACTION_OUTDOOR_TO_INDOOR";
    public static final String ACTION_INDOOR = "com.minono.location.utils.ACTION_INDOOR";
    public static final String ACTION_OUTDOOR = "com.minono.location.utils.ACTION_OUTDOOR";
}
