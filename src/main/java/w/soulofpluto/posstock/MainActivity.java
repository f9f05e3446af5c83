/*
 * Lists the signed-in user's in-progress stock audits. On every start it posts a date window to
 * the dashboard URL, with the saved token and store id as headers, and shows the returned plans in
 * a RecyclerView through CustomAdapter. A dashboard reply with success 3 ends the session: the
 * saved user id, token and store id are cleared, the logged flag is reset and Login.logout returns
 * to the login screen. The toolbar menu offers logout, which calls the logout URL for the saved
 * user id and clears the same preferences on success.
 */
package w.soulofpluto.posstock;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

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

public class MainActivity extends AppCompatActivity {

    Toolbar main_toolbar;

    RecyclerView plans_list;

    /**
     * Backing list shared with CustomAdapter. It is cleared and refilled on each successful fetch,
     * so repeated starts do not duplicate rows.
     */
    ArrayList<Plans> plansArrayList;

    PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        main_toolbar = findViewById(R.id.main_toolbar);

        plans_list = findViewById(R.id.plans_List);

        plansArrayList = new ArrayList<>();

        preferenceManager = new PreferenceManager(this);

        setSupportActionBar(main_toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title joins a string resource with the user id saved at login.
        getSupportActionBar().setTitle(getResources().getString(R.string.test)+"  UserId : "+preferenceManager.getUserId());



    }

    /**
     * Runs on every start, including a return from another screen, so the list is refreshed each
     * time. Without a network only a toast is shown, and the list keeps its current rows.
     */
    @Override
    protected void onStart() {

        if (Constants.isNetworkAvailable(MainActivity.this)) {
            FetchData(Constants.Dashboard);
            Constants.ProgressDialogShow(MainActivity.this);
        } else{
            Constants.getToast(MainActivity.this, getResources().getString(R.string.connection));
        }

        super.onStart();
    }

