/*
 * Callback through which a Baidu BDLocation result is handed over.
 */
package com.minono.location.utils;

import com.baidu.location.BDLocation;

public interface LocationCallback {
    void callback(BDLocation location);
}
