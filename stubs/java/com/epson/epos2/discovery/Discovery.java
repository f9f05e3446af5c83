/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. No hardware is searched: start reports a fixed list of devices to the listener
 * on a background thread. The list comes from the system property epos2.devices, written as
 * "name=target;name=target", and defaults to one device, "TM-m30 (stand-in)" at "TCP:127.0.0.1".
 */
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Discovery {

    private static final String DEFAULT_DEVICES = "TM-m30 (stand-in)=TCP:127.0.0.1";

    /**
     * Counts started searches; a report thread stops reporting once this moves on or stop runs.
     */
    private static int session;
    private static boolean running;

    private Discovery() {
    }

    /**
     * Starts a search. Starting again before stop fails with ERR_PROCESSING.
     */
    public static synchronized void start(Context context, FilterOption filter, final DiscoveryListener listener) throws Epos2Exception {
        if (running) {
            throw new Epos2Exception(Epos2Exception.ERR_PROCESSING);
        }
        if (listener == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        running = true;
        final int mine = ++session;
        final List<DeviceInfo> devices = devices();
        new Thread(() -> {
            for (DeviceInfo device : devices) {
                synchronized (Discovery.class) {
                    if (!running || session != mine) {
                        return;
                    }
                }
                listener.onDiscovery(device);
            }
        }, "epos2-discovery").start();
    }

    /**
     * Ends the search, if any; devices not yet reported are dropped.
     */
    public static synchronized void stop() throws Epos2Exception {
        running = false;
    }

    private static List<DeviceInfo> devices() {
        List<DeviceInfo> list = new ArrayList<>();
        String spec = System.getProperty("epos2.devices", DEFAULT_DEVICES);
        for (String entry : spec.split(";")) {
            int eq = entry.indexOf('=');
            if (eq > 0 && eq < entry.length() - 1) {
                list.add(new DeviceInfo(entry.substring(0, eq).trim(), entry.substring(eq + 1).trim()));
            }
        }
        return list;
    }
}
