/*
 * Shows how many items were scanned on each rack for a stock audit plan the user picks. On
 * creation it posts a date range and an "In Progress" status to the dashboard endpoint. The plans
 * that come back fill a spinner, with a placeholder entry whose id is "0" at the top. Picking a
 * real plan posts its id to the rack-wise endpoint, whose reply gives a total scanned count for
 * the header text and one row per rack for the recycler view. Both requests run on OkHttp worker
 * threads, dismiss the progress dialog held in Constants and post their view work to the main
 * looper. A success code of 3 in either reply wipes the stored session and logs the user out.
 */
package w.soulofpluto.posstock;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RackWiseQty extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    RecyclerView rack_recylerview;
    RackWiseAdapter rackWiseAdapter;
    /**
     * Holds the rows of the rack list. It is cleared and refilled on each successful rack reply
     * and then handed to a newly built adapter.
     */
    ArrayList<RackWise> rackWiseArrayList;
    Spinner rack_spinner;
    /**
     * PlanId of the spinner entry picked last; the value "0" marks the placeholder.
     */
    String planid;
    PreferenceManager preferenceManager;
    Toolbar rackwise_toolbar;
    /**
     * Backs the spinner, so a spinner position indexes straight into it. It is replaced in the
     * plan reply whenever the reply has a success key.
     */
    ArrayList<Plans> arrayList;
    TextView total_scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ractwiseqty);
        preferenceManager = new PreferenceManager(this);
        rack_recylerview = findViewById(R.id.rack_recylerview);
        rack_spinner = findViewById(R.id.rack_spinner);
        rackwise_toolbar = findViewById(R.id.rackwise_toolbar);
        total_scanned = findViewById(R.id.total_scanned);

        rackWiseArrayList = new ArrayList<>();

        setSupportActionBar(rackwise_toolbar);
        getSupportActionBar().setTitle("RackWise Qty");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The plan request only starts when a network is available. Because enqueue returns at
        // once, the dialog shown next stays up until one of the callbacks dismisses it.
        if (Constants.isNetworkAvailable(this)) {
            FetchData((Constants.Dashboard));
            Constants.ProgressDialogShow(this);
        } else {
            Constants.getToast(this, getResources().getString(R.string.connection));
        }

        // The listener sees positions in arrayList, so choosing position 0, the placeholder,
        // clears the display instead of sending a request.
        rack_spinner.setOnItemSelectedListener(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up arrow is handled, and it closes the activity. Every item still
        // goes on to the superclass.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Builds the JSON body, posts it to Url with the token and store headers, and turns the reply
     * into the plan list shown by the spinner.
     */
    private void FetchData(String Url) {


        JSONObject object = new JSONObject();

        try {

            // The status and date fields are added only on KitKat or later. On older versions the
            // body stays an empty JSON object.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd");
                Date todayDate = new Date();
                // The start of the window is today shifted back by Constants.DAYS_BACK through
                // getDateWithOffset. Today itself is the end of the window.
                Date From_last_Date = Constants.getDateWithOffset(-Constants.DAYS_BACK, new Date());

                // Both ends of the window are formatted with the yyyy-MM-dd pattern: four-digit
                // year, two-digit month and day, joined by dashes.
                String fromdate = currentDate.format(From_last_Date);

                String thisDate = currentDate.format(todayDate);
                Log.e("Last date", fromdate);
                object.put(getResources().getString(R.string.auditstatus), "In Progress");
                object.put(getResources().getString(R.string.fromdate), fromdate);
                object.put(getResources().getString(R.string.todate), thisDate);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Rackwise object ====>", object.toString());
        RequestBody requestBody = RequestBody.create(Constants.JSON, object.toString());

        // A new client is built for each request, with 250-second connect, read and write
        // timeouts.
        OkHttpClient Client = new OkHttpClient();
        Client.setConnectTimeout(250, TimeUnit.SECONDS);
        Client.setReadTimeout(250, TimeUnit.SECONDS);
        Client.setWriteTimeout(250, TimeUnit.SECONDS);

        // Sends the JSON content type together with the customer token and store id read from
        // PreferenceManager. The server sees these headers on every call.
        Request request = new Request.Builder()
                .url(Url)
                .post(requestBody)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();

        // OkHttp runs both callbacks on a background thread, which is why each of them hands its
        // view work to the main thread.
        Client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.getToast(RackWiseQty.this, e.getMessage());
                        Constants.ProgressDialogDismiss();
                    }
                });
            }

            @Override
            public void onResponse(final Response response) throws IOException {

                try {
                    // The dialog is dismissed as soon as any reply arrives, before its status code
                    // or body is looked at.
                    Constants.ProgressDialogDismiss();
                    // The body is read in full on the worker thread. The string is then captured
                    // by the main-thread runnable, so the finally block can close the body right
                    // away.
                    final String Response = response.body().string();
                    Log.e("Store Response ", Response);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                // Replies with any status other than 200 are dropped without a
                                // message.
                                if (response.code() == 200) {
                                    final JSONObject object = new JSONObject(Response);
                                    if (object.has(getResources().getString(R.string.success))) {
                                        arrayList = new ArrayList<>();

                                        // A success value of 1 loads plans and 3 forces logout.
                                        // Any other value leaves the screen unchanged.
                                        if (object.getInt(getResources().getString(R.string.success)) == 1) {

                                            if (object.has(getResources().getString(R.string.data))) {
                                                arrayList.clear();
                                                // The placeholder takes index 0, so spinner position
                                                // n maps to data element n-1. For example, two plans
                                                // from the server make three entries, and position 2
                                                // is the second plan.
                                                Plans plan = new Plans();
                                                plan.setPlanId("0");
                                                plan.setName("Select PlanId");
                                                arrayList.add(plan);
                                                JSONArray jsonArray = object.getJSONArray(getResources().getString(R.string.data));
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject json = jsonArray.getJSONObject(i);
                                                    Plans plans = new Plans();

                                                    // The numeric id is stored as a string, so
                                                    // onItemSelected can tell real plans from the
                                                    // placeholder by comparing against "0".
                                                    plans.setPlanId(String.valueOf(json.getInt("id")));
                                                    plans.setName(json.getString("stock_audit_name"));
                                                    arrayList.add(plans);
                                                }

                                                // ArrayAdapter shows each Plans through its
                                                // toString, and setting the adapter causes the
                                                // spinner to report a selection.
                                                ArrayAdapter<Plans> adapter = new ArrayAdapter<>(RackWiseQty.this, android.R.layout.simple_dropdown_item_1line, arrayList);
                                                rack_spinner.setAdapter(adapter);

                                            } else if (object.has(getResources().getString(R.string.msg))) {
                                                // This code is already on the main thread, so
                                                // runOnUiThread runs the toast at once.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Constants.getToast(RackWiseQty.this, object.getString(getResources().getString(R.string.msg)));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        } else if (object.getInt(getResources().getString(R.string.success)) == 3) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Constants.getToast(RackWiseQty.this, object.getString(getResources().getString(R.string.msg)));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                            // The user id, login flag, token and store id are all
                                            // cleared before Login.logout. Any later request
                                            // therefore carries empty header values.
                                            preferenceManager.setUserId("");
                                            preferenceManager.setLogged(false);
                                            preferenceManager.setCustToken("");
                                            preferenceManager.setStoreId("");
                                            Login.logout(RackWiseQty.this);
                                        }
                                    }

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (NullPointerException io) {
                    io.printStackTrace();
                } finally {
                    // The body is closed whether parsing was scheduled or a NullPointerException
                    // was caught.
                    response.body().close();
                }
            }
        });
    }

    /**
     * Turns the chosen position into a plan id. The placeholder resets the total through
     * Constants.getVal(0) and removes the rack list; any other plan starts a rack request.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.rack_spinner:
                Plans plan = arrayList.get(position);
                planid = plan.PlanId;

                if (planid.equalsIgnoreCase("0")) {
                    // Already on the main thread here, so the reset happens immediately.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            total_scanned.setText(Html.fromHtml(Constants.getVal(0)));
                            rack_recylerview.setAdapter(null);
                        }
                    });

                } else {
                    if (Constants.isNetworkAvailable(this)) {
                        try {
                            // The rack request is queued first, then the dialog is shown. The
                            // dialog is dismissed by whichever callback answers.
                            getRackWiseData(planid);
                            Constants.ProgressDialogShow(this);
                        } catch (NullPointerException np) {
                            np.printStackTrace();
                        } catch (NumberFormatException npe) {
                            npe.printStackTrace();
                        }

                    } else {
                        Constants.getToast(this, getResources().getString(R.string.connection));
                    }
                }
                break;
        }
    }

    /**
     * With nothing selected the current total and list are left as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts the selected plan id to the rack-wise endpoint and fills the total and rack list from
     * the reply. The headers and timeouts are the same as in FetchData.
     */
    private void getRackWiseData(String planid) {
        JSONObject object = new JSONObject();
        try {
            // As in FetchData, the plan id goes into the body only on KitKat or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                object.put(getResources().getString(R.string.plan_id), planid);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException np) {
            np.printStackTrace();
        }


        RequestBody requestBody = RequestBody.create(Constants.JSON, object.toString());

        OkHttpClient Client = new OkHttpClient();
        Client.setConnectTimeout(250, TimeUnit.SECONDS);
        Client.setReadTimeout(250, TimeUnit.SECONDS);
        Client.setWriteTimeout(250, TimeUnit.SECONDS);

        Request request = new Request.Builder()
                .url(Constants.RackWiseQty)
                .post(requestBody)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())

                .build();

        Client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request request, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Constants.getToast(RackWiseQty.this, e.getMessage());
                        Constants.ProgressDialogDismiss();
                    }
                });

            }

            @Override
            public void onResponse(final Response response) throws IOException {

                try {
                    Constants.ProgressDialogDismiss();
                    final String Response = response.body().string();
                    Log.e("Rackwise Response ", Response);

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {

                                if (response.code() == 200) {
                                    final JSONObject object = new JSONObject(Response);
                                    if (object.has(getResources().getString(R.string.success))) {

                                        if (object.getInt(getResources().getString(R.string.success)) == 1) {
                                            if (object.has(getResources().getString(R.string.data))) {
                                                // The old rows are removed before the new ones are
                                                // parsed, and the adapter on screen is told, so a
                                                // row that fails to parse below leaves an empty
                                                // list, as an empty rack_info array does.
                                                rackWiseArrayList.clear();
                                                if (rackWiseAdapter != null) {
                                                    rackWiseAdapter.notifyDataSetChanged();
                                                }
                                                final JSONObject headerobject = object.getJSONObject(getResources().getString(R.string.data));

                                                    // The total is passed through Constants.getVal and
                                                    // rendered as HTML in the header. The same helper
                                                    // with 0 is used for the placeholder.
                                                    final int count= headerobject.getInt("total_scanned_items");
                                                Log.e("TOTAL SCANNED ITEMS : ", String.valueOf(count));

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        total_scanned.setText(Html.fromHtml(Constants.getVal(count)));
                                                    }
                                                });
                                                // Each element of rack_info becomes one RackWise
                                                // row, kept in the order the server sends.
                                                JSONArray jsonArray = headerobject.getJSONArray("rack_info");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject json = jsonArray.getJSONObject(i);
                                                    RackWise rackWise = new RackWise();
                                                    rackWise.setId(json.getString("rack_id"));
                                                    // scanned_by arrives as a number and is stored as
                                                    // text. scanned_items_count arrives as text and is
                                                    // parsed to an int, so "12" becomes 12.
                                                    rackWise.setScanned_by(String.valueOf(json.getInt("scanned_by")));
                                                    rackWise.setScanning_start_at(json.getString("scanning_start_at"));
                                                    rackWise.setScanning_end_at(json.getString("scanning_end_at"));
                                                    rackWise.setQty(Integer.parseInt(json.getString("scanned_items_count")));
                                                    rackWiseArrayList.add(rackWise);
                                                }

                                                // A new adapter and layout manager are attached on
                                                // every successful reply, so the list always
                                                // reflects the latest plan.
                                                rackWiseAdapter = new RackWiseAdapter(RackWiseQty.this, rackWiseArrayList);
                                                rack_recylerview.setLayoutManager(new LinearLayoutManager(RackWiseQty.this, LinearLayoutManager.VERTICAL, false));
                                                rack_recylerview.setAdapter(rackWiseAdapter);
                                            } else if (object.has(getResources().getString(R.string.msg))) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            Constants.getToast(RackWiseQty.this, object.getString(getResources().getString(R.string.msg)));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }

                                        } else if (object.getInt(getResources().getString(R.string.success)) == 3) {
                                            // The message is shown before the session is cleared,
                                            // using the msg value from the same reply.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        Constants.getToast(RackWiseQty.this, object.getString(getResources().getString(R.string.msg)));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });

                                            // Same session wipe as in FetchData: user id, login
                                            // flag, token and store id are cleared, then
                                            // Login.logout runs.
                                            preferenceManager.setUserId("");
                                            preferenceManager.setLogged(false);
                                            preferenceManager.setCustToken("");
                                            preferenceManager.setStoreId("");
                                            Login.logout(RackWiseQty.this);
                                        }
                                    }

                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                } catch (NullPointerException io) {
                    io.printStackTrace();
                } finally {
                    // Closing here releases the connection after the body string has already been
                    // read.
                    response.body().close();
                }
            }
        });
    }
}
