/*
 * Checks barcode lookup on plan 501. Without a plan picked, the scan is refused with a toast. With
 * one picked, the screen shows the rack from the latest batch holding the barcode, and an unknown
 * barcode shows "no data found". A plan moved to another store brings the server's error. The
 * field is emptied after each scan.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchByBarcodeTest extends AppTest {

    @Test
    public void barcodeShowsTheRackItWasLastScannedInOrNoData() {
        // Both batches hold 10000011, and their times differ, so the times shown tell which batch
        // was chosen.
        RackWiseQtyTest.scanned(1, "R1", "{\"10000011\":3}");
        RackWiseQtyTest.scanned(2, "R2", "{\"10000011\":1}");
        SearchByBarcode screen = start(SearchByBarcode.class);
        waitFor(() -> screen.searchbybarcode_spinner.getCount() == 3);

        type(screen, R.id.searchbybarcode_edit, "10000011\n");  // no plan yet
        assertEquals("Choose Plan Id", toast());
        assertEquals("", screen.searchby_barcode.getText().toString());

        pick(screen.searchbybarcode_spinner, 1);
        assertEquals("501", screen.planid);
        type(screen, R.id.searchbybarcode_edit, "10000011\n");
        waitFor(() -> screen.searchbybarcode_rack.getText().length() > 0);
        String shown = screen.searchbybarcode_rack.getText().toString();
        // R2 comes from batch 2, whose start and end times both end in seconds digit 2.
        assertTrue(shown, shown.startsWith("RACK ID") && shown.contains(": R2\n") && shown.contains("10000011")
                && shown.contains("2026-12-20 10:00:02") && shown.contains("2026-12-20 10:30:02"));
        assertEquals("", screen.searchby_barcode.getText().toString());

        type(screen, R.id.searchbybarcode_edit, "99999999\n");
        waitFor(() -> "no data found".equals(screen.searchbybarcode_rack.getText().toString()));

        // Moving plan 501 to store 2 makes the server refuse the search for this store.
        server.state().getAsJsonArray("audit_plans").get(0).getAsJsonObject().addProperty("store_id", 2);  // 501 moved
        type(screen, R.id.searchbybarcode_edit, "10000011\n");
        waitForToast("Stock audit plan 501 not found for this store");
        assertEquals("", screen.searchby_barcode.getText().toString());  // the next scan starts empty
    }
}
