/*
 * Stand-in for the society servers, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers every call of network.RestCall from data.json beside it. The main address answers the
 * version (a setting), the back banner and the location and society lists; each society has a
 * plain admin page at its base URL and its login API below it. OTPs are random; each SMS, call or
 * email it would send is printed on a line of its own and kept in outbox.
 *
 * Run: java backend.StubBackend [port] [version]   (defaults 8780 and 51)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubBackend {
    public static final int DEFAULT_PORT = 8780;
    private static final Path DIR = Paths.get("stubs", "backend");

    /** The app version the server announces. */
    public volatile String version = "51";
    /** Every SMS, call and email sent, as printed. */
    public final List<String> outbox = new CopyOnWriteArrayList<>();

    private final JsonObject data;
    private final HttpServer server;
    private final String address;
    /** The pending OTP of each admin ("society/admin"), until it is verified. */
    private final Map<String, String> otps = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    public StubBackend(int port) throws IOException {
        data = new Gson().fromJson(Files.readString(DIR.resolve("data.json")), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = new StubBackend(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        if (args.length > 1) {
            backend.version = args[1];
        }
        System.out.println("Stub back end at " + backend.address());
    }

    /** The main address, to set as VariableBag.MAIN_URL. */
    public String address() {
        return address;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] parts = path.split("/");
        if (path.equals("/commonController.php")) {
            send(exchange, 200, "application/json", common(form).toString());
        } else if (path.equals("/banner.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(DIR.resolve("banner.png")));
        } else if (parts.length >= 3 && parts[1].equals("society") && society(parts[2]) != null) {
            JsonObject society = society(parts[2]);
            if (path.endsWith("/api/loginController.php")) {
                if (!society.get("api_key").getAsString().equals(exchange.getRequestHeaders().getFirst("key"))) {
                    send(exchange, 401, "text/plain", "Unknown API key");
                } else {
                    send(exchange, 200, "application/json", login(society, form).toString());
                }
            } else {
                send(exchange, 200, "text/html", "<html><body><h1>" + society.get("society_name").getAsString()
                        + "</h1><p>Admin panel</p></body></html>");
            }
        } else {
            send(exchange, 404, "text/plain", "Not found");
        }
    }

    private JsonObject common(Map<String, String> form) {
        JsonObject answer = status("200", "OK");
        String tag = form.getOrDefault("tag", "");
        switch (tag) {
            case "getVersion":
                answer.addProperty("version_name", version);
                answer.addProperty("back_banner", address + "banner.png");
                break;
            case "getCountries":
            case "getStates":
            case "getCities":
                String list = tag.equals("getCountries") ? "countries" : tag.equals("getStates") ? "states" : "cities";
                answer.add("locations", filter(data.getAsJsonArray(list), "parent_id", form.get("parent_id")));
                break;
            case "getSocieties":
                JsonArray societies = filter(data.getAsJsonArray("societies"), "city_id", form.get("city_id"));
                for (JsonElement society : societies) {
                    JsonObject entry = society.getAsJsonObject();
                    entry.remove("admins");
                    entry.addProperty("base_url", baseUrl(entry));
                }
                answer.add("society", societies);
                break;
            default:
                return status("201", "Unknown tag " + tag);
        }
        return answer;
    }

    private JsonObject login(JsonObject society, Map<String, String> form) {
        String user = form.getOrDefault("mobile", "");
        JsonObject admin = null;
        for (JsonElement candidate : society.getAsJsonArray("admins")) {
            JsonObject entry = candidate.getAsJsonObject();
            if (entry.get("mobile").getAsString().equals(user) || entry.get("email").getAsString().equalsIgnoreCase(user)) {
                admin = entry;
            }
        }
        if (admin == null) {
            return status("201", "No admin of " + society.get("society_name").getAsString() + " has this mobile number or email");
        }
        String key = society.get("society_id").getAsString() + "/" + admin.get("admin_id").getAsString();
        if ("send_otp_with_mail".equals(form.get("tag"))) {
            // One code until it is verified, whichever way it is sent.
            String otp = otps.computeIfAbsent(key, k -> String.format("%06d", random.nextInt(1_000_000)));
            String text = "<#> " + otp + " is your OTP to log in to " + society.get("society_name").getAsString();
            String regType = form.getOrDefault("reg_type", "0");
            String message = regType.equals("2") ? "Email to " + admin.get("email").getAsString() + ": " + text
                    : (regType.equals("1") ? "Call to " : "SMS to ") + form.get("country_code") + " " + admin.get("mobile").getAsString() + ": " + text;
            System.out.println(message);
            outbox.add(message);
            JsonObject answer = status("200", regType.equals("2") ? "OTP sent to your email" : "OTP sent to your mobile number");
            answer.add("email_otp", admin.get("email_otp"));
            answer.add("voice_otp", admin.get("voice_otp"));
            return answer;
        }
        if ("verify_otp".equals(form.get("tag")) && form.getOrDefault("otp", "").equals(otps.get(key))) {
            otps.remove(key);
            JsonObject answer = status("200", "Login successful");
            answer.add("society_id", society.get("society_id"));
            answer.add("admin_id", admin.get("admin_id"));
            answer.add("admin_mobile", admin.get("mobile"));
            answer.addProperty("base_url", baseUrl(society));
            answer.add("language_id", society.get("language_id"));
            answer.add("society_name", society.get("society_name"));
            return answer;
        }
        return status("201", "Invalid OTP");
    }

    private String baseUrl(JsonObject society) {
        return address + "society/" + society.get("society_id").getAsString() + "/";
    }

    private JsonObject society(String id) {
        for (JsonElement society : data.getAsJsonArray("societies")) {
            if (society.getAsJsonObject().get("society_id").getAsString().equals(id)) {
                return society.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entries whose field equals the value; all of them for a field the entries lack. */
    private static JsonArray filter(JsonArray entries, String field, String value) {
        JsonArray matches = new JsonArray();
        for (JsonElement entry : entries) {
            JsonElement own = entry.getAsJsonObject().get(field);
            if (own == null || own.getAsString().equals(value)) {
                matches.add(entry.deepCopy());
            }
        }
        return matches;
    }

    private static JsonObject status(String status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("message", message);
        return answer;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        send(exchange, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
