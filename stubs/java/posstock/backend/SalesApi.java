// Stand-in for the POS Stock app's backend server, written from the app's calls: delivery slips, sale bills, customers.
package posstock.backend;

import static posstock.backend.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Delivery slips are priced from the item master (MRP) and the promotions, checked against the
 * stock of the store's sale stock point, and on "save" stored with a number made of the store's
 * ds_prefix and next_ds_number (the app later sends prefix + typed number as delivery_slip_id).
 * Sales/pre_sale_check prices stored open slips; with transaction_type "sale" it also checks the
 * payment, takes the stock, records the customer, numbers the invoice and marks the slips billed.
 */
final class SalesApi {
    private final BackendServer srv;

    SalesApi(BackendServer srv) {
        this.srv = srv;
    }

    private static final class Line {
        String barcode, emp;
        JsonObject item, promo, suggested;
        double qty, rsp, disc;

        double gross() {
            return r2(rsp * qty);
        }

        double net() {
            return r2(gross() - disc);
        }
    }

    /** Groups the items by barcode and salesman, checks them and the stock, and applies the best promotion per line. */
    private List<Line> price(BackendServer.Req r, JsonElement itemsEl, boolean applyPromo) {
        if (itemsEl == null || !itemsEl.isJsonArray()) throw fail("items must be an array");
        Map<String, Line> lines = new LinkedHashMap<>();
        for (JsonElement e : itemsEl.getAsJsonArray()) {
            JsonObject it = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String barcode = s(it, "barcode").trim();
            String emp = s(it, "emp_id").trim();
            JsonObject item = srv.item(barcode);
            if (item == null) throw fail("Barcode " + barcode + " not found");
            if (emp.isEmpty()) throw fail("Enter SalesMen No for barcode " + barcode);
            if (srv.user(emp) == null) throw fail("Salesman " + emp + " not found");
            Double q = num(it.get("qty"));
            if (q == null || q <= 0) throw fail("Invalid quantity for barcode " + barcode);
            Line l = lines.computeIfAbsent(s(item, "barcode").toLowerCase(Locale.ROOT) + "|" + emp, k -> new Line());
            l.barcode = s(item, "barcode");
            l.emp = s(srv.user(emp), "emp_id");
            l.item = item;
            l.rsp = num(item, "mrp", 0);
            l.qty += q;
        }
        if (lines.isEmpty()) throw fail("No Barcode Scanned Items");
        checkStock(r, lines.values());
        for (JsonElement pe : arr(srv.db, "promotions")) {
            JsonObject promo = pe.getAsJsonObject();
            if (promo.has("active") && !promo.get("active").getAsBoolean()) continue;
            List<Line> eligible = new ArrayList<>();
            double eligibleQty = 0;
            for (Line l : lines.values()) {
                if (contains(arr(promo, "sections"), s(l.item, "section")) || contains(arr(promo, "barcodes"), l.barcode)) {
                    eligible.add(l);
                    eligibleQty += l.qty;
                }
            }
            if (eligible.isEmpty() || eligibleQty + 1e-9 < num(promo, "min_qty", 1)) continue;
            for (Line l : eligible) {
                double value = num(promo, "value", 0);
                double d = r2("percent".equals(s(promo, "type")) ? l.gross() * value / 100 : Math.min(l.gross(), value * l.qty));
                if (d > l.disc) {
                    l.disc = d;
                    l.promo = promo;
                }
            }
        }
        if (!applyPromo) {
            for (Line l : lines.values()) {
                l.suggested = l.promo;
                l.promo = null;
                l.disc = 0;
            }
        }
        return new ArrayList<>(lines.values());
    }

