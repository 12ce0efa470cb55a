package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's API server (.../s4i_api/Service1.svc/), which can't be had here.
 * A small HTTP server on 127.0.0.1 that decrypts each request's token header with the app's
 * encryption_key (refusing a request whose token doesn't decrypt) and answers appCheckVersion,
 * appConfig and appReportError from its data folder: config.json, and the images it serves.
 * Run as its own process: java -cp target/classes apistub.ApiStub PORT DATA_FOLDER KEY
 */
public class ApiStub {

    public static final String API_PATH = "/s4i_api/Service1.svc/";

    private static final Pattern JSON_PAIR = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final File dataFolder;
    private final String key;
    private final List<Map<String, String>> reportedErrors = Collections.synchronizedList(new ArrayList<>());
    private volatile Map<String, String> lastParams;

    public ApiStub(int port, File dataFolder, String key) throws IOException {
        this.dataFolder = dataFolder;
        this.key = key;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(API_PATH, this::answerApiCall);
        server.createContext("/images/", this::answerImage);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub(Integer.parseInt(args[0]), new File(args[1]), args[2]);
        System.out.println("API stand-in listening at " + stub.getApiUrl());
    }

    public String getApiUrl() {
        return getBaseUrl() + API_PATH;
    }

    /** The params that the last API call carried in its token. */
    public Map<String, String> getLastParams() {
        return lastParams;
    }

    /** The received_response and error_in_response of each appReportError call. */
    public List<Map<String, String>> getReportedErrors() {
        return reportedErrors;
    }

    public void stop() {
        server.stop(0);
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerApiCall(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(API_PATH.length());
        if (!Arrays.asList("appCheckVersion", "appConfig", "appReportError").contains(call)) {
            send(exchange, 404, "{\"status\":\"failure\",\"message\":\"unknown call\"}");
            return;
        }
        Map<String, String> params;
        try {
            params = parseFlatJson(decrypt(exchange.getRequestHeaders().getFirst("token")));
        } catch (Exception e) {
            send(exchange, 401, "{\"status\":\"failure\",\"message\":\"invalid token\"}");
            return;
        }
        lastParams = params;
        String config = new String(Files.readAllBytes(new File(dataFolder, "config.json").toPath()), StandardCharsets.UTF_8);
        if (call.equals("appCheckVersion")) {
            Matcher latest = Pattern.compile("\"latest_version\"\\s*:\\s*\"([^\"]+)\"").matcher(config);
            latest.find();
            boolean isUpdated = compareVersions(params.get("app_version"), latest.group(1)) >= 0;
            send(exchange, 200, "{\"status\":\"success\",\"version_info\":{\"is_updated\":" + isUpdated
                    + ",\"latest_version\":\"" + latest.group(1) + "\"}}");
        } else if (call.equals("appConfig")) {
            long timestamp = new File(dataFolder, "config.json").lastModified();
            send(exchange, 200, "{\"status\":\"success\",\"timestamp\":\"" + timestamp + "\","
                    + config.trim().substring(1).replace("${base}", getBaseUrl()));
        } else {
            Map<String, String> report = new HashMap<>();
            report.put("received_response", params.get("received_response"));
            report.put("error_in_response", params.get("error_in_response"));
            reportedErrors.add(report);
            System.out.println("appReportError: " + report);
            send(exchange, 200, "{\"status\":\"success\"}");
        }
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        File image = new File(dataFolder, "images/" + name);
        if (name.contains("..") || !image.isFile()) {
            send(exchange, 404, "");
        } else if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else {
            send(exchange, 200, Files.readAllBytes(image.toPath()));
        }
    }

    private String decrypt(String token) throws Exception {
        byte[] input = Base64.getDecoder().decode(token);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(input, 0, 16));
        return new String(cipher.doFinal(input, 16, input.length - 16), StandardCharsets.UTF_8);
    }

    /** Reads a JSON object of string values, as the app's token holds. */
    private static Map<String, String> parseFlatJson(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher pair = JSON_PAIR.matcher(json);
        while (pair.find()) {
            map.put(unescape(pair.group(1)), unescape(pair.group(2)));
        }
        return map;
    }

    private static String unescape(String text) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\') {
                out.append(c);
                continue;
            }
            c = text.charAt(++i);
            if (c == 'u') {
                out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                out.append("btnfr".indexOf(c) >= 0 ? "\b\t\n\f\r".charAt("btnfr".indexOf(c)) : c);
            }
        }
        return out.toString();
    }

    private static int compareVersions(String version, String other) {
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
