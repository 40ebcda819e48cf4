// Stand-in for the app's backend server (the HTTP API of shared/server-api.md): in-memory, JDK HttpServer, see README.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend on this machine's loopback interface. Every path of the app's API is a POST (GET
 * works too) with form fields; the answer is a JSON object {code, message, msg, data}.
 * All state is in memory and comes only from earlier requests.
 *
 * Settings (System properties): backend.port (default 8848, 0 picks a free port),
 * backend.android_code (the version code getVersion reports, default 0),
 * backend.adverts (comma-separated picture URLs for advertQuery, default none).
 *
 * Run on its own: java -cp <classes>:gson.jar backend.BackendServer [port]
 * In-process: BackendServer.start(); ... BackendServer.port(); ... BackendServer.stop().
 */
public final class BackendServer {

    public static final String PORT_PROPERTY = "backend.port";
    public static final String ANDROID_CODE_PROPERTY = "backend.android_code";
    public static final String ADVERTS_PROPERTY = "backend.adverts";
    public static final int DEFAULT_PORT = 8848;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Api API = new Api();
    private static HttpServer server;
    private static ExecutorService executor;

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty(PORT_PROPERTY, args[0]);
        }
        start();
        Runtime.getRuntime().addShutdownHook(new Thread(BackendServer::stop));
        Thread.currentThread().join();
    }

    /** Starts on the port of the backend.port setting (default 8848); returns the actual port. */
    public static int start() {
        return start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    }

    /** Starts on the given port (0 = a free one) unless already running; returns the actual port. */
    public static synchronized int start(int port) {
        if (server != null) {
            return port();
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            s.createContext("/", BackendServer::handle);
            executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-http");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(executor);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("backend: cannot listen on port " + port, e);
        }
        log("listening on " + baseUrl());
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            log("stopped");
        }
    }

    /** The port listened on, or -1 when not running. */
    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** "http://localhost:PORT/", the value for the app's ApiConstValue.BASE_URL. */
    public static String baseUrl() {
        return "http://localhost:" + port() + "/";
    }

    /** Forgets every user, token, SMS code, group, file and record, and resets the chat side. */
    public static void reset() {
        API.reset();
    }

    /** The last SMS code sent to this mobile (as printed to the log), or null. */
    public static String lastSmsCode(String mobile) {
        return API.lastSmsCode(mobile);
    }

    /** The reports api/inform/create recorded so far (user_id, by_inform_id, inform_type, information, other_information). */
    public static List<Map<String, Object>> reports() {
        return API.reports();
    }

    /** Makes a token unknown, as when it has expired: later calls with it get "502". */
    public static void expireToken(String token) {
        API.expireToken(token);
    }

    /** The version code that api/common/getVersion reports (overrides backend.android_code). */
    public static void setAndroidCode(int code) {
        API.setAndroidCode(code);
    }

    /** The pictures that api/common/advertQuery lists (overrides backend.adverts). */
    public static void setAdverts(List<String> pictureUrls) {
        API.setAdverts(pictureUrls);
    }

    static List<String> advertsSetting() {
        String s = System.getProperty(ADVERTS_PROPERTY, "").trim();
        List<String> out = new ArrayList<>();
        for (String u : s.isEmpty() ? new String[0] : s.split(",")) {
            if (!u.trim().isEmpty()) {
                out.add(u.trim());
            }
        }
        return out;
    }

    static int androidCodeSetting() {
        return Integer.getInteger(ANDROID_CODE_PROPERTY, 0);
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            final String base = "http://" + (host == null ? "localhost:" + port() : host) + "/";
            if (path.startsWith(Api.FILES)) {
                Api.Upload file = API.file(path.substring(Api.FILES.length()));
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, file.data);
                }
                return;
            }
            if (path.equals("privacy")) { // the app's privacy/user-agreement page (ApiConstValue.privacyUrl)
                send(ex, 200, "text/html;charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>用户协议与隐私政策</title></head>"
                        + "<body><h1>用户协议与隐私政策</h1><p>本应用仅为提供聊天服务而保存您的账号、好友与消息。</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = Forms.parse(ex, (name, type, data) -> API.storeFile(base, name, type, data));
            String agent = ex.getRequestHeaders().getFirst("User-Agent");
            Map<String, Object> reply = API.handle(path, params, base,
                    ex.getRemoteAddress().getAddress().getHostAddress(), agent == null ? "" : agent);
            if (reply == null) {
                reply = new LinkedHashMap<>(Api.err("404", "no such path: " + path));
                send(ex, 404, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8",
                    GSON.toJson(Api.err("500", "server error: " + e)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static List<String> splitIds(String commaList) {
        List<String> out = new ArrayList<>();
        for (String id : Arrays.asList(commaList.split(","))) {
            if (!id.trim().isEmpty() && !out.contains(id.trim())) {
                out.add(id.trim());
            }
        }
        return out;
    }
}
