/*
 * Static helpers shared across the app: endpoint URLs built from one base address, request header
 * names, HTML label fragments for text views, fixed-width padding routines that line up plain-text
 * receipt columns, JSON request bodies for sale and stock receiving, and small Android UI helpers
 * for toasts, a progress spinner and the soft keyboard. Nothing needs an instance. Two static
 * fields carry state between calls: progressDialog, set by ProgressDialogShow and closed by
 * ProgressDialogDismiss, and stringBuilder, replaced on every formData or formData1 call. Each
 * padding routine handles only the string lengths it lists and returns null for any other length.
 */
package w.soulofpluto.posstock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.MediaType;

import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constants {

    /**
     * A row of dashes ending in a newline, so it can be appended between plain-text blocks without
     * adding a line break.
     */
    public static final String dashed = "------------------------------------------------\n";
    /**
     * Shared builder that formData and formData1 replace with a new instance on each call; a
     * reference taken after one call does not see the text of a later call.
     */
    public static StringBuilder stringBuilder;
    /**
     * Holds only the most recent dialog from ProgressDialogShow. A second show call overwrites the
     * reference without dismissing the earlier dialog, so ProgressDialogDismiss closes only the
     * newest one.
     */
    public static ProgressDialog progressDialog;

    /**
     * Shows a short toast centred on the screen rather than at the default bottom position. The
     * zero offsets keep it exactly centred.
     */
    public static void getToast(Context context, String data) {
        Toast toast = Toast.makeText(context, data, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The endpoint strings below are concatenated onto this value once, when the class is
     * initialised. Assigning a new BASE_URL later at runtime leaves them pointing at the old
     * address, so they would have to be rebuilt as well. The system property posstock.base_url,
     * read at that point, points the app at another server (e.g. the backend stand-in).
     */
    public static String BASE_URL = System.getProperty("posstock.base_url", "https://api.pos-backend.example/");
    public static String MenuBar = BASE_URL + "/Users/generateUserMenuBarLinksForAndroidApp";
    public static String Logout = BASE_URL + "/login/doLogout/";
    public static String Login = BASE_URL + "/login/doLogin";
    public static String StoreId = BASE_URL + "login/getStoresMappedToUser/";
    public static String Dashboard = BASE_URL + "/stockaudit/listOfStockAuditsOfLoginStore";
    public static String BarcodeUpload = BASE_URL + "/stockaudit/validateStockAuditBarcode";
    public static String BarcodeDelete = BASE_URL + "/stockaudit/deleteBarcodeAndQuantityFromStockAudit";
    public static String BarcodeComplete = BASE_URL + "/stockaudit/batchScanningCompleted";
    public static String RackWiseQty = BASE_URL + "/stockaudit/stockAuditPlanBarcodesScannedInformation";
    public static String BarcodeSearch = BASE_URL + "/stockaudit/stockAuditBarcodeRackInformation";
    public static String GenerateSlip = BASE_URL + "/Sales/generateDeliverySlip";
    public static String GetInfoWithTFS = BASE_URL + "Tfs/getInfoWithTfsNumber";
    public static String GetTFSBoxNumbers = BASE_URL + "/Tfs/getTfsBoxesNumbers/";
    public static String GetTFSBoxDetailsByBarcode = BASE_URL + "/Tfs/getTfsBoxDetailsBybarcode/";
    public static String StockReceiving = BASE_URL + "Tfs/stockReceiving";
    public static String ToState = BASE_URL + "Stores/getActiveStoreStates";
    public static String ToFormat = BASE_URL + "Stores/getDistinctActiveStoreForamtsOfGivenState/";
    public static String ToStoreFormat = BASE_URL + "Stores/getActiveStoresInGivenStoreAndFormat/";
    public static String StockPointId = BASE_URL + "/stockpoint/getGivenStoreSaleStockPointId/";
    public static String CheckBarcodeQty = BASE_URL + "Inventory/checkBarcodeQuantityInGivenStockPoint";
    public static String StockTransfer = BASE_URL + "/Tfs/stockTransfer";

    /**
     * Header name and value pair for sending JSON request bodies.
     */
    public static String Type = "Content-Type";
    public static String App_json = "application/json";

    /**
     * Header names only. The token and store id values sent under them are supplied by the
     * callers.
     */
    public static String Access_Token = "Pos-Access-Token";
    public static String Access_StoreId = "Pos-User-Access-Store-Id";
    /**
     * OkHttp media type used when building JSON request bodies. It declares UTF-8 as the charset.
     */
    public static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * HTML fragments that put a bold coloured label in front of a value. HTML rendering collapses
     * runs of plain spaces, so the spaces inside these labels do not align columns the way the
     * &nbsp; entities in the getters below do.
     */
    public static String Sec = "<font color=#3700B3><b>SECTION      : </b></font>";
    public static String div = "<font color=#3700B3><b>DIVISION     : </b></font>";
    public static String Id = "<font color=#3700B3><b>RACK ID      : </b></font>";
    public static String Qty = "<font color=#3700B3><b>QTY          : </b></font>";
    public static String User = "<font color=#3700B3><b>UserId       : </b></font>";
    public static String From = "<font color=#3700B3><b>Start time   : </b></font>";
    public static String To = "<font color=#3700B3><b>End time     : </b></font>";
    public static String Count = "<font color=#3700B3><b>TOTAL SCANNED ITEMS     : </b></font>";
    public static String Barcode = "<font color=#3700B3><b>Barcode      : </b></font>";
    public static String Ver_Text = "<font color=#ee4d35><b>Version      : </b></font>";
    public static String Plan_Id = "<font color=#3700B3><b>PLAN ID      : </b></font>";
    public static String Name = "<font color=#3700B3><b>NAME         : </b></font>";

    /**
     * Builds the same label as Count and follows it with the count in bold. For example, getVal(5)
     * ends with "<b>5</b></font>".
     */
    public static String getVal(int count) {
        return "<font color=#3700B3><b>TOTAL SCANNED ITEMS     : </b></font>" + "<font color=#3700B3><b>" + count + "</b></font>";
    }

    /**
     * Each getter below returns a fixed label followed by the value in bold. The value is inserted
     * as is, not escaped, so any '<' or '&' it contains is read as markup when the string is
     * rendered.
     */
    public static String getTotalItems(String count) {
        return "<font color=#ee4d35><b>Items     : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getTotalMRP(String count) {
        // The &nbsp; entities survive HTML whitespace collapsing, so they widen the gap between
        // this label and its value.
        return "<font color=#ee4d35><b>Total MRP  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;: </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getTotalDisc(String count) {
        return "<font color=#ee4d35><b> Disc &nbsp;&nbsp;&nbsp; : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getTotalNetPayable(String count) {
        return "<font color=#ee4d35><b>NetPayable : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getBarcode(String count) {
        return "<font color=#797979><b>Barcode     : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getDisc(String count) {
        return "<font color=#797979><b>Disc    : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getMRP(String count) {
        return "<font color=#797979><b>MRP  &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getEmpId(String count) {
        return "<font color=#797979><b>SM   &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; : </b></font>" + "<font color=#000000><b>" + count + "</b></font>";
    }

    public static String getNetPayable(String count) {
        // Unlike the other value getters, this one wraps the value in a different font colour from
        // the plain values.
        return "<font color=#797979><b>NetPayable     : </b></font>" + "<font color=#4caa4c><b>" + count + "</b></font>";
    }

    public static String VERSION = "1.1";

    public static int DAYS_BACK = 14;

    /**
     * Returns true whenever the system reports an active network, because getActiveNetworkInfo
     * gives null only when there is no default network. It does not check that the network can
     * reach the server. The call also needs the network-state permission.
     */
    public static boolean isNetworkAvailable(Context applicationContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null);
    }

    /**
     * Parses the text as a double and formats it as currency for the English-India locale, with
     * grouping and two decimals. Text that is not a number throws NumberFormatException, and null
     * throws NullPointerException; neither is caught here.
     */
    public static String IndianRupeesFormat(String amount) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        String moneyString = formatter.format(Double.valueOf(amount));
        return moneyString;
    }

    /**
     * Creates a new spinner dialog on every call and stores it in progressDialog for
     * ProgressDialogDismiss. The context has to be able to host a window, such as an Activity; an
     * application context cannot show a dialog.
     */
    public static void ProgressDialogShow(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Please wait ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

    /**
     * The null check lets this run safely before any dialog has been shown.
     */
    public static void ProgressDialogDismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Gives one delivery-slip object with a leading comma, so it can follow a PrintData1 result.
     * For example, PrintData1("A") + PrintData("B") gives
     * {"delivery_slip_id":"A",...},{"delivery_slip_id":"B",...}, which formData places inside the
     * delivery_slips array. The id is inserted without JSON escaping.
     */
    public static String PrintData(String deliverySlipId) {
        return ",{\"delivery_slip_id\":\"" + deliverySlipId + "\",\"manual_discount\":0}";
    }

    /**
     * Same object as PrintData without the leading comma. It is used for the first slip in a list.
     */
    public static String PrintData1(String deliverySlipId) {
        return "{\"delivery_slip_id\":\"" + deliverySlipId + "\",\"manual_discount\":0}";
    }


    /**
     * Hashes the string's bytes in the platform default charset and writes the digest as lowercase
     * hex. Adding 0x100 before converting and then dropping the first character keeps the leading
     * zero: byte 0x0a gives 266, which is "10a", which becomes "0a". The 32 digest bytes therefore
     * give 64 characters. Any exception, including a null input, is caught, and the text built so
     * far is returned, which is empty in that case.
     */
    public static String getSHA256(String str) {
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(str.getBytes());
            byte byteData[] = md.digest();

            for (int i = 0; i < byteData.length; i++) {
                String hex = Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1);
                hexString.append(hex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }

    /**
     * Parses a JSON array and joins each element's string form with commas, then trims the final
     * comma. For example, ["a","b",3] gives a,b,3; string elements lose their quotes, and nested
     * objects come out as their JSON text. An empty array, or text that is no array, gives "".
     */
    public static String convertString(String arrayString) {

        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONArray jsonArray = new JSONArray(arrayString);
            for (int i = 0; i < jsonArray.length(); i++) {
                stringBuilder.append(jsonArray.get(i) + ",");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString().substring(0, Math.max(0, stringBuilder.toString().length() - 1));
    }

    /**
     * Matches the whole barcode, so a barcode that is only part of a listed one is not found. The
     * scan stops at the first hit and returns a boxed Boolean.
     */
    public static Boolean Existing(ArrayList<Plans> plans, String barcode) {
        for (Plans plan : plans) {
            if (plan.getBarcode().equals(barcode)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Like Existing, but over StockBarcode entries and by substring. It logs each
     * compared pair at error level before testing, so long lists produce two log lines per entry.
     */
    public static Boolean ExistingStockWord(ArrayList<StockBarcode> plans, String barcode) {
        for (StockBarcode plan : plans) {
            Log.e("barcode ===>", plan.barcode);
            Log.e("barcode ===>", barcode);
            if (plan.getBarcode().contains(barcode)) {
                return true;
            }

        }
        return false;
    }

    /**
     * Adds offset days through Calendar, so month and year boundaries roll over; for example, 31
     * January plus 1 gives 1 February. A negative offset moves back. The passed Date is not
     * modified, because a new Date is returned.
     */
    public static Date getDateWithOffset(int offset, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /**
     * Hides the keyboard using the window of the given field. The field must be attached to a
     * window for its token to be useful.
     */
    protected static void hideSoftKeyboard(EditText input, Context context) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Pads to three columns: "7" becomes "7  " and "42" becomes "42 ". Any length other than 1 to
     * 3 returns null.
     */
    public static String SL(String len) {
        if (len.length() == 3) {
            return len;
        } else if (len.length() == 2) {
            return len + " ";
        } else if (len.length() == 1) {
            return len + "  ";
        }else
        return null;
    }

    /**
     * Pads to four columns; a three-character quantity gets one trailing space. A four-character
     * value is outside the table and returns null.
     */
    public static String Qty(String len) {
        if (len.length() == 3) {
            return len + " ";
        } else if (len.length() == 2) {
            return len + "  ";
        } else if (len.length() == 1) {
            return len + "   ";
        }else
        return null;
    }

    /**
     * Right-pads to eleven columns by adding 11 minus the length in spaces; for example, a
     * 9-character value gets two. Lengths 0 and above 11 return null.
     */
    public static String Barcode(String mrp) {
        if (mrp.length() == 11) {
            return mrp;
        } else if (mrp.length() == 10) {
            return mrp + " ";
        } else if (mrp.length() == 9) {
            return mrp + "  ";
        } else if (mrp.length() == 8) {
            return mrp + "   ";
        } else if (mrp.length() == 7) {
            return mrp + "    ";
        } else if (mrp.length() == 6) {
            return mrp + "     ";
        } else if (mrp.length() == 5) {
            return mrp + "      ";
        } else if (mrp.length() == 4) {
            return mrp + "       ";
        } else if (mrp.length() == 3) {
            return mrp + "        ";
        } else if (mrp.length() == 2) {
            return mrp + "         ";
        } else if (mrp.length() == 1) {
            return mrp + "          ";
        }
        else
        return null;
    }

    /**
     * Right-pads to ten columns; for example, "99.00" (5 characters) gets five spaces. Longer
     * values return null.
     */
    public static String Mrp(String mrp) {
        if (mrp.length() == 10) {
            return mrp;
        } else if (mrp.length() == 9) {
            return mrp + " ";
        } else if (mrp.length() == 8) {
            return mrp + "  ";
        } else if (mrp.length() == 7) {
            return mrp + "   ";
        } else if (mrp.length() == 6) {
            return mrp + "    ";
        } else if (mrp.length() == 5) {
            return mrp + "     ";
        } else if (mrp.length() == 4) {
            return mrp + "      ";
        } else if (mrp.length() == 3) {
            return mrp + "       ";
        } else if (mrp.length() == 2) {
            return mrp + "        ";
        } else if (mrp.length() == 1) {
            return mrp + "         ";
        }
        else
        return null;
    }

    /**
     * Right-pads to nine columns for lengths 1 to 9.
     */
    public static String Dis(String dis) {
        if (dis.length() == 9) {
            return dis;
        } else if (dis.length() == 8) {
            return dis + " ";
        } else if (dis.length() == 7) {
            return dis + "  ";
        } else if (dis.length() == 6) {
            return dis + "   ";
        } else if (dis.length() == 5) {
            return dis + "    ";
        } else if (dis.length() == 4) {
            return dis + "     ";
        } else if (dis.length() == 3) {
            return dis + "      ";
        } else if (dis.length() == 2) {
            return dis + "       ";
        } else if (dis.length() == 1) {
            return dis + "        ";
        }
        else
        return null;
    }

    /**
     * Same table as Barcode: right-pads to eleven columns.
     */
    public static String Total(String mrp) {
        if (mrp.length() == 11) {
            return mrp;
        } else if (mrp.length() == 10) {
            return mrp + " ";
        } else if (mrp.length() == 9) {
            return mrp + "  ";
        } else if (mrp.length() == 8) {
            return mrp + "   ";
        } else if (mrp.length() == 7) {
            return mrp + "    ";
        } else if (mrp.length() == 6) {
            return mrp + "     ";
        } else if (mrp.length() == 5) {
            return mrp + "      ";
        } else if (mrp.length() == 4) {
            return mrp + "       ";
        } else if (mrp.length() == 3) {
            return mrp + "        ";
        } else if (mrp.length() == 2) {
            return mrp + "         ";
        } else if (mrp.length() == 1) {
            return mrp + "          ";
        }
        else
        return null;
    }

    /**
     * Right-pads to thirteen columns for lengths 1 to 13.
     */
    public static String Taxable(String tax) {
        if (tax.length() == 13) {
            return tax;
        } else if (tax.length() == 12) {
            return tax + " ";
        } else if (tax.length() == 11) {
            return tax + "  ";
        } else if (tax.length() == 10) {
            return tax + "   ";
        } else if (tax.length() == 9) {
            return tax + "    ";
        } else if (tax.length() == 8) {
            return tax + "     ";
        } else if (tax.length() == 7) {
            return tax + "      ";
        } else if (tax.length() == 6) {
            return tax + "       ";
        } else if (tax.length() == 5) {
            return tax + "        ";
        } else if (tax.length() == 4) {
            return tax + "         ";
        } else if (tax.length() == 3) {
            return tax + "          ";
        } else if (tax.length() == 2) {
            return tax + "           ";
        } else if (tax.length() == 1) {
            return tax + "            ";
        }
        else
        return null;
    }

    /**
     * Same nine-column table as Dis.
     */
    public static String CGST(String dis) {
        if (dis.length() == 9) {
            return dis;
        } else if (dis.length() == 8) {
            return dis + " ";
        } else if (dis.length() == 7) {
            return dis + "  ";
        } else if (dis.length() == 6) {
            return dis + "   ";
        } else if (dis.length() == 5) {
            return dis + "    ";
        } else if (dis.length() == 4) {
            return dis + "     ";
        } else if (dis.length() == 3) {
            return dis + "      ";
        } else if (dis.length() == 2) {
            return dis + "       ";
        } else if (dis.length() == 1) {
            return dis + "        ";
        }
        else
        return null;
    }

    /**
     * Lengths 1 to 6 come out seven columns wide; length 7 gets one space and comes out eight
     * wide. Length 8 or more returns null.
     */
    public static String SGST(String dis) {
        if (dis.length() == 7) {
            return dis + " ";
        } else if (dis.length() == 6) {
            return dis + " ";
        } else if (dis.length() == 5) {
            return dis + "  ";
        } else if (dis.length() == 4) {
            return dis + "   ";
        } else if (dis.length() == 3) {
            return dis + "    ";
        } else if (dis.length() == 2) {
            return dis + "     ";
        } else if (dis.length() == 1) {
            return dis + "      ";
        }
        else
        return null;
    }

    /**
     * Lengths 1 to 6 come out seven columns wide, while lengths 7 and 8 come out eight wide.
     */
    public static String IGST(String dis) {
        if (dis.length() == 8) {
            return dis;
        } else if (dis.length() == 7) {
            return dis + " ";
        } else if (dis.length() == 6) {
            return dis + " ";
        } else if (dis.length() == 5) {
            return dis + "  ";
        } else if (dis.length() == 4) {
            return dis + "   ";
        } else if (dis.length() == 3) {
            return dis + "    ";
        } else if (dis.length() == 2) {
            return dis + "     ";
        } else if (dis.length() == 1) {
            return dis + "      ";
        }
        else
        return null;
    }

    /**
     * Right-pads to seven columns for lengths 1 to 7.
     */
    public static String GST(String dis) {
        if (dis.length() == 7) {
            return dis;
        } else if (dis.length() == 6) {
            return dis + " ";
        } else if (dis.length() == 5) {
            return dis + "  ";
        } else if (dis.length() == 4) {
            return dis + "   ";
        } else if (dis.length() == 3) {
            return dis + "    ";
        } else if (dis.length() == 2) {
            return dis + "     ";
        } else if (dis.length() == 1) {
            return dis + "      ";
        }
        else
        return null;
    }

    /**
     * Right-aligns instead of padding after: each character fewer adds one more leading space, so
     * every length from 1 to 10 ends in the same column.
     */
    public static String Gross(String dis) {
        if (dis.length() == 10) {
            return "                     " + dis;
        } else if (dis.length() == 9) {
            return "                      " + dis;
        } else if (dis.length() == 8) {
            return "                       " + dis;
        } else if (dis.length() == 7) {
            return "                        " + dis;
        } else if (dis.length() == 6) {
            return "                         " + dis;
        } else if (dis.length() == 5) {
            return "                          " + dis;
        } else if (dis.length() == 4) {
            return "                           " + dis;
        } else if (dis.length() == 3) {
            return "                            " + dis;
        } else if (dis.length() == 2) {
            return "                             " + dis;
        } else if (dis.length() == 1) {
            return "                              " + dis;
        }
        else
        return null;
    }

    /**
     * Accepts only lengths 13 to 18 and pads them to 18 columns; shorter text returns null, not a
     * padded value.
     */
    public static String RecievedCashText(String dis) {

        if (dis.length() == 13) {
            return dis + "     ";
        } else if (dis.length() == 14) {
            return dis + "    ";
        } else if (dis.length() == 15) {
            return dis + "   ";
        } else if (dis.length() == 16) {
            return dis + "  ";
        } else if (dis.length() == 17) {
            return dis + " ";
        } else if (dis.length() == 18) {
            return dis;
        }
        else
        return null;


    }

    /**
     * Pads lengths 11 to 16 to twenty columns: a 16-character number gets four spaces and an
     * 11-character one gets nine.
     */
    public static String Deliveryslipnumber(String dev) {
        if (dev.length() == 16) {
            return dev + "    ";
        } else if (dev.length() == 15) {
            return dev + "     ";
        } else if (dev.length() == 14) {
            return dev + "      ";
        } else if (dev.length() == 13) {
            return dev + "       ";
        } else if (dev.length() == 12) {
            return dev + "        ";
        } else if (dev.length() == 11) {
            return dev + "         ";
        }
        else
        return null;
    }

    /**
     * Pads lengths 1 to 7 to thirteen columns; for example, "2" gets twelve spaces.
     */
    public static String DeliveryslipQty(String dev) {
        if (dev.length() == 7) {
            return dev + "      ";
        } else if (dev.length() == 6) {
            return dev + "       ";
        } else if (dev.length() == 5) {
            return dev + "        ";
        } else if (dev.length() == 4) {
            return dev + "         ";
        } else if (dev.length() == 3) {
            return dev + "          ";
        } else if (dev.length() == 2) {
            return dev + "           ";
        } else if (dev.length() == 1) {
            return dev + "            ";
        }
        else
        return null;
    }

    /**
     * Every length from 1 to 11 comes out fourteen columns wide.
     */
    public static String DeliveryslipAmt(String dev) {
        if (dev.length() == 11) {
            return dev + "   ";
        } else if (dev.length() == 10) {
            return dev + "    ";
        } else if (dev.length() == 9) {
            return dev + "     ";
        } else if (dev.length() == 8) {
            return dev + "      ";
        } else if (dev.length() == 7) {
            return dev + "       ";
        } else if (dev.length() == 6) {
            return dev + "        ";
        } else if (dev.length() == 5) {
            return dev + "         ";
        } else if (dev.length() == 4) {
            return dev + "          ";
        } else if (dev.length() == 3) {
            return dev + "           ";
        } else if (dev.length() == 2) {
            return dev + "            ";
        } else if (dev.length() == 1) {
            return dev + "             ";
        }
        else
        return null;
    }

    /**
     * Right-aligns like Gross, but with shorter leading space runs, so its values end further left
     * than Gross's.
     */
    public static String RecievedCash(String dis) {
        if (dis.length() == 10) {
            return "                   " + dis;
        } else if (dis.length() == 9) {
            return "                    " + dis;
        } else if (dis.length() == 8) {
            return "                     " + dis;
        } else if (dis.length() == 7) {
            return "                      " + dis;
        } else if (dis.length() == 6) {
            return "                       " + dis;
        } else if (dis.length() == 5) {
            return "                        " + dis;
        } else if (dis.length() == 4) {
            return "                         " + dis;
        } else if (dis.length() == 3) {
            return "                          " + dis;
        } else if (dis.length() == 2) {
            return "                           " + dis;
        } else if (dis.length() == 1) {
            return "                            " + dis;
        }
        else
        return null;
    }

    /**
     * Uses the same leading space runs as Gross, so totals printed with either method end in the
     * same column.
     */
    public static String TotalSavings(String dis) {
        if (dis.length() == 10) {
            return "                     " + dis;
        } else if (dis.length() == 9) {
            return "                      " + dis;
        } else if (dis.length() == 8) {
            return "                       " + dis;
        } else if (dis.length() == 7) {
            return "                        " + dis;
        } else if (dis.length() == 6) {
            return "                         " + dis;
        } else if (dis.length() == 5) {
            return "                          " + dis;
        } else if (dis.length() == 4) {
            return "                           " + dis;
        } else if (dis.length() == 3) {
            return "                            " + dis;
        } else if (dis.length() == 2) {
            return "                             " + dis;
        } else if (dis.length() == 1) {
            return "                              " + dis;
        }
        else
        return null;
    }

    /**
     * Same body as IndianRupeesFormat: en-IN currency formatting of the parsed double.
     */
    public static String IndianRupeesformat(String amount) {
        NumberFormat formatter = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        String moneyString = formatter.format(Double.valueOf(amount));
        return moneyString;
    }

    /**
     * When nothing has focus, a new unattached View stands in for the focused view so the call
     * does not dereference null. Its window token is null, so in that case no keyboard is hidden.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Silently does nothing on a null view or context. HIDE_NOT_ALWAYS leaves the keyboard up if
     * the user opened it explicitly.
     */
    public static void hideSoftKeyBoardOnTabClicked(View v, Context context) {
        if (v != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Builds the presale_check request body by hand. builder must already be a comma-separated
     * list of slip objects, as made by PrintData1 followed by PrintData calls. Payment fields are
     * fixed zeros and empty arrays. Name and phone go through JSONObject.quote for escaping, and
     * String.valueOf turns a null into the quoted text "null".
     */
    public static String formData(String builder, String name, String phone) {
        stringBuilder = new StringBuilder();
        stringBuilder.append("{\"approval_emp_id\":\"1\",");
        stringBuilder.append("\"from_mobile\":\"yes\",");
        stringBuilder.append("\"incharge_emp_id\":\"1\",");
        stringBuilder.append("\"bill_level_manual_discount\":\"0\",");
        stringBuilder.append("\"transaction_type\":\"presale_check\",");
        stringBuilder.append("\"clear_promotion\":\"N\",");
        stringBuilder.append("\"delivery_slips\":[" + builder + "],");
        stringBuilder.append("\"actual_received_cash\":\"0\",");
        stringBuilder.append("\"return_cash_amount\":\"0\",");
        stringBuilder.append("\"mop\":{");
        stringBuilder.append("\"cash\":\"0\",");
        stringBuilder.append("\"credit_card\":[],");
        stringBuilder.append("\"return_slips\":[],");
        stringBuilder.append("\"pkt_pending\":\"0\",");
        stringBuilder.append("\"pkt_advance_used\":[],");
        stringBuilder.append("\"gv_ids\":[],");
        stringBuilder.append("\"loyalty_points\":[],");
        stringBuilder.append("\"km_gvs\":[],");
        stringBuilder.append("\"online_gvs\":[]},");
        stringBuilder.append("\"customer_info\":{");
        stringBuilder.append("\"customer_phone\":" + JSONObject.quote(String.valueOf(phone)) + ",");
        stringBuilder.append("\"customer_name\":" + JSONObject.quote(String.valueOf(name)) + "},");
        stringBuilder.append("\"otp\":\"\"}");

        return stringBuilder.toString();
    }


    /**
     * Same body as formData, but transaction_type is sale and obj becomes the single credit_card
     * entry. A null obj is written as [null].
     */
    public static String formData1(String builder, String name, String phone, JSONObject obj) {
        stringBuilder = new StringBuilder();
        stringBuilder.append("{\"approval_emp_id\":\"1\",");
        stringBuilder.append("\"from_mobile\":\"yes\",");
        stringBuilder.append("\"incharge_emp_id\":\"1\",");
        stringBuilder.append("\"bill_level_manual_discount\":\"0\",");
        stringBuilder.append("\"transaction_type\":\"sale\",");
        stringBuilder.append("\"clear_promotion\":\"N\",");
        stringBuilder.append("\"delivery_slips\":[" + builder + "],");
        stringBuilder.append("\"actual_received_cash\":\"0\",");
        stringBuilder.append("\"return_cash_amount\":\"0\",");
        stringBuilder.append("\"mop\":{");
        stringBuilder.append("\"cash\":\"0\",");
        stringBuilder.append("\"credit_card\":[" + obj + "],");
        stringBuilder.append("\"return_slips\":[],");
        stringBuilder.append("\"pkt_pending\":\"0\",");
        stringBuilder.append("\"pkt_advance_used\":[],");
        stringBuilder.append("\"gv_ids\":[],");
        stringBuilder.append("\"loyalty_points\":[],");
        stringBuilder.append("\"km_gvs\":[],");
        stringBuilder.append("\"online_gvs\":[]},");
        stringBuilder.append("\"customer_info\":{");
        stringBuilder.append("\"customer_phone\":" + JSONObject.quote(String.valueOf(phone)) + ",");
        stringBuilder.append("\"customer_name\":" + JSONObject.quote(String.valueOf(name)) + "},");
        stringBuilder.append("\"otp\":\"\"}");

        return stringBuilder.toString();
    }

    /**
     * Builds the receiving payload with one entry per BoxInfo, all tagged with the same BoxNumber.
     * Checked items send their receive quantity as quantity; unchecked items send quantity "0.00"
     * but still report received_qty. An empty list yields an empty received_items array.
     */
    public static String JsonFormatData(String TfsNumber, String BoxNumber, ArrayList<BoxInfo> boxInfoArrayList, String Store_Id) throws JSONException {

        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < boxInfoArrayList.size(); i++) {

            BoxInfo boxInfo = boxInfoArrayList.get(i);
            JSONObject jsonObject = new JSONObject();
            if (boxInfo.getStatus()) {
                jsonObject.put("barcode", boxInfo.getBarcode());
                jsonObject.put("box_id", BoxNumber);
                jsonObject.put("pending_qty", boxInfo.getPending_qty());
                jsonObject.put("quantity", boxInfo.getReceive_qty());
                jsonObject.put("received_qty", boxInfo.getReceive_qty());
                jsonObject.put("transfered_qty", boxInfo.getTransfer_qty());
                jsonObject.put("uom", "units");
            } else {

                jsonObject.put("barcode", boxInfo.getBarcode());
                jsonObject.put("box_id", BoxNumber);
                jsonObject.put("pending_qty", boxInfo.getPending_qty());
                jsonObject.put("quantity", "0.00");
                jsonObject.put("received_qty", boxInfo.getReceive_qty());
                jsonObject.put("transfered_qty", boxInfo.getTransfer_qty());
                jsonObject.put("uom", "units");
            }
            jsonArray.put(jsonObject);
        }

        JSONObject jsonObject1 = new JSONObject();
        // The item array is wrapped with the transfer id and the receiving store.
        jsonObject1.put("tfs_id", TfsNumber);
        jsonObject1.put("receiving_store_id", Store_Id);
        jsonObject1.put("received_items", jsonArray);

        return jsonObject1.toString();
    }
}
