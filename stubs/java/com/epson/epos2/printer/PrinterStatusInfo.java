/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. A snapshot of the printer's state, with values from the Printer constants.
 */
package com.epson.epos2.printer;

public class PrinterStatusInfo {

    private final int connection;
    private final int online;
    private final int coverOpen;
    private final int paper;
    private final int paperFeed;
    private final int panelSwitch;
    private final int errorStatus;
    private final int autoRecoverError;
    private final int batteryLevel;

    /**
     * The healthy state of the stand-in device: no fault, paper loaded, no battery reading. Only
     * connection and online follow whether the printer is connected.
     */
    PrinterStatusInfo(boolean connected) {
        connection = connected ? Printer.TRUE : Printer.FALSE;
        online = connected ? Printer.TRUE : Printer.FALSE;
        coverOpen = Printer.FALSE;
        paper = Printer.PAPER_OK;
        paperFeed = Printer.FALSE;
        panelSwitch = Printer.SWITCH_OFF;
        errorStatus = Printer.NO_ERR;
        autoRecoverError = Printer.PARAM_UNSPECIFIED;
        batteryLevel = Printer.PARAM_UNSPECIFIED;
    }

    public int getConnection() {
        return connection;
    }

    public int getOnline() {
        return online;
    }

    public int getCoverOpen() {
        return coverOpen;
    }

    public int getPaper() {
        return paper;
    }

    public int getPaperFeed() {
        return paperFeed;
    }

    public int getPanelSwitch() {
        return panelSwitch;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    public int getAutoRecoverError() {
        return autoRecoverError;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
