// Stand-in for the tracking server the app talks to: answers the app's form posts ("action" = name)
// from in-memory data, and takes device commands on a second port. Listens on 127.0.0.1 only.
package vts.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in tracking server. {@code POST /api} is the root, where only the server look-up
 * (getToConnectStatus) is answered; {@code POST /<serverName>/api} addresses one tracking server of the
 * data. Actions are looked up by name in a map filled by the action group classes. The command port
 * takes {@code POST /command} with {@code command=<imei>,<I|S>,<command>,M,<userId>}. {@code GET
 * /maps/api/directions/json} stands in for the route service (see Directions).
 */
public final class StubServer {

    static final String HOST = "127.0.0.1";
    public static final int DEFAULT_PORT = 8085;
    public static final int DEFAULT_COMMAND_PORT = 2131;
    /** Actions answered on the root URL (before the app knows its server). */
    private static final Set<String> ROOT_ACTIONS = Set.of("getToConnectStatus");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<String, Action> actions = new HashMap<>();
    private final List<String> received = new ArrayList<>();
    private StubData data = StubData.load();
    private HttpServer http;
    private HttpServer commandListener;

    private StubServer() {
        SessionActions.register(actions);
        DashboardActions.register(actions);
        AlertActions.register(actions);
        CommandActions.register(actions);
        LiveTrackingActions.register(actions);
        GpsDeviceActions.register(actions);
        MasterReportActions.register(actions);
        ReportActions.register(actions);
        ParkingActions.register(actions);
        PlaybackActions.register(actions);
        NearbyActions.register(actions);
    }

    /** Starts both listeners on 127.0.0.1 with freshly loaded data (port 0 picks a free port). */
    public static StubServer start(int port, int commandPort) throws IOException {
        StubServer s = new StubServer();
        s.http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
        s.http.createContext("/", s::handleApi);
        try {
            s.commandListener = HttpServer.create(new InetSocketAddress(HOST, commandPort), 0);
        } catch (IOException e) {
            s.http.stop(0);
            throw e;
        }
        s.commandListener.createContext("/command", s::handleCommand);
        s.http.start();
        s.commandListener.start();
        return s;
    }

    /** The root URL the app is activated against, e.g. "http://127.0.0.1:8085/". */
    public String url() {
        return "http://" + HOST + ":" + port() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int commandPort() {
        return commandListener.getAddress().getPort();
    }

    /** Reloads the data file: drops every change made by earlier requests and the received commands. */
    public synchronized void reset() {
        data = StubData.load();
        received.clear();
    }

    public void stop() {
        http.stop(0);
        commandListener.stop(0);
    }

    /**
     * A device's position report, as the tracking server takes them from the vehicles: the vehicle
     * of the IMEI gets a new last point, at the current time.
     */
    public synchronized void report(String imei, double lat, double lon, int speed, int angle, boolean ignition) {
        JsonObject vehicle = data.vehicleByImei(imei);
        if (vehicle == null) {
            throw new IllegalArgumentException("Unknown IMEI " + imei);
        }
        data.tracks.computeIfAbsent(StubData.id(vehicle), id -> new ArrayList<>())
                .add(new StubData.Point(Instant.now(), lat, lon, speed, angle, ignition));
    }

    /** Every command string received on the command port since start or reset, accepted or not, in order. */
    public synchronized List<String> commands() {
        return List.copyOf(received);
    }

    /** Standalone: ports from args[0], args[1] or the properties vts.stub.port, vts.stub.commandPort. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("vts.stub.port", DEFAULT_PORT);
        int commandPort = args.length > 1 ? Integer.parseInt(args[1])
                : Integer.getInteger("vts.stub.commandPort", DEFAULT_COMMAND_PORT);
        StubServer server = start(port, commandPort);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.url());
        System.out.println("device commands: http://" + HOST + ":" + server.commandPort() + "/command");
    }

    // ---- HTTP API ----

    private void handleApi(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            if (path.equals(Directions.PATH)) {
                String query = ex.getRequestURI().getRawQuery();
                JsonObject route;
                synchronized (this) {
                    route = Directions.route(parseForm(query), data);
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(route));
                return;
            }
            if (!path.equals("/api") && !path.matches("/[^/]+/api")) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", "POST only");
                return;
            }
            String prefix = path.equals("/api") ? null : path.substring(1, path.length() - "/api".length());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Reply reply;
            synchronized (this) {
                reply = dispatch(prefix, body);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply.toJson()));
        }
    }

    /** Finds the server and the action and runs it; every problem becomes an envelope. */
    private Reply dispatch(String prefix, String body) {
        Map<String, String> fields;
        try {
            fields = parseForm(body);
        } catch (IllegalArgumentException e) {
            return Reply.fail("Malformed form body");
        }
        JsonObject server = data.server(prefix);
        if (prefix != null && server == null) {
            return Reply.of(Reply.NOT_FOUND, "Unknown server " + prefix);
        }
        String name = fields.get("action");
        if (name == null || name.isBlank()) {
            return Reply.fail("Missing field action");
        }
        if (server == null && !ROOT_ACTIONS.contains(name)) {
            return Reply.of(Reply.NOT_FOUND, "Action " + name + " needs a server URL");
        }
        Action action = actions.get(name);
        if (action == null) {
            return Reply.of(Reply.ERROR, "Unknown action " + name);
        }
        try {
            return action.handle(new Call(fields, server, data, url()));
        } catch (Call.BadRequest e) {
            return Reply.fail(e.getMessage());
        } catch (RuntimeException e) {
            return Reply.of(Reply.ERROR, name + " failed: " + e);
        }
    }

    // ---- command port ----

    private void handleCommand(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean ok = false;
            if (ex.getRequestMethod().equals("POST")) {
                try {
                    String command = parseForm(body).get("command");
                    if (command != null) {
                        synchronized (this) {
                            received.add(command);
                            ok = recordCommand(command);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    ok = false;
                }
            }
            send(ex, 200, "text/plain; charset=utf-8", ok ? "ok" : "fail");
        }
    }

    /**
     * Records "<imei>,<I|S>,<ON|OFF>,<source>,<userId>" for a known IMEI whose device has that relay;
     * false when malformed or unknown.
     */
    private boolean recordCommand(String text) {
        String[] p = text.split(",", -1);
        if (p.length != 5) {
            return false;
        }
        for (int i = 0; i < p.length; i++) {
            p[i] = p[i].trim();
            if (p[i].isEmpty()) {
                return false;
            }
        }
        String type = p[1].toUpperCase(Locale.ROOT);
        JsonObject vehicle = data.vehicleByImei(p[0]);
        String command = p[2].toUpperCase(Locale.ROOT);
        if (vehicle == null || !CommandActions.TYPES.contains(type) || !CommandActions.fitted(vehicle, type)
                || !CommandActions.COMMANDS.contains(command)) {
            return false;
        }
        data.commands.add(new StubData.Command(Instant.now(), p[0], StubData.id(vehicle), type,
                command, p[3], p[4], "SUCCESS"));
        return true;
    }

    // ---- plumbing ----

    /** Decodes an application/x-www-form-urlencoded body; the first value of a repeated name wins. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> out = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return out;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(key, value);
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
