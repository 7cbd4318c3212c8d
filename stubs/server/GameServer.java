/*
 * Stand-in for the game's server (a host, not part of this project). A small HTTP server (the
 * JDK's com.sun.net.httpserver) on loopback that keeps what it is sent in memory and answers the app's calls
 * (api.AnswerApi) from it: logins, comments, answers, behaviour reports, purchase checks, push
 * tokens, level data and files. start() points the app at it (system property cash.api.url);
 * main() runs it on 127.0.0.1:8080 (or the port given), the address the app uses by default.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GameServer {
    private static final int PAGE_SIZE = 20;

    public final List<JSONObject> logins = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<JSONObject>();
    public final List<JSONObject> verifications = new CopyOnWriteArrayList<JSONObject>();
    public final Set<String> knownPurchases = Collections.synchronizedSet(new HashSet<String>());
    public final List<String> pushTokens = new CopyOnWriteArrayList<String>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    public final List<String> requests = new CopyOnWriteArrayList<String>();
    public volatile String levelData;

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GameServer");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Map<String, Integer> userIds = new HashMap<String, Integer>();
    private final Map<Integer, String> userNames = new HashMap<Integer, String>();
    /** Comments per level, oldest first. */
    private final Map<String, List<JSONObject>> comments = new HashMap<String, List<JSONObject>>();
    private final Map<String, List<JSONObject>> answers = new HashMap<String, List<JSONObject>>();
    private long nextCommentId = 1;

    private GameServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(exchange.getRequestMethod() + " " + path);
                Reply reply;
                try {
                    reply = answer(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()),
                            readAll(exchange.getRequestBody()));
                } catch (JSONException e) {
                    reply = new Reply(400, "{\"code\":1}".getBytes("UTF-8"));
                }
                if (reply.body == null) {
                    exchange.sendResponseHeaders(reply.code, -1);
                } else {
                    if (reply.json) {
                        exchange.getResponseHeaders().set("Content-Type", "application/json");
                    }
                    exchange.sendResponseHeaders(reply.code, reply.body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(reply.body);
                    out.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Starts on a free loopback port and points the app at it. */
    public static GameServer start() throws IOException {
        return start(0);
    }

    private static GameServer start(int port) throws IOException {
        GameServer gameServer = new GameServer(port);
        System.setProperty("cash.api.url", gameServer.url());
        return gameServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void shutdown() {
        System.clearProperty("cash.api.url");
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void addComment(String level, String userName, String content) {
        JSONObject comment = new JSONObject();
        try {
            comment.put("id", nextCommentId++);
            comment.put("userId", 0);
            comment.put("userName", userName);
            comment.put("content", content);
            comment.put("time", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        listOf(comments, level).add(comment);
    }

    public synchronized void addAnswer(String level, JSONObject video) {
        listOf(answers, level).add(video);
    }

    private static List<JSONObject> listOf(Map<String, List<JSONObject>> map, String level) {
        List<JSONObject> list = map.get(level);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            map.put(level, list);
        }
        return list;
    }

    private synchronized Reply answer(String method, String path, Map<String, String> query, byte[] content)
            throws JSONException, UnsupportedEncodingException {
        if ("POST".equals(method)) {
            JSONObject body = new JSONObject(new String(content, "UTF-8"));
            if (path.equals("/login")) {
                logins.add(body);
                String uniqId = body.getString("uniqId");
                Integer userId = userIds.get(uniqId);
                if (userId == null) {
                    userId = userIds.size() + 1;
                    userIds.put(uniqId, userId);
                }
                userNames.put(userId, body.optString("firstName"));
                return json(new JSONObject().put("code", 0).put("data", new JSONObject().put("userId", userId)));
            } else if (path.equals("/comments")) {
                int userId = body.getInt("userId");
                JSONObject comment = new JSONObject();
                comment.put("id", nextCommentId++);
                comment.put("userId", userId);
                comment.put("userName", userNames.containsKey(userId) ? userNames.get(userId) : "");
                comment.put("content", body.getString("content"));
                comment.put("time", System.currentTimeMillis() / 1000);
                if (body.has("toUserId")) {
                    comment.put("toUserId", body.getLong("toUserId"));
                }
                listOf(comments, body.getString("objectId")).add(comment);
                return json(new JSONObject().put("code", 0));
            } else if (path.equals("/behavior")) {
                reports.add(body);
                return json(new JSONObject().put("code", 0));
            } else if (path.equals("/iap/verify")) {
                verifications.add(body);
                boolean valid = knownPurchases.contains(body.optString("token"));
                return json(new JSONObject().put("valid", valid).put("res", valid ? 0 : 1));
            } else if (path.equals("/push/token")) {
                pushTokens.add(body.getString("token"));
                return json(new JSONObject().put("code", 0));
            }
            return new Reply(404, null);
        }
        if (path.equals("/comments") || path.equals("/answers")) {
            List<JSONObject> all = new ArrayList<JSONObject>(listOf(path.equals("/comments") ? comments : answers,
                    String.valueOf(query.get("level"))));
            if (path.equals("/comments")) {
                Collections.reverse(all);
            }
            int page = 1;
            try {
                page = Math.max(1, Integer.parseInt(query.get("page")));
            } catch (NumberFormatException e) {
                // no page: the first
            }
            JSONArray items = new JSONArray();
            for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
                items.put(all.get(i));
            }
            return json(new JSONObject().put("items", items));
        }
        if (path.equals("/levels")) {
            String data = levelData;
            return data == null ? new Reply(404, null) : new Reply(200, data.getBytes("UTF-8")).asJson();
        }
        byte[] file = files.get(path);
        return file == null ? new Reply(404, null) : new Reply(200, file);
    }

    private static Reply json(JSONObject answer) throws UnsupportedEncodingException {
        return new Reply(200, answer.toString().getBytes("UTF-8")).asJson();
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static class Reply {
        final int code;
        final byte[] body;
        boolean json;

        Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        Reply asJson() {
            json = true;
            return this;
        }
    }

    /** Runs the server on 127.0.0.1 at the port given (8080 by default) until stopped. */
    public static void main(String[] args) throws Exception {
        GameServer gameServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + gameServer.url());
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }
}
