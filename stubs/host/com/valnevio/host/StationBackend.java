/*
 * Stand-in for the station backend, which can't be had here: an HTTP server on localhost, at the
 * host and port of the app's URL strings, serving the data of stubs/host/backend.json. What is on
 * air follows the clock, and likes are counted as they arrive.
 */
package com.valnevio.host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Instant;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StationBackend {

    public static final int PORT = 8765;
    private static final String BASE = "http://localhost:" + PORT;
    private static final int PLAYLIST_LENGTH = 10;
    private static final int SAMPLE_RATE = 8000;
    private static final int STREAM_SECONDS = 60;

    private final Clock clock;
    private final long rotationStart;
    private final JsonObject data;
    private final HttpServer server;
    private final Map<Integer, Set<String>> likes = new ConcurrentHashMap<>();

    private StationBackend(Clock clock, Instant rotationStart) throws IOException {
        this.clock = clock;
        this.rotationStart = rotationStart.getEpochSecond();
        this.data = JsonParser.parseString(Files.readString(Paths.get("stubs/host/backend.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/api/stations/", handler(this::stationTracks));
        server.createContext("/api/ads", handler(this::ads));
        server.createContext("/api/like", handler(this::like));
        server.createContext("/youtube/v3/playlists", handler(this::youtubePlaylists));
        server.createContext("/streams/", handler(this::stream));
        server.createContext("/images/", handler(this::image));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /**
     * Starts the server. Each station's rotation began with its first track at rotationStart and
     * repeats since; the clock decides what is on air, so a clock behind the app's makes its
     * now-playing stale.
     */
    public static StationBackend start(Clock clock, Instant rotationStart) throws IOException {
        return new StationBackend(clock, rotationStart);
    }

    public void stop() {
        server.stop(0);
    }

    private interface Route {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static HttpHandler handler(Route route) {
        return exchange -> {
            try {
                route.handle(exchange);
            } finally {
                exchange.close();
            }
        };
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * /api/stations/{station}/tracks: the station's track on air now and the ones played before
     * it; for "default", the default track on air now.
     */
    private void stationTracks(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonArray rotation = data.getAsJsonObject("stations").getAsJsonArray(path[path.length - 2]);
        if (rotation == null) {
            sendJson(exchange, 404, new JsonObject());
            return;
        }
        JsonArray onAir = onAir(rotation);
        if (path[path.length - 2].equals("default")) {
            sendJson(exchange, 200, onAir.get(0));
            return;
        }
        JsonObject tracks = new JsonObject();
        tracks.add("nowPlaying", onAir.remove(0));
        tracks.add("playlist", onAir);
        sendJson(exchange, 200, tracks);
    }

    /**
     * The first track of the result is on air at the clock's now, the rest were played before it,
     * latest first.
     */
    private JsonArray onAir(JsonArray rotation) {
        long cycle = 0;
        for (JsonElement track : rotation) {
            cycle += track.getAsJsonObject().get("trackLength").getAsLong();
        }
        long now = clock.millis() / 1000;
        long start = now - Math.floorMod(now - rotationStart, cycle);
        int index = 0;
        while (start + length(rotation, index) <= now) {
            start += length(rotation, index++);
        }
        JsonArray result = new JsonArray();
        int count = Math.min(rotation.size(), PLAYLIST_LENGTH + 1);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                index = (index + rotation.size() - 1) % rotation.size();
                start -= length(rotation, index);
            }
            JsonObject track = rotation.get(index).getAsJsonObject().deepCopy();
            int trackId = track.get("trackId").getAsInt();
            track.addProperty("startTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(start * 1000)));
            track.addProperty("albumImage", BASE + track.get("albumImage").getAsString());
            track.addProperty("trackLikes", String.valueOf(likes.getOrDefault(trackId, Set.of()).size()));
            result.add(track);
        }
        return result;
    }

    private static long length(JsonArray rotation, int index) {
        return rotation.get(index).getAsJsonObject().get("trackLength").getAsLong();
    }

    private void ads(HttpExchange exchange) throws IOException {
        JsonArray ads = data.getAsJsonArray("ads").deepCopy();
        for (JsonElement ad : ads) {
            ad.getAsJsonObject().addProperty("adImage", BASE + ad.getAsJsonObject().get("adImage").getAsString());
        }
        sendJson(exchange, 200, ads);
    }

    /**
     * POST adds the like of the body's userToken for its trackId, DELETE removes it; both answer
     * with the track's count. Without the app's Authorization value: 401.
     */
    private void like(HttpExchange exchange) throws IOException {
        if (!data.get("auth").getAsString().equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            sendJson(exchange, 401, new JsonObject());
            return;
        }
        JsonObject like = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        int trackId = like.get("trackId").getAsInt();
        Set<String> users = likes.computeIfAbsent(trackId, id -> ConcurrentHashMap.newKeySet());
        if (exchange.getRequestMethod().equals("POST")) {
            users.add(like.get("userToken").getAsString());
        } else if (exchange.getRequestMethod().equals("DELETE")) {
            users.remove(like.get("userToken").getAsString());
        } else {
            sendJson(exchange, 405, new JsonObject());
            return;
        }
        JsonObject count = new JsonObject();
        count.addProperty("trackId", trackId);
        count.addProperty("likes", users.size());
        sendJson(exchange, 200, count);
    }

    /**
     * The YouTube Data API's playlists call: the playlist with its thumbnails, when the key is the
     * one the data file names.
     */
    private void youtubePlaylists(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] keyValue = pair.split("=", 2);
            query.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        JsonObject youtube = data.getAsJsonObject("youtube");
        if (!youtube.get("key").getAsString().equals(query.get("key"))) {
            sendJson(exchange, 403, new JsonObject());
            return;
        }
        // The YouTube Data API requires a part parameter and returns only the parts it names. Here
        // part is ignored, and a matching playlist always carries its snippet with title and
        // thumbnails.
        JsonArray items = new JsonArray();
        String id = youtube.get("playlistId").getAsString();
        if (id.equals(query.get("id"))) {
            JsonObject thumbnails = new JsonObject();
            int[][] sizes = {{120, 90}, {320, 180}, {480, 360}};
            String[] names = {"default", "medium", "high"};
            for (int i = 0; i < names.length; i++) {
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("url", BASE + "/images/" + id + "-" + names[i] + ".png");
                thumbnail.addProperty("width", sizes[i][0]);
                thumbnail.addProperty("height", sizes[i][1]);
                thumbnails.add(names[i], thumbnail);
            }
            JsonObject snippet = new JsonObject();
            snippet.addProperty("title", youtube.get("title").getAsString());
            snippet.add("thumbnails", thumbnails);
            JsonObject playlist = new JsonObject();
            playlist.addProperty("kind", "youtube#playlist");
            playlist.addProperty("id", id);
            playlist.add("snippet", snippet);
            items.add(playlist);
        }
        // Unlike the YouTube Data API's list response, this one holds only kind and items, with no
        // etag or pageInfo.
        JsonObject response = new JsonObject();
        response.addProperty("kind", "youtube#playlistListResponse");
        response.add("items", items);
        sendJson(exchange, 200, response);
    }

    /**
     * A station's stream: a WAV of the station's tone, 16-bit mono PCM.
     */
    private void stream(HttpExchange exchange) throws IOException {
        JsonElement tone = data.getAsJsonObject("streams").get(lastSegment(exchange));
        if (tone == null) {
            sendJson(exchange, 404, new JsonObject());
            return;
        }
        int samples = SAMPLE_RATE * STREAM_SECONDS;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * tone.getAsInt() * i / SAMPLE_RATE)));
        }
        send(exchange, 200, "audio/wav", wav.array());
    }

    /**
     * Any image the data names: a plain picture of one colour, taken from its name.
     */
    private void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = lastSegment(exchange).hashCode() & 0xFFFFFF;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }
}
