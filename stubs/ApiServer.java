// A stand-in for the app's REST API, which cannot be had here: a small working server on the JDK alone.
// Start from the project folder: java stubs/ApiServer.java [port] (default 18080, ApiClient.BASE_URL's).
// GET /cities?name=x answers the cities of stubs/cities.csv whose name starts with x, ignoring case;
// POST /register keeps the registration in memory and answers status true, 400 without a mobile number;
// POST /mobileVerify answers status false for a registered number, true for another, 400 without one;
// GET /page answers the plain page that WebActivity shows.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final Map<String, Map<String, String>> registrations = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        List<String[]> cities = Files.readAllLines(Path.of("stubs/cities.csv"))
                .stream().filter(l -> !l.isBlank()).map(l -> l.split(",", 3)).collect(Collectors.toList());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cities", ex -> {
            String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String name = query.startsWith("name=") ? URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8) : "";
            String json = cities.stream().filter(c -> c[1].toLowerCase().startsWith(name.toLowerCase()))
                    .map(c -> "{\"cityId\":" + c[0] + ",\"cityName\":" + quote(c[1]) + ",\"stateName\":" + quote(c[2]) + "}")
                    .collect(Collectors.joining(",", "[", "]"));
            send(ex, 200, "application/json", json);
        });
        server.createContext("/register", ex -> {
            Map<String, String> registration = fields(ex);
            String mobile = registration.getOrDefault("mobile", "");
            if (mobile.isEmpty()) {
                send(ex, 400, "application/json", "{\"error\":\"no mobile number\"}");
                return;
            }
            registrations.put(mobile, registration);
            System.out.println("registered " + registration);
            send(ex, 200, "application/json", "{\"status\":true}");
        });
        server.createContext("/mobileVerify", ex -> {
            String mobile = fields(ex).getOrDefault("mobile", "");
            if (mobile.isEmpty()) send(ex, 400, "application/json", "{\"error\":\"no mobile number\"}");
            else send(ex, 200, "application/json", "{\"status\":" + !registrations.containsKey(mobile) + "}");
        });
        server.createContext("/page", ex -> send(ex, 200, "text/html",
                "<html><body><h1>Registered</h1><p>Your registration is done.</p></body></html>"));
        server.start();
        System.out.println("ApiServer listening on " + port);
    }

    /** The string fields of a flat JSON object, in their order, as Gson sends them. */
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Matcher m = FIELD.matcher(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> fields = new LinkedHashMap<>();
        while (m.find()) fields.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        return fields;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
