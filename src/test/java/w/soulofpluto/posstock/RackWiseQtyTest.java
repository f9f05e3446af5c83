/*
 * Checks the rack-wise quantity screen. Finished batches for plan 501 are written straight into
 * the server's audit_scans. Picking the plan then lists one row per rack, with the batch times,
 * the scanner and the summed quantity. Picking the placeholder empties the list and the total.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class RackWiseQtyTest extends AppTest {

    /** Files a finished batch for plan 501 the way batchScanningCompleted stores it. */
    static void scanned(int id, String rack, String items) {
        // The id is also the last seconds digit of both timestamps, so batch 1 starts earliest and
        // batch 3 ends latest.
        JsonObject rec = JsonParser.parseString("{\"id\":" + id + ",\"plan_id\":501,\"rack_id\":\"" + rack
                + "\",\"store_id\":1,\"scanned_by\":\"1001\",\"scanning_start_at\":\"2026-12-20 10:00:0" + id
                + "\",\"scanning_end_at\":\"2026-12-20 10:30:0" + id + "\",\"items\":" + items + "}").getAsJsonObject();
        server.state().getAsJsonArray("audit_scans").add(rec);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void planPickedListsRacksScannedThenPlaceholderClearsThem() {
        scanned(1, "R1", "{\"10000011\":3,\"10000028\":2}");
        scanned(2, "R2", "{\"10000011\":1}");
        scanned(3, "r1", "{\"10000042\":1}");  // same rack in other case: added to R1
        RackWiseQty screen = start(RackWiseQty.class);
        waitFor(() -> screen.rack_spinner.getCount() == 3);  // Select PlanId, 501, 502
        pick(screen.rack_spinner, 1);
        waitFor(() -> screen.rack_recylerview.getAdapter() != null);

        RecyclerView list = screen.rack_recylerview;
        laidOut(list);
        // Three batches give only two rows, because R1 and r1 merge into one.
        assertEquals(2, list.getChildCount());
        View r1 = list.getChildAt(0);
        assertTrue(text(r1, R.id.rack_id), text(r1, R.id.rack_id).endsWith("R1"));
        assertTrue(text(r1, R.id.rack_userid).endsWith("1001"));
        assertTrue(text(r1, R.id.rack_from).endsWith("2026-12-20 10:00:01"));
        // The merged R1 row spans from batch 1's start to batch 3's end.
        assertTrue(text(r1, R.id.rack_to).endsWith("2026-12-20 10:30:03"));
        // R1 sums 3 + 2 from batch 1 and 1 from batch 3, giving 6. R2 has 1, so the total reads 7.
        assertEquals("6", text(r1, R.id.rack_qty));
        assertEquals("1", text(list.getChildAt(1), R.id.rack_qty));
        assertTrue(screen.total_scanned.getText().toString().endsWith(": 7"));

        pick(screen.rack_spinner, 0);
        // Position 0 is the placeholder, which removes the adapter instead of loading a plan.
        waitFor(() -> screen.rack_recylerview.getAdapter() == null);
        assertTrue(screen.total_scanned.getText().toString().endsWith(": 0"));
        assertNull(screen.rack_recylerview.getAdapter());
    }
}
