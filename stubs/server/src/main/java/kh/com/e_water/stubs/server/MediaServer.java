// Replacement for the media API (v1/...): branches, parameters, water quality and pressure, customers, B24 pushes.
package kh.com.e_water.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class MediaServer extends Servers.Stub {
    static final String CLEAN = "ទឹកស្អាត", RAW = "ទឹកឆៅ";
    static final long WATER_PRESSURE = 6;
    private final JsonArray branches, parameters, customers;
    private final List<JsonObject> records = new ArrayList<>();
    private final Map<String, JsonObject> pushes = new LinkedHashMap<>();
    private long lastId;

    /** dir holds branches.json, parameters.json, customers.json (each with its branchCode) and water_quality.json. */
    MediaServer(Path dir) throws IOException {
        branches = read(dir.resolve("branches.json")).getAsJsonArray();
        parameters = read(dir.resolve("parameters.json")).getAsJsonArray();
        customers = read(dir.resolve("customers.json")).getAsJsonArray();
        for (JsonElement e : read(dir.resolve("water_quality.json")).getAsJsonArray()) {
            JsonObject r = e.getAsJsonObject();
            records.add(r);
            lastId = Math.max(lastId, r.get("id").getAsLong());
            for (JsonElement d : r.getAsJsonArray("details")) lastId = Math.max(lastId, d.getAsJsonObject().get("id").getAsLong());
        }
    }

    /** Water-quality records as GET v1/WaterQuality/{id} shows them, water-pressure readings included. */
    public synchronized List<JsonObject> records() {
        return new ArrayList<>(records);
    }

    /** B24 rows as pushed, each with the branchCode and device of its push; one per (branchCode, CUSTOMER_ID, DUE_DATE). */
    public synchronized List<JsonObject> pushes() {
        return new ArrayList<>(pushes.values());
    }

    @Override
    Reply answer(String method, String[] p, Map<String, List<String>> q, String body) {
        String route = method + " " + String.join("/", p);
        if (route.equals("GET stub/PushToB24")) {
            JsonArray list = new JsonArray();
            pushes().stream().filter(o -> str(o, "branchCode").equals(first(q, "branchCode"))).forEach(list::add);
            return ok(list);
        }
        if (route.equals("GET v1/Branch")) {
            JsonObject b = branch(first(q, "BranchCode"));
            return b == null ? status(404) : ok(b);
        }
        if (route.equals("GET v1/WaterQuality/GetListParameter")) return ok(parameters);
        if (route.equals("GET v1/WaterQuality/GetWaterQualityList")) {
            long pid = Long.parseLong(first(q, "ParameterId").isEmpty() ? "0" : first(q, "ParameterId"));
            List<String> codes = q.getOrDefault("branchcode", List.of());
            JsonArray list = new JsonArray();
            records.stream().filter(r -> r.get("active").getAsBoolean() && codes.contains(str(r, "branchCode")) && inRange(r, q) && (pid == 0 || value(r, pid) != null))
                .sorted(Comparator.comparing((JsonObject r) -> str(r, "rowDate")).reversed()).forEach(r -> {
                    JsonObject o = new JsonObject();
                    for (String k : new String[]{"id", "rowDate", "createdBy", "active", "isStation", "meterCode", "area", "waterType"}) o.add(k, r.get(k));
                    o.addProperty("attention", attention(r));
                    list.add(o);
                });
            return ok(list);
        }
        if (route.equals("GET v1/WaterQuality/GetWaterQualityGraph")) return graph(q);
        if (route.equals("GET v1/WaterQuality/GetWaterQualityGraphDetails")) return graphDetails(q);
        if (route.equals("POST v1/WaterQuality/AddWaterQuality")) return add(JsonParser.parseString(body).getAsJsonObject());
        if (route.equals("POST v1/WaterQuality/AddWaterPressureList")) {
            JsonArray list = JsonParser.parseString(body).getAsJsonArray();
            for (JsonElement e : list) if (branch(str(e.getAsJsonObject(), "branchCode")) == null) return status(400);
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject(), r = o.deepCopy(), d = new JsonObject();
                r.add("rowDate", o.get("createdDate"));
                d.addProperty("parameterId", WATER_PRESSURE);
                d.add("value", o.get("waterPressureValue"));
                JsonArray details = new JsonArray();
                details.add(d);
                r.add("details", details);
                r.addProperty("active", true);
                store(r, null);
            }
            return ok(list);
        }
        if (route.equals("POST v1/Invoice/PushToB24")) {
            JsonArray list = JsonParser.parseString(body).getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject row = e.getAsJsonObject().deepCopy();
                row.addProperty("branchCode", first(q, "branchCode"));
                row.addProperty("device", first(q, "device"));
                pushes.put(first(q, "branchCode") + "|" + str(row, "CUSTOMER_ID") + "|" + str(row, "DUE_DATE"), row);
            }
            return ok(list);
        }
        if (p.length == 4 && route.startsWith("GET v1/Customer/GetCustomerList/")) {
            JsonArray list = new JsonArray();
            customers.forEach(c -> { if (str(c.getAsJsonObject(), "branchCode").equals(p[3])) list.add(c); });
            return ok(list);
        }
        if (p.length == 3 && p[0].equals("v1") && p[1].equals("WaterQuality") && p[2].matches("\\d+")) {
            JsonObject r = record(Long.parseLong(p[2]));
            if (r == null || !(method.equals("GET") || method.equals("DELETE"))) return status(404);
            if (method.equals("DELETE")) {
                deactivate(r);
                return ok(new JsonObject());
            }
            return ok(r);
        }
        return status(404);
    }

    /** Creates (no id) or updates a record; active=false only marks it and its details deleted. */
    private Reply add(JsonObject body) {
        JsonElement id = body.get("id");
        JsonObject old = id == null || id.isJsonNull() ? null : record(id.getAsLong());
        if (old == null && id != null && !id.isJsonNull() || branch(str(body, "branchCode")) == null) return status(404);
        if (old != null && !body.get("active").getAsBoolean()) deactivate(old);
        else body.addProperty("id", store(body, old).get("id").getAsLong());
        return ok(body);
    }

    private JsonObject store(JsonObject body, JsonObject old) {
        JsonObject r = old != null ? old : new JsonObject();
        if (old == null) {
            r.addProperty("id", ++lastId);
            r.addProperty("createdDate", now());
            records.add(r);
        }
        for (String k : new String[]{"rowDate", "createdBy", "active", "branchCode", "waterType", "latitude", "longitude", "isStation", "meterCode", "area"}) r.add(k, body.get(k));
        r.add("branchId", branch(str(body, "branchCode")).get("id"));
        JsonArray details = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("details")) {
            JsonObject in = e.getAsJsonObject(), d = new JsonObject();
            JsonElement did = in.get("id");
            long detailId = 0;
            if (old != null && did != null && !did.isJsonNull())
                for (JsonElement o : old.getAsJsonArray("details")) if (o.getAsJsonObject().get("id").getAsLong() == did.getAsLong()) detailId = did.getAsLong();
            d.addProperty("id", detailId != 0 ? detailId : ++lastId);
            in.addProperty("id", d.get("id").getAsLong());
            d.add("rowDate", r.get("rowDate"));
            d.add("createdBy", r.get("createdBy"));
            d.addProperty("active", true);
            d.add("waterQualityId", r.get("id"));
            d.add("parameterId", in.get("parameterId"));
            d.add("value", in.get("value"));
            details.add(d);
        }
        r.add("details", details);
        return r;
    }

    private void deactivate(JsonObject r) {
        r.addProperty("active", false);
        for (JsonElement d : r.getAsJsonArray("details")) d.getAsJsonObject().addProperty("active", false);
    }

    /** One item per day: averages of the parameter's clean- and raw-water values, with its standard bounds. */
    private Reply graph(Map<String, List<String>> q) {
        JsonObject b = branch(first(q, "branchCode"));
        JsonArray result = new JsonArray();
        if (b == null) return ok(result);
        long pid = Long.parseLong(first(q, "parameterId"));
        JsonObject param = parameter(pid);
        TreeMap<String, double[]> days = new TreeMap<>();
        for (JsonObject r : records) {
            Double v = value(r, pid);
            if (v == null || !r.get("active").getAsBoolean() || !str(r, "branchCode").equals(str(b, "branchCode")) || !inRange(r, q)) continue;
            double[] a = days.computeIfAbsent(str(r, "rowDate").substring(0, 10), k -> new double[]{0, 0, 0, 0, r.get("id").getAsLong()});
            int i = str(r, "waterType").equals(RAW) ? 2 : 0;
            a[i] += v;
            a[i + 1]++;
        }
        JsonArray detail = new JsonArray();
        days.forEach((day, a) -> {
            JsonObject o = new JsonObject();
            o.addProperty("minimum", number(param, "minStandardValue"));
            o.addProperty("maximum", number(param, "maxStandardValue"));
            o.addProperty("cleanWater", a[1] == 0 ? 0 : a[0] / a[1]);
            o.addProperty("rawWater", a[3] == 0 ? 0 : a[2] / a[3]);
            o.addProperty("id", (long) a[4]);
            o.addProperty("rowDate", day + "T00:00:00");
            o.addProperty("createdBy", "");
            o.addProperty("active", true);
            detail.add(o);
        });
        JsonObject g = new JsonObject();
        g.add("branchCode", b.get("branchCode"));
        g.add("branchName", b.get("branchName"));
        g.add("detail", detail);
        result.add(g);
        return ok(result);
    }

    /** One row per record that has any asked parameter, with a value (0 when absent) per asked parameter in order. */
    private Reply graphDetails(Map<String, List<String>> q) {
        List<Long> ids = q.getOrDefault("parameterids", List.of()).stream().map(Long::parseLong).collect(Collectors.toList());
        boolean raw = Boolean.parseBoolean(first(q, "hasRawWater"));
        JsonArray result = new JsonArray();
        records.stream().filter(r -> r.get("active").getAsBoolean() && str(r, "branchCode").equals(first(q, "branchCode")) && inRange(r, q)
                && (str(r, "waterType").equals(CLEAN) || raw && str(r, "waterType").equals(RAW)) && ids.stream().anyMatch(id -> value(r, id) != null))
            .sorted(Comparator.comparing(r -> str(r, "rowDate"))).forEach(r -> {
                JsonArray values = new JsonArray();
                for (long id : ids) {
                    JsonObject param = parameter(id), o = new JsonObject();
                    Double v = value(r, id);
                    o.addProperty("id", id);
                    o.addProperty("parameter", param == null ? "" : str(param, "name"));
                    o.addProperty("value", v == null ? 0 : v);
                    o.addProperty("nameEng", param == null ? "" : str(param, "name"));
                    o.addProperty("nameKhr", param == null ? "" : str(param, param.has("nameKhr") ? "nameKhr" : "name"));
                    o.addProperty("unit", param == null ? "" : str(param, "unit"));
                    o.addProperty("standardValueDisplay", param == null ? "" : str(param, "standardValueDisplay"));
                    values.add(o);
                }
                JsonObject row = new JsonObject();
                row.add("rowDate", r.get("rowDate"));
                row.add("area", r.get("area"));
                row.add("waterQualityParameterDetails", values);
                result.add(row);
            });
        return ok(result);
    }

    /** True when a value lies outside its parameter's standard range (bounds included when isCompareEqual). */
    private boolean attention(JsonObject r) {
        for (JsonElement e : r.getAsJsonArray("details")) {
            JsonObject d = e.getAsJsonObject(), param = parameter(d.get("parameterId").getAsLong());
            if (param == null || str(param, "minStandardValue").isEmpty() || str(param, "maxStandardValue").isEmpty()) continue;
            double v = d.get("value").getAsDouble(), min = number(param, "minStandardValue"), max = number(param, "maxStandardValue");
            boolean inside = param.get("isCompareEqual").getAsBoolean() ? v >= min && v <= max : v > min && v < max;
            if (!inside) return true;
        }
        return false;
    }

    private static boolean inRange(JsonObject r, Map<String, List<String>> q) {
        String day = str(r, "rowDate").substring(0, 10);
        return day.compareTo(first(q, "StartDate")) >= 0 && day.compareTo(first(q, "EndDate")) <= 0;
    }

    private static Double value(JsonObject r, long parameterId) {
        for (JsonElement e : r.getAsJsonArray("details")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("parameterId").getAsLong() == parameterId) return d.get("value").getAsDouble();
        }
        return null;
    }

    private static double number(JsonObject o, String key) {
        return o == null || str(o, key).isEmpty() ? 0 : o.get(key).getAsDouble();
    }

    private JsonObject branch(String code) {
        for (JsonElement e : branches) if (str(e.getAsJsonObject(), "branchCode").equals(code)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject parameter(long id) {
        for (JsonElement e : parameters) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private JsonObject record(long id) {
        return records.stream().filter(r -> r.get("id").getAsLong() == id).findFirst().orElse(null);
    }
}
