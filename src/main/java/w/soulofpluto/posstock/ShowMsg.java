/*
 * Shows printer messages in a simple dialog with an OK button. The printer code calls these both
 * on the main thread and from printer callbacks, so every dialog is posted to the main looper.
 */
package w.soulofpluto.posstock;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.epson.epos2.Epos2Exception;

public class ShowMsg {

    /**
     * Names the printer call that failed and the error: the SDK's error status for an
     * Epos2Exception, otherwise the exception's own text.
     */
    public static void showException(Exception e, String method, Context context) {
        String msg;
        if (e instanceof Epos2Exception) {
            msg = method + " failed, error status " + ((Epos2Exception) e).getErrorStatus();
        } else {
            msg = method + " failed: " + e.toString();
        }
        show(msg, context);
    }

    public static void showMsg(String msg, Context context) {
        show(msg, context);
    }

    /**
     * Shows the result code of a print job, followed by the printer's error text when it has one.
     */
    public static void showResult(int code, String errMsg, Context context) {
        String msg = "Result: " + code;
        if (errMsg != null && errMsg.length() > 0) {
            msg += "\n" + errMsg;
        }
        show(msg, context);
    }

    private static void show(final String msg, final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show());
    }
}
