/*
 * Builds a delivery slip by scanning barcodes for a salesman. Each time, it sends the whole
 * scanned set to a server, shows the returned rows and totals, and prints the saved slip on a
 * printer found by discovery. Every scan, swipe-delete or button press goes through
 * GenerateDeliverySlip. That method posts the local barcode list plus any new barcode, then on the
 * main thread rebuilds the RecyclerView and totals from the reply kept in responseObj. A
 * successful save runs, on a worker thread, initializeObject, then createReceiptData (getPrint
 * fills the command buffer from responseObj), then printData, whose asynchronous result arrives
 * in onPtrReceive and leads to disconnectPrinter. The printer target picked in the discovery
 * dialog is kept in PreferenceManager, and a save needs one.
 */
package w.soulofpluto.posstock;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;
import com.epson.epos2.printer.PrinterStatusInfo;
import com.epson.epos2.printer.ReceiveListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own item-click listener for the printer list, receive listener for print results and
 * editor-action listener for the barcode field.
 */
public class CreateDeliverySlip extends AppCompatActivity implements AdapterView.OnItemClickListener, ReceiveListener, TextView.OnEditorActionListener {

    /**
     * barcode_enter takes the next barcode; empId holds the salesman number that is stored with
     * each barcode when it is accepted into list.
     */
    EditText barcode_enter, empId;
    /**
     * Discovery dialog created in bluetoothPair; onItemClick dismisses it, so a printer row can
     * only be picked after bluetoothPair has run.
     */
    Dialog dialog;
    ListView bluetooth_list;
    /**
     * Devices found by discovery, each a map of name and target; bluetoothPair creates a new list
     * every time it opens the dialog.
     */
    private ArrayList<HashMap<String, String>> mPrinterList = null;
    private SimpleAdapter mPrinterListAdapter = null;
    private FilterOption mFilterOption = null;
    /**
     * Set to true once discovery reports a device; bluetoothPair then stops the running search
     * before starting a new one and clears the flag.
     */
    private Boolean discoveryRunning = false;
    /**
     * Static, so one printer object is shared by every instance of this activity; initializeObject
     * creates it, finalizeObject sets it back to null, and the printer helpers check for null
     * before using it.
     */
    public static Printer mPrinter = null;
    /**
     * When checked, the salesman number is kept after each successful scan; when unchecked it is
     * cleared so the next scan needs a number entered again.
     */
    CheckBox checkBox;
    Menu optionsMenu;
    /**
     * Latest parsed server reply; getPrint reads its data object, so printing must follow the
     * storing of the save reply.
     */
    JSONObject responseObj;
    DeliverySlipAdapter deliverySlipAdapter;
    Button valid, valid_print;
    RecyclerView DeliverySlip_List;
    LinearLayout header_items;
    TextView totalItems, totalMrp, totalNetMrp, totalDis;
    private TextView store_location;
    Toolbar createDeliverySlip_toolbar;
    PreferenceManager preferenceManager;
    /**
     * Cleared together with list once a slip has been buffered for printing.
     */
    List<CreateResponse> arrayList;
    /**
     * Rows returned by the server for display; replaced as a whole on each successful reply and
     * edited in place by the swipe handler.
     */
    List<CreateResponse.Datum> slipRows;
    /**
     * Barcodes already accepted by the server, each with quantity 1 and the salesman number at
     * scan time; every request resends this full list, so it is the client's record of the slip.
     */
    ArrayList<Barcode> list;
    /**
     * When true, createReceiptData prints one copy and resets the flag; when false it prints two
     * copies and clears the scanned items.
     */
    Boolean reprint = false;

