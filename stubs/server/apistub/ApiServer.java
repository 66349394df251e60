// Stand-in for the team messenger's HTTP API server (the service behind com.ixdaza.api.Api:
// TeamZeusService and TeamZeusLoginService), which cannot be had here. It answers every endpoint
// the app calls, plus kudos.list, from in-memory state seeded from stubs/server/seed.json
// (system property apistub.seed points elsewhere), worked out from the app's models and callers.
// It also serves avatars, uploaded files and their thumbnails. JDK HttpServer and Gson only.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> CONFIRMATION_STATES =
            Arrays.asList("unconfirmed", "confirmed", "maybe", "no");
    private static final int RECENTS_CAP = 20;
    private static final long ONLINE_SECONDS = 5 * 60;
    private static final int THUMB_SIZE = 150;

    // ---- seed file shapes (also the live objects for the seeded entities) ----

    static class Seed {
        Team team;
        List<Named> locations = new ArrayList<>();
        List<Named> resources = new ArrayList<>();
        List<User> users = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Unsend> drafts = new ArrayList<>();
        List<Unsend> templates = new ArrayList<>();
        Map<String, String> loginCodes = new LinkedHashMap<>();
    }

    static class Team {
        String id, name;
    }

    static class Named {
        String id, name;
        transient long inserted;
    }

    static class User {
        String id, fullName, jobTitle, email, phone, timezone, locationId, color;
        /** "vacation" or "notAvailable" while away (until returnInDays from start), else absent */
        String status;
        int returnInDays;
        boolean isActive = true, isAdmin;
        transient long inserted, updated;
        transient Long lastActivity, returnDate;
    }

    static class Group {
        String id, name, visibility = "public", status = "active", createdById;
        Set<String> members = new LinkedHashSet<>();
        transient long inserted, updated;
    }

    static class Unsend {
        String id, userId, subject, content;
        List<String> userRecipients = new ArrayList<>();
        List<String> groupRecipients = new ArrayList<>();
        boolean isAnnouncement;
        transient long inserted;
    }

    // ---- live state ----

    static class Device {
        String id, userId, token, type, platform, name, pushToken;
        long inserted;
    }

    static class Conv {
        String id, subject, status = "active", createdById;
        int visibleId;
        boolean isAnnouncement;
        long inserted, updated, order;
        Set<String> users, groups;
        final List<Msg> messages = new ArrayList<>();
    }

    static class Msg {
        String id, convId, userA, userB, createdById, content;
        long ts, seqNo;
        List<FileRec> files;
        final Set<String> likes = new LinkedHashSet<>();
    }

    static class FileRec {
        String id, name, contentType, createdById, entityId, secret;
        byte[] bytes, thumb;
        long inserted;

        boolean isImage() {
            return contentType.toLowerCase(Locale.ROOT).startsWith("image/");
        }
    }

    static class Event {
        String id, createdById, name, agenda, resourceId;
        long start, end, inserted, updated;
        boolean isAllDay, isPrivate;
        Map<String, Guest> guests = new LinkedHashMap<>();
    }

    static class Guest {
        String state = "unconfirmed";
        Long changed;
    }

    static class Todo {
        String id, name, dueDate;
        long inserted;
        boolean isDone;
    }

    /** An error answer: {"ok":false,"error":code}. */
    static class ApiError extends RuntimeException {
        ApiError(String code) {
            super(code);
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final long started = now();

    private final Team team;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final List<Named> locations, resources;
    private final List<Unsend> drafts, templates;
    private final Map<String, String> loginCodes;
    private final Map<String, Device> devices = new HashMap<>();          // by token
    private final Map<String, Conv> convs = new LinkedHashMap<>();
    private final Map<String, List<Msg>> chats = new LinkedHashMap<>();   // by chatKey
    private final Map<String, Msg> messages = new HashMap<>();
    private final Map<String, FileRec> files = new HashMap<>();
    private final Map<String, Event> events = new LinkedHashMap<>();
    private final Map<String, List<Todo>> todos = new HashMap<>();       // by user, in order
    private final Map<String, Integer> readMarks = new HashMap<>();      // user|threadKey -> ts
    private final Map<String, Set<String>> later = new HashMap<>();      // user -> threadKeys
    private final Map<String, LinkedList<String>> recents = new HashMap<>(); // user -> type:id
    private final Map<String, byte[]> avatars = new HashMap<>();
    private int seq, visibleSeq;

    private ApiServer(int port, Seed seed) throws IOException {
        team = seed.team;
        locations = seed.locations;
        resources = seed.resources;
        drafts = seed.drafts;
        templates = seed.templates;
        loginCodes = seed.loginCodes;
        long day = 24 * 3600;
        long seeded = started - 30 * day;
        for (Named n : locations) n.inserted = seeded;
        for (Named n : resources) n.inserted = seeded;
        for (User u : seed.users) {
            u.inserted = seeded;
            u.updated = seeded;
            if (u.status != null && u.returnInDays > 0) u.returnDate = started + u.returnInDays * day;
            users.put(u.id, u);
        }
        for (Group g : seed.groups) {
            g.inserted = seeded;
            g.updated = seeded;
            groups.put(g.id, g);
        }
        for (int i = 0; i < drafts.size(); i++) drafts.get(i).inserted = started - (i + 1) * day;
        for (int i = 0; i < templates.size(); i++) templates.get(i).inserted = seeded;

        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(pool);
        http.createContext("/api/", this::handleApi);
        http.createContext("/files/", ex -> handleFile(ex, false));
        http.createContext("/thumbs/", ex -> handleFile(ex, true));
        http.createContext("/avatars/", this::handleAvatar);
        http.start();
    }

    /** Starts a server with fresh state from the seed file; port 0 takes any free port. */
    public static ApiServer start(int port) throws IOException {
        String path = System.getProperty("apistub.seed", "stubs/server/seed.json");
        try (Reader in = new InputStreamReader(Files.newInputStream(Paths.get(path)), StandardCharsets.UTF_8)) {
            return new ApiServer(port, GSON.fromJson(in, Seed.class));
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The push token the server holds for the device signed in with this API token (null if none). */
    public synchronized String pushTokenOf(String apiToken) {
        Device d = devices.get(apiToken);
        return d == null ? null : d.pushToken;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Login codes:");
        for (Map.Entry<String, String> e : new TreeMap<>(server.loginCodes).entrySet()) {
            User u = server.users.get(e.getValue());
            System.out.println("  " + e.getKey() + "  " + u.fullName + " <" + u.email + ">");
        }
        System.out.println("API stand-in listening at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject answer;
        try {
            Req r = new Req(ex);
            String method = ex.getRequestURI().getPath().substring("/api/".length());
            JsonObject payload;
            synchronized (this) {
                payload = call(method, r);
            }
            answer = new JsonObject();
            answer.addProperty("ok", true);
            for (Map.Entry<String, JsonElement> e : payload.entrySet()) answer.add(e.getKey(), e.getValue());
        } catch (ApiError e) {
            answer = error(e.getMessage());
        } catch (IllegalArgumentException e) {
            answer = error("invalidArguments");
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = error("internalError");
        }
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", false);
        o.addProperty("error", code);
        return o;
    }

    /** /files/{id}/{secret}/{name} (the upload) and /thumbs/{id}/{secret}.png (its thumbnail). */
    private void handleFile(HttpExchange ex, boolean thumb) throws IOException {
        String[] p = ex.getRequestURI().getPath().split("/");
        FileRec f = null;
        if (p.length >= 4) {
            synchronized (this) {
                f = files.get(p[2]);
            }
            String secret = thumb ? p[3].replaceFirst("\\.png$", "") : p[3];
            if (f != null && (!f.secret.equals(secret) || (thumb && !f.isImage()))) f = null;
        }
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (thumb && f.thumb != null) {
            send(ex, 200, "image/png", f.thumb);
        } else {
            send(ex, 200, f.contentType, f.bytes);
        }
    }

    /** /avatars/{userId}.png: a solid square in the user's colour. */
    private void handleAvatar(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/avatars/".length()).replaceFirst("\\.png$", "");
        byte[] png;
        synchronized (this) {
            User u = users.get(id);
            png = u == null ? null : avatars.computeIfAbsent(id, k -> solidPng(THUMB_SIZE, colour(u.color)));
        }
        if (png == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, "image/png", png);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        if (!head) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** One request: query parameters (repeated keys kept in order), body, and the base URL it came in at. */
    private final class Req {
        final Map<String, List<String>> q = new HashMap<>();
        final String base, contentType;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host) + "/";
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            body = readAll(ex.getRequestBody());
        }

        String str(String k) {
            List<String> v = q.get(k);
            return v == null ? null : v.get(0);
        }

        String req(String k) {
            String v = str(k);
            if (v == null) throw bad();
            return v;
        }

        List<String> all(String k) {
            List<String> v = q.get(k);
            return v == null ? Collections.<String>emptyList() : v;
        }

        int integer(String k) {
            return Integer.parseInt(req(k).trim());
        }

        boolean bool(String k) {
            String v = req(k);
            if (!v.equals("true") && !v.equals("false")) throw bad();
            return v.equals("true");
        }

        long date(String k) {
            String v = req(k).trim();
            if (v.endsWith("Z")) v = v.substring(0, v.length() - 1) + "+00:00";
            else if (v.matches(".*[+-]\\d{4}")) v = v.substring(0, v.length() - 2) + ":" + v.substring(v.length() - 2);
            try {
                return OffsetDateTime.parse(v).toEpochSecond();
            } catch (DateTimeParseException e) {
                throw bad();
            }
        }
    }

    // ---- API ----

    private JsonObject call(String m, Req r) {
        if (m.equals("device.register")) return deviceRegister(r);
        Device dev = r.str("token") == null ? null : devices.get(r.str("token"));
        if (dev == null) throw new ApiError("invalidAuth");
        User me = users.get(dev.userId);
        String base = r.base;
        switch (m) {
            case "auth.test":
                return obj("user", obj("id", me.id, "teamId", team.id, "deviceId", dev.id));
            case "device.updatePushNotificationToken":
                dev.pushToken = r.str("pushNotificationToken");
                return obj();
            case "user.list": {
                JsonArray a = new JsonArray();
                for (User u : users.values()) a.add(userJson(u, base));
                return obj("users", a);
            }
            case "user.statusList": {
                JsonArray a = new JsonArray();
                for (User u : users.values()) a.add(statusJson(u));
                return obj("users", a);
            }
            case "user.updateLastActivity":
                me.lastActivity = now();
                return obj();
            case "group.list": {
                JsonArray a = new JsonArray();
                for (Group g : groups.values()) a.add(groupJson(g, me));
                return obj("groups", a);
            }
            case "location.list":
                return obj("locations", namedJson(locations));
            case "resource.list":
                return obj("resources", namedJson(resources));
            case "conversation.list":
                return conversationList(r, me);
            case "conversation.create":
                return conversationCreate(r, me);
            case "conversation.history": {
                Conv c = visibleConv(r.req("conversation"), me);
                JsonObject o = page(newestFirst(c.messages), r, me, base);
                o.addProperty("readTs", readTs(me.id, "c:" + c.id));
                o.add("conversation", convJson(c, me));
                return o;
            }
            case "conversation.markAsRead": {
                Conv c = visibleConv(r.req("conversation"), me);
                markRead(me.id, "c:" + c.id, r.integer("ts"));
                return obj();
            }
            case "conversation.archive": {
                Conv c = visibleConv(r.req("conversation"), me);
                if (!c.status.equals("archived")) {
                    c.status = "archived";
                    c.updated = Math.max(now(), c.updated + 1);
                    c.order = ++seq;
                }
                return obj("conversation", convJson(c, me));
            }
            case "message.send":
                return messageSend(r, me);
            case "chat.history": {
                User other = partner(r.req("user"), me);
                JsonObject o = page(newestFirst(chat(me.id, other.id)), r, me, base);
                o.addProperty("readTs", readTs(me.id, "u:" + other.id));
                o.addProperty("inLater", laterOf(me).contains("u:" + other.id));
                return o;
            }
            case "chat.markAsRead": {
                User other = partner(r.req("user"), me);
                markRead(me.id, "u:" + other.id, r.integer("ts"));
                return obj();
            }
            case "kudos.add": {
                if (!"like".equals(r.req("kudo"))) throw bad();
                Msg msg = messages.get(r.req("message"));
                if (msg == null || !sees(me, msg)) throw new ApiError("notFound");
                if (msg.createdById.equals(me.id)) throw bad();
                msg.likes.add(me.id);
                return obj();
            }
            case "kudos.list": {
                List<Msg> liked = new ArrayList<>();
                for (Msg msg : messages.values()) if (msg.likes.contains(me.id) && sees(me, msg)) liked.add(msg);
                liked.sort(NEWEST_FIRST);
                JsonArray a = new JsonArray();
                for (Msg msg : liked) a.add(threadItem(msg, me, base));
                return obj("items", a);
            }
            case "later.add":
            case "later.remove": {
                List<String> keys = new ArrayList<>();
                for (String id : r.all("conversations")) keys.add("c:" + visibleConv(id, me).id);
                for (String id : r.all("users")) keys.add("u:" + partner(id, me).id);
                if (keys.isEmpty()) throw bad();
                if (m.equals("later.add")) laterOf(me).addAll(keys);
                else laterOf(me).removeAll(keys);
                return obj();
            }
            case "later.list":
                return obj("items", laterList(me, announcementsOnly(r), base));
            case "inbox.list": {
                JsonArray items = inboxList(me, announcementsOnly(r), base);
                return obj("items", items, "inboxItemsCount", items.size());
            }
            case "recent.add":
                return recentAdd(r, me);
            case "recent.list":
                return recentList(r, me);
            case "search.all":
                return searchAll(r, me);
            case "calendar.event.list": {
                List<Event> mine = new ArrayList<>();
                for (Event e : events.values()) if (sees(me, e)) mine.add(e);
                mine.sort(Comparator.comparingLong((Event e) -> e.start));
                JsonArray a = new JsonArray();
                for (Event e : mine) a.add(eventJson(e, me));
                return obj("events", a);
            }
            case "calendar.event.info":
                return obj("event", eventJson(visibleEvent(r.req("event"), me), me));
            case "calendar.event.create":
                return obj("event", eventJson(eventSave(r, me, null), me));
            case "calendar.event.update": {
                Event e = visibleEvent(r.req("event"), me);
                if (!e.createdById.equals(me.id)) throw new ApiError("accessDenied");
                return obj("event", eventJson(eventSave(r, me, e), me));
            }
            case "calendar.event.confirm": {
                Event e = visibleEvent(r.req("event"), me);
                String state = r.req("confirmationState");
                Guest g = e.guests.get(me.id);
                if (!CONFIRMATION_STATES.contains(state) || g == null) throw bad();
                g.state = state;
                g.changed = now();
                e.updated = Math.max(now(), e.updated + 1);
                return obj("event", eventJson(e, me));
            }
            case "todo.list": {
                JsonArray a = new JsonArray();
                for (Todo t : todosOf(me)) a.add(todoJson(t));
                return obj("todos", a);
            }
            case "todo.create": {
                Todo t = new Todo();
                t.id = id("t");
                t.name = todoName(r);
                t.dueDate = dueDate(r);
                t.inserted = now();
                todosOf(me).add(t);
                return obj("todo", todoJson(t));
            }
            case "todo.update": {
                Todo t = todo(r.req("todo"), me);
                String name = todoName(r), due = dueDate(r);
                t.isDone = r.bool("isDone");
                t.name = name;
                t.dueDate = due;
                return obj("todo", todoJson(t));
            }
            case "todo.done":
            case "todo.undone": {
                Todo t = todo(r.req("todo"), me);
                t.isDone = m.equals("todo.done");
                return obj("todo", todoJson(t));
            }
            case "todo.delete": {
                Todo t = todo(r.req("todo"), me);
                todosOf(me).remove(t);
                return obj("todo", t.id);
            }
            case "todo.move": {
                Todo t = todo(r.req("todo"), me);
                String prevId = r.str("prevItemId");
                Todo prev = prevId == null || prevId.isEmpty() ? null : todo(prevId, me);
                if (prev == t) throw bad();
                List<Todo> list = todosOf(me);
                list.remove(t);
                list.add(prev == null ? 0 : list.indexOf(prev) + 1, t);
                return obj("todo", t.id);
            }
            case "draft.list": {
                JsonArray a = new JsonArray();
                for (Unsend d : drafts) if (me.id.equals(d.userId)) a.add(unsendJson(d));
                return obj("drafts", a);
            }
            case "template.list": {
                JsonArray a = new JsonArray();
                for (Unsend t : templates) a.add(unsendJson(t));
                return obj("templates", a);
            }
            case "file.upload":
                return fileUpload(r, me);
            default:
                throw new ApiError("unknownMethod");
        }
    }

    private JsonObject deviceRegister(Req r) {
        String code = r.str("code");
        User u = code == null ? null : users.get(loginCodes.get(code.trim()));
        if (u == null || !u.isActive) throw new ApiError("invalidCode");
        String type = r.req("type"), platform = r.req("platform"), name = r.req("name");
        if (!type.equals("smartphone") && !type.equals("tablet")) throw bad();
        Device d = new Device();
        d.id = id("d");
        d.userId = u.id;
        d.token = hex(16);
        d.type = type;
        d.platform = platform;
        d.name = name;
        d.pushToken = r.str("pushNotificationToken");
        d.inserted = now();
        devices.put(d.token, d);
        return obj("token", d.token, "email", u.email);
    }

    private JsonObject conversationList(Req r, User me) {
        String filter = r.req("filter");
        if (!Arrays.asList("active", "archived", "announcement").contains(filter)) throw bad();
        String groupId = r.str("group");
        if (groupId != null && !groups.containsKey(groupId)) throw new ApiError("notFound");
        List<Conv> picked = new ArrayList<>();
        for (Conv c : convs.values()) {
            if (!sees(me, c)) continue;
            // Without a group: the conversations that reach me directly (not through a group).
            if (groupId != null ? !c.groups.contains(groupId)
                    : !(c.createdById.equals(me.id) || c.users.contains(me.id))) continue;
            boolean match = filter.equals("active") ? c.status.equals("active") && !c.isAnnouncement
                    : filter.equals("archived") ? c.status.equals("archived") : c.isAnnouncement;
            if (match) picked.add(c);
        }
        picked.sort(Comparator.comparingLong((Conv c) -> -c.order));
        int skip = skip(r), take = take(r);
        JsonArray items = new JsonArray();
        for (Conv c : window(picked, skip, take)) items.add(convItem(c, last(c.messages), me, r.base));
        return obj("items", items, "pagination", pagination(picked.size(), skip, take, items.size()));
    }

    private JsonObject conversationCreate(Req r, User me) {
        boolean announcement = r.bool("isAnnouncement");
        String subject = r.req("subject"), text = r.req("text");
        if (subject.trim().isEmpty() || text.trim().isEmpty()) throw bad();
        for (String g : r.all("groupRecipients")) if (!groups.containsKey(g)) throw bad();
        for (String u : r.all("userRecipients")) if (!users.containsKey(u)) throw bad();
        List<FileRec> fs = unlinkedFiles(r.all("files"), me);
        Conv c = new Conv();
        c.id = id("c");
        c.visibleId = ++visibleSeq;
        c.subject = subject;
        c.isAnnouncement = announcement;
        c.createdById = me.id;
        c.inserted = now();
        c.updated = c.inserted;
        c.users = new LinkedHashSet<>(r.all("userRecipients"));
        c.groups = new LinkedHashSet<>(r.all("groupRecipients"));
        convs.put(c.id, c);
        Msg msg = post(c, null, me, text, fs);
        return obj("conversation", convJson(c, me), "message", msgJson(msg, me, r.base));
    }

    private JsonObject messageSend(Req r, User me) {
        String convId = r.str("conversation"), userId = r.str("user");
        String text = r.str("text") == null ? "" : r.str("text");
        if ((convId == null) == (userId == null)) throw bad();
        if (text.trim().isEmpty() && r.all("files").isEmpty()) throw bad();
        Conv c = convId != null ? visibleConv(convId, me) : null;
        User other = userId != null ? partner(userId, me) : null;
        Msg msg = post(c, other, me, text, unlinkedFiles(r.all("files"), me));
        return obj("message", msgJson(msg, me, r.base));
    }

    /** Appends a message from me to a conversation or to my chat with other. */
    private Msg post(Conv c, User other, User me, String text, List<FileRec> fs) {
        List<Msg> thread = c != null ? c.messages : chat(me.id, other.id);
        Msg msg = new Msg();
        msg.id = id("m");
        msg.seqNo = seq;
        // Strictly increasing within the thread: the app's sort has no "equal" case.
        msg.ts = Math.max(now(), thread.isEmpty() ? 0 : last(thread).ts + 1);
        msg.createdById = me.id;
        msg.content = text;
        msg.files = fs;
        for (FileRec f : fs) f.entityId = msg.id;
        if (c != null) {
            msg.convId = c.id;
            c.updated = Math.max(msg.ts, c.updated);
            c.order = ++seq;
        } else {
            msg.userA = me.id;
            msg.userB = other.id;
            chats.put(chatKey(me.id, other.id), thread);
        }
        thread.add(msg);
        messages.put(msg.id, msg);
        markRead(me.id, threadKey(msg, me), (int) msg.ts);
        return msg;
    }

    private List<FileRec> unlinkedFiles(List<String> ids, User me) {
        List<FileRec> fs = new ArrayList<>();
        for (String id : ids) {
            FileRec f = files.get(id);
            if (f == null || !f.createdById.equals(me.id) || f.entityId != null || fs.contains(f)) throw bad();
            fs.add(f);
        }
        return fs;
    }

    private JsonArray inboxList(User me, boolean announcementsOnly, String base) {
        List<Object[]> found = new ArrayList<>();   // {Msg or Event, sort time}
        for (Conv c : convs.values()) {
            if (!sees(me, c) || (announcementsOnly && !c.isAnnouncement)) continue;
            Msg last = last(c.messages);
            if (unread(last, me)) found.add(new Object[]{last, last.ts});
        }
        if (!announcementsOnly) {
            for (Msg last : lastOfMyChats(me)) if (unread(last, me)) found.add(new Object[]{last, last.ts});
            for (Event e : events.values()) {
                Guest g = e.guests.get(me.id);
                if (g != null && g.state.equals("unconfirmed")) found.add(new Object[]{e, e.updated});
            }
        }
        found.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        JsonArray items = new JsonArray();
        for (Object[] f : found) {
            items.add(f[0] instanceof Msg ? threadItem((Msg) f[0], me, base)
                    : obj("type", "event", "event", eventJson((Event) f[0], me)));
        }
        return items;
    }

    private boolean unread(Msg last, User me) {
        return last != null && !last.createdById.equals(me.id)
                && last.ts > readTs(me.id, threadKey(last, me)) && !laterOf(me).contains(threadKey(last, me));
    }

    private JsonArray laterList(User me, boolean announcementsOnly, String base) {
        List<Msg> lasts = new ArrayList<>();
        for (String key : laterOf(me)) {
            String id = key.substring(2);
            Msg last;
            if (key.startsWith("c:")) {
                Conv c = convs.get(id);
                if (!sees(me, c) || (announcementsOnly && !c.isAnnouncement)) continue;
                last = last(c.messages);
            } else {
                if (announcementsOnly) continue;
                last = last(chat(me.id, id));
            }
            if (last != null) lasts.add(last);
        }
        lasts.sort(NEWEST_FIRST);
        JsonArray items = new JsonArray();
        for (Msg last : lasts) items.add(threadItem(last, me, base));
        return items;
    }

    private JsonObject recentAdd(Req r, User me) {
        String type = r.req("type"), id = r.req("entityId");
        resolveRecent(type, id, me, true);
        LinkedList<String> list = recents.computeIfAbsent(me.id, k -> new LinkedList<>());
        list.remove(type + ":" + id);
        list.addFirst(type + ":" + id);
        while (list.size() > RECENTS_CAP) list.removeLast();
        return obj();
    }

    private JsonObject recentList(Req r, User me) {
        String only = r.str("type");
        JsonArray items = new JsonArray();
        for (String k : recents.getOrDefault(me.id, new LinkedList<>())) {
            String type = k.substring(0, k.indexOf(':')), id = k.substring(k.indexOf(':') + 1);
            if (only != null && !only.equals(type)) continue;
            Object o = resolveRecent(type, id, me, false);
            if (o == null) continue;
            JsonObject item = obj("type", type);
            if (o instanceof Conv) item.add("conversation", convJson((Conv) o, me));
            else if (o instanceof User) item.add("user", userJson((User) o, r.base));
            else if (o instanceof Event) item.add("event", eventJson((Event) o, me));
            else item.add("group", groupJson((Group) o, me));
            items.add(item);
        }
        return obj("items", items);
    }

    /** The object a recent entry names, if I can still see it; with strict, an error instead of null. */
    private Object resolveRecent(String type, String id, User me, boolean strict) {
        try {
            switch (type) {
                case "conversation":
                    return visibleConv(id, me);
                case "chat":
                    return partner(id, me);
                case "event":
                    return visibleEvent(id, me);
                case "group":
                    if (!groups.containsKey(id)) throw new ApiError("notFound");
                    return groups.get(id);
                default:
                    throw bad();
            }
        } catch (ApiError e) {
            if (strict) throw e;
            return null;
        }
    }

    private JsonObject searchAll(Req r, User me) {
        String q = r.req("query").trim().toLowerCase(Locale.ROOT);
        int max = r.integer("hitsPerPage");
        if (max <= 0) throw bad();
        JsonArray results = new JsonArray();
        if (q.isEmpty()) return obj("results", results); // a blank query matches nothing

        JsonArray hits = new JsonArray();
        for (User u : users.values()) {
            if (hits.size() < max && matches(q, u.fullName, u.jobTitle, u.email)) {
                hits.add(obj("user", userJson(u, r.base)));
            }
        }
        section(results, "user", hits);

        hits = new JsonArray();
        List<Conv> cs = new ArrayList<>(convs.values());
        cs.sort(Comparator.comparingLong((Conv c) -> -c.order));
        for (Conv c : cs) {
            if (hits.size() < max && sees(me, c) && matches(q, c.subject)) {
                hits.add(obj("conversation", convJson(c, me)));
            }
        }
        section(results, "conversation", hits);

        hits = new JsonArray();
        List<Msg> ms = new ArrayList<>(messages.values());
        ms.sort(NEWEST_FIRST);
        for (Msg msg : ms) {
            if (hits.size() >= max || !sees(me, msg) || !matches(q, msg.content)) continue;
            JsonObject hit = obj("message", msgJson(msg, me, r.base));
            if (msg.convId != null) hit.add("conversation", convJson(convs.get(msg.convId), me));
            else hit.addProperty("user", other(msg, me));
            hits.add(hit);
        }
        section(results, "message", hits);

        hits = new JsonArray();
        for (Event e : events.values()) {
            if (hits.size() < max && sees(me, e) && matches(q, e.name, e.agenda)) {
                hits.add(obj("event", eventJson(e, me)));
            }
        }
        section(results, "event", hits);
        return obj("results", results);
    }

    private static void section(JsonArray results, String type, JsonArray hits) {
        if (hits.size() > 0) results.add(obj("type", type, "hits", hits));
    }

    private static boolean matches(String q, String... texts) {
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    /** Creates (e == null) or rewrites an event from the request; guests keep their answers. */
    private Event eventSave(Req r, User me, Event e) {
        String name = r.req("name"), agenda = r.str("agenda") == null ? "" : r.str("agenda");
        long start = r.date("start"), end = r.date("end");
        boolean allDay = r.bool("isAllDay"), isPrivate = r.bool("isPrivate");
        String state = r.str("confirmationState"), resource = r.str("resource");
        if (name.trim().isEmpty() || end < start) throw bad();
        if (state != null && !CONFIRMATION_STATES.contains(state)) throw bad();
        if (resource != null && find(resources, resource) == null) throw bad();
        for (String g : r.all("guests")) if (!users.containsKey(g)) throw bad();
        if (e == null) {
            e = new Event();
            e.id = id("e");
            e.createdById = me.id;
            e.inserted = now();
            events.put(e.id, e);
        }
        e.name = name;
        e.agenda = agenda;
        e.start = start;
        e.end = end;
        e.isAllDay = allDay;
        e.isPrivate = isPrivate;
        e.resourceId = resource;
        Map<String, Guest> guests = new LinkedHashMap<>();
        for (String g : r.all("guests")) guests.put(g, e.guests.containsKey(g) ? e.guests.get(g) : new Guest());
        e.guests = guests;
        Guest mine = guests.get(me.id);
        if (state != null && mine != null && !state.equals(mine.state)) {
            mine.state = state;
            mine.changed = now();
        }
        e.updated = Math.max(now(), e.updated + 1);
        return e;
    }

    private JsonObject fileUpload(Req r, User me) {
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(r.contentType == null ? "" : r.contentType);
        if (!b.find()) throw bad();
        FileRec f = firstFilePart(r.body, b.group(1));
        if (f == null) throw bad();
        f.id = id("f");
        f.secret = hex(8);
        f.createdById = me.id;
        f.inserted = now();
        if (f.isImage()) f.thumb = thumbnail(f.bytes);
        files.put(f.id, f);
        JsonArray a = new JsonArray();
        a.add(attachmentJson(f, r.base));
        return obj("files", a);
    }

    /** The first multipart part that carries a filename, whatever its field name. */
    private static FileRec firstFilePart(byte[] body, String boundary) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (pos >= 0) {
            int start = pos + delim.length - 2;
            if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) return null;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0) return null;
            int next = indexOf(body, delim, headersEnd + 4);
            if (next < 0) return null;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S[^\\r\\n]*)").matcher(headers);
                FileRec f = new FileRec();
                f.name = name.group(1).replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
                f.contentType = type.find() ? type.group(1).trim() : "application/octet-stream";
                f.bytes = Arrays.copyOfRange(body, headersEnd + 4, next);
                return f;
            }
            pos = next + 2;
        }
        return null;
    }

    // ---- lookups ----

    private boolean sees(User me, Conv c) {
        if (c.createdById.equals(me.id) || c.users.contains(me.id)) return true;
        for (String g : c.groups) if (groups.containsKey(g) && groups.get(g).members.contains(me.id)) return true;
        return false;
    }

    private boolean sees(User me, Msg m) {
        return m.convId != null ? sees(me, convs.get(m.convId)) : me.id.equals(m.userA) || me.id.equals(m.userB);
    }

    private static boolean sees(User me, Event e) {
        return e.createdById.equals(me.id) || e.guests.containsKey(me.id);
    }

    private Conv visibleConv(String id, User me) {
        Conv c = convs.get(id);
        if (c == null) throw new ApiError("notFound");
        if (!sees(me, c)) throw new ApiError("accessDenied");
        return c;
    }

    private Event visibleEvent(String id, User me) {
        Event e = events.get(id);
        if (e == null) throw new ApiError("notFound");
        if (!sees(me, e)) throw new ApiError("accessDenied");
        return e;
    }

    /** The other side of a chat: a user of the team other than me. */
    private User partner(String id, User me) {
        User u = users.get(id);
        if (u == null) throw new ApiError("notFound");
        if (u == me) throw bad();
        return u;
    }

    private Todo todo(String id, User me) {
        for (Todo t : todosOf(me)) if (t.id.equals(id)) return t;
        throw new ApiError("notFound");
    }

    private List<Todo> todosOf(User me) {
        return todos.computeIfAbsent(me.id, k -> new ArrayList<>());
    }

    private static String todoName(Req r) {
        String name = r.req("name");
        if (name.trim().isEmpty()) throw bad();
        return name;
    }

    /** yyyy-MM-dd, or null for none ("" or absent). */
    private static String dueDate(Req r) {
        String d = r.str("dueDate");
        if (d == null || d.isEmpty()) return null;
        try {
            return LocalDate.parse(d).toString();
        } catch (DateTimeParseException e) {
            throw bad();
        }
    }

    private List<Msg> chat(String a, String b) {
        List<Msg> thread = chats.get(chatKey(a, b));
        return thread != null ? thread : new ArrayList<>();
    }

    /** The latest message of each of my chats that has one, newest first. */
    private List<Msg> lastOfMyChats(User me) {
        List<Msg> lasts = new ArrayList<>();
        for (List<Msg> thread : chats.values()) {
            Msg last = last(thread);
            if (last != null && sees(me, last)) lasts.add(last);
        }
        lasts.sort(NEWEST_FIRST);
        return lasts;
    }

    private Set<String> laterOf(User me) {
        return later.computeIfAbsent(me.id, k -> new LinkedHashSet<>());
    }

    private static boolean announcementsOnly(Req r) {
        String filter = r.req("filter");
        if (!filter.equals("all") && !filter.equals("announcement")) throw bad();
        return filter.equals("announcement");
    }

    private int readTs(String userId, String threadKey) {
        Integer ts = readMarks.get(userId + "|" + threadKey);
        return ts == null ? 0 : ts;
    }

    private void markRead(String userId, String threadKey, int ts) {
        if (ts > readTs(userId, threadKey)) readMarks.put(userId + "|" + threadKey, ts);
    }

    /** "c:{conversation}" or "u:{other user}", as seen by me. */
    private static String threadKey(Msg m, User me) {
        return m.convId != null ? "c:" + m.convId : "u:" + other(m, me);
    }

    private static String other(Msg m, User me) {
        return me.id.equals(m.userA) ? m.userB : m.userA;
    }

    private static String chatKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static final Comparator<Msg> NEWEST_FIRST =
            Comparator.comparingLong((Msg m) -> -m.ts).thenComparingLong(m -> -m.seqNo);

    private static List<Msg> newestFirst(List<Msg> thread) {
        List<Msg> l = new ArrayList<>(thread);
        Collections.reverse(l);
        return l;
    }

    private static Msg last(List<Msg> thread) {
        return thread.isEmpty() ? null : thread.get(thread.size() - 1);
    }

    private static Named find(List<Named> list, String id) {
        for (Named n : list) if (n.id.equals(id)) return n;
        return null;
    }

    private static int skip(Req r) {
        int skip = r.str("skip") == null ? 0 : r.integer("skip");
        if (skip < 0) throw bad();
        return skip;
    }

    private static int take(Req r) {
        int take = r.integer("take");
        if (take < 0) throw bad();
        return take;
    }

    private static <T> List<T> window(List<T> all, int skip, int take) {
        int from = Math.min(skip, all.size());
        return all.subList(from, (int) Math.min((long) from + take, all.size()));
    }

    /** messages (newest take after skip) and pagination, echoing the take asked for. */
    private JsonObject page(List<Msg> newestFirst, Req r, User me, String base) {
        int skip = skip(r), take = take(r);
        JsonArray a = new JsonArray();
        for (Msg msg : window(newestFirst, skip, take)) a.add(msgJson(msg, me, base));
        return obj("messages", a, "pagination", pagination(newestFirst.size(), skip, take, a.size()));
    }

    private static JsonObject pagination(int count, int skip, int take, int returned) {
        return obj("count", count, "skip", skip, "take", take, "returned", returned);
    }

    // ---- JSON views, computed for the caller ----

    private JsonObject userJson(User u, String base) {
        String photo = base + "avatars/" + u.id + ".png";
        JsonArray memberOf = new JsonArray();
        for (Group g : groups.values()) if (g.members.contains(u.id)) memberOf.add(g.id);
        return obj("id", u.id, "fullName", u.fullName, "jobTitle", u.jobTitle, "email", u.email, "phone", u.phone,
                "photoPrivateUrl", photo, "photoThumbnail150Url", photo, "photoThumbnail1080Url", photo,
                "timezone", u.timezone, "isActive", u.isActive, "isAdmin", u.isAdmin, "isSystemUser", false,
                "groups", memberOf, "inserted", date(u.inserted), "updated", date(u.updated),
                "returnDate", date(u.returnDate), "locationId", u.locationId);
    }

    private JsonObject statusJson(User u) {
        String status = u.lastActivity != null && now() - u.lastActivity <= ONLINE_SECONDS ? "online"
                : u.status != null && u.returnDate != null && u.returnDate > now() ? u.status : "offline";
        return obj("id", u.id, "status", status, "lastActivity", date(u.lastActivity),
                "returnDate", status.equals(u.status) ? date(u.returnDate) : null);
    }

    private JsonObject groupJson(Group g, User me) {
        int all = 0, active = 0, archived = 0;
        for (Conv c : convs.values()) {
            if (!c.groups.contains(g.id)) continue;
            all++;
            if (c.status.equals("active")) active++;
            else archived++;
        }
        return obj("id", g.id, "name", g.name, "createdById", g.createdById, "inserted", date(g.inserted),
                "updated", date(g.updated), "visibility", g.visibility, "status", g.status,
                "isMember", g.members.contains(me.id), "countOfMembers", g.members.size(),
                "countOfConversationsAll", all, "countOfConversationsActive", active,
                "countOfConversationsArchived", archived, "members", strings(g.members));
    }

    private JsonObject convJson(Conv c, User me) {
        return obj("id", c.id, "subject", c.subject, "isAnnouncement", c.isAnnouncement,
                "inLater", laterOf(me).contains("c:" + c.id), "visibleId", c.visibleId, "status", c.status,
                "inserted", date(c.inserted), "updated", date(c.updated),
                "userRecipients", strings(c.users), "groupRecipients", strings(c.groups));
    }

    private JsonObject msgJson(Msg m, User me, String base) {
        JsonArray attachments = new JsonArray();
        for (FileRec f : m.files) attachments.add(attachmentJson(f, base));
        JsonArray kudos = new JsonArray();
        if (!m.likes.isEmpty()) kudos.add(obj("name", "like", "count", m.likes.size(), "users", strings(m.likes)));
        return obj("id", m.id, "content", m.content, "hasHtmlContent", false, "createdById", m.createdById,
                "inserted", date(m.ts), "ts", m.ts, "type", "text", "attachments", attachments,
                "kudos", kudos, "kudosCount", m.likes.size(), "canAddKudos", !m.createdById.equals(me.id));
    }

    private static JsonObject attachmentJson(FileRec f, String base) {
        String name;
        try {
            name = URLEncoder.encode(f.name, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        JsonObject o = obj("id", f.id, "name", f.name, "contentType", f.contentType, "isImage", f.isImage(),
                "isPublic", false, "createdById", f.createdById, "entityId", f.entityId, "size", f.bytes.length,
                "inserted", date(f.inserted), "privateUrl", base + "files/" + f.id + "/" + f.secret + "/" + name);
        if (f.isImage()) o.addProperty("thumbnail150url", base + "thumbs/" + f.id + "/" + f.secret + ".png");
        return o;
    }

    private JsonObject eventJson(Event e, User me) {
        JsonArray guests = new JsonArray();
        for (Map.Entry<String, Guest> g : e.guests.entrySet()) {
            guests.add(obj("id", g.getKey(), "confirmationState", g.getValue().state,
                    "lastConfirmationStateChange", date(g.getValue().changed)));
        }
        return obj("id", e.id, "name", e.name, "agenda", e.agenda, "start", date(e.start), "end", date(e.end),
                "inserted", date(e.inserted), "updated", date(e.updated), "isAllDay", e.isAllDay,
                "isPrivate", e.isPrivate, "isReadonly", !e.createdById.equals(me.id), "isRestricted", false,
                "isRejected", false, "resourceId", e.resourceId, "guests", guests);
    }

    /** A TzListItem for the thread of m, carrying m as its message. */
    private JsonObject threadItem(Msg m, User me, String base) {
        if (m.convId != null) return convItem(convs.get(m.convId), m, me, base);
        return obj("type", "chat", "userId", other(m, me), "message", msgJson(m, me, base));
    }

    private JsonObject convItem(Conv c, Msg m, User me, String base) {
        return obj("type", "conversation", "conversation", convJson(c, me), "message", msgJson(m, me, base));
    }

    private static JsonObject todoJson(Todo t) {
        return obj("id", t.id, "name", t.name, "dueDate", t.dueDate == null ? null : t.dueDate + "T12:00:00+0000",
                "inserted", date(t.inserted), "isDone", t.isDone, "isDeleted", false);
    }

    private static JsonObject unsendJson(Unsend u) {
        return obj("id", u.id, "subject", u.subject, "content", u.content, "inserted", date(u.inserted),
                "userRecipients", strings(u.userRecipients), "groupRecipients", strings(u.groupRecipients),
                "isAnnouncement", u.isAnnouncement);
    }

    private static JsonArray namedJson(List<Named> list) {
        JsonArray a = new JsonArray();
        for (Named n : list) a.add(obj("id", n.id, "name", n.name, "inserted", date(n.inserted)));
        return a;
    }

    // ---- small helpers ----

    /** A JSON object from key/value pairs; null values are left out. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof String ? new JsonPrimitive((String) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : new JsonPrimitive((Boolean) v));
        }
        return o;
    }

    private static JsonArray strings(Collection<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(v);
        return a;
    }

    /** The app's date format, in UTC: yyyy-MM-dd'T'HH:mm:ss+0000. */
    private static String date(Long epochSeconds) {
        if (epochSeconds == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(epochSeconds * 1000));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String id(String prefix) {
        return prefix + (++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static ApiError bad() {
        return new ApiError("invalidArguments");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static int colour(String hex) {
        try {
            return Integer.parseInt(hex.substring(1), 16);
        } catch (RuntimeException e) {
            return 0x888888;
        }
    }

    /** The upload scaled to fit THUMB_SIZE, as PNG; null if the JDK cannot decode it (then the original is served). */
    private static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null) return null;
            double scale = Math.min(1.0, (double) THUMB_SIZE / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", out);
            return out.toByteArray();
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    /** A size x size PNG of one RGB colour. */
    private static byte[] solidPng(int size, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + size * 3];
                for (int x = 0; x < size; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < size; y++) z.write(row);
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});   // 8 bits, RGB, no interlace
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
