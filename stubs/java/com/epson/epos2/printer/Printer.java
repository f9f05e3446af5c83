/*
 * Stand-in for the real Epson ePOS2 SDK, written for this project from its callers, not the
 * vendor's code. No hardware is driven: add* calls queue commands in order, and sendData moves
 * them into a log of printed jobs shared by all printers, then reports success to the
 * ReceiveListener on a background thread. printedText and clearPrinted are the stand-in's own
 * read-back of that log, for runs and tests; the rest is what the app calls.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {

    // Every constant has its own value, so a status compared against the wrong group never
    // matches by accident.
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_UNSPECIFIED = -1;
    public static final int PARAM_DEFAULT = -2;

    public static final int TM_M30 = 101;

    public static final int ALIGN_LEFT = 201;
    public static final int ALIGN_CENTER = 202;

    public static final int CUT_FEED = 301;

    public static final int COLOR_1 = 401;
    public static final int MODE_MONO = 402;
    public static final int HALFTONE_DITHER = 403;
    public static final int COMPRESS_AUTO = 404;

    public static final int PAPER_OK = 501;
    public static final int PAPER_NEAR_END = 502;
    public static final int PAPER_EMPTY = 503;

    public static final int SWITCH_OFF = 601;
    public static final int SWITCH_ON = 602;

    public static final int NO_ERR = 701;
    public static final int MECHANICAL_ERR = 702;
    public static final int AUTOCUTTER_ERR = 703;
    public static final int UNRECOVER_ERR = 704;
    public static final int AUTORECOVER_ERR = 705;

    public static final int HEAD_OVERHEAT = 801;
    public static final int MOTOR_OVERHEAT = 802;
    public static final int BATTERY_OVERHEAT = 803;
    public static final int WRONG_PAPER = 804;

    public static final int BATTERY_LEVEL_0 = 900;
    public static final int BATTERY_LEVEL_1 = 901;

    /**
     * The result code passed to onPtrReceive for a job that printed.
     */
    private static final int CODE_SUCCESS = 0;

    /**
     * One queued command: its method name and arguments, in call order.
     */
    private static final class Command {
        final String name;
        final Object[] args;

        Command(String name, Object... args) {
            this.name = name;
            this.args = args;
        }
    }

    private static final List<List<Command>> printedJobs = new ArrayList<>();
    private static int jobCount;

    private final List<Command> buffer = new ArrayList<>();
    private ReceiveListener listener;
    private String target;
    private boolean connected;

    /**
     * Series and language are kept as given; only negative values are refused.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
        if (series < 0 || lang < 0) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
    }

    /**
     * Records the target; one without a TCP:, BT: or USB: prefix fails with ERR_PARAM.
     */
    public synchronized void connect(String target, int timeout) throws Epos2Exception {
        if (target == null || !(target.startsWith("TCP:") || target.startsWith("BT:") || target.startsWith("USB:"))) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        this.target = target;
        connected = true;
    }

    public synchronized void disconnect() throws Epos2Exception {
        connected = false;
    }

    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    public synchronized PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(connected);
    }

    public synchronized void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public synchronized void clearCommandBuffer() {
        buffer.clear();
    }

    public synchronized void addText(String data) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        buffer.add(new Command("addText", data));
    }

    public synchronized void addTextAlign(int align) throws Epos2Exception {
        buffer.add(new Command("addTextAlign", align));
    }

    public synchronized void addTextSize(int width, int height) throws Epos2Exception {
        buffer.add(new Command("addTextSize", width, height));
    }

    public synchronized void addFeedLine(int line) throws Epos2Exception {
        buffer.add(new Command("addFeedLine", line));
    }

    public synchronized void addCut(int type) throws Epos2Exception {
        buffer.add(new Command("addCut", type));
    }

    public synchronized void addBarcode(String data, int type, int hri, int font, int width, int height) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        buffer.add(new Command("addBarcode", data, type, hri, font, width, height));
    }

    /**
     * The bitmap itself is not read; the command keeps the area and settings given.
     */
    public synchronized void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone, double brightness, int compress) throws Epos2Exception {
        if (data == null) {
            throw new Epos2Exception(Epos2Exception.ERR_PARAM);
        }
        buffer.add(new Command("addImage", x, y, width, height, color, mode, halftone, brightness, compress));
    }

    /**
     * Prints the buffered commands as one job and empties the buffer. The listener set at this
     * moment then gets the success code and a healthy status on a new thread.
     */
    public void sendData(int timeout) throws Epos2Exception {
        final ReceiveListener receiver;
        final PrinterStatusInfo status;
        final String jobId;
        synchronized (this) {
            List<Command> job = new ArrayList<>(buffer);
            buffer.clear();
            synchronized (Printer.class) {
                printedJobs.add(job);
                jobId = String.valueOf(++jobCount);
            }
            receiver = listener;
            status = new PrinterStatusInfo(connected);
        }
        if (receiver != null) {
            new Thread(() -> receiver.onPtrReceive(this, CODE_SUCCESS, status, jobId), "epos2-receive").start();
        }
    }

    /**
     * Stand-in read-back: the text of every addText in every job sent so far, joined in order.
     */
    public static synchronized String printedText() {
        StringBuilder text = new StringBuilder();
        for (List<Command> job : printedJobs) {
            for (Command command : job) {
                if (command.name.equals("addText")) {
                    text.append(command.args[0]);
                }
            }
        }
        return text.toString();
    }

    /**
     * Stand-in read-back: forgets every job sent so far.
     */
    public static synchronized void clearPrinted() {
        printedJobs.clear();
    }
}
