// Stand-in for the app's REST backend (https://rewards-api.example/, https://offers-backend.example/)
// and the HangMyAds offerwall (https://offerwall.hangmyads.com/), which can't be reached here.
// It serves HTTPS on 127.0.0.1:443 for those three host names: offers, app campaigns and offerwall
// offers come from data.json beside this file; claimed app installs become pending rewards of that
// user, returned by getrewards.php until confirmreward.php confirms them; FCM tokens are kept.
// The build's hosts file and trust store point the app's URLs here (see pom.xml and README.md).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    private static BackendServer running;

    private final JsonObject data;
    private final HttpsServer server;
    private final Map<String, List<Map<String, Object>>> pendingRewards = new HashMap<>();
    private final Set<String> claims = new HashSet<>();
    private final Map<String, String> tokens = new HashMap<>();
    private int nextTransId = 1;

    /** Starts the server once for this process, with the key store the build made. */
    public static synchronized BackendServer start() throws Exception {
        if (running == null) running = new BackendServer(System.getProperty("backend.keystore", "target/backend.p12"),
                "stubs/server/backend/data.json");
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.server.stop(0);
        running = null;
    }

    BackendServer(String keystore, String dataFile) throws Exception {
        try (FileReader reader = new FileReader(dataFile)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            body = answer(exchange.getRequestURI().getPath(), query);
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage();
        }
        if (body == null) {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body.startsWith("[") ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> query) {
        switch (path) {
            case "/api/getoffers.php": {
                require(query, "id");
                JsonArray offers = new JsonArray();
                for (JsonElement offer : data.getAsJsonArray("offers"))
                    if (offer.getAsJsonObject().get("type").getAsString().equals(require(query, "type"))) offers.add(offer);
                return offers.toString();
            }
            case "/api/getapps.php":
                require(query, "id");
                return data.getAsJsonArray("apps").toString();
            case "/api/addreward/appsinstall.php":
                return claimApp(require(query, "subId"), require(query, "transId"));
            case "/offerwall.php":
                return offerwall(query);
            case "/api/getrewards.php":
                return new Gson().toJson(pendingRewards.getOrDefault(require(query, "id"), new ArrayList<>()));
            case "/api/confirmreward.php": {
                List<Map<String, Object>> pending = pendingRewards.getOrDefault(require(query, "id"), new ArrayList<>());
                String transId = require(query, "transId");
                return pending.removeIf(reward -> reward.get("transId").equals(transId)) ? "ok" : "unknown transaction";
            }
            case "/api/addtoken.php":
                tokens.put(require(query, "id"), require(query, "token"));
                return "ok";
            default:
                return null;
        }
    }

    /** A user claims an installed app's coins once: the claim waits as a pending reward. */
    private String claimApp(String userId, String campaignId) {
        for (JsonElement element : data.getAsJsonArray("apps")) {
            JsonObject app = element.getAsJsonObject();
            if (!app.get("id").getAsString().equals(campaignId)) continue;
            if (!claims.add(userId + "/" + campaignId)) return "Reward already claimed !";
            Map<String, Object> reward = new LinkedHashMap<>();
            reward.put("transId", String.valueOf(nextTransId++));
            reward.put("campaign_name", app.get("title").getAsString());
            reward.put("reward", app.get("amount").getAsInt());
            reward.put("status", 1);
            pendingRewards.computeIfAbsent(userId, id -> new ArrayList<>()).add(reward);
            return "OK";
        }
        return "Unknown campaign !";
    }

    /** HangMyAds offers with the publisher's share (percent) of each payout, in the asked currency. */
    private String offerwall(Map<String, String> query) {
        require(query, "pubid");
        require(query, "subid");
        require(query, "google_aid");
        if (!"json".equals(query.get("format"))) throw new IllegalArgumentException("format must be json");
        int percent = Integer.parseInt(require(query, "percent"));
        JsonArray offers = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("hangOffers")) {
            JsonObject offer = element.getAsJsonObject().deepCopy();
            offer.addProperty("amount", offer.remove("payout").getAsInt() * percent / 100);
            offer.addProperty("currency", require(query, "curr"));
            offers.add(offer);
        }
        return offers.toString();
    }

    public synchronized String getToken(String userId) {
        return tokens.get(userId);
    }

    private static String require(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) throw new IllegalArgumentException("missing " + name);
        return value;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }
}
