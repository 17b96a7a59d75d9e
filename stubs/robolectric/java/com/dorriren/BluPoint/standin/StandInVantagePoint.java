/*
 * STAND-IN: the VantagePoint (GDP) server can't be had here. This small working replacement answers
 * the JSON:API calls of Utilities/GDPInterface over plain HTTP on this machine's loopback, port 8000
 * (GDPInterface adds ":8000" to the address the user enters), behind Basic auth. It keeps the
 * instruments, anchors, vibrating-wire ports, displacement/temperature values and radio-health
 * posts it is sent, and serves instruments (with their anchors "included") and values back.
 * It is not the VantagePoint server.
 */
package com.dorriren.BluPoint.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInVantagePoint {
    public static final int PORT = 8000;
    /** Instrument attributes the server always has: texts "" and numbers or dates null when never set. */
    private static final String[] TEXTS = {"name", "reference-anchor", "project", "location", "level",
            "borehole", "installed-by", "purpose", "notes"};
    private static final String[] NUMBERS = {"channels-num", "zero-timestamp", "east", "north", "depth",
            "azimuth", "dip", "install-date", "instrument-stiffness", "instrument-capacity"};

    /** Instrument resources by instrument id (type, id, attributes, relationships). */
    public final Map<String, JSONObject> instruments = new LinkedHashMap<>();
    /** Anchor resources, as they are served in "included". */
    public final List<JSONObject> anchors = new ArrayList<>();
    public final List<JSONObject> vwProperties = new ArrayList<>();
    public final List<JSONObject> radioHealth = new ArrayList<>();
    /** "displacement" / "temperature" -> instrument id -> time ("yyyy-MM-dd HH:mm:ss") -> values. */
    public final Map<String, Map<String, Map<String, JSONArray>>> values = new LinkedHashMap<>();

    private final ServerSocket server;
    private final String login;

    /** Starts the server on loopback, port 8000, accepting only this login. */
    public StandInVantagePoint(String username, String password) throws IOException {
        login = "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (IOException ignored) {
                }
            }
        }, "StandInVantagePoint");
        t.setDaemon(true);
        t.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * One request per connection (HTTP/1.1, answered with Connection: close). The request target is
     * taken whole up to " HTTP/": the JDK's HttpURLConnection (the app's HTTP under Robolectric)
     * sends a space in a path as is, where Android's encodes it.
     */
    private void serve(Socket s) throws IOException {
        InputStream in = new BufferedInputStream(s.getInputStream());
        String line = readLine(in);
        if (line == null || line.lastIndexOf(" HTTP/") < 0) return;
        String method = line.substring(0, line.indexOf(' '));
        String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(" HTTP/"));
        int length = 0;
        String auth = "";
        for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
            String name = h.substring(0, Math.max(h.indexOf(':'), 0)).trim().toLowerCase();
            String value = h.substring(h.indexOf(':') + 1).trim();
            // Only a Content-Length header sets how much body is read, so a request sent with
            // chunked transfer coding is handled here as if it had an empty body. HTTP/1.1 servers
            // are required to accept chunked request bodies.
            if (name.equals("content-length")) length = Integer.parseInt(value);
            if (name.equals("authorization")) auth = value;
        }
        String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
        int status = 401;
        Object reply = error("Invalid username/password.");
        if (auth.equals(login)) {
            Object[] r = handle(method, target.split("\\?")[0], body);
            status = (Integer) r[0];
            reply = r[1];
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        String reason = status == 200 ? "OK" : status == 201 ? "Created" : status == 400 ? "Bad Request"
                : status == 401 ? "Unauthorized" : status == 404 ? "Not Found" : "Conflict";
        OutputStream o = s.getOutputStream();
        o.write(("HTTP/1.1 " + status + " " + reason + "\r\n"
                + (status == 401 ? "WWW-Authenticate: Basic realm=\"VantagePoint\"\r\n" : "")
                + "Content-Type: application/vnd.api+json\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        o.write(out);
        o.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) return b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
            if (c != '\r') b.write(c);
        }
        return b.toString(StandardCharsets.UTF_8);
    }

    /** Adds an instrument as if entered on the server; attributes given as key, value pairs. */
    public synchronized JSONObject addInstrument(String id, String type, Object... attributes) throws Exception {
        JSONObject attrs = new JSONObject();
        for (int i = 0; i < attributes.length; i += 2) attrs.put((String) attributes[i], attributes[i + 1]);
        JSONObject rel = new JSONObject()
                .put("instrument-type", ref("instrument-types", type)).put("head-at", ref("head-ats", "HAT"));
        return putInstrument(id, attrs, rel);
    }

    public synchronized void addAnchor(String instrumentId, int number, double distance) throws Exception {
        anchors.add(new JSONObject().put("type", "anchors").put("id", anchors.size() + 1)
                .put("attributes", new JSONObject().put("number", number).put("distance", distance))
                .put("relationships", new JSONObject().put("instrument", ref("instruments", instrumentId))));
    }

    public synchronized void addValues(String kind, String instrumentId, String time, double... v) {
        JSONArray arr = new JSONArray();
        for (double d : v) arr.put(Double.valueOf(d));
        values.computeIfAbsent(kind, k -> new LinkedHashMap<>())
                .computeIfAbsent(instrumentId, k -> new LinkedHashMap<>()).put(time, arr);
    }

    private static JSONObject ref(String type, Object id) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("type", type).put("id", id));
    }

    private JSONObject putInstrument(String id, JSONObject attrs, JSONObject rel) throws Exception {
        JSONObject old = instruments.get(id);
        JSONObject merged = old != null ? old.getJSONObject("attributes") : new JSONObject();
        if (old == null) {
            for (String a : TEXTS) merged.put(a, "");
            for (String a : NUMBERS) merged.put(a, JSONObject.NULL);
            merged.put("bulbed", false);
        }
        for (java.util.Iterator<String> k = attrs.keys(); k.hasNext(); ) {
            String key = k.next();
            if (!key.equals("id")) merged.put(key, attrs.get(key));
        }
        JSONObject r = new JSONObject().put("type", "instruments").put("id", id).put("attributes", merged)
                .put("relationships", rel != null ? rel : old != null ? old.getJSONObject("relationships") : new JSONObject());
        instruments.put(id, r);
        return r;
    }

    private JSONArray anchorsOf(String id) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject a : anchors)
            if (id == null || a.getJSONObject("relationships").getJSONObject("instrument")
                    .getJSONObject("data").getString("id").equals(id)) out.put(a);
        return out;
    }

    /** Answers one authorised request: {status, JSON reply}. */
    private synchronized Object[] handle(String method, String path, String body) {
        path = java.net.URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8);
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        int status = 404;
        Object reply = error("Not found.");
        try {
            if (p[0].isEmpty()) {
                status = 200;
                reply = new JSONObject().put("data", new JSONObject().put("type", "api").put("id", "VantagePoint"));
            } else if (p[0].equals("instruments") && p.length == 1 && method.equals("GET")) {
                JSONArray all = new JSONArray();
                for (JSONObject i : instruments.values()) all.put(i);
                status = 200;
                reply = new JSONObject().put("data", all).put("included", anchorsOf(null));
            } else if (p[0].equals("instruments") && p.length == 1 && method.equals("POST")) {
                JSONObject data = new JSONObject(body).getJSONObject("data");
                String id = data.getJSONObject("attributes").getString("id");
                status = instruments.containsKey(id) ? 409 : 201;
                reply = status == 409 ? error("Instrument " + id + " exists.")
                        : new JSONObject().put("data", putInstrument(id, data.getJSONObject("attributes"),
                        data.optJSONObject("relationships")));
            } else if (p[0].equals("instruments") && p.length == 2 && instruments.containsKey(p[1])) {
                if (method.equals("PUT")) {
                    JSONObject data = new JSONObject(body).getJSONObject("data");
                    putInstrument(p[1], data.getJSONObject("attributes"), data.optJSONObject("relationships"));
                }
                status = 200;
                reply = new JSONObject().put("data", instruments.get(p[1])).put("included", anchorsOf(p[1]));
            } else if (p[0].equals("instruments") && p.length >= 3 && p[2].endsWith("-values")
                    && instruments.containsKey(p[1])) {
                String kind = p[2].substring(0, p[2].length() - "-values".length());
                Map<String, JSONArray> byTime = values.computeIfAbsent(kind, k -> new LinkedHashMap<>())
                        .computeIfAbsent(p[1], k -> new LinkedHashMap<>());
                if (p.length == 3 && method.equals("POST")) {
                    JSONArray arr = new JSONArray(body);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject data = arr.getJSONObject(i).getJSONObject("data");
                        byTime.put(data.getString("id"), data.getJSONObject("attributes").getJSONArray("values"));
                    }
                    status = 201;
                    reply = new JSONObject().put("meta", new JSONObject().put("count", arr.length()));
                } else if (p.length == 4 && byTime.containsKey(p[3])) {
                    status = 200;
                    reply = new JSONObject().put("data", new JSONObject().put("type", p[2]).put("id", p[3])
                            .put("attributes", new JSONObject().put("values", byTime.get(p[3]))));
                }
            } else if (p.length == 1 && method.equals("POST")
                    && (p[0].equals("anchors") || p[0].equals("vwproperties") || p[0].equals("radio-health"))) {
                JSONObject data = new JSONObject(body).getJSONObject("data");
                List<JSONObject> into = p[0].equals("anchors") ? anchors
                        : p[0].equals("vwproperties") ? vwProperties : radioHealth;
                data.put("id", into.size() + 1);
                into.add(data);
                status = 201;
                reply = new JSONObject().put("data", data);
            }
        } catch (Exception e) {
            status = 400;
            reply = error(String.valueOf(e.getMessage()));
        }
        return new Object[]{status, reply};
    }

    private static JSONObject error(String detail) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("detail", detail)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
