// Stand-in for the POS Stock app's backend server, written from the app's calls: JSON helpers.
package posstock.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/** Small static helpers over Gson's tree model, shared by the API classes. */
final class Json {
    private Json() {
    }

    /** Thrown by a handler to answer {"success":0,"msg":message}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String msg) {
            super(msg);
        }
    }

    static ApiError fail(String msg) {
        return new ApiError(msg);
    }

    /** Builds an object from key/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject reply(int success, String msg, Object data) {
        JsonObject r = o("success", success, "msg", msg);
        if (data != null) r.add("data", el(data));
        return r;
    }

    static JsonObject ok(String msg, Object data) {
        return reply(1, msg, data == null ? new JsonObject() : data);
    }

    /** Text of a field: strings as they are, numbers as written, objects/arrays as JSON text, missing as "". */
    static String s(JsonObject o, String k) {
        if (o == null) return "";
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(k, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonObject()) {
            JsonObject n = new JsonObject();
            o.add(k, n);
            return n;
        }
        return e.getAsJsonObject();
    }

    /** A number given as a JSON number or numeric text ("1", "2.5", "1.0"); null when absent or not a number. */
    static Double num(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return null;
        try {
            double d = p.isNumber() ? p.getAsDouble() : Double.parseDouble(p.getAsString().trim());
            return Double.isFinite(d) ? d : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static double num(JsonObject o, String k, double def) {
        Double d = o == null ? null : num(o.get(k));
        return d == null ? def : d;
    }

    /** First element of the array whose field k equals v, ignoring case; null if none. */
    static JsonObject find(JsonArray a, String k, String v) {
        if (v == null) return null;
        for (JsonElement e : a) {
            if (e.isJsonObject() && s(e.getAsJsonObject(), k).equalsIgnoreCase(v.trim())) return e.getAsJsonObject();
        }
        return null;
    }

    static boolean contains(JsonArray a, String v) {
        if (a == null) return false;
        for (JsonElement e : a) {
            if (e.isJsonPrimitive() && e.getAsString().equalsIgnoreCase(v)) return true;
        }
        return false;
    }

    static double r2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Money as text with two decimals, e.g. "1249.50". */
    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", r2(v));
    }

    /** A quantity as a JSON number: whole values as integers (2, not 2.0). */
    static JsonPrimitive qty(double v) {
        double r = r2(v);
        return r == Math.rint(r) ? new JsonPrimitive((long) r) : new JsonPrimitive(r);
    }

    /** An id as a JSON number when it is all digits (the app reads some ids with getInt), else as text. */
    static JsonPrimitive idNum(String id) {
        return id.matches("\\d{1,18}") ? new JsonPrimitive(Long.parseLong(id)) : new JsonPrimitive(id);
    }

    /** Returns the counter's current value (or start when unset) and stores value + 1. */
    static long next(JsonObject holder, String key, long start) {
        Double cur = num(holder.get(key));
        long v = cur == null ? start : cur.longValue();
        holder.addProperty(key, v + 1);
        return v;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String nowPrinted() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"));
    }
}
