/*
 * Follows a received transfer. Typing a TFS number opens StockReceived with that number. That
 * screen loads box 2's two items and a pending quantity of 3. Scanning marks items received, and
 * submitting files a partial receipt on the server.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StockTransferTest extends AppTest {

    @Test
    public void tfsNumberLoadsBoxScanReceivesAndSubmits() {
        StockTransferActivity transfer = start(StockTransferActivity.class);
        type(transfer, R.id.tfs_number, "TFS-VJA02-00001\n");
        Intent next = nextStarted(transfer);
        assertEquals(StockReceived.class.getName(), next.getComponent().getClassName());
        assertEquals("TFS-VJA02-00001", next.getStringExtra("key"));

        // The intent from the first screen is reused, so StockReceived gets the same "key".
        StockReceived received = Robolectric.buildActivity(StockReceived.class, next).setup().get();
        RecyclerView list = received.findViewById(R.id.stockReceived_recylerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());  // box 2: 10000035 and 10000042
        assertEquals("2", received.Box_Id);
        assertTrue(((TextView) received.findViewById(R.id.pending_qty)).getText().toString().contains("3"));

        type(received, R.id.tfsid, "10000042\n");
        // 10000042 is the list's second item; scanning it counts one received and sets its status.
        assertEquals("Received : 1", ((TextView) received.findViewById(R.id.received_qty)).getText().toString());
        assertTrue(received.boxInfoArrayList.get(1).getStatus());
        type(received, R.id.tfsid, "99999999\n");
        assertEquals("Barcode Not Found", toast());

        click(received, R.id.stock_received);
        // One of the 3 pending was received, leaving 2. The receipt is appended as the TFS's
        // second.
        waitForToast("TFS Partially Received. Pending quantity 2");
        JsonObject tfs = server.state().getAsJsonArray("tfs").get(0).getAsJsonObject();
        assertEquals(2, tfs.getAsJsonArray("receipts").size());
        assertTrue(tfs.getAsJsonArray("receipts").get(1).toString().contains("10000042"));
    }
}
