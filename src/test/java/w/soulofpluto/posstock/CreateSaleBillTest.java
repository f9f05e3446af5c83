/*
 * Exercises the sale bill screen against slips written straight into the server's state. The first
 * test adds and removes slips and checks the validation toasts. It then sees a card sale refused
 * because a slip was billed elsewhere, completes the sale, and checks the stored sale, the two
 * printed copies and a reprint. The second test checks when a denied location permission is asked
 * for again. Printed copies are counted by how often the invoice memo line appears in the
 * printer's text.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.printer.Printer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

public class CreateSaleBillTest extends AppTest {

    /** Stores an open slip of store 1 the way the delivery slip save does. */
    private static void slip(int number, String barcode, int rsp) {
        // Appends to the server's delivery_slips array so the screen finds the slip by number;
        // gross and payable both equal rsp with no discount, so net amounts are plain sums of rsp.
        server.state().getAsJsonArray("delivery_slips").add(JsonParser.parseString("{\"dsno\":\"HYD01DS" + number
                + "\",\"dsno_last_number\":\"" + number + "\",\"store_id\":\"1\",\"status\":\"Open\",\"lines\":[{\"barcode\":\""
                + barcode + "\",\"emp_id\":\"1001\",\"qty\":1,\"item_rsp\":" + rsp + ",\"promo_disc\":0}],\"total_qty\":1,"
                + "\"total_gross\":" + rsp + ",\"total_discount\":0,\"total_payable\":" + rsp + "}").getAsJsonObject());
    }

    private static void setStatus(String dsno, String status) {
        // Sets the status on every slip with this number in place, so a test can mimic billing at
        // another counter without the app.
        for (JsonElement e : server.state().getAsJsonArray("delivery_slips")) {
            if (dsno.equals(e.getAsJsonObject().get("dsno").getAsString())) e.getAsJsonObject().addProperty("status", status);
        }
    }

    @Test
    public void slipsAddedAndRemovedThenCardSaleGivesInvoicePrintedTwiceAndReprinted() {
        // Two open slips worth 499 and 250; together they give the 749 checked later.
        slip(1001, "10000011", 499);
        slip(1002, "10000028", 250);
        CreateSaleBill bill = start(CreateSaleBill.class);
        click(bill, R.id.send);
        // An empty slip number is refused before the printer check, so this toast comes first.
        assertEquals("Enter Delivery Slip Id", toast());
        type(bill, R.id.ds_Number, "1001");
        click(bill, R.id.send);
        // A slip number alone is not enough: without a connected printer the screen stops at this
        // check.
        assertEquals("Please Connect Bluetooth Printer", toast());

        bill.onOptionsItemSelected(new RoboMenuItem(R.id.dashboard_connection));
        // The printer list lives in a dialog, so it is found through the shown dialog that holds
        // it.
        ListView found = shown(R.id.bluetooth_list).findViewById(R.id.bluetooth_list);
        waitFor(() -> found.getAdapter().getCount() > 0);
        found.performItemClick(null, 0, 0);

        type(bill, R.id.cust_number, "9876543210");
        TextView name = bill.findViewById(R.id.cust_name);
        RecyclerView list = bill.findViewById(R.id.ds_list);
        click(bill, R.id.send);  // at once: both replies in flight, each handled as its own
        // Waits for both the customer lookup and the slip fetch, whichever finishes first.
        waitFor(() -> "Anita Rao".equals(name.getText().toString())
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        type(bill, R.id.ds_Number, "1002");
        click(bill, R.id.send);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        TextView net = bill.findViewById(R.id.netamount);
        // Passing the text as the message shows the actual amount if 749 is missing.
        assertTrue(net.getText().toString(), net.getText().toString().contains("749"));
        laidOut(list);
        // Removing the second row, the 250 slip, must bring the net back to 499.
        list.getChildAt(1).findViewById(R.id.remove).performClick();
        waitFor(() -> net.getText().toString().contains("499") && list.getAdapter().getItemCount() == 1);

        setStatus("HYD01DS1001", "Billed");  // billed at another counter meanwhile: refused, the bill stays
        click(bill, R.id.generate_invoice);
        Dialog refused = shown(R.id.bank_submit);
        pick(refused.findViewById(R.id.bank_names), 1);
        type(refused.findViewById(R.id.last_four_digits), "4321");
        refused.findViewById(R.id.bank_submit).performClick();
        // The expected toast ends in a space, and showedToast matches the full text, so that space
        // must stay.
        waitForToast("Delivery slip HYD01DS1001 is already billed in invoice ");
        // After the refusal the list and the customer stay as they were, so the user can retry
        // without starting over.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Anita Rao", name.getText().toString());
        // Reopened so that the next attempt goes through.
        setStatus("HYD01DS1001", "Open");

        click(bill, R.id.generate_invoice);
        Dialog bank = shown(R.id.bank_submit);
        Spinner banks = bank.findViewById(R.id.bank_names);
        int[] seen = watch(banks);
        waitFor(() -> seen[0] == 0);  // the placeholder is reported once laid out
        bank.findViewById(R.id.bank_submit).performClick();
        // Submitting with only the placeholder picked gives the combined bank-and-digits message.
        assertEquals("Please Select Bank and Enter last four digits", toast());
        pick(banks, 1);  // Canara Bank, id 6
        type(bank.findViewById(R.id.last_four_digits), "12345");
        bank.findViewById(R.id.bank_submit).performClick();
        // Five digits are refused; exactly four are needed.
        assertEquals("Enter Last four digits only", toast());
        type(bank.findViewById(R.id.last_four_digits), "4321");
        bank.findViewById(R.id.bank_submit).performClick();

        // A completed sale prints the invoice twice, each copy counted by its memo line.
        waitFor(() -> copies() == 2);
        JsonObject sale = server.state().getAsJsonArray("sales").get(0).getAsJsonObject();
        // Only the slip left on screen goes into the sale.
        assertEquals("[\"HYD01DS1001\"]", sale.getAsJsonArray("delivery_slips").toString());
        assertEquals("Anita Rao", sale.get("customer_name").getAsString());
        assertTrue(sale.getAsJsonArray("payments").toString().contains("\"card_last_digits\":\"4321\""));
        assertTrue(Printer.printedText().contains("10000011"));

        View reprint = bill.findViewById(R.id.pluto_Print);
        waitFor(reprint::isEnabled);
        reprint.performClick();
        // A third memo line shows that the reprint printed one more copy.
        waitFor(() -> copies() == 3);
    }

    @Test
    public void deniedPermissionIsAskedAgainOnlyWhileTheSystemStillPrompts() {
        CreateSaleBill bill = start(CreateSaleBill.class);
        ShadowActivity screen = shadowOf(bill);
        String location = "android.permission.ACCESS_COARSE_LOCATION";
        ShadowPackageManager system = shadowOf(bill.getPackageManager());
        system.setShouldShowRequestPermissionRationale(location, true);
        // While the system would still show a rationale, a denial makes the screen ask again.
        bill.onRequestPermissionsResult(100, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest asked = screen.getLastRequestedPermission();
        assertEquals(location, asked.requestedPermissions[0]);
        system.setShouldShowRequestPermissionRationale(location, false);  // denied for good
        bill.onRequestPermissionsResult(100, new String[]{location}, new int[]{PackageManager.PERMISSION_DENIED});
        // Once the rationale is off, nothing new is requested, so the last request is still the
        // same object.
        assertSame(asked, screen.getLastRequestedPermission());
    }

    private static int copies() {
        // The -1 limit keeps trailing empty pieces, so pieces minus one equals the number of memo
        // lines even when the text ends with one.
        return Printer.printedText().split("Memo No  : HYD01/INV/000001", -1).length - 1;
    }

    /**
     * Overload for views inside dialogs, which the Activity-based type in AppTest cannot reach.
     */
    private static void type(View field, String text) {
        ((TextView) field).setText(text);
    }
}
