/*
 * Stand-in for the servers the app talks to, as one HTTPS server on loopback (its key is made by
 * keytool at build time, see the pom):
 * - the data-plan service: POST /main answers a page built from the posted device JSON (plus any
 *   text the run adds), POST /getNextAction answers the next action of a queue the run gives
 *   ({"function":"noOp"} when it is empty);
 * - the captive-portal check file, GET /check.html, with the content the run gives;
 * - the Vodafone setup endpoint, /setup, with the status and page the run gives;
 * - the report return URLs: any other path answers 200.
 * It records every request (method, path, headers, body) for the run to read.
 */
package device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class LoopbackServer implements AutoCloseable {
    public static final String MAIN_PATH = "/main";
    public static final String GET_NEXT_ACTION_PATH = "/getNextAction";
    public static final String CHECK_FILE_PATH = "/check.html";
    public static final String SETUP_PATH = "/setup";
    private static final String PASSWORD = "changeit";

    /** One request as the server received it. Header names are lower case. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<String, String>();
        public final String body;

        Request(HttpExchange exchange, String body) {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), String.join(",", header.getValue()));
            }
            this.body = body;
        }
    }

    private final HttpsServer server;
    private final List<Request> requests = new ArrayList<Request>();
    private final Queue<String> actions = new ConcurrentLinkedQueue<String>();
    private volatile String mainPageExtra = "";
    private volatile String checkFile = "";
    private volatile int setupStatus = 200;
    private volatile String setupPage = "";

    private LoopbackServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Starts the server on a free loopback port with the key in the folder that the system
     * property test.keys.dir names.
     */
    public static LoopbackServer start() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.keys.dir") + "/server.p12")) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.setExecutor(Executors.newCachedThreadPool());
        LoopbackServer loopback = new LoopbackServer(https);
        https.createContext("/", loopback::handle);
        https.start();
        return loopback;
    }

    /** host:port of the server. */
    public String authority() {
        return "localhost:" + server.getAddress().getPort();
    }

    public String url(String path) {
        return "https://" + authority() + path;
    }

    /**
     * Points the device settings at this server: the data-plan service's domain (also for the
     * European regions 234, 235, 262 and 901 28) and page host, the captive-portal check file and
     * the Vodafone setup endpoints.
     */
    public void pointSettingsHere() {
        System.setProperty("dpm_domain_name_prod", authority());
        for (String region : new String[] {"234", "235", "262", "901_28"}) {
            System.setProperty("dpm_domain_name_prod_" + region, authority());
        }
        System.setProperty("dpm_domain_regex", "^localhost$");
        System.setProperty("captive_portal_url", url(CHECK_FILE_PATH));
        System.setProperty("vodafone_group_eligibility_url", url(SETUP_PATH));
        System.setProperty("vodafone_group_transformation_url", url(SETUP_PATH));
    }

    public void queueAction(String actionJson) {
        actions.add(actionJson);
    }

    public void setMainPageExtra(String html) {
        mainPageExtra = html;
    }

    public void setCheckFile(String content) {
        checkFile = content;
    }

    public void setSetupAnswer(int status, String page) {
        setupStatus = status;
        setupPage = page;
    }

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** The requests made to a path, oldest first. */
    public synchronized List<Request> requests(String path) {
        List<Request> matching = new ArrayList<Request>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                matching.add(request);
            }
        }
        return matching;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange, body);
        synchronized (this) {
            requests.add(request);
        }
        switch (request.path) {
            case MAIN_PATH:
                answerMainPage(exchange, body);
                break;
            case GET_NEXT_ACTION_PATH:
                String action = actions.poll();
                answer(exchange, 200, "application/json", action != null ? action : "{\"function\":\"noOp\"}");
                break;
            case CHECK_FILE_PATH:
                answer(exchange, 200, "text/html; charset=utf-8", checkFile);
                break;
            case SETUP_PATH:
                answer(exchange, setupStatus, "text/html; charset=utf-8", setupPage);
                break;
            default:
                answer(exchange, 200, "text/plain", "OK");
        }
    }

    private void answerMainPage(HttpExchange exchange, String body) throws IOException {
        JsonObject device;
        try {
            device = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            answer(exchange, 400, "text/plain", "The main page needs the device JSON.");
            return;
        }
        String page = String.format("<html><head><title>Data plans</title></head><body>"
                        + "<h1>Data plans for %s</h1><p>SIM %s on network %s, device %s, entry %s, locale %s</p>%s"
                        + "</body></html>",
                field(device, "deviceMccMnc"), field(device, "iccid"), field(device, "networkMccMnc"),
                field(device, "imei"), field(device, "entryPoint"), field(device, "locale"), mainPageExtra);
        answer(exchange, 200, "text/html; charset=utf-8", page);
    }

    private static String field(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : "unknown";
    }

    private static void answer(HttpExchange exchange, int status, String contentType, String text)
            throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
