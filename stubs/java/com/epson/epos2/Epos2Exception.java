/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. An SDK failure carrying an error status code.
 */
package com.epson.epos2;

public class Epos2Exception extends Exception {

    /**
     * A bad argument, such as a printer target without a known port prefix.
     */
    public static final int ERR_PARAM = 1;

    /**
     * The operation cannot run now, such as starting discovery while it is already running.
     */
    public static final int ERR_PROCESSING = 2;

    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("ePOS2 error status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
