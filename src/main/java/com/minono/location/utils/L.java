package com.minono.location.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 *
 * Prints non-empty messages to the system log
 */
public class L {
    /**
     * Null or empty messages are dropped; the others go out at error level.
     */
    public static void log(String msg){
        if(TextUtils.isEmpty(msg)){
            return;
        }
        Log.e("LocationPlugin log",msg);
    }
}
