/*
 * Stand-in for the app's API server, which can't be had here: a small working replacement
 * that serves the POST endpoints under /mobile/api that ApiManager calls. Not the real server.
 *
 * Settings (key=value arguments, or ApiServer.serve("key=value", ...) in-process), all on this machine:
 *   listen      host:port pairs it serves (default api1.example:80,api2.example:80,mps3.example:80)
 *   domains     the domain list getVersion answers (default http://mps1.example ... http://mps4.example)
 *   brand       the brand it knows (default VSPORTS)
 *   version, force, downloadAppUrl   the version info it answers
 *   sessionKey  the key quick-login hashes are salted with (the app's Utility.getSessionKey())
 *
 * Run: java -Djdk.net.hosts.file=stubs/hosts -cp <org.json on the class path> stubs/ApiServer.java [key=value ...]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiServer {
    private final Properties settings = new Properties();
    private final List<HttpServer> servers = new ArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(Properties overrides) {
        settings.setProperty("listen", "api1.example:80,api2.example:80,mps3.example:80");
        settings.setProperty("domains", "http://mps1.example,http://mps2.example,http://mps3.example,http://mps4.example");
        settings.setProperty("brand", "VSPORTS");
        settings.setProperty("version", "1.70");
        settings.setProperty("force", "0");
        settings.setProperty("downloadAppUrl", "http://mps3.example/download");
        settings.setProperty("sessionKey", "mps-quick-login");
        settings.putAll(overrides);
    }

    private ApiServer start() throws IOException {
        for (String address : settings.getProperty("listen").split(",")) {
            String[] hostPort = address.trim().split(":");
            HttpServer server = HttpServer.create(new InetSocketAddress(hostPort[0], Integer.parseInt(hostPort[1])), 0);
            server.createContext("/mobile/api/", this::handle);
            server.start();
            servers.add(server);
        }
        return this;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/mobile/api".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer;
        try {
            JSONObject request = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            switch (path) {
                case "/getVersion": answer = getVersion(request); break;
                case "/keepSession": answer = keepSession(exchange.getRequestHeaders().getFirst("Cookie")); break;
                case "/getQuickLoginToken": answer = getQuickLoginToken(request); break;
                case "/quickLogin": answer = quickLogin(request); break;
                case "/googleLogin":
                case "/facebookLogin": answer = platformLogin(request); break;
                default: answer = null;
            }
        } catch (Exception e) {
            answer = new JSONObject(Map.of("status", "500", "error", e.toString()));
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject getVersion(JSONObject request) throws Exception {
        if (!settings.getProperty("brand").equals(request.optString("brand"))) {
            return status("404", "unknown brand");
        }
        JSONObject android = new JSONObject();
        for (String key : new String[]{"force", "version", "downloadAppUrl"}) {
            android.put(key, settings.getProperty(key));
        }
        JSONArray domains = new JSONArray();
        for (String domain : settings.getProperty("domains").split(",")) {
            domains.put(domain.trim());
        }
        return status("200", null).put("android", android).put("domains", domains);
    }

    // answered by "result", as the app reads it: "0" keeps the session, "1" has none
    private JSONObject keepSession(String cookie) throws Exception {
        String sessionId = null;
        for (String part : cookie == null ? new String[0] : cookie.split(";")) {
            if (part.trim().startsWith("JSESSIONID=")) {
                sessionId = part.trim().substring("JSESSIONID=".length());
            }
        }
        if (sessionId == null || sessionId.isEmpty()) {
            return new JSONObject().put("result", "1");
        }
        return new JSONObject().put("result", "0");
    }

    private JSONObject getQuickLoginToken(JSONObject request) throws Exception {
        String loginName = request.optString("loginName");
        if (loginName.isEmpty()) {
            return status("400", "no login name");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        tokens.put(loginName, token);
        return status("200", null).put("token", token);
    }

    private JSONObject quickLogin(JSONObject request) throws Exception {
        String issued = tokens.get(request.optString("loginName"));
        String expected = issued == null ? null
                : hex(MessageDigest.getInstance("SHA-1").digest((issued + settings.getProperty("sessionKey")).getBytes(StandardCharsets.UTF_8)));
        if (expected == null || !expected.equals(request.optString("token"))) {
            return status("401", "Quick login refused: the token is not valid");
        }
        return status("200", null);
    }

    // a sign-in service is not rebuilt: any non-empty token is taken as signed in
    private JSONObject platformLogin(JSONObject request) throws Exception {
        return request.optString("token").isEmpty() ? status("401", "no token") : status("200", null);
    }

    private static JSONObject status(String status, String error) throws Exception {
        JSONObject answer = new JSONObject().put("status", status);
        return error == null ? answer : answer.put("error", error);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }

    /** Starts it with its defaults overridden by key=value settings. */
    public static ApiServer serve(String... settings) throws IOException {
        Properties overrides = new Properties();
        for (String setting : settings) {
            String[] pair = setting.split("=", 2);
            overrides.setProperty(pair[0], pair[1]);
        }
        return new ApiServer(overrides).start();
    }

    public static void main(String[] args) throws IOException {
        serve(args);
        System.out.println("API stand-in serving " + String.join(" ", args));
    }
}
