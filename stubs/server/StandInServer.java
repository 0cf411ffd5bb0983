// Stand-in for the app's own backend, which cannot be had: a small HTTP server on the JDK's built-in
// com.sun.net.httpserver. Every answer comes from seed.json (next to this file) or from what the app
// sent: seed.json holds the collections (users with the md5 of their passwords, as the app sends
// them; works, topics, ...) and a table of routes from method + path pattern to what to read or
// write; writes stay in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private final JsonObject seed;
    private final JsonObject db;
    /** token -> {uid, refresh (true for a refresh token), expires (ms)} */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** This server's address; the files it serves (the seed's placeholder CDN host) are handed out under it. */
    private String base;

    private StandInServer(JsonObject seed) {
        this.seed = seed;
        this.db = seed.getAsJsonObject("collections").deepCopy();
    }

    /** Starts a server on a free loopback port with seed.json; returns its base URL. */
    public static String start() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            StandInServer server = new StandInServer(seed);
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", server::handle);
            server.base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            http.start();
            return server.base;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        // A file of the seed's "files" (downloads: archives, filters, updates) is served as its text
        // (or as the bytes its "base64" holds);
        // a file the app uploaded, by its key, as the bytes it sent;
        // any path under images/ (the seed's image host, handed out as this address) as the seed's one placeholder image.
        String filePath = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
        JsonObject file = find("files", "path", filePath);
        if (file == null) file = find("uploads", "save-key", filePath);
        if (file != null || filePath.startsWith("images/")) {
            byte[] bytes = file != null ? (file.has("base64") ? Base64.getDecoder().decode(string(file, "base64")) : string(file, "text").getBytes(StandardCharsets.UTF_8)) : Base64.getDecoder().decode(string(seed.getAsJsonObject("images"), "png"));
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
            return;
        }
        JsonObject answer;
        try {
            answer = answer(exchange);
        } catch (RuntimeException e) {
            answer = result("error");
            answer.addProperty("msg", e.toString());
        }
        byte[] bytes = new Gson().toJson(answer).replace("https://cdn.app.example/", base).replace(string(seed.getAsJsonObject("images"), "host"), base + "images/").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().replaceFirst("^/(v1/)?", "");
        JsonObject params = new JsonObject();
        readForm(exchange.getRequestURI().getRawQuery(), params);
        readBody(exchange, params);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        JsonObject token = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (token != null && token.get("expires").getAsLong() < System.currentTimeMillis()) {
            return result("tokenExpired");
        }
        String me = token == null || token.get("refresh").getAsBoolean() ? null : token.get("uid").getAsString();
        for (JsonElement element : seed.getAsJsonArray("routes")) {
            JsonObject route = element.getAsJsonObject();
            Map<String, String> vars = match(route, exchange.getRequestMethod(), path);
            if (vars != null) return run(route, vars, params, me, token);
        }
        JsonObject unknown = result("unknownPath");
        unknown.addProperty("msg", unknown.get("msg").getAsString() + " " + exchange.getRequestMethod() + " " + path);
        return unknown;
    }

    /** The path variables of a route that matches, or null. */
    private static Map<String, String> match(JsonObject route, String method, String path) {
        if (!route.get("method").getAsString().equals(method)) return null;
        String pattern = route.get("path").getAsString();
        Matcher m = Pattern.compile(pattern.replaceAll("\\{(\\w+)}", "(?<$1>[^/]+)")).matcher(path);
        if (!m.matches()) return null;
        Map<String, String> vars = new HashMap<>();
        Matcher names = Pattern.compile("\\{(\\w+)}").matcher(pattern);
        while (names.find()) vars.put(names.group(1), m.group(names.group(1)));
        return vars;
    }

    private JsonObject run(JsonObject route, Map<String, String> vars, JsonObject params, String me, JsonObject token) {
        // "answer": the kind of answer (seed "answers") a route gives when it succeeds, "ok" if not given.
        JsonObject result = result(route.has("answer") ? route.get("answer").getAsString() : "ok");
        // "codeFrom": {collection, field}: a code the app sends under that field must be one the
        // server issued into that collection (e.g. an SMS code), else the answer "codeWrong".
        JsonObject codeFrom = route.getAsJsonObject("codeFrom");
        if (codeFrom != null && params.has(codeFrom.get("field").getAsString())
                && find(codeFrom.get("collection").getAsString(), codeFrom.get("field").getAsString(), string(params, codeFrom.get("field").getAsString())) == null) {
            return result("codeWrong");
        }
        String account = route.has("account") ? route.get("account").getAsString() : "";
        if (account.equals("login") || account.equals("register") || account.equals("authorization")) {
            // "by": {field: param}: the user is found by that field (a platform account by its puid, kept under its
            // platform's field), else by mobile; one not found is made (from what the app sent, the route's "rename"
            // and "set", and the seed's newUser) by register and authorization, and answered as new (isNew 1). A user found
            // by "by" is signed in without a password (a platform sign-in sends none); one found by mobile must send its own.
            JsonObject by = route.getAsJsonObject("by");
            String byField = by == null ? "mobile" : by.keySet().iterator().next();
            JsonObject user = find("users", field(byField, params), string(params, by == null ? "mobile" : by.get(byField).getAsString()));
            String password = string(params, "password");
            boolean isNew = !account.equals("login") && user == null;
            if (isNew) {
                user = params.deepCopy();
                write(route, params, user);
                user.addProperty("uid", UUID.randomUUID().toString());
                // what a new account starts with; a "{field}" in a text value is that field of the user (wid W{uid})
                for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("newUser").entrySet()) {
                    if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) user.addProperty(e.getKey(), field(e.getValue().getAsString(), user));
                    else user.add(e.getKey(), e.getValue());
                }
                db.getAsJsonArray("users").add(user);
            } else if (user == null || by == null && !password.equals(string(user, "password"))) {
                return result("loginFailed");
            }
            JsonObject data = issue(string(user, "uid"));
            if (isNew) data.addProperty("isNew", 1);
            for (Map.Entry<String, JsonElement> e : user.entrySet()) if (!e.getKey().equals("password")) data.add(e.getKey(), e.getValue());
            result.add("data", data);
            return result;
        }
        if (account.equals("guest")) {
            result.add("data", issue(""));
            return result;
        }
        if (account.equals("refresh")) {
            if (token == null || !token.get("refresh").getAsBoolean()) return result("loginFailed");
            result.add("data", issue(token.get("uid").getAsString()));
            return result;
        }
        if (route.has("needsLogin") && (me == null || me.isEmpty())) return result("notLoggedIn");
        JsonObject record = params.deepCopy();
        for (Map.Entry<String, String> v : vars.entrySet()) record.addProperty(v.getKey(), v.getValue());
        if (me != null) record.addProperty("me", me);
        // "named": {param, field}: the app names records by that field, in a JSON array under param.
        JsonObject named = route.getAsJsonObject("named");
        String param = named == null ? "" : named.get("param").getAsString();
        JsonArray names = params.has(param) ? JsonParser.parseString(string(params, param)).getAsJsonArray() : new JsonArray();
        if (route.has("add")) {
            remove(route.get("add").getAsString(), route, record);
            record.addProperty("createAt", String.valueOf(System.currentTimeMillis()));
            if (!record.has("postTime")) record.addProperty("postTime", String.valueOf(System.currentTimeMillis() / 1000));
            if (route.has("newId")) record.addProperty(route.get("newId").getAsString(), UUID.randomUUID().toString());
            copy(route, record);
            // "split": field -> list field: the addresses the app sent joined by commas under that field (a sticker's
            // photos under purl) become the list; the field keeps the first (the picture its card shows).
            for (Map.Entry<String, JsonElement> s : route.has("split") ? route.getAsJsonObject("split").entrySet() : new JsonObject().entrySet()) {
                record.add(s.getValue().getAsString(), new Gson().toJsonTree(string(record, s.getKey()).split(",")));
                record.addProperty(s.getKey(), string(record, s.getKey()).split(",")[0]);
            }
            // "newCode": a fresh random code of "digits" digits under that field, written to the log
            // (where a tester reads the SMS that a real server would send).
            if (route.has("newCode")) {
                int digits = route.get("digits").getAsInt();
                record.addProperty(route.get("newCode").getAsString(), String.format("%0" + digits + "d", new java.security.SecureRandom().nextInt((int) Math.pow(10, digits))));
                System.out.println("stand-in " + route.get("path").getAsString() + ": " + record);
            }
            JsonObject author = route.has("author") ? find("users", "uid", me) : null;
            for (String field : new String[]{"uid", "nickName", "uAvatar"}) if (author != null) record.add(field, author.get(field));
            // "pick" on the record itself (e.g. the id of the topic a work names)
            if (route.has("pick")) record = shape(route, record, me);
            if (named == null) collection(route.get("add").getAsString()).add(record);
            // "also": collection -> {field: param}: a copy goes there too, under that field what the app sent as param,
            // when it sent it (a fork's release among the original's forks); or, given "fields", an entry of that shape
            // instead of a copy (an action on the actor's timeline, see entry).
            for (Map.Entry<String, JsonElement> a : route.has("also") ? route.getAsJsonObject("also").entrySet() : new JsonObject().entrySet()) {
                if (a.getValue().getAsJsonObject().has("fields")) {
                    collection(a.getKey()).add(entry(a.getValue().getAsJsonObject(), record));
                    continue;
                }
                Map.Entry<String, JsonElement> f = a.getValue().getAsJsonObject().entrySet().iterator().next();
                if (string(record, f.getValue().getAsString()).isEmpty()) continue;
                JsonObject copy = record.deepCopy();
                copy.add(f.getKey(), record.get(f.getValue().getAsString()));
                collection(a.getKey()).add(copy);
            }
            // an add makes a record for each named one (e.g. following all recommended users at once), each with its own
            // "newId"; "ids": those ids are answered as a list under that field of data (the csIds of the images collected)
            JsonArray ids = new JsonArray();
            for (JsonElement id : names) {
                JsonObject one = record.deepCopy();
                one.add(named.get("field").getAsString(), id);
                if (route.has("newId")) one.addProperty(route.get("newId").getAsString(), UUID.randomUUID().toString());
                copy(route, one);
                remove(route.get("add").getAsString(), route, one);
                collection(route.get("add").getAsString()).add(one);
                if (route.has("ids")) ids.add(one.get(route.get("newId").getAsString()));
            }
            if (route.has("ids")) result.add("data", wrap(route.get("ids").getAsString(), ids));
        }
        if (route.has("update")) {
            // The caller's own record: params merged in (only those named in "rename", under the
            // new name, if it is given), once those named in "check" agree with it.
            // "by": the record whose field agrees with the named parameter (e.g. the mobile of a
            // password reset), instead of the caller's own.
            JsonObject by = route.getAsJsonObject("by");
            String byField = by == null ? "uid" : by.keySet().iterator().next();
            JsonObject target = find(route.get("update").getAsString(), byField, by == null ? me : string(params, by.get(byField).getAsString()));
            if (target == null) return result("error");
            JsonObject check = route.getAsJsonObject("check");
            for (Map.Entry<String, JsonElement> c : check == null ? new JsonObject().entrySet() : check.entrySet()) {
                if (!string(params, c.getKey()).equals(string(target, c.getValue().getAsString()))) return result("checkFailed");
            }
            write(route, params, target);
        }
        if (route.has("remove")) {
            // Each "named" record lends the keys the app did not send (e.g. un-collecting a sticker by the
            // id of a collection record of it removes the caller's own record of that sticker).
            for (JsonElement id : names) {
                JsonObject other = find(route.get("remove").getAsString(), named.get("field").getAsString(), id.getAsString());
                if (other == null) continue;
                JsonObject keyed = record.deepCopy();
                for (JsonElement key : route.getAsJsonArray("keys")) if (!keyed.has(key.getAsString())) keyed.add(key.getAsString(), other.get(key.getAsString()));
                remove(route.get("remove").getAsString(), route, keyed);
            }
            remove(route.get("remove").getAsString(), route, record);
            // "also": collection -> {}: the records there that agree on the keys go too, as an add's "also" puts copies
            // there (a fork, deleted as a comment of the work it forks).
            for (String other : route.has("also") ? route.getAsJsonObject("also").keySet() : new JsonObject().keySet()) remove(other, route, record);
        }
        if (route.has("read") || route.has("rows")) {
            JsonArray list = new JsonArray();
            // "rows": the items are the JSON array the app sent under that parameter, not a collection.
            JsonArray items = route.has("rows") ? JsonParser.parseString(string(params, route.get("rows").getAsString())).getAsJsonArray() : collection(route.get("read").getAsString());
            for (JsonElement e : items) {
                if (matches(e.getAsJsonObject(), route.getAsJsonObject("where"), record, true)
                        && matches(e.getAsJsonObject(), route.getAsJsonObject("whereNot"), record, false)
                        && contains(e.getAsJsonObject(), route.getAsJsonObject("like"), record)
                        && among(e.getAsJsonObject(), route.getAsJsonObject("among"), me)) list.add(shape(route, e.getAsJsonObject(), me));
            }
            // "newest": field: the items by that time (in seconds), the newest first; of one time, the one added last first.
            if (route.has("newest")) {
                List<JsonElement> sorted = new ArrayList<>();
                for (JsonElement e : list) sorted.add(0, e);
                sorted.sort(Comparator.comparingLong((JsonElement e) -> Long.parseLong(string(e.getAsJsonObject(), route.get("newest").getAsString()))).reversed());
                list = new JsonArray();
                for (JsonElement e : sorted) list.add(e);
            }
            if (route.has("exists")) {
                // "exists": only whether anything matched, "1" or "0" under that field.
                JsonObject data = new JsonObject();
                data.addProperty(route.get("exists").getAsString(), list.size() > 0 ? "1" : "0");
                result.add("data", data);
            } else if (route.has("single")) {
                if (list.size() == 0 && route.has("required")) return result(route.get("required").getAsString());
                // "wrap": the record under that field (e.g. the switch list of push/switchList).
                result.add("data", list.size() == 0 ? null : route.has("wrap") ? wrap(route.get("wrap").getAsString(), list.get(0)) : list.get(0));
            } else {
                int count = params.has("count") ? Integer.parseInt(string(params, "count")) : list.size();
                int index = params.has("index") ? Integer.parseInt(string(params, "index")) : 1;
                JsonArray page = new JsonArray();
                for (int i = Math.max(0, (index - 1) * count); i < Math.min(list.size(), index * count); i++) page.add(list.get(i));
                // "inData": the page itself is the data (screens that read data as the list).
                if (route.has("inData")) result.add("data", page);
                else if (!route.has("wrap")) result.add("dataList", page);
                else result.add("data", wrap(route.get("wrap").getAsString(), page));
                // attach: field of the wrapped data -> {collection, key, var}: the record whose key
                // equals that path variable or parameter (e.g. the user a page of stickers belongs to).
                JsonObject attach = route.has("attach") ? route.getAsJsonObject("attach") : new JsonObject();
                for (Map.Entry<String, JsonElement> a : attach.entrySet()) {
                    JsonObject rule = a.getValue().getAsJsonObject();
                    JsonObject other = find(rule.get("collection").getAsString(), rule.get("key").getAsString(), string(record, rule.get("var").getAsString()));
                    if (other != null) result.getAsJsonObject("data").add(a.getKey(), shape(new JsonObject(), other, me));
                }
            }
        }
        return result;
    }

    /**
     * The params merged into the record (only those named in "rename", under the new name, if it is given), then
     * "set": field -> value, the route's own values (a bound account's flag; null drops the field).
     */
    private void write(JsonObject route, JsonObject params, JsonObject target) {
        JsonObject rename = route.getAsJsonObject("rename"), set = route.getAsJsonObject("set");
        for (Map.Entry<String, JsonElement> e : params.entrySet()) {
            if (rename == null) target.add(e.getKey(), e.getValue());
            else if (rename.has(e.getKey())) target.add(field(rename.get(e.getKey()).getAsString(), params), e.getValue());
        }
        for (Map.Entry<String, JsonElement> e : set == null ? new JsonObject().entrySet() : set.entrySet()) {
            if (e.getValue().isJsonNull()) target.remove(field(e.getKey(), params));
            else target.add(field(e.getKey(), params), e.getValue());
        }
    }

    /** A field name (or a new user's text value) with each "{param}" in it as the seed's "names" call the value the app sent (pid 2: isBind{pid} is isBindQq), else as that value. */
    private String field(String name, JsonObject params) {
        JsonObject names = seed.has("names") ? seed.getAsJsonObject("names") : new JsonObject();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(name);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String value = string(params, m.group(1));
            JsonObject table = names.getAsJsonObject(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(table != null && table.has(value) ? table.get(value).getAsString() : value));
        }
        return m.appendTail(out).toString();
    }

    /**
     * An entry made from the record by an "also" rule: under each of "fields" the record's field it names ("me": the
     * caller), under each of "counts" the size of the record's list it names, as text (a sticker post's pictures),
     * under each of "fixed" that value, a fresh id under "newId", and under each of "lists" a list of entries
     * shaped by its own rule: one from the record of the collection "from" whose "field" equals the record's "key" (the
     * user followed), or else one from the record itself.
     */
    private JsonObject entry(JsonObject rule, JsonObject record) {
        JsonObject out = rule.has("fixed") ? rule.getAsJsonObject("fixed").deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> f : rule.getAsJsonObject("fields").entrySet()) out.add(f.getKey(), record.get(f.getValue().getAsString()));
        for (Map.Entry<String, JsonElement> c : rule.has("counts") ? rule.getAsJsonObject("counts").entrySet() : new JsonObject().entrySet()) out.addProperty(c.getKey(), String.valueOf(record.getAsJsonArray(c.getValue().getAsString()).size()));
        if (rule.has("newId")) out.addProperty(rule.get("newId").getAsString(), UUID.randomUUID().toString());
        for (Map.Entry<String, JsonElement> l : rule.has("lists") ? rule.getAsJsonObject("lists").entrySet() : new JsonObject().entrySet()) {
            JsonObject sub = l.getValue().getAsJsonObject();
            JsonArray list = new JsonArray();
            if (sub.has("from")) {
                JsonObject other = find(sub.get("from").getAsString(), sub.get("field").getAsString(), string(record, sub.get("key").getAsString()));
                if (other != null) list.add(entry(sub, other));
            } else {
                list.add(entry(sub, record));
            }
            out.add(l.getKey(), list);
        }
        return out;
    }

    /** "copy": field -> fields that keep its value too (a work's picture as its image and thumb, as a server makes them; a collected sticker's picture as its thumb). */
    private static void copy(JsonObject route, JsonObject record) {
        for (Map.Entry<String, JsonElement> c : route.has("copy") ? route.getAsJsonObject("copy").entrySet() : new JsonObject().entrySet()) {
            for (JsonElement to : c.getValue().getAsJsonArray()) record.add(to.getAsString(), record.get(c.getKey()));
        }
    }

    /** Removes the records of the collection that agree with the record on the route's keys. */
    private void remove(String name, JsonObject route, JsonObject record) {
        JsonArray keys = route.getAsJsonArray("keys");
        if (keys == null) return;
        JsonArray list = collection(name);
        for (int i = list.size() - 1; i >= 0; i--) {
            boolean same = true;
            for (JsonElement key : keys) same &= string(record, key.getAsString()).equals(string(list.get(i).getAsJsonObject(), key.getAsString()));
            if (same) list.remove(i);
        }
    }

    /** where: field -> name of a path variable or parameter (or "me"), all of which must agree (whereNot, same false: differ, e.g. all users but the caller). */
    private static boolean matches(JsonObject item, JsonObject where, JsonObject record, boolean same) {
        if (where == null) return true;
        for (Map.Entry<String, JsonElement> w : where.entrySet()) {
            if (string(item, w.getKey()).equals(string(record, w.getValue().getAsString())) != same) return false;
        }
        return true;
    }

    /** among: {field, from, key}: only items whose field equals the key of a record of "from" the caller made (e.g. works of the users one follows). */
    private boolean among(JsonObject item, JsonObject among, String me) {
        if (among == null) return true;
        for (JsonElement e : collection(among.get("from").getAsString())) {
            JsonObject r = e.getAsJsonObject();
            if (string(r, "me").equals(me == null ? "" : me) && string(r, among.get("key").getAsString()).equals(string(item, among.get("field").getAsString()))) return true;
        }
        return false;
    }

    /** like: field -> parameter; the field holds the parameter's text (any case); an empty parameter matches all. */
    private static boolean contains(JsonObject item, JsonObject like, JsonObject record) {
        if (like == null) return true;
        for (Map.Entry<String, JsonElement> l : like.entrySet()) {
            String text = string(record, l.getValue().getAsString()).toLowerCase();
            if (!string(item, l.getKey()).toLowerCase().contains(text)) return false;
        }
        return true;
    }

    /**
     * A copy of the item, joined with the record of another collection if the route says so, with
     * derived fields: "count" of the records of a collection that point at this item, or "mine"
     * (1 or 0) whether the caller made one of them.
     */
    private JsonObject shape(JsonObject route, JsonObject item, String me) {
        JsonObject out = item.deepCopy();
        if (route.has("join")) {
            JsonObject join = route.getAsJsonObject("join");
            JsonObject other = find(join.get("collection").getAsString(), join.get("key").getAsString(), string(item, join.get("field").getAsString()));
            if (other != null) out = other.deepCopy();
        }
        out.remove("password");
        // gather: field -> {from, field, key}: the records of another collection whose field equals
        // this item's key (e.g. a user's works in the profile answer), each shaped by the rule's own
        // join, pick and derive (e.g. a work's comments with their like counts).
        JsonObject gather = route.has("gather") ? route.getAsJsonObject("gather") : new JsonObject();
        for (Map.Entry<String, JsonElement> g : gather.entrySet()) {
            JsonObject rule = g.getValue().getAsJsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement e : collection(rule.get("from").getAsString())) {
                if (string(e.getAsJsonObject(), rule.get("field").getAsString()).equals(string(out, rule.get("key").getAsString()))) list.add(shape(rule, e.getAsJsonObject(), me));
            }
            out.add(g.getKey(), list);
        }
        // pick: field -> {from, field, key, take}: the first record of another collection whose field
        // equals this item's key, or only its "take" field (e.g. the user a contact's number belongs to).
        JsonObject pick = route.has("pick") ? route.getAsJsonObject("pick") : new JsonObject();
        for (Map.Entry<String, JsonElement> p : pick.entrySet()) {
            JsonObject rule = p.getValue().getAsJsonObject();
            JsonObject other = find(rule.get("from").getAsString(), rule.get("field").getAsString(), string(out, rule.get("key").getAsString()));
            if (other == null) continue;
            other = other.deepCopy();
            other.remove("password");
            out.add(p.getKey(), rule.has("take") ? other.get(rule.get("take").getAsString()) : other);
        }
        // each: field -> rule: the records in this item's own list under that field shaped by the rule's join, pick and
        // derive, as gather shapes the records it gathers (e.g. the caller's collect of the sticker a timeline entry names
        // in its detail, and the caller's follow of the user it names).
        JsonObject each = route.has("each") ? route.getAsJsonObject("each") : new JsonObject();
        for (Map.Entry<String, JsonElement> f : each.entrySet()) {
            JsonObject rule = f.getValue().getAsJsonObject();
            if (!out.has(f.getKey()) || !out.get(f.getKey()).isJsonArray()) continue;
            JsonArray list = new JsonArray();
            for (JsonElement e : out.getAsJsonArray(f.getKey())) {
                list.add(e.isJsonObject() ? shape(rule, e.getAsJsonObject(), me) : e);
            }
            out.add(f.getKey(), list);
        }
        JsonObject derive = route.getAsJsonObject("derive");
        if (derive == null) return out;
        for (Map.Entry<String, JsonElement> d : derive.entrySet()) {
            JsonObject rule = d.getValue().getAsJsonObject();
            int count = 0;
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JsonElement e : collection(rule.get("from").getAsString())) {
                JsonObject r = e.getAsJsonObject();
                // "is": a fixed value in place of this item's key; "whose": a field of the record that must
                // name the caller (e.g. the counts of the caller's notices of each kind in the poll answer).
                if (!string(r, rule.get("field").getAsString()).equals(rule.has("is") ? rule.get("is").getAsString() : string(out, rule.get("key").getAsString()))) continue;
                if (rule.has("whose") && !string(r, rule.get("whose").getAsString()).equals(me == null ? "" : me)) continue;
                // "distinct": a record counts once for each value of that field (the users who entered a challenge, not their works).
                if (rule.has("distinct") && !seen.add(string(r, rule.get("distinct").getAsString()))) continue;
                if (!rule.has("mine") || string(r, "me").equals(me == null ? "" : me)) count++;
            }
            if (rule.has("mine") && (rule.has("bool") || out.has(d.getKey()) && out.get(d.getKey()).isJsonPrimitive() && out.getAsJsonPrimitive(d.getKey()).isBoolean())) out.addProperty(d.getKey(), count > 0); // a boolean flag stays boolean ("bool": is one)
            else if (rule.has("mine")) out.addProperty(d.getKey(), count > 0 ? 1 : 0);
            // "less": the count is taken from this item's field of that name, not added (a challenge's chances per user
            // less the caller's works for it: the chances left, never below 0).
            else if (rule.has("less")) out.addProperty(d.getKey(), Math.max(0, out.get(rule.get("less").getAsString()).getAsInt() - count));
            else out.addProperty(d.getKey(), String.valueOf(count + (out.has(d.getKey()) ? Integer.parseInt(string(out, d.getKey())) : 0)));
        }
        return out;
    }

    private static JsonObject wrap(String field, JsonElement page) {
        JsonObject data = new JsonObject();
        data.add(field, page);
        return data;
    }

    private JsonObject issue(String uid) {
        long lifetime = seed.get("tokenLifetimeSeconds").getAsLong() * 1000;
        JsonObject data = new JsonObject();
        String token = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", uid);
        entry.addProperty("refresh", false);
        entry.addProperty("expires", System.currentTimeMillis() + lifetime);
        tokens.put(token, entry);
        JsonObject refreshEntry = entry.deepCopy();
        refreshEntry.addProperty("refresh", true);
        refreshEntry.addProperty("expires", Long.MAX_VALUE);
        tokens.put(refresh, refreshEntry);
        data.addProperty("token", token);
        data.addProperty("refreshToken", refresh);
        data.addProperty("expiration", String.valueOf(System.currentTimeMillis() + lifetime));
        return data;
    }

    private JsonArray collection(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonElement e : collection(name)) if (string(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The envelope of an answer of the given kind, as the seed's "answers" has it. */
    private JsonObject result(String kind) {
        return seed.getAsJsonObject("answers").getAsJsonObject(kind).deepCopy();
    }

    private static void readForm(String form, JsonObject params) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.addProperty(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** Form bodies and the parts of multipart bodies (a file part's bytes under "base64", as the seed's files give them). */
    private static void readBody(HttpExchange exchange, JsonObject params) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(bytes);
        String body = bytes.toString("ISO-8859-1");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) readForm(body, params);
        if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.replaceFirst(".*boundary=", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                Matcher m = Pattern.compile("name=\"([^\"]+)\"(; filename=[^\r\n]*)?\r\n(?:[\\w-]+: [^\r\n]*\r\n)*\r\n(.*)\r\n", Pattern.DOTALL).matcher(part);
                byte[] value = m.find() ? m.group(3).getBytes(StandardCharsets.ISO_8859_1) : null;
                if (value != null) params.addProperty(m.group(2) == null ? m.group(1) : "base64", m.group(2) == null ? new String(value, StandardCharsets.UTF_8) : Base64.getEncoder().encodeToString(value));
            }
        }
    }
}
