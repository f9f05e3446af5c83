/*
 * Builds a sale bill from delivery slip ids and prints the resulting invoice on a receipt printer
 * found by discovery. Each slip entered is posted, together with the slips already listed and the
 * customer's name and phone, to the pre-sale check endpoint through DataPresenter. The
 * DataInterface callbacks then update the totals, DataList and the visibility of the bill views.
 * Generating the invoice collects a bank and four card digits and posts the final request. A
 * successful reply is stored in responseObj and starts the print sequence: create the printer
 * object, queue the receipt commands, then connect and send, with onPtrReceive reporting the job
 * and disconnecting. The printer target chosen in the discovery dialog is kept in
 * PreferenceManager and must be saved before slips can be sent with the button or an invoice
 * generated.
 */
package w.soulofpluto.posstock;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.squareup.okhttp.RequestBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, editor, list-item, printer-receive and DataInterface listener, so every
 * user action and every network or printer callback lands in a method of this one activity and
 * works on its shared fields.
 */
public class CreateSaleBill extends AppCompatActivity implements View.OnClickListener,
        ReceiveListener, AdapterView.OnItemClickListener, DataInterface, TextView.OnEditorActionListener {


    /**
     * Supplies the store name, slip prefix and user id, and stores the chosen printer target; an
     * empty target string is treated everywhere as no printer paired.
     */
    private PreferenceManager preferenceManager;
    /**
     * Sends the HTTP requests; replies come back through the DataInterface methods below, such as
     * onDeliveryData, onDeliveryDataRemove, onFinalData and onLogoutData.
     */
    private DataPresenter dataPresenter;
    private RecyclerView ds_list;
    private TextView gross_amount, discount_amount, round_off, netamount, store_location;
    private EditText cust_number, cust_name, ds_Number;
    private Button pluto_Print, send, generate_invoice;
    /**
     * build is rebuilt from scratch by DsData, Remove and SendFinalData and holds the slip ids in
     * the request format expected by Constants.formData and formData1.
     */
    private StringBuilder build;
    /**
     * Rebuilt on each DsData call to collect the ids of the slips kept alongside the new one, and
     * written to the log.
     */
    private ArrayList<String> arrayList;
    /**
     * Slips accepted by the server, in the order they were added; a re-entered slip is dropped by
     * DsData and appended again by onDeliveryData, so each id appears once. Cleared after a 200
     * reply to the final invoice.
     */
    private ArrayList<Model> DataList;
    private LinearLayout layout, data;
    /**
     * Reply of the final invoice request; print() reads the whole receipt from it, so it must be
     * set before any print sequence runs, including a reprint from the print button.
     */
    private JSONObject responseObj;
    private EditText last_four_digits;
    private Toolbar main_toolbar;
    private Menu optionsMenu;
    /**
     * Raw total_payable string from the latest successful slip reply; SendFinalData parses it as
     * a float for the card payment amount, so it must be set before an invoice is generated.
     */
    private String NetAmount;
    /**
     * Set only by the bank spinner's listener, from the same position in the name list and the
     * parallel id list.
     */
    private String BankName;
    private int BankId;
    /**
     * dialog is the printer discovery dialog; bankDialog is the bank and card-digit dialog,
     * dismissed by onFinalData or onFinalFail once the final request returns.
     */
    private Dialog dialog, bankDialog;
    /**
     * Static, so the printer object is shared by every instance of this activity; initializeObject
     * creates it, finalizeObject sets it back to null, and the printing methods return early when
     * it is null.
     */
    private static Printer mPrinter = null;
    private Context mContext = null;
    private ListView bluetooth_list;
    /**
     * Rows of the discovery list, each a map with the keys PrinterName and Target that the
     * SimpleAdapter binds to the two row views.
     */
    private ArrayList<HashMap<String, String>> mPrinterList = null;
    private SimpleAdapter mPrinterListAdapter = null;
    private FilterOption mFilterOption = null;
    private static final int REQUEST_PERMISSION = 100;
    /**
     * discoveryRunning is set true by onDiscovery so that BluetoothPair stops the running
     * discovery before starting another; reprint is true only for a reprint, making
     * createReceiptData queue one copy instead of two. The chained assignment starts both at false.
     */
    private Boolean discoveryRunning;
    private Boolean reprint = discoveryRunning = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views, the presenter and all listeners are bound here before any request can be sent,
        // since every callback below writes to these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_salebill);
        cust_name = findViewById(R.id.cust_name);
        cust_number = findViewById(R.id.cust_number);
        store_location = findViewById(R.id.store_location);
        ds_Number = findViewById(R.id.ds_Number);
        gross_amount = findViewById(R.id.gross_amount);
        discount_amount = findViewById(R.id.discount_amount);
        round_off = findViewById(R.id.round_off);
        netamount = findViewById(R.id.netamount);
        pluto_Print = findViewById(R.id.pluto_Print);
        send = findViewById(R.id.send);
        layout = findViewById(R.id.layout);
        data = findViewById(R.id.data);
        main_toolbar = findViewById(R.id.main_toolbar);
        ds_list = findViewById(R.id.ds_list);
        generate_invoice = findViewById(R.id.generate_invoice);
        preferenceManager = new PreferenceManager(this);
        store_location.setText(preferenceManager.getStoreName());
        pluto_Print.setOnClickListener(this);
        generate_invoice.setOnClickListener(this);
        send.setOnClickListener(this);
        setSupportActionBar(main_toolbar);
        getSupportActionBar().setTitle(" Create Sale Bill ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        DataList = new ArrayList<>();
        mContext = this;
        // The presenter reports back through this activity, so the DataInterface callbacks run
        // against the views bound above.
        dataPresenter = new DataPresenter(this, this);
        ds_Number.setOnEditorActionListener(this);
        // Typing the phone number triggers a customer lookup once it reaches ten characters; see
        // AutoChecked.
        cust_number.addTextChangedListener(new AutoChecked());
        // Storage and coarse location permission are asked for on start, before the user can open
        // printer discovery from the menu.
        requestRuntimePermission();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Collects whichever of the two permissions is still denied and requests only those, in one
     * call; when both are already granted no prompt appears.
     */
    private void requestRuntimePermission() {
        // Check whether the storage and location permissions have been granted
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int permissionStorage = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        int permissionLocation = ContextCompat.checkSelfPermission(this,
                "android.permission.ACCESS_COARSE_LOCATION");
        List<String> listPermission = new ArrayList<>();
        if (permissionStorage == PackageManager.PERMISSION_DENIED) {
            listPermission.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (permissionLocation == PackageManager.PERMISSION_DENIED) {
            listPermission.add("android.permission.ACCESS_COARSE_LOCATION");
        }
        if (!listPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]),
                    REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this activity's request code is handled; an empty result array, which the platform
        // delivers when the request was interrupted, is ignored.
        if (requestCode != REQUEST_PERMISSION || grantResults.length == 0) {
            return;
        }
        List<String> listPermission = new ArrayList<>();
        // Walks the parallel permissions and grantResults arrays; e.g. permissions [storage,
        // location] with results [granted, denied] puts only location in the list, as long as
        // the system would still show its prompt for it.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") &&
                    grantResults[i] == PackageManager.PERMISSION_DENIED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                listPermission.add(permissions[i]);
            }
            if (permissions[i].equals("android.permission.ACCESS_COARSE_LOCATION") &&
                    grantResults[i] == PackageManager.PERMISSION_DENIED &&
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                listPermission.add(permissions[i]);
            }
        }
        // Each permission still denied is requested again, so the prompt comes back after a
        // denial; one denied for good, or always denied on this system version, is not asked
        // again, which would loop.
        if (!listPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermission.toArray
                    (new String[listPermission.size()]), REQUEST_PERMISSION);

        }
    }

    /**
     * Posts the full slip list with the new id appended, so the server prices the whole bill in
     * one reply. The new slip is not added to DataList here; onDeliveryData adds it only when the
     * server accepts it, using the Id passed through.
     */
    private void DsData(String Id) {
        arrayList = new ArrayList<>();
        build = new StringBuilder();
        if (DataList.size() > 0) {
            for (int i = 0; i < DataList.size(); i++) {
                Model data = DataList.get(i);
                // An existing entry equal to Id, ignoring case, is dropped so that re-entering a
                // slip moves it to the end instead of listing it twice.
                if (data.getDelivery_slip_id().equalsIgnoreCase(Id)) {
                    DataList.remove(i);
                    // Stay on the same index so the entry that moved into it is not skipped
                    i--;
                } else {
                    if (Id != "") {
                        // Whether build is still empty decides the format: the first id goes
                        // through PrintData1 and every later one through PrintData, e.g. A then B
                        // gives PrintData1(A) followed by PrintData(B).
                        if (build.toString().length() > 0) {
                            arrayList.add(data.getDelivery_slip_id());
                            build.append(Constants.PrintData(data.getDelivery_slip_id()));
                        } else {
                            arrayList.add(data.getDelivery_slip_id());
                            build.append(Constants.PrintData1(data.getDelivery_slip_id()));
                        }
                    }
                }

            }
            // The new id is always appended last; e.g. with DataList [A, B, C] and Id B, A and C
            // are kept and B follows, giving the order A, C, B.
            if (Id != "") {
                if (build.toString().length() > 0) {
                    build.append(Constants.PrintData(Id));
                } else {
                    build.append(Constants.PrintData1(Id));
                }
                Log.e("Array List Data ====>", (Id));
                Log.e("Array List Data1 ===>", String.valueOf(arrayList));
            }
        } else {
            // With no slips listed yet, the new id is the only entry and so is formatted with
            // PrintData1.
            if (Id != "") {
                if (build.toString().length() > 0) {
                    build.append(Constants.PrintData(Id));
                } else {
                    build.append(Constants.PrintData1(Id));
                }
                Log.e("Array List Data ====>", (Id));
                Log.e("Array List Data1 ===>", String.valueOf(arrayList));
            } else {
                layout.setVisibility(View.GONE);
                Constants.getToast(CreateSaleBill.this, "No data");
            }

        }
        // Customer name and phone are read from the fields at send time, so each slip request
        // carries their current values.
        Log.e("Formation Data =====>", Constants.formData(build.toString(), cust_name.getText().toString(), cust_number.getText().toString()));
        RequestBody requestBody = RequestBody.create(Constants.JSON,
                Constants.formData(build.toString(), cust_name.getText().toString(), cust_number.getText().toString()));
        if (Constants.isNetworkAvailable(CreateSaleBill.this)) {
            // Id travels with the request so the reply handler knows which slip to add to
            // DataList.
            dataPresenter.SendDeliverySlipNumber(Constants.BASE_URL + "/Sales/pre_sale_check", requestBody, Id);
            Constants.ProgressDialogShow(CreateSaleBill.this);
        } else {

            Constants.getToast(CreateSaleBill.this, "Please check your internet connection");
        }
    }

    /**
     * A new adapter is created on every refresh, so the RecyclerView shows DataList as it stands
     * after the latest reply.
     */
    private void SetData(ArrayList<Model> dList) {
        CreateSaleAdapter createSaleAdapter = new CreateSaleAdapter(CreateSaleBill.this, dList);
        ds_list.setLayoutManager(new LinearLayoutManager(this));
        ds_list.setAdapter(createSaleAdapter);
    }

    /**
     * Re-prices the bill from whatever DataList holds now by delegating to Remove.
     */
    public void SetData(String Id) {
        Remove();
    }

    /**
     * Posts the slips in DataList without adding one, through SendDeliverySlipNumberRemove so the
     * reply goes to onDeliveryDataRemove, which updates the totals but adds nothing to the list.
     * An empty list hides the bill and sends no request.
     */
    private void Remove() {
        arrayList = new ArrayList<>();
        build = new StringBuilder();
        if (DataList.size() > 0) {
            for (int i = 0; i < DataList.size(); i++) {
                Model data = DataList.get(i);
                // Same first-versus-later formatting as in DsData: the first slip uses PrintData1
                // and the rest PrintData.
                if (build.toString().length() > 0) {
                    build.append(Constants.PrintData(data.getDelivery_slip_id()));
                } else {
                    build.append(Constants.PrintData1(data.getDelivery_slip_id()));
                }
            }
            RequestBody requestBody =
                    RequestBody.create(Constants.JSON, Constants.formData(build.toString(),
                            cust_name.getText().toString(), cust_number.getText().toString()));
            if (Constants.isNetworkAvailable(CreateSaleBill.this)) {
                dataPresenter.SendDeliverySlipNumberRemove(Constants.BASE_URL + "/Sales/pre_sale_check", requestBody);
                Constants.ProgressDialogShow(CreateSaleBill.this);
            } else {
                Constants.getToast(CreateSaleBill.this, "Please check your internet connection");
            }
        } else {
            layout.setVisibility(View.GONE);
            Constants.getToast(CreateSaleBill.this, "No data");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The connection icon shows whether a printer target is saved; invalidateOptionsMenu after
        // a pick in the discovery list reruns this method and switches the icon.
        getMenuInflater().inflate(R.menu.menu_create, menu);
        optionsMenu = menu;
        if (preferenceManager.getBLUETOOTH().length() > 0) {
            optionsMenu.findItem(R.id.dashboard_connection).setIcon(R.drawable.ic_bluetooth_indicator);
        } else {
            optionsMenu.findItem(R.id.dashboard_connection).setIcon(R.drawable.ic_bluetooth_signal_indicator);
        }
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.dashboard_connection:
                BluetoothPair();
                break;
            // Logout and reload both stop any printer discovery still running; an exception from
            // stop is ignored in both cases.
            case R.id.dashboard_logout:
                Logout(preferenceManager.getUserId());
                try {
                    Discovery.stop();
                } catch (Epos2Exception e) {
                    // Do nothing
                }
                break;
            case R.id.dashboard_reload:
                // Reload starts a fresh copy of this activity from its own intent and finishes
                // this one, so the slips listed so far are dropped from the screen.
                startActivity(getIntent());
                finish();
                try {
                    Discovery.stop();
                } catch (Epos2Exception e) {
                    // Do nothing
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens a full-screen dialog and starts printer discovery; each device found is added to the
     * list by mDiscoveryListener, and tapping a row saves its target in onItemClick.
     */
    private void BluetoothPair() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.print_dialog);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.show();
        bluetooth_list = dialog.findViewById(R.id.bluetooth_list);
        ImageView refresh_bluetooth = dialog.findViewById(R.id.refresh_bluetooth);
        mPrinterList = new ArrayList<>();
        mPrinterListAdapter =
                new SimpleAdapter(this, mPrinterList, R.layout.list_at,
                        new String[]{"PrinterName", "Target"},
                        new int[]{R.id.PrinterName, R.id.Target});
        bluetooth_list.setAdapter(mPrinterListAdapter);
        bluetooth_list.setOnItemClickListener(CreateSaleBill.this);
        // The same filter object is kept in a field so restartDiscovery can start with identical
        // settings.
        mFilterOption = new FilterOption();
        mFilterOption.setDeviceType(1);
        mFilterOption.setEpsonFilter(0);
        try {
            // A session left running earlier, marked by discoveryRunning, is stopped before the new
            // start and the flag cleared.
            if (discoveryRunning) {
                Discovery.stop();
                discoveryRunning = false;
            }
            Discovery.start(this, mFilterOption, mDiscoveryListener);
            Constants.ProgressDialogShow(CreateSaleBill.this);
        } catch (Epos2Exception e) {
            // When start fails it is tried once more and a second failure is swallowed; then,
            // unless the first error had status ERR_PROCESSING, that error is shown and the method
            // returns before the refresh icon is wired.
            try {
                Discovery.start(this, mFilterOption, mDiscoveryListener);
                Constants.ProgressDialogShow(CreateSaleBill.this);
            } catch (Epos2Exception e1) {
                e1.getMessage();
            }
            if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING) {
                ShowMsg.showException(e, "stop", mContext);
                return;
            }
        }
        // The refresh icon clears the list and restarts discovery.
        refresh_bluetooth.setOnClickListener(v ->
                restartDiscovery()
        );
    }

    /**
     * Retries stop as long as it fails with ERR_PROCESSING, then empties the list and starts
     * discovery again with the same filter; any other stop error is shown and ends the restart
     * with the list untouched.
     */
    private void restartDiscovery() {
        while (true) {
            try {
                Discovery.stop();
                break;
            } catch (Epos2Exception e) {
                if (e.getErrorStatus() != Epos2Exception.ERR_PROCESSING) {
                    ShowMsg.showException(e, "stop", mContext);
                    return;
                }

            }
        }

        mPrinterList.clear();
        // The adapter is told about the cleared list before the new session can report devices
        // into it.
        mPrinterListAdapter.notifyDataSetChanged();
        try {
            Discovery.start(this, mFilterOption, mDiscoveryListener);
            Constants.ProgressDialogShow(CreateSaleBill.this);
        } catch (Exception e) {
            ShowMsg.showException(e, "stop", mContext);
        }
    }

    /**
     * The user id is appended to the logout path; the reply is handled in onLogoutData.
     */
    private void Logout(String Id) {
        if (Constants.isNetworkAvailable(CreateSaleBill.this)) {
            dataPresenter.Logout(Constants.BASE_URL + "/login/doLogout/" + Id);
            Constants.ProgressDialogShow(CreateSaleBill.this);
        } else {
            Constants.getToast(CreateSaleBill.this, "Please check your internet connection");
        }
    }

    /**
     * Discovery callbacks are moved to the UI thread because the list and its adapter belong to
     * the views; each device found also dismisses the progress dialog shown when discovery
     * started.
     */
    private DiscoveryListener mDiscoveryListener = new DiscoveryListener() {

        @Override
        public void onDiscovery(final DeviceInfo deviceInfo) {

            runOnUiThread(new Runnable() {
                @Override
                public synchronized void run() {
                    // Marks a running session so the next BluetoothPair stops it first.
                    discoveryRunning = true;
                    HashMap<String, String> item = new HashMap<>();
                    item.put("PrinterName", deviceInfo.getDeviceName());
                    item.put("Target", deviceInfo.getTarget());
                    mPrinterList.add(item);
                    mPrinterListAdapter.notifyDataSetChanged();
                    Constants.ProgressDialogDismiss();

                }
            });
        }

    };

    /**
     * The Target string of the tapped row becomes the saved printer address that connectPrinter
     * uses; invalidateOptionsMenu then redraws the connection icon.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        try {
            HashMap<String, String> item = mPrinterList.get(position);
            dialog.dismiss();
            preferenceManager.setBLUETOOTH(item.get("Target"));
            invalidateOptionsMenu();
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generate_invoice:
                // An invoice can only be generated with a printer target saved, because the
                // receipt is printed right after the server accepts the final request.
                if (preferenceManager.getBLUETOOTH().length() > 0) {
                    bankDialog = new Dialog(this);
                    bankDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    bankDialog.setCancelable(false);
                    bankDialog.setContentView(R.layout.dialog);
                    Spinner bank_names = bankDialog.findViewById(R.id.bank_names);
                    last_four_digits = bankDialog.findViewById(R.id.last_four_digits);
                    last_four_digits.setOnEditorActionListener(this);
                    Button bank_submit = bankDialog.findViewById(R.id.bank_submit);
                    ImageView dialog_close = bankDialog.findViewById(R.id.dialog_close);
                    // Names and ids are parallel lists: selecting position 2 sets BankName to the
                    // third name and BankId to 3, the third id; position 0 is the placeholder that
                    // the submit checks reject.
                    ArrayList<String> bankNames = new ArrayList<>();
                    bankNames.add("Select Bank");
                    bankNames.add("Canara Bank");
                    bankNames.add("State Bank of India");
                    bankNames.add("Lakshmi Villas Bank");
                    ArrayList<Integer> bankIds = new ArrayList<>();
                    bankIds.add(0);
                    bankIds.add(6);
                    bankIds.add(3);
                    bankIds.add(4);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                            bankNames);
                    bank_names.setAdapter(adapter);
                    bank_names.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            BankName = bankNames.get(i);
                            BankId = bankIds.get(i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    dialog_close.setOnClickListener(view -> {
                        bankDialog.dismiss();
                    });
                    bank_submit.setOnClickListener(view -> {


                        // Checks run in order: both missing, bank missing, digits missing, then
                        // exactly four digits proceeds and more than four shows a message.
                        if (BankName.equalsIgnoreCase("Select Bank") && last_four_digits.getText().toString().length() == 0) {
                            Constants.getToast(CreateSaleBill.this, "Please Select Bank and Enter last four digits");

                        } else if (BankName.equalsIgnoreCase("Select Bank")) {

                            Constants.getToast(CreateSaleBill.this, "Please Select Bank ");

                        } else if (last_four_digits.getText().toString().length() == 0) {

                            Constants.getToast(CreateSaleBill.this, "Enter last four digits");
                        } else if (last_four_digits.getText().toString().length() == 4) {

                            if (Constants.isNetworkAvailable(CreateSaleBill.this)) {

                                Constants.hideSoftKeyBoardOnTabClicked(view, CreateSaleBill.this);

                                // SendFinalData posts the final request; bankDialog stays open until
                                // onFinalData or onFinalFail dismisses it.
                                SendFinalData(last_four_digits.getText().toString(), BankId);

                            } else {
                                runOnUiThread(() -> {
                                    Constants.getToast(CreateSaleBill.this, "Please check your internet connection");
                                });

                            }


                        } else if (last_four_digits.getText().toString().length() > 4) {
                            runOnUiThread(() -> {

                                Constants.getToast(CreateSaleBill.this, "Enter Last four digits " +
                                        "only");
                            });
                        }
                    });
                    bankDialog.show();
                } else {
                    Constants.getToast(CreateSaleBill.this, "Please Pair Bluetooth Printer");
                }
                break;
            case R.id.pluto_Print:
                // reprint makes createReceiptData queue a single copy of the invoice held in
                // responseObj; the button stays disabled until onPtrReceive re-enables it, or is
                // enabled again as soon as the sequence fails.
                reprint = true;
                updateButtonState(false);
                startPrintReceiptSequence();
                break;

            case R.id.send:


                // A slip id is required, and a printer target must be saved before a slip is sent
                // from this button.
                if (TextUtils.isEmpty(ds_Number.getText().toString())) {
                    Constants.getToast(CreateSaleBill.this, "Enter Delivery Slip Id");
                } else {
                    if (preferenceManager.getBLUETOOTH().length() > 0) {
                        // The stored prefix is prepended to the typed number, e.g. prefix DS and
                        // input 1024 send DS1024.
                        DsData(preferenceManager.getPrefix() + ds_Number.getText().toString());
                        Constants.hideKeyboard(CreateSaleBill.this);
                    } else {
                        Constants.getToast(CreateSaleBill.this, "Please Connect Bluetooth Printer");
                    }
                }
                break;
        }
    }


    /**
     * Runs the print sequence on a worker thread, because the printer connect can block for up to
     * 50 seconds, and enables the print button again on the UI thread if the sequence fails.
     */
    private void startPrintReceiptSequence() {
        new Thread(() -> {
            if (!runPrintReceiptSequence()) {
                runOnUiThread(() -> updateButtonState(true));
            }
        }).start();
    }

    /**
     * Runs the three stages in order and returns false at the first one that fails, releasing the
     * printer object when queuing or sending fails; true means the job was sent and onPtrReceive
     * will report its result.
     */
    private boolean runPrintReceiptSequence() {
        if (!initializeObject()) {
            Log.e("runPrintReceipt", "");
            return false;
        }
        if (!createReceiptData()) {
            Log.e("runPrintReceipt1", "");
            finalizeObject();
            return false;
        }
        if (!printData()) {
            finalizeObject();
            Log.e("runPrintReceipt2", "");
            return false;
        }
        return true;
    }

    /**
     * Clears the queued commands and the listener before discarding the object, so the next
     * sequence begins with a new, empty buffer.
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
     * Called by the printer library when a sent job finishes; the UI work is posted to the main
     * thread, and disconnecting runs on a separate thread so closing the printer does not block
     * the main thread.
     */
    @Override
    public void onPtrReceive(final Printer printerObj, final int code, final PrinterStatusInfo status, final String printJobId) {
        runOnUiThread(new Runnable() {
            @Override
            public synchronized void run() {
                ShowMsg.showResult(code, makeErrorMessage(status), mContext);

                disPrinterWarnings(status);

                updateButtonState(true);

                new Thread(() -> disconnectPrinter()).start();
            }
        });
    }

    /**
     * Concatenates one resource string per fault found in status, in a fixed order, and returns an
     * empty string when there is none.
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
        // Paper feed and the panel switch share one message, as do mechanical and autocutter
        // errors, which also add the recover text.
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
        // An auto-recover error adds an overheat text plus the part that overheated, or the
        // wrong-paper text.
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
     * Connects, reads the status and sends the queued buffer; an unconnected or offline status
     * shows the error text and disconnects instead of sending. After a successful send the
     * connection stays open until onPtrReceive disconnects it.
     */
    private boolean printData() {

        if (mPrinter == null) {

            return false;
        }

        if (!connectPrinter()) {
            return false;
        }

        PrinterStatusInfo status = mPrinter.getStatus();

        // Warnings such as paper near end are shown before the printable check, so they appear
        // even when printing goes ahead.
        disPrinterWarnings(status);

        if (!isPrintable(status)) {

            ShowMsg.showMsg(makeErrorMessage(status), mContext);
            try {

                mPrinter.disconnect();

            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        try {
            // Sends with the library's default timeout; the outcome of the job arrives later in
            // onPtrReceive.
            mPrinter.sendData(Printer.PARAM_DEFAULT);
        } catch (Exception e) {

            ShowMsg.showException(e, "sendData", mContext);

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
     * Collects every warning that applies into one toast, shown on the UI thread; a null status
     * shows nothing.
     */
    private void disPrinterWarnings(PrinterStatusInfo status) {
        String warningsMsg = "";

        if (status == null) {
            return;
        }

        if (status.getPaper() == Printer.PAPER_NEAR_END) {
            warningsMsg += getString(R.string.handlingmsg_warn_receipt_near_end);
        }
        if (status.getPaper() == Printer.PAPER_EMPTY) {
            warningsMsg += "Paper Roll Is Empty";
        }
        if (status.getBatteryLevel() == Printer.BATTERY_LEVEL_1) {
            warningsMsg += getString(R.string.handlingmsg_warn_battery_near_end);
        }

        if (warningsMsg.length() > 0) {
            String msg = warningsMsg;
            runOnUiThread(() -> Constants.getToast(CreateSaleBill.this, msg));
        }
        Log.e("Print ======>", String.valueOf(status.getPaper()));
    }

    /**
     * Only connection and online state decide; e.g. a status with an empty paper roll but online
     * and connected still counts as printable.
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
     * Ends the transaction and disconnects, ignoring an exception from either step, so
     * finalizeObject still runs and clears the object.
     */
    private void disconnectPrinter() {

        if (mPrinter == null) {

            return;
        }

        try {

            mPrinter.endTransaction();
        } catch (final Exception ex) {
            // Do nothing
        }

        try {

            mPrinter.disconnect();
        } catch (final Exception ex) {
            // Do nothing
        }

        finalizeObject();
    }

    /**
     * Connects to the saved printer target with the given timeout and then opens a transaction,
     * which disconnectPrinter later ends; when the transaction cannot begin the connection is
     * closed again and false is returned.
     */
    private boolean connectPrinter() {
        boolean isBeginTransaction = false;

        if (mPrinter == null) {
            return false;
        }

        try {

            mPrinter.connect(preferenceManager.getBLUETOOTH(), 50000);
        } catch (Exception e) {

            ShowMsg.showException(e, "connect", mContext);
            return false;
        }

        try {

            mPrinter.beginTransaction();

            isBeginTransaction = true;
        } catch (Exception e) {

            ShowMsg.showException(e, "beginTransaction", mContext);
        }

        if (!isBeginTransaction) {
            try {

                mPrinter.disconnect();
            } catch (Epos2Exception e) {
                // Do nothing
                return false;
            }
            return false;
        }

        return true;
    }

    /**
     * A new printer object is created for each sequence and this activity registered for its job
     * result; when creation fails the progress dialog is also dismissed.
     */
    private boolean initializeObject() {

        try {
            mPrinter = new Printer(1, 6, mContext);

        } catch (Exception e) {
            ShowMsg.showException(e, "Printer", mContext);
            Constants.ProgressDialogDismiss();
            return false;
        }

        mPrinter.setReceiveEventListener(this);


        return true;
    }

    private void updateButtonState(boolean state) {
        pluto_Print.setEnabled(state);
        Log.e("Data State Enables===>", String.valueOf(state));
    }


    /**
     * Queues the whole receipt into the printer's command buffer from the invoice_data object
     * inside data of responseObj; nothing is sent here. Each block appends to textData, hands it
     * to addText, then empties it, so the builder is reused without repeating text. JSON, printer
     * and other exceptions are caught and logged here, and false tells the caller that the
     * receipt is not whole.
     */
    boolean print() {
        StringBuilder textData = new StringBuilder();
        try {
            if (responseObj.has("data")) {

                Log.e("Response ========>", String.valueOf(responseObj));
                JSONObject dataobject = responseObj.getJSONObject("data").getJSONObject("invoice_data");
                // The header logo is chosen by matching the website value, ignoring case; a
                // website matching none of the four values prints no logo.
                if (dataobject.has("website")) {

                    if (dataobject.getString("website").equalsIgnoreCase("www.brand-one.example")) {

                        try {
                            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.vara);
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(logo, 0, 0,
                                    logo.getWidth(),
                                    logo.getHeight(),
                                    Printer.COLOR_1,
                                    Printer.MODE_MONO,
                                    Printer.HALFTONE_DITHER,
                                    Printer.PARAM_DEFAULT,
                                    Printer.COMPRESS_AUTO);
                            mPrinter.addFeedLine(1);
                        } catch (Epos2Exception e) {
                            e.getMessage();
                        }
                    } else if (dataobject.getString("website").equalsIgnoreCase("www.brand-two.example")) {


                        try {
                            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.mandir);
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(logo, 0, 0,
                                    logo.getWidth(),
                                    logo.getHeight(),
                                    Printer.COLOR_1,
                                    Printer.MODE_MONO,
                                    Printer.HALFTONE_DITHER,
                                    Printer.PARAM_DEFAULT,
                                    Printer.COMPRESS_AUTO);
                            mPrinter.addFeedLine(1);
                        } catch (Epos2Exception e) {
                            e.getMessage();
                        }
                    } else if (dataobject.getString("website").equalsIgnoreCase("www.brand-three.example")) {


                        try {
                            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.klm);
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(logo, 0, 0,
                                    logo.getWidth(),
                                    logo.getHeight(),
                                    Printer.COLOR_1,
                                    Printer.MODE_MONO,
                                    Printer.HALFTONE_DITHER,
                                    Printer.PARAM_DEFAULT,
                                    Printer.COMPRESS_AUTO);
                            mPrinter.addFeedLine(1);
                        } catch (Epos2Exception e) {
                            e.getMessage();
                        }
                    } else if (dataobject.getString("website").equalsIgnoreCase("www.brand-four.example")) {

                        try {
                            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.kala);
                            mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                            mPrinter.addImage(logo, 0, 0,
                                    logo.getWidth(),
                                    logo.getHeight(),
                                    Printer.COLOR_1,
                                    Printer.MODE_MONO,
                                    Printer.HALFTONE_DITHER,
                                    Printer.PARAM_DEFAULT,
                                    Printer.COMPRESS_AUTO);
                            mPrinter.addFeedLine(1);
                        } catch (Epos2Exception e) {
                            e.getMessage();
                        }

                    }
                }

                if (dataobject.has("company_name")) {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addFeedLine(1);
                    textData.append(dataobject.getString("company_name") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }
                if (dataobject.has("store_name")) {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    textData.append(dataobject.getString("store_name") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }
                // The presence of addr2 gates the whole address block, which also reads addr1 and
                // addr3; addr3 is left out when the server sends the text null.
                if (dataobject.has("addr2")) {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    textData.append((dataobject.getString("addr1") + "\n" +
                            dataobject.getString("addr2") + "\n"));
                    Log.e("Data ======>", dataobject.getString("addr3"));
                    if (!dataobject.getString("addr3").equalsIgnoreCase("null")) {
                        textData.append(dataobject.getString("addr3") + "\n");
                    }
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }
                if (dataobject.has("showroom_phone_no")) {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    textData.append(dataobject.getString("showroom_phone_no") + "\n \n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }
                if (dataobject.has("website")) {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    textData.append(dataobject.getString("website") + "\n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                }
                // The gstno block also prints the invoice title, memo number and date, plus
                // customer name and phone unless each equals NA.
                if (dataobject.has("gstno")) {

                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    textData.append("GSTIN : " + dataobject.getString("gstno") + "\n\n");
                    textData.append("\n");
                    textData.append("Retail Invoice \n");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(Constants.dashed);
                    textData.append(" Memo No  : " + dataobject.getString("memono") + "\n");
                    textData.append(" Date     : " + dataobject.getString("BillDate") + "\n");

                    Log.e("name ==========>", dataobject.getString("customer"));
                    if (!"NA".equals(dataobject.getString("customer"))) {
                        textData.append(" Customer : " + dataobject.getString("customer") + "\n");
                    }
                    Log.e("name ==========>", dataobject.getString("mobile"));
                    if (!"NA".equals(dataobject.getString("mobile"))) {
                        textData.append(" Ph No    : " + dataobject.getString("mobile") + "\n");
                    }
                    textData.append(Constants.dashed);
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());

                }
                if (dataobject.has("bill_lines")) {

                    // The item table is queued only on Android KitKat or newer.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append(" SL Barcode    Qty MRP       Disc     Amount    \n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append(Constants.dashed);
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                        // bill_lines is an object whose values hold arrays of lines; only array
                        // values are printed, in key iteration order, and each line takes three
                        // rows: item columns, HSN and GST figures, then SM and particulars
                        // followed by a rule.
                        JSONObject da = dataobject.getJSONObject("bill_lines");
                        for (Iterator<String> iter = da.keys(); iter.hasNext(); ) {
                            String key = iter.next();
                            if (da.get(key) instanceof JSONArray) {
                                Log.e("Connection  =====>", String.valueOf(da));
                                Log.e("Connection  =====>", key);
                                JSONArray value = new JSONArray(da.getString(key));
                                for (int i = 0; i < value.length(); i++) {

                                    JSONObject bill_object = value.getJSONObject(i);
                                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                                    // Each column goes through its own Constants helper before
                                    // joining, so the alignment under the table header depends on
                                    // those helpers.
                                    textData.append(" " + Constants.SL(bill_object.getString("sno")) +

                                            Constants.Barcode(bill_object.getString("barcode")) +
                                            Constants.Qty(bill_object.getString("qty")) +
                                            Constants.Mrp(bill_object.getString("item_rsp")) +
                                            Constants.Dis(bill_object.getString("item_qty_disc")) +
                                            Constants.Total(bill_object.getString("item_qty_payable_amount")));

                                    mPrinter.addText(textData.toString());
                                    textData.delete(0, textData.length());
                                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                                    textData.append("   HSN "
                                            + bill_object.getString("hsn") + "  " +
                                            "Gst %" + bill_object.getString("gst_per") + "  Gst Amt   " + bill_object.getString("gst_amount") + "\n");
                                    mPrinter.addText(textData.toString());
                                    textData.delete(0, textData.length());

                                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                                    textData.append("    SM "
                                            + bill_object.getString("sm") + "         " + bill_object.getString("perticulars") + "\n");
                                    textData.append(Constants.dashed);
                                    mPrinter.addText(textData.toString());
                                    textData.delete(0, textData.length());
                                }
                            }
                        }
                    }
                }
                // The totals read total_mrp, total_saving, total_qty and total_payable; a missing
                // key throws and nothing after that point is queued.
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append(" Gross Amount  : " + Constants.Gross(dataobject.getString("total_mrp")) + "\n");
                textData.append(" Total Savings : " + Constants.TotalSavings(dataobject.getString("total_saving")) + "\n\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                // addTextSize takes width then height, so quantity and net amount print twice as
                // wide at normal height, and the size goes back to 1 by 1 afterwards.
                mPrinter.addTextSize(2, 1);
                mPrinter.addText("Total Qty   :   " + dataobject.getString("total_qty") + "\n");
                mPrinter.addText("Net Amount  :   " + dataobject.getString("total_payable") + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextSize(1, 1);
                mPrinter.addFeedLine(1);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append(Constants.dashed);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                // One line per payment mode, labelled by paidtype and followed by paidamount.
                if (dataobject.has("mop")) {

                    JSONArray mop = dataobject.getJSONArray("mop");
                    Log.e("Mop =====>", String.valueOf(mop));
                    textData.delete(0, textData.length());
                    for (int L = 0; L < mop.length(); L++) {
                        JSONObject object = mop.getJSONObject(L);

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        mPrinter.addText(" " + Constants.RecievedCashText(object.getString("paidtype")) + Constants.RecievedCash(object.getString("paidamount")) + "\n");
                    }

                }

                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                textData.append("\n  Tax Details \n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append(Constants.dashed);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append(" GST%   Taxable      CGST     SGST     IGST     \n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());


                // Tax rows come from gst_lines read as an array, then gst_total, if present, adds
                // one totals row.
                if (dataobject.has("gst_lines")) {

                    JSONArray TaxArray = new JSONArray(dataobject.getString("gst_lines"));

                    for (int j = 0; j < TaxArray.length(); j++) {
                        JSONObject taxObject = TaxArray.getJSONObject(j);

                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        textData.append(" " +
                                Constants.GST(taxObject.getString("gst_per").trim()) +
                                Constants.Taxable(taxObject.getString("taxable")) +
                                Constants.CGST(taxObject.getString("cgst")) +
                                Constants.CGST(taxObject.getString("sgst")) +
                                Constants.CGST(taxObject.getString("igst")) + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                    if (dataobject.has("gst_total")) {

                        JSONObject jsonObject = new JSONObject(dataobject.getString("gst_total"));
                        textData.append(" Total  " +
                                Constants.Taxable(jsonObject.getString("t_taxable")) +
                                Constants.CGST(jsonObject.getString("t_cgst")) +
                                Constants.CGST(jsonObject.getString("t_sgst")) +
                                Constants.CGST(jsonObject.getString("t_igst")) + "\n");
                        mPrinter.addText(textData.toString());
                        textData.delete(0, textData.length());
                    }
                }

                textData.append(Constants.dashed);
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                textData.append(" Biller : " + dataobject.getString("biller") + "\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                textData.append("\n Delivery Slip Summary\n\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());
                // One row per delivery slip on the invoice, showing its number, quantity and
                // amount under the summary header.
                if (dataobject.has("ds_numbers")) {

                    JSONArray dslipArray = dataobject.getJSONArray("ds_numbers");
                    Log.e("DS NUMBERS =====>", String.valueOf(dslipArray));
                    mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                    textData.append(" DS Number           Qty          Amount        ");
                    mPrinter.addText(textData.toString());
                    textData.delete(0, textData.length());
                    for (int m = 0; m < dslipArray.length(); m++) {
                        JSONObject object = dslipArray.getJSONObject(m);
                        mPrinter.addTextAlign(Printer.ALIGN_LEFT);
                        mPrinter.addText(" " + Constants.Deliveryslipnumber(object.getString("ds_no")) + Constants.DeliveryslipQty(object.getString("qty")) +
                                Constants.DeliveryslipAmt(object.getString("ds_amount")));
                        textData.delete(0, textData.length());
                    }
                }

                textData.append("\n------------------------------------------------\n");
                mPrinter.addText(textData.toString());
                textData.delete(0, textData.length());

                // The memo number is repeated at double width and height before the paid stamp
                // image.
                mPrinter.addTextSize(2, 2);
                mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                mPrinter.addText(dataobject.getString("memono") + "\n\n");
                mPrinter.addTextSize(1, 1);

                Bitmap cashPaid = BitmapFactory.decodeResource(getResources(), R.drawable.cash_paid);
                try {
                    mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                    mPrinter.addImage(cashPaid, 0, 0,
                            cashPaid.getWidth(),
                            cashPaid.getHeight(),
                            Printer.COLOR_1,
                            Printer.MODE_MONO,
                            Printer.HALFTONE_DITHER,
                            Printer.PARAM_DEFAULT,
                            Printer.COMPRESS_AUTO);
                    mPrinter.addFeedLine(1);
                } catch (Epos2Exception e) {
                    e.getMessage();
                }

                // Each trailing slip number prints at size 5 by 5, then the paper is fed and cut;
                // the size reset after the cut leaves later text in the buffer at normal size.
                if (dataobject.has("ds_number_last_numbers")) {
                    JSONArray dsArray = dataobject.getJSONArray("ds_number_last_numbers");
                    Log.e("DS NUMBERS =====>", String.valueOf(dsArray));
                    for (int n = 0; n < dsArray.length(); n++) {
                        mPrinter.addTextAlign(Printer.ALIGN_CENTER);
                        mPrinter.addTextSize(5, 5);
                        mPrinter.addText("\n" + dsArray.get(n) + "\n");
                    }
                }
                mPrinter.addCut(Printer.CUT_FEED);

                textData.delete(0, textData.length());
                mPrinter.addTextSize(1, 1);
                mPrinter.addFeedLine(1);
            } else if (responseObj.has("msg")) {
                runOnUiThread(() -> {
                    try {

                        Constants.getToast(CreateSaleBill.this, responseObj.getString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (JSONException jo) {
            jo.printStackTrace();
            return false;
        } catch (Epos2Exception e) {

            e.printStackTrace();
            return false;
        } catch (Exception e) {
            Log.e("Error Message ======>", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Dismisses the progress dialog and queues the receipt: one copy for a reprint, when reprint is
     * true, or two otherwise by calling print twice into the same buffer; e.g. after a final
     * invoice k runs 0 and 1 and both copies go out in the single send that follows.
     */
    private boolean createReceiptData() {
        Constants.ProgressDialogDismiss();
        if (reprint) {
            try {
                // reprint is cleared before queuing, so the next invoice again gets two copies.
                reprint = false;
                if (mPrinter == null) {

                    return false;
                } else if (!print()) {
                    return false;
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            } catch (Exception e) {

                ShowMsg.showException(e, "getting Error", mContext);
                return false;
            }
        } else {
            // A NullPointerException in one pass is only logged and the loop goes on, while any
            // other exception shows an error and fails the sequence.
            for (int k = 0; k < 2; k++) {
                try {
                    if (mPrinter == null) {

                        return false;
                    } else if (!print()) {
                        return false;
                    }
                } catch (NullPointerException jo) {
                    jo.printStackTrace();
                } catch (Exception e) {
                    Log.e("Error Message ======>", e.getMessage());
                    ShowMsg.showException(e, "getting Error", mContext);
                    return false;
                }


            }
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();


    }

    /**
     * Looks up the customer whenever an edit leaves the phone field at exactly ten characters, so
     * replacing a digit posts the lookup again; onCustomerName fills the name from the reply.
     */
    class AutoChecked implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            try {
                if (editable.toString().length() == 10) {
                    // Focus moves to the name field right away, before the lookup reply arrives.
                    cust_name.requestFocus();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("customer_phone", editable.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    RequestBody body = RequestBody.create(Constants.JSON, object.toString());
                    dataPresenter.CustomerName(Constants.BASE_URL + "/Customers/getCustomerByPhoneNumber", body);

                }
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Posts the final invoice: all slips in DataList plus a payment object with the bank id, the
     * card digits and NetAmount as a number, e.g. NetAmount 1250.55 gives amount 1250.55. The reply
     * goes to onFinalData.
     */
    private void SendFinalData(String cardNo, int bankMappingId) {
        build = new StringBuilder();
        // Same first-versus-later formatting as DsData and Remove.
        for (Model data : DataList) {
            if (build.toString().length() > 0) {
                build.append(Constants.PrintData(data.getDelivery_slip_id()));
            } else {
                build.append(Constants.PrintData1(data.getDelivery_slip_id()));
            }
        }
        JSONObject object = new JSONObject();
        try {
            object.put("bank_mapping_id", bankMappingId);
            object.put("card_number", cardNo);
            object.put("amount", Double.parseDouble(NetAmount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (Constants.isNetworkAvailable(CreateSaleBill.this)) {
            RequestBody body = RequestBody.create(Constants.JSON, Constants.
                    formData1(build.toString(), cust_name.getText().toString(),
                            cust_number.getText().toString(), object));
            dataPresenter.FinalData(Constants.BASE_URL + "/Sales/pre_sale_check", body);
            Constants.ProgressDialogShow(CreateSaleBill.this);

        } else {
            Constants.getToast(CreateSaleBill.this, "Please check your internet connection");
        }

    }

    /**
     * Handles the reply to DsData. Success 1 shows the totals, keeps total_payable, adds slip Id
     * to DataList and redraws; success 3 hides the bill and logs the user out; other values show
     * msg when one is given. A reply without success is shown raw, and a non-200 code only
     * dismisses the progress dialog.
     */
    @Override
    public void onDeliveryData(int code, String res, String Id) {
        try {
            Constants.ProgressDialogDismiss();
            if (code == 200) {
                JSONObject object = new JSONObject(res);
                if (object.has("success")) {
                    if (object.getInt("success") == 1) {
                        layout.setVisibility(View.VISIBLE);
                        data.setVisibility(View.VISIBLE);
                        generate_invoice.setVisibility(View.VISIBLE);
                        ds_Number.setText("");
                        JSONObject data = object.getJSONObject("data");
                        gross_amount.setText(Constants.IndianRupeesformat(data.getString("total_gross")));
                        discount_amount.setText(Constants.IndianRupeesformat(data.getString("total_promo_discount")));
                        round_off.setText(Constants.IndianRupeesformat(data.getString("round_off_amount")));
                        netamount.setText(Constants.IndianRupeesformat(data.getString("total_payable")));
                        NetAmount = data.getString("total_payable");
                        // This is the only place a slip is added, so a slip the server rejects
                        // never enters DataList.
                        DataList.add(new Model(Id, 0));
                        if (DataList.size() > 0)
                            SetData(DataList);
                    } else {
                        if (object.getInt("success") == 3) {
                            layout.setVisibility(View.GONE);
                            generate_invoice.setVisibility(View.GONE);

                            runOnUiThread(() -> {
                                try {
                                    Constants.getToast(CreateSaleBill.this, object.getString("msg"));
                                    Login.logout(CreateSaleBill.this);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        } else {
                            if (object.has("msg")) {
                                runOnUiThread(() -> {
                                    try {
                                        layout.setVisibility(View.GONE);
                                        generate_invoice.setVisibility(View.GONE);
                                        Constants.getToast(CreateSaleBill.this, object.getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                            }
                        }
                    }
                } else {
                    runOnUiThread(() -> {
                        Constants.getToast(CreateSaleBill.this, res);

                    });

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException io) {
            io.printStackTrace();
        }
    }

    @Override
    public void onDeliveryFail(String fail) {
        runOnUiThread(() -> {
            Constants.ProgressDialogDismiss();
            Constants.getToast(CreateSaleBill.this, fail);
        });

    }

    /**
     * Like onDeliveryData but for Remove: success 1 refreshes the totals without adding a slip,
     * and any other success value shows msg and logs the user out.
     */
    @Override
    public void onDeliveryDataRemove(int code, String res) {
        try {
            Constants.ProgressDialogDismiss();
            if (code == 200) {
                JSONObject obj = new JSONObject(res);
                if (obj.has("success")) {
                    if (obj.getInt("success") == 1) {
                        layout.setVisibility(View.VISIBLE);
                        ds_Number.setText("");
                        JSONObject data = obj.getJSONObject("data");
                        gross_amount.setText(Constants.IndianRupeesformat(data.getString("total_gross")));
                        discount_amount.setText(Constants.IndianRupeesformat(data.getString("total_promo_discount")));
                        round_off.setText(Constants.IndianRupeesformat(data.getString("round_off_amount")));
                        netamount.setText(Constants.IndianRupeesformat(data.getString("total_payable")));
                        NetAmount = data.getString("total_payable");
                        if (DataList.size() > 0)
                            SetData(DataList);
                    } else {
                        layout.setVisibility(View.GONE);
                        runOnUiThread(() -> {
                            try {
                                Constants.getToast(CreateSaleBill.this, obj.getString("msg"));
                                Login.logout(CreateSaleBill.this);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });

                    }
                }
            } else {
                runOnUiThread(() -> {
                    Constants.getToast(CreateSaleBill.this, res);

                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException io) {
            io.printStackTrace();
        }
    }

    @Override
    public void onDeliveryFailRemove(String fail) {
        runOnUiThread(() -> {
            Constants.ProgressDialogDismiss();
            Constants.getToast(CreateSaleBill.this, fail);
        });
    }

    /**
     * Success 1 clears the stored user id, login flag, token and printer target before leaving
     * through Login.logout; any other success value also logs out but keeps the stored values.
     */
    @Override
    public void onLogoutData(int code, String res) {
        try {
            Constants.ProgressDialogDismiss();
            if (code == 200) {
                JSONObject object = new JSONObject(res);
                if (object.has("success")) {
                    if (object.getInt("success") == 1) {
                        runOnUiThread(() -> {
                            try {
                                Constants.getToast(CreateSaleBill.this, object.getString("msg"));
                                preferenceManager.setUserId("");
                                preferenceManager.setLogged(false);
                                preferenceManager.setCustToken("");
                                preferenceManager.setBLUETOOTH("");
                                Login.logout(CreateSaleBill.this);
                            } catch (JSONException j1) {
                                j1.printStackTrace();
                            }
                        });
                    } else {
                        runOnUiThread(() -> {
                            try {

                                Constants.getToast(CreateSaleBill.this, object.getString("msg"));
                                Login.logout(CreateSaleBill.this);
                            } catch (JSONException j1) {
                                j1.printStackTrace();
                            }
                        });
                    }

                }
            } else {
                runOnUiThread(() -> {
                    Constants.getToast(CreateSaleBill.this, res);

                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    @Override
    public void onLogoutFail(String fail) {
        runOnUiThread(() -> {
            Constants.ProgressDialogDismiss();
            Constants.getToast(CreateSaleBill.this, fail);
        });
    }

    @Override
    public void onFinalData(int code, String finalData) {

        try {
            Constants.ProgressDialogDismiss();
            bankDialog.dismiss();
            if (code == 200) {
                responseObj = new JSONObject(finalData);
                if (responseObj.has("success")) {
                    if (responseObj.getInt("success") == 1) {
                        // Only an invoice that was made clears the bill's slips and customer.
                        pluto_Print.setVisibility(View.VISIBLE);
                        generate_invoice.setVisibility(View.GONE);
                        data.setVisibility(View.INVISIBLE);
                        ds_list.setAdapter(null);
                        DataList.clear();
                        cust_name.setText("");
                        cust_number.setText("");
                        // The print button is disabled while the job runs and re-enabled as soon
                        // as the sequence fails; otherwise onPtrReceive enables it.
                        updateButtonState(false);
                        startPrintReceiptSequence();
                    } else {
                        if (responseObj.getInt("success") == 3) {
                            runOnUiThread(() -> {
                                try {
                                    Constants.getToast(CreateSaleBill.this,
                                            responseObj.getString("msg"));
                                    Login.logout(CreateSaleBill.this);
                                } catch (JSONException j2) {
                                    j2.printStackTrace();
                                }
                            });
                        } else {

                            runOnUiThread(() -> {
                                try {
                                    Constants.getToast(CreateSaleBill.this,
                                            responseObj.getString("msg"));

                                } catch (JSONException j1) {
                                    j1.printStackTrace();
                                }
                            });
                        }
                    }
                }
            } else {
                Constants.getToast(CreateSaleBill.this, finalData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException np) {
            np.printStackTrace();
        }
    }

    @Override
    public void onFinalFail(String finalFail) {
        runOnUiThread(() -> {
            Constants.ProgressDialogDismiss();
            Constants.getToast(CreateSaleBill.this, finalFail);
            bankDialog.dismiss();
            pluto_Print.setVisibility(View.GONE);
            generate_invoice.setVisibility(View.VISIBLE);
            data.setVisibility(View.VISIBLE);
        });
    }

    /**
     * Fills the name from a successful lookup and moves focus to the slip field; an empty
     * customer_name clears the field and leaves focus where AutoChecked put it.
     */
    @Override
    public void onCustomerName(int code, String res) {
        if (code == 200) {
            runOnUiThread(() -> {
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.has("success")) {
                        if (object.getInt("success") == 1) {
                            JSONObject jsonObject = object.getJSONObject("data");
                            if (jsonObject.getString("customer_name").isEmpty()) {

                                cust_name.setText("");

                            } else {
                                cust_name.setText(jsonObject.getString("customer_name"));

                                ds_Number.requestFocus();

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            });
        } else {
            runOnUiThread(() -> {
                Constants.getToast(CreateSaleBill.this, res);

            });
        }

    }

    /**
     * A failed lookup shows nothing; the name can still be typed by hand.
     */
    @Override
    public void onCustomerNameFail(String fail) {
        runOnUiThread(() -> {

        });
    }

    /**
     * Keyboard actions mirror the buttons: on the slip field they add the slip, and on the
     * card-digit field the same checks as the submit button apply. Returning false lets the
     * default keyboard handling carry on.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.ds_Number) {

            if (TextUtils.isEmpty(ds_Number.getText().toString())) {
                Constants.getToast(CreateSaleBill.this, "Enter Delivery Slip Id");

            } else {
                // && binds tighter than ||, so the Enter key counts only with a non-null event,
                // while the done, next and go actions count on their own.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                    Log.e("Event =============>", "");
                    DsData(preferenceManager.getPrefix() + ds_Number.getText().toString());
                    Constants.hideKeyboard(CreateSaleBill.this);
                }
            }
        } else if (v.getId() == R.id.last_four_digits) {
            // Same order of checks as the submit button; here more than four digits simply does
            // nothing.
            if (BankName.equalsIgnoreCase("Select Bank") && last_four_digits.getText().toString().length() == 0) {
                Constants.getToast(CreateSaleBill.this, "Please Select Bank and Enter last four digits");

            } else if (BankName.equalsIgnoreCase("Select Bank")) {

                Constants.getToast(CreateSaleBill.this, "Please Select Bank ");

            } else if (last_four_digits.getText().toString().length() == 0) {

                Constants.getToast(CreateSaleBill.this, "Enter last four digits");
            } else if (last_four_digits.getText().toString().length() == 4) {

                if (Constants.isNetworkAvailable(CreateSaleBill.this)) {

                    Constants.hideSoftKeyBoardOnTabClicked(v, CreateSaleBill.this);

                    SendFinalData(last_four_digits.getText().toString(), BankId);

                } else {
                    Constants.getToast(CreateSaleBill.this, "Please check your internet connection");

                }


            }

        }


        return false;
    }


}