    /**
     * GETs the given logout URL with 240-second timeouts. Only a successful HTTP status is parsed.
     * Success 1 clears the user id, token and store id, resets the logged flag and returns to
     * Login through Login.logout, while any other success value toasts the server message. The
     * reply is handled directly in the OkHttp callback rather than posted through a Handler.
     */
    public void Logout(String Url){
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240,TimeUnit.SECONDS);
        client.setWriteTimeout(240,TimeUnit.SECONDS);
        Request request=new Request.Builder().url(Url).get().addHeader(Constants.Type,Constants.App_json).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Constants.ProgressDialogDismiss();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Constants.ProgressDialogDismiss();
                // An unsuccessful status, like a failure, only dismisses the dialog, so the saved
                // session stays in place.
                if (response.isSuccessful()){
                    String res=response.body().string();
                    try {
                        JSONObject jsonObject=new JSONObject(res);
                        if (jsonObject.has(getResources().getString(R.string.success))){
                            if (jsonObject.getInt(getResources().getString(R.string.success))==1){
                                preferenceManager.setUserId("");
                                preferenceManager.setLogged(false);
                                preferenceManager.setCustToken("");
                                preferenceManager.setStoreId("");
                                Login.logout(MainActivity.this);
                            } else {
                                Constants.getToast(MainActivity.this, jsonObject.getString(getResources().getString(R.string.msg)));
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np){
                        np.printStackTrace();
                    }
                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.dashboard_logout:
                if (Constants.isNetworkAvailable(MainActivity.this)) {
                    // The saved user id is appended to the logout URL.
                    Logout(Constants.Logout + preferenceManager.getUserId());
                    Constants.ProgressDialogShow(MainActivity.this);
                } else {
                    Constants.getToast(MainActivity.this, getResources().getString(R.string.connection));
                }

                break;

            // The up arrow enabled in onCreate simply finishes this screen.
            case android.R.id.home:
                finish();
                break;

            default:
                break;

        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /*FetchData from api*/
    private void FetchData(String Url) {
        // Build the request body
        JSONObject object = new JSONObject();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // Both ends of the window use the yyyy-MM-dd pattern. The start is today shifted
                // by minus Constants.DAYS_BACK through Constants.getDateWithOffset, and the end is
                // today.
                SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd");
                Date todayDate = new Date();
                Date from = Constants.getDateWithOffset(-Constants.DAYS_BACK, new Date());
                String fromDate = currentDate.format(from);
                String thisDate = currentDate.format(todayDate);
                Log.e("Last date", fromDate);
                // Only audits whose status is "In Progress" are requested.
                object.put(getResources().getString(R.string.auditstatus), "In Progress");
                object.put(getResources().getString(R.string.fromdate), fromDate);
                object.put(getResources().getString(R.string.todate), thisDate);
                object.put(getResources().getString(R.string.android_version), Constants.VERSION);
            }

        } catch (JSONException je) {
            je.printStackTrace();
        }
        RequestBody body = RequestBody.create(Constants.JSON, object.toString());
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(250, TimeUnit.SECONDS);
        client.setReadTimeout(250, TimeUnit.SECONDS);
        client.setWriteTimeout(250, TimeUnit.SECONDS);
        // Authentication rides in headers: the saved token goes under the accesstoken key and the
        // saved store id under the storeidtoken key. Both are read from PreferenceManager when the
        // request is built.
        Request request = new Request.Builder().url(Url).post(body).addHeader(Constants.Type, Constants.App_json).addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken()).addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId()).build();
        //create object of client to get response
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Show Failure Message
                runOnUiThread(() -> {
                    Constants.getToast(MainActivity.this, e.getMessage());
                    Constants.ProgressDialogDismiss();
                });

            }

            @Override
            public void onResponse(Response response) throws IOException {
                //Prevent null pointer Exception
                try {
                    Constants.ProgressDialogDismiss();
                   final String responseText = response.body().string();
                    Log.e("Store Response ", responseText);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        try {
                            // Only a 200 reply is parsed. Any other status does nothing beyond the
                            // dialog dismissal above.
                            if (response.code() == 200) {
                                JSONObject object1 = new JSONObject(responseText);
                                if (object1.has(getResources().getString(R.string.success))) {
                                    if (object1.getInt(getResources().getString(R.string.success)) == 1) {

                                        // With success 1 and a data array, the array replaces the
                                        // list. Without data but with a msg field, the message is
                                        // toasted and the list is left as it was.
                                        if (object1.has(getResources().getString(R.string.data))) {
                                            plansArrayList.clear();
                                            JSONArray jsonArray = object1.getJSONArray(getResources().getString(R.string.data));
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                Plans plans = new Plans();
                                                // The id arrives as an int and is kept as a string,
                                                // while divisions and sections go through
                                                // Constants.convertString. A missing key throws a
                                                // JSONException, which ends the loop before the
                                                // adapter is attached.
                                                plans.setPlanId(String.valueOf(jsonObject.getInt("id")));
                                                plans.setName(jsonObject.getString("stock_audit_name"));
                                                plans.setDivision(Constants.convertString(jsonObject.getString("item_divisions")));
                                                plans.setSection(Constants.convertString(jsonObject.getString("item_sections")));
                                                plansArrayList.add(plans);
                                            }

                                            // A new adapter and layout manager are attached on
                                            // each successful reply.
                                            CustomAdapter customAdapter=new CustomAdapter(MainActivity.this,plansArrayList);
                                            plans_list.setLayoutManager(new LinearLayoutManager(MainActivity.this,RecyclerView.VERTICAL,false));
                                            plans_list.setAdapter(customAdapter);
                                        } else if (object1.has(getResources().getString(R.string.msg))){
                                            runOnUiThread(() -> {
                                                try {
                                                    Constants.getToast(MainActivity.this, object1.getString(getResources().getString(R.string.msg)));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            });
                                        }

                                    } else if (object1.getInt(getResources().getString(R.string.success)) == 3) {
                                        runOnUiThread(() -> {
                                            try {
                                                Constants.getToast(MainActivity.this, object1.getString(getResources().getString(R.string.msg)));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                        preferenceManager.setUserId("");
                                        preferenceManager.setLogged(false);
                                        preferenceManager.setCustToken("");
                                        preferenceManager.setStoreId("");
                                        Login.logout(MainActivity.this);
                                    }

                                }

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                } catch (NullPointerException io){
                    io.printStackTrace();
                } finally {
                    // The body is closed in finally, so the connection is released even when
                    // reading or posting throws.
                    response.body().close();
                }

            }
        });
    }
}
