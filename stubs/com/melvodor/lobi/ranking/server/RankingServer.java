package com.melvodor.lobi.ranking.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's ranking API server, which is not part of this project: a plain HTTP
 * server on 127.0.0.1 that makes accounts, swaps tokens, refuses tokens it does not know (401),
 * hands out nonces and bind tokens, keeps each user's best score per ranking and answers rankings
 * from them, answers "{}" to the rest, and keeps what each request carried.
 */
public final class RankingServer implements HttpHandler {

    /** What one request carried (its path, params, an uploaded file's name and size) and its answer. */
    public static final class Received {
        public final String path;
        public final Map<String, String> params;
        public String fileName;
        public int fileSize = -1;
        public JSONObject answer;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<Received>();
    /** Each live token and the uid it stands for. */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** ranking_id to each uid's best score. */
    private final Map<String, Map<String, Long>> scores = new ConcurrentHashMap<String, Map<String, Long>>();
    private final HttpServer server;

    private RankingServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public static RankingServer start() throws IOException {
        return new RankingServer();
    }

    /** The address to give Configuration.setServerUrl. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last request to path, or null. */
    public Received last(String path) {
        Received last = null;
        for (Received r : received) {
            if (r.path.equals(path)) {
                last = r;
            }
        }
        return last;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Received request = new Received(path, parse(exchange.getRequestURI().getRawQuery()));
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int status = 200;
        if (type != null && type.startsWith("multipart/form-data")) {
            status = parseMultipart(new String(body, StandardCharsets.ISO_8859_1),
                    type.substring(type.indexOf("boundary=") + 9), request) ? 200 : 400;
        } else if (body.length > 0) {
            request.params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
        }
        JSONObject answer = request.answer = new JSONObject();
        try {
            String token = request.params.get("token");
            if (status != 200) {
                answer.put("error", new JSONObject().put("message", "malformed multipart body"));
            } else if (token != null && !tokens.containsKey(token)) {
                status = 401;
                answer.put("error", new JSONObject().put("message", "invalid token"));
            } else if (path.equals("2/signup/free")) {
                answer.put("uid", UUID.randomUUID().toString());
                answer.put("token", newToken(answer.getString("uid")));
                answer.put("name", request.params.get("name"));
                answer.put("description", "");
            } else if (path.equals("oauth/access_token")) {
                String uid = tokens.remove(request.params.get("refresh_token"));
                if (uid != null) {
                    answer.put("access_token", newToken(uid));
                } else {
                    status = 401;
                    answer.put("error", new JSONObject().put("message", "invalid refresh token"));
                }
            } else if (path.equals("1/nonce")) {
                answer.put("nonce", UUID.randomUUID().toString());
            } else if (path.equals("1/me/bind")) {
                answer.put("bind_token", UUID.randomUUID().toString());
            } else if (path.equals("1/ranking/score")) {
                scores.computeIfAbsent(request.params.get("ranking_id"), id -> new ConcurrentHashMap<String, Long>())
                        .merge(tokens.get(token), Long.valueOf(request.params.get("score")), Math::max);
            } else if (path.equals("1/ranking")) {
                answer.put("ranking_id", request.params.get("ranking_id"));
                answer.put("items", ranking(request.params, tokens.get(token)));
            } else if (path.equals("1/rankings")) {
                JSONArray rankings = new JSONArray();
                for (Map.Entry<String, Map<String, Long>> board : scores.entrySet()) {
                    rankings.put(new JSONObject().put("ranking_id", board.getKey())
                            .put("score", board.getValue().get(request.params.get("uid"))));
                }
                answer.put("rankings", rankings);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        received.add(request);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private String newToken(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return token;
    }

    /** limit entries, best first, from offset counted from the top or (origin "self") from uid's own entry. */
    private JSONArray ranking(Map<String, String> params, String uid) throws JSONException {
        List<Map.Entry<String, Long>> entries = new ArrayList<Map.Entry<String, Long>>(
                scores.getOrDefault(params.get("ranking_id"), new HashMap<String, Long>()).entrySet());
        entries.sort(Map.Entry.<String, Long>comparingByValue().reversed());
        int start = Integer.parseInt(params.get("offset"));
        int limit = Integer.parseInt(params.get("limit"));
        for (int i = 0; i < entries.size() && "self".equals(params.get("origin")); i++) {
            if (entries.get(i).getKey().equals(uid)) {
                start += i;
            }
        }
        JSONArray items = new JSONArray();
        for (int i = start; i < entries.size() && items.length() < limit; i++) {
            items.put(new JSONObject().put("rank", i + 1).put("uid", entries.get(i).getKey())
                    .put("score", entries.get(i).getValue()));
        }
        return items;
    }

    private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && query.length() > 0) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static final Pattern DISPOSITION =
            Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    /** False unless the body is parts, each "--boundary" CRLF headers CRLF CRLF content CRLF, closed by "--boundary--". */
    private static boolean parseMultipart(String body, String boundary, Received request) {
        String[] parts = body.split("--" + Pattern.quote(boundary), -1);
        if (parts.length < 2 || !parts[parts.length - 1].startsWith("--")) {
            return false;
        }
        for (int i = 1; i < parts.length - 1; i++) {
            int split = parts[i].indexOf("\r\n\r\n");
            Matcher m = DISPOSITION.matcher(parts[i]);
            if (split < 0 || !m.find() || !parts[i].endsWith("\r\n")) {
                return false;
            }
            String content = parts[i].substring(split + 4, parts[i].length() - 2);
            if (m.group(2) != null) {
                request.fileName = m.group(2);
                request.fileSize = content.length();
            } else {
                request.params.put(m.group(1),
                        new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return true;
    }
}
