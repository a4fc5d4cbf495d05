// Stand-in for the app's REST backend (the real one can't be had here): a small HTTP server on
// 127.0.0.1 with its state in memory, seeded from stubs/backend/seed.json. It serves every
// endpoint of ApiInterface that the app calls, with the codes the app checks. Login codes are
// printed on the console, as the email would carry them.
// Start alone: java ... com.jalteren.stubs.Backend [port]  (8080 by default, 0 for a free one).
package com.jalteren.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

public class Backend {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final List<String> BLOOD_GROUPS = List.of("A", "B", "AB", "O");

    private final HttpServer server;
    private final Random random = new Random();

    // state
    public final JsonObject patient;
    public final JsonArray members;
    public final JsonArray tags;
    public final JsonArray specialities;
    public final JsonArray thirdPartyTypes;
    public final JsonArray files;
    public final JsonArray notifications;
    public final JsonArray doctors = new JsonArray();
    public final JsonArray journal = new JsonArray();
    public final Set<String> linkMembers = new HashSet<>();
    public final Set<String> tokens = new HashSet<>();
    public final Set<String> deviceTokens = new HashSet<>();
    public final Map<String, byte[]> contents = new HashMap<>();
    public final Map<String, JsonObject> medInfo = new HashMap<>();
    public final Map<String, JsonArray> contacts = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    private int nextId = 1000;

