// Stand-in for the POS Stock app's backend server, written from the app's calls: locations, stock and transfers (TFS).
package posstock.backend;

import static posstock.backend.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stock is kept per stock point (stock["101"]["barcode"] = qty). A stock transfer takes the boxed
 * items out of the sending store's stock point and creates a numbered TFS whose boxes list each
 * barcode's transfered_qty and received_qty; receiving adds quantities to a box's lines and to the
 * receiving store's sale stock point, and marks boxes and the TFS received once nothing is pending.
 */
final class StockApi {
    private final BackendServer srv;

    StockApi(BackendServer srv) {
        this.srv = srv;
    }

    private Iterable<JsonObject> activeStores() {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        for (JsonElement e : arr(srv.db, "stores")) {
            if (e.getAsJsonObject().get("active").getAsBoolean()) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static String intParam(BackendServer.Req r, int i, String what) {
        String v = r.param(i).trim();
        if (!v.matches("\\d+")) throw fail("Invalid " + what + " '" + v + "'");
        return v;
    }

    /** GET Stores/getActiveStoreStates: data [{state_id:int, state_name}] of states having an active store. */
    JsonObject states(BackendServer.Req r) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject st : activeStores()) ids.add(s(st, "state_id"));
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(srv.db, "states")) {
            JsonObject s = e.getAsJsonObject();
            if (ids.contains(s(s, "state_id"))) out.add(o("state_id", s.get("state_id"), "state_name", s(s, "state_name")));
        }
        return ok(out.size() == 0 ? "No states found" : "Active store states", out);
    }

    /** GET .../getDistinctActiveStoreForamtsOfGivenState/{state_id}: data [{pos_store_format_id:int, store_format}]. */
    JsonObject formats(BackendServer.Req r) {
        String state = intParam(r, 0, "state id");
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject st : activeStores()) {
            if (s(st, "state_id").equals(state)) ids.add(s(st, "format_id"));
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : arr(srv.db, "formats")) {
            JsonObject f = e.getAsJsonObject();
            if (ids.contains(s(f, "pos_store_format_id"))) out.add(o("pos_store_format_id", f.get("pos_store_format_id"), "store_format", s(f, "store_format")));
        }
        if (out.size() == 0) throw fail("No active store formats in state " + state);
        return ok("Store formats", out);
    }

    /** GET .../getActiveStoresInGivenStoreAndFormat/{state_id}/{format_id}: data [{id:int, store_name}]. */
    JsonObject stores(BackendServer.Req r) {
        String state = intParam(r, 1, "state id");
        String format = intParam(r, 0, "format id");
        JsonArray out = new JsonArray();
        for (JsonObject st : activeStores()) {
            if (s(st, "state_id").equals(state) && s(st, "format_id").equals(format)) {
                out.add(o("id", st.get("id"), "store_name", s(st, "store_name"), "store_code", s(st, "store_code")));
            }
        }
        if (out.size() == 0) throw fail("No active stores for state " + state + " and format " + format);
        return ok("Stores", out);
    }

    /** GET stockpoint/getGivenStoreSaleStockPointId/{store_id}: data is the id as text (read with getString). */
    JsonObject saleStockPoint(BackendServer.Req r) {
        JsonObject st = srv.store(r.param(0).trim());
        if (st == null || s(st, "sale_stock_point_id").isEmpty()) throw fail("No sale stock point for store " + r.param(0));
        return ok("Sale stock point of " + s(st, "store_name"), s(st, "sale_stock_point_id"));
    }

    private JsonObject ownStockPoint(BackendServer.Req r, String id) {
        JsonObject sp = srv.stockPoint(id);
        if (id.isEmpty() || sp == null) throw fail("Unknown stock point '" + id + "'. Select the location again");
        if (!s(sp, "store_id").equals(r.store())) throw fail("Stock point " + id + " does not belong to your store");
        return sp;
    }

    /** POST {barcode, quantity, stock_point_id}: ok when the stock point holds at least that quantity. */
    JsonObject checkQuantity(BackendServer.Req r) {
        String barcode = s(r.body, "barcode").trim();
        JsonObject sp = ownStockPoint(r, s(r.body, "stock_point_id").trim());
        JsonObject item = srv.item(barcode);
        if (item == null) throw fail("Barcode " + barcode + " not found");
        Double q = num(r.body.get("quantity"));
        if (q == null || q <= 0) throw fail("Enter a valid quantity");
        double have = srv.stockAt(s(sp, "id"), s(item, "barcode"));
        if (have < q) throw fail("Insufficient stock for " + barcode + ": available " + qty(have));
        return ok("Stock available", o("barcode", s(item, "barcode"), "item_name", s(item, "name"),
                "available_qty", qty(have), "stock_point_id", s(sp, "id")));
    }

    /** POST {from_location, to_location, boxes:[[{barcode, quantity}]], stock_point_id, return_to_vendor}. */
    JsonObject transfer(BackendServer.Req r) {
        String from = s(r.body, "from_location").trim();
        String to = s(r.body, "to_location").trim();
        if (!from.equals(r.store())) throw fail("from_location must be your login store");
        JsonObject toStore = srv.store(to);
        if (toStore == null || !toStore.get("active").getAsBoolean()) throw fail("Select a valid destination location");
        if (to.equals(from)) throw fail("Source and destination stores are the same");
        JsonObject sp = ownStockPoint(r, s(r.body, "stock_point_id").trim());
        JsonElement boxesEl = r.body.get("boxes");
        if (boxesEl == null || !boxesEl.isJsonArray()) throw fail("boxes must be an array of boxes");
        java.util.List<Map<String, Double>> boxes = new java.util.ArrayList<>();
        Map<String, Double> need = new LinkedHashMap<>();
        for (JsonElement b : boxesEl.getAsJsonArray()) {
            if (!b.isJsonArray()) throw fail("Each box must be an array of items");
            Map<String, Double> box = new LinkedHashMap<>();
            for (JsonElement it : b.getAsJsonArray()) {
                JsonObject line = it.isJsonObject() ? it.getAsJsonObject() : new JsonObject();
                JsonObject item = srv.item(s(line, "barcode").trim());
                if (item == null) throw fail("Barcode " + s(line, "barcode") + " not found");
                Double q = num(line.get("quantity"));
                if (q == null || q <= 0) throw fail("Invalid quantity for " + s(item, "barcode"));
                box.merge(s(item, "barcode"), q, Double::sum);
                need.merge(s(item, "barcode"), q, Double::sum);
            }
            if (!box.isEmpty()) boxes.add(box); // the app can send an empty box; it is skipped
        }
        if (boxes.isEmpty()) throw fail("No boxed items to transfer");
        for (Map.Entry<String, Double> n : need.entrySet()) {
            double have = srv.stockAt(s(sp, "id"), n.getKey());
            if (have + 1e-9 < n.getValue()) throw fail("Insufficient stock for " + n.getKey() + ": available " + qty(have) + ", needed " + qty(n.getValue()));
        }
        need.forEach((b, q) -> srv.addStock(s(sp, "id"), b, -q));
        JsonObject counters = obj(srv.db, "counters");
        long id = next(counters, "tfs", 1);
        String number = String.format("TFS-%s-%05d", s(srv.store(from), "store_code"), id);
        JsonArray outBoxes = new JsonArray();
        JsonArray summary = new JsonArray();
        for (int i = 0; i < boxes.size(); i++) {
            long boxId = next(counters, "box", 1);
            JsonArray items = new JsonArray();
            double total = 0;
            for (Map.Entry<String, Double> e : boxes.get(i).entrySet()) {
                items.add(o("barcode", e.getKey(), "uom", s(srv.item(e.getKey()), "uom"), "transfered_qty", qty(e.getValue()), "received_qty", 0));
                total += e.getValue();
            }
            String boxNo = number + "-B" + (i + 1);
            outBoxes.add(o("id", boxId, "box_number", boxNo, "status", "Pending", "items", items));
            summary.add(o("id", boxId, "box_number", boxNo, "total_qty", qty(total)));
        }
        arr(srv.db, "tfs").add(o("id", id, "tfs_number", number, "from_store_id", from, "to_store_id", s(toStore, "id"),
                "stock_point_id", s(sp, "id"), "return_to_vendor", r.body.has("return_to_vendor") && "true".equals(s(r.body, "return_to_vendor")),
                "status", "In Transit", "created_by", r.emp(), "created_at", now(), "boxes", outBoxes, "receipts", new JsonArray()));
        return ok("Stock transferred to " + s(toStore, "store_name") + ". TFS number " + number,
                o("tfs_id", id, "tfs_number", number, "to_store_id", toStore.get("id"), "boxes", summary));
    }

    /** A TFS by id or number that is addressed to the login store and not yet fully received. */
    private JsonObject openTfs(BackendServer.Req r, String key) {
        JsonArray all = arr(srv.db, "tfs");
        JsonObject t = find(all, "tfs_number", key);
        if (t == null) t = find(all, "id", key);
        if (t == null) throw fail("TFS " + key + " not found");
        if (!s(t, "to_store_id").equals(r.store())) throw fail("TFS " + s(t, "tfs_number") + " is not addressed to your store");
        if ("Received".equalsIgnoreCase(s(t, "status"))) throw fail("TFS " + s(t, "tfs_number") + " is already received");
        return t;
    }

    private static double pendingOf(JsonObject line) {
        return num(line, "transfered_qty", 0) - num(line, "received_qty", 0);
    }

    private static double boxPending(JsonObject box) {
        double p = 0;
        for (JsonElement l : arr(box, "items")) p += pendingOf(l.getAsJsonObject());
        return p;
    }

    /** POST {tfs_number}: data {tfs_id, tfs_number, ...}. */
    JsonObject tfsInfo(BackendServer.Req r) {
        String number = s(r.body, "tfs_number").trim();
        if (number.isEmpty()) throw fail("Enter TFS number");
        JsonObject t = openTfs(r, number);
        JsonObject from = srv.store(s(t, "from_store_id"));
        return ok("TFS details", o("tfs_id", t.get("id"), "tfs_number", s(t, "tfs_number"), "from_store_id", idNum(s(t, "from_store_id")),
                "from_store_name", s(from, "store_name"), "to_store_id", idNum(s(t, "to_store_id")), "status", s(t, "status"),
                "box_count", arr(t, "boxes").size(), "created_at", s(t, "created_at")));
    }

    /** GET Tfs/getTfsBoxesNumbers/{tfs_id}: the boxes still pending (the app refuses a reply with more than one). */
    JsonObject tfsBoxes(BackendServer.Req r) {
        JsonObject t = openTfs(r, r.param(0).trim());
        JsonArray out = new JsonArray();
        for (JsonElement b : arr(t, "boxes")) {
            JsonObject box = b.getAsJsonObject();
            if (boxPending(box) > 1e-9) out.add(o("id", box.get("id"), "box_number", s(box, "box_number"), "status", s(box, "status"), "pending_qty", qty(boxPending(box))));
        }
        if (out.size() == 0) throw fail("All boxes of TFS " + s(t, "tfs_number") + " are already received");
        return ok(out.size() + " box(es) pending", out);
    }

    /** GET Tfs/getTfsBoxDetailsBybarcode/{tfs_id}/{box_id}: data {box_info:[..], totals:{..}}. */
    JsonObject boxDetails(BackendServer.Req r) {
        JsonObject t = openTfs(r, r.param(1).trim());
        JsonObject box = find(arr(t, "boxes"), "id", r.param(0).trim());
        if (box == null) box = find(arr(t, "boxes"), "box_number", r.param(0).trim());
        if (box == null) throw fail("Box " + r.param(0) + " not found in TFS " + s(t, "tfs_number"));
        JsonArray info = new JsonArray();
        double sent = 0, got = 0;
        for (JsonElement l : arr(box, "items")) {
            JsonObject line = l.getAsJsonObject();
            double tq = num(line, "transfered_qty", 0), rq = num(line, "received_qty", 0);
            sent += tq;
            got += rq;
            // Quantities as "2.00" text: the app compares sent and received as strings and strips ".00".
            info.add(o("barcode", s(line, "barcode"), "item_name", s(srv.item(s(line, "barcode")), "name"), "uom", s(line, "uom"),
                    "transfered_qty", money(tq), "received_qty", money(rq), "pending_qty", money(tq - rq)));
        }
        return ok("Box details", o("tfs_id", t.get("id"), "box_id", box.get("id"), "box_number", s(box, "box_number"), "box_info", info,
                "totals", o("transfered_qty", qty(sent), "received_qty", qty(got), "pending_qty", qty(sent - got))));
    }

    /** POST {tfs_id, receiving_store_id, received_items:[{barcode, box_id, quantity, ...}]}. */
    JsonObject receive(BackendServer.Req r) {
        JsonObject t = openTfs(r, s(r.body, "tfs_id").trim());
        if (!s(r.body, "receiving_store_id").trim().equals(r.store())) throw fail("receiving_store_id must be your login store");
        JsonElement itemsEl = r.body.get("received_items");
        if (itemsEl == null || !itemsEl.isJsonArray()) throw fail("received_items must be an array");
        java.util.List<Object[]> apply = new java.util.ArrayList<>();
        Map<JsonObject, Double> planned = new java.util.IdentityHashMap<>();
        double total = 0;
        for (JsonElement e : itemsEl.getAsJsonArray()) {
            JsonObject it = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            JsonObject box = find(arr(t, "boxes"), "id", s(it, "box_id").trim());
            if (box == null) throw fail("Box " + s(it, "box_id") + " does not belong to TFS " + s(t, "tfs_number"));
            JsonObject line = find(arr(box, "items"), "barcode", s(it, "barcode").trim());
            if (line == null) throw fail("Barcode " + s(it, "barcode") + " is not in box " + s(box, "box_number"));
            Double q = num(it.get("quantity"));
            if (q == null || q < 0) throw fail("Invalid quantity for " + s(line, "barcode"));
            double already = planned.getOrDefault(line, 0.0);
            if (already + q > pendingOf(line) + 1e-9) {
                throw fail("Received quantity for " + s(line, "barcode") + " exceeds pending quantity " + qty(pendingOf(line)));
            }
            planned.put(line, already + q);
            if (q > 0) apply.add(new Object[]{box, line, q});
            total += q;
        }
        if (total <= 0) throw fail("No received quantity to save");
        String dest = srv.saleStockPointOf(r.store());
        JsonArray receipt = new JsonArray();
        for (Object[] a : apply) {
            JsonObject line = (JsonObject) a[1];
            double q = (Double) a[2];
            line.add("received_qty", qty(num(line, "received_qty", 0) + q));
            srv.addStock(dest, s(line, "barcode"), q);
            receipt.add(o("box_id", ((JsonObject) a[0]).get("id"), "barcode", s(line, "barcode"), "quantity", qty(q)));
        }
        double pending = 0;
        for (JsonElement b : arr(t, "boxes")) {
            JsonObject box = b.getAsJsonObject();
            double p = boxPending(box);
            box.addProperty("status", p > 1e-9 ? (p < sumSent(box) ? "Partially Received" : "Pending") : "Received");
            pending += p;
        }
        arr(t, "receipts").add(o("received_by", r.emp(), "received_at", now(), "items", receipt));
        boolean done = pending <= 1e-9;
        t.addProperty("status", done ? "Received" : "Partially Received");
        if (done) t.addProperty("received_at", now());
        // The app closes the screen only when msg is exactly "TFS Received Successfully".
        return ok(done ? "TFS Received Successfully" : "TFS Partially Received. Pending quantity " + qty(pending),
                o("tfs_id", t.get("id"), "tfs_number", s(t, "tfs_number"), "status", s(t, "status"), "pending_qty", qty(pending)));
    }

    private static double sumSent(JsonObject box) {
        double s = 0;
        for (JsonElement l : arr(box, "items")) s += num(l.getAsJsonObject(), "transfered_qty", 0);
        return s;
    }
}
