/*
 * Drives the stock outward screen against the server: choosing a destination store, scanning items
 * in pieces and meters, grouping them into boxes, deleting rows, and sending a transfer whose TFS
 * record is read back from the server state. It also covers a refused transfer that is sent again,
 * a barcode without stock, and a session renewed through the relogin dialog. Each spinner fills
 * only after the one before it is picked, so the opening helper waits between picks.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StockOutWordTest extends AppTest {

    /** Picks Telangana -> Express -> Warangal (store 3) and waits for store 1's stock point 101. */
    private static StockOutWordActivity openToWarangal() {
        StockOutWordActivity out = start(StockOutWordActivity.class);
        // Each count includes the Select placeholder, so 3 means two real choices.
        waitFor(() -> out.state_spinner.getCount() == 3);   // Select, Telangana, Andhra Pradesh
        pick(out.state_spinner, 1);
        waitFor(() -> out.format_spinner.getCount() == 3);  // Select, Hypermarket, Express
        pick(out.format_spinner, 2);
        waitFor(() -> out.location_spinner.getCount() == 2); // Select, Warangal Station Road
        pick(out.location_spinner, 1);
        // Store_Point_Id is the sending store's stock point 101, while location_Id holds
        // Warangal's store number 3.
        waitFor(() -> "101".equals(out.Store_Point_Id));
        assertEquals(3, out.location_Id);
        return out;
    }

    /**
     * Types a barcode and waits until the list has the given number of rows. A count of 0 covers
     * scans that must add nothing.
     */
    private static void scan(StockOutWordActivity out, String barcode, int rows) {
        type(out, R.id.barcode, barcode + "\n");
        waitFor(() -> out.arrayList.size() == rows);
    }

    @Test
    public void scanBoxDeleteTransferShowsTfsNumberThenRelogin() {
        StockOutWordActivity out = openToWarangal();
        scan(out, "10000011", 1);
        scan(out, "10000028", 2);
        // Position 1 of the unit spinner is meters, so 10000042 is added with quantity 2.5.
        pick(out.uom_spinner, 1);  // Meters
        type(out, R.id.qty, "2.5");
        scan(out, "10000042", 3);
        // Closing a box gives every open row the same set number and marks it boxed.
        shadowOf(out).clickMenuItem(R.id.Outword_box);
        int box = out.arrayList.get(0).getSetNumber();
        for (Plans p : out.arrayList) assertTrue(p.getStatus() && p.getSetNumber() == box);

        RecyclerView list = out.findViewById(R.id.stockOutWord_recyclerView);
        laidOut(list);
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(1);
        String deleted = ((TextView) row.findViewById(R.id.plandetails_barcode)).getText().toString();
        row.findViewById(R.id.plandetails_delete).performClick();
        // The delete is handled on the main looper, so the looper is idled before counting.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, out.arrayList.size());
        assertEquals("Total Qty :2", out.total_qty.getText().toString());

        shadowOf(out).clickMenuItem(R.id.Outword_tfs);
        // The tfs array already holds one transfer, so the new one is the second and is numbered
        // 00002.
        waitFor(() -> server.state().getAsJsonArray("tfs").size() == 2);
        JsonObject tfs = server.state().getAsJsonArray("tfs").get(1).getAsJsonObject();
        assertEquals("TFS-HYD01-00002", tfs.get("tfs_number").getAsString());
        assertEquals("3", tfs.get("to_store_id").getAsString());
        String items = tfs.getAsJsonArray("boxes").toString();
        assertEquals(1, tfs.getAsJsonArray("boxes").size());
        // Splitting on "barcode" gives 3 parts only when the word occurs twice, so exactly the two
        // kept items were sent.
        assertTrue(items, !items.contains(deleted) && items.split("barcode").length == 3);
        assertTrue(items, items.contains("\"transfered_qty\":2.5"));
        // After success the list empties and a dialog shows the TFS number.
        waitFor(() -> out.arrayList.isEmpty() && ShadowDialog.getLatestDialog() != null);
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(msg.getText().toString(), msg.getText().toString().contains("TFS-HYD01-00002"));

        server.reset();  // the session expires: the next check answers success 3
        // The expired check adds no row.
        scan(out, "10000011", 0);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.relogin_pass) != null);
        Dialog relogin = ShadowDialog.getLatestDialog();
        ((TextView) relogin.findViewById(R.id.relogin_pass)).setText("pass123");
        relogin.findViewById(R.id.relogin_submit).performClick();
        waitFor(() -> !relogin.isShowing());
        // After relogin the same barcode scans in as usual.
        scan(out, "10000011", 1);
    }

    @Test
    public void deletingAOneItemBoxKeepsTheOthersAndAFailedTransferCanBeSentAgain() {
        StockOutWordActivity out = openToWarangal();
        scan(out, "10000011", 1);
        shadowOf(out).clickMenuItem(R.id.Outword_box);
        scan(out, "10000028", 2);
        shadowOf(out).clickMenuItem(R.id.Outword_box);
        RecyclerView list = out.findViewById(R.id.stockOutWord_recyclerView);
        laidOut(list);
        // The list order is not fixed, so the row holding 10000011 is located through arrayList.
        int first = "10000011".equals(out.arrayList.get(0).getBarcode()) ? 0 : 1;
        list.getChildAt(first).findViewById(R.id.plandetails_delete).performClick();  // box 0 goes
        scan(out, "10000042", 2);
        shadowOf(out).clickMenuItem(R.id.Outword_box);

        JsonObject stock = server.state().getAsJsonObject("stock").getAsJsonObject("101");
        stock.addProperty("10000042", 0);  // sold meanwhile: the transfer is refused
        shadowOf(out).clickMenuItem(R.id.Outword_tfs);
        // The tfs menu item becomes visible again once the refused transfer is handled, so it can
        // be sent a second time.
        waitFor(() -> out.menu.findItem(R.id.Outword_tfs).isVisible());
        stock.addProperty("10000042", 5);
        shadowOf(out).clickMenuItem(R.id.Outword_tfs);
        waitFor(() -> server.state().getAsJsonArray("tfs").size() == 2);
        JsonObject tfs = server.state().getAsJsonArray("tfs").get(1).getAsJsonObject();
        String items = tfs.getAsJsonArray("boxes").toString();
        // Box 0 was deleted and is not sent, leaving the boxes of 10000028 and 10000042.
        assertEquals(items, 2, tfs.getAsJsonArray("boxes").size());
        assertTrue(items, items.contains("10000028") && items.contains("10000042") && !items.contains("10000011"));
    }

    @Test
    public void barcodeNotInStockShowsServerMessageAndAddsNoRow() {
        StockOutWordActivity out = openToWarangal();
        // With zero stock the server refuses the scan, and its message is shown as a toast.
        server.state().getAsJsonObject("stock").getAsJsonObject("101").addProperty("10000035", 0);
        type(out, R.id.barcode, "10000035\n");
        waitForToast("Insufficient stock for 10000035: available 0");
        assertEquals(0, out.arrayList.size());
    }
}
