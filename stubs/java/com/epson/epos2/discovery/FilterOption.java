/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. Search settings for Discovery; the stand-in keeps them but reports its devices
 * whatever they are.
 */
package com.epson.epos2.discovery;

public class FilterOption {

    private int deviceType;
    private int epsonFilter;

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setEpsonFilter(int epsonFilter) {
        this.epsonFilter = epsonFilter;
    }
}
