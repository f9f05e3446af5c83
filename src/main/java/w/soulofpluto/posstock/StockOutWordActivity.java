/*
 * Runs a stock-out screen. The user picks a destination through chained state, format and location
 * spinners, scans barcodes into a list, groups the scanned items into boxes and posts every box as
 * one transfer. Each spinner choice triggers the next lookup: formats for the chosen state, then
 * locations for that state and format, then the stock point id for the current store. Every
 * request runs on OkHttp's background threads, and each reply is handed to the main looper before
 * any view or list is touched. Scanned items sit in arrayList as Plans with status false until the
 * Box action marks them true and stores them as a new entry in hashMap. The transfer sends only
 * what hashMap holds, and the menu actions and the three total labels follow changes to these two
 * collections.
 */
package w.soulofpluto.posstock;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the single selection listener for all four spinners; onItemSelected tells them
 * apart by the spinner's view id.
 */
public class StockOutWordActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Labels recomputed from the collections: boxes shows hashMap's size, lines shows the number
     * of unboxed items, and qty shows the size of arrayList, so each scan counts as one.
     */
    TextView total_boxes , total_lines , total_qty;

    Toolbar stockOut_toolbar;

    Spinner state_spinner , format_spinner , location_spinner;

    /**
     * barcode receives scanner input, which the Checked watcher acts on once a newline arrives;
     * qty supplies the quantity sent with each barcode check and is fixed at "1" while the unit is
     * Units.
     */
    EditText barcode  , qty;

    /**
     * Holds only the re-login dialog, so doLogin's callback can dismiss it after a successful
     * login; the duplicate-scan and message dialogs use their own local variables.
     */
    Dialog dialog ;

    /**
     * Assigned in onCreateOptionsMenu and null before that; every later show or hide of the Box
     * and Transfer actions goes through this reference.
     */
    Menu menu;

    /**
     * Source of the access token, store id and user id, read each time a request is built, so a
     * re-login's new token applies to every later call.
     */
    PreferenceManager preferenceManager ;

    /**
     * Once loaded, each of the three spinner lists holds a "Select" placeholder at index 0
     * followed by the server rows, so a spinner position is also an index into its list.
     */
    ArrayList<State> stateArrayList ;

    ArrayList<Format> formatArrayList ;

    ArrayList<StoreFormat> storeFormatArrayList ;

    ArrayList<StockBarcode> StockBarcodeArrayList ;

    RecyclerView stockOutWord_recyclerView;

    /**
     * Created anew after every accepted scan and null until the first one; the Box action and
     * DeleteBarcode refresh it with notifyDataSetChanged.
     */
    PlanDetailsAdapter planDetailsAdapter ;

    /**
     * Every accepted scan in order, one Plans per scan. Status false means the item is not yet in
     * a box; true means a Box action has taken it and stamped its set number.
     */
    ArrayList<Plans> arrayList ;

    /**
     * Boxes built by the Box action, from key to the items boxed together. Keys are assigned as
     * the map's size at insert time, so boxes made in a row get 0, 1, 2 and so on.
     */
    HashMap<Integer , ArrayList<Plans>> hashMap ;

    Spinner uom_spinner ;

    /**
     * Ids from the latest spinner choices. A value of 0 is the placeholder; the scan handler
     * refuses to check a barcode while state_Id is 0.
     */
    int state_Id  , format_Id , location_Id ;

    String uomText ;

    /**
     * Index 0, "Units", disables qty and forces it to 1; any other choice clears qty for manual
     * entry.
     */
    String [] uom = {"Units" , "Meters"} ;

    /**
     * Replaced by a new player on every duplicate-scan alert.
     */
    MediaPlayer mp ;


    /**
     * Binds the views and loads the first spinner's data. The unit spinner gets its adapter and
     * the state request is sent only when a network is available; without one, only a toast
     * appears.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout has to be set before setUI, because every findViewById there looks inside it.
        setContentView(R.layout.activity_stockout);
        setUI();
        if (Constants.isNetworkAvailable(this)) {
            getCall();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(StockOutWordActivity.this, android.R.layout.simple_list_item_1, uom);
            uom_spinner.setAdapter(adapter);
        }else {
            runOnUiThread(() -> Constants.getToast(StockOutWordActivity.this , getResources().getString(R.string.nonetwork)));
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds views, creates the empty collections and registers the listeners. It must run before
     * any request or listener can touch those fields.
     */
    public void setUI(){
        total_boxes=findViewById(R.id.total_boxes); total_lines=findViewById(R.id.total_lines);
        total_qty=findViewById(R.id.total_qty); stockOut_toolbar=findViewById(R.id.stockout_toolbar);
        state_spinner=findViewById(R.id.state_spinner); format_spinner=findViewById(R.id.format_spinner);
        location_spinner=findViewById(R.id.location_spinner) ; uom_spinner=findViewById(R.id.uom);
        barcode=findViewById(R.id.barcode); qty=findViewById(R.id.qty);
        preferenceManager = new PreferenceManager(StockOutWordActivity.this);
        stateArrayList = new ArrayList<>(); formatArrayList = new ArrayList<>(); storeFormatArrayList = new ArrayList<>();
        StockBarcodeArrayList=new ArrayList<>(); arrayList=new ArrayList<>(); hashMap=new HashMap<>();
        stockOutWord_recyclerView = findViewById(R.id.stockOutWord_recyclerView);
        // The toolbar becomes the action bar here, so the options menu inflated later appears on
        // it with the up arrow that onOptionsItemSelected handles as finish.
        setSupportActionBar(stockOut_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.stock_out));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // One listener serves all four spinners; registering it before any adapter is set means
        // selections made once data arrives are still delivered.
        state_spinner.setOnItemSelectedListener(this);
        format_spinner.setOnItemSelectedListener(this);
        uom_spinner.setOnItemSelectedListener(this);
        location_spinner.setOnItemSelectedListener(this);
        barcode.requestFocus();
        // Scans are detected by text changes rather than a submit button; see Checked.
        barcode.addTextChangedListener(new StockOutWordActivity.Checked());
        // Each time the barcode field gains focus the soft keyboard is hidden; losing focus does
        // nothing.
        barcode.setOnFocusChangeListener((view, b) -> {
            if (b){
                Constants.hideSoftKeyboard(barcode , StockOutWordActivity.this);
            }
        });
    }

    /**
     * Beeps and shows a blocking "Already scanned" dialog for a duplicate barcode. The work is
     * posted with runOnUiThread, so any thread may call it.
     */
    public void getNotification() {
        runOnUiThread(() -> {
            // MediaPlayer.create returns null when it fails. In that case the else branch's start
            // throws NullPointerException, which is caught, so the dialog still appears without
            // sound.
            mp = MediaPlayer.create(StockOutWordActivity.this, R.raw.beep);
            // The stop, prepare and start path runs only when the new player reports it is already
            // playing; otherwise it is simply started.
            if (mp != null && mp.isPlaying()){
                mp.stop();
                try {
                    mp.prepare();
                    mp.start();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException il) {
                    il.printStackTrace();
                } catch (NullPointerException np) {
                    np.printStackTrace();
                }
            }else {
                try {
                    mp.start(); }catch (IllegalStateException il){ il.printStackTrace(); } catch (NullPointerException n){n.printStackTrace(); }
            }
            Dialog dialog = new Dialog(StockOutWordActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.activity_dialog);
            // Neither back nor an outside touch closes this dialog, so only OK clears the alert
            // and hands focus back to the scanner field.
            dialog.setCancelable(false); dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.show();
            TextView message = dialog.findViewById(R.id.message);
            Button ok = dialog.findViewById(R.id.ok);
            message.setText("Already scanned this item");
            ok.setOnClickListener(view -> {
                dialog.dismiss();
                barcode.setFocusable(true);
                barcode.requestFocus();
                // Clearing the field fires the watcher again with empty text, which its emptiness
                // check ignores.
                barcode.setText("");
                try {
                    // The player is stopped and released when OK is pressed, also when the beep has
                    // already finished.
                    if(mp !=null) {
                        mp.stop(); mp.release();
                    }
                } catch (IllegalStateException ise) {
                    ise.printStackTrace();
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            });
        });
    }
    /**
     * Asks for confirmation before leaving; only Ok runs the default back handling, and Cancel
     * leaves the screen as it is.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Stock OutWord"); alert.setMessage("Are you want to close app");
        alert.setPositiveButton("Ok", (dialogInterface, i) -> { super.onBackPressed(); });
        alert.setNegativeButton("Cancel", (dialogInterface, i) -> {});
        alert.show();
    }

    /**
     * Handles up navigation, the Box action that groups unboxed items, and the Transfer action
     * that posts all boxes. The superclass result is returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home: finish(); break;
            // Puts every unboxed item into one new box: each one gets status true and the same set
            // number, and the group is stored in hashMap.
            case R.id.Outword_box:
                if (arrayList.size() > 0){
                    ArrayList<Plans> tempArrayList = new ArrayList<>();
                    double d =  Math.random() ;
                    // Math.random() is in [0, 1). With max 10 and min 0 it is scaled by 11 and
                    // truncated, so the set number is 0 to 10; for example d = 0.62 gives 6.82,
                    // which becomes 6.
                    int setNumber = (int) (d * (max - min +1) + min);
                    for (int i = 0; i < arrayList.size(); i++) {
                        Plans plans = arrayList.get(i);
                        // Items that are already boxed are skipped, so an item is never in two
                        // boxes made by this action.
                        if (!plans.getStatus()){
                            plans.setStatus(true);
                            plans.setSetNumber(setNumber);
                            Log.e("Random Number :" ,String.valueOf(setNumber));
                            tempArrayList.add(plans);
                        }
                    }
                    // The adapter shows the same Plans objects, so refreshing it is enough to show
                    // their new status.
                    planDetailsAdapter.notifyDataSetChanged();
                    
                    // The box is stored under the key after the largest one in use: an empty map
                    // gives key 0, and a map holding keys 0 and 1 gives key 2, as does one left
                    // with key 1 alone after box 0 was deleted. If every item was already boxed,
                    // an empty list is still stored as a new box.
                    if (hashMap.size() > 0){
                        hashMap.put(Collections.max(hashMap.keySet()) + 1 , tempArrayList);
                    }else {
                        hashMap.put(0 ,tempArrayList);
                    }
                }
                // Runs even when arrayList is empty; afterwards Box is hidden and Transfer is
                // shown.
                setUpdateUI();
                menu.findItem(R.id.Outword_box).setVisible(false);
                menu.findItem(R.id.Outword_tfs).setVisible(true);

                break;
            // Sends every box to the stock-transfer endpoint. Only hashMap's contents go out;
            // unboxed items in arrayList are not sent.
            case R.id.Outword_tfs:
                if (Constants.isNetworkAvailable(this)){
                    // Both actions are hidden before the request is queued; every outcome but
                    // success shows Transfer again, so the boxes can be sent once more.
                    menu.findItem(R.id.Outword_box).setVisible(false);
                    menu.findItem(R.id.Outword_tfs).setVisible(false);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("from_location",preferenceManager.getStoreId());
                        // The destination is the location id picked in the location spinner; the
                        // source is the logged-in store's id.
                        json.put("to_location",String.valueOf(location_Id));
                        JSONArray jsonArray = new JSONArray();
                        // Each map entry becomes one inner JSON array, giving an array of arrays.
                        // The order of boxes is HashMap's iteration order, which the map does not
                        // define.
                        for (Map.Entry<Integer ,ArrayList<Plans>> entry : hashMap.entrySet()){
                            ArrayList<Plans> plans =entry.getValue();
                            JSONArray jsonArray1=new JSONArray();
                            for (Plans plans1 : plans){
                                JSONObject object = new JSONObject();
                                try {
                                    object.put("barcode",plans1.Barcode);
                                    // Each line is sent with the qty it was checked with.
                                    object.put("quantity",plans1.Qty);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                jsonArray1.put(object);
                            }
                            jsonArray.put(jsonArray1);
                        }
                        // Final shape:
                        // {"from_location":store,"to_location":loc,"boxes":[[{"barcode":..,"quantity":qty},..],..],"stock_point_id":..,"return_to_vendor":false}.
                        json.put("boxes",jsonArray);
                        json.put("stock_point_id",Store_Point_Id);
                        json.put("return_to_vendor",false);

                        RequestBody body = RequestBody.create(Constants.JSON,json.toString());
                        OkHttpClient client = new OkHttpClient();
                        client.setConnectTimeout(250, TimeUnit.SECONDS);
                        client.setReadTimeout(250,TimeUnit.SECONDS);
                        client.setWriteTimeout(250,TimeUnit.SECONDS);
                        // Authenticated with the token and store id headers from
                        // preferenceManager, as are all lookups except login.
                        Request request = new Request.Builder()
                                .url(Constants.StockTransfer)
                                .post(body)
                                .addHeader(Constants.Type, Constants.App_json)
                                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                                .addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId())
                                .build();
                        client.newCall(request).enqueue(new Callback() {
                            @Override
                            public void onFailure(Request request, IOException e) {
                                // On a transport failure the exception message is shown as a toast
                                // and any progress dialog is dismissed; the lists are kept, so the
                                // boxes remain for another Transfer.
                                StockOutWordActivity.this.runOnUiThread(() -> {
                                    Constants.getToast(StockOutWordActivity.this, e.getMessage());
                                    Constants.ProgressDialogDismiss();
                                    menu.findItem(R.id.Outword_tfs).setVisible(true);
                                });
                            }

                            @SuppressLint("NotifyDataSetChanged")
                            @Override
                            public void onResponse(Response response) throws IOException {
                                try {
                                    Constants.ProgressDialogDismiss();
                                    // The body is read on OkHttp's callback thread and then parsed
                                    // on the main thread, because only the main thread may change
                                    // views and the adapter.
                                    String responseBody = response.body().string();
                                    Log.e("Upload Barcode" , responseBody);
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(() -> {
                                        menu.findItem(R.id.Outword_tfs).setVisible(true);
                                        try {
                                            JSONObject object = new JSONObject(responseBody);
                                            // Only HTTP 200 with a success key is acted on; any
                                            // other status or a missing key is dropped without a
                                            // message, and a body that is no JSON is shown as is.
                                            if (response.code() == 200) {
                                                if (object.has(StockOutWordActivity.this.getResources().getString(R.string.success))) {
                                                    if (object.getInt(StockOutWordActivity.this.getResources().getString(R.string.success)) == 1) {
                                                        menu.findItem(R.id.Outword_tfs).setVisible(false);
                                                        menu.findItem(R.id.Outword_box).setVisible(false);
                                                        barcode.requestFocus();
                                                        StockOutWordActivity.this.runOnUiThread(() -> {
                                                            try {
                                                                getShowDialog(object.getString("msg"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        });
                                                        // On success 1 the scan list and all boxes are
                                                        // emptied and the three labels are reset to zero,
                                                        // ready for a new transfer.
                                                        hashMap.clear(); arrayList.clear(); planDetailsAdapter.notifyDataSetChanged();
                                                        total_boxes.setText("Total Boxes : 0"); total_lines.setText("Total Lines : 0");
                                                        total_qty.setText("Total Qty : 0");
                                                    } else if (object.getInt(StockOutWordActivity.this.getResources().getString(R.string.success)) == 3) {
                                                        StockOutWordActivity.this.runOnUiThread(() -> {
                                                            try {
                                                                Constants.getToast(StockOutWordActivity.this, object.getString(StockOutWordActivity.this.getResources().getString(R.string.msg)));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        });
                                                    } else {
                                                        Constants.getToast(StockOutWordActivity.this, object.getString(StockOutWordActivity.this.getResources().getString(R.string.msg)));
                                                    }
                                                }
                                            }
                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                            Constants.getToast(StockOutWordActivity.this, responseBody);
                                        }
                                    });
                                }catch (NullPointerException io){
                                    io.printStackTrace();
                                } finally {
                                    // Runs after the main-thread task has been posted, not after
                                    // it has run; the body string was already read into memory
                                    // above.
                                    response.body().close();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    Constants.getToast(StockOutWordActivity.this, getResources().getString(R.string.connection));
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a server message in the shared dialog layout; only its OK button closes it.
     */
    public void getShowDialog(String msg){
        Dialog dialog = new Dialog(StockOutWordActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_dialog);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView message = dialog.findViewById(R.id.message);
        Button ok = dialog.findViewById(R.id.ok);
        message.setText(msg);
        ok.setOnClickListener(view -> dialog.dismiss());
    }

    /*....... State Location API Start .......*/
    
    public void getCall() {
        // Loads the states for the first spinner with an authenticated GET.
        OkHttpClient client  = new OkHttpClient();
        client.setConnectTimeout(240 , TimeUnit.SECONDS);
        client.setReadTimeout(240 , TimeUnit.SECONDS);
        client.setWriteTimeout(240 , TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.ToState)
                .addHeader(Constants.Type ,Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                // A failure caused by UnknownHostException is silent; any other cause is shown as
                // a toast with the exception message.
                if (e.getCause()==null || !(e.getCause() instanceof UnknownHostException)) {
                    runOnUiThread(() -> Constants.getToast(StockOutWordActivity.this,  e.getMessage()));
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                String Response = response.body().string();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject obj = new JSONObject(Response);
                                // The list is rebuilt whenever a success key is present,
                                // placeholder first, so "Select" sits at position 0 even when the
                                // server sends no rows.
                                if (obj.has(getResources().getString(R.string.success))){
                                    stateArrayList.clear();
                                    State state = new State();
                                    state.setState_Id(0);
                                    state.setState_Name("Select");
                                    stateArrayList.add(state);
                                    // Only success 1 adds rows and sets the spinner adapter;
                                    // setting it selects position 0 and reaches onItemSelected
                                    // with the placeholder.
                                    if (obj.getInt(getResources().getString(R.string.success)) == 1){
                                        Log.e("Response =====>" , obj.toString());
                                        JSONArray jsonArray = obj.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            State state1 = new State();
                                            state1.setState_Id(jsonObject.getInt("state_id"));
                                            state1.setState_Name(jsonObject.getString("state_name"));
                                            stateArrayList.add(state1);
                                        }
                                        ArrayAdapter<State> stateArrayAdapter = new ArrayAdapter<>(StockOutWordActivity.this, android.R.layout.simple_list_item_1, stateArrayList);
                                        state_spinner.setAdapter(stateArrayAdapter);
                                    }else if (obj.getInt(getResources().getString(R.string.success)) == 3){
                                        runOnUiThread(()->{
                                            try {
                                                Login.logout(StockOutWordActivity.this);
                                                Constants.getToast(StockOutWordActivity.this, obj.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(()->{
                                            try {
                                                Constants.getToast(StockOutWordActivity.this, obj.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For a status other than 200 the raw response body itself is shown as
                            // the toast text.
                            runOnUiThread(()-> Constants.getToast(StockOutWordActivity.this, Response));
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally {
                    response.body().close();
                }
            }
        });
    }

    /*....... Upload Barcode Data API Start .......*/

    public void UploadBarcode(String Barcode , String qty , int Id){
        // Sends a scanned barcode with its quantity and stock point id for checking. Only when the
        // server accepts it is the item added to arrayList as a new unboxed Plans, so rejected
        // scans never enter the list.
        JSONObject object = new JSONObject();
        try {
            // Below API 19 nothing is added to the object, and an empty JSON object is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                object.put(getResources().getString(R.string.barcode_upload), Barcode);
                object.put(getResources().getString(R.string.quantity_upload), qty);
                // Store_Point_Id is filled by getStorePointId after a location is chosen, so it
                // holds the latest stock point returned by that lookup.
                object.put(getResources().getString(R.string.stock_point) , Store_Point_Id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Upload Barcode" ,object.toString());
        RequestBody body = RequestBody.create(Constants.JSON,object.toString());
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(250, TimeUnit.SECONDS);
        client.setReadTimeout(250,TimeUnit.SECONDS);
        client.setWriteTimeout(250,TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.CheckBarcodeQty)
                .post(body)
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                StockOutWordActivity.this.runOnUiThread(() -> {
                    Constants.getToast(StockOutWordActivity.this, e.getMessage());
                    Constants.ProgressDialogDismiss();
                });
            }
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    Constants.ProgressDialogDismiss();
                    String responseBody = response.body().string();
                    Log.e("Upload Barcode" , responseBody);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {
                            JSONObject object = new JSONObject(responseBody);
                            if (response.code() == 200) {
                                if (object.has(StockOutWordActivity.this.getResources().getString(R.string.success))) {
                                    // Success 1 accepts the scan: Transfer is hidden and Box is
                                    // shown, because there is now at least one unboxed item.
                                    if (object.getInt(StockOutWordActivity.this.getResources().getString(R.string.success)) == 1) {
                                        menu.findItem(R.id.Outword_tfs).setVisible(false);
                                        menu.findItem(R.id.Outword_box).setVisible(true);
                                        barcode.requestFocus();
                                        Plans plans = new Plans();
                                        plans.setQty(qty);
                                        plans.setPlanId(Store_Point_Id);
                                        plans.setBarcode(Barcode);
                                        // New items always start unboxed with set number 0; the
                                        // Box action later sets both.
                                        plans.setStatus(false);
                                        plans.setSetNumber(0);
                                        // Both branches give size + 1: the first item gets column
                                        // id 1, and a list of 4 gives the fifth item id 5.
                                        if (arrayList.size() > 0) {
                                            plans.setColumnId(arrayList.size() + 1);
                                        } else {
                                            plans.setColumnId(1);
                                        }
                                        arrayList.add(plans);
                                        // Totals are refreshed before sorting; the counts do not
                                        // depend on order. The sort then reorders arrayList with
                                        // the comparator from Plans.getSortById.
                                        setUpdateUI();
                                        Collections.sort(arrayList, Plans.getSortById());
                                        if (arrayList.size() > 0) {
                                            StockOutWordActivity.this.runOnUiThread(() -> {
                                                // A new adapter and layout manager are set on every
                                                // accepted scan, so the list shown always matches
                                                // the freshly sorted arrayList.
                                                planDetailsAdapter = new PlanDetailsAdapter(StockOutWordActivity.this,arrayList);
                                                stockOutWord_recyclerView.setLayoutManager(new LinearLayoutManager(StockOutWordActivity.this));
                                                stockOutWord_recyclerView.setAdapter(planDetailsAdapter);
                                            });
                                        }
                                    } else if (object.getInt(StockOutWordActivity.this.getResources().getString(R.string.success)) == 3) {
                                        StockOutWordActivity.this.runOnUiThread(() -> {
                                            try {
                                                Constants.getToast(StockOutWordActivity.this, object.getString(StockOutWordActivity.this.getResources().getString(R.string.msg)));
                                                showLoginDialog();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    } else {
                                        // Other success codes only show the server's message; the
                                        // item is not added.
                                        Constants.getToast(StockOutWordActivity.this, object.getString(StockOutWordActivity.this.getResources().getString(R.string.msg)));
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    });
                }catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    response.body().close();
                }
            }
        });
    }

    /*....... Login AGain API Start .......*/

    public void showLoginDialog() {
        // Shows a non-cancelable re-login dialog with the stored user id filled in; it stays open
        // until doLogin's callback dismisses it after success.
        // A second expired reply finds the form already open and leaves it as it is.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new Dialog(StockOutWordActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_session);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        TextView userId = dialog.findViewById(R.id.relogin_userid);
        TextView pass = dialog.findViewById(R.id.relogin_pass);
        Button reLogin = dialog.findViewById(R.id.relogin_submit);
        userId.setText(preferenceManager.getUserId());
        reLogin.setOnClickListener(view -> {
            if (Constants.isNetworkAvailable(this)) {
                // An empty password is refused with a toast and no request is sent.
                if (TextUtils.isEmpty(pass.getText().toString())) {
                    Constants.getToast(StockOutWordActivity.this, getResources().getString(R.string.enterPassword));
                } else {
                    // Only the SHA-256 hash of the typed password is passed on, and the user id
                    // comes from preferences, not from the dialog text.
                    doLogin(preferenceManager.getUserId(), Constants.getSHA256(pass.getText().toString()));
                    Constants.ProgressDialogShow(this);
                }
            } else {
                Constants.getToast(StockOutWordActivity.this,getResources().getString(R.string.connection));
            }
        });
    }

    public void doLogin(String userId, String pass){
        // Posts the login fields and, on success 1, saves the new user id, token, store id and
        // prefix and marks the user as logged in.
        JSONObject object = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                object.put(getResources().getString(R.string.empid), userId);
                object.put(getResources().getString(R.string.password), pass);
                object.put(getResources().getString(R.string.storeid), preferenceManager.getStoreId());
                object.put(getResources().getString(R.string.dongle), false);
                object.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(Constants.JSON, object.toString());
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(100, TimeUnit.SECONDS);
        client.setReadTimeout(100, TimeUnit.SECONDS);
        client.setWriteTimeout(100, TimeUnit.SECONDS);
        // This is the only request here built without the token and store id headers.
        Request request = new Request.Builder()
                .url(Constants.Login)
                .post(body)
                .addHeader(Constants.Type, Constants.App_json)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Failures only go to the log, with none for UnknownHostException; the dialog
                // stays open so the user can try again.
                if (e.getCause()==null || !(e.getCause() instanceof UnknownHostException)) {
                    Log.e("error ====>", e.getMessage());
                }
                Constants.ProgressDialogDismiss();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                String Response = response.body().string();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject obj = new JSONObject(Response);
                                if (obj.has(getResources().getString(R.string.success))) {
                                    // Every later request reads its headers from preferenceManager
                                    // when it is built, so the token saved here applies to every
                                    // later call.
                                    if (obj.getInt(getResources().getString(R.string.success)) == 1) {
                                        JSONObject data = obj.getJSONObject(getResources().getString(R.string.data));
                                        preferenceManager.setUserId(data.getString(getResources().getString(R.string.empid)));
                                        preferenceManager.setCustToken(data.getString(getResources().getString(R.string.usertoken)));
                                        preferenceManager.setStoreId(data.getString(getResources().getString(R.string.storeid)));
                                        preferenceManager.setPrefix(data.getString(getResources().getString(R.string.prefix)));
                                        preferenceManager.setLogged(true);
                                        // Uses the dialog field set by showLoginDialog, so this
                                        // assumes showLoginDialog ran first.
                                        dialog.dismiss();
                                    } else {
                                        // Any success value other than 1 shows the server's
                                        // message and leaves the dialog open.
                                        Constants.getToast(StockOutWordActivity.this, obj.getString(StockOutWordActivity.this.getResources().getString(R.string.msg)));
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            } catch (NullPointerException np){
                                np.printStackTrace();
                            }
                        } else {
                            // A status other than 200 shows the raw body as the toast text.
                            Constants.getToast(StockOutWordActivity.this, Response);
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally {
                    response.body().close();
                }
            }
        });
    }

    /*...... Delete Barcode Data Start .........*/

    @SuppressLint("NotifyDataSetChanged")
    public void DeleteBarcode(Plans removed , int position , ArrayList<Plans> plansList){
        // Removes one scanned item at position from arrayList and from any box holding its
        // barcode, then updates the labels and menu. The menu is set first from the list as it was
        // before the removal.
        int k=0 ;
        // k counts the unboxed items seen so far. For [unboxed, unboxed, boxed], the first gives
        // Box hidden (k 0→1), the second Box shown (k 1→2), and the boxed one Transfer hidden
        // because k is 2; the last matching item decides each action.
        for (int i = 0; i < arrayList.size(); i++) {
            Plans plans = arrayList.get(i);
            if (plans.getStatus()){
                if (k>1){
                    menu.findItem(R.id.Outword_tfs).setVisible(false);
                }else {
                    menu.findItem(R.id.Outword_tfs).setVisible(true);
                }
            }else {
                if (k > 0) {
                    menu.findItem(R.id.Outword_box).setVisible(true);
                } else {
                    menu.findItem(R.id.Outword_box).setVisible(false);
                }
                k++;
            }
        }
        // Removal uses the position given by the caller, not the removed object, so position must
        // index arrayList as it is now.
        arrayList.remove(position);
        planDetailsAdapter.notifyDataSetChanged();
        // While items remain, qty and lines are recomputed as in setUpdateUI, and the boxes are
        // cleaned below.
        if (arrayList.size() > 0){
            ArrayList<Integer> tempArrayList = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                Plans plans = arrayList.get(i);
                if (!plans.getStatus()){
                    tempArrayList.add(1);
                }
            }
            runOnUiThread(() -> {
                total_qty.setText("Total Qty :" +arrayList.size());
                total_lines.setText("Total Lines :" +tempArrayList.size());
            });

            
            // Boxes are matched by barcode ignoring case, not by object. A one-item box with a
            // match is dropped from the map; in a larger box only the matching entries are
            // removed.
            synchronized (hashMap) {
                try {
                    for (int key : hashMap.keySet()) {
                        ArrayList<Plans> value = hashMap.get(key);
                        if (value.size() == 1) {
                            Plans plans = value.get(0);
                            if (plans.getBarcode().equalsIgnoreCase(removed.Barcode)) {
                                hashMap.remove(key);
                            }
                        } else if (value.size() > 1) {
                            for (Plans plans1 : value) {
                                if (plans1.getBarcode().equalsIgnoreCase(removed.Barcode)) {
                                    value.remove(plans1);
                                }
                            }
                        }
                    }
                }catch (ConcurrentModificationException ce){
                    ce.getMessage();
                }
            }
            // The boxes label is refreshed whenever items remain, even if no box changed.
            runOnUiThread(() -> total_boxes.setText("Total Boxes :" +hashMap.size()));
        }else {
            // When the last item is removed, all labels go to zero, every box is discarded and
            // both actions are hidden.
            runOnUiThread(() -> {
                total_qty.setText("Total Qty :  0");
                total_lines.setText("Total Lines : 0");
                total_boxes.setText("Total Boxes : 0");
                hashMap.clear();
                menu.findItem(R.id.Outword_box).setVisible(false);
                menu.findItem(R.id.Outword_tfs).setVisible(false);
            });
        }
        // Shows the boxes count again when boxes remain and the caller's plansList is not empty.
        if (hashMap.size() > 0 && plansList.size() > 0){
            runOnUiThread(() -> total_boxes.setText("Total Boxes :" +hashMap.size()));
        }
    }

    /**
     * Keeps the menu reference for later toggling and starts with both actions hidden; Box first
     * appears after an accepted scan.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu myMenu) {
        getMenuInflater().inflate(R.menu.menu_item, myMenu);
        menu = myMenu;
        myMenu.findItem(R.id.Outword_tfs).setVisible(false);
        menu.findItem(R.id.Outword_box).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs the chained lookups: a state loads formats, a format loads locations, and a location
     * loads the stock point id. The unit spinner only sets qty.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()){
           
            case R.id.state_spinner:
                // Position i indexes the backing list directly, since each adapter is built from
                // that list with the placeholder at 0.
                State state = stateArrayList.get(i);
                // state_Id is set even for the placeholder, so choosing "Select" again sets it to
                // 0 and blocks scanning.
                state_Id = stateArrayList.get(i).state_Id;
                Log.e("Id ====>" ,state.state_Name);

                // The placeholder is recognised by its name, compared ignoring case, not by its
                // id.
                if (!state.getState_Name().equalsIgnoreCase("Select")){
                    getFormatAPI(state_Id);
                }

                break;

            case R.id.format_spinner:
                Format format = formatArrayList.get(i);
                format_Id = formatArrayList.get(i).pos_store_format_id;
                Log.e("Format ====>" , String.valueOf(format.pos_store_format_id));
                if (!format.getStore_format().equalsIgnoreCase("Select")){
                    // Locations depend on both choices, so the current state_Id is sent with the
                    // new format id.
                    getStateFormatAPI (state_Id , format_Id);
                }
                break;

            case R.id.location_spinner:
                StoreFormat storeFormat = storeFormatArrayList.get(i);
                if (!storeFormat.getStore_name().equalsIgnoreCase("Select")){
                    // location_Id is updated only for a real location. The stock point lookup then
                    // uses the store id from preferences, not the chosen location.
                    location_Id = storeFormat.Id;
                    getStorePointId(preferenceManager.getStoreId());
                }else {
                    // Choosing the placeholder leaves the previous location_Id and shows a
                    // reminder instead.
                    runOnUiThread(() -> Constants.getToast(StockOutWordActivity.this , "Please Select Location Name"));
                }
                break;
            
            case R.id.uom:
                uomText = uom_spinner.getSelectedItem().toString();
                // Matched ignoring case, so "Units" fixes qty at 1 and disables the field;
                // "Meters" clears it for manual entry.
                if (uomText.equalsIgnoreCase("units")){
                    qty.setEnabled(false);
                    qty.setText("1");
                }else {
                    qty.setText("");
                    qty.setEnabled(true);
                }
        }
    }

    /**
     * Store_Point_Id is null until getStorePointId succeeds, and then it is sent with every
     * barcode check and transfer.
     */
    String Store_Point_Id ;

    /**
     * Fetches the stock point id for the given store with an authenticated GET, appending the id
     * to the endpoint path.
     */
    public void getStorePointId(String  storeId){
        OkHttpClient client  = new OkHttpClient();
        client.setConnectTimeout(240 , TimeUnit.SECONDS);
        client.setReadTimeout(240 , TimeUnit.SECONDS);
        client.setWriteTimeout(240 , TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.StockPointId +storeId)
                .addHeader(Constants.Type ,Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                if (e.getCause()==null || !(e.getCause() instanceof UnknownHostException)) {
                    runOnUiThread(() -> Constants.getToast(StockOutWordActivity.this,  e.getMessage()));
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                String Response = response.body().string();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject(Response);
                                // The id is replaced only when the reply has a data field;
                                // otherwise the previous value is kept and no message is shown.
                                if (jsonObject.has("data")){
                                    Store_Point_Id = jsonObject.getString("data");
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        } else {
                            // A status other than 200 shows the raw body as the toast text.
                            runOnUiThread(()-> Constants.getToast(StockOutWordActivity.this, Response));
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally {
                    response.body().close();
                }
            }
        });
    }

    /*........ Third Api Start Format Wise ...............*/
    public void getStateFormatAPI(int state_id , int format_id){
        // Loads the locations for a state and format pair; the URL ends in state/format, for
        // example .../12/3 for state 12 and format 3.
        OkHttpClient client  = new OkHttpClient();
        client.setConnectTimeout(240 , TimeUnit.SECONDS);
        client.setReadTimeout(240 , TimeUnit.SECONDS);
        client.setWriteTimeout(240 , TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.ToStoreFormat +state_id +"/" +format_id)
                .addHeader(Constants.Type ,Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                if (e.getCause()==null || !(e.getCause() instanceof UnknownHostException)) {
                    runOnUiThread(() -> Constants.getToast(StockOutWordActivity.this,  e.getMessage()));
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                String Response = response.body().string();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject obj = new JSONObject(Response);
                                if (obj.has(getResources().getString(R.string.success))){
                                    // Rebuilt with the "Select" placeholder at index 0 whenever a
                                    // success key is present, as for states.
                                    storeFormatArrayList.clear();
                                    StoreFormat storeFormat = new StoreFormat();
                                    storeFormat.setId(0);
                                    storeFormat.setStore_name("Select");
                                    storeFormatArrayList.add(storeFormat);
                                    // Rows are read from the "id" and "store_name" fields; setting
                                    // the adapter reaches onItemSelected with the placeholder.
                                    if (obj.getInt(getResources().getString(R.string.success)) == 1){
                                        Log.e("Response =====>" , obj.toString());
                                        JSONArray jsonArray = obj.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            StoreFormat storeFormat1 = new StoreFormat();
                                            storeFormat1.setId(jsonObject.getInt("id"));
                                            storeFormat1.setStore_name(jsonObject.getString("store_name"));
                                            storeFormatArrayList.add(storeFormat1);
                                        }
                                        ArrayAdapter<StoreFormat> locationArrayAdapter = new ArrayAdapter<>(StockOutWordActivity.this, android.R.layout.simple_list_item_1, storeFormatArrayList);
                                        location_spinner.setAdapter(locationArrayAdapter);
                                    }else if (obj.getInt(getResources().getString(R.string.success)) == 3){
                                        runOnUiThread(()->{
                                            try {
                                                Login.logout(StockOutWordActivity.this);
                                                Constants.getToast(StockOutWordActivity.this, obj.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(()->{
                                            try {
                                                Constants.getToast(StockOutWordActivity.this, obj.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(()-> Constants.getToast(StockOutWordActivity.this, Response));
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally {
                    response.body().close();
                }
            }
        });
    }

    /*....... Second APi Start State Wise .........*/

    public void getFormatAPI(int state_id){
        // Loads the store formats for a state, appending the state id to the endpoint path.
        OkHttpClient client  = new OkHttpClient();
        client.setConnectTimeout(240 , TimeUnit.SECONDS);
        client.setReadTimeout(240 , TimeUnit.SECONDS);
        client.setWriteTimeout(240 , TimeUnit.SECONDS);
        Request request = new Request.Builder()
                .url(Constants.ToFormat +state_id)
                .addHeader(Constants.Type ,Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken), preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                if (e.getCause()==null || !(e.getCause() instanceof UnknownHostException)) {
                    runOnUiThread(() -> Constants.getToast(StockOutWordActivity.this,  e.getMessage()));
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                String Response = response.body().string();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject obj = new JSONObject(Response);
                                if (obj.has(getResources().getString(R.string.success))){
                                    // Rebuilt with the placeholder first, so format position 0
                                    // means no format chosen.
                                    formatArrayList.clear();
                                    Format format = new Format();
                                    format.setPos_store_format_id(0);
                                    format.setStore_format("Select");
                                    formatArrayList.add(format);
                                    // Rows come from "pos_store_format_id" and "store_format"; the
                                    // new adapter makes the format spinner report position 0.
                                    if (obj.getInt(getResources().getString(R.string.success)) == 1){
                                        JSONArray jsonArray = obj.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Format format1 = new Format();
                                            format1.setPos_store_format_id(jsonObject.getInt("pos_store_format_id"));
                                            format1.setStore_format(jsonObject.getString("store_format"));
                                            formatArrayList.add(format1);
                                        }
                                        ArrayAdapter<Format> formatArrayAdapter = new ArrayAdapter<>(StockOutWordActivity.this, android.R.layout.simple_list_item_1, formatArrayList);
                                        format_spinner.setAdapter(formatArrayAdapter);
                                    }else if (obj.getInt(getResources().getString(R.string.success)) == 3){
                                        runOnUiThread(()->{
                                            try {
                                                Login.logout(StockOutWordActivity.this);
                                                Constants.getToast(StockOutWordActivity.this, obj.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }else {
                                        runOnUiThread(()->{
                                            try {
                                                Constants.getToast(StockOutWordActivity.this, obj.getString("msg"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            runOnUiThread(()-> Constants.getToast(StockOutWordActivity.this, Response));
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally {
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {}
    
    public void setUpdateUI(){
        // Empty collections leave the labels unchanged, so callers that empty them reset the
        // labels themselves.
        if (arrayList.size() > 0){
            total_qty.setText("Total Qty :" + arrayList.size());
            ArrayList<Integer> tempArrayList = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                Plans plans = arrayList.get(i);
                if (!plans.getStatus()){
                    tempArrayList.add(1);
                }
            }
            total_lines.setText("Total Lines :" + tempArrayList.size());
        }
        if (hashMap.size() > 0) {
            total_boxes.setText("Total Boxes :" + hashMap.size());
        }
    }
    
    /**
     * Treats a newline in the barcode field as the end of a scan and starts the duplicate check or
     * the server check.
     */
    public class Checked implements TextWatcher {
        
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                // Both the field text and the changed text must be non-empty, so clearing the
                // field after a scan does not start another scan.
                if (!TextUtils.isEmpty(barcode.getText().toString())) {
                    if (charSequence.toString().length() > 0) {
                        // Nothing happens until a newline arrives; partial input just builds up in
                        // the field.
                        if (charSequence.toString().contains("\n")) {
                            if (Constants.isNetworkAvailable(StockOutWordActivity.this)){
                                // The newline is stripped before comparing. A barcode already in
                                // arrayList triggers the beep dialog and returns, with no request
                                // sent.
                                if(arrayList.size()>0 && Constants.Existing(arrayList ,barcode.getText().toString().replace("\n", "") )) {
                                    try {
                                        getNotification();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }else {
                                    // A state must be chosen first; otherwise a toast appears and
                                    // the field is cleared for the next scan.
                                    if (state_Id != 0){
                                        // The request is queued before the progress dialog is
                                        // shown; the response and failure callbacks dismiss it.
                                        // Clearing the field then readies it for the next scan.
                                        UploadBarcode(barcode.getText().toString().replace("\n", ""),qty.getText().toString(),location_Id);
                                        Constants.ProgressDialogShow(StockOutWordActivity.this);
                                        barcode.setText("");
                                    }else {
                                        Constants.getToast(StockOutWordActivity.this ,"Please Select StateId");
                                        barcode.setText("");
                                    }
                                }
                            }else {
                                Constants.getToast(StockOutWordActivity.this,getResources().getString(R.string.connection));
                            }
                        }
                    }
                }
            } catch (NullPointerException jo){
                jo.getMessage();
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Bounds for the Box action's random set number, which falls between min and max inclusive.
     */
    int max=10 , min=0 ;
}
