// Replacement for the sync server (api/v1/dv/...): device activation, databases, pending RootDb packages, uploads.
package kh.com.e_water.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SyncServer extends Servers.Stub {
    static final String APP_ID = "mb";
    private final Path dir;
    private final JsonArray databases;
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Set<String> acked = new HashSet<>();
    private final List<JsonObject> uploads = new ArrayList<>();
    private int activations;

    /** dir holds databases.json ([{id, code, name, access_key}]), packages/<database id>/*.json (RootDb) and uploads/<database id>/<id>.json. */
    SyncServer(Path dir) throws IOException {
        this.dir = dir;
        databases = read(dir.resolve("databases.json")).getAsJsonArray();
        if (Files.isDirectory(dir.resolve("uploads")))
            try (Stream<Path> files = Files.walk(dir.resolve("uploads"))) {
                for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json"))::iterator) uploads.add(read(f).getAsJsonObject());
            }
        uploads.sort(Comparator.comparingInt(u -> Integer.parseInt(str(u, "id"))));
        if (Files.isRegularFile(dir.resolve("state.json"))) {
            JsonObject state = read(dir.resolve("state.json")).getAsJsonObject();
            state.getAsJsonArray("devices").forEach(d -> devices.put(str(d.getAsJsonObject(), "serial"), d.getAsJsonObject()));
            state.getAsJsonArray("acked").forEach(a -> acked.add(a.getAsString()));
            activations = state.get("activations").getAsInt();
        }
    }

    /** Keeps the registered devices and the acknowledged packages over a restart. */
    private void save() throws IOException {
        JsonObject state = new JsonObject();
        state.add("devices", GSON.toJsonTree(devices.values()));
        state.add("acked", GSON.toJsonTree(acked));
        state.addProperty("activations", activations);
        Files.writeString(dir.resolve("state.json"), GSON.toJson(state), UTF_8);
    }

    /** The stored uploads of a database: {id, device_id, database_id, destination_id, override_last, data, received_at}. */
    public synchronized List<JsonObject> uploads(String databaseId) {
        return uploads.stream().filter(u -> str(u, "database_id").equals(databaseId)).collect(Collectors.toList());
    }

    @Override
    Reply answer(String method, String[] p, Map<String, List<String>> query, String body) throws IOException {
        if (method.equals("GET") && p.length == 3 && p[0].equals("stub") && p[1].equals("uploads")) {
            JsonArray all = new JsonArray();
            uploads(p[2]).forEach(all::add);
            return ok(all);
        }
        int n = p.length;
        if (n < 5 || !String.join("/", p[0], p[1], p[2]).equals("api/v1/dv") || !p[3].equals(APP_ID)) return status(404);
        if (n == 5 && method.equals("POST") && p[4].equals("activate")) return activate(JsonParser.parseString(body).getAsJsonObject());
        if (n == 6 && method.equals("GET") && p[4].equals("serial-info")) {
            JsonObject d = devices.get(p[5]);
            // A null body on 200 is how the app tells an unactivated device (RestDownloadFragment and the upload tasks).
            return d == null ? new Reply(200, "null") : ok(info(d));
        }
        JsonObject device = devices.values().stream().filter(d -> str(d, "id").equals(p[4])).findFirst().orElse(null);
        if (device == null) return status(404);
        Set<String> linked = new HashSet<>();
        device.getAsJsonArray("databases").forEach(e -> linked.add(e.getAsString()));
        if (n == 6 && method.equals("GET") && p[5].equals("databases")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : databases) {
                JsonObject db = e.getAsJsonObject();
                if (!linked.contains(str(db, "id"))) continue;
                JsonObject o = new JsonObject();
                for (String k : new String[]{"id", "code", "name"}) o.addProperty(k, str(db, k));
                list.add(o);
            }
            return ok(list);
        }
        if (n != 7) return status(404);
        if (method.equals("GET") && p[6].equals("pending-download")) {
            if (!linked.contains(p[5])) return status(403);
            JsonArray ids = new JsonArray();
            for (Path f : packages(p[5])) {
                String id = p[5] + "-" + f.getFileName().toString().replaceFirst("\\.json$", "");
                if (!acked.contains(p[4] + "/" + id)) ids.add(id);
            }
            return ok(ids);
        }
        if (method.equals("POST") && p[6].equals("upload")) {
            if (!linked.contains(p[5])) return status(403);
            JsonObject u = JsonParser.parseString(body).getAsJsonObject();
            if (!u.has("data") || !u.get("data").isJsonObject()) return status(400);
            String id = String.valueOf(uploads.size() + 1);
            u.addProperty("id", id);
            u.addProperty("device_id", p[4]);
            u.addProperty("database_id", p[5]);
            u.addProperty("received_at", now());
            Path f = dir.resolve("uploads").resolve(p[5]).resolve(id + ".json");
            Files.createDirectories(f.getParent());
            Files.writeString(f, GSON.toJson(u), UTF_8);
            uploads.add(u);
            JsonArray reply = new JsonArray();
            reply.add(id);
            return ok(reply);
        }
        Path pkg = linked.stream().filter(db -> p[6].startsWith(db + "-"))
            .map(db -> dir.resolve("packages").resolve(db).resolve(p[6].substring(db.length() + 1) + ".json"))
            .filter(Files::isRegularFile).findFirst().orElse(null);
        if (pkg == null) return status(404);
        if (method.equals("GET") && p[5].equals("download")) return new Reply(200, Files.readString(pkg, UTF_8));
        if (method.equals("POST") && p[5].equals("success")) {
            acked.add(p[4] + "/" + p[6]);
            save();
            return status(200);
        }
        return status(404);
    }

    private Reply activate(JsonObject req) throws IOException {
        String key = str(req, "database_access_key"), serial = str(req, "device_serial");
        JsonObject db = null;
        for (JsonElement e : databases)
            if (!key.isEmpty() && str(e.getAsJsonObject(), "access_key").equals(key)) db = e.getAsJsonObject();
        if (db == null || serial.isEmpty()) return status(403);
        JsonObject device = devices.computeIfAbsent(serial, s -> {
            JsonObject d = new JsonObject();
            d.addProperty("id", String.valueOf(devices.size() + 1));
            d.addProperty("serial", s);
            d.add("databases", new JsonArray());
            return d;
        });
        device.addProperty("name", str(req, "device_name"));
        JsonArray dbs = device.getAsJsonArray("databases");
        if (!dbs.contains(db.get("id"))) dbs.add(db.get("id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("application_id", APP_ID);
        reply.addProperty("database_id", str(db, "id"));
        reply.addProperty("device_id", str(device, "id"));
        reply.addProperty("id", String.valueOf(++activations));
        save();
        return ok(reply);
    }

    private static JsonObject info(JsonObject device) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "name", "serial"}) o.addProperty(k, str(device, k));
        return o;
    }

    private List<Path> packages(String db) throws IOException {
        Path folder = dir.resolve("packages").resolve(db);
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> s = Files.list(folder)) {
            return s.filter(f -> f.toString().endsWith(".json")).sorted().collect(Collectors.toList());
        }
    }
}
