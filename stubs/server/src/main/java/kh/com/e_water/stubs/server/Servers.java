// Replacement for the app's two servers: starts the sync server and the media API replacements on 127.0.0.1.
package kh.com.e_water.stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class Servers {
    public final SyncServer sync;
    public final MediaServer media;

    private Servers(SyncServer sync, MediaServer media) {
        this.sync = sync;
        this.media = media;
    }

    /** Starts both replacements from data/sync and data/media; a port of 0 takes a free one (see port()). */
    public static Servers start(Path data, int syncPort, int mediaPort) throws IOException {
        SyncServer sync = new SyncServer(data.resolve("sync"));
        MediaServer media = new MediaServer(data.resolve("media"));
        sync.listen(syncPort);
        media.listen(mediaPort);
        return new Servers(sync, media);
    }

    public void stop() {
        sync.stop();
        media.stop();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> opt = new HashMap<>(Map.of("--data", "data", "--sync-port", "50005", "--media-port", "60100"));
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i], args[i + 1]);
        Servers s = start(Paths.get(opt.get("--data")), Integer.parseInt(opt.get("--sync-port")), Integer.parseInt(opt.get("--media-port")));
        System.out.println("sync server on http://127.0.0.1:" + s.sync.port() + "/, media API on http://127.0.0.1:" + s.media.port() + "/");
    }

    /** HTTP plumbing shared by both replacements: one handler, requests answered one at a time. */
    public abstract static class Stub implements HttpHandler {
        static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
        private HttpServer http;

        static final class Reply {
            final int status;
            final String body;

            Reply(int status, String body) {
                this.status = status;
                this.body = body;
            }
        }

        static Reply ok(JsonElement body) {
            return new Reply(200, GSON.toJson(body));
        }

        static Reply status(int status) {
            return new Reply(status, null);
        }

        static JsonElement read(Path file) throws IOException {
            return JsonParser.parseString(Files.readString(file, UTF_8));
        }

        static String now() {
            return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        }

        static String str(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        static String first(Map<String, List<String>> query, String key) {
            return query.getOrDefault(key.toLowerCase(), List.of("")).get(0);
        }

        /** path: decoded segments; query: lower-cased keys, each with all its values in order. */
        abstract Reply answer(String method, String[] path, Map<String, List<String>> query, String body) throws IOException;

        void listen(int port) throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", this);
            http.start();
        }

        public int port() {
            return http.getAddress().getPort();
        }

        public void stop() {
            http.stop(0);
        }

        @Override
        public synchronized void handle(HttpExchange ex) throws IOException {
            try {
                String[] path = Arrays.stream(ex.getRequestURI().getRawPath().split("/"))
                    .filter(s -> !s.isEmpty()).map(s -> URLDecoder.decode(s, UTF_8)).toArray(String[]::new);
                Map<String, List<String>> query = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    query.computeIfAbsent(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8).toLowerCase(), k -> new ArrayList<>())
                        .add(i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
                String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                Reply r;
                try {
                    r = answer(ex.getRequestMethod(), path, query, body);
                } catch (RuntimeException e) {
                    r = status(400);
                }
                byte[] out = r.body == null ? null : r.body.getBytes(UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(r.status, out == null ? -1 : out.length);
                if (out != null) ex.getResponseBody().write(out);
            } finally {
                ex.close();
            }
        }
    }
}
