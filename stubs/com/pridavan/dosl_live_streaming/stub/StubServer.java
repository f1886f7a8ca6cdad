/*
 * A MockWebServer dispatcher that keeps users, session tokens, broadcasts, blocks and uploaded
 * pictures in maps and lists, filled from a JSON file by the constructor. dispatch is
 * synchronized, so only one request reads or changes that state at a time. Recordings and uploaded
 * pictures are served without a session, and auth/login needs only email and password. Every other
 * API path needs a Uid header equal to an encrypted seed id; auth/refreshToken then issues a new
 * token with that alone. The rest also need an Access-Token equal to the last one newToken issued
 * for that user, so a new login or refresh replaces the old token. Replies built by ok and error
 * are a JSON envelope of statusCode and message, with data only from ok.
 */
package com.pridavan.dosl_live_streaming.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the app's own server, which can't be had here. It answers the endpoints that the
 * app's jobs call from its own state: users, ratings and broadcasts seeded from stubs/seed.json,
 * changed by the calls. Ids leave it encrypted the way the app stores the signed-in user's id.
 */
public class StubServer extends Dispatcher {
    private static final String API = "/v8/";
    private static final byte[] ID_KEY = "dosl-live-stream".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new Gson();

    private final JsonObject config;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> rawIds = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JsonArray ratings;
    private final List<JsonObject> broadcasts = new ArrayList<>();
    private final Set<String> blocks = new HashSet<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private int nextBroadcast = 100000100;
    private int nextToken = 1;

