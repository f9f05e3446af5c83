/*
 * Accepts a transfer number typed or scanned into a single text field. When the text gains a
 * newline, it strips the newlines and, if a network is available, hands the value to
 * StockReceived.startData. It then clears the field for the next scan. The toolbar's up arrow
 * closes the screen, and returning to the screen clears and refocuses the field.
 */
package w.soulofpluto.posstock;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class StockTransferActivity extends AppCompatActivity {

    EditText tfs_number;
    Toolbar StockTransfer_toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_stock_transfer);
        super.onCreate(savedInstanceState);
        tfs_number = findViewById(R.id.tfs_number);
        StockTransfer_toolbar = findViewById(R.id.stockTransfer_toolbar);
        setSupportActionBar(StockTransfer_toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.stock_transfer));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The watcher runs on every edit to the field, including the clearing done by setText
        // inside it.
        tfs_number.addTextChangedListener(new Checked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the toolbar's up arrow, enabled in onCreate; it closes the screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public class Checked implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence val, int i, int i1, int i2) {
            try {

                // Clearing the field at the end of a scan fires this watcher again with empty
                // text, and this check makes that second call do nothing.
                if (!TextUtils.isEmpty(tfs_number.getText().toString())) {
                    if (val.toString().length() > 0) {

                        Log.e("Perform ========>", val.toString());
                        // A scanned TFS number ends with a newline
                        if (val.toString().contains("\n")) {
                            // Without a network the text, newline included, stays in the field, so
                            // the next edit retries the hand-off.
                            if (Constants.isNetworkAvailable(StockTransferActivity.this)) {
                                // For example, "ABC12\n" is passed on as "ABC12".
                                StockReceived.startData(StockTransferActivity.this, val.toString().replace("\n", ""));
                                tfs_number.setText("");
                            }
                        }
                    } else {
                        Constants.getToast(StockTransferActivity.this, "Enter TFSId No");
                        tfs_number.requestFocus();
                    }
                }
            } catch (NullPointerException e) {
                e.getMessage();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
    @Override
    protected void onRestart() {
        // The field is cleared before the screen is shown again, so a stale number is not resent
        // and the next scan starts from empty.
        tfs_number.setText("");
        tfs_number.requestFocus();
        super.onRestart();
    }
}
