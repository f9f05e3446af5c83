/*
 * Looks up where a scanned barcode sits within a chosen stock audit plan. On creation it posts a
 * date range to the dashboard endpoint and fills the spinner with in-progress plans, headed by a
 * placeholder whose id is "0". Picking an entry stores its id in planid. The Checked watcher waits
 * for a newline in the field, then getBarcodeCheck posts the plan id and barcode and writes the
 * returned rack id, barcode and scan window into the rack text view. Both requests send the token
 * and store id from PreferenceManager, and a status of 3 on the plan fetch clears the stored
 * session and logs out.
 */
package w.soulofpluto.posstock;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByBarcode extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    PreferenceManager preferenceManager;
    Spinner searchbybarcode_spinner;
    TextView searchbybarcode_rack;
    EditText searchby_barcode;
    /**
     * Backing list for the spinner: position i in the spinner is element i here, with the
     * placeholder at 0. It is rebuilt on each plan fetch whose response carries a success key.
     */
    ArrayList<Plans> arrayList;
    /**
     * Id of the selected plan, or "0" for the placeholder. It stays null until the spinner first
     * reports a selection.
     */
    String planid;
    Toolbar searchbybarcode_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchbybarcode);
        searchbybarcode_toolbar = findViewById(R.id.searchbybarcode_toolbar);
        searchbybarcode_spinner = findViewById(R.id.searchbybarcode_spinner);
        searchbybarcode_rack = findViewById(R.id.searchbybarcode_rack);
        searchby_barcode = findViewById(R.id.searchbybarcode_edit);
        preferenceManager = new PreferenceManager(this);
        setSupportActionBar(searchbybarcode_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Barcode Search");
        // Without a connection no plans are requested, so no adapter is set on the spinner and
        // only the toast is shown.
        if (Constants.isNetworkAvailable(this)) {
            // The progress dialog is shown right after the request is enqueued, and the response
            // or failure callback dismisses it.
            FetchData(Constants.Dashboard);
            Constants.ProgressDialogShow(this);
        } else {
            Constants.getToast(this, getResources().getString(R.string.connection));
        }
        // Listeners are attached whether or not the fetch ran. A barcode entered before any
        // selection leaves planid null, and the watcher's NullPointerException catch absorbs what
        // follows.
        searchbybarcode_spinner.setOnItemSelectedListener(this);
        searchby_barcode.addTextChangedListener(new Checked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply finishes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A request is only sent once the text contains a newline, so characters that arrive one at a
     * time build up without a request for each.
     */
    public class Checked implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence val, int i, int i1, int i2) {
            try {
                if (Constants.isNetworkAvailable(SearchByBarcode.this) && val.toString().length() > 0) {
                    // With the placeholder selected the field is cleared. That setText re-enters
                    // this method with empty text, which the length check above stops.
                    if (planid.equalsIgnoreCase("0")) {
                        Constants.getToast(SearchByBarcode.this, "Choose Plan Id");
                        searchby_barcode.setText("");
                    }
                    if (val.toString().contains("\n")) {
                        if (Constants.isNetworkAvailable(SearchByBarcode.this)) {
                            if (planid.equalsIgnoreCase("0")) {
                                Constants.getToast(SearchByBarcode.this, "Choose Plan Id");
                                searchby_barcode.setText("");
                            } else {
                                // Every newline is stripped, so "12345\n" becomes "12345". The
                                // current field text is read here rather than val.
                                getBarcodeCheck(planid, searchby_barcode.getText().toString().replace("\n", ""));
                                // The dialog is shown after the call is enqueued, and the
                                // callbacks in getBarcodeCheck dismiss it.
                                Constants.ProgressDialogShow(SearchByBarcode.this);
                                // Cleared whatever the reply, so the next scan starts empty.
                                searchby_barcode.setText("");
                            }
                        } else {
                            Constants.getToast(SearchByBarcode.this, getResources().getString(R.string.connection));
                        }
                    }
                }
            } catch (NullPointerException np) {
                np.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * Posts the plan id, barcode and app version as JSON to Constants.BarcodeSearch, with
     * 25-second connect, read and write timeouts. On HTTP 200 with success 1, the field is cleared
     * and the rack view shows either the server's "no data found" message or four labelled lines
     * built from the data object. Success 3, or any other success value, shows msg as a toast.
     */
    public void getBarcodeCheck(String planId, String Barcode) {
        JSONObject object = new JSONObject();
        try {
            // The body is only filled on KitKat and later. On older versions an empty object is
            // sent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                object.put(getResources().getString(R.string.plan_id), planId);
                object.put(getResources().getString(R.string.barcode_upload), Barcode);
                object.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Search", object.toString());
        RequestBody requestBody = RequestBody.create(Constants.JSON, object.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(25, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(25, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(25, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.BarcodeSearch)
                .post(requestBody)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(() -> {
                    Constants.getToast(SearchByBarcode.this, e.getMessage());
                    Constants.ProgressDialogDismiss();
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Dismissed on the callback thread, before the body is read or parsed.
                    Constants.ProgressDialogDismiss();
                    // An OkHttp body can be read only once, so it is kept as a string for the
                    // main-thread parser below.
                    String Response = response.body().string();
                    Log.e("Barcode Search", Response);
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Views are touched from here on, so parsing and UI updates are posted to the
                    // main looper.
                    handler.post(() -> {
                        try {
                            // The JSON is parsed before the status check, so a non-JSON body ends
                            // in the JSONException catch whatever the HTTP code.
                            JSONObject jsonObject = new JSONObject(Response);
                            if (response.code() == 200) {
                                if (jsonObject.has(getResources().getString(R.string.success))) {
                                    if (jsonObject.getInt(getResources().getString(R.string.success)) == 1) {
                                        Log.e("Length", String.valueOf(getResources().getString(R.string.data).length()));
                                        if (jsonObject.has(getResources().getString(R.string.data))) {
                                            // This branch also needs the msg key. If it is absent,
                                            // getString throws and the screen is left unchanged.
                                            if (jsonObject.getString(getResources().getString(R.string.msg)).equalsIgnoreCase("no data found")) {
                                                searchby_barcode.setText("");
                                                searchbybarcode_rack.setText(jsonObject.getString(getResources().getString(R.string.msg)));
                                            } else {
                                                searchby_barcode.setText("");
                                                try {
                                                    JSONObject object1 = jsonObject.getJSONObject(getResources().getString(R.string.data));
                                                    // Each label from Constants is HTML-decoded and
                                                    // joined to its field, one pair per line, giving
                                                    // four lines. A missing key throws and leaves the
                                                    // rack view unchanged.
                                                    searchbybarcode_rack.setText(Html.fromHtml(Constants.Id) + object1.getString("rack_id") + "\n" +
                                                            Html.fromHtml(Constants.Barcode) + object1.getString("barcode") + "\n" +
                                                            Html.fromHtml(Constants.From) + object1.getString("scanning_start_at") + "\n" +
                                                            Html.fromHtml(Constants.To) + object1.getString("scanning_end_at"));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else if (jsonObject.getInt(getResources().getString(R.string.success)) == 3) {
                                        runOnUiThread(() -> {
                                            try {
                                                Constants.getToast(SearchByBarcode.this, jsonObject.getString(getResources().getString(R.string.msg)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    } else {
                                        try {
                                            Constants.getToast(SearchByBarcode.this, jsonObject.getString(getResources().getString(R.string.msg)));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                } catch (NullPointerException io) {
                    io.printStackTrace();
                } finally {
                    // This finally runs as soon as the parser is queued. The body was already read
                    // into a string, so the posted parser does not need it open.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Requests plans with audit status "In Progress" between two dates, both formatted as
     * yyyy-MM-dd. The start date comes from Constants.getDateWithOffset given minus
     * Constants.DAYS_BACK and the current date, and the end date is today. The result fills the
     * spinner.
     */
    private void FetchData(String Url) {
        JSONObject object = new JSONObject();
        try {
            // As in getBarcodeCheck, older versions send an empty object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd");
                Date todayDate = new Date();
                Date fromDate = Constants.getDateWithOffset(-(Constants.DAYS_BACK), new Date());
                String getDateFrom = currentDate.format(fromDate);
                String thisDate = currentDate.format(todayDate);
                object.put(getResources().getString(R.string.auditstatus), "In Progress");
                object.put(getResources().getString(R.string.fromdate), getDateFrom);
                object.put(getResources().getString(R.string.todate), thisDate);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Searchby object ====>", object.toString());
        RequestBody requestBody = RequestBody.create(Constants.JSON, object.toString());
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(25, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(25, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(25, TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Url)
                .post(requestBody)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(() -> {
                    Constants.getToast(SearchByBarcode.this, e.getMessage());
                    Constants.ProgressDialogDismiss();
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // Dismissed on the callback thread, before the body is read.
                    Constants.ProgressDialogDismiss();
                    String Response = response.body().string();
                    Log.e("SearchByBarcode", Response);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {
                            // Here the HTTP code is checked first, so a non-200 body is never
                            // parsed.
                            if (response.code() == 200) {
                                JSONObject jsonObject = new JSONObject(Response);
                                if (jsonObject.has(getResources().getString(R.string.success))) {
                                    // Replaced on any response that carries a success key,
                                    // including ones that set no new adapter.
                                    arrayList = new ArrayList<>();
                                    if (jsonObject.getInt(getResources().getString(R.string.success)) == 1) {
                                        if (jsonObject.has(getResources().getString(R.string.data))) {
                                            arrayList.clear();
                                            // Placeholder at position 0 with id "0", which the
                                            // watcher and onItemSelected treat as no plan chosen.
                                            // For example, two plans returned give a list of
                                            // three, and spinner position 2 maps to the second
                                            // plan.
                                            Plans plans1 = new Plans();
                                            plans1.setPlanId("0");
                                            plans1.setName("Select PlanId");
                                            arrayList.add(plans1);
                                            JSONArray jsonArray = jsonObject.getJSONArray(getResources().getString(R.string.data));
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject object = jsonArray.getJSONObject(i);
                                                Plans plans = new Plans();
                                                // The numeric id is stored as text so it can be
                                                // compared with the placeholder's "0" string.
                                                plans.setPlanId(String.valueOf(object.getInt("id")));
                                                plans.setName(object.getString("stock_audit_name"));
                                                arrayList.add(plans);
                                            }
                                            // ArrayAdapter shows each element's toString, so what
                                            // the spinner displays depends on how Plans implements
                                            // it.
                                            ArrayAdapter<Plans> adapter1 = new ArrayAdapter<>(SearchByBarcode.this, android.R.layout.simple_dropdown_item_1line, arrayList);
                                            searchbybarcode_spinner.setAdapter(adapter1);
                                        } else if (jsonObject.has(getResources().getString(R.string.msg))) {
                                            runOnUiThread(() -> {
                                                try {
                                                    Constants.getToast(SearchByBarcode.this, jsonObject.getString(getResources().getString(R.string.msg)));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                        }
                                    } else if (jsonObject.getInt(getResources().getString(R.string.success)) == 3) {
                                        runOnUiThread(() -> {
                                            try {
                                                Constants.getToast(SearchByBarcode.this, jsonObject.getString(getResources().getString(R.string.msg)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                        // Status 3 clears the stored user id, login flag, token
                                        // and store id before Login.logout. Later requests
                                        // therefore no longer carry the old credentials.
                                        preferenceManager.setUserId("");
                                        preferenceManager.setLogged(false);
                                        preferenceManager.setCustToken("");
                                        preferenceManager.setStoreId("");
                                        Login.logout(SearchByBarcode.this);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Only the plan spinner is handled here.
        switch (adapterView.getId()) {
            case R.id.searchbybarcode_spinner:
                // The position indexes arrayList directly, which lines up because the adapter was
                // built from this same list.
                Plans plans = arrayList.get(i);
                planid = plans.PlanId;
                Log.e("Search by barcode ===>", planid);
                // Both outcomes clear the rack view, so no result from the previously chosen plan
                // stays on screen.
                if (planid.equalsIgnoreCase("0")) {
                    searchbybarcode_rack.setText("");
                } else {
                    searchbybarcode_rack.setText("");
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
