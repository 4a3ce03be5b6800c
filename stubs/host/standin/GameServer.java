/*
 * Stand-in for the game's server (a game's server, not rebuilt here). It serves, on 127.0.0.1,
 * the API calls the app makes under /futbolero, from the data file game-server-data.json in
 * stubs/: app sign-in, game data for a user, teams, crests (plain PNGs it makes), and sending
 * results, which it keeps. It also keeps every API call with its parameters, and logs each request.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GameServer {

    private static final String API = "/futbolero/api/v1/futboler0Arg";
    private static final ZoneId SERVER_ZONE = ZoneId.of("America/Argentina/Buenos_Aires");

    private final int port;
    private HttpServer server = null;
    private JSONObject data;
    /** The API calls received, in order: their parameters and "path", the part after the API's base. */
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The server's time, used for the deadline of a journey. */
    public volatile Clock clock = Clock.systemDefaultZone();

    /** Serves on that port of 127.0.0.1, or on a free one for 0. */
    public GameServer(int port) throws IOException {
        reset();
        start(port);
        this.port = server.getAddress().getPort();
    }

    /** Base address of the API, as the app's server setting takes it. */
    public String url() {
        return "http://127.0.0.1:" + port + "/futbolero";
    }

    /** Serves again after stop(), on the same port. */
    public void start() throws IOException {
        if (server == null) {
            start(port);
        }
    }

    private void start(int onPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", onPort), 0);
        server.createContext("/futbolero/", this::handle);
        server.start();
    }

    /** Reloads the data file, forgetting what was sent. */
    public synchronized void reset() throws IOException {
        try (InputStream in = GameServer.class.getClassLoader().getResourceAsStream("game-server-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        received.clear();
        clock = Clock.systemDefaultZone();
    }

    /** The calls received at that path ("/setFacebookUser", ...), oldest first. */
    public List<Map<String, String>> received(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (received) {
            for (Map<String, String> form : received) {
                if (form.get("path").equals(path)) {
                    found.add(form);
                }
            }
        }
        return found;
    }

    /** Goes down: connections are refused until start(). */
    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        System.out.println("[game server] " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            synchronized (this) {
                if (path.startsWith(API)) {
                    keep(path, params);
                }
                if (path.startsWith("/futbolero/escudos/")) {
                    reply(exchange, 200, "image/png", crest(path));
                } else if (path.equals("/futbolero/api/v1/iniciarSesion")) {
                    replyJson(exchange, new JSONObject().put("token", UUID.randomUUID().toString()));
                } else if (path.equals(API + "/getAllGameData")) {
                    replyJson(exchange, gameData(params.get("facebook_id")));
                } else if (path.equals(API + "/getAllTeamsData")) {
                    replyJson(exchange, new JSONObject().put("teams", data.getJSONArray("teams")));
                } else if (path.equals(API + "/getTeamById")) {
                    replyJson(exchange, new JSONObject().put("team", find(data.getJSONArray("teams"), "id", params.get("equipo_id"))));
                } else if (path.equals(API + "/sendResultsForJourney")) {
                    replyJson(exchange, new JSONObject().put("result", takeResults(params)));
                } else if (path.equals(API + "/setFacebookUser") || path.equals(API + "/setNotificationsConfig")
                        || path.equals(API + "/sendFirebaseToken")) {
                    reply(exchange, 200, "text/plain", new byte[0]);
                } else {
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (JSONException e) {
            reply(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void keep(String path, Map<String, String> params) {
        Map<String, String> form = new LinkedHashMap<>(params);
        form.put("path", path.substring(API.length()));
        received.add(form);
    }

    private JSONObject gameData(String facebookId) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("tournament", data.get("tournament"));
        answer.put("esquema_puntos", data.get("esquema_puntos"));
        answer.put("journeys", data.get("journeys"));

        JSONObject matchesPerJourney = new JSONObject();
        JSONArray journeys = data.getJSONArray("journeys");
        for (int i = 0; i < journeys.length(); i++) {
            matchesPerJourney.put(journeys.getJSONObject(i).getString("id"), matchesOf(journeys.getJSONObject(i).getString("id")));
        }
        answer.put("matchesPerJourney", matchesPerJourney);

        JSONArray ranking = data.getJSONArray("rankingGlobal");
        answer.put("rankingGlobal", ranking);
        answer.put("positionInRanking", "0");
        answer.put("pointsInRanking", "0");
        for (int i = 0; i < ranking.length(); i++) {
            if (ranking.getJSONObject(i).getJSONObject("facebookUser").getString("facebook_id").equals(facebookId)) {
                answer.put("positionInRanking", String.valueOf(i + 1));
                answer.put("pointsInRanking", ranking.getJSONObject(i).getString("puntos_totales"));
            }
        }
        answer.put("rankingPerJourney", data.get("rankingPerJourney"));

        JSONArray jugadas = new JSONArray();
        JSONArray all = data.getJSONArray("jugadas");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("usuario_id").equals(facebookId)) {
                jugadas.put(new JSONObject(all.getJSONObject(i).toString()).put("id", String.valueOf(i + 1)));
            }
        }
        answer.put("jugadas", jugadas);
        return answer;
    }

    private JSONArray matchesOf(String journeyId) throws JSONException {
        return filter(data.getJSONArray("matches"), "jornada_id", journeyId);
    }

    /**
     * Keeps the user's results for a journey, as the game rules say: only until one hour before
     * the journey's first match, and only once.
     */
    private boolean takeResults(Map<String, String> params) throws JSONException {
        String userId = params.get("usuario_id");
        JSONArray matches = matchesOf(params.get("jornada_id"));
        if (matches.length() == 0) {
            return false;
        }
        LocalDateTime now = LocalDateTime.now(clock.withZone(SERVER_ZONE));
        JSONArray jugadas = data.getJSONArray("jugadas");
        JSONArray sent = filter(jugadas, "usuario_id", userId);
        for (int i = 0; i < matches.length(); i++) {
            JSONObject match = matches.getJSONObject(i);
            String date = match.getString("fecha_partido");
            if (!date.startsWith("0") && !now.plusHours(1).isBefore(LocalDateTime.parse(date + "T" + match.getString("hora_partido")))) {
                return false;
            }
            if (find(sent, "partido_id", match.getString("id")) != null) {
                return false;
            }
        }
        for (int i = 0; params.containsKey("results[" + i + "][0]"); i++) {
            String matchId = params.get("results[" + i + "][0]");
            if (find(matches, "id", matchId) == null) {
                return false;
            }
            jugadas.put(new JSONObject()
                    .put("partido_id", matchId)
                    .put("usuario_id", userId)
                    .put("goles_local", Integer.parseInt(params.get("results[" + i + "][1]")))
                    .put("goles_visitante", Integer.parseInt(params.get("results[" + i + "][2]")))
                    .put("comodin_id", params.get("results[" + i + "][3]")));
        }
        return true;
    }

    /** A plain crest: a square in the team's colour. */
    private byte[] crest(String path) throws JSONException, IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        JSONObject team = find(data.getJSONArray("teams"), "id", file.replace(".png", ""));
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = team == null ? 0x9E9E9E : Color.decode(team.getString("color")).getRGB();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONArray filter(JSONArray array, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getString(key).equals(value)) {
                found.put(array.getJSONObject(i));
            }
        }
        return found;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void replyJson(HttpExchange exchange, JSONObject json) throws IOException {
        reply(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