    /**
     * Wires the views, starts with the salesman field focused and the keep-salesman box checked,
     * and connects both buttons, the two scan triggers and swipe-to-delete to
     * GenerateDeliverySlip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_createdeliveryslip);
        createDeliverySlip_toolbar = findViewById(R.id.createdeliveryslip_toolbar);
        checkBox = findViewById(R.id.checked);
        barcode_enter = findViewById(R.id.barcode_enter);
        DeliverySlip_List = findViewById(R.id.deliveryslip_list);
        totalItems = findViewById(R.id.totalItems);
        totalMrp = findViewById(R.id.totalMrp);
        totalDis = findViewById(R.id.totalDis);
        totalNetMrp = findViewById(R.id.totalNetMrp);
        empId = findViewById(R.id.emp_id);
        valid = findViewById(R.id.valid);
        header_items = findViewById(R.id.header_items);
        valid_print = findViewById(R.id.valid_print);
        preferenceManager = new PreferenceManager(this);
        arrayList = new ArrayList<>();
        list = new ArrayList<>();
        slipRows = new ArrayList<>();
        setSupportActionBar(createDeliverySlip_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.create_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        checkBox.setChecked(true);
        empId.requestFocus();
        barcode_enter.setOnEditorActionListener(this);
        // Shows zero totals until the first reply arrives.
        setItems();
        // Save-and-print needs a saved printer target, at least one accepted barcode and a
        // network; it sends action save with promotions applied, and the save branch of the reply
        // starts printing.
        valid_print.setOnClickListener(view -> {
            if (preferenceManager.getBLUETOOTH().length() > 0) {
                if (list.size() > 0) {
                    if (Constants.isNetworkAvailable(CreateDeliverySlip.this)) {
                        Constants.ProgressDialogShow(CreateDeliverySlip.this);
                        GenerateDeliverySlip("save", barcode_enter.getText().toString().trim(), "Y", false);
                    } else {
                        Constants.getToast(CreateDeliverySlip.this, getResources().getString(R.string.connection));
                    }
                } else {
                    Constants.getToast(CreateDeliverySlip.this, "Please Scan Barcode Items");
                }
            } else {
                Constants.getToast(CreateDeliverySlip.this, "Please Connect Bluetooth Printer");
            }
        });
        // Validate resends the list as a scan with promotions applied and var true, so on success
        // the reply handler shows the print button and hides this one; any text still in the
        // barcode field is sent as an extra item.
        valid.setOnClickListener(view -> {
            if (list.size() > 0) {
                if (Constants.isNetworkAvailable(CreateDeliverySlip.this)) {
                    Constants.ProgressDialogShow(CreateDeliverySlip.this);
                    GenerateDeliverySlip("scan", barcode_enter.getText().toString().trim(), "Y", true);
                } else {
                    Constants.getToast(CreateDeliverySlip.this, getResources().getString(R.string.connection));
                }
            } else {
                Constants.getToast(CreateDeliverySlip.this, "Please Scan Barcode Items");
            }
        });
        // Second scan trigger besides onEditorAction; see Checked.
        barcode_enter.addTextChangedListener(new Checked());
        // Swipe right only; dragging is turned off by returning false from onMove.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The row is read before removal because its barcode is needed to find the
                // matching entry in list.
                CreateResponse.Datum removedRow = slipRows.get(viewHolder.getAdapterPosition());
                slipRows.remove(viewHolder.getAdapterPosition());
                deliverySlipAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
                // Removes only the first Barcode whose code matches ignoring case; the break also
                // ends the for-each loop right after the removal, which would otherwise throw
                // ConcurrentModificationException on the next step.
                for (Barcode b : list) {
                    if (b.getBarcode().equalsIgnoreCase(removedRow.getBarcode())) {
                        list.remove(b);
                        break;
                    }
                }
                // With nothing left, the print button is hidden and focus goes to the barcode or
                // salesman field as the checkbox decides.
                if (list.size() < 1) {
                    valid_print.setVisibility(View.GONE);
                    if (checkBox.isChecked()) {
                        barcode_enter.requestFocus();
                    } else {
                        empId.setText("");
                        empId.requestFocus();
                    }
                }
                if (Constants.isNetworkAvailable(CreateDeliverySlip.this)) {
                    Constants.ProgressDialogShow(CreateDeliverySlip.this);
                    // Re-requests totals for the remaining list with no new barcode and promotions
                    // off. Example: list holds A and B, A is swiped, and the request carries only
                    // B; if list is now empty, GenerateDeliverySlip makes no request and resets
                    // totals to zero.
                    GenerateDeliverySlip("scan", "", "N", false);
                } else {
                    Constants.getToast(CreateDeliverySlip.this, getResources().getString(R.string.connection));
                }
            }
        }).attachToRecyclerView(DeliverySlip_List);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs the three printing steps in order and stops at the first failure, releasing the printer
     * object once it exists. True only means the data reached sendData; the print result comes
     * later in onPtrReceive.
     */
    private boolean runPrintReceiptSequence() {
        if (!initializeObject()) {
            Log.e("initialize Object >>", "runPrintReceipt");
            return false;
        }
        if (!createReceiptData()) {
            Log.e("runPrintReceipt1", "");
            finalizeObject();
            return false;
        }
        if (!printData()) {
            finalizeObject();
            Log.e("Print Data ====>", "runPrintReceipt2");
            return false;
        }
        return true;
    }