    private void checkStock(BackendServer.Req r, Iterable<Line> lines) {
        Map<String, Double> need = new LinkedHashMap<>();
        for (Line l : lines) need.merge(l.barcode, l.qty, Double::sum);
        String sp = srv.saleStockPointOf(r.store());
        for (Map.Entry<String, Double> n : need.entrySet()) {
            double have = srv.stockAt(sp, n.getKey());
            if (have + 1e-9 < n.getValue()) throw fail("Insufficient stock for barcode " + n.getKey() + ": available " + qty(have));
        }
    }

    /** POST {action: scan|save, promotions, apply_promotion: Y|N, items:[{barcode, qty, emp_id}]}. */
    JsonObject deliverySlip(BackendServer.Req r) {
        String action = s(r.body, "action").trim().toLowerCase(Locale.ROOT);
        if (!action.equals("scan") && !action.equals("save")) throw fail("Unknown action '" + s(r.body, "action") + "'");
        boolean apply = "Y".equalsIgnoreCase(s(r.body, "apply_promotion").trim());
        List<Line> lines = price(r, r.body.get("items"), apply);
        double tq = 0, tg = 0, td = 0;
        for (Line l : lines) {
            tq += l.qty;
            tg += l.gross();
            td += l.disc;
        }
        if (action.equals("scan")) {
            JsonArray rows = new JsonArray();
            for (Line l : lines) {
                JsonObject promo = l.promo;
                // Field names and types follow CreateResponse.Datum, which Gson fills from this array.
                rows.add(o("barcode", l.barcode, "item_name", s(l.item, "name"), "emp_id", l.emp, "emp_name", srv.userName(l.emp),
                        "quantity", qty(l.qty), "item_rsp", money(l.rsp), "total_items_mrp", l.gross(), "promo_disc", r2(l.disc),
                        "total_items_promo_disc", r2(l.disc), "net_payable", l.net(), "issis", 0, "uom", s(l.item, "uom"),
                        "section", s(l.item, "section"), "item_level_promo_name", promo == null ? "" : s(promo, "name"),
                        "bill_level_promo_name", "", "discount_code", promo == null ? "" : "PROMO" + s(promo, "id"),
                        "promo_suggested", l.suggested == null ? "N" : "Y",
                        "suggested_promo_id", l.suggested == null ? null : l.suggested.get("id"),
                        "color_code", promo == null ? "#FFFFFF" : "#C8E6C9"));
            }
            JsonObject rep = ok(apply ? "Items priced with promotions" : "Items priced", rows);
            rep.add("total_qty", qty(tq));
            rep.addProperty("total_mrp", r2(tg));
            rep.addProperty("total_discount", r2(td));
            rep.addProperty("net_payable", r2(tg - td));
            rep.add("promo_suggestions", new JsonArray());
            rep.addProperty("last_scanned_barcode", lines.get(lines.size() - 1).barcode);
            rep.add("barcode_images", new JsonArray());
            rep.addProperty("transaction_start_time", now());
            return rep;
        }
        JsonObject store = srv.store(r.store());
        long n = next(store, "next_ds_number", 1001);
        String dsno = s(store, "ds_prefix") + n;
        JsonArray stored = new JsonArray();
        JsonObject printLines = new JsonObject();
        int sno = 0;
        for (Line l : lines) {
            stored.add(o("barcode", l.barcode, "item_name", s(l.item, "name"), "emp_id", l.emp, "qty", qty(l.qty),
                    "item_rsp", r2(l.rsp), "gross", l.gross(), "promo_disc", r2(l.disc), "net", l.net(),
                    "promo_id", l.promo == null ? null : l.promo.get("id")));
            arr(printLines, l.emp).add(o("sno", String.valueOf(++sno), "barcode", l.barcode, "qty", qty(l.qty).getAsString(),
                    "item_rsp", money(l.rsp), "qty_disc", money(l.disc), "qty_amount_after_discount", money(l.net()),
                    "sm", l.emp, "section", s(l.item, "section"), "item_name", s(l.item, "name")));
        }
        arr(srv.db, "delivery_slips").add(o("id", next(obj(srv.db, "counters"), "delivery_slip", 1), "dsno", dsno,
                "dsno_last_number", String.valueOf(n), "store_id", r.store(), "created_by", r.emp(), "created_at", now(),
                "status", "Open", "apply_promotion", apply, "lines", stored, "total_qty", qty(tq), "total_gross", r2(tg),
                "total_discount", r2(td), "total_payable", r2(tg - td)));
        return ok("Delivery slip " + dsno + " saved", o("delivery_slip_id", dsno, "dsno", dsno, "dsno_last_number", String.valueOf(n),
                "dsdate", nowPrinted(), "ds_lines", printLines, "total_grossamount", money(tg), "total_promodisc", money(td),
                "total_qty", qty(tq).getAsString(), "total_payable", money(tg - td), "biller", srv.userName(r.emp())));
    }

