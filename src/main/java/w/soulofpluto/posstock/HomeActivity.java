/*
 * Home screen that loads a two-column menu grid from the server and offers logout from the options
 * menu. In onCreate, when the device is online, setUI enqueues a GET to Constants.MenuBar with the
 * stored token and store id, and a progress dialog stays up until the reply. If the reply has
 * success 1, its data array becomes the strings shown by MenuAdapter. If it has success 3, the
 * session is marked logged out and Login.logout is called. Any other status code shows the body as
 * a toast. Logout appends the user id to Constants.Logout, and on success it empties the stored
 * credentials. Back press asks for confirmation before finishing.
 */
package w.soulofpluto.posstock;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity
{

    Toolbar home_toolbar;
    RecyclerView recyclerView;
    ArrayList<String> arrayList;
    /**
     * This is static, so it is shared across instances and reassigned on every onCreate; both
     * network callbacks read it.
     */
    static PreferenceManager preferenceManager;
    TextView version;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home_toolbar=findViewById(R.id.home_toolbar);
        version=findViewById(R.id.version);
        recyclerView=findViewById(R.id.menu_list);
        preferenceManager=new PreferenceManager(HomeActivity.this);

        setSupportActionBar(home_toolbar);
        // Twelve &nbsp; entities are placed before the title text. Html.fromHtml turns them into
        // non-breaking spaces, which are not collapsed, so the title is shifted over.
        getSupportActionBar().setTitle(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+ getResources().getString(R.string.home)));

        version.setText(Html.fromHtml(Constants.Ver_Text+Constants.VERSION));

        // Without a connection no request is sent and the grid stays empty; only a toast is shown.
        if (Constants.isNetworkAvailable(HomeActivity.this))
        {
            setUI();
            // The dialog is shown right after the request is enqueued, and both setUI callbacks
            // dismiss it.
            Constants.ProgressDialogShow(HomeActivity.this);
        }
        else
        {
            Constants.getToast(HomeActivity.this,"Please check internet connection");
        }
    }

    //set UI Method
    private void setUI()
    {
        // A new client is made for each load, with 250-second timeouts.
        final OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(250, TimeUnit.SECONDS);
        client.setReadTimeout(250, TimeUnit.SECONDS);
        client.setWriteTimeout(250, TimeUnit.SECONDS);

        final Request request = new Request.Builder()
                .url(Constants.MenuBar)
                .get()
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken), preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId())
                .build();

       client.newCall(request).enqueue(new Callback()
       {
           @Override
           public void onFailure(Request request, IOException e)
           {
               // onFailure runs on a background thread, so the toast and the dialog dismissal are
               // moved to the UI thread.
               runOnUiThread(() -> {
                   Constants.getToast(HomeActivity.this,e.getMessage());
                   Constants.ProgressDialogDismiss();
               });
           }

           @Override
           public void onResponse(Response response) throws IOException
           {
               try
               {
                   Constants.ProgressDialogDismiss();
                   // A fresh list is made on each reply, so repeated loads do not add to old
                   // entries.
                   arrayList = new ArrayList<>();
                   String Response = response.body().string();
                   if (response.code() == 200)
                   {
                       JSONObject object =new JSONObject(Response);
                       // The success field picks the path: 1 fills the grid, 3 ends the session,
                       // and any other value does nothing. If the key is missing, getInt throws a
                       // JSONException, which is caught below.
                       if (object.getInt("success") == 1)
                       {
                           JSONArray jsonArray = object.getJSONArray("data");
                           for (int i = 0; i < jsonArray.length(); i++)
                           {
                               // Each element is converted with toString. A JSON string element
                               // becomes its own text; an object element becomes its JSON text.
                               arrayList.add(jsonArray.get(i).toString());
                           }

                           // The RecyclerView is a view, so its layout manager and adapter are set
                           // on the main looper. The size log below may run before this block
                           // does.
                           final Handler handler = new Handler(Looper.getMainLooper());
                           handler.post(() ->
                           {
                               recyclerView.setLayoutManager(new GridLayoutManager(HomeActivity.this, 2));
                               MenuAdapter menuAdapter = new MenuAdapter(HomeActivity.this,arrayList);
                               recyclerView.setAdapter(menuAdapter);
                           });
                           Log.e("Size",String.valueOf(arrayList.size()));
                       }
                       else if (object.getInt("success")==3)
                       {
                           // The logged flag is cleared first. If "msg" is missing, getString
                           // throws, so the flag stays false but Login.logout is not reached.
                           runOnUiThread(() -> {
                               try
                               {
                                   preferenceManager.setLogged(false);
                                   Constants.getToast(HomeActivity.this,object.getString("msg"));
                                   Login.logout(HomeActivity.this);
                               }
                               catch (JSONException e1)
                               {
                                   e1.printStackTrace();
                               }
                           });
                       }
                   }
                   else
                   {
                       // For any status other than 200, the raw body is shown as a toast.
                       runOnUiThread(() -> Constants.getToast(HomeActivity.this,Response));
                   }
               }
               catch (NullPointerException | JSONException e)
               {
                   // Malformed JSON or a null body ends the callback with only a stack trace, and
                   // the dialog has already been dismissed.
                   e.printStackTrace();
               }
               finally {
                   // Closing the body in finally releases it even after a parse error.
                   response.body().close();
               }
           }
       });
    }


    //Menu Method
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflates R.menu.menu, which holds the dashboard_logout item handled below.
        getMenuInflater().inflate(R.menu.menu,menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case R.id.dashboard_logout:
                if (Constants.isNetworkAvailable(HomeActivity.this))
                {
                    // The user id is appended to the logout URL; for example, a user id of "42"
                    // gives Constants.Logout + "42".
                    Logout(Constants.Logout+preferenceManager.getUserId());
                    // Shown after the request is enqueued, and both Logout callbacks dismiss it.
                    Constants.ProgressDialogShow(HomeActivity.this);
                }
                else
                {
                    Constants.getToast(HomeActivity.this,getResources().getString(R.string.connection));
                }
                break;
        }
        // super is always called and its result returned, even after handling logout.
        return super.onOptionsItemSelected(item);
    }

    public void Logout(final String Url){
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(240, TimeUnit.SECONDS);
        client.setReadTimeout(240, TimeUnit.SECONDS);
        client.setWriteTimeout(240, TimeUnit.SECONDS);
        final Request request = new Request.Builder()
                .url(Url)
                .get()
                .addHeader(Constants.Type, Constants.App_json)
                .addHeader(getResources().getString(R.string.accesstoken),preferenceManager.getCustToken())
                .addHeader(getResources().getString(R.string.storeidtoken),preferenceManager.getStoreId())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A failure dismisses the dialog and shows why; the user stays logged in.
                Constants.ProgressDialogDismiss();
                runOnUiThread(() -> Constants.getToast(HomeActivity.this, e.getMessage()));
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                Constants.ProgressDialogDismiss();
                String res = response.body().string();
                try
                {
                    if (response.code()==200)
                    {
                        JSONObject jsonObject = new JSONObject(res);
                        // A reply with no success key does nothing. If success is 1, user id,
                        // token, store id and BLUETOOTH are set to "" and the logged flag to false
                        // before Login.logout runs. Any other value shows the server's msg on the
                        // UI thread.
                        if (jsonObject.has("success")) {
                            if (jsonObject.getInt("success") == 1) {
                                preferenceManager.setUserId("");
                                preferenceManager.setLogged(false);
                                preferenceManager.setCustToken("");
                                preferenceManager.setStoreId("");
                                preferenceManager.setBLUETOOTH("");
                                Login.logout(HomeActivity.this);
                            } else {
                                String msg = jsonObject.getString("msg");
                                runOnUiThread(() -> Constants.getToast(HomeActivity.this, msg));
                            }
                        }
                    }
                    else
                    {
                        // For any status other than 200, the raw body is shown as a toast on the
                        // UI thread.
                        runOnUiThread(() -> Constants.getToast(HomeActivity.this,res));
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (NullPointerException np)
                {
                    np.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        int count=0;
        if (count>0) {
            super.onBackPressed();
        } else {

            // Yes finishes this activity; No has an empty listener, so the dialog just closes.
            new AlertDialog.Builder(this)
                    .setTitle("Are you sure you want to close this app")
                    .setPositiveButton("Yes", (dialog, which) -> finish())
                    .setNegativeButton("No", (dialogInterface, i) -> {})
                    .show();
        }
    }
}
