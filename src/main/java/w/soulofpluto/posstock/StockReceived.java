/*
 * Receives a stock transfer. It takes the transfer number from the launching Intent, loads the
 * transfer's barcode lines from the server, lets a scanner mark lines as received, and posts the
 * result back. Loading is a chain of asynchronous OkHttp calls: PostRequest turns the number into
 * Tfs_Id, getTFSBoxDetails turns that into Box_Id, and GetTFSBoxDetailsByBarcode fills
 * boxInfoArrayList and the totals labels. The Checked watcher on the scan field then edits that
 * list and the static totals in place, and the button sends Tfs_Id, Box_Id and the list through
 * FinalRequest. Each reply is read on OkHttp's worker thread and handled on the main looper, and a
 * success code of 3 leads to Login.logout.
 */
package w.soulofpluto.posstock;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockReceived extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created only when box details arrive. The scan handler calls it only once boxInfoArrayList
     * is non-empty, and the list is filled in the same block that sets this adapter.
     */
    StockReceivedAdapter adapter;
    RecyclerView StockReceived_recyclerView;
    EditText tfSid;
    /**
     * Response holds the raw body of the latest PostRequest or FinalRequest reply, and the posted
     * UI blocks read it from this field. value holds the transfer number from the Intent and is
     * reused by getCall on every reload.
     */
    String Response,value;
    Toolbar StockReceived_toolbar;
    /**
     * Running totals for the loaded transfer. They are static, so every instance of this activity
     * shares them. Each box-details load overwrites them, and each accepted scan moves them by
     * one.
     */
    static int  transferredTotal,pendingTotal,receivedTotal;
    /**
     * Server id of the transfer, set from PostRequest's reply. getTFSBoxDetails needs it, and so
     * does the final submission.
     */
    String Tfs_Id;
    PreferenceManager preferenceManager;
    TextView tfs_Number,transfer_qty,pending_qty,received_qty;
    /**
     * Id of the single box returned by getTFSBoxDetails, sent with the final submission.
     */
    String Box_Id;
    Button stock_received;
    /**
     * One entry per barcode line. A status of false means the line has not been scanned since the
     * last load, and true means the scan handler accepted it.
     */
    ArrayList<BoxInfo> boxInfoArrayList;

    /**
     * Entry point for other screens. It passes the transfer number under the "key" extra, which
     * onCreate needs before it loads anything.
     */
    static void startData(Context context, String number) {
        Intent it = new Intent(context, StockReceived.class);
        it.putExtra("key",number);
        context.startActivity(it);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock_received);
        tfSid = findViewById(R.id.tfsid);
        tfs_Number = findViewById(R.id.tfs_Number);
        StockReceived_recyclerView = findViewById(R.id.stockReceived_recylerView);
        StockReceived_toolbar = findViewById(R.id.stockReceived_toolbar);
        transfer_qty = findViewById(R.id.transfer_qty);
        pending_qty = findViewById(R.id.pending_qty);
        received_qty = findViewById(R.id.received_qty);
        stock_received = findViewById(R.id.stock_received);
        preferenceManager = new PreferenceManager(this);
        boxInfoArrayList = new ArrayList<>();



        // Every edit of the scan field goes through Checked, including the programmatic clears
        // done elsewhere; an empty text only refocuses the field.
        tfSid.addTextChangedListener(new Checked());

        stock_received.setOnClickListener(this);
        try {

            // Without the "key" extra the screen stays bare, with no toolbar title, no up button
            // and no request.
            if(getIntent().getStringExtra("key") != null){
                value = getIntent().getStringExtra("key");
                setSupportActionBar(StockReceived_toolbar);
                getSupportActionBar().setTitle(getResources().getString(R.string.stock_received) +" | "+value);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                // Network is checked here and again inside getCall, and each check uses its own
                // message string.
                if (Constants.isNetworkAvailable(this))
                    getCall();
                else runOnUiThread(() -> Constants.getToast(this,getResources().getString(R.string.connection)));

            }
        }catch (NullPointerException np){
            np.printStackTrace();
        }
    }

    /**
     * Starts or restarts the load chain for the transfer number in value. FinalRequest also calls
     * it after a partial receipt, and the list is cleared and rebuilt when the box details come
     * back.
     */
    void getCall(){
        if (Constants.isNetworkAvailable(this)) {
        PostRequest(value);
        Log.e("Perform1 ========>", value); }
        else Constants.getToast(this,getResources().getString(R.string.nonetwork));
    }



    @Override
    protected void onStart() {
        super.onStart();


    }

    /**
     * The home (up) arrow closes the activity, and other items fall through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
                default:
                    break;

        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Submits the scanned lines when the receive button is pressed; this listener handles no other
     * view.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.stock_received:
                // Collection streams exist on Android only from API 24 (N), so on older versions
                // the button does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The submit has two gates: the number after the colon in the Received label
                    // must not be "0", and at least one line must have status true. Both label
                    // formats split cleanly at ':'. "Received :5" from loading and "Received : 5"
                    // after a scan both trim to "5". With a loaded received total of 0 and no
                    // scans, the scan prompt is shown instead.
                    if(!received_qty.getText().toString().split(":")[1].trim().equalsIgnoreCase("0")
                            && boxInfoArrayList.stream().map(BoxInfo::getStatus).anyMatch(Boolean.TRUE::equals)){
                        try {
                            if (Constants.isNetworkAvailable(this)){
                                Constants.ProgressDialogShow(this);
                                // The progress dialog shown here is dismissed in both FinalRequest
                                // callbacks.
                                FinalRequest(Constants.JsonFormatData(Tfs_Id,Box_Id,boxInfoArrayList,preferenceManager.getStoreId()));}
                            else runOnUiThread(() -> Constants.getToast(this,getResources().getString(R.string.connection)));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }}
                    else Constants.getToast(this,"Please Scan AtLeast one Barcode");
                }

                break;
        }
    }
    /**
     * Posts the prepared JSON to the StockReceiving endpoint with the same token and store headers
     * as the loading calls. On success code 1 the activity closes only when msg equals "TFS
     * Received Successfully", ignoring case. Any other message is shown and the whole transfer is
     * reloaded through getCall.
     */
    public  void FinalRequest(String res ){
        RequestBody body = RequestBody.create(Constants.JSON,res);
        OkHttpClient client = new OkHttpClient();
        // Every request method builds its own client with 240-second connect, read and write
        // timeouts.
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        Request request = new Request.Builder().
                url(Constants.StockReceiving).
                post(body).
                addHeader(Constants.Type, Constants.App_json).
                addHeader(getResources().getString(R.string.accesstoken),preferenceManager.getCustToken()).
                addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId()).
                build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                // When the failure's cause is an UnknownHostException no message is shown; any
                // other failure shows the exception's message.
                if((e.getCause() == null) || !(e.getCause() instanceof UnknownHostException)) {
                    runOnUiThread(() -> Constants.getToast(StockReceived.this,e.getMessage()));
                }
            }
            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                // The body is read here, on the worker thread, into the shared Response field; the
                // main-thread block posted below works only with that copy.
                Response =  response.body().string();
                Log.e("Stock Transfer =====>",Response);
                try{

                    // OkHttp runs this callback on a worker thread, and views may be touched only
                    // on the main thread, so the UI work is posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // A non-200 reply shows the raw body text. The scan field is cleared on
                        // any 200 reply, before the success code is examined.
                        if(response.code() == 200) {
                            tfSid.setText("");
                            tfSid.requestFocus();
                                try {
                                    JSONObject obj = new JSONObject(Response);
                                    // A 200 reply without the success key changes nothing beyond
                                    // clearing the scan field.
                                    if (obj.has(getResources().getString(R.string.success))){

                                        if (obj.getInt(getResources().getString(R.string.success)) == 1){

                                            // The exact message text decides whether the receipt
                                            // is complete. Any success-1 reply with different
                                            // wording counts as partial.
                                            if (obj.getString("msg").equalsIgnoreCase("TFS Received Successfully")){
                                                finish();
                                                Constants.getToast(StockReceived.this,obj.getString("msg"));
                                            }
                                            else {
                                                Constants.getToast(StockReceived.this,obj.getString("msg"));
                                                // The reload fetches the lines and totals again, so
                                                // the list shows the server's current state and
                                                // every status goes back to false.
                                                getCall();
                                            }
                                        }
                                        else if (obj.getInt(getResources().getString(R.string.success)) == 3) {
                                            // This block already runs on the main thread, so
                                            // runOnUiThread executes it at once.
                                            runOnUiThread(() -> {
                                                try {
                                                    Login.logout(StockReceived.this);
                                                    Constants.getToast(StockReceived.this, obj.getString("msg"));
                                                } catch (JSONException je1) {
                                                    je1.printStackTrace();
                                                }
                                            });
                                        }else {runOnUiThread(() ->{
                                            try {
                                                Constants.getToast(StockReceived.this,obj.getString("msg"));
                                            } catch (JSONException je1) {
                                                je1.printStackTrace();
                                            }
                                        });
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                        }else { runOnUiThread(() ->  Constants.getToast(StockReceived.this, Response));
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally{
                    // Closes the body after its text was copied into Response. The posted block
                    // uses only that copy and the status code.
                    response.body().close();
                }

            }
        });
    }


    /**
     * Second step of the load chain: it fetches the boxes of transfer id val. A reply listing more
     * than one box is refused with the AppCanNot message. With one box, its id becomes Box_Id and
     * the chain goes on. An empty array makes getJSONObject(0) throw, and the catch below only
     * logs it. Network failures show no message here.
     */
    public void getTFSBoxDetails(String val){

        OkHttpClient client  = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);

        // The transfer id is appended directly onto the GetTFSBoxNumbers path.
        Request request = new Request.Builder().
                url(Constants.GetTFSBoxNumbers+val).
                get().
                addHeader(Constants.Type, Constants.App_json).
                addHeader(getResources().getString(R.string.accesstoken),preferenceManager.getCustToken()).
                addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId()).
                build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {

                    // The body is read on the worker thread, and only the resulting string and
                    // status code reach the posted block.
                    String res = response.body().string();
                 Handler handler = new Handler(Looper.getMainLooper());
                 handler.post(()->{
                     // Non-200 replies are dropped without a message.
                     if(response.code() == 200){
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // There is no has() check here, so a reply without the success key throws
                        // JSONException, which is only logged.
                        if (jsonObject.getInt(getResources().getString(R.string.success)) == 1){
                             // getString turns the data array into text, and the next line parses
                             // that text back into a JSONArray.
                             String data = jsonObject.getString("data");
                            JSONArray jsonArray = new JSONArray(data);
                            if (jsonArray.length() > 1){
                                Constants.getToast(StockReceived.this,getResources().getString(R.string.AppCanNot));
                            }
                            else {
                                JSONObject object = jsonArray.getJSONObject(0);
                                Box_Id = object.getString("id");
                                // The transfer id and the box id become the last two path segments
                                // of the next request.
                                GetTFSBoxDetailsByBarcode(val,Box_Id);
                            }

                        }
                        else if (jsonObject.getInt(getResources().getString(R.string.success)) == 3) {
                            runOnUiThread(() -> {
                                try {
                                    Constants.getToast(StockReceived.this, jsonObject.getString("msg"));
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                Login.logout(StockReceived.this);
                            });
                        }else { runOnUiThread(()-> {
                            try {
                                Constants.getToast(StockReceived.this, jsonObject.getString("msg"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        });}
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (NullPointerException npe){
                        npe.printStackTrace();
                    }}

                 });
                }catch (NullPointerException np){
                    np.printStackTrace();
                }

            }
        });
 }

    /**
     * Last step of the load chain: it GETs GetTFSBoxDetailsByBarcode followed by val, "/" and id,
     * then rebuilds the list, the adapter and the totals. Every line starts with status false, so
     * marks from earlier scans are discarded whenever this runs.
     */
    private void GetTFSBoxDetailsByBarcode(String val, String id) {
        OkHttpClient client  = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);

        Request request = new Request.Builder().
                url(Constants.GetTFSBoxDetailsByBarcode+val+"/"+id).
                get().
                addHeader(Constants.Type, Constants.App_json).
                addHeader(getResources().getString(R.string.accesstoken),preferenceManager.getCustToken()).
                addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId()).
                build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the worker thread before the UI work is posted.
                String res = response.body().string();
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        // Replies other than 200 are ignored without a message.
                        if (response.code() == 200) {
                            try {
                                JSONObject object = new JSONObject(res);
                                if (object.getInt("success") == 1) {
                                    if (object.has("data")) {
                                        JSONObject dataObject = object.getJSONObject("data");
                                        JSONArray jsonArray = dataObject.getJSONArray("box_info");
                                        // Clearing first stops a reload from appending a second
                                        // copy of the lines.
                                        boxInfoArrayList.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            // Quantities are kept as the server's strings, and the
                                            // scan handler compares sent and received as text
                                            // rather than as numbers.
                                            BoxInfo boxInfo =new BoxInfo(jsonObject.getString("barcode"),
                                                    jsonObject.getString("uom"),
                                                    jsonObject.getString("transfered_qty"),
                                                    jsonObject.getString("received_qty"),
                                                    jsonObject.getString("pending_qty"),false);
                                            boxInfoArrayList.add(boxInfo);
                                        }
                                        // Each load attaches a new layout manager and a new
                                        // adapter instead of refreshing the previous adapter.
                                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StockReceived.this,
                                                RecyclerView.VERTICAL,false);
                                        adapter = new StockReceivedAdapter(StockReceived.this,boxInfoArrayList);
                                        StockReceived_recyclerView.setLayoutManager(linearLayoutManager);
                                        StockReceived_recyclerView.setAdapter(adapter);
                                        // Totals are read twice: as ints into the static counters
                                        // the scan handler adjusts, and as strings for the labels.
                                        // The Received label is written with no space after the
                                        // colon, and onClick's split still extracts the number.
                                        JSONObject totalJsonObject = dataObject.getJSONObject("totals");
                                        transferredTotal = totalJsonObject.getInt("transfered_qty");
                                        pendingTotal = totalJsonObject.getInt("pending_qty");
                                        receivedTotal = totalJsonObject.getInt("received_qty");
                                        transfer_qty.setText("Sent :    "+ totalJsonObject.getString("transfered_qty")) ;
                                        pending_qty.setText("Pending : "+totalJsonObject.getString("pending_qty"));
                                        received_qty.setText("Received :"+totalJsonObject.getString("received_qty"));
                                    }
                                }
                                else if (object.getInt("success") == 3) {
                                    runOnUiThread(() -> {
                                        try {
                                            Constants.getToast(StockReceived.this, object.getString("msg"));
                                            Login.logout(StockReceived.this);
                                        } catch (JSONException je1) {
                                            je1.printStackTrace();
                                        }
                                    });
                                } else {
                                    runOnUiThread(() -> {
                                        try {
                                            Constants.getToast(StockReceived.this, object.getString("msg"));
                                        } catch (JSONException je1) {
                                            je1.printStackTrace();
                                        }
                                    });
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                        }

                    });
                }catch (NullPointerException np){
                    np.printStackTrace();
                }

            }
        });
    }

    /**
     * First step of the load chain: it posts {"tfs_number": res} to GetInfoWithTFS. Success code 1
     * yields tfs_id and continues with getTFSBoxDetails. Code 3 leads to logout. Any other code
     * shows msg and closes the activity.
     */
    public void PostRequest(String res){


        JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("tfs_number",res);
            } catch (JSONException je) {
                je.printStackTrace();
            }



        // The body is built even if the put above failed; in that case an empty JSON object is
        // sent.
        RequestBody body = RequestBody.create(Constants.JSON,jsonObject.toString());
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        Request request = new Request.Builder().
                url(Constants.GetInfoWithTFS).
                post(body).
                addHeader(Constants.Type, Constants.App_json).
                addHeader(getResources().getString(R.string.accesstoken),preferenceManager.getCustToken()).
                addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId()).
                build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                if((e.getCause() == null) || !(e.getCause() instanceof UnknownHostException)) {
                    runOnUiThread(() -> Constants.getToast(StockReceived.this,e.getMessage()));
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                // The body is read on the worker thread into the shared Response field, which the
                // posted block reads later.
                Response =  response.body().string();
                try{

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if(response.code() == 200) {
                            // The scan field is cleared on any 200 reply, before the success code
                            // is examined.
                            tfSid.setText("");
                            tfSid.requestFocus();
                            try {
                                JSONObject obj = new JSONObject(Response);
                                if (obj.has(getResources().getString(R.string.success))){

                                    if (obj.getInt(getResources().getString(R.string.success)) == 1){
                                        JSONObject jsonObject1 = new JSONObject(obj.getString("data"));
                                        Tfs_Id = jsonObject1.getString("tfs_id");
                                        // Tfs_Id is set before the chain continues, because the
                                        // final submission reads it once scanning is done.
                                        getTFSBoxDetails(Tfs_Id);

                                    }
                                    else if (obj.getInt(getResources().getString(R.string.success)) == 3) {
                                        runOnUiThread(() -> {
                                            try {
                                                Constants.getToast(StockReceived.this, obj.getString("msg"));
                                                Login.logout(StockReceived.this);
                                            } catch (JSONException je2) {
                                                je2.printStackTrace();
                                            }
                                        });
                                    }else { runOnUiThread(()-> {
                                        try {
                                            Constants.getToast(StockReceived.this, obj.getString("msg"));
                                            // An unknown or rejected transfer number closes the
                                            // screen right after its message.
                                            finish();
                                        } catch (JSONException je2) {
                                            je2.printStackTrace();
                                        }
                                    });}
                                }
                            } catch (JSONException je1) {
                                je1.printStackTrace();
                            }
                        }else { runOnUiThread(() ->  Constants.getToast(StockReceived.this, Response));
                        }
                    });
                }catch (NullPointerException io){
                    io.printStackTrace();
                }finally{
                    // Closes the body after its text was copied into Response.
                    response.body().close();
                }

            }
        });


    }
    // Scanner input is complete once it contains a newline
    public class Checked implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        /**
         * Runs on the main thread for every change of the scan field. Nothing happens until the
         * text contains a newline. Then, with network available and lines loaded, the newline is
         * stripped and the barcode looked up. A matching line is refused if it was already scanned
         * since the last load, or if its sent and received quantities are equal. Otherwise it is
         * replaced with a scanned entry and the totals are adjusted.
         */
        @Override
        public void onTextChanged(CharSequence val, int i, int i1, int i2) {
            try {

                  if(val.toString().length() > 0) {
                      Log.e("Barcode", val.toString());

                      // Text without a newline is left in the field, so a partial scan builds up
                      // until the newline arrives.
                      if(val.toString().contains("\n")) {
                          Log.e("Barcode1", val.toString());
                          // Without network the scan is ignored with no message, and the text
                          // stays in the field.
                          if (Constants.isNetworkAvailable(StockReceived.this)) {

                              // An empty list means the box details have not loaded yet or
                              // returned no lines.
                              if (boxInfoArrayList.size() > 0) {
                                  Log.e("Barcode arraysize==>", val.toString());

                                  // Spaces are removed from the scanned text once, for the
                                  // existence test and the loop below alike.
                                  String barcode = val.toString().replace("\n", "").replace(" ", "");


                                  Log.e("Value size   ======>", String.valueOf(barcode.length()));

                                   // The existence test compares case-sensitively.
                                   boolean itemExistsBasedOnProp = boxInfoArrayList.stream().map(BoxInfo::getBarcode)
                                           .anyMatch(barcode::equals);


                                  Log.e("Barcode value =====>",String.valueOf(itemExistsBasedOnProp));

                                  if( itemExistsBasedOnProp) {

                                      // Each branch that matches the barcode ends with a break, so
                                      // only the first line with that barcode is handled.
                                      for(int k=0 ;k<boxInfoArrayList.size(); k++){
                                          BoxInfo boxInfo = boxInfoArrayList.get(k);

                                          // The status check comes before the quantity check, so a
                                          // line scanned since the last load reports Already
                                          // Scanned even when its quantities match.
                                          if(boxInfo.getStatus()){
                                              if(boxInfo.getBarcode().equalsIgnoreCase(barcode))
                                              {
                                                  Constants.getToast(StockReceived.this, "Already Scanned on Same Barcode");
                                                  tfSid.setText("");
                                                  tfSid.requestFocus();
                                                  break;
                                              }
                                          }

                                          if(boxInfo.getBarcode().equalsIgnoreCase(barcode))
                                          { if (boxInfo.getTransfer_qty().equalsIgnoreCase(boxInfo.getReceive_qty())){
                                              Constants.getToast(StockReceived.this, "Already Matched Sent and Received");
                                              tfSid.setText("");
                                              tfSid.requestFocus();
                                              break;
                                          }else {
                                              Log.e("Insert ,", "else");
                                              // The line is replaced with a new BoxInfo rather
                                              // than changed in place. The new entry keeps
                                              // barcode, unit and sent quantity, with received
                                              // "1", pending "0" and status true.
                                              BoxInfo boxInfo1 = new BoxInfo(boxInfo.getBarcode(), boxInfo.getUom(), boxInfo.getTransfer_qty(), "1","0", true);
                                              boxInfoArrayList.set(k, boxInfo1);
                                              adapter.notifyDataSetChanged();
                                              // Each accepted scan moves the totals by exactly
                                              // one. For example, pending 10 and received 3 become
                                              // 9 and 4. The Sent label is rewritten with its
                                              // unchanged value.
                                              pendingTotal--;
                                              receivedTotal++;
                                              // This handler already runs on the main thread, so
                                              // the block runs at once. Clearing the field
                                              // re-enters onTextChanged with empty text, which
                                              // only refocuses the field.
                                              runOnUiThread(() -> {
                                                  transfer_qty.setText("Sent : " + transferredTotal);
                                                  pending_qty.setText("Pending : " + pendingTotal);
                                                  received_qty.setText("Received : " + receivedTotal);
                                                  tfSid.setText("");
                                                  tfSid.requestFocus();
                                              });
                                              break;
                                          }

                                          }

                                      }
                                  } else {
                                      // An unknown barcode is reported, and the field is cleared
                                      // for the next scan.
                                      runOnUiThread(() -> {
                                          Constants.getToast(StockReceived.this, "Barcode Not Found");
                                          tfSid.setText("");
                                          tfSid.requestFocus();
                                      });

                                  }
                              } else {
                                  runOnUiThread(() -> {
                                      Constants.getToast(StockReceived.this, "No Data Found");
                                      tfSid.setText("");
                                      tfSid.requestFocus();
                                  });
                              }

                          }
                      }}else {
                      // Empty text, including the result of the programmatic clears above, just
                      // keeps focus in the scan field.
                      tfSid.requestFocus();
                  }} catch (NullPointerException e) {
                // A NullPointerException anywhere in the scan handling is caught and dropped.
                // Other exceptions are not caught here.
                e.getMessage();

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    }
}
