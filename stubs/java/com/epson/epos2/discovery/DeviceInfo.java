/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. One device reported by Discovery: a display name and the target to connect to.
 */
package com.epson.epos2.discovery;

public class DeviceInfo {

    private final String deviceName;
    private final String target;

    DeviceInfo(String deviceName, String target) {
        this.deviceName = deviceName;
        this.target = target;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getTarget() {
        return target;
    }
}
