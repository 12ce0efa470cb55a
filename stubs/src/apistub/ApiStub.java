/*
 * Each API call's params are kept as the last params, and an unknown call gets a 404 with the body
 * null. Image names in config.json are rewritten into full URLs on this server, and the appConfig
 * timestamp is config.json's last-modified time. is_updated compares dotted versions numerically,
 * with missing parts counted as zero, so 2.1 counts as equal to 2.1.0.
 */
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
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server (.../s4i_api/Service1.svc/), which can't be had here.
 * A small HTTP server on 127.0.0.1 that decrypts each request's token header with the app's
 * encryption_key (refusing a request whose token doesn't decrypt) and answers appCheckVersion,
 * appConfig and appReportError from its data folder: config.json, and the images it serves.
 * Run as its own process: java -cp target/classes:ANDROID_ALL_JAR apistub.ApiStub PORT DATA_FOLDER KEY
 */
public class ApiStub {

    public static final String API_PATH = "/s4i_api/Service1.svc/";

    private final HttpServer server;
    private final File dataFolder;
    private final String key;
    private final List<JSONObject> reportedErrors = Collections.synchronizedList(new ArrayList<>());
    private volatile JSONObject lastParams;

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
    public JSONObject getLastParams() {
        return lastParams;
    }

    /** The params (received_response, error_in_response) of each appReportError call. */
    public List<JSONObject> getReportedErrors() {
        return reportedErrors;
    }

    private String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerApiCall(HttpExchange exchange) throws IOException {
        try {
            lastParams = new JSONObject(decrypt(exchange.getRequestHeaders().getFirst("token")));
        } catch (Exception e) {
            send(exchange, 401, "{\"status\":\"failure\",\"message\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONObject answer = answer(exchange.getRequestURI().getPath().substring(API_PATH.length()));
            send(exchange, answer == null ? 404 : 200, String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** The answer to an API call, null for an unknown call. */
    private JSONObject answer(String call) throws IOException, JSONException {
        File configFile = new File(dataFolder, "config.json");
        JSONObject config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject().put("status", "success");
        if (call.equals("appCheckVersion")) {
            String latest = config.getString("latest_version");
            answer.put("version_info", new JSONObject().put("latest_version", latest)
                    .put("is_updated", compareVersions(lastParams.getString("app_version"), latest) >= 0));
        } else if (call.equals("appConfig")) {
            JSONArray groups = config.getJSONArray("form_groups_data");
            for (int i = 0; i < groups.length(); i++) {
                groups.getJSONObject(i).put("image", getBaseUrl() + "/images/" + groups.getJSONObject(i).getString("image"));
            }
            answer.put("form_groups_data", groups).put("server_url", config.getString("server_url"))
                    .put("timestamp", String.valueOf(configFile.lastModified()));
        } else if (call.equals("appReportError")) {
            reportedErrors.add(lastParams);
            System.out.println("appReportError: " + lastParams);
        } else {
            return null;
        }
        return answer;
    }

    private void answerImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        File image = new File(dataFolder, "images/" + name);
        if (name.contains("..") || !image.isFile()) {
            send(exchange, 404, new byte[0]);
        } else {
            send(exchange, 200, exchange.getRequestMethod().equals("HEAD") ? new byte[0] : Files.readAllBytes(image.toPath()));
        }
    }

    private String decrypt(String token) throws Exception {
        byte[] input = Base64.getDecoder().decode(token);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(input, 0, 16));
        return new String(cipher.doFinal(input, 16, input.length - 16), StandardCharsets.UTF_8);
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

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
