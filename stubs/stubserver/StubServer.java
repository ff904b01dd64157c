/*
 * Stand-in for the app's outside servers: one HTTP server on loopback for every host that the app
 * reaches (core.server.Utilities.createProxyClient() sends all requests here while the preference
 * "server_url" holds this server's url). It answers from what it holds (its data file
 * stubserver/data.json and what is published to it) and records each request.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {

    private final HttpServer http;

    private final JsonObject data;

    private final List<String> requests = new CopyOnWriteArrayList<>();

    /** Settings documents by name ("main", "dictionary", "identify", "alert"): {advertised version, document}. */
    private final Map<String, Object[]> settings = new LinkedHashMap<>();

    /** The areas of the outside servers, asked in turn; the settings server answers first. */
    private final List<Service> services = Arrays.asList(new AccountService(), new CadastreService(), new DriveService());

    public StubServer() throws IOException {
        data = new JsonParser().parse(new InputStreamReader(StubServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject alerts = data.getAsJsonObject("alerts");
        publish("alert", alerts.get("version").getAsInt(), alerts.toString());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The bytes of the request being answered (for a service that takes files), as they came. */
    public byte[] body() {
        return body;
    }

    private byte[] body;

    /** Each request as "METHOD path?query", in order. */
    public List<String> requests() {
        return requests;
    }

    /** The registered service of the given class (e.g. AccountService, to read its outbox and records). */
    public <T extends Service> T service(Class<T> type) {
        for (Service service : services) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    /** Serves a settings document under the given name, advertised in the version list with the given version. */
    public void publish(String name, int version, String document) {
        settings.put(name, new Object[]{version, document});
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        String settingsBody = answer(path.substring(path.lastIndexOf('/') + 1), path);
        Service.Answer answer = settingsBody == null ? null : Service.Answer.json(200, settingsBody);
        if (answer == null) {
            Map<String, String> parameters = new HashMap<>();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                int eq = pair.indexOf('=');
                parameters.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            // the Google clients send their content gzipped
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            String body = new String(this.body = (gzip ? new java.util.zip.GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            for (int i = 0; answer == null && i < services.size(); i++) {
                answer = services.get(i).answer(this, exchange.getRequestMethod(), path, parameters, body);
            }
        }
        if (answer == null) {
            answer = Service.Answer.json(404, "{}");
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        answer.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private String answer(String file, String path) {
        if (file.equals("kadastrru.json")) {
            StringBuilder versions = new StringBuilder();
            for (Map.Entry<String, Object[]> entry : settings.entrySet()) {
                versions.append(versions.length() == 0 ? "" : ",").append("{\"name\":\"").append(entry.getKey()).append("\",\"version\":").append(entry.getValue()[0]).append('}');
            }
            return "{\"versions\":[" + versions + "]}";
        }
        if (file.startsWith("kadastrru_") && file.endsWith(".json")) {
            Object[] document = settings.get(file.substring(10, file.length() - 5));
            return document == null ? null : (String) document[1];
        }
        for (Map.Entry<String, com.google.gson.JsonElement> page : data.getAsJsonObject("pages").entrySet()) {
            if (path.endsWith("/" + page.getKey())) {
                return page.getValue().toString();
            }
        }
        return null;
    }
}
