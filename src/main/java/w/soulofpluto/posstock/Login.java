/*
 * Signs a user in to a store. When the user id field holds more than three characters and the
 * password field gains focus, the stores for that id are fetched into the spinner, and picking an
 * entry records its id and name. Submitting posts the id, the password passed through
 * Constants.getSHA256, the chosen store id and fixed flags as JSON. On success the returned user
 * id, token, store id and prefix are saved through PreferenceManager, and HomeActivity replaces
 * this screen. OkHttp callbacks run on background threads and post parsed results to the main
 * thread through a Handler before touching views.
 */
package w.soulofpluto.posstock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class Login extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private EditText userId,password;
    private Spinner storeId;
    private Button submit;
    /**
     * Body of the latest login reply. It is read on the OkHttp callback thread and read again
     * later inside the runnable posted to the main thread.
     */
    private String Response;
    /**
     * Stores from the latest lookup, kept in spinner order, so a spinner position indexes straight
     * into this list in onItemSelected.
     */
    private ArrayList<Store> stores;
    /**
     * Id of the chosen store, which doLogin sends. Being an int field, it stays 0 until a spinner
     * entry has been selected.
     */
    private int Store_Id;
    /**
     * Name of the chosen store. After login it is written to preferences only when it is non-null,
     * that is, once some entry has been selected.
     */
    private String Store_Name;

    private PreferenceManager preferenceManager;


    /**
     * The context must be an Activity, because it is cast to one so it can be finished. NEW_TASK
     * with CLEAR_TASK drops every activity in the task, so Login starts as the only screen and
     * back cannot return to the signed-in screens.
     */
    public static void logout(Context context) {
        Activity activity = (Activity) context;
        Intent in_logout = new Intent(context, Login.class);
        in_logout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(in_logout);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userId = findViewById(R.id.userId);
        password = findViewById(R.id.password);
        storeId = findViewById(R.id.storeId);
        submit = findViewById(R.id.submit);
        preferenceManager = new PreferenceManager(this);
        submit.setOnClickListener(this);
        storeId.setOnItemSelectedListener(this);

        // The store lookup is triggered by focus entering the password field, so it runs again
        // each time the field gains focus. Ids of three characters or fewer make no call: "123" is
        // skipped, while "1234" sends a lookup.
        password.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (Constants.isNetworkAvailable(Login.this)) {
                    if (userId.getText().toString().length() > 3) {
                        FetchStores(userId.getText().toString());
                        // The progress dialog is shown after the call is enqueued, and both reply
                        // callbacks dismiss it.
                        Constants.ProgressDialogShow(Login.this);
                    }

                } else {
                    Constants.getToast(Login.this, getResources().getString(R.string.connection));
                }


            }

        });
    }

    /**
     * Fetches the stores for an employee id with a GET to Constants.StoreId with the id appended.
     * On a 200 reply with success 1 and a non-empty data array, each element's id and store name
     * become a Store. That list then backs a new spinner adapter, and ArrayAdapter shows each item
     * through its toString. A success value other than 1 shows the no-stores toast and empties the
     * spinner. Any other status code toasts the raw body, and malformed JSON is only printed.
     */
    private void FetchStores(String Id) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(Constants.StoreId + Id).get().addHeader(Constants.Type, Constants.App_json).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(Login.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    Constants.ProgressDialogDismiss();
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // The dialog is dismissed before the body is read, so it closes even when
                    // parsing later fails.
                    Constants.ProgressDialogDismiss();
                    // string() reads the whole body here on the background thread. Views are only
                    // touched inside the posted runnable.
                    String responseText = response.body().string();
                    Log.e("Login  Response ", responseText);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {
                            if (response.code() == 200) {
                                JSONObject object1 = new JSONObject(responseText);
                                stores = new ArrayList<Store>();
                                // The spinner and the chosen store start over with each lookup, so
                                // a reply without stores leaves none of the earlier ones to pick
                                // or to send.
                                storeId.setAdapter(null);
                                Store_Id = 0;
                                Store_Name = null;
                                if (object1.has(getResources().getString(R.string.success))) {
                                    if (object1.getInt(getResources().getString(R.string.success)) == 1) {
                                        if (object1.has(getResources().getString(R.string.data))) {
                                            JSONArray jsonArray = object1.getJSONArray(getResources().getString(R.string.data));
                                            if (jsonArray.length() > 0) {
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    Store store = new Store();
                                                    store.setStoreId(jsonObject.getInt(getResources().getString(R.string.id)));
                                                    store.setStoreName(jsonObject.getString(getResources().getString(R.string.store_name)));
                                                    stores.add(store);
                                                }
                                                ArrayAdapter<Store> adapter = new ArrayAdapter<Store>(Login.this, R.layout.spinner_item, stores);
                                                storeId.setAdapter(adapter);
                                            }

                                        }

                                    } else {
                                        Constants.getToast(Login.this, getResources().getString(R.string.no_stores));
                                        // A null adapter leaves the spinner with no entries to
                                        // pick.
                                        storeId.setAdapter(null);
                                    }
                                }

                            } else {
                                Login.this.runOnUiThread(() -> {
                                    Constants.getToast(Login.this, responseText);
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    });


                } catch (NullPointerException io) {
                    io.printStackTrace();
                } finally {
                    // The body is closed in finally, so the connection is released whether or not
                    // reading succeeded. The posted runnable only uses the text that was already
                    // read.
                    response.body().close();
                }

            }
        });

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.submit:
                // Checks run in order: both fields empty, then user id alone, then password alone,
                // so each case gets its own message. The login request goes out only when both
                // fields are filled.
                if (TextUtils.isEmpty(userId.getText().toString()) && TextUtils.isEmpty(password.getText().toString())){
                    Toast.makeText(this, getResources().getString(R.string.val_empandpass), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(userId.getText().toString())){
                    Toast.makeText(this, getResources().getString(R.string.val_empid), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password.getText().toString())){
                    Toast.makeText(this, getResources().getString(R.string.val_pass), Toast.LENGTH_SHORT).show();
                } else {
                    if (Constants.isNetworkAvailable(Login.this)) {
                        doLogin(userId.getText().toString(),password.getText().toString());
                        Constants.ProgressDialogShow(Login.this);
                    } else {
                        Constants.getToast(Login.this, getResources().getString(R.string.connection));
                    }

                }
                break;

            default:
                break;
        }

    }

    /**
     * Posts the login JSON to Constants.Login, with 240-second connect, read and write timeouts.
     * Store_Id is whatever onItemSelected last set. On a 200 reply with success 1, the data
     * object's user id, token, store id and prefix are stored, along with the password digest, the
     * store name if one was chosen, and the logged flag. HomeActivity is then started and this
     * activity finishes. A success value other than 1 toasts the server's msg field.
     */
    private void doLogin(String userId, String pass) {
        JSONObject object = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                object.put(getResources().getString(R.string.empid), userId);
                object.put(getResources().getString(R.string.password), Constants.getSHA256(pass));
                object.put(getResources().getString(R.string.storeid), Store_Id);
                // The dongle flag is sent as false on every login.
                object.put(getResources().getString(R.string.dongle), false);
                object.put(getResources().getString(R.string.android_version), Constants.VERSION);

            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
        RequestBody body = RequestBody.create(Constants.JSON, object.toString());
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240,TimeUnit.SECONDS);
        client.setWriteTimeout(240,TimeUnit.SECONDS);
        Request request = new Request.Builder().url(Constants.Login).post(body).addHeader(Constants.Type, Constants.App_json).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
                // No toast is shown when the failure's cause is an UnknownHostException. A failure
                // with any other cause, or with no cause, shows the exception message. The dialog
                // is dismissed in both cases.
                if (e.getCause() == null || !(e.getCause() instanceof UnknownHostException)) {
                    Login.this.runOnUiThread(() -> {
                        Constants.getToast(Login.this, e.getMessage());
                    });
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                // The body is read into the field here, on the callback thread, because the
                // runnable below runs later on the main thread.
                Response = response.body().string();
                // The body carries the user token, so only the status is logged
                Log.e("Login", String.valueOf(response.code()));
                //Prevent null pointer Exception
                try {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (response.code() == 200) {
                            try {
                                JSONObject obj = new JSONObject(Response);
                                if (obj.has(getResources().getString(R.string.success))) {
                                    if (obj.getInt(getResources().getString(R.string.success))==1){
                                        // getJSONObject throws if data is missing or is not an
                                        // object. That JSONException is only printed, so nothing
                                        // is stored and the login screen stays open.
                                        JSONObject data=obj.getJSONObject(getResources().getString(R.string.data));
                                        preferenceManager.setUserId(data.getString(getResources().getString(R.string.empid)));
                                        preferenceManager.setCustToken(data.getString(getResources().getString(R.string.usertoken)));
                                        preferenceManager.setStoreId(data.getString(getResources().getString(R.string.storeid)));
                                        preferenceManager.setPrefix(data.getString(getResources().getString(R.string.prefix)));
                                        // The digest is recomputed from the pass parameter, so it
                                        // matches the value that was sent in the request.
                                        preferenceManager.setPassword(Constants.getSHA256(pass));
                                        // Store_Name is still null when no spinner entry was ever
                                        // selected, and then no store name is written.
                                        if (Store_Name!=null){
                                            preferenceManager.setStoreName(Store_Name);
                                        }
                                        preferenceManager.setLogged(true);
                                        // Finishing after starting HomeActivity takes Login off
                                        // the back stack.
                                        Login.this.startActivity(new Intent(Login.this, HomeActivity.class));
                                        Login.this.finish();
                                    }else {
                                        Toast.makeText(Login.this, obj.getString(getResources().getString(R.string.msg)), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }
                        } else {
                            runOnUiThread(() -> {
                                Constants.getToast(Login.this, Response);
                            });
                        }

                    });

                } catch (NullPointerException np) {
                    np.printStackTrace();
                } finally {
                    response.body().close();
                }
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()){
            case R.id.storeId:
                // position indexes stores directly, because the adapter was built from that same
                // list.
                Store store=stores.get(position);
                Store_Id=store.StoreId;
                Store_Name=store.StoreName;
                break;

            default:
                break;
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