    public Backend(int port) throws IOException {
        JsonObject seed;
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/backend/seed.json"))) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        patient = seed.getAsJsonObject("patient");
        members = seed.getAsJsonArray("members");
        tags = seed.getAsJsonArray("tags");
        specialities = seed.getAsJsonArray("specialities");
        thirdPartyTypes = seed.getAsJsonArray("third_party_payment_types");
        notifications = seed.getAsJsonArray("notifications");
        files = seed.getAsJsonArray("files");
        for (JsonElement e : files) {
            JsonObject file = e.getAsJsonObject();
            contents.put(file.get("slug").getAsString(), Base64.getDecoder().decode(file.remove("content").getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("link_members"))
            linkMembers.add(e.getAsString());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
        System.out.println("Backend stand-in on " + backend.url());
    }

    private static class Reply {
        final int code;
        final byte[] body;
        final String type;

        Reply(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private static Reply json(int code, Object body) {
        String text = body instanceof JsonElement ? body.toString() : new Gson().toJson(body);
        return new Reply(code, text.getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static Reply errors(int code, String... messages) {
        JsonObject body = new JsonObject();
        body.add("errors", new Gson().toJsonTree(messages));
        return json(code, body);
    }

    private static Reply fieldErrors(String field, String message) {
        JsonObject errors = new JsonObject();
        errors.add(field, new Gson().toJsonTree(new String[]{message}));
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return json(400, body);
    }

    private static Reply errorMessage(int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error_message", message);
        return json(code, body);
    }

    private static JsonObject results(JsonArray list) {
        JsonObject body = new JsonObject();
        body.add("results", list);
        return body;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String query = exchange.getRequestURI().getQuery();
            JsonObject body = null;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonElement parsed = new JsonParser().parse(reader);
                if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
            } catch (Exception ignored) {
            }
            reply = route(exchange.getRequestMethod(), path, query, body,
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            e.printStackTrace();
            reply = errors(500, String.valueOf(e));
        }
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.code, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.code, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /** The captured segments where path matches pattern ("*" stands for one segment), or null. */
    private static String[] match(String pattern, String path) {
        String[] p = pattern.split("/");
        String[] s = path.split("/");
        if (p.length != s.length) return null;
        List<String> captured = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) captured.add(s[i]);
            else if (!p[i].equals(s[i])) return null;
        }
        return captured.toArray(new String[0]);
    }

    private Reply route(String method, String path, String query, JsonObject body, String auth) {
        String[] m;
        if (method.equals("POST") && path.equals("patients/send-login-code")) return sendLoginCode(body);
        if (method.equals("POST") && path.equals("patients/login-with-code")) return loginWithCode(body);
        if (auth == null || !auth.startsWith("Token ") || !tokens.contains(auth.substring(6)))
            return errors(401, "Authentication credentials were not provided.");
        String self = patient.get("slug").getAsString();
        // patients/me/files/{id} reaches any file of the family, as the family-files list does
        boolean anyOwner = path.startsWith("patients/me/files/");
        path = path.replaceFirst("^patients/me/(files|med-info)", "patients/me/family-members/" + self + "/$1");

        if (method.equals("PUT") && path.equals("patients/me/actions/sign_license")) {
            patient.addProperty("signed", body != null && body.has("signed") && body.get("signed").getAsBoolean());
            return json(200, body);
        }
        if (method.equals("POST") && path.equals("patients/logout")) {
            tokens.remove(auth.substring(6));
            return new Reply(204, new byte[0], null);
        }
        if (method.equals("GET") && path.equals("patients/me")) return json(200, member(self));
        if (method.equals("GET") && path.equals("patients/me/family-members")) return json(200, members);
        if (method.equals("GET") && path.equals("tags")) return json(200, results(tags));
        if (method.equals("GET") && path.equals("specialities")) return json(200, results(specialities));
        if (method.equals("GET") && path.equals("third-party-payment-types")) return json(200, thirdPartyTypes);
        if (method.equals("GET") && path.equals("patients/me/family-files")) return json(200, results(filesOf(null)));
        if ((m = match("patients/me/family-members/*/files", path)) != null) {
            if (member(m[0]) == null) return errors(404, "Not found.");
            if (method.equals("GET")) return json(200, results(filesOf(m[0])));
            if (method.equals("POST")) return upload(m[0], body);
        }
        if ((m = match("patients/me/family-members/*/files/*", path)) != null) {
            JsonObject file = file(m[1]);
            if (file == null || !anyOwner && !file.get("owner__slug").getAsString().equals(m[0])) return errors(404, "Not found.");
            if (method.equals("GET")) return json(200, file);
            if (method.equals("PATCH")) return editFile(file, body);
            if (method.equals("DELETE")) return deleteFile(file);
        }
        if (method.equals("GET") && (m = match("files/*", path)) != null) {
            JsonObject file = file(m[0]);
            if (file == null) return errors(404, "Not found.");
            return new Reply(200, contents.get(m[0]), file.get("content_type").getAsString());
        }
        if (method.equals("POST") && path.equals("patients/me/file-shares")) return share(body);
        if (method.equals("GET") && path.equals("patients/me/notifications")) {
            JsonObject reply = results(notifications);
            reply.addProperty("unread", unread());
            return json(200, reply);
        }
        if (method.equals("PATCH") && (m = match("patients/me/notifications/*", path)) != null) {
            for (JsonElement e : notifications)
                if (e.getAsJsonObject().get("id").getAsString().equals(m[0])) {
                    e.getAsJsonObject().addProperty("read", true);
                    return json(200, e);
                }
            return errors(404, "Not found.");
        }
        if ((m = match("patients/me/family-members/*/med-info", path)) != null) return medInfo(method, m[0], body);
        if ((m = match("patients/me/family-members/*/contacts", path)) != null) {
            JsonArray list = contacts.computeIfAbsent(m[0], k -> new JsonArray());
            if (method.equals("GET")) return json(200, list);
            if (method.equals("POST")) {
                JsonObject contact = new JsonObject();
                contact.addProperty("slug", "contact-" + nextId++);
                Reply invalid = setContact(contact, body);
                if (invalid != null) return invalid;
                list.add(contact);
                return json(201, contact);
            }
        }
        if (method.equals("PATCH") && (m = match("patients/*/contacts/*", path)) != null) {
            for (JsonElement e : contacts.getOrDefault(m[0], new JsonArray()))
                if (e.getAsJsonObject().get("slug").getAsString().equals(m[1])) {
                    Reply invalid = setContact(e.getAsJsonObject(), body);
                    return invalid != null ? invalid : json(200, e);
                }
            return errors(404, "Not found.");
        }
        if (path.equals("patients/me/favorite-doctors")) {
            if (method.equals("GET")) return json(200, results(doctors));
            if (method.equals("POST")) {
                JsonObject doctor = new JsonObject();
                doctor.addProperty("slug", "doctor-" + nextId++);
                Reply invalid = setDoctor(doctor, body);
                if (invalid != null) return invalid;
                doctors.add(doctor);
                return json(201, doctor);
            }
        }
        if ((m = match("patients/me/favorite-doctors/*", path)) != null) {
            for (int i = 0; i < doctors.size(); i++) {
                JsonObject doctor = doctors.get(i).getAsJsonObject();
                if (!doctor.get("slug").getAsString().equals(m[0])) continue;
                if (method.equals("DELETE")) {
                    doctors.remove(i);
                    return new Reply(204, new byte[0], null);
                }
                if (method.equals("PATCH")) {
                    Reply invalid = setDoctor(doctor, body);
                    return invalid != null ? invalid : json(200, doctor);
                }
            }
            return errors(404, "Not found.");
        }
        if (method.equals("GET") && path.equals("aptc-link")) {
            String member = query == null ? null : query.replaceFirst("^.*member=([^&]*).*$", "$1");
            if (member == null || !linkMembers.contains(member))
                return errorMessage(403, "The partner service doesn't cover this member.");
            JsonObject link = new JsonObject();
            link.addProperty("location", url() + "partner/" + member);
            return json(200, link);
        }
        if (method.equals("POST") && path.equals("patients/me/devices/gcm-fcm")) {
            deviceTokens.add(body.get("registration_id").getAsString());
            return json(201, body);
        }
        if (method.equals("GET") && path.equals("patients/me/activity")) return json(200, results(journal));
        if (method.equals("PUT") && path.equals("patients/me/language")) {
            patient.addProperty("language", body.get("language").getAsString());
            return json(200, body);
        }
        return errors(404, "Not found.");
    }

    private Reply sendLoginCode(JsonObject body) {
        String login = body == null || !body.has("login") ? "" : body.get("login").getAsString();
        if (!login.equalsIgnoreCase(patient.get("email").getAsString()))
            return errors(404, "No patient with this email.");
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        codes.put(login.toLowerCase(Locale.US), code);
        System.out.println("Login code for " + login + ": " + code);
        return json(200, new JsonObject());
    }

    private Reply loginWithCode(JsonObject body) {
        String login = body == null || !body.has("login") ? "" : body.get("login").getAsString().toLowerCase(Locale.US);
        String code = body == null || !body.has("code") ? "" : body.get("code").getAsString();
        if (code.isEmpty()) return errors(400, "The code is required.");
        if (!code.equals(codes.get(login))) return errors(400, "Invalid code.");
        codes.remove(login);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("name", member(patient.get("slug").getAsString()).get("full_name").getAsString());
        reply.add("slug", patient.get("slug"));
        reply.add("signed", patient.get("signed"));
        reply.add("language", patient.get("language"));
        reply.addProperty("unread_messages", unread());
        return json(200, reply);
    }

    private int unread() {
        int unread = 0;
        for (JsonElement e : notifications)
            if (!e.getAsJsonObject().get("read").getAsBoolean()) unread++;
        return unread;
    }

    private JsonObject member(String slug) {
        for (JsonElement e : members)
            if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject file(String slug) {
        for (JsonElement e : files)
            if (e.getAsJsonObject().get("slug").getAsString().equals(slug)) return e.getAsJsonObject();
        return null;
    }

    private JsonArray filesOf(String owner) {
        JsonArray list = new JsonArray();
        for (JsonElement e : files)
            if (owner == null || e.getAsJsonObject().get("owner__slug").getAsString().equals(owner)) list.add(e);
        return list;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private void log(JsonObject file, String action) {
        JsonObject entry = new JsonObject();
        entry.add("file__title", file.get("title"));
        entry.addProperty("timestamp", now());
        entry.add("file_owner__display_name", file.get("owner_name"));
        entry.addProperty("action", action);
        entry.add("acted_by__display_name", member(patient.get("slug").getAsString()).get("full_name"));
        journal.add(entry);
    }

    private Reply upload(String owner, JsonObject body) {
        String data = body == null || !body.has("file") ? "" : body.get("file").getAsString();
        int comma = data.indexOf(";base64,");
        if (!data.startsWith("data:") || comma < 0) return errors(400, "The file is required.");
        if (!body.has("title") || body.get("title").getAsString().trim().isEmpty()) return errors(400, "The title is required.");
        if (!body.has("tag")) return errors(400, "The tag is required.");
        String type = data.substring(5, comma);
        String ext = type.substring(type.indexOf('/') + 1).toLowerCase(Locale.US);
        if (type.startsWith("document/"))
            type = ext.equals("pdf") ? "application/pdf" : ext.equals("png") ? "image/png"
                    : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg" : ext.equals("txt") ? "text/plain"
                    : "application/octet-stream";
        JsonObject file = new JsonObject();
        String slug = "file-" + nextId++;
        file.addProperty("slug", slug);
        file.add("title", body.get("title"));
        file.add("description", body.has("description") ? body.get("description") : null);
        file.addProperty("tag", body.get("tag").getAsString());
        file.addProperty("created_at", now());
        file.addProperty("source", "USER");
        file.add("owner_name", member(owner).get("full_name"));
        file.add("owner_role", member(owner).get("family_member_type"));
        file.addProperty("owner__slug", owner);
        file.addProperty("content_type", type);
        file.add("description_history", new JsonArray());
        contents.put(slug, Base64.getDecoder().decode(data.substring(comma + 8)));
        files.add(file);
        log(file, "added");
        return json(201, file);
    }

    private Reply editFile(JsonObject file, JsonObject body) {
        if (body.has("title") && body.get("title").getAsString().trim().isEmpty()) return errors(400, "The title is required.");
        if (body.has("description") && !body.get("description").equals(file.get("description"))) {
            JsonObject old = new JsonObject();
            old.add("old_description", file.get("description"));
            old.addProperty("date_change", now());
            file.getAsJsonArray("description_history").add(old);
            file.add("description", body.get("description"));
        }
        if (body.has("title")) file.add("title", body.get("title"));
        if (body.has("tag")) file.addProperty("tag", body.get("tag").getAsString());
        return json(200, file);
    }

    private Reply deleteFile(JsonObject file) {
        if (!file.get("source").getAsString().equals("USER"))
            return errorMessage(403, "Only files you added can be deleted.");
        files.remove(file);
        contents.remove(file.get("slug").getAsString());
        log(file, "deleted");
        return new Reply(204, new byte[0], null);
    }

    private Reply share(JsonObject body) {
        if (body == null || !body.has("email") || !EMAIL.matcher(body.get("email").getAsString()).matches())
            return errors(400, "Enter a valid email address.");
        if (!body.has("files") || body.getAsJsonArray("files").size() == 0) return errors(400, "No file to share.");
        List<JsonObject> shared = new ArrayList<>();
        for (JsonElement slug : body.getAsJsonArray("files")) {
            JsonObject file = file(slug.getAsString());
            if (file == null) return errors(400, "Unknown file " + slug.getAsString() + ".");
            shared.add(file);
        }
        for (JsonObject file : shared)
            log(file, "shared with " + body.get("email").getAsString());
        return json(201, body);
    }

    private Reply medInfo(String method, String slug, JsonObject body) {
        if (member(slug) == null) return errors(404, "Not found.");
        JsonObject record = medInfo.get(slug);
        if (method.equals("GET")) return record == null ? errors(404, "Not found.") : json(200, record);
        if (method.equals("PUT") || method.equals("PATCH")) {
            if (method.equals("PATCH") && record == null) return errors(404, "Not found.");
            JsonObject next = method.equals("PUT") || record == null ? new JsonObject() : record.deepCopy();
            if (body != null)
                for (String key : new String[]{"blood_group", "blood_rhesus", "chronic_diseases", "allergy", "medical_problems"})
                    if (body.has(key)) next.add(key, body.get(key));
            if (next.has("blood_group") && !next.get("blood_group").isJsonNull()
                    && !BLOOD_GROUPS.contains(next.get("blood_group").getAsString()))
                return fieldErrors("blood_group", "Not a valid blood group.");
            if (next.has("blood_rhesus") && !next.get("blood_rhesus").isJsonNull()
                    && !List.of("+", "-").contains(next.get("blood_rhesus").getAsString()))
                return fieldErrors("blood_rhesus", "The rhesus is + or -.");
            medInfo.put(slug, next);
            return json(method.equals("PUT") ? 201 : 200, next);
        }
        return errors(405, "Method not allowed.");
    }

    private static Reply setContact(JsonObject contact, JsonObject body) {
        for (String key : new String[]{"full_name", "phone"}) {
            if (body == null || !body.has(key) || body.get(key).getAsString().trim().isEmpty())
                return fieldErrors(key, "This field is required.");
            contact.add(key, body.get(key));
        }
        return null;
    }

    private Reply setDoctor(JsonObject doctor, JsonObject body) {
        if (body == null) return errors(400, "No data.");
        if (!body.has("email") || !EMAIL.matcher(body.get("email").getAsString()).matches())
            return fieldErrors("email", "Enter a valid email address.");
        if (!body.has("last_name") || body.get("last_name").getAsString().isEmpty())
            return fieldErrors("last_name", "This field is required.");
        boolean known = false;
        for (JsonElement e : specialities)
            known |= body.has("speciality") && e.getAsJsonObject().get("id").getAsInt() == body.get("speciality").getAsInt();
        if (!known) return fieldErrors("speciality", "Not a valid speciality.");
        for (String key : new String[]{"first_name", "last_name", "email", "phone", "speciality"})
            if (body.has(key)) doctor.add(key, body.get(key));
        return null;
    }
}