    /** POST the body built by Constants.formData / formData1; transaction_type presale_check or sale. */
    JsonObject preSaleCheck(BackendServer.Req r) {
        String type = s(r.body, "transaction_type").trim().toLowerCase(Locale.ROOT);
        if (type.isEmpty()) type = "presale_check";
        if (!type.equals("presale_check") && !type.equals("sale")) throw fail("Unknown transaction_type '" + type + "'");
        JsonElement dsEl = r.body.get("delivery_slips");
        if (dsEl == null || !dsEl.isJsonArray()) throw fail("delivery_slips must be an array");
        List<JsonObject> slips = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (JsonElement e : dsEl.getAsJsonArray()) {
            JsonObject d = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String id = s(d, "delivery_slip_id").trim();
            if (id.isEmpty()) throw fail("Enter a delivery slip number");
            if (!seen.add(id.toLowerCase(Locale.ROOT))) throw fail("Delivery slip " + id + " is added twice");
            JsonObject slip = find(arr(srv.db, "delivery_slips"), "dsno", id);
            if (slip == null) throw fail("Delivery slip " + id + " not found");
            if (!s(slip, "store_id").equals(r.store())) throw fail("Delivery slip " + id + " belongs to another store");
            if ("Billed".equalsIgnoreCase(s(slip, "status"))) throw fail("Delivery slip " + id + " is already billed in invoice " + s(slip, "invoice_no"));
            if (num(d, "manual_discount", 0) != 0) throw fail("Manual discounts are not supported");
            slips.add(slip);
        }
        if (num(r.body, "bill_level_manual_discount", 0) != 0) throw fail("Manual discounts are not supported");
        if (slips.isEmpty()) throw fail("No delivery slips to bill");
        double tq = 0, tg = 0, td = 0;
        JsonArray summary = new JsonArray();
        for (JsonObject slip : slips) {
            tq += num(slip, "total_qty", 0);
            tg += num(slip, "total_gross", 0);
            td += num(slip, "total_discount", 0);
            summary.add(o("delivery_slip_id", s(slip, "dsno"), "qty", slip.get("total_qty"), "amount", money(num(slip, "total_payable", 0))));
        }
        double net = r2(tg - td);
        double payable = BigDecimal.valueOf(net).setScale(0, RoundingMode.HALF_UP).doubleValue();
        JsonObject totals = o("total_gross", money(tg), "total_promo_discount", money(td), "round_off_amount", money(payable - net),
                "total_payable", money(payable), "total_qty", qty(tq), "delivery_slips", summary);
        if (type.equals("presale_check")) return ok("Delivery slips verified", totals);
        return sale(r, slips, totals, tq, tg, td, payable);
    }