    public StubServer(File seed) throws IOException {
        JsonObject data = GSON.fromJson(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8), JsonObject.class);
        config = data.getAsJsonObject("config");
        ratings = data.getAsJsonArray("ratings");
        for (JsonElement user : data.getAsJsonArray("users")) {
            String id = user.getAsJsonObject().get("id").getAsString();
            users.put(id, user.getAsJsonObject());
            rawIds.put(encrypt(id), id);
        }
        for (JsonElement broadcast : data.getAsJsonArray("broadcasts")) {
            broadcasts.add(broadcast.getAsJsonObject());
        }
    }

    /** Starts a server on this machine's loopback address, answered from the seed data. */
    public static MockWebServer start(int port) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new StubServer(new File("stubs/seed.json")));
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    public static String encrypt(String id) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ID_KEY, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(id.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.startsWith("/recordings/")) {
            return recording(path.substring("/recordings/".length()));
        }
        if (path.startsWith("/uploads/users/")) {
            byte[] picture = pictures.get(path.substring("/uploads/users/".length()));
            return picture == null ? error(404, "No such picture")
                    : new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(picture));
        }
        if (!path.startsWith(API)) {
            return error(404, "Not found");
        }
        String endpoint = path.substring(API.length());
        String body = request.getBody().clone().readString(StandardCharsets.UTF_8);
        if (endpoint.equals("auth/login")) {
            return login(GSON.fromJson(body, JsonObject.class));
        }
        String me = rawIds.get(request.getHeader("Uid"));
        if (me == null) {
            return error(401, "Please sign in");
        }
        if (endpoint.equals("auth/refreshToken")) {
            return ok("Token refreshed", object("accessToken", newToken(me)));
        }
        if (!tokens.containsKey(me) || !tokens.get(me).equals(request.getHeader("Access-Token"))) {
            return error(401, "Session expired");
        }
        String contentType = request.getHeader("Content-Type");
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> form = contentType != null && contentType.startsWith("multipart/")
                ? multipart(contentType, request.getBody().clone().readString(StandardCharsets.ISO_8859_1), files) : form(body);
        switch (endpoint) {
            case "auth/getSystemConifg":
                return systemConfig(number(url.queryParameter("latitude")), number(url.queryParameter("longitude")));
            case "api/getUserDetails":
                return ok("", profile(users.get(me)));
            case "api/editProfile":
                return editProfile(me, form, files);
            case "auth/getListOfBroadcasters":
                return nearby(me, number(url.queryParameter("latitude")), number(url.queryParameter("longitude")), Integer.parseInt(url.queryParameter("page")));
            case "api/searchUserByNameOrEmail":
                return search(me, url.queryParameter("search_value"));
            case "api/getListOfBroadcastHistory":
                return broadcastList(me, url.queryParameter("type"), Integer.parseInt(url.queryParameter("page")), Integer.parseInt(url.queryParameter("limit")));
            case "api/getBroadcastDetails":
                return withBroadcast(me, url.queryParameter("stream_id"), broadcast -> ok("", render(me, broadcast)));
            case "api/isBroadcastReadyToBegin":
                return withBroadcast(me, url.queryParameter("stream_id"), this::readyToBegin);
            case "api/createProposal":
                return createProposal(me, GSON.fromJson(body, JsonObject.class));
            case "api/respondProposal":
                return withBroadcast(me, form.get("stream_id"), broadcast -> respond(me, broadcast, form.get("status")));
            case "api/getUserAvgAndTotalRatings":
                return rating(me, rawIds.get(url.queryParameter("user_id")), url.queryParameter("type"));
            case "api/blockUnblockUser":
                return blockUnblock(me, rawIds.get(form.get("user_id")), "1".equals(form.get("type")));
            case "api/downloadRecordingRequestForViewer":
                return withBroadcast(me, form.get("stream_id"), broadcast -> chargeDownload(me, broadcast));
            case "api/downloadLiveStreamVideoRecording":
                return withBroadcast(me, form.get("stream_id"), broadcast -> {
                    broadcast.addProperty("1".equals(form.get("type")) ? "isBroadcasterRecordingDownloaded" : "isViewerRecordingDownloaded", true);
                    return ok("Recording downloaded", null);
                });
            default:
                return error(404, "Not found");
        }
    }

    private MockResponse login(JsonObject request) {
        for (JsonObject user : users.values()) {
            if (user.get("email").getAsString().equalsIgnoreCase(request.get("email").getAsString())
                    && user.get("password").getAsString().equals(request.get("password").getAsString())) {
                JsonObject data = profile(user);
                data.addProperty("id", user.get("id").getAsString());
                data.addProperty("accessToken", newToken(user.get("id").getAsString()));
                return ok("Signed in", data);
            }
        }
        return error(400, "Wrong email or password");
    }

    private String newToken(String userId) {
        String token = "token-" + userId + "-" + nextToken++;
        tokens.put(userId, token);
        return token;
    }

    private MockResponse systemConfig(double latitude, double longitude) {
        JsonArray hotArea = config.getAsJsonArray("hotArea");
        JsonObject data = new JsonObject();
        data.add("costPerSecond", config.get("costPerSecond"));
        data.add("hotareaCostPerSecond", config.get("hotareaCostPerSecond"));
        data.addProperty("isHotArea", distanceKm(hotArea.get(1).getAsDouble(), hotArea.get(0).getAsDouble(), latitude, longitude)
                <= config.get("hotAreaRadiusKm").getAsDouble());
        return ok("", data);
    }

    private MockResponse editProfile(String me, Map<String, String> form, Map<String, byte[]> files) {
        JsonObject user = users.get(me);
        if (isBlank(form.get("first_name")) || isBlank(form.get("last_name"))) {
            return error(400, "First and last name are needed");
        }
        user.addProperty("firstName", form.get("first_name"));
        user.addProperty("lastName", form.get("last_name"));
        if (form.containsKey("profile_picture")) {
            String picture = me + "-" + form.get("profile_picture");
            user.addProperty("profilePicture", picture);
            pictures.put(picture, files.get("profile_picture"));
        }
        return ok("Profile updated", profile(user));
    }

    private MockResponse nearby(String me, double latitude, double longitude, int page) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : users.values()) {
            if (!user.get("id").getAsString().equals(me) && user.has("location") && !blocked(user, me)
                    && distanceKm(latitude, longitude, lat(user), lng(user)) <= config.get("nearbyRadiusKm").getAsDouble()) {
                found.add(user);
            }
        }
        found.sort(Comparator.comparingDouble(user -> distanceKm(latitude, longitude, lat(user), lng(user))));
        JsonArray data = new JsonArray();
        for (JsonObject user : page(found, page, 10)) {
            JsonObject row = publicUser(user);
            row.addProperty("isGhostModeOn", user.get("isGhostModeOn").getAsBoolean());
            row.add("location", location(user.getAsJsonArray("location")));
            data.add(row);
        }
        return ok("", data);
    }

    private MockResponse search(String me, String query) {
        JsonArray data = new JsonArray();
        String needle = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (JsonObject user : users.values()) {
            String name = (user.get("firstName").getAsString() + " " + user.get("lastName").getAsString()).toLowerCase(Locale.ROOT);
            if (!user.get("id").getAsString().equals(me) && !needle.isEmpty() && !blocked(user, me)
                    && (name.contains(needle) || user.get("email").getAsString().toLowerCase(Locale.ROOT).contains(needle))) {
                JsonObject row = publicUser(user);
                if (user.has("location") && !user.get("isGhostModeOn").getAsBoolean()) {
                    row.add("location", location(user.getAsJsonArray("location")));
                }
                data.add(row);
            }
        }
        return ok("", data);
    }

    private MockResponse broadcastList(String me, String type, int page, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject broadcast : broadcasts) {
            if (involves(broadcast, me) && "upcoming".equals(type) == isUpcoming(broadcast)) {
                found.add(broadcast);
            }
        }
        found.sort(Comparator.comparing((JsonObject broadcast) -> broadcast.get("createdAt").getAsString()).reversed());
        JsonArray data = new JsonArray();
        for (JsonObject broadcast : page(found, page, limit)) {
            data.add(render(me, broadcast));
        }
        return ok("", data);
    }

    private MockResponse readyToBegin(JsonObject broadcast) {
        boolean timeReached = !broadcast.get("isSchedule").getAsBoolean()
                || !Instant.parse(broadcast.get("requestedScheduleTime").getAsString()).isAfter(Instant.now());
        boolean ready = isStartable(broadcast) && timeReached;
        return ok(ready ? "Ready" : "This broadcast is not ready to begin", object("status", ready));
    }

    private MockResponse createProposal(String me, JsonObject request) {
        String broadcasterId = rawIds.get(request.get("broadcaster_id").getAsString());
        if (broadcasterId == null || broadcasterId.equals(me) || blocked(users.get(broadcasterId), me)) {
            return error(400, "This broadcaster is not available");
        }
        JsonObject broadcast = new JsonObject();
        broadcast.addProperty("id", "b" + nextBroadcast++);
        broadcast.addProperty("broadcasterId", broadcasterId);
        broadcast.addProperty("viewerId", me);
        broadcast.add("description", request.get("description"));
        broadcast.add("broadcastLocationName", request.get("broadcast_location_name"));
        if (request.has("broadcast_location") && request.getAsJsonObject("broadcast_location").has("coordinates")) {
            broadcast.add("location", request.getAsJsonObject("broadcast_location").get("coordinates"));
        }
        broadcast.add("type", request.get("type"));
        broadcast.addProperty("status", "pending");
        boolean schedule = "true".equals(request.get("is_schedule").getAsString());
        broadcast.addProperty("isSchedule", schedule);
        if (schedule) {
            broadcast.add("requestedScheduleTime", request.get("requested_schedule_time"));
        }
        broadcast.addProperty("createdAt", Instant.now().toString());
        broadcast.addProperty("requestedDuration", request.get("requested_duration").getAsInt());
        broadcast.addProperty("totalDuration", 0);
        broadcast.add("costPerSecond", request.get("cost_per_second"));
        broadcast.add("extraCostPerSecond", request.get("extra_cost_per_second"));
        broadcast.addProperty("tip", 0.0);
        broadcasts.add(broadcast);
        return ok("Proposal sent", object("id", broadcast.get("id").getAsString()));
    }

    private MockResponse respond(String me, JsonObject broadcast, String status) {
        boolean broadcaster = broadcast.get("broadcasterId").getAsString().equals(me);
        if ("cancel".equals(status) && isUpcoming(broadcast)) {
            broadcast.addProperty("status", broadcaster ? "cancel_by_broadcaster" : "cancel_by_viewer");
            return ok("Broadcast canceled", null);
        }
        if ("accept".equals(status) && broadcaster && "pending".equals(status(broadcast))) {
            broadcast.addProperty("status", "accepted");
            return ok("Proposal accepted", null);
        }
        return error(400, "This broadcast can't be changed now");
    }

    private MockResponse rating(String me, String userId, String type) {
        if (userId == null) {
            return error(400, "No such user");
        }
        double[] ratingOf = ratingOf(userId, type);
        JsonObject data = new JsonObject();
        data.addProperty("avgRating", ratingOf[0]);
        data.addProperty("totalRatings", (int) ratingOf[1]);
        data.addProperty("isBlock", blocks.contains(me + ">" + userId));
        return ok("", data);
    }

    private MockResponse blockUnblock(String me, String userId, boolean block) {
        if (userId == null) {
            return error(400, "No such user");
        }
        if (block) {
            blocks.add(me + ">" + userId);
        } else {
            blocks.remove(me + ">" + userId);
        }
        return ok(block ? "User blocked" : "User unblocked", null);
    }

    private MockResponse chargeDownload(String me, JsonObject broadcast) {
        JsonObject user = users.get(me);
        double charge = config.get("recordingCharge").getAsDouble();
        if (!broadcast.has("recordingStatus") || broadcast.get("recordingStatus").getAsInt() != 1) {
            return error(400, "This recording can't be downloaded");
        }
        if (user.get("wallet").getAsDouble() < charge) {
            return error(400, "Not enough balance in the wallet");
        }
        user.addProperty("wallet", user.get("wallet").getAsDouble() - charge);
        broadcast.addProperty("isViewerRequestRecordingDownloaded", true);
        return ok("Recording charged", null);
    }

    private MockResponse recording(String name) {
        for (JsonObject broadcast : broadcasts) {
            if (broadcast.has("recordingName") && broadcast.get("recordingName").getAsString().equals(name)) {
                String content = "Recording of broadcast " + broadcast.get("id").getAsString() + ": " + broadcast.get("description").getAsString();
                return new MockResponse().setHeader("Content-Type", "video/mp4").setBody(content);
            }
        }
        return error(404, "No such recording");
    }

    /** A broadcast as the signed-in user sees it: user is the other party. */
    private JsonObject render(String me, JsonObject broadcast) {
        JsonObject model = broadcast.deepCopy();
        JsonObject broadcaster = users.get(broadcast.get("broadcasterId").getAsString());
        JsonObject viewer = users.get(broadcast.get("viewerId").getAsString());
        JsonObject other = broadcaster.get("id").getAsString().equals(me) ? viewer : broadcaster;
        JsonObject user = new JsonObject();
        user.addProperty("broadcasterId", encrypt(broadcaster.get("id").getAsString()));
        user.addProperty("viewerId", encrypt(viewer.get("id").getAsString()));
        user.addProperty("userId", encrypt(other.get("id").getAsString()));
        user.add("firstName", other.get("firstName"));
        user.add("lastName", other.get("lastName"));
        user.add("profile_picture", other.get("profilePicture"));
        user.add("wallet", users.get(me).get("wallet"));
        model.add("user", user);
        model.remove("broadcasterId");
        model.remove("viewerId");
        if (model.has("location")) {
            model.add("broadcastLocation", location(model.remove("location").getAsJsonArray()));
        }
        String status = status(broadcast);
        model.addProperty("customStatus", "pending".equals(status) ? 1 : isStartable(broadcast) ? 2 : 3);
        model.addProperty("viewer_ghost_mode", viewer.get("isGhostModeOn").getAsBoolean());
        model.addProperty("broadcaster_ghost_mode", broadcaster.get("isGhostModeOn").getAsBoolean());
        return model;
    }

    private MockResponse withBroadcast(String me, String id, java.util.function.Function<JsonObject, MockResponse> action) {
        for (JsonObject broadcast : broadcasts) {
            if (broadcast.get("id").getAsString().equals(id) && involves(broadcast, me)) {
                return action.apply(broadcast);
            }
        }
        return error(404, "No such broadcast");
    }

    private JsonObject profile(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("firstName", user.get("firstName"));
        data.add("lastName", user.get("lastName"));
        data.add("profilePicture", user.get("profilePicture"));
        return data;
    }

    private JsonObject publicUser(JsonObject user) {
        JsonObject row = profile(user);
        String id = user.get("id").getAsString();
        row.addProperty("id", encrypt(id));
        double[] ratingOf = ratingOf(id, "broadcaster");
        row.addProperty("totalRating", (int) ratingOf[1]);
        row.addProperty("broadcasterRating", ratingOf[0]);
        return row;
    }

    /** The average and the count of the ratings that a user got in a role (broadcaster or viewer). */
    private double[] ratingOf(String userId, String role) {
        double sum = 0;
        int count = 0;
        for (JsonElement element : ratings) {
            JsonObject rating = element.getAsJsonObject();
            if (rating.get("to").getAsString().equals(userId) && rating.get("as").getAsString().equals(role)) {
                sum += rating.get("rating").getAsDouble();
                count++;
            }
        }
        return new double[]{count == 0 ? 0.0 : sum / count, count};
    }

    private boolean blocked(JsonObject user, String me) {
        return blocks.contains(user.get("id").getAsString() + ">" + me);
    }

    private static boolean involves(JsonObject broadcast, String me) {
        return broadcast.get("broadcasterId").getAsString().equals(me) || broadcast.get("viewerId").getAsString().equals(me);
    }

    private static String status(JsonObject broadcast) {
        return broadcast.get("status").getAsString();
    }

    private static boolean isUpcoming(JsonObject broadcast) {
        return "pending".equals(status(broadcast)) || isStartable(broadcast);
    }

    private static boolean isStartable(JsonObject broadcast) {
        return "accepted".equals(status(broadcast)) || "live".equals(status(broadcast));
    }

    private static JsonObject location(JsonArray coordinates) {
        JsonObject location = new JsonObject();
        location.addProperty("type", "Point");
        location.add("coordinates", coordinates);
        return location;
    }

    private static double lat(JsonObject user) {
        return user.getAsJsonArray("location").get(1).getAsDouble();
    }

    private static double lng(JsonObject user) {
        return user.getAsJsonArray("location").get(0).getAsDouble();
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static <T> List<T> page(List<T> list, int page, int limit) {
        int from = Math.min(list.size(), (page - 1) * limit);
        return list.subList(from, Math.min(list.size(), from + limit));
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            return 0.0;
        }
    }

    private static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, GSON.toJsonTree(value));
        return object;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    /**
     * The text parts of a multipart body, read byte for byte as ISO-8859-1, by name; a file part
     * gives its file name, and its bytes go into files.
     */
    private static Map<String, String> multipart(String contentType, String body, Map<String, byte[]> files) {
        Map<String, String> parts = new HashMap<>();
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            String value = part.substring(headersEnd + 4);
            byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                files.put(name, bytes);
            }
            parts.put(name, fileName != null ? fileName : new String(bytes, StandardCharsets.UTF_8));
        }
        return parts;
    }

    private static String between(String text, String start, String end) {
        int from = text.indexOf(start);
        return from < 0 ? null : text.substring(from + start.length(), text.indexOf(end, from + start.length()));
    }

    private static MockResponse ok(String message, JsonElement data) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", 200);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private static MockResponse error(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("statusCode", code);
        body.addProperty("message", message);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
