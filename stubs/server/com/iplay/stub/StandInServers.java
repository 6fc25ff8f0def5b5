/* Stand-in for the service's back end, on the host:port of the setting iplay.server: the SDK API
   (POST /api/<call>, JSON), EPG day files, catch-up play info, problem reports, DNS lookup and version
   check, from the data files /stubs/accounts.json and /stubs/channels.json. startAll() also starts the
   ForceTV engine stand-in (ForceTvEngine). For runs and tests on this machine only. */
package com.iplay.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServers {
    static final String SERVER = System.getProperty("iplay.server", "127.0.0.1:18907");
    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private static boolean started;
    private static JsonArray accounts;
    private static JsonObject channels;
    /** token -> username of the signed-in sessions; accounts unbound since the start. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    private static final Set<String> unbound = ConcurrentHashMap.newKeySet();
    private static final List<Map<String, String>> reports = new ArrayList<>();

    /** Starts the back end and the ForceTV engine; a port already bound (by another classloader) is left alone. */
    public static synchronized void startAll() {
        if (started)
            return;
        started = true;
        accounts = JsonParser.parseString(resource("/stubs/accounts.json")).getAsJsonObject().getAsJsonArray("accounts");
        channels = JsonParser.parseString(resource("/stubs/channels.json").replace("{server}", SERVER)).getAsJsonObject();
        HttpServer server = bind(SERVER.substring(0, SERVER.lastIndexOf(':')),
                Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)));
        if (server != null) {
            server.createContext("/api/", StandInServers::api);
            server.createContext("/epg/", StandInServers::epg);
            server.createContext("/advice", StandInServers::advice);
            server.createContext("/dns", ex -> send(ex, 200, "application/json", dns(query(ex).get("name"))));
            // The version answer is fixed and the request is not read, so every caller is told
            // versionCode 1.
            server.createContext("/version", ex -> send(ex, 200, "application/json", "{\"versionCode\":1,\"versionName\":\"1.0\"}"));
            // Every path under /live/ gets the same playlist, whatever channel it names.
            server.createContext("/live/", ex -> send(ex, 200, "application/vnd.apple.mpegurl", playlist()));
            server.start();
        }
        ForceTvEngine.start();
    }

    static HttpServer bind(String host, int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
            server.setExecutor(Executors.newCachedThreadPool());
            return server;
        } catch (IOException e) {
            return null;
        }
    }

    private static String resource(String name) {
        try (InputStream in = StandInServers.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void api(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String token = req.has("token") ? req.get("token").getAsString() : "";
        String user = sessions.get(token);
        JsonObject answer = new JsonObject();
        if (call.equals("init")) {
            answer.addProperty("ret_code", 0);
        } else if (call.equals("login")) {
            answer = login(req);
        } else if (user == null) {
            answer.addProperty("ret_code", 105);
        } else if (call.equals("quit") || call.equals("logout") || call.equals("unbind")) {
            sessions.remove(token);
            if (call.equals("unbind"))
                unbound.add(user);
            answer.addProperty("ret_code", 0);
        } else if (call.equals("livetv")) {
            JsonObject data = channels.deepCopy();
            for (JsonElement channel : data.getAsJsonArray("tv_info"))
                channel.getAsJsonObject().remove("epg");
            // an account with "cates" (cateid texts) sees only those categories
            JsonObject account = account(user);
            if (account.has("cates")) {
                JsonArray kept = new JsonArray();
                for (JsonElement cate : data.getAsJsonArray("cate_info"))
                    if (account.getAsJsonArray("cates").contains(cate.getAsJsonObject().get("cateid")))
                        kept.add(cate);
                data.add("cate_info", kept);
            }
            answer.addProperty("ret_code", "0");
            answer.add("data", data);
        } else if (call.equals("playback")) {
            answer = playback(req.get("cateid").getAsInt(), req.get("date").getAsString(), req.get("time").getAsString());
        } else {
            answer.addProperty("ret_code", 50);
        }
        send(ex, 200, "application/json", answer.toString());
    }

    /** The account of that username, or null. */
    private static JsonObject account(String username) {
        for (JsonElement a : accounts)
            if (a.getAsJsonObject().get("username").getAsString().equals(username))
                return a.getAsJsonObject();
        return null;
    }

    /** No username signs in the default account; 202 unknown, 203 wrong password, 206 unbound, 204 expired,
        231 no default, or the account's own "code" (e.g. 224: a newer app is needed). */
    private static JsonObject login(JsonObject req) {
        JsonObject account = null;
        for (JsonElement a : accounts) {
            JsonObject o = a.getAsJsonObject();
            if (req.has("username") ? o.get("username").getAsString().equals(req.get("username").getAsString())
                    : o.has("default") && o.get("default").getAsBoolean())
                account = o;
        }
        JsonObject answer = new JsonObject();
        int code = 0;
        if (account == null)
            code = req.has("username") ? 202 : 231;
        else if (req.has("username") && !account.get("pwd").getAsString().equals(req.get("pwd").getAsString()))
            code = 203;
        else if (unbound.contains(account.get("username").getAsString()))
            code = 206;
        else if (account.get("vdays").getAsInt() <= 0)
            code = 204;
        else if (account.has("code"))
            code = account.get("code").getAsInt();
        answer.addProperty("ret_code", code);
        if (code == 0) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, account.get("username").getAsString());
            answer.addProperty("token", token);
            answer.add("user", account);
        }
        return answer;
    }

    private static JsonObject channel(String key, JsonElement value) {
        for (JsonElement c : channels.getAsJsonArray("tv_info"))
            if (c.getAsJsonObject().get(key).equals(value))
                return c.getAsJsonObject();
        return null;
    }

    /** The channel's daily schedule as {"epgList":[{"time":"08:30:00--09:00:00","title":..,"desc":..}]}, the same every day. */
    private static JsonObject epgDay(JsonObject channel) {
        JsonArray schedule = channel.getAsJsonArray("epg");
        JsonArray list = new JsonArray();
        for (int i = 0; i < schedule.size(); i++) {
            JsonArray item = schedule.get(i).getAsJsonArray();
            JsonObject epg = new JsonObject();
            epg.addProperty("time", item.get(0).getAsString() + ":00--"
                    + schedule.get((i + 1) % schedule.size()).getAsJsonArray().get(0).getAsString() + ":00");
            epg.addProperty("title", item.get(1).getAsString());
            epg.addProperty("desc", item.get(2).getAsString());
            list.add(epg);
        }
        JsonObject day = new JsonObject();
        day.add("epgList", list);
        return day;
    }

    /** GET /epg/<alias>/<yyyyMMdd>.json */
    private static void epg(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        JsonObject channel = parts.length == 4 && !parts[2].isEmpty() && parts[3].matches("\\d{8}\\.json")
                ? channel("alias", gson.toJsonTree(parts[2])) : null;
        if (channel == null)
            send(ex, 404, "text/plain", "no such EPG");
        else
            send(ex, 200, "application/json", epgDay(channel).toString());
    }

    /** The programme at `time` of the channel with catch-up id pbid, as a p2p address of the ForceTV engine. */
    private static JsonObject playback(int pbid, String date, String time) {
        JsonObject answer = new JsonObject();
        JsonObject channel = pbid > 0 ? channel("pbid", gson.toJsonTree(pbid)) : null;
        if (channel == null) {
            answer.addProperty("ret_code", 303);
            return answer;
        }
        String name = channel.get("dname").getAsString();
        for (JsonElement e : epgDay(channel).getAsJsonArray("epgList"))
            if (e.getAsJsonObject().get("time").getAsString().equals(time))
                name = name + " - " + e.getAsJsonObject().get("title").getAsString();
        String hhmm = time.trim().substring(0, 5).replace(":", "");
        JsonObject data = new JsonObject();
        data.addProperty("p2purl", "p2p://" + SERVER + "/pb" + pbid + "-" + date + "-" + hhmm);
        data.addProperty("videoname", name + " (" + date + ")");
        data.addProperty("videoid", pbid * 10000 + Integer.parseInt(hhmm));
        answer.addProperty("ret_code", 0);
        answer.add("data", data);
        return answer;
    }

    /** POST: form fields kept (and appended as a JSON line to the file of setting iplay.reports); GET: the list. */
    private static void advice(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> report = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (reports) {
                reports.add(report);
            }
            if (System.getProperty("iplay.reports") != null)
                Files.writeString(Paths.get(System.getProperty("iplay.reports")), gson.toJson(report) + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(ex, 200, "application/json", "{\"code\":200}");
        } else {
            synchronized (reports) {
                send(ex, 200, "application/json", gson.toJson(reports));
            }
        }
    }

    /** name is host[:port]; the answer keeps the port. */
    private static String dns(String name) {
        JsonArray answers = new JsonArray();
        int colon = name.lastIndexOf(':');
        try {
            JsonObject a = new JsonObject();
            a.addProperty("data", InetAddress.getByName(colon < 0 ? name : name.substring(0, colon)).getHostAddress()
                    + (colon < 0 ? "" : name.substring(colon)));
            answers.add(a);
        } catch (IOException e) {
            // unknown name: no answer
        }
        JsonObject answer = new JsonObject();
        answer.add("Answer", answers);
        return answer.toString();
    }

    /**
     * The playlist names no segments and ends at once, so no address serving it delivers any
     * media.
     */
    static String playlist() {
        return "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n";
    }

    static Map<String, String> query(HttpExchange ex) {
        String raw = ex.getRequestURI().getRawQuery();
        return form(raw == null ? "" : raw);
    }

    static Map<String, String> form(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            if (pair.isEmpty())
                continue;
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
