/*
 * Replacement for the app's backend, which can't be had here: a JDK-only HTTP server on
 * 127.0.0.1, where the app's URL strings point. It builds the available USSD and the emergency
 * numbers from the data files in data/<country>/ (emergency.json, and sims/<sim name>.json with
 * that SIM's codes); stores, returns and deletes each user's synced settings; and records and
 * prints each submitted form. Bodies with data are hex text of AES-128-CBC with PKCS5 padding,
 * under the key and IV that the app's MCrypt decrypts with.
 *
 * Run from the project folder: java stubs/server/backend/BackendServer.java [port [data folder]]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendServer {
    public static final int PORT = 47123;

    private final HttpServer server;
    private final File data;
    /** Synced settings by u_id, then app_name. */
    private final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    /** Each submitted form as {email, details}. */
    public final List<String[]> forms = new CopyOnWriteArrayList<>();

    public BackendServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getSimByCountry", exchange -> answer(exchange, encrypt(simsByCountry())));
        server.createContext("/updateCountries", exchange -> answer(exchange, encrypt(countries())));
        server.createContext("/appSettings", exchange -> {
            Map<String, String> params = params(exchange);
            if (exchange.getRequestMethod().equals("POST")) {
                settings.computeIfAbsent(params.get("u_id"), uid -> new ConcurrentHashMap<>()).put(params.get("app_name"), params.get("settings"));
                answer(exchange, "ok");
            } else {
                String stored = settings(params.get("u_id"), params.get("app_name"));
                answer(exchange, stored == null ? "" : encrypt(stored));
            }
        });
        server.createContext("/deleteAppSettings", exchange -> {
            settings.remove(params(exchange).get("u_id"));
            answer(exchange, "ok");
        });
        server.createContext("/submitForm", exchange -> {
            Map<String, String> params = params(exchange);
            forms.add(new String[]{params.get("email"), params.get("details")});
            System.out.println("Form from " + params.get("email") + ": " + params.get("details"));
            answer(exchange, "ok");
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored settings of a user for an app, or null. */
    public String settings(String uid, String appName) {
        Map<String, String> apps = settings.get(uid);
        return apps == null ? null : apps.get(appName);
    }

    /** [{country, sim: {default_sims: [{name}], <sim name>: [codes]}}] */
    private String simsByCountry() throws IOException {
        List<String> items = new ArrayList<>();
        for (File country : sorted(data)) {
            List<String> names = new ArrayList<>();
            List<String> codes = new ArrayList<>();
            for (File sim : sorted(new File(country, "sims"))) {
                String name = sim.getName().replaceFirst("\\.json$", "");
                names.add("{\"name\":" + quote(name) + "}");
                codes.add(quote(name) + ":" + read(sim));
            }
            items.add("{\"country\":" + quote(country.getName()) + ",\"sim\":{\"default_sims\":[" + String.join(",", names) + "]"
                    + (codes.isEmpty() ? "" : "," + String.join(",", codes)) + "}}");
        }
        return "[" + String.join(",", items) + "]";
    }

    /** {status: "ok", countries: [{country}], <country>: [numbers]} */
    private String countries() throws IOException {
        List<String> names = new ArrayList<>();
        StringBuilder numbers = new StringBuilder();
        for (File country : sorted(data)) {
            names.add("{\"country\":" + quote(country.getName()) + "}");
            numbers.append(",").append(quote(country.getName())).append(":").append(read(new File(country, "emergency.json")));
        }
        return "{\"status\":\"ok\",\"countries\":[" + String.join(",", names) + "]" + numbers + "}";
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** The query's parameters, and the form body's for a POST. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String encrypt(String plain) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("simcentersecret!".getBytes(StandardCharsets.US_ASCII), "AES"),
                    new IvParameterSpec("simcenterivector".getBytes(StandardCharsets.US_ASCII)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new BackendServer(port, new File(args.length > 1 ? args[1] : "stubs/server/data")).start();
        System.out.println("Backend replacement on http://127.0.0.1:" + port);
    }
}
