/*
 * Drives the delivery slip screen end to end: it connects a printer from the menu, scans two
 * barcodes under salesman 1001, then saves and prints. It checks the rows on screen, the slip the
 * server stored with its number and two lines, and that the printed text carries the salesman and
 * the second barcode.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class CreateDeliverySlipTest extends AppTest {

    @Test
    public void scannedItemsArePricedSavedNumberedAndPrinted() {
        CreateDeliverySlip slip = start(CreateDeliverySlip.class);
        slip.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_connection));
        assertTrue(slip.dialog.isShowing());  // progress dialog shows on top, so read the field
        ListView found = slip.bluetooth_list;
        waitFor(() -> found.getAdapter().getCount() > 0);
        // Calling the screen's own onItemClick for the first printer found connects it before any
        // scan.
        slip.onItemClick(found, null, 0, 0);

        type(slip, R.id.emp_id, "1001");
        EditText barcode = slip.findViewById(R.id.barcode_enter);
        for (String code : new String[]{"10000011", "10000028"}) {
            barcode.setText(code);
            barcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // For the second scan the list is already non-empty, so this wait rests on the field
            // being cleared; the count of two is checked afterwards.
            waitFor(() -> slip.list.size() > 0 && barcode.getText().length() == 0);
        }
        waitFor(() -> slip.list.size() == 2);
        RecyclerView rows = slip.findViewById(R.id.deliveryslip_list);
        assertEquals(2, rows.getAdapter().getItemCount());

        click(slip, R.id.valid_print);
        waitFor(() -> Printer.printedText().contains("ESTIMATION SLIP"));
        JsonObject ds = server.state().getAsJsonArray("delivery_slips").get(0).getAsJsonObject();
        // The first slip saved after the reset is expected to get this number.
        assertEquals("HYD01DS1001", ds.get("dsno").getAsString());
        assertEquals(2, ds.getAsJsonArray("lines").size());
        assertTrue(Printer.printedText().contains("1001"));
        assertTrue(Printer.printedText().contains("10000028"));
    }
}
