/*
 * Records barcode scans against one stock plan, received as a Plans extra, and syncs each scan
 * with a server. Every scan that ends in a newline is checked against the local list, then sent by
 * UploadBarcode. When the server accepts it, the record is added to arrayList and the RecyclerView
 * and counter are refreshed. The status flag picks the quantity sent: "1" in pieces mode, or the
 * typed qty otherwise. Scan Complete posts the rack number through UploadAllBarcodes and closes
 * the screen on success. A success code of 3 from any call opens the re-login dialog of
 * showLoginDialog, whose doLogin call stores a fresh token in PreferenceManager for later requests.
 */
package w.soulofpluto.posstock;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlanDetails extends AppCompatActivity implements View.OnClickListener {
    Toolbar plandetails_toolbar;
    EditText barcode, qty, rack_number;
    TextView count, plandetails_id, plandetails_name, dummy_qty;
    RecyclerView barcode_recylerview;
    /**
     * Holds only scans the server has accepted; an entry is added in UploadBarcode's success
     * branch and removed in DeleteBarcode's. Its size drives the counter and the non-empty check
     * before Scan Complete.
     */
    ArrayList<Plans> arrayList;
    PlanDetailsAdapter planDetailsAdapter;
    Button ScanComplete;
    Plans plans;
    /**
     * Raw login reply body. It is kept in a field so the lambda posted in doLogin can read it
     * after onResponse assigns it.
     */
    private String Response;
    /**
     * True means pieces mode, where each scan is uploaded with quantity "1"; false means the qty
     * field's text is sent instead. It starts true, matching the pieces button checked in
     * setupdate.
     */
    Boolean status = true;
    PreferenceManager preferenceManager;
    /**
     * Session dialog built by showLoginDialog; doLogin's success branch dismisses it through this
     * field, so showLoginDialog must run before doLogin.
     */
    Dialog dialog;
    RadioButton pieces, meters;
    RadioGroup radioGroup;
    LinearLayout pieces_layout;

    /**
     * Launches this screen and stores the plan under the extra name "key". setupdate reads the
     * extra using the R.string.key resource, so that resource must hold the same name for plans to
     * be found.
     */
    public static void start(Context context, Plans plan) {
        Intent in = new Intent(context, PlanDetails.class);
        in.putExtra("key", plan);
        context.startActivity(in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_plandetials);
        super.onCreate(savedInstanceState);
        // Runs after setContentView, because every findViewById in setupdate needs the inflated
        // layout.
        setupdate();
    }


    /**
     * Binds views, reads the plan from the intent, fills the header and arms the barcode field for
     * scanner input.
     */
    private void setupdate() {
        plandetails_toolbar = findViewById(R.id.plandetails_toolbar);
        barcode = findViewById(R.id.barcode);
        qty = findViewById(R.id.qty);
        dummy_qty = findViewById(R.id.dummy_qty);
        rack_number = findViewById(R.id.rack_number);
        count = findViewById(R.id.count);
        barcode_recylerview = findViewById(R.id.barcode_recylerview);
        ScanComplete = findViewById(R.id.ScanComplete);
        plandetails_id = findViewById(R.id.plandetails_id);
        plandetails_name = findViewById(R.id.plandetails_name);
        pieces = findViewById(R.id.pieces);
        meters = findViewById(R.id.meters);
        radioGroup = findViewById(R.id.radio_group);
        pieces_layout = findViewById(R.id.pieces_layout);


        arrayList = new ArrayList<>();
        preferenceManager = new PreferenceManager(this);
        setSupportActionBar(plandetails_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.plan_details));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The activity has to be started with this extra, as start does: the header lines below
        // and every UploadBarcode call dereference plans.
        plans = getIntent().getParcelableExtra(getResources().getString(R.string.key));
        barcode.requestFocus();
        // The Constants prefix and the plan value are joined and then parsed as HTML, so any tags
        // in either part are rendered instead of shown as text.
        plandetails_id.setText(Html.fromHtml(Constants.Plan_Id + plans.getPlanId()));
        plandetails_name.setText(Html.fromHtml(Constants.Name + plans.getName()));
        ScanComplete.setOnClickListener(this);
        // setShowSoftInputOnFocus exists only from API 21. On older devices the keyboard is still
        // suppressed by the focus listener below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            barcode.setShowSoftInputOnFocus(false);
        }
        // Every edit to the barcode field passes through AutoChecked, which acts only once a
        // newline is present.
        barcode.addTextChangedListener(new AutoChecked());

        pieces.setChecked(true);


        // Hides the keyboard each time the field regains focus, including after the OK button of a
        // scan dialog calls requestFocus.
        barcode.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Constants.hideSoftKeyboard(barcode, this);
            }
        });
    }


    /**
     * Sets the mode from the pieces button's checked state. Checked selects pieces mode and hides
     * the quantity views; unchecked selects typed-quantity mode and shows them.
     */
    public void PiecesClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.pieces:
                if (checked) {
                    status = true;
                    // INVISIBLE rather than GONE keeps the quantity views' space in the layout, so
                    // the rest of the screen does not shift when the mode changes.
                    qty.setVisibility(View.INVISIBLE);
                    dummy_qty.setVisibility(View.INVISIBLE);
                    // Clearing the field drops any partial scan from the previous mode. The empty
                    // text that reaches onTextChanged has no newline, so it uploads nothing.
                    barcode.setText("");
                } else {
                    status = false;
                    qty.setVisibility(View.VISIBLE);
                    dummy_qty.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Mirror of PiecesClicked for the meters button. Checked switches to typed-quantity mode
     * (status false); unchecked goes back to pieces mode.
     */
    public void MetersClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();
        switch (view.getId()) {
            case R.id.meters:
                if (checked) {
                    // From now on each scan sends the qty field's text as its quantity, and
                    // nothing is uploaded while that field is empty.
                    status = false;
                    qty.setVisibility(View.VISIBLE);
                    dummy_qty.setVisibility(View.VISIBLE);
                    barcode.setText("");
                } else {
                    status = true;
                    qty.setVisibility(View.INVISIBLE);
                    dummy_qty.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ScanComplete:
                if (Constants.isNetworkAvailable(this)) {
                    // Completing a plan requires at least one accepted scan and a non-empty rack
                    // number. Otherwise only a toast is shown and nothing is sent.
                    if (arrayList.size() > 0) {
                        if (Constants.isNetworkAvailable(this)) {
                            if (rack_number.getText().toString().length() > 0) {
                                // The progress dialog shown here is dismissed in both
                                // UploadAllBarcodes callbacks, on failure and on any response.
                                Constants.ProgressDialogShow(this);
                                UploadAllBarcodes(Constants.BarcodeComplete, rack_number.getText().toString());
                            } else {
                                Constants.getToast(this, "Enter Rack Id");
                            }

                        } else {
                            Constants.getToast(this, getResources().getString(R.string.connection));
                        }
                    } else {
                        Constants.getToast(this, "No Scan items ");
                    }
                } else {
                    Constants.getToast(this, getResources().getString(R.string.connection));

                }

                break;
        }
    }


    // Scanner input ends with a newline; the barcode is uploaded once the newline arrives.
    public class AutoChecked implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        /**
         * Fires on every change to the field, so a scanner that types "8901234\n" one character at
         * a time triggers it many times. Only the last call, once the text contains "\n", goes
         * further. The whole field text is then read with every newline removed, giving "8901234".
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int iStart, int iBefore, int iCount) {
            try {
                if (Constants.isNetworkAvailable(PlanDetails.this)) {
                    if (charSequence.toString().contains("\n")) {
                        // Pieces mode: no quantity input is needed, and the scan is sent with the
                        // fixed quantity "1".
                        if (status) {
                            if (Constants.isNetworkAvailable(PlanDetails.this)) {
                                if (arrayList.size() > 0) {
                                    // When Constants.Existing reports the stripped barcode against
                                    // arrayList, the scan is not uploaded. The check only sees
                                    // entries the server has already accepted; a scan whose upload
                                    // is still in flight is not yet in the list.
                                    if (Constants.Existing(arrayList, barcode.getText().toString().replace("\n", ""))) {
                                        // onTextChanged already runs on the UI thread, so
                                        // runOnUiThread executes this block at once. A beep plays
                                        // and a blocking dialog appears.
                                        runOnUiThread(() -> {
                                            MediaPlayer mp = MediaPlayer.create(PlanDetails.this, R.raw.beep);
                                            mp.setOnCompletionListener(MediaPlayer::release);
                                            mp.start();
                                            Dialog dialog;
                                            dialog = new Dialog(PlanDetails.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.setContentView(R.layout.activity_dialog);
                                            // The dialog cannot be cancelled by back or by
                                            // touching outside. Only its OK button closes it, and
                                            // OK also clears the field and returns focus for the
                                            // next scan.
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            dialog.show();
                                            TextView message = dialog.findViewById(R.id.message);
                                            Button ok = dialog.findViewById(R.id.ok);
                                            message.setText("Already scanned this item");
                                            ok.setOnClickListener(view -> {
                                                dialog.dismiss();
                                                barcode.setFocusable(true);
                                                barcode.requestFocus();
                                                barcode.setText("");
                                            });
                                        });
                                        // Skips the upload; the scanned text stays in the field
                                        // until OK clears it.
                                        return;
                                    }
                                }
                                // The stripped barcode, quantity "1" and the plan id become the
                                // upload body. The request is asynchronous, so the lines below run
                                // before any reply arrives.
                                UploadBarcode(barcode.getText().toString().replace("\n", ""), "1", plans.getPlanId());
                                Constants.ProgressDialogShow(PlanDetails.this);
                                // Clears the field for the next scan. UploadBarcode already holds
                                // its own copy of the barcode string, so clearing here does not
                                // affect the pending request.
                                barcode.setText("");
                            } else {
                                Constants.getToast(PlanDetails.this, getResources().getString(R.string.connection));
                            }
                        } else {
                            // Typed-quantity mode: the qty text must be non-empty and parse to a
                            // value above zero, e.g. "2.5"; text that is no number, such as ".",
                            // is ignored like 0. The text itself, not the parsed float, is sent.
                            if (!TextUtils.isEmpty(qty.getText().toString())) {
                                if (Float.parseFloat(qty.getText().toString()) > 0) {
                                    if (Constants.isNetworkAvailable(PlanDetails.this)) {
                                        if (arrayList.size() > 0) {
                                            if (Constants.Existing(arrayList, barcode.getText().toString().replace("\n", ""))) {
                                                runOnUiThread(() -> {
                                                    MediaPlayer mp = MediaPlayer.create(PlanDetails.this, R.raw.beep);
                                                    mp.setOnCompletionListener(MediaPlayer::release);
                                                    mp.start();
                                                    Dialog dialog;
                                                    dialog = new Dialog(PlanDetails.this);
                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                    dialog.setContentView(R.layout.activity_dialog);
                                                    dialog.setCancelable(false);
                                                    dialog.setCanceledOnTouchOutside(false);
                                                    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                    dialog.show();
                                                    TextView message = dialog.findViewById(R.id.message);
                                                    Button ok = dialog.findViewById(R.id.ok);
                                                    message.setText("Already scanned this item");
                                                    ok.setOnClickListener(view -> {
                                                        dialog.dismiss();
                                                        barcode.setFocusable(true);
                                                        barcode.requestFocus();
                                                        barcode.setText("");
                                                    });
                                                });
                                                return;
                                            }
                                        }
                                        UploadBarcode(barcode.getText().toString().replace("\n", ""), qty.getText().toString(), plans.getPlanId());
                                        Constants.ProgressDialogShow(PlanDetails.this);
                                        barcode.setText("");
                                    } else {
                                        Constants.getToast(PlanDetails.this, getResources().getString(R.string.connection));
                                    }
                                }
                            } else {
                                // With no quantity entered, the scan is thrown away and the user
                                // is asked for a quantity before scanning again.
                                runOnUiThread(() -> {
                                    barcode.setText("");
                                    Constants.getToast(PlanDetails.this, "Enter Qty");
                                });
                            }
                        }
                    }
                } else {
                    // Offline: a connection toast is shown and the scanned text is left in the
                    // field. Because that text already contains a newline, any later edit
                    // re-enters this path.
                    Constants.getToast(PlanDetails.this, getResources().getString(R.string.connection));
                }
            } catch (NullPointerException | NumberFormatException np) {
                np.printStackTrace();
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    /**
     * Posts the rack number and app version to the URL given as BarcodeComplete. The plan itself
     * is not in the body; the server can identify the session only from the access-token and
     * store-id headers read from PreferenceManager.
     */
    public void UploadAllBarcodes(String BarcodeComplete, String rack_no) {
        JSONObject jsonObject = new JSONObject();
        try {

            // Below API 19 no fields are added, so the request is sent with an empty JSON object
            // "{}".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonObject.put(getResources().getString(R.string.rack_no), rack_no);
                jsonObject.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Upload All", jsonObject.toString());
        RequestBody body = RequestBody.create(Constants.JSON, jsonObject.toString());
        final OkHttpClient client = new OkHttpClient();
        // Connect, read and write each allow 250 seconds. Meanwhile the progress dialog shown by
        // onClick stays up.
        client.setConnectTimeout(250L, TimeUnit.SECONDS);
        client.setReadTimeout(250L, TimeUnit.SECONDS);
        client.setWriteTimeout(250L, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(BarcodeComplete)
                .post(body)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();


        // enqueue returns immediately. OkHttp then calls onFailure or onResponse on one of its own
        // worker threads, which is why UI work is moved to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(PlanDetails.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Constants.ProgressDialogDismiss();
                });


            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {

                    // The progress dialog is dismissed before the body is read, so any reply, even
                    // one that cannot be parsed, ends the wait.
                    Constants.ProgressDialogDismiss();

                    String Response = response.body().string();
                    Log.e("upload all  Response ", Response);
                    // JSON handling is posted to the main looper because its branches show toasts,
                    // open dialogs and call finish. The lambda reads the local Response copy of
                    // the body.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {
                            JSONObject object = new JSONObject(Response);
                            // Only HTTP 200 is interpreted. Any other code ends with the progress
                            // dismissed and no message to the user.
                            if (response.code() == 200) {

                                // success 1 closes the screen. 3 shows the server msg and opens
                                // the re-login dialog. Any other value only shows msg, so the user
                                // can fix the rack number and try again.
                                if (object.getInt(getResources().getString(R.string.success)) == 1) {


                                    runOnUiThread(() -> Constants.getToast(PlanDetails.this, "Uploaded Successfully"));
                                    finish();

                                } else if (object.getInt(getResources().getString(R.string.success)) == 3) {


                                    runOnUiThread(() -> {
                                        try {
                                            Constants.getToast(PlanDetails.this, object.getString(getResources().getString(R.string.msg)));
                                            showLoginDialog();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        try {
                                            Constants.getToast(PlanDetails.this, object.getString(getResources().getString(R.string.msg)));

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });

                                }


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    });

                } catch (NullPointerException io) {
                    io.printStackTrace();
                } finally {
                    // The body has already been consumed by string(); closing it in finally
                    // releases the connection even if parsing above threw.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Sends one scan with its quantity and plan id. Only when the server returns success 1 is the
     * scan recorded locally, built from these same arguments rather than from the reply.
     */
    public void UploadBarcode(String Barcode, String qty, String Id) {
        JSONObject jsonObject = new JSONObject();
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonObject.put(getResources().getString(R.string.barcode_upload), Barcode);
                jsonObject.put(getResources().getString(R.string.rule_id), Id);
                jsonObject.put(getResources().getString(R.string.quantity_upload), qty);
                jsonObject.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Upload Barcode", jsonObject.toString());
        RequestBody body = RequestBody.create(Constants.JSON, jsonObject.toString());
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(250L, TimeUnit.SECONDS);
        client.setReadTimeout(250L, TimeUnit.SECONDS);
        client.setWriteTimeout(250L, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.BarcodeUpload)
                .post(body)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(() -> {
                    Constants.getToast(PlanDetails.this, e.getMessage());
                    Constants.ProgressDialogDismiss();
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Constants.ProgressDialogDismiss();
                    final String Response = response.body().string();
                    Log.e("Upload Barcode", Response);
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(() -> {
                        try {
                            JSONObject object = new JSONObject(Response);
                            // The reply must carry a success field, or nothing happens beyond
                            // dismissing the progress dialog.
                            if (response.code() == 200 && object.has(getResources().getString(R.string.success))) {
                                if (object.getInt(getResources().getString(R.string.success)) == 1) {
                                    barcode.requestFocus();
                                    // This local Plans shadows the plans field, so the plan shown
                                    // in the header is left untouched.
                                    Plans plans = new Plans();
                                    plans.setQty(qty);
                                    plans.setPlanId(Id);
                                    plans.setBarcode(Barcode);
                                    // The new item goes to index 0, newest first: [B,A] plus C
                                    // becomes [C,B,A].
                                    arrayList.add(0, plans);
                                    if (arrayList.size() > 0) {
                                        // A new adapter is built around the same arrayList on each
                                        // accepted scan. DeleteBarcode calls notifyDataSetChanged
                                        // on whichever adapter was set last, so a delete relies on
                                        // at least one accepted upload.
                                        planDetailsAdapter = new PlanDetailsAdapter(PlanDetails.this, arrayList);
                                        barcode_recylerview.setLayoutManager(new LinearLayoutManager(PlanDetails.this));
                                        barcode_recylerview.setAdapter(planDetailsAdapter);
                                    }

                                    // Refreshes the "Scanned Items" counter from the list size
                                    // after the add.
                                    setUI(arrayList);
                                } else if (object.getInt(getResources().getString(R.string.success)) == 3) {


                                    // Session expired: the server msg is shown and the re-login
                                    // dialog opens. The rejected scan is not kept, so it has to be
                                    // scanned again after logging in.
                                    runOnUiThread(() -> {
                                        try {
                                            Constants.getToast(PlanDetails.this, object.getString(getResources().getString(R.string.msg)));
                                            showLoginDialog();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    });
                                } else {


                                    // Any other success value is a rejection. A beep plays and the
                                    // server's msg appears in a dialog that only OK can close; OK
                                    // clears the field and refocuses it.
                                    runOnUiThread(() -> {
                                        MediaPlayer mp = MediaPlayer.create(PlanDetails.this, R.raw.beep);
                                        mp.setOnCompletionListener(MediaPlayer::release);
                                        mp.start();
                                        Dialog dialog;
                                        dialog = new Dialog(PlanDetails.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.activity_dialog);
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        dialog.show();
                                        TextView message = dialog.findViewById(R.id.message);
                                        Button ok = dialog.findViewById(R.id.ok);
                                        try {
                                            message.setText(object.getString(getResources().getString(R.string.msg)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        ok.setOnClickListener(view -> {
                                            dialog.dismiss();
                                            barcode.setFocusable(true);
                                            barcode.requestFocus();
                                            barcode.setText("");
                                        });
                                    });


                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    });


                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /**
     * Asks the server to remove one recorded scan, sending the same barcode, plan id, quantity and
     * version fields that UploadBarcode used. position must be that record's current index in
     * arrayList, because a success removes by index.
     */
    public void DeleteBarcode(Plans plans, int position) {
        // The progress dialog is shown here, on the calling thread, before the body is built, and
        // is dismissed in the callbacks.
        Constants.ProgressDialogShow(PlanDetails.this);
        JSONObject jsonObject = new JSONObject();
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonObject.put(getResources().getString(R.string.barcode_upload), plans.getBarcode());
                jsonObject.put(getResources().getString(R.string.rule_id), plans.getPlanId());
                jsonObject.put(getResources().getString(R.string.quantity_upload), plans.getQty());
                jsonObject.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("delele Barcode ", jsonObject.toString());


        RequestBody body = RequestBody.create(Constants.JSON, jsonObject.toString());
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(250L, TimeUnit.SECONDS);
        client.setReadTimeout(250L, TimeUnit.SECONDS);
        client.setWriteTimeout(250L, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.BarcodeDelete)
                .post(body)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(() -> {
                    Constants.ProgressDialogDismiss();
                    Constants.getToast(PlanDetails.this, e.getMessage());
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only successful HTTP statuses are read. Here, unlike the upload methods, the
                // JSON is parsed on the OkHttp thread and only the UI steps are posted.
                if (response.isSuccessful()) {
                    Constants.ProgressDialogDismiss();
                    String res = response.body().string();
                    Log.e("delete Barcode Response", res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.has(getResources().getString(R.string.success))) {
                            if (jsonObject.getInt(getResources().getString(R.string.success)) == 1) {


                                runOnUiThread(() -> {
                                    try {
                                        // On success the toast text comes from the reply's data
                                        // field, while other outcomes use msg.
                                        Constants.getToast(PlanDetails.this, jsonObject.getString(getResources().getString(R.string.data)));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // arrayList is removed in place on the UI thread, so the
                                    // adapter, which wraps this same list, sees the change when
                                    // notified. If uploads reordered the list since position was
                                    // taken, another item is removed.
                                    arrayList.remove(position);
                                    planDetailsAdapter.notifyDataSetChanged();
                                    setUI(arrayList);
                                });

                            } else if (jsonObject.getInt(getResources().getString(R.string.success)) == 3) {


                                // Session expired: the record stays in the list. After re-login
                                // the delete has to be requested again.
                                runOnUiThread(() -> {
                                    try {
                                        Constants.getToast(PlanDetails.this, jsonObject.getString(getResources().getString(R.string.msg)));
                                        showLoginDialog();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });
                            } else {


                                runOnUiThread(() -> {
                                    try {
                                        Constants.getToast(PlanDetails.this, jsonObject.getString(getResources().getString(R.string.msg)));

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                });

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                    }
                } else {
                    // Any other status ends the progress and releases the body; the record stays.
                    Constants.ProgressDialogDismiss();
                    response.body().close();
                }
            }
        });
    }


    /**
     * Wrapped in runOnUiThread so any thread can call it. Three items show "Scanned Items : 3"; an
     * empty list shows "Scanned Items : 0 ".
     */
    public void setUI(ArrayList<Plans> arrayList) {
        runOnUiThread(() -> {
            if (arrayList.size() > 0) {
                count.setText("Scanned Items : " + arrayList.size());
            } else {
                count.setText("Scanned Items : 0 ");
            }
        });
    }

    /**
     * Shows a modal re-login form with the stored user id filled in. It is stored in the dialog
     * field so doLogin can close it after a successful login.
     */
    private void showLoginDialog() {
        // A second expired reply finds the form already open and leaves it as it is.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_session);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView userId = dialog.findViewById(R.id.relogin_userid);
        TextView pass = dialog.findViewById(R.id.relogin_pass);
        Button reLogin = dialog.findViewById(R.id.relogin_submit);
        userId.setText(preferenceManager.getUserId());
        reLogin.setOnClickListener(v -> {
            if (Constants.isNetworkAvailable(PlanDetails.this)) {
                if (TextUtils.isEmpty(pass.getText().toString())) {
                    Constants.getToast(PlanDetails.this, getResources().getString(R.string.enterPassword));
                } else {
                    // The typed password is hashed with Constants.getSHA256 before sending, and
                    // only the hash goes into the request. The request is enqueued before the
                    // progress dialog appears; both happen on the UI thread.
                    doLogin(preferenceManager.getUserId(), Constants.getSHA256(pass.getText().toString()));
                    Constants.ProgressDialogShow(PlanDetails.this);
                }

            } else {
                Constants.getToast(PlanDetails.this, getResources().getString(R.string.connection));
            }

        });
    }

    /**
     * Posts employee id, hashed password, stored store id, dongle false and app version to
     * Constants.Login. No token headers are sent, since this call obtains a new token.
     */
    private void doLogin(String userId, String pass) {
        JSONObject jsonObject = new JSONObject();
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                jsonObject.put(getResources().getString(R.string.empid), userId);
                jsonObject.put(getResources().getString(R.string.password), pass);
                jsonObject.put(getResources().getString(R.string.storeid), preferenceManager.getStoreId());
                jsonObject.put(getResources().getString(R.string.dongle), false);
                jsonObject.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(Constants.JSON, jsonObject.toString());
        final OkHttpClient client = new OkHttpClient();
        // Login uses 100-second timeouts instead of the 250 seconds used by the scan calls.
        client.setConnectTimeout(100L, TimeUnit.SECONDS);
        client.setReadTimeout(100L, TimeUnit.SECONDS);
        client.setWriteTimeout(100L, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.Login)
                .post(body)
                .addHeader(Constants.Type, Constants.App_json)
                .build();


        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures caused by UnknownHostException are not logged. In every failure case
                // the progress ends while the session dialog stays open, so the user can retry.
                if (e.getCause() == null || !(e.getCause() instanceof UnknownHostException)) {
                    Log.e("error ====>", e.getMessage());
                }


                Constants.ProgressDialogDismiss();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                // Assigned to the Response field so the posted lambda can read it; a reassigned
                // local variable could not be captured.
                Response = response.body().string();
                try {

                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(Response);
                                if (jsonObject.has(getResources().getString(R.string.success))) {
                                    if (jsonObject.getInt(getResources().getString(R.string.success)) == 1) {
                                        // On success the new user id, token, store id and prefix
                                        // are saved and the logged flag is set. Requests built
                                        // afterwards read the new token through preferenceManager.
                                        JSONObject object = jsonObject.getJSONObject(getResources().getString(R.string.data));

                                        preferenceManager.setUserId(object.getString(getResources().getString(R.string.empid)));
                                        preferenceManager.setCustToken(object.getString(getResources().getString(R.string.usertoken)));
                                        preferenceManager.setStoreId(object.getString(getResources().getString(R.string.storeid)));
                                        preferenceManager.setPrefix(object.getString(getResources().getString(R.string.prefix)));
                                        preferenceManager.setLogged(true);
                                        dialog.dismiss();

                                    } else {
                                        // A rejected login shows the server msg and keeps the
                                        // dialog open for another password.
                                        Toast.makeText(PlanDetails.this, jsonObject.getString(getResources().getString(R.string.msg)), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (NullPointerException np) {
                                np.printStackTrace();
                            }
                        }
                    });

                } catch (NullPointerException io) {
                    io.printStackTrace();

                } finally {
                    response.body().close();

                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // This local count shadows the counter TextView field. With it fixed at 0, back always
        // opens the confirmation dialog; Yes calls finish() on this activity and No does nothing.
        int count = 0;
        if (count > 0) {
            super.onBackPressed();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Are you sure you want to close this app")
                    .setPositiveButton("Yes", (dialog, which) -> finish())
                    .setNegativeButton("No", (dialog, which) -> { })
                    .show();

        }

    }


}
