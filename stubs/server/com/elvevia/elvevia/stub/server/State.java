// Backend stand-in (test sources): the in-memory state of the platform, loaded from data.json beside it.
// Dates in data.json written "@+N rest" / "@-N rest" mean today plus/minus N days ("yyyy-MM-dd") followed by rest.
package com.elvevia.elvevia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class State {
    /** The start data as read (catalogue, regions, pages, links, banners, levels, …). */
    public JsonObject data;
    /** Base URL of the running server (set on start). */
    public String baseUrl = "";
    /** Accounts by phone (fields of data.json "user_defaults"). */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** access_token → phone. */
    public final Map<String, String> tokens = new HashMap<>();
    /** Last SMS code sent, by "register:|update:|wallet:|bank:|service:" + phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** Orders (fields of data.json "order_defaults"); "master" is the phone of the hired master, "" while quoting. */
    public final List<JsonObject> orders = new ArrayList<>();
    public final List<JsonObject> quotes = new ArrayList<>(), refunds = new ArrayList<>(), messages = new ArrayList<>(),
            chats = new ArrayList<>(), bills = new ArrayList<>(), deposits = new ArrayList<>(), gold = new ArrayList<>(),
            comments = new ArrayList<>(), complaints = new ArrayList<>(), cards = new ArrayList<>(),
            feedbacks = new ArrayList<>(), merchantInvites = new ArrayList<>();
    /** Uploaded images by name, served at /img/&lt;name&gt;. */
    public final Map<String, byte[]> images = new HashMap<>();
    final Random random = new Random();
    int seq = 90000;

    public static State load() throws Exception {
        InputStream in = State.class.getResourceAsStream("/data.json");
        byte[] b = in != null ? BackendServer.readAll(in) : Files.readAllBytes(Paths.get(
                Files.exists(Paths.get("stubs/server/data.json")) ? "stubs/server/data.json" : "../stubs/server/data.json"));
        return load(new String(b, StandardCharsets.UTF_8));
    }

    public static State load(String json) {
        State s = new State();
        s.data = dates(new JsonParser().parse(json)).getAsJsonObject();
        JsonObject ud = s.data.getAsJsonObject("user_defaults"), od = s.data.getAsJsonObject("order_defaults");
        for (JsonElement e : s.data.getAsJsonArray("users")) {
            JsonObject u = merge(ud, e.getAsJsonObject());
            s.users.put(u.get("phone").getAsString(), u);
        }
        for (JsonElement e : s.data.getAsJsonArray("orders")) s.orders.add(merge(od, e.getAsJsonObject()));
        String[][] lists = {{"quotes"}, {"refunds"}, {"messages"}, {"chats"}, {"bills"}, {"deposits"}, {"gold"},
                {"comments"}, {"complaints"}, {"cards"}, {"feedbacks"}, {"merchant_invites"}};
        List<List<JsonObject>> targets = java.util.Arrays.asList(s.quotes, s.refunds, s.messages, s.chats, s.bills,
                s.deposits, s.gold, s.comments, s.complaints, s.cards, s.feedbacks, s.merchantInvites);
        for (int i = 0; i < lists.length; i++) {
            JsonArray a = s.data.getAsJsonArray(lists[i][0]);
            if (a != null) for (JsonElement e : a) targets.get(i).add(e.getAsJsonObject().deepCopy());
        }
        return s;
    }

    static JsonObject merge(JsonObject defaults, JsonObject o) {
        JsonObject m = defaults.deepCopy();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.add(e.getKey(), e.getValue().deepCopy());
        return m;
    }

    static final Pattern REL = Pattern.compile("@([+-]\\d+)(.*)", Pattern.DOTALL);

    static JsonElement dates(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(dates(en.getValue()));
        else if (e.isJsonArray()) { JsonArray a = e.getAsJsonArray(); for (int i = 0; i < a.size(); i++) a.set(i, dates(a.get(i))); }
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (m.matches()) return new JsonPrimitive(LocalDate.now().plusDays(Integer.parseInt(m.group(1))) + m.group(2));
        }
        return e;
    }

    // ---------------------------------------------------------------- look-ups and platform-side helpers

    public JsonObject user(String phone) { return users.get(phone); }

    public JsonObject order(int id) {
        for (JsonObject o : orders) if (o.get("order_id").getAsInt() == id) return o;
        return null;
    }

    /** The refund with this id (refund ids of the start data equal their order ids, as order messages assume). */
    public JsonObject refund(int id) {
        for (JsonObject r : refunds) if (r.get("refund_id").getAsInt() == id) return r;
        return null;
    }

    /** The latest refund request of an order, or null. */
    public JsonObject refundOf(int orderId) {
        JsonObject last = null;
        for (JsonObject r : refunds) if (r.get("order_id").getAsInt() == orderId) last = r;
        return last;
    }

    /** Entries of a per-master list (field "user" = phone). */
    public List<JsonObject> of(List<JsonObject> list, String phone) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject o : list) if (phone.equals(BackendServer.str(o, "user"))) l.add(o);
        return l;
    }

    /** Logs a master in without the app (tests): a fresh token for this phone. */
    public String issueToken(String phone) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, phone);
        return t;
    }

    /** Sends an SMS code: a new 6-digit code kept under kind:phone. */
    public String sms(String kind, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(kind + ":" + phone, code);
        return code;
    }

    public String lastSms(String kind, String phone) { return smsCodes.get(kind + ":" + phone); }

    public int nextId() { return ++seq; }

    /** What the customer does when choosing a master among the quotes: the order goes to that master at the quoted price. */
    public void hire(int orderId, String phone) {
        JsonObject o = order(orderId);
        for (JsonObject q : quotes) {
            if (q.get("order_id").getAsInt() != orderId) continue;
            boolean me = phone.equals(BackendServer.str(q, "master"));
            q.addProperty("status", me ? 2 : 1);
            if (me) o.addProperty("order_price", BackendServer.str(q, "price"));
        }
        o.addProperty("master", phone);
        o.addProperty("status", 1);
    }

    // ---------------------------------------------------------------- regions

    /** Children of a region id ("" = provinces). */
    public JsonArray regions(String parent) {
        JsonArray provinces = data.getAsJsonArray("regions");
        if (parent.isEmpty()) return provinces;
        JsonObject r = region(provinces, parent);
        return r == null || !r.has("children") ? new JsonArray() : r.getAsJsonArray("children");
    }

    JsonObject region(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject r = e.getAsJsonObject();
            if (id.equals(BackendServer.str(r, "id")) || id.equals(BackendServer.str(r, "name"))) return r;
            if (r.has("children")) { JsonObject f = region(r.getAsJsonArray("children"), id); if (f != null) return f; }
        }
        return null;
    }

    /** Name of a region id (or the text itself when it is no known id). */
    public String regionName(String id) {
        JsonObject r = region(data.getAsJsonArray("regions"), id);
        return r == null ? id : BackendServer.str(r, "name");
    }

    /** Id of a region named so (or "" when unknown). */
    public String regionId(String name) {
        JsonObject r = region(data.getAsJsonArray("regions"), name);
        return r == null ? "" : BackendServer.str(r, "id");
    }
}
