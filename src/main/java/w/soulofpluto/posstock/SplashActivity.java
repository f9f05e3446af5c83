/*
 * Shows the splash layout and starts Firebase with Crashlytics collection enabled. After 2.5
 * seconds it opens HomeActivity when PreferenceManager reports a logged-in user, or Login
 * otherwise. showDialog offers to turn Bluetooth on, and a successful enable result in
 * onActivityResult schedules the same redirect again.
 */
package w.soulofpluto.posstock;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class SplashActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the Bluetooth enable result.
     */
    private int REQUEST_ENABLE_BT = 1;
    BluetoothAdapter bluetoothAdapter;
    PreferenceManager preferenceManager;
    /**
     * Holds the pending redirects, so onDestroy can drop them when the splash is left early.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        preferenceManager = new PreferenceManager(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        FirebaseApp.initializeApp(this);
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // onCreate already runs on the UI thread, so runOnUiThread executes splashMethod
        // immediately.
        runOnUiThread(() -> {
            splashMethod();
        });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                Constants.getToast(this, "BlueTooth Turned On");
                runOnUiThread(() -> {
                    splashMethod();
                });
            } else {
                // A refused request only shows a toast and schedules no redirect.
                Constants.getToast(this, "Cancelled");
            }
        }
    }

    public void showDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", (dialog, which) -> {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            dialog.dismiss();
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }

    public void splashMethod() {
        // The no-argument Handler binds to the creating thread's looper, here the main thread.
        Runnable runnable = () -> {
            if (preferenceManager.isLogged()) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, Login.class));
                finish();
            }
        };
        // The 2500 ms delay keeps the splash visible. Each call schedules its own redirect.
        handler.postDelayed(runnable, 2500);
    }

    @Override
    protected void onDestroy() {
        // Back or a rotation during the delay ends this splash, and its redirect with it.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
