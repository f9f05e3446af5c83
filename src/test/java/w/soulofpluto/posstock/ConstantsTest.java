/*
 * Checks Constants helpers directly, starting no screen: the fixed-width receipt columns, the
 * password hash, the division list conversion, and the JSON bodies built for sale bills and stock
 * receiving. Each body is parsed back with JSONObject and read by key. That way the test checks
 * structure and values rather than exact text or key order, and a body that is not valid JSON
 * fails at once.
 */
package w.soulofpluto.posstock;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ConstantsTest extends AppTest {

    @Test
    public void receiptColumnsAndRequestBodies() throws Exception {
        // One delivery-slip item row as CreateDeliverySlip prints it, plus the totals lines.
        assertEquals("1  10000011   1   999.00    99.90    899.10     ",
                Constants.SL("1") + Constants.Barcode("10000011") + Constants.Qty("1")
                        + Constants.Mrp("999.00") + Constants.Dis("99.90") + Constants.Total("899.10"));
        // The totals helpers right-align their value: both expected strings have the same total
        // length, so the leading padding shrinks by one space as the value grows by one character.
        assertEquals("                          99.90", Constants.TotalSavings("99.90"));
        assertEquals("                         999.00", Constants.Gross("999.00"));
        // The expected value is a 64-character lowercase hex string, so the helper must return the
        // SHA-256 digest in exactly that form.
        assertEquals("9b8769a4a742959a2d0298c36fb70623f2dfacda8436237df08d8dfd5b37374c", Constants.getSHA256("pass123"));
        // An empty JSON array converts to the empty string, not to brackets or null.
        assertEquals("", Constants.convertString("[]"));  // a plan with no divisions

        // Sale bill bodies: slips joined by PrintData1 + PrintData, customer quoted.
        String slips = Constants.PrintData1("HYD01DS1001") + Constants.PrintData("HYD01DS1002");
        // The slip string built by the two helpers goes straight into formData, so any quoting
        // slip in either helper shows up here as a parse failure.
        JSONObject pre = new JSONObject(Constants.formData(slips, "Anita Rao", "9876543210"));
        assertEquals("presale_check", pre.getString("transaction_type"));
        // Index 1 is the second slip, so PrintData1 followed by PrintData must give two array
        // entries in that order.
        assertEquals("HYD01DS1002", pre.getJSONArray("delivery_slips").getJSONObject(1).getString("delivery_slip_id"));
        assertEquals("9876543210", pre.getJSONObject("customer_info").getString("customer_phone"));
        JSONObject card = new JSONObject().put("card_no", "1234");
        JSONObject sale = new JSONObject(Constants.formData1(slips, "Anita Rao", "9876543210", card));
        assertEquals("sale", sale.getString("transaction_type"));
        // The card object passed in ends up as the first entry of mop.credit_card.
        assertEquals("1234", sale.getJSONObject("mop").getJSONArray("credit_card").getJSONObject(0).getString("card_no"));

        // Stock receiving body: a checked item sends its quantity, an unchecked one 0.00.
        JSONObject recv = new JSONObject(Constants.JsonFormatData("TFS-1", "B1", new ArrayList<>(Arrays.asList(
                new BoxInfo("10000011", "units", "2", "2", "0", true),
                new BoxInfo("10000042", "units", "3", "1", "2", false))), "1"));
        assertEquals("TFS-1", recv.getString("tfs_id"));
        // The last argument of JsonFormatData becomes receiving_store_id.
        assertEquals("1", recv.getString("receiving_store_id"));
        assertEquals("2", recv.getJSONArray("received_items").getJSONObject(0).getString("quantity"));
        assertEquals("0.00", recv.getJSONArray("received_items").getJSONObject(1).getString("quantity"));
        // The box id is given once and applies to every item, including the unchecked one.
        assertEquals("B1", recv.getJSONArray("received_items").getJSONObject(1).getString("box_id"));
    }
}