    /**
     * Connects to the target saved from the discovery dialog, then opens a transaction so the
     * buffered commands go out as one job; a connect error is shown to the user and returns false.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;
        if (mPrinter == null) {
            return false;
        }
        try {
            mPrinter.connect(preferenceManager.getBLUETOOTH(), 50000);
        } catch (Exception e) {
            ShowMsg.showException(e, "connect", this);
            return false;
        }
        try {
            mPrinter.beginTransaction();
            isBeginTransaction = true;
        } catch (Exception e) {
            ShowMsg.showException(e, "beginTransaction", this);
        }
        // If the transaction could not begin, the connection is closed again and the connect
        // fails.
        if (!isBeginTransaction) {
            try {
                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Sends a GET to the given logout URL with 240-second timeouts; on success code 1 it wipes the
     * stored user id, login flag, token, store id and printer target before calling Login.logout.
     * Both callbacks run on the OkHttp worker thread.
     */
    public void Logout(String Url) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS); // connect timeout
        client.setReadTimeout(240, TimeUnit.SECONDS);    // socket timeout
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Url)
                .get()
                .addHeader(Constants.Type, Constants.App_json)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failed request only closes the progress dialog; no message is shown.
                Constants.ProgressDialogDismiss();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Constants.ProgressDialogDismiss();
                    String res = response.body().string();
                    // A non-200 reply shows its raw body as the toast text.
                    if (response.code() == 200) {
                        Log.e("Dashboard Logout ", res);
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.has("success")) {
                            if (jsonObject.getInt("success") == 1) {
                                preferenceManager.setUserId("");
                                preferenceManager.setLogged(false);
                                preferenceManager.setCustToken("");
                                preferenceManager.setStoreId("");
                                preferenceManager.setBLUETOOTH("");
                                Login.logout(CreateDeliverySlip.this);
                            } else if (jsonObject.has("msg")) {
                                Constants.getToast(CreateDeliverySlip.this, jsonObject.getString("msg"));
                            }
                        }
                    } else {
                        runOnUiThread(() -> Constants.getToast(CreateDeliverySlip.this, res));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException np) {
                    np.printStackTrace();
                }
            }
        });
    }

    /**
     * Home closes the screen, the connection item opens printer discovery, logout calls Logout and
     * reload restarts this activity; logout and reload also stop any running discovery, logging a
     * failure instead of showing it.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.dashboard_connection:
                bluetoothPair();
                break;
            case R.id.dashboard_logout:
                if (Constants.isNetworkAvailable(CreateDeliverySlip.this)) {
                    // The progress dialog is shown after the request is queued; Logout's callbacks
                    // close it.
                    Logout(Constants.Logout + preferenceManager.getUserId());
                    Constants.ProgressDialogShow(CreateDeliverySlip.this);
                } else {
                    Constants.getToast(CreateDeliverySlip.this, getResources().getString(R.string.connection));
                }
                try {
                    Discovery.stop();
                } catch (Epos2Exception e1) {
                    Log.e("Output =====>", e1.getMessage());
                }
                break;
            case R.id.dashboard_reload:
                // Starting the same intent and then finishing recreates the screen with empty
                // state.
                startActivity(getIntent());
                finish();
                try {
                    Discovery.stop();
                } catch (Epos2Exception e1) {
                    System.out.println("Output =====>" + e1.getMessage());
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The connection icon shows whether a printer target is saved; onItemClick calls
     * invalidateOptionsMenu so this runs again and the icon changes after a printer is chosen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create, menu);
        optionsMenu = menu;
        Log.e("Connection ===>", preferenceManager.getBLUETOOTH());
        if (preferenceManager.getBLUETOOTH().length() > 0) {
            optionsMenu.findItem(R.id.dashboard_connection).setIcon(R.drawable.ic_bluetooth_indicator);
        } else {
            optionsMenu.findItem(R.id.dashboard_connection).setIcon(R.drawable.ic_bluetooth_signal_indicator);
        }
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Returns false for a null status or when the printer reports no connection or is offline.
     * Other faults, such as an open cover, do not stop sending here; they reach the user through
     * onPtrReceive.
     */
    private boolean isPrintable(PrinterStatusInfo status) {
        if (status == null) {
            return false;
        }

        if (status.getConnection() == Printer.FALSE) {
            return false;
        } else if (status.getOnline() == Printer.FALSE) {
            return false;
        }
        return true;
    }

    /**
     * Connects, reads the status and queues the buffer with sendData. Warnings are shown even when
     * printing goes ahead, and an unprintable status shows the combined error text and
     * disconnects. sendData returns before the paper is printed, so success here is followed by
     * onPtrReceive.
     */
    private boolean printData() {
        if (mPrinter == null) {
            return false;
        }
        if (!connectPrinter()) {
            return false;
        }
        PrinterStatusInfo status = mPrinter.getStatus();

        disPrinterWarnings(status);

        if (!isPrintable(status)) {
            ShowMsg.showMsg(makeErrorMessage(status), CreateDeliverySlip.this);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {
            ShowMsg.showException(e, "sendData", CreateDeliverySlip.this);
            try {
                mPrinter.disconnect();
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        return true;
    }

    /**
     * Empties the command buffer and detaches this activity as listener before dropping the shared
     * reference, so the next print starts from an empty buffer and the released object no longer
     * calls back here.
     */
    private void finalizeObject() {
        if (mPrinter == null) {
            return;
        }
        mPrinter.clearCommandBuffer();
        mPrinter.setReceiveEventListener(null);
        mPrinter = null;
    }

    /**
     * Appends one full slip to mPrinter's command buffer from responseObj's data: title, date,
     * column header, item rows, gross and discount, total quantity and net payable, biller, a
     * barcode of dsno, the large dsno_last_number and a cut. Nothing is sent here, and false
     * means a reply field or an SDK call failed. method records the most recent SDK call name so a
     * failure message can name it.
     */
    boolean getPrint() {
        String method = "";
        StringBuilder textData = new StringBuilder();
        try {
            if (responseObj.has("data")) {
                Log.e("Response Data ====>", responseObj.toString());
                JSONObject dataobj = responseObj.getJSONObject("data");
                method = "addTextSize";
                // The title prints centred at double size; later size calls go back to 1x1 for the
                // body lines.
                mPrinter.addTextSize(2, 2);
                method = "addText";
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                textData.append(" * ESTIMATION SLIP * \n");
                method = "addText";
                mPrinter.addText(textData.toString());
                // The builder is emptied after each addText so no block is queued twice.
                textData.delete(0, textData.length());
                method = "addTextSize";
                mPrinter.addTextSize(1, 1);
                method = "addFeedLine";
                mPrinter.addFeedLine(1);
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                method = "addTextAlign";
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append("Date : " + dataobj.getString("dsdate") + "\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                method = "addTextAlign";
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append(Constants.dashed);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                // The item table prints only when ds_lines exists and on KITKAT or later; the
                // totals below print either way.
                if (dataobj.has("ds_lines")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        method = "addTextAlign";
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append("SL Barcode    Qty MRP       Disc     Amount    \n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        method = "addTextAlign";
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append(Constants.dashed);
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        // ds_lines is an object; each of its values that is a JSON array is read
                        // as a list of line items, and values of other types are skipped.
                        JSONObject da = dataobj.getJSONObject("ds_lines");
                        for (Iterator<String> iterator = da.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            if (da.get(key) instanceof JSONArray) {
                                Log.e("Connection  =====>", da.toString());
                                Log.e("Connection  =====>", key);
                                JSONArray bill_data = new JSONArray(da.getString(key));
                                for (int i = 0; i < bill_data.length(); i++) {
                                    JSONObject bill_object = bill_data.getJSONObject(i);
                                    method = "addTextAlign";
                                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                                    // Each column value goes through its Constants formatter, and
                                    // the six pieces are joined into one row line.
                                    textData.append(Constants.SL(bill_object.getString("sno")) + Constants.Barcode(bill_object.getString("barcode")) + Constants.Qty(bill_object.getString("qty")) + Constants.Mrp(bill_object.getString("item_rsp")) + Constants.Dis(bill_object.getString("qty_disc")) + Constants.Total(bill_object.getString("qty_amount_after_discount")));

                                    mPrinter.addText(textData.toString());
                                    textData.delete(0, textData.length());
                                    method = "addTextAlign";
                                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                                    // A second line per item carries the sm and section values,
                                    // followed by a separator.
                                    textData.append("   SM : " + bill_object.getString("sm") + "  " + bill_object.getString("section") + "\n");
                                    textData.append(Constants.dashed);
                                    mPrinter.addText(textData.toString());
                                    textData.delete(0, textData.length());
                                }
                            }
                        }
                    }
                }

                method = "addText";
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                // Gross and discount pass through Constants.Gross and Constants.TotalSavings
                // before printing.
                textData.append("Gross Amount   : " + Constants.Gross(dataobj.getString("total_grossamount")) + "\n");
                textData.append("Total Discount : " + Constants.TotalSavings(dataobj.getString("total_promodisc")) + "\n\n");
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                method = "addText";
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                method = "addTextSize";
                mPrinter.addTextSize(2, 2);
                method = "addText";
                // Total quantity and net payable print at double size, straight from the reply
                // strings.
                mPrinter.addText("Total Qty   :   " + dataobj.getString("total_qty") + "\n");
                mPrinter.addText("Net Payable  :   " + dataobj.getString("total_payable") + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                method = "addTextSize";
                mPrinter.addTextSize(1, 1);
                method = "addFeedLine";
                mPrinter.addFeedLine(1);
                method = "addText";
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                method = "addText";
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                textData.append(" Biller : " + dataobj.getString("biller") + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                method = "addFeedLine";
                mPrinter.addFeedLine(1);
                method = "addBarcode";
                // dsno prints as a scannable barcode below the biller line.
                mPrinter.addBarcode(dataobj.getString("dsno"), 6, 2, 0, 2, 100);
                method = "addFeedLine";
                mPrinter.addFeedLine(2);
                method = "addTextSize";
                mPrinter.addTextSize(4, 4);
                method = "addText";
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                // The last number of the slip id prints at the largest size on the slip, then the
                // paper is fed and cut.
                mPrinter.addText(dataobj.getString("dsno_last_number") + "\n\n");
                method = "addCut";
                mPrinter.addCut(Printer.CUT_FEED);
                textData.delete(0, textData.length());
                method = "addTextSize";
                // Leaves text size at 1x1 after the cut.
                mPrinter.addTextSize(1, 1);
                method = "addFeedLine";
                mPrinter.addFeedLine(1);
            }
        } catch (
                JSONException jo) {
            // JSON and SDK errors only go to the log, and false tells the caller that the slip in
            // mPrinter is not whole.
            jo.printStackTrace();
            return false;
        } catch (
                Epos2Exception e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            // Any other exception is shown with the name of the SDK call that was running.
            Log.e("Error Message ======>", e.getMessage());
            ShowMsg.showException(e, method, CreateDeliverySlip.this);
            return false;
        }
        return true;
    }


    /**
     * Closes the progress dialog, then fills the printer buffer with one or two slip copies
     * depending on reprint. Both copies go into the same buffer, so a single sendData prints them
     * back to back. In the two-copy path, items, buttons and totals are reset here once both
     * copies are queued whole, before printData sends anything, so the reset does not depend on
     * the send; a copy that fails to queue stops the sequence and keeps the items.
     */
    private boolean createReceiptData() {
        Constants.ProgressDialogDismiss();
        if (reprint) {
            reprint = false;
            if (mPrinter == null) {
                return false;
            }
            if (!getPrint()) {
                return false;
            }
        } else {
            // Two copies of the slip are printed
            for (int k = 0; k < 2; k++) {
                if (mPrinter == null) {
                    return false;
                }
                if (!getPrint()) {
                    return false;
                }
            }
            // The reset runs through runOnUiThread because it changes views.
            runOnUiThread(() -> {
                valid.setVisibility(View.GONE);
                valid_print.setVisibility(View.GONE);
                arrayList.clear();
                list.clear();
                DeliverySlip_List.setAdapter(null);
                setItems();
            });
        }
        return true;
    }

    /**
     * Creates the shared printer object for the model constant shown and registers this activity
     * for print results. On failure it shows the exception, closes the progress dialog and returns
     * false; since the assignment never happened, mPrinter keeps its old value.
     */
    private boolean initializeObject() {
        try {
            mPrinter = new Printer(Printer.TM_M30, 6, this);
        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", this);
            Constants.ProgressDialogDismiss();
            return false;
        }
        mPrinter.setReceiveEventListener(this);
        return true;
    }

    /**
     * Turns the validate button on or off; printing turns it off, and onPtrReceive or a failed
     * sequence turns it back on.
     */
    private void updateButtonState(boolean state) {
        valid.setEnabled(state);
        Log.e("Data State Enables===>", String.valueOf(state));
    }

    /**
     * Discovery calls this once per device found; the work moves to the UI thread because it
     * changes the adapter.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {
        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {
            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    discoveryRunning = true;
                    HashMap<String, String> item = new HashMap<String, String>();
                    // The keys come from string resources, while the SimpleAdapter and onItemClick
                    // use the literal keys PrinterName and Target, so those resources must hold
                    // exactly those texts for rows to show and for selection to work.
                    item.put(CreateDeliverySlip.this.getResources().getString(R.string.printerName), deviceInfo.getDeviceName());
                    item.put(CreateDeliverySlip.this.getResources().getString(R.string.target), deviceInfo.getTarget());
                    mPrinterList.add(item);
                    mPrinterListAdapter.notifyDataSetChanged();
                    // The progress dialog from bluetoothPair closes as soon as the first device
                    // arrives.
                    Constants.ProgressDialogDismiss();
                }
            });
        }
    };

    /**
     * Text watcher that sends a scan once the barcode field's text holds a line break, which trim
     * removes before the request.
     */
    public class Checked implements TextWatcher {


        public Checked()

        {
        }

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence val, int start, int before, int count) {
            try {
                // Without a salesman number nothing is sent; each change instead shows a prompt
                // and moves focus to that field.
                if (!TextUtils.isEmpty(empId.getText().toString())) {
                    if (val.toString().length() > 0 && val.toString().contains("\n")) {
                        if (Constants.isNetworkAvailable(CreateDeliverySlip.this)) {
                            Constants.ProgressDialogShow(CreateDeliverySlip.this);
                            GenerateDeliverySlip("scan", val.toString().trim(), "N", false);
                        } else {
                            Constants.getToast(CreateDeliverySlip.this, getResources().getString(R.string.connection));
                        }
                    }
                } else {
                    Constants.getToast(CreateDeliverySlip.this, "Enter SalesMen No");
                    empId.requestFocus();
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            }
        }
    }

    /**
     * Saves the chosen device's target as the printer for later saves, closes the dialog and
     * refreshes the menu icon.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            HashMap<String, String> item = mPrinterList.get(position);
            dialog.dismiss();
            preferenceManager.setBLUETOOTH(item.get("Target"));
            invalidateOptionsMenu();
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    /**
     * Joins one localized message per fault found, in a fixed order, adding nothing between them.
     * For example, an offline printer with an open cover gives the offline text followed by the
     * cover-open text; a status with no fault gives an empty string.
     */
    private String makeErrorMessage(PrinterStatusInfo status) {
        String msg = "";

        if (status.getOnline() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_offline);
        }
        if (status.getConnection() == Printer.FALSE) {
            msg += getString(R.string.handlingmsg_err_no_response);
        }
        if (status.getCoverOpen() == Printer.TRUE) {
            msg += getString(R.string.handlingmsg_err_cover_open);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            msg += getString(R.string.handlingmsg_err_receipt_end);
        }
        if (status.getPaperFeed() == Printer.TRUE || status.getPanelSwitch() == Printer.SWITCH_ON) {
            msg += getString(R.string.handlingmsg_err_paper_feed);
        }
        if (status.getErrorStatus() == Printer.MECHANICAL_ERR || status.getErrorStatus() == Printer.AUTOCUTTER_ERR) {
            msg += getString(R.string.handlingmsg_err_autocutter);
            msg += getString(R.string.handlingmsg_err_need_recover);
        }
        if (status.getErrorStatus() == Printer.UNRECOVER_ERR) {
            msg += getString(R.string.handlingmsg_err_unrecover);
        }
        // Auto-recover errors add an overheat text plus the part that overheated, or a wrong-paper
        // text.
        if (status.getErrorStatus() == Printer.AUTORECOVER_ERR) {
            if (status.getAutoRecoverError() == Printer.HEAD_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_head);
            }
            if (status.getAutoRecoverError() == Printer.MOTOR_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_motor);
            }
            if (status.getAutoRecoverError() == Printer.BATTERY_OVERHEAT) {
                msg += getString(R.string.handlingmsg_err_overheat);
                msg += getString(R.string.handlingmsg_err_battery);
            }
            if (status.getAutoRecoverError() == Printer.WRONG_PAPER) {
                msg += getString(R.string.handlingmsg_err_wrong_paper);
            }
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_0) {
            msg += getString(R.string.handlingmsg_err_battery_real_end);
        }

        return msg;
    }

    /**
     * Ends the transaction and disconnects, ignoring errors at each step so finalizeObject still
     * runs and the shared object is released.
     */
    private void disconnectPrinter() {
        if (mPrinter == null) {
            return;
        }
        try {
            mPrinter.endTransaction();
        } catch (final Exception e) {
            // ignore
        }
        try {
            mPrinter.disconnect();
        } catch (final Exception e) {
            // ignore
        }

        finalizeObject();
    }

    /**
     * Receives the printer's result after sendData. It shows the result with any error text, shows
     * warnings, turns the validate button back on and then disconnects on a new thread to keep
     * those calls off the UI thread.
     */
    @Override
    public void onPtrReceive(Printer printer, final int code, final PrinterStatusInfo printerStatusInfo, String s) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(printerStatusInfo), CreateDeliverySlip.this);
                disPrinterWarnings(printerStatusInfo);
                updateButtonState(true);
                new Thread(() -> disconnectPrinter()).start();
            }
        });
    }

    /**
     * Shows one toast, on the UI thread, joining paper-near-end, paper-empty and low-battery
     * notices; nothing is shown when none apply or the status is null.
     */
    private void disPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg = warningsMsg + getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            warningsMsg = warningsMsg + "Paper Roll Is Empty";
        }

        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg = warningsMsg + getString(R.string.handlingmsg_warn_battery_near_end);
        }

        if (warningsMsg.length() > 0) {
            String msg = warningsMsg;
            runOnUiThread(() -> Constants.getToast(CreateDeliverySlip.this, msg));
        }
    }

    /**
     * Sends the typed barcode on the keyboard's Enter, Done, Next or Go action, provided both the
     * barcode and salesman fields are filled. Returning false lets the field's default action
     * handling still run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.barcode_enter) {
            if (!TextUtils.isEmpty(barcode_enter.getText().toString())) {
                // && binds tighter than ||, so the key-code check applies only when an event is
                // supplied; the action ids match even with a null event.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                    Log.e("Event =============>", "");
                    if (!TextUtils.isEmpty(empId.getText().toString())) {
                        Constants.hideKeyboard(this);
                        if (Constants.isNetworkAvailable(CreateDeliverySlip.this)) {
                            GenerateDeliverySlip("scan", barcode_enter.getText().toString().trim(), "N", false);
                            Constants.ProgressDialogShow(this);
                        } else {
                            Constants.getToast(CreateDeliverySlip.this, "Please check internet connection");
                        }
                    } else {
                        Constants.getToast(CreateDeliverySlip.this, "Enter SalesMen No");
                        empId.requestFocus();
                    }
                }
            } else {
                Constants.getToast(this, "Enter Barcode");
            }
        }
        return false;
    }

    /**
     * Posts the full item set to the slip service and updates the screen from the reply. action is
     * scan or save, newBarcode is an extra barcode to add, applyPromotion is the apply-promotion
     * flag, and fromValidate chooses which button shows after a successful scan. The request is
     * built only on KITKAT or later.
     */
    public void GenerateDeliverySlip(String action, String newBarcode, String applyPromotion, boolean fromValidate) {
        JSONObject object = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                object.put(getResources().getString(R.string.action), action);
                object.put(getResources().getString(R.string.promotions), "N");
                object.put(getResources().getString(R.string.apply_promotion), applyPromotion);
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject;
                // Every barcode already accepted is resent with its stored quantity and salesman
                // number.
                if (list.size() > 0) {
                    for (Barcode b : list) {
                        jsonObject = new JSONObject();
                        jsonObject.put(getResources().getString(R.string.barcode_name), b.getBarcode());
                        jsonObject.put(getResources().getString(R.string.qty_name), b.getQty());
                        jsonObject.put(getResources().getString(R.string.empid), b.getEmpId());
                        jsonArray.put(jsonObject);
                    }
                }
                Log.e("Test", newBarcode);
                // A new barcode is added as quantity 1 under the current salesman number. Example:
                // list holds A and B and newBarcode is C, so the items array is A, B, C; on success C
                // is appended to list as well.
                if (newBarcode.length() > 0) {
                    jsonObject = new JSONObject();
                    jsonObject.put(getResources().getString(R.string.barcode_name), newBarcode);
                    jsonObject.put(getResources().getString(R.string.qty_name), 1);
                    jsonObject.put(getResources().getString(R.string.empid), empId.getText().toString());
                    jsonArray.put(jsonObject);
                }
                // With no items at all, no request is made: totals reset to zero and the validate
                // button is hidden.
                if (!(list.size() > 0 || newBarcode.length() > 0)) {
                    Constants.ProgressDialogDismiss();
                    Constants.getToast(CreateDeliverySlip.this, "No Barcode Scanned Items");
                    setItems();
                    valid.setVisibility(View.GONE);
                } else {
                    object.put(getResources().getString(R.string.items), jsonArray);
                    Log.e("Search", object.toString());
                    // Each call builds its own client with 250-second timeouts and sends the
                    // access token and store id from preferences as headers.
                    RequestBody body = RequestBody.create(Constants.JSON, object.toString());
                    OkHttpClient client = new OkHttpClient();
                    client.setConnectTimeout(250, TimeUnit.SECONDS); // connect timeout
                    client.setReadTimeout(250, TimeUnit.SECONDS);    // socket timeout
                    client.setWriteTimeout(250, TimeUnit.SECONDS);
                    Request request = new Request.Builder()
                            .url(Constants.GenerateSlip)
                            .post(body)
                            .addHeader(Constants.Type, Constants.App_json)
                            .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                            .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                            .build();
                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            runOnUiThread(() -> {
                                Constants.getToast(CreateDeliverySlip.this, e.getMessage());
                                Constants.ProgressDialogDismiss();
                            });
                        }

                        @Override
                        public void onResponse(Response response) throws IOException {
                            try {
                                Constants.ProgressDialogDismiss();

                                // The body is read on the OkHttp thread; everything that touches
                                // views is posted to the main looper.
                                String Response = response.body().string();
                                Log.e("Barcode Search", Response);
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    try {
                                        if (response.code() == 200) {
                                            responseObj = new JSONObject(Response);
                                            // success 1 accepts the request, 3 ends the session,
                                            // and any other value shows the server message.
                                            if (responseObj.getInt("success") == 1) {
                                                // After a save the list header is hidden and
                                                // printing starts with the validate button off until
                                                // a result or a failure.
                                                if (action.equalsIgnoreCase("save")) {
                                                    valid_print.setVisibility(View.GONE);
                                                    valid.setVisibility(View.VISIBLE);
                                                    header_items.setVisibility(View.GONE);
                                                    if (responseObj.has("data")) {
                                                        updateButtonState(false);
                                                        // The printer connect can block for up to 50 seconds, so the sequence runs off the
                                                        // main thread.
                                                        new Thread(() -> {
                                                            if (!runPrintReceiptSequence()) {
                                                                runOnUiThread(() -> updateButtonState(true));
                                                            }
                                                        }).start();
                                                    }
                                                } else {
                                                    // fromValidate true comes from the validate button:
                                                    // the header and print button appear and validate
                                                    // is hidden. fromValidate false is a plain scan:
                                                    // validate shows and print is hidden.
                                                    if (fromValidate) {
                                                        header_items.setVisibility(View.VISIBLE);
                                                        valid_print.setVisibility(View.VISIBLE);
                                                        valid.setVisibility(View.GONE);
                                                        if (responseObj.has("data")) {
                                                            // The field's text joins list only here, after the
                                                            // server accepted it, so a rejected barcode is not
                                                            // kept locally.
                                                            if (barcode_enter.getText().toString().length() > 0) {
                                                                list.add(new Barcode(barcode_enter.getText().toString().trim(), 1, empId.getText().toString()));
                                                            }
                                                            barcode_enter.setText("");
                                                            barcode_enter.requestFocus();
                                                            // The shown rows are replaced entirely by the
                                                            // server's data array, and a new adapter is set.
                                                            slipRows = new Gson().fromJson(String.valueOf(responseObj.getJSONArray(getResources().getString(R.string.data))), new TypeToken<List<CreateResponse.Datum>>() {
                                                            }.getType());
                                                            Log.e("Response =====>", String.valueOf(responseObj.getJSONArray(getResources().getString(R.string.data))));
                                                            DeliverySlip_List.setLayoutManager(new LinearLayoutManager(CreateDeliverySlip.this));
                                                            deliverySlipAdapter = new DeliverySlipAdapter(CreateDeliverySlip.this, slipRows);
                                                            DeliverySlip_List.setAdapter(deliverySlipAdapter);
                                                        }
                                                        // Totals come from the reply; amounts pass through
                                                        // Constants.IndianRupeesFormat before being wrapped
                                                        // in the HTML labels.
                                                        totalItems.setText(Html.fromHtml(Constants.getTotalItems(responseObj.getString(getResources().getString(R.string.totalqty)))));
                                                        totalMrp.setText(Html.fromHtml(Constants.getTotalMRP(Constants.IndianRupeesFormat(responseObj.getString(getResources().getString(R.string.totalMrp))))));
                                                        totalDis.setText(Html.fromHtml(Constants.getTotalDisc(Constants.IndianRupeesFormat(responseObj.getString(getResources().getString(R.string.totalDisc))))));
                                                        totalNetMrp.setText(Html.fromHtml(Constants.getTotalNetPayable(Constants.IndianRupeesFormat(responseObj.getString(getResources().getString(R.string.netpayable))))));
                                                        // The checkbox decides whether the next scan keeps
                                                        // the same salesman number.
                                                        if (checkBox.isChecked()) {
                                                            barcode_enter.requestFocus();
                                                        } else {
                                                            empId.setText("");
                                                            empId.requestFocus();
                                                        }
                                                        Log.e("total Qty ========>", responseObj.getString(getResources().getString(R.string.totalqty)));
                                                        Log.e("total NetPayable ===>", responseObj.getString(getResources().getString(R.string.netpayable)));
                                                    } else {
                                                        valid_print.setVisibility(View.GONE);
                                                        valid.setVisibility(View.VISIBLE);
                                                        header_items.setVisibility(View.VISIBLE);
                                                        if (responseObj.has("data")) {
                                                            if (barcode_enter.getText().toString().length() > 0) {
                                                                list.add(new Barcode(barcode_enter.getText().toString().trim(), 1, empId.getText().toString()));
                                                            }
                                                            barcode_enter.setText("");
                                                            barcode_enter.requestFocus();
                                                            slipRows = new Gson().fromJson(String.valueOf(responseObj.getJSONArray(getResources().getString(R.string.data))), new TypeToken<List<CreateResponse.Datum>>() {
                                                            }.getType());

                                                            Log.e("Response =====>", String.valueOf(responseObj.getJSONArray(getResources().getString(R.string.data))));
                                                            DeliverySlip_List.setLayoutManager(new LinearLayoutManager(CreateDeliverySlip.this));
                                                            deliverySlipAdapter = new DeliverySlipAdapter(CreateDeliverySlip.this, slipRows);
                                                            DeliverySlip_List.setAdapter(deliverySlipAdapter);
                                                        }
                                                        totalItems.setText(Html.fromHtml(Constants.getTotalItems(responseObj.getString(getResources().getString(R.string.totalqty)))));
                                                        totalMrp.setText(Html.fromHtml(Constants.getTotalMRP(Constants.IndianRupeesFormat(responseObj.getString(getResources().getString(R.string.totalMrp))))));
                                                        totalDis.setText(Html.fromHtml(Constants.getTotalDisc(Constants.IndianRupeesFormat(responseObj.getString(getResources().getString(R.string.totalDisc))))));
                                                        totalNetMrp.setText(Html.fromHtml(Constants.getTotalNetPayable(Constants.IndianRupeesFormat(responseObj.getString(getResources().getString(R.string.netpayable))))));
                                                        if (checkBox.isChecked()) {
                                                            barcode_enter.requestFocus();
                                                        } else {
                                                            empId.setText("");
                                                            empId.requestFocus();
                                                        }
                                                        Log.e("total Qty ========>", responseObj.getString(getResources().getString(R.string.totalqty)));
                                                        Log.e("total NetPayable ===>", responseObj.getString(getResources().getString(R.string.netpayable)));
                                                    }
                                                }

                                            } else if (responseObj.getInt("success") == 3) {
                                                // Server ended the session: show its message and log out
                                                runOnUiThread(() -> {

                                                    try {
                                                        Constants.getToast(CreateDeliverySlip.this, responseObj.getString(getResources().getString(R.string.msg)));
                                                        Login.logout(CreateDeliverySlip.this);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                });
                                            } else {
                                                // A rejected barcode is cleared from the field and
                                                // focus returns to it; list stays unchanged.
                                                if (responseObj.has(getResources().getString(R.string.msg))) {
                                                    runOnUiThread(() -> {
                                                        try {
                                                            Constants.getToast(CreateDeliverySlip.this, responseObj.getString(getResources().getString(R.string.msg)));
                                                            barcode_enter.setText("");
                                                            barcode_enter.requestFocus();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    });
                                                }
                                            }
                                        } else {
                                            // A non-200 reply is shown as its raw body text.
                                            runOnUiThread(() -> Constants.getToast(CreateDeliverySlip.this, Response));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } finally {
                                // The body is closed only after its string has been read above.
                                response.body().close();
                            }
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Resets all four total labels to zero through the same Constants formatters used for real
     * totals.
     */
    public void setItems() {
        totalItems.setText(Html.fromHtml(Constants.getTotalItems("0")));
        totalMrp.setText(Html.fromHtml(Constants.getTotalMRP("0")));
        totalNetMrp.setText(Html.fromHtml(Constants.getTotalNetPayable("0")));
        totalDis.setText(Html.fromHtml(Constants.getTotalDisc("0")));
    }

    /**
     * Opens a full-screen dialog listing printers found by discovery, with a new list and adapter
     * each time, and starts discovery. If an earlier search found a device, that search is stopped
     * first. A stop or start error other than ERR_PROCESSING is shown, and the refresh button is
     * then left without a listener.
     */
    private void bluetoothPair() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.print_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
        bluetooth_list = dialog.findViewById(R.id.bluetooth_list);
        ImageView refresh_bluetooth = dialog.findViewById(R.id.refresh_bluetooth);
        mPrinterList = new ArrayList<>();
        mPrinterListAdapter = new SimpleAdapter(this, mPrinterList, R.layout.list_at, new String[]{"PrinterName", "Target"}, new int[]{R.id.PrinterName, R.id.Target});
        bluetooth_list.setAdapter(mPrinterListAdapter);
        bluetooth_list.setOnItemClickListener(this);
        mFilterOption = new FilterOption();
        mFilterOption.setDeviceType(1);
        mFilterOption.setEpsonFilter(0);
        try {
            if (discoveryRunning) {
                Discovery.stop();
                discoveryRunning = false;
                Discovery.start(this, mFilterOption, mDiscoveryListener);
            } else {
                try {
                    Discovery.start(this, mFilterOption, mDiscoveryListener);
                    // Only this path shows the progress dialog; onDiscovery closes it when a
                    // device appears.
                    Constants.ProgressDialogShow(this);
                } catch (Exception ex) {
                }
            }
        } catch (Epos2Exception e) {
            // A failed stop or start is followed by one more start attempt before the error is
            // judged.
            try {
                Discovery.start(this, mFilterOption, mDiscoveryListener);
            } catch (Epos2Exception e1) {
                e1.getMessage();
            }
            if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING) {
                ShowMsg.showException(e, "stop", this);
                return;
            }
        }
        refresh_bluetooth.setOnClickListener(view -> restartDiscovery());
    }

    /**
     * Stops discovery, retrying for as long as the SDK reports ERR_PROCESSING, then clears the
     * list and starts a new search with a progress dialog. Any other stop error is shown and the
     * restart is dropped.
     */
    private void restartDiscovery() {
        while (true) {
            try {
                Discovery.stop();
            } catch (Epos2Exception e) {
                if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING) {
                    ShowMsg.showException(e, "stop", this);
                    return;
                }
                continue;
            }
            break;
        }
        mPrinterList.clear();
        mPrinterListAdapter.notifyDataSetChanged();
        try {
            Discovery.start(this, mFilterOption, mDiscoveryListener);
            Constants.ProgressDialogShow(this);
        } catch (Exception e) {
            ShowMsg.showException(e, "stop", this);
        }
    }
}
