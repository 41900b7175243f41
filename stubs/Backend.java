/*
 * Serves a small JSON HTTP API on a loopback port picked by the system, answering from a JSON
 * object that the constructor loads once and that POST actions change in place. Because handle is
 * synchronized, one request at a time reads or changes that shared state. GET /api/app/latest
 * needs no key; every other /api/v1/ route first matches the Authorization header against the keys
 * list, and ack or snooze also needs the write:incidents scope. The incident list keeps only open,
 * unsnoozed incidents and copies six fields of each, and a JSONException while answering becomes a
 * 400 response.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the two hosts the app calls, which can't be had here: sitewatch.example (the latest
 * release) and monitor.example (API v1), served together over plain http on a free port of
 * 127.0.0.1. Its state (keys with owner and scopes, sites, incidents, the release) is read from a
 * data file such as stubs/backend.json; every answer is computed from that state, and ack and
 * snooze change it.
 */
public final class Backend {
    private static final Pattern ACTION = Pattern.compile("/api/v1/incidents/([^/]+)/(ack|snooze)");

    private final JSONObject state;
    private final HttpServer server;

    public Backend(Path data) throws IOException, JSONException {
        state = new JSONObject(Files.readString(data));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean get = exchange.getRequestMethod().equals("GET");
        try {
            if (get && path.equals("/api/app/latest")) {
                send(exchange, 200, state.getJSONObject("release"));
                return;
            }
            JSONObject key = keyOf(exchange.getRequestHeaders().getFirst("Authorization"));
            Matcher action = ACTION.matcher(path);
            if (!path.startsWith("/api/v1/")) {
                send(exchange, 404, error("no such page"));
            } else if (key == null) {
                send(exchange, 401, error("missing or unknown API key"));
            } else if (get && path.equals("/api/v1/sites")) {
                send(exchange, 200, new JSONObject().put("sites", state.getJSONArray("sites")));
            } else if (get && path.equals("/api/v1/incidents")) {
                send(exchange, 200, new JSONObject().put("incidents", openIncidents()));
            } else if (exchange.getRequestMethod().equals("POST") && action.matches()) {
                act(exchange, key, action.group(1), action.group(2));
            } else {
                send(exchange, 404, error("no such endpoint"));
            }
        } catch (JSONException e) {
            send(exchange, 400, error("bad JSON: " + e.getMessage()));
        }
    }

    private void act(HttpExchange exchange, JSONObject key, String id, String kind) throws IOException, JSONException {
        if (!has(key.getJSONArray("scopes"), "write:incidents")) {
            send(exchange, 403, error("this key lacks the scope write:incidents"));
            return;
        }
        JSONObject incident = findOpen(id);
        if (incident == null) {
            send(exchange, 404, error("no open incident " + id));
            return;
        }
        String raw = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject body = new JSONObject(raw.isBlank() ? "{}" : raw);
        if (kind.equals("ack")) {
            incident.put("acknowledged_by", key.getString("owner"));
        } else {
            incident.put("snoozed_until", System.currentTimeMillis() + body.getLong("minutes") * 60_000L);
        }
        send(exchange, 200, new JSONObject().put("ok", true));
    }

    private JSONObject keyOf(String authorization) throws JSONException {
        JSONArray keys = state.getJSONArray("keys");
        for (int i = 0; authorization != null && i < keys.length(); i++) {
            if (authorization.equals("Bearer " + keys.getJSONObject(i).getString("key"))) {
                return keys.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject findOpen(String id) throws JSONException {
        JSONArray incidents = state.getJSONArray("incidents");
        for (int i = 0; i < incidents.length(); i++) {
            JSONObject incident = incidents.getJSONObject(i);
            if (incident.getString("id").equals(id) && incident.getBoolean("open")) {
                return incident;
            }
        }
        return null;
    }

    // Open incidents whose snooze, if any, has ended, with the fields that the API gives.
    private JSONArray openIncidents() throws JSONException {
        JSONArray incidents = state.getJSONArray("incidents");
        JSONArray open = new JSONArray();
        for (int i = 0; i < incidents.length(); i++) {
            JSONObject incident = incidents.getJSONObject(i);
            if (incident.getBoolean("open") && incident.optLong("snoozed_until") <= System.currentTimeMillis()) {
                JSONObject shown = new JSONObject();
                for (String field : new String[] {"id", "kind", "site", "opened_at", "acknowledged_by", "assigned_to"}) {
                    shown.put(field, incident.opt(field));
                }
                open.put(shown);
            }
        }
        return open;
    }

    private static boolean has(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject error(String message) {
        return new JSONObject(Map.of("error", message));
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
