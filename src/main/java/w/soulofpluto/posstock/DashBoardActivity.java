/*
 * Shows the dashboard: three buttons open the audit, rack-quantity and barcode-search screens, the
 * toolbar's up arrow closes the activity, and a logout menu item sends an asynchronous GET built
 * from Constants.Logout and the stored user id. The reply is parsed as JSON; a success code of 1
 * or 3 clears the stored session and calls Login.logout, and every code shows the server's msg.
 */
package w.soulofpluto.posstock;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoardActivity extends AppCompatActivity implements View.OnClickListener {
    Button stock_audit,rack_qty,searchBy_Barcode,transfer;
    Toolbar dashboard_toolbar;
    TextView version;
    PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        stock_audit = findViewById(R.id.stock_audit);
        rack_qty = findViewById(R.id.rack_qty);
        searchBy_Barcode = findViewById(R.id.searchby_barcode);
        dashboard_toolbar = findViewById(R.id.dashboard_toolbar);
        version = findViewById(R.id.version);
        transfer = findViewById(R.id.transfer);
        preferenceManager = new PreferenceManager(this);

        // The toolbar becomes the action bar so the options menu and up arrow appear in it; the up
        // arrow arrives as android.R.id.home.
        setSupportActionBar(dashboard_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.dashboard));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        stock_audit.setOnClickListener(this);
        rack_qty.setOnClickListener(this);
        searchBy_Barcode.setOnClickListener(this);
        transfer.setOnClickListener(this);

        version.setText(Html.fromHtml(Constants.Ver_Text+Constants.VERSION));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.dashboard_logout:
                // Without a network only a toast is shown; otherwise the request is enqueued and
                // the progress dialog shown, with the callback dismissing it.
                if (Constants.isNetworkAvailable(this)) {
                    Logout(Constants.Logout+preferenceManager.getUserId());
                    Constants.ProgressDialogShow(this);
                } else {
                    Constants.getToast(this, getResources().getString(R.string.connection));
                }
                break;

            case android.R.id.home:
                finish();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs without blocking: enqueue returns at once and OkHttp invokes the callback on its own
     * thread when the call finishes or fails.
     */
    public void Logout(String Url) {

        OkHttpClient okHttpClient = new OkHttpClient();
        // Each phase may take up to 240 seconds, four minutes, before onFailure fires.
        okHttpClient.setConnectTimeout(240, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(240, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(240, TimeUnit.SECONDS);

        Request request = new Request.Builder()
                .url(Url)
                .get()
                .addHeader("Content-Type", "application/json")
                .build();


        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                // A failure only closes the dialog; no message is shown.
                Constants.ProgressDialogDismiss();

            }

            @Override
            public void onResponse(Response response) throws IOException {

                // Dismissed before any checks, so the dialog closes for every reply, including
                // non-2xx statuses that are otherwise ignored.
                Constants.ProgressDialogDismiss();

                if (response.isSuccessful()) {

                    String res = response.body().string();

                    try {

                        JSONObject jsonObject = new JSONObject(res);

                        // A missing success key does nothing further; 1 (logged out) and 3 (session
                        // already ended) both clear the session and return to Login.
                        if (jsonObject.has("success")) {

                            if (jsonObject.getInt("success") == 1 || jsonObject.getInt("success") == 3) {

                                // Session values are cleared before Login.logout runs.
                                preferenceManager.setUserId("");
                                preferenceManager.setLogged(false);
                                preferenceManager.setCustToken("");
                                preferenceManager.setStoreId("");

                                Login.logout(DashBoardActivity.this);

                            }

                            // Every code shows msg, on the UI thread, not OkHttp's. If msg is
                            // missing, getString throws JSONException after the session is
                            // already cleared, so only the toast is lost.
                            String msg = jsonObject.getString("msg");
                            runOnUiThread(() -> Constants.getToast(DashBoardActivity.this, msg));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException np) {
                        np.printStackTrace();
                    }

                }

            }
        });

    }

    @Override
    public void onClick(View view) {
        // Each case opens its screen on top of this activity, which stays on the back stack.
        switch (view.getId()){
            case R.id.stock_audit:
                Intent in_main = new Intent(DashBoardActivity.this,MainActivity.class);
                startActivity(in_main);
                break;
            case R.id.rack_qty:
                Intent in_rack = new Intent(DashBoardActivity.this,RackWiseQty.class);
                startActivity(in_rack);
                break;
            case R.id.searchby_barcode:
                Intent in_search = new Intent(DashBoardActivity.this,SearchByBarcode.class);
                startActivity(in_search);
                break;
        }
    }
}
