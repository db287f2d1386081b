/*
 * Stand-in for the listener type of Baidu's location SDK (see BDLocation).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