    private JsonObject sale(BackendServer.Req r, List<JsonObject> slips, JsonObject totals, double tq, double tg, double td, double payable) {
        JsonObject mop = r.body.has("mop") && r.body.get("mop").isJsonObject() ? r.body.getAsJsonObject("mop") : new JsonObject();
        double cash = num(mop, "cash", 0);
        if (cash < 0) throw fail("Invalid cash amount");
        double paid = cash;
        JsonArray payments = new JsonArray();
        JsonArray printedMop = new JsonArray();
        if (cash > 0) printedMop.add(o("paidtype", "CASH RECEIVED", "paidamount", money(cash)));
        for (JsonElement c : arr(mop, "credit_card")) {
            if (!c.isJsonObject()) continue;
            JsonObject card = c.getAsJsonObject();
            JsonObject bank = find(arr(srv.db, "banks"), "id", s(card, "bank_mapping_id"));
            if (bank == null) throw fail("Select a valid bank");
            String digits = s(card, "card_number").trim();
            if (!digits.matches("\\d{4}")) throw fail("Enter the last four digits of the card");
            Double amount = num(card.get("amount"));
            if (amount == null || amount <= 0) throw fail("Invalid card amount");
            paid += amount;
            payments.add(o("type", "card", "bank_id", bank.get("id"), "bank_name", s(bank, "name"), "card_last_digits", digits, "amount", r2(amount)));
            printedMop.add(o("paidtype", "CARD XXXX" + digits, "paidamount", money(amount)));
        }
        if (cash > 0) payments.add(o("type", "cash", "amount", r2(cash)));
        if (Math.abs(paid - payable) > 0.01) throw fail("Paid amount " + money(paid) + " does not match net payable " + money(payable));
        JsonObject info = r.body.has("customer_info") && r.body.get("customer_info").isJsonObject() ? r.body.getAsJsonObject("customer_info") : new JsonObject();
        String phone = s(info, "customer_phone").trim();
        String name = s(info, "customer_name").trim();
        if (phone.equals("null")) phone = "";
        if (name.equals("null")) name = "";
        if (!phone.isEmpty() && !phone.matches("\\d{10}")) throw fail("Enter a valid 10 digit phone number");
        List<Line> all = new ArrayList<>();
        for (JsonObject slip : slips) {
            for (JsonElement le : arr(slip, "lines")) {
                Line l = new Line();
                JsonObject sl = le.getAsJsonObject();
                l.barcode = s(sl, "barcode");
                l.emp = s(sl, "emp_id");
                l.item = srv.item(l.barcode);
                l.qty = num(sl, "qty", 0);
                l.rsp = num(sl, "item_rsp", 0);
                l.disc = num(sl, "promo_disc", 0);
                all.add(l);
            }
        }
        checkStock(r, all);
        // Everything is checked; from here on the sale is recorded.
        String sp = srv.saleStockPointOf(r.store());
        for (Line l : all) srv.addStock(sp, l.barcode, -l.qty);
        if (!phone.isEmpty()) {
            JsonObject cust = find(arr(srv.db, "customers"), "customer_phone", phone);
            if (cust == null) {
                arr(srv.db, "customers").add(o("customer_id", next(obj(srv.db, "counters"), "customer", 1), "customer_phone", phone,
                        "customer_name", name, "created_at", now()));
            } else if (s(cust, "customer_name").isEmpty() && !name.isEmpty()) {
                cust.addProperty("customer_name", name);
            } else if (name.isEmpty()) {
                name = s(cust, "customer_name");
            }
        }
        JsonObject store = srv.store(r.store());
        String memono = s(store, "invoice_prefix") + String.format("%06d", next(store, "next_invoice_number", 1));
        JsonObject billLines = new JsonObject();
        Map<String, double[]> gst = new LinkedHashMap<>();
        int sno = 0;
        for (Line l : all) {
            double rate = num(l.item, "gst_per", 0);
            double taxable = r2(l.net() * 100 / (100 + rate));
            double tax = r2(l.net() - taxable);
            double[] g = gst.computeIfAbsent(money(rate), k -> new double[2]);
            g[0] += taxable;
            g[1] += tax;
            arr(billLines, l.emp).add(o("sno", String.valueOf(++sno), "barcode", l.barcode, "qty", qty(l.qty).getAsString(),
                    "item_rsp", money(l.rsp), "item_qty_disc", money(l.disc), "item_qty_payable_amount", money(l.net()),
                    "hsn", s(l.item, "hsn"), "gst_per", qty(rate).getAsString(), "gst_amount", money(tax), "taxable", money(taxable),
                    "sm", l.emp, "perticulars", s(l.item, "name")));
        }
        JsonArray gstLines = new JsonArray();
        double[] gt = new double[3];
        for (Map.Entry<String, double[]> g : gst.entrySet()) {
            double cgst = r2(g.getValue()[1] / 2), sgst = r2(g.getValue()[1] - cgst);
            gt[0] += g.getValue()[0];
            gt[1] += cgst;
            gt[2] += sgst;
            gstLines.add(o("gst_per", g.getKey(), "taxable", money(g.getValue()[0]), "cgst", money(cgst), "sgst", money(sgst), "igst", "0.00"));
        }
        JsonArray dsNumbers = new JsonArray();
        JsonArray dsLast = new JsonArray();
        JsonArray slipIds = new JsonArray();
        for (JsonObject slip : slips) {
            dsNumbers.add(o("ds_no", s(slip, "dsno"), "qty", qty(num(slip, "total_qty", 0)).getAsString(), "ds_amount", money(num(slip, "total_payable", 0))));
            dsLast.add(s(slip, "dsno_last_number"));
            slipIds.add(s(slip, "dsno"));
            slip.addProperty("status", "Billed");
            slip.addProperty("invoice_no", memono);
        }
        String addr3 = s(store, "addr3");
        JsonObject invoice = o("company_name", s(store, "company_name"), "store_name", s(store, "store_name"), "addr1", s(store, "addr1"),
                "addr2", s(store, "addr2"), "addr3", addr3.isEmpty() ? "null" : addr3, "showroom_phone_no", s(store, "phone"),
                "website", s(store, "website"), "gstno", s(store, "gstno"), "memono", memono, "BillDate", nowPrinted(),
                "customer", name.isEmpty() ? "NA" : name, "mobile", phone.isEmpty() ? "NA" : phone, "bill_lines", billLines,
                "total_mrp", money(tg), "total_saving", money(td), "total_qty", qty(tq).getAsString(), "total_payable", money(payable),
                "round_off", s(totals, "round_off_amount"), "mop", printedMop, "gst_lines", gstLines,
                "gst_total", o("t_taxable", money(gt[0]), "t_cgst", money(gt[1]), "t_sgst", money(gt[2]), "t_igst", "0.00"),
                "biller", srv.userName(r.emp()), "ds_numbers", dsNumbers, "ds_number_last_numbers", dsLast);
        long id = next(obj(srv.db, "counters"), "sale", 1);
        arr(srv.db, "sales").add(o("id", id, "memono", memono, "store_id", r.store(), "created_by", r.emp(), "created_at", now(),
                "customer_phone", phone, "customer_name", name, "delivery_slips", slipIds, "total_qty", qty(tq),
                "total_gross", r2(tg), "total_discount", r2(td), "total_payable", r2(payable), "payments", payments, "invoice_data", invoice));
        return ok("Invoice " + memono + " generated", o("invoice_id", id, "memono", memono, "total_payable", money(payable), "invoice_data", invoice));
    }

    /** POST {customer_phone}: data {customer_name, ...}; an unknown phone gives an empty customer_name. */
    JsonObject customerByPhone(BackendServer.Req r) {
        String phone = s(r.body, "customer_phone").trim();
        if (!phone.matches("\\d{10}")) throw fail("Enter a valid 10 digit phone number");
        JsonObject c = find(arr(srv.db, "customers"), "customer_phone", phone);
        if (c == null) return ok("No customer found with phone " + phone, o("customer_phone", phone, "customer_name", ""));
        return ok("Customer found", o("customer_id", c.get("customer_id"), "customer_phone", phone, "customer_name", s(c, "customer_name")));
    }
}
