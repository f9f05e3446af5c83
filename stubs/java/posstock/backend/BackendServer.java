// Stand-in for the POS Stock app's backend server, written from the app's calls (the real server is not available).
package posstock.backend;

import static posstock.backend.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * HTTP server answering every endpoint the app calls. Replies are {"success":..,"msg":..,"data":..}
 * with HTTP 200: success 1 = ok, 3 = session expired (missing, unknown or logged-out token, or a
 * store header that differs from the session's store), 0 = any other error, with the reason in msg.
 * Request paths are matched case-insensitively after collapsing repeated slashes, because the app
 * builds URLs such as BASE_URL + "/login/doLogin" on a BASE_URL that already ends in '/'.
 * All data lives in one JsonObject (see state()) guarded by a single lock.
 */
public final class BackendServer {
    static final String TOKEN_HEADER = "Pos-Access-Token";
    static final String STORE_HEADER = "Pos-User-Access-Store-Id";

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path seed;
    final Object lock = new Object();
    JsonObject db;
    private final List<Route> routes = new ArrayList<>();

    /** One parsed request. */
    static final class Req {
        String method;
        List<String> seg;
        JsonObject body;
        HttpExchange ex;
        JsonObject session;

        String param(int i) {
            return seg.get(seg.size() - 1 - i);
        }

        String emp() {
            return s(session, "emp_id");
        }

        String store() {
            return s(session, "store_id");
        }
    }

    interface Handler {
        JsonObject handle(Req r);
    }

    private static final class Route {
        final String method;
        final String[] fixed;
        final int params;
        final boolean auth;
        final Handler h;

        Route(String method, String path, int params, boolean auth, Handler h) {
            this.method = method;
            this.fixed = path.toLowerCase(Locale.ROOT).split("/");
            this.params = params;
            this.auth = auth;
            this.h = h;
        }

        boolean matchesPath(List<String> seg) {
            if (seg.size() != fixed.length + params) return false;
            for (int i = 0; i < fixed.length; i++) {
                if (!seg.get(i).toLowerCase(Locale.ROOT).equals(fixed[i])) return false;
            }
            return true;
        }
    }

    private BackendServer(int port, Path seed) throws IOException {
        this.seed = seed;
        loadSeed();
        AuditApi audit = new AuditApi(this);
        StockApi stock = new StockApi(this);
        SalesApi sales = new SalesApi(this);
        // Sign-in, menu and sign-out.
        route("POST", "login/doLogin", 0, false, this::login);
        route("GET", "login/getStoresMappedToUser", 1, false, this::storesOfUser);
        route("GET", "login/doLogout", 1, false, this::logout);
        route("GET", "Users/generateUserMenuBarLinksForAndroidApp", 0, true, this::menu);
        // Stock audit.
        route("POST", "stockaudit/listOfStockAuditsOfLoginStore", 0, true, audit::list);
        route("POST", "stockaudit/validateStockAuditBarcode", 0, true, audit::validate);
        route("POST", "stockaudit/deleteBarcodeAndQuantityFromStockAudit", 0, true, audit::delete);
        route("POST", "stockaudit/batchScanningCompleted", 0, true, audit::complete);
        route("POST", "stockaudit/stockAuditPlanBarcodesScannedInformation", 0, true, audit::scannedInfo);
        route("POST", "stockaudit/stockAuditBarcodeRackInformation", 0, true, audit::rackOfBarcode);
        // Locations, stock and transfers.
        route("GET", "Stores/getActiveStoreStates", 0, true, stock::states);
        route("GET", "Stores/getDistinctActiveStoreForamtsOfGivenState", 1, true, stock::formats);
        route("GET", "Stores/getActiveStoresInGivenStoreAndFormat", 2, true, stock::stores);
        route("GET", "stockpoint/getGivenStoreSaleStockPointId", 1, true, stock::saleStockPoint);
        route("POST", "Inventory/checkBarcodeQuantityInGivenStockPoint", 0, true, stock::checkQuantity);
        route("POST", "Tfs/stockTransfer", 0, true, stock::transfer);
        route("POST", "Tfs/getInfoWithTfsNumber", 0, true, stock::tfsInfo);
        route("GET", "Tfs/getTfsBoxesNumbers", 1, true, stock::tfsBoxes);
        route("GET", "Tfs/getTfsBoxDetailsBybarcode", 2, true, stock::boxDetails);
        route("POST", "Tfs/stockReceiving", 0, true, stock::receive);
        // Delivery slips, bills, customers.
        route("POST", "Sales/generateDeliverySlip", 0, true, sales::deliverySlip);
        route("POST", "Sales/pre_sale_check", 0, true, sales::preSaleCheck);
        route("POST", "Customers/getCustomerByPhoneNumber", 0, true, sales::customerByPhone);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "posstock-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    private void route(String method, String path, int params, boolean auth, Handler h) {
        routes.add(new Route(method, path, params, auth, h));
    }

    // ---------------------------------------------------------------- public API

    /** Starts a server on the loopback address; port 0 picks any free port. */
    public static synchronized BackendServer start(int port, Path seed) {
        try {
            return new BackendServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start backend stand-in: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Reloads the seed data and forgets tokens, audit scans, transfers, slips and bills made since. */
    public void reset() {
        synchronized (lock) {
            loadSeed();
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            pool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The live data: the same object the handlers read and change, so a test can assert stored
     * state (sessions, audit_pending, audit_scans, stock, tfs, delivery_slips, sales, customers).
     * reset() replaces it, so call state() again after a reset; read it while no request is running.
     */
    public JsonObject state() {
        synchronized (lock) {
            return db;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/seed.json");
        BackendServer server = start(port, seed);
        System.out.println(server.baseUrl());
        System.out.flush();
        CountDownLatch forever = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        forever.await();
    }

    // ---------------------------------------------------------------- plumbing

    private void loadSeed() {
        try {
            JsonObject d = JsonParser.parseString(Files.readString(seed, StandardCharsets.UTF_8)).getAsJsonObject();
            for (String k : new String[]{"sessions", "audit_scans", "delivery_slips", "sales", "tfs", "customers"}) arr(d, k);
            obj(d, "audit_pending");
            obj(d, "counters");
            db = d;
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read seed " + seed.toAbsolutePath() + ": " + e, e);
        }
    }

    private void serve(HttpExchange ex) {
        int status = 200;
        JsonObject reply;
        try {
            URI uri = ex.getRequestURI();
            // toString keeps a leading "//" that getPath would read as an authority.
            String raw = uri.getScheme() != null ? uri.getRawPath() : uri.toString();
            int cut = raw.indexOf('?');
            if (cut >= 0) raw = raw.substring(0, cut);
            List<String> seg = new ArrayList<>();
            for (String p : raw.split("/+")) {
                if (!p.isEmpty()) seg.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
            }
            Req r = new Req();
            r.ex = ex;
            r.seg = seg;
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            byte[] bytes = ex.getRequestBody().readAllBytes();
            Route route = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                if (rt.matchesPath(seg)) {
                    pathKnown = true;
                    if (rt.method.equals(r.method)) route = rt;
                }
            }
            if (route == null) {
                status = pathKnown ? 405 : 404;
                reply = reply(0, pathKnown ? "Method " + r.method + " not allowed here" : "Unknown endpoint /" + String.join("/", seg), null);
            } else {
                r.body = parseBody(bytes, ex.getRequestHeaders().getFirst("Content-Type"));
                if (r.body == null) {
                    status = 400;
                    reply = reply(0, "Request body is not valid JSON", null);
                } else {
                    synchronized (lock) {
                        reply = route.auth ? authenticated(r, route.h) : route.h.handle(r);
                    }
                }
            }
        } catch (ApiError e) {
            reply = reply(0, e.getMessage(), null);
        } catch (RuntimeException | IOException e) {
            status = 500;
            reply = reply(0, "Internal error: " + e, null);
        }
        if (System.getenv("POSSTOCK_BACKEND_LOG") != null) {
            System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + reply);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, out.length);
            os.write(out);
        } catch (IOException ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    /** JSON object bodies; form-encoded bodies are accepted too; an empty body is {}. Null if unreadable. */
    private static JsonObject parseBody(byte[] bytes, String contentType) {
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
            JsonObject o = new JsonObject();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                o.addProperty(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
            return o;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject authenticated(Req r, Handler h) {
        String token = r.ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        String store = r.ex.getRequestHeaders().getFirst(STORE_HEADER);
        JsonObject session = activeSession(token);
        if (session == null) return reply(3, "Session expired. Please login again", null);
        if (store != null && !store.trim().isEmpty() && !store.trim().equals(s(session, "store_id"))) {
            return reply(3, "Session is not valid for store " + store.trim() + ". Please login again", null);
        }
        r.session = session;
        return h.handle(r);
    }

    JsonObject activeSession(String token) {
        if (token == null || token.trim().isEmpty()) return null;
        JsonObject s = find(arr(db, "sessions"), "token", token.trim());
        return s != null && s.get("active").getAsBoolean() && s(s, "token").equals(token.trim()) ? s : null;
    }

    // ---------------------------------------------------------------- lookups shared by the APIs

    JsonObject user(String empId) {
        return find(arr(db, "users"), "emp_id", empId);
    }

    JsonObject store(String id) {
        return find(arr(db, "stores"), "id", id);
    }

    JsonObject item(String barcode) {
        return find(arr(db, "items"), "barcode", barcode);
    }

    JsonObject stockPoint(String id) {
        return find(arr(db, "stock_points"), "id", id);
    }

    String saleStockPointOf(String storeId) {
        return s(store(storeId), "sale_stock_point_id");
    }

    double stockAt(String stockPointId, String barcode) {
        return num(obj(obj(db, "stock"), stockPointId), barcode, 0);
    }

    void addStock(String stockPointId, String barcode, double delta) {
        JsonObject sp = obj(obj(db, "stock"), stockPointId);
        sp.add(barcode, qty(stockAt(stockPointId, barcode) + delta));
    }

    String userName(String empId) {
        JsonObject u = user(empId);
        return u == null ? empId : s(u, "name");
    }

    // ---------------------------------------------------------------- sign-in, menu, sign-out

    /** POST login/doLogin {emp_id, password (SHA-256 hex), store_id, dongle, android_version}. */
    private JsonObject login(Req r) {
        String emp = s(r.body, "emp_id").trim();
        String password = s(r.body, "password").trim();
        String storeId = s(r.body, "store_id").trim();
        if (emp.isEmpty() || password.isEmpty()) throw fail("Please enter employee id and password");
        JsonObject u = user(emp);
        if (u == null || !u.get("active").getAsBoolean() || !password.equalsIgnoreCase(s(u, "password_sha256"))) {
            throw fail("Invalid employee id or password");
        }
        if (storeId.isEmpty() || storeId.equals("0")) throw fail("Please select a store");
        JsonObject st = store(storeId);
        if (st == null || !st.get("active").getAsBoolean()) throw fail("Store " + storeId + " is not active");
        if (!contains(arr(u, "stores"), s(st, "id"))) throw fail("Employee " + emp + " is not mapped to store " + s(st, "store_name"));
        String token = UUID.randomUUID().toString().replace("-", "");
        arr(db, "sessions").add(o("token", token, "emp_id", s(u, "emp_id"), "store_id", s(st, "id"),
                "login_at", now(), "android_version", s(r.body, "android_version"), "active", true));
        return ok("Login successful", o("emp_id", s(u, "emp_id"), "emp_name", s(u, "name"), "user_token", token,
                "store_id", s(st, "id"), "store_name", s(st, "store_name"), "prefix", s(st, "ds_prefix")));
    }

    /** GET login/getStoresMappedToUser/{emp_id}: data [{id:int, store_name, store_code}]. */
    private JsonObject storesOfUser(Req r) {
        JsonObject u = user(r.param(0));
        JsonArray out = new JsonArray();
        if (u != null && u.get("active").getAsBoolean()) {
            for (JsonElement id : arr(u, "stores")) {
                JsonObject st = store(id.getAsString());
                if (st != null && st.get("active").getAsBoolean()) {
                    out.add(o("id", st.get("id"), "store_name", s(st, "store_name"), "store_code", s(st, "store_code")));
                }
            }
        }
        if (out.size() == 0) throw fail("No stores are mapped to employee " + r.param(0));
        return ok("Stores mapped to employee " + r.param(0), out);
    }

    /**
     * GET login/doLogout/{emp_id}. With a token header that token's session ends; several screens
     * send no token, and then every open session of that employee ends. Nothing to end gives 3.
     */
    private JsonObject logout(Req r) {
        String emp = r.param(0);
        String token = r.ex.getRequestHeaders().getFirst(TOKEN_HEADER);
        int closed = 0;
        if (token != null && !token.trim().isEmpty()) {
            JsonObject s = activeSession(token);
            if (s == null) return reply(3, "Session expired. Please login again", null);
            if (!s(s, "emp_id").equalsIgnoreCase(emp)) throw fail("This session does not belong to employee " + emp);
            s.addProperty("active", false);
            s.addProperty("logout_at", now());
            closed = 1;
        } else {
            for (JsonElement e : arr(db, "sessions")) {
                JsonObject s = e.getAsJsonObject();
                if (s(s, "emp_id").equalsIgnoreCase(emp) && s.get("active").getAsBoolean()) {
                    s.addProperty("active", false);
                    s.addProperty("logout_at", now());
                    closed++;
                }
            }
            if (closed == 0) return reply(3, "Session expired. Please login again", null);
        }
        return ok("Logged out successfully", o("emp_id", emp, "sessions_closed", closed));
    }

    /** GET Users/generateUserMenuBarLinksForAndroidApp: data = the user's menu titles (strings). */
    private JsonObject menu(Req r) {
        JsonObject u = user(r.emp());
        JsonArray menu = u == null ? new JsonArray() : arr(u, "menu").deepCopy();
        return ok(menu.size() == 0 ? "No menu links for this user" : "Menu links", menu);
    }
}
