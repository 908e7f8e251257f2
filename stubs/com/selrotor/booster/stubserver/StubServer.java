// Stub HTTP server for runs and tests: it stands in for the outside services the app calls, on a
// free loopback port (the JDK's com.sun.net.httpserver). Data comes from stub-server.json beside
// this file. It serves:
//   POST /autopilot/v4/get, /api/v3/test/get   the config service (AutoPilotConstants,
//                                               ServerConfig): the "autopilot" section, with its
//                                               topics cut down to those the request names
//   POST /autopilot/v4/submit, /api/v3/test/submit   accepted
//   GET  /remote_config                         the "remote_config" section; "{base}" in it is
//                                               replaced by this server's base URL
//   GET  /speedtest?size=N                      N bytes at 2 MB/s, for the Wi-Fi speed test
//   GET  /safebrowsing/diagnostic?site=URL      Google's safe-browsing diagnostic lookup, flagging
//                                               the "risky_domains" and their subdomains
//   POST /api/{project}/store/                  the crash-report (DSN) endpoint; reports are kept
//   GET  /gamecenter/feasts                     the feast server's game list: the "feast_list"
//                                               section, "{base}" replaced as above
//   GET  /gamecenter/image/CPID.png,            a listed game's image (plain 640x360 PNG) and
//        /gamecenter/thumbnail/CPID.png         thumbnail (plain 180x180 PNG)
//   GET  /gamecenter/play/CPID                  a listed game's play page (plain HTML naming it)
//   GET  /wallpaper/NAME.jpg                    a wallpaper image (a plain 360x640 JPEG, half as
//                                               large for NAME ending in _thumb)
//   GET  /feedback, POST /feedback              the feedback page that the remote config's
//                                               FeedBackURL names: a plain form; a post is kept
//   GET  /web?url=URL                           the web as the start command's WebView sees it:
//                                               a page titled as "web_pages" names the URL's host
//                                               (404 for other hosts)
// start() sets the system properties that the app reads where it builds each base URL:
// booster.config.url, booster.safebrowsing.url, booster.crash.dsn and booster.feast.url.
package com.selrotor.booster.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

/**
 * One HTTP server on 127.0.0.1 answering for the config service, the speed-test download, the
 * safe-browsing lookup, the crash-report endpoint, the feast list with its games' images and play
 * pages, the wallpaper images and the feedback page. One runs per JVM: start() returns it.
 */
public final class StubServer {
    public static final String PROP_CONFIG_URL = "booster.config.url";
    public static final String PROP_SAFE_BROWSING_URL = "booster.safebrowsing.url";
    public static final String PROP_CRASH_DSN = "booster.crash.dsn";
    public static final String PROP_FEAST_URL = "booster.feast.url";

    /** stub-server.json as laid out in the source tree; Maven runs with the project as its folder. */
    static final String CONFIG_PATH = "stubs/com/selrotor/booster/stubserver/stub-server.json";

    private static StubServer running;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;
    private final String baseUrl;
    private final List<String> crashReports = new CopyOnWriteArrayList<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();

