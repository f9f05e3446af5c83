// Stand-in for the POS Stock app's backend server, written from the app's calls: stock audit endpoints.
package posstock.backend;

import static posstock.backend.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Audit plans belong to a store and name the item divisions and sections they cover. Accepted
 * scans wait in a pending batch per employee and store (audit_pending["emp@store"]) until
 * batchScanningCompleted files them under a rack as one audit_scans record; rack and barcode
 * reports add those records up.
 */
final class AuditApi {
    private final BackendServer srv;

    AuditApi(BackendServer srv) {
        this.srv = srv;
    }

    private JsonObject plan(BackendServer.Req r, String id) {
        JsonObject p = find(arr(srv.db, "audit_plans"), "id", id);
        if (p == null || !s(p, "store_id").equals(r.store())) throw fail("Stock audit plan " + id + " not found for this store");
        return p;
    }

    private JsonArray pending(BackendServer.Req r) {
        return arr(obj(srv.db, "audit_pending"), r.emp() + "@" + r.store());
    }

    private static String date(JsonObject body, String key) {
        String v = s(body, key).trim();
        if (v.isEmpty()) return v;
        try {
            return LocalDate.parse(v).toString();
        } catch (DateTimeParseException e) {
            throw fail("Invalid " + key + " '" + v + "', expected yyyy-MM-dd");
        }
    }

