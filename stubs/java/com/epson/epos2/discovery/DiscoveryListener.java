/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. Receives each device found; called on a background thread.
 */
package com.epson.epos2.discovery;

public interface DiscoveryListener {

    void onDiscovery(DeviceInfo deviceInfo);
}