    private StubServer(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/autopilot/v4/", new ConfigHandler());
        server.createContext("/api/v3/test/", new ConfigHandler());
        server.createContext("/remote_config", new RemoteConfigHandler());
        server.createContext("/speedtest", new SpeedTestHandler());
        server.createContext("/safebrowsing/diagnostic", new SafeBrowsingHandler());
        server.createContext("/api/", new CrashReportHandler());
        server.createContext("/gamecenter/feasts", new FeastListHandler());
        server.createContext("/gamecenter/", new GameHandler());
        server.createContext("/wallpaper/", new WallpaperHandler());
        server.createContext("/feedback", new FeedbackHandler());
        server.createContext("/web", new WebPageHandler());
        // Daemon threads, so a run that forgets stop() can still exit.
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "stub-server");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
    }

    /**
     * Starts the server (once per JVM) and points the app's base URLs at it through the system
     * properties. The data file is read from the project folder (system property "basedir", as
     * Surefire sets it, else the working folder).
     */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            File projectDir = new File(System.getProperty("basedir", System.getProperty("user.dir")));
            byte[] json = Files.readAllBytes(new File(projectDir, CONFIG_PATH).toPath());
            StubServer stub = new StubServer(JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject());
            stub.server.start();
            URI base = URI.create(stub.baseUrl);
            System.setProperty(PROP_CONFIG_URL, stub.baseUrl);
            System.setProperty(PROP_SAFE_BROWSING_URL, stub.baseUrl);
            System.setProperty(PROP_CRASH_DSN, "http://stub@" + base.getAuthority() + "/3");
            System.setProperty(PROP_FEAST_URL, stub.baseUrl);
            running = stub;
        }
        return running;
    }

    /** Stops the server and clears the properties, so the next start() begins afresh. */
    public void stop() {
        synchronized (StubServer.class) {
            server.stop(0);
            executor.shutdownNow();
            System.clearProperty(PROP_CONFIG_URL);
            System.clearProperty(PROP_SAFE_BROWSING_URL);
            System.clearProperty(PROP_CRASH_DSN);
            System.clearProperty(PROP_FEAST_URL);
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Sets one remote-config value, at a path such as "Application/WhetherBottomTab", for the
     * fetches that follow.
     */
    public synchronized void setRemoteConfig(String path, JsonElement value) {
        JsonObject node = data.getAsJsonObject("remote_config");
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(node.get(keys[i]) instanceof JsonObject)) {
                node.add(keys[i], new JsonObject());
            }
            node = node.getAsJsonObject(keys[i]);
        }
        node.add(keys[keys.length - 1], value);
    }

    /** "http://127.0.0.1:PORT", with no trailing slash. */
    public String baseUrl() {
        return baseUrl;
    }

    /** The bodies of the crash reports received so far, oldest first. */
    public List<String> crashReports() {
        return new ArrayList<>(crashReports);
    }

    /**
     * The config service. "get" answers the "autopilot" section, keeping only the topics the
     * request names in "capacity" or "lan_topics"; "submit" is accepted.
     */
    private final class ConfigHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "POST only");
                return;
            }
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            JsonObject response = new JsonObject();
            JsonObject meta = new JsonObject();
            meta.addProperty("code", 200);
            response.add("meta", meta);
            if (path.endsWith("/get")) {
                JsonElement request = body.isEmpty() ? null : JsonParser.parseString(body);
                Set<String> wanted = new HashSet<>();
                if (request != null && request.isJsonObject()) {
                    addAll(wanted, request.getAsJsonObject().getAsJsonArray("capacity"));
                    addAll(wanted, request.getAsJsonObject().getAsJsonArray("lan_topics"));
                }
                JsonObject answer = data.getAsJsonObject("autopilot").deepCopy();
                JsonObject topics = new JsonObject();
                JsonObject allTopics = answer.getAsJsonObject("topics");
                if (allTopics != null) {
                    for (Map.Entry<String, JsonElement> topic : allTopics.entrySet()) {
                        if (wanted.contains(topic.getKey())) {
                            topics.add(topic.getKey(), topic.getValue());
                        }
                    }
                }
                answer.add("topics", topics);
                response.add("data", answer);
            } else if (!path.endsWith("/submit")) {
                send(exchange, 404, "text/plain", "no such config call");
                return;
            }
            send(exchange, 200, "application/json", response.toString());
        }

        private void addAll(Set<String> into, JsonArray ids) {
            if (ids != null) {
                for (JsonElement id : ids) {
                    into.add(id.getAsString());
                }
            }
        }
    }

    /** The remote config section, with its "{base}" placeholders pointing at this server. */
    private final class RemoteConfigHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String json;
            synchronized (StubServer.this) {
                json = data.getAsJsonObject("remote_config").toString().replace("{base}", baseUrl);
            }
            send(exchange, 200, "application/json", json);
        }
    }

    /** The feast list, with its "{base}" placeholders pointing at this server. */
    private final class FeastListHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String json = data.getAsJsonObject("feast_list").toString().replace("{base}", baseUrl);
            send(exchange, 200, "application/json", json);
        }
    }

    /**
     * A listed game's image, thumbnail or play page, by its cpid; a cpid the feast list does not
     * name is not found.
     */
    private final class GameHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            String name = null;
            if (parts.length == 4) {
                String cpid = parts[3].replaceFirst("\\.png$", "");
                for (JsonElement feast : data.getAsJsonObject("feast_list").getAsJsonObject("data").getAsJsonArray("feasts")) {
                    if (feast.getAsJsonObject().get("cpid").getAsString().equals(cpid)) {
                        name = feast.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
            if (name == null) {
                send(exchange, 404, "text/plain", "no such game");
            } else if (parts[2].equals("image")) {
                sendImage(exchange, name, 640, 360, "png");
            } else if (parts[2].equals("thumbnail")) {
                sendImage(exchange, name, 180, 180, "png");
            } else if (parts[2].equals("play")) {
                send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title>" + name + "</title></head>"
                        + "<body style=\"margin:0;background:#263238;color:#fff;font:24px sans-serif;text-align:center\">"
                        + "<h1>" + name + "</h1></body></html>");
            } else {
                send(exchange, 404, "text/plain", "no such game page");
            }
        }
    }

    /** A one-colour JPEG, its colour taken from the name, so each wallpaper looks different. */
    private static final class WallpaperHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String name = exchange.getRequestURI().getPath().substring("/wallpaper/".length());
            int scale = name.endsWith("_thumb.jpg") ? 2 : 1;
            sendImage(exchange, name, 360 / scale, 640 / scale, "jpg");
        }
    }

    /** Sends a one-colour image, its colour taken from the name, in the given format. */
    private static void sendImage(HttpExchange exchange, String name, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        exchange.getResponseHeaders().set("Content-Type", format.equals("png") ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, out.size());
        try (OutputStream body = exchange.getResponseBody()) {
            out.writeTo(body);
        }
    }

    /**
     * Sends as many bytes as the "size" parameter asks, streamed so no large buffer is held, at
     * the speed of a Wi-Fi link rather than of the loopback.
     */
    private static final class SpeedTestHandler implements HttpHandler {
        static final long LINK_BYTES_PER_SECOND = 2 * 1024 * 1024;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            long size;
            try {
                size = Long.parseLong(queryParam(exchange.getRequestURI(), "size"));
            } catch (NumberFormatException e) {
                send(exchange, 400, "text/plain", "size must be a number of bytes");
                return;
            }
            if (size < 0) {
                send(exchange, 400, "text/plain", "size must not be negative");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            // 0 means "chunked" to HttpServer, and -1 means "no body".
            exchange.sendResponseHeaders(200, size == 0 ? -1 : size);
            byte[] block = new byte[64 * 1024];
            long start = System.nanoTime();
            try (OutputStream out = exchange.getResponseBody()) {
                long left = size;
                while (left > 0) {
                    int n = (int) Math.min(block.length, left);
                    out.write(block, 0, n);
                    left -= n;
                    // Paced to the link speed, as a network delivers it.
                    long due = (size - left) * 1000 / LINK_BYTES_PER_SECOND - (System.nanoTime() - start) / 1000000;
                    if (due > 0) {
                        try {
                            Thread.sleep(due);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Answers in the shape the app parses: a guarded JSON array whose object starts with
     * "list_status", then two trailing characters.
     */
    private final class SafeBrowsingHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String site = queryParam(exchange.getRequestURI(), "site");
            if (site == null) {
                send(exchange, 400, "text/plain", "site is required");
                return;
            }
            String host = hostOf(site);
            boolean risky = isRisky(host);
            JsonObject verdict = new JsonObject();
            verdict.addProperty("list_status", risky ? "listed" : "unlisted");
            verdict.addProperty("is_malware", risky);
            verdict.addProperty("is_malware_download", false);
            verdict.addProperty("site", host);
            send(exchange, 200, "application/json", ")]}'\n[" + verdict + "]\n");
        }

        private boolean isRisky(String host) {
            JsonArray domains = data.getAsJsonArray("risky_domains");
            if (host.isEmpty() || domains == null) {
                return false;
            }
            for (JsonElement domain : domains) {
                String listed = domain.getAsString().toLowerCase(Locale.US);
                if (host.equals(listed) || host.endsWith("." + listed)) {
                    return true;
                }
            }
            return false;
        }

        private String hostOf(String site) {
            String withScheme = site.contains("://") ? site : "http://" + site;
            try {
                String host = URI.create(withScheme).getHost();
                return host == null ? "" : host.toLowerCase(Locale.US);
            } catch (IllegalArgumentException e) {
                return "";
            }
        }
    }

    /** A plain HTML page for each host that "web_pages" lists, titled as listed there. */
    private final class WebPageHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String url = queryParam(exchange.getRequestURI(), "url");
            String host = url == null ? null : URI.create(url).getHost();
            JsonElement title = host == null ? null : data.getAsJsonObject("web_pages").get(host.toLowerCase(Locale.US));
            if (title == null) {
                send(exchange, 404, "text/html", "<html><head><title>Not found</title></head></html>");
                return;
            }
            send(exchange, 200, "text/html", "<html><head><title>" + title.getAsString() + "</title></head><body><h1>"
                    + title.getAsString() + "</h1><p>" + url + "</p></body></html>");
        }
    }

    /** Keeps each crash report posted to /api/{project}/store/ and answers with an event id. */
    private final class CrashReportHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !path.matches("/api/[^/]+/store/?")) {
                send(exchange, 404, "text/plain", "no such endpoint");
                return;
            }
            crashReports.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JsonObject answer = new JsonObject();
            answer.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
            send(exchange, 200, "application/json", answer.toString());
        }
    }

    /** The feedback page: a form to write in, and, once posted, the message kept and thanked. */
    private final class FeedbackHandler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            if ("POST".equals(exchange.getRequestMethod())) {
                feedback.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                send(exchange, 200, "text/html", "<html><body><h1>Feedback</h1><p>Thank you: message "
                        + feedback.size() + " received.</p></body></html>");
                return;
            }
            send(exchange, 200, "text/html", "<html><body><h1>Feedback</h1><form method=\"post\">"
                    + "<textarea name=\"message\"></textarea><br><input type=\"submit\" value=\"Send\">"
                    + "</form></body></html>");
        }
    }

    /** The decoded value of one query parameter, or null when absent. */
    static String queryParam(URI uri, String name) {
        String query = uri.getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                try {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