    /** POST {audit_status, from_date, to_date}: plans of the login store whose period overlaps the window. */
    JsonObject list(BackendServer.Req r) {
        String status = s(r.body, "audit_status").trim();
        String from = date(r.body, "from_date");
        String to = date(r.body, "to_date");
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(srv.db, "audit_plans")) {
            JsonObject p = e.getAsJsonObject();
            String start = s(p, "start_date");
            String end = s(p, "end_date");
            if (!s(p, "store_id").equals(r.store())) continue;
            if (!status.isEmpty() && !status.equalsIgnoreCase(s(p, "audit_status"))) continue;
            if (!to.isEmpty() && !start.isEmpty() && start.compareTo(to) > 0) continue;
            if (!from.isEmpty() && !end.isEmpty() && end.compareTo(from) < 0) continue;
            // The app reads the two lists with getString and parses the text as a JSON array.
            out.add(o("id", p.get("id"), "stock_audit_name", s(p, "stock_audit_name"), "audit_status", s(p, "audit_status"),
                    "item_divisions", arr(p, "item_divisions").toString(), "item_sections", arr(p, "item_sections").toString(),
                    "start_date", start, "end_date", end.isEmpty() ? null : end, "store_id", p.get("store_id")));
        }
        return ok(out.size() == 0 ? "No stock audits found" : out.size() + " stock audit(s) found", out);
    }

    /** POST {barcode, rule_id (plan id), quantity}: checks the barcode against the plan, adds it to the batch. */
    JsonObject validate(BackendServer.Req r) {
        String barcode = s(r.body, "barcode").trim();
        if (barcode.isEmpty()) throw fail("Scan a barcode");
        JsonObject p = plan(r, s(r.body, "rule_id").trim());
        if (!"In Progress".equalsIgnoreCase(s(p, "audit_status"))) throw fail("Stock audit " + s(p, "id") + " is not in progress");
        JsonObject item = srv.item(barcode);
        if (item == null) throw fail("Barcode " + barcode + " not found in item master");
        JsonArray divisions = arr(p, "item_divisions");
        if (!contains(arr(p, "item_sections"), s(item, "section"))
                || (divisions.size() > 0 && !contains(divisions, s(item, "division")))) {
            throw fail("Barcode " + barcode + " (" + s(item, "division") + " / " + s(item, "section") + ") is not part of this audit plan");
        }
        Double q = num(r.body.get("quantity"));
        if (q == null || q <= 0) throw fail("Enter a valid quantity");
        JsonArray pending = pending(r);
        pending.add(o("plan_id", p.get("id"), "barcode", s(item, "barcode"), "quantity", qty(q), "scanned_at", now()));
        return ok("Barcode accepted", o("barcode", s(item, "barcode"), "item_name", s(item, "name"), "section", s(item, "section"),
                "quantity", qty(q), "pending_scans", pending.size()));
    }

    /** POST {barcode, rule_id, quantity}: removes that scan from the batch; data is the message the app toasts. */
    JsonObject delete(BackendServer.Req r) {
        String barcode = s(r.body, "barcode").trim();
        String planId = s(r.body, "rule_id").trim();
        Double q = num(r.body.get("quantity"));
        JsonArray pending = pending(r);
        int hit = -1;
        for (int i = 0; i < pending.size(); i++) {
            JsonObject e = pending.get(i).getAsJsonObject();
            if (!s(e, "barcode").equalsIgnoreCase(barcode) || !s(e, "plan_id").equals(planId)) continue;
            if (hit < 0) hit = i;
            if (q != null && Math.abs(num(e, "quantity", 0) - q) < 1e-9) {
                hit = i;
                break;
            }
        }
        if (hit < 0) throw fail("Barcode " + barcode + " is not in the current scan batch");
        pending.remove(hit);
        return ok("Barcode deleted", "Barcode " + barcode + " deleted successfully");
    }

    /** POST {rack_no}: files the employee's pending batch under the rack, one record per plan. */
    JsonObject complete(BackendServer.Req r) {
        String rack = s(r.body, "rack_no").trim();
        if (rack.isEmpty()) throw fail("Enter Rack Id");
        JsonArray pending = pending(r);
        if (pending.size() == 0) throw fail("No scanned barcodes to complete");
        Map<String, JsonObject> byPlan = new LinkedHashMap<>();
        for (JsonElement e : pending) {
            JsonObject scan = e.getAsJsonObject();
            String planId = s(scan, "plan_id");
            JsonObject p = plan(r, planId);
            if (!"In Progress".equalsIgnoreCase(s(p, "audit_status"))) throw fail("Stock audit " + planId + " is not in progress");
            JsonObject rec = byPlan.computeIfAbsent(planId, k -> o("id", next(obj(srv.db, "counters"), "audit_scan", 1),
                    "plan_id", p.get("id"), "rack_id", rack, "store_id", p.get("store_id"), "scanned_by", r.emp(),
                    "scanning_start_at", s(scan, "scanned_at"), "scanning_end_at", now(), "items", new JsonObject()));
            JsonObject items = rec.getAsJsonObject("items");
            items.add(s(scan, "barcode"), qty(num(items, s(scan, "barcode"), 0) + num(scan, "quantity", 0)));
        }
        JsonArray ids = new JsonArray();
        double total = 0;
        for (JsonObject rec : byPlan.values()) {
            arr(srv.db, "audit_scans").add(rec);
            ids.add(rec.get("id"));
            for (Map.Entry<String, JsonElement> it : rec.getAsJsonObject("items").entrySet()) total += it.getValue().getAsDouble();
        }
        pending.asList().clear();
        return ok("Scanning completed for rack " + rack, o("rack_id", rack, "scan_ids", ids, "total_quantity", qty(total)));
    }

    /** POST {plan_id}: total scanned and one row per rack (scans of the same rack added up). */
    JsonObject scannedInfo(BackendServer.Req r) {
        JsonObject p = plan(r, s(r.body, "plan_id").trim());
        Map<String, JsonObject> racks = new LinkedHashMap<>();
        Map<String, Double> barcodes = new LinkedHashMap<>();
        for (JsonElement e : arr(srv.db, "audit_scans")) {
            JsonObject rec = e.getAsJsonObject();
            if (!s(rec, "plan_id").equals(s(p, "id"))) continue;
            double sum = 0;
            for (Map.Entry<String, JsonElement> it : rec.getAsJsonObject("items").entrySet()) {
                sum += it.getValue().getAsDouble();
                barcodes.merge(it.getKey(), it.getValue().getAsDouble(), Double::sum);
            }
            String key = s(rec, "rack_id").toLowerCase(Locale.ROOT);
            JsonObject agg = racks.get(key);
            if (agg == null) {
                agg = o("rack_id", s(rec, "rack_id"), "scanning_start_at", s(rec, "scanning_start_at"), "qty", 0, "batches", 0);
                racks.put(key, agg);
            }
            agg.add("scanned_by", idNum(s(rec, "scanned_by")));
            agg.addProperty("scanning_end_at", s(rec, "scanning_end_at"));
            agg.add("qty", qty(num(agg, "qty", 0) + sum));
            agg.addProperty("batches", (int) num(agg, "batches", 0) + 1);
        }
        JsonArray rackInfo = new JsonArray();
        long total = 0;
        for (JsonObject agg : racks.values()) {
            long count = Math.round(num(agg, "qty", 0));
            total += count;
            rackInfo.add(o("rack_id", s(agg, "rack_id"), "scanned_by", agg.get("scanned_by"),
                    "scanning_start_at", s(agg, "scanning_start_at"), "scanning_end_at", s(agg, "scanning_end_at"),
                    // The app parses this one with Integer.parseInt(getString(..)), so it is whole-number text.
                    "scanned_items_count", String.valueOf(count), "scanned_quantity", agg.get("qty"), "batches", agg.get("batches")));
        }
        JsonArray perBarcode = new JsonArray();
        barcodes.forEach((b, q) -> perBarcode.add(o("barcode", b, "quantity", qty(q))));
        return ok(racks.isEmpty() ? "No scans yet for this plan" : "Scanned information",
                o("plan_id", p.get("id"), "total_scanned_items", total, "rack_info", rackInfo, "barcode_totals", perBarcode));
    }

    /** POST {plan_id, barcode}: the rack the barcode was last scanned in; msg "no data found" when never scanned. */
    JsonObject rackOfBarcode(BackendServer.Req r) {
        JsonObject p = plan(r, s(r.body, "plan_id").trim());
        String barcode = s(r.body, "barcode").trim();
        if (barcode.isEmpty()) throw fail("Scan a barcode");
        JsonObject last = null;
        Map<String, JsonObject> racks = new LinkedHashMap<>();
        for (JsonElement e : arr(srv.db, "audit_scans")) {
            JsonObject rec = e.getAsJsonObject();
            if (!s(rec, "plan_id").equals(s(p, "id"))) continue;
            for (Map.Entry<String, JsonElement> it : rec.getAsJsonObject("items").entrySet()) {
                if (!it.getKey().equalsIgnoreCase(barcode)) continue;
                last = rec;
                JsonObject agg = racks.computeIfAbsent(s(rec, "rack_id").toLowerCase(Locale.ROOT),
                        k -> o("rack_id", s(rec, "rack_id"), "quantity", 0));
                agg.add("quantity", qty(num(agg, "quantity", 0) + it.getValue().getAsDouble()));
            }
        }
        // The app shows msg when it is "no data found" and otherwise reads the data object.
        if (last == null) return ok("no data found", new JsonObject());
        JsonArray all = new JsonArray();
        racks.values().forEach(all::add);
        return ok("Barcode found in rack " + s(last, "rack_id"), o("rack_id", s(last, "rack_id"), "barcode", barcode,
                "scanning_start_at", s(last, "scanning_start_at"), "scanning_end_at", s(last, "scanning_end_at"),
                "scanned_by", idNum(s(last, "scanned_by")), "racks", all));
    }
}
