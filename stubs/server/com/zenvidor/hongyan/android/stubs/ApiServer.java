// Stand-in for the app's API server and the image-storage upload host (not available here): serves server-data.json, records calls.
package com.zenvidor.hongyan.android.stubs;

import com.google.gson.*;
import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

// An inner NanoHTTPD: its instance start() would clash with the static start().
public class ApiServer {
    public static final int PORT = 18765;
    private static final String FILES = "http://127.0.0.1:" + PORT + "/files/";
    private static ApiServer instance;

    public JsonObject data;
    public final List<Map<String, String>> hangups = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> uploadKeys = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private int counter;

    private final NanoHTTPD http = new NanoHTTPD("127.0.0.1", PORT) {
        @Override
        public Response serve(IHTTPSession s) {
            return handle(s);
        }
    };

    /** Starts once per JVM; reloads the data each call. */
    public static synchronized ApiServer start() {
        try {
            if (instance == null) {
                instance = new ApiServer();
                instance.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        instance.reset();
        return instance;
    }

    /** Reloads the data file and clears all records. */
    public synchronized void reset() {
        data = JsonParser.parseReader(new InputStreamReader(
                ApiServer.class.getResourceAsStream("/server-data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        hangups.clear();
        files.clear();
        uploadKeys.clear();
        requests.clear();
        tokens.clear();
    }

    private Response handle(IHTTPSession s) {
        String uri = s.getUri();
        if (uri.startsWith("/files/")) {
            byte[] b = files.get(uri.substring(7));
            return b == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found")
                    : newFixedLengthResponse(Response.Status.OK, "image/jpeg", new java.io.ByteArrayInputStream(b), b.length);
        }
        Map<String, String> tmp = new HashMap<>();
        try {
            s.parseBody(tmp);
            Map<String, String> p = new HashMap<>(s.getParms());
            // NanoHTTPD keeps a multipart field that has its own Content-Type as a temp file
            for (Map.Entry<String, String> f : tmp.entrySet()) {
                if (!f.getKey().equals("file") && !f.getKey().equals("postData")) {
                    p.put(f.getKey(), new String(Files.readAllBytes(Paths.get(f.getValue())), "UTF-8"));
                }
            }
            synchronized (this) {
                if (uri.equals("/")) return upload(p, tmp.get("file"));
                if (uri.startsWith("/api/")) return json(Response.Status.OK, api(uri.substring(5), p).toString());
            }
        } catch (Exception e) {
            return json(Response.Status.INTERNAL_ERROR, err(500, String.valueOf(e)).toString());
        }
        return json(Response.Status.NOT_FOUND, err(404, "not found").toString());
    }

    private Response upload(Map<String, String> p, String path) throws Exception {
        requests.add("upload");
        String uid = p.get("token") == null ? null : tokens.get(p.get("token"));
        Response r;
        if (uid == null || path == null) {
            r = json(Response.Status.UNAUTHORIZED, "{\"error\":\"" + (uid == null ? "invalid token" : "no file") + "\"}");
        } else {
            String key = p.get("key");
            uploadKeys.add(key);
            String name = key != null && !key.isEmpty() ? key : "upload_" + (++counter) + ".jpg";
            files.put(name, Files.readAllBytes(Paths.get(path)));
            user(uid).addProperty("header", FILES + name);
            JsonObject d = new JsonObject();
            d.addProperty("header", FILES + name);
            JsonObject o = new JsonObject();
            o.add("data", d);
            r = json(Response.Status.OK, o.toString());
        }
        r.addHeader("X-Reqid", "req" + System.nanoTime());
        return r;
    }

    private JsonObject api(String name, Map<String, String> p) {
        requests.add(name);
        JsonObject d = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject u = user(p.get("uid"));
        switch (name) {
            case "profile":
                if (u == null) return err(1, "unknown user");
                return ok(pick(u, "uid", "nickname", "header", "user_type", "balance"));
            case "upload_token":
                if (u == null) return err(1, "unknown user");
                if (!"avatar".equals(p.get("image_type"))) return err(1, "unknown image type");
                String key = "avatar_" + p.get("uid") + "_" + (++counter) + ".jpg";
                JsonObject pol = new JsonObject();
                pol.addProperty("scope", "avatars:" + key);
                pol.addProperty("deadline", (int) (System.currentTimeMillis() / 1000) + 3600);
                String token = "hongyan:" + Integer.toHexString(key.hashCode()) + ":"
                        + Base64.getUrlEncoder().encodeToString(pol.toString().getBytes(StandardCharsets.UTF_8));
                tokens.put(token, p.get("uid"));
                d.addProperty("token", token);
                d.addProperty("key", key);
                return ok(d);
            case "sayhello_beautys":
            case "video_girls":
                boolean video = name.equals("video_girls");
                for (JsonElement e : data.getAsJsonArray("users")) {
                    JsonObject b = e.getAsJsonObject();
                    if (!flag(b, "beauty") || video && !flag(b, "video")) continue;
                    JsonObject o = pick(b, "nickname", "header");
                    o.addProperty(video ? "uid" : "beauty_uid", b.get("uid").getAsInt());
                    list.add(o);
                }
                d.add("list", list);
                return ok(d);
            case "sayhello_beautys_ids_back":
                for (int i = 0; p.containsKey("beauty_uids[" + i + "]"); i++) {
                    JsonObject b = user(p.get("beauty_uids[" + i + "]"));
                    if (b == null || !flag(b, "beauty")) continue;
                    JsonObject o = new JsonObject();
                    o.add("beauty_uid", b.get("uid"));
                    o.add("msg", b.get("greeting"));
                    list.add(o);
                }
                if (list.size() == 0) return err(1, "no such beauty");
                d.add("beauties", list);
                return ok(d);
            case "headlines":
                for (JsonElement e : data.getAsJsonArray("headlines")) {
                    JsonObject o = new JsonObject();
                    o.add("content", e);
                    list.add(o);
                }
                d.add("list", list);
                return ok(d);
            case "user_info":
                for (int i = 0; p.containsKey("uids[" + i + "]"); i++) {
                    JsonObject b = user(p.get("uids[" + i + "]"));
                    if (b != null) d.add(b.get("uid").getAsString(), pick(b, "nickname", "header"));
                }
                return ok(d);
            case "beauty_info":
                if (u == null || !u.has("msg_price")) return err(1, "unknown beauty");
                d.add("msg_price", u.get("msg_price"));
                return ok(d);
            case "voip_hangup":
            case "voip_hangup_report":
                Map<String, String> h = new HashMap<>(p);
                h.put("endpoint", name);
                hangups.add(h);
                return ok(d);
            default:
                return err(404, "unknown endpoint " + name);
        }
    }

    private JsonObject user(String uid) {
        for (JsonElement e : data.getAsJsonArray("users"))
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    private static boolean flag(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    private static JsonObject ok(JsonObject d) {
        JsonObject o = err(0, "ok");
        o.add("data", d);
        return o;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static Response json(Response.Status st, String body) {
        return newFixedLengthResponse(st, "application/json; charset=utf-8", body);
    }
}
