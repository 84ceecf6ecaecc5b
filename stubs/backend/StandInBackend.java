/*
 * Stand-in for the app's REST backend (the server that commands the charging stations), written
 * for this project: the real backend cannot be had here. A JDK HTTP server on 127.0.0.1, port
 * chosen at start. It serves every AppApi path under <baseUrl()><apiVersion>/ from seed.json and
 * keeps the state the app changes: vehicles, charges, payments and versions of the master data.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInBackend implements Closeable {

    private static final String ROOT = "/rest/";
    private static final String[] MASTER = {"country", "vendor", "connectorTypes", "timeProfiles", "site", "chargeBox", "chargePoint"};
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final Map<String, Map<Integer, JsonObject>> data = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<Integer, Charge> charges = new LinkedHashMap<>();
    private final Map<Integer, Payment> payments = new HashMap<>();
    private final List<int[]> changes = new ArrayList<>(); // {version, type index, id}
    private final List<String> typeIndex = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final HttpServer server;
    private int version = 1;
    private int historyFrom = 1;
    private int nextId = 10000;

    private static final class User {
        final JsonObject json;
        final Map<Integer, JsonObject> vehicles = new LinkedHashMap<>();

        User(JsonObject json) {
            this.json = json;
        }

        boolean anonymous() {
            return json.has("anonymous");
        }
    }

    private static final class Charge {
        int id, vendor, box, point;
        String owner, status;
        Instant start, stop;
        double powerKw, perKwh, wh;
    }

    private static final class Payment {
        int id, charge, polls;
        boolean stop;
        Instant created = Instant.now(), done;
    }

    private StandInBackend() throws IOException {
        try (InputStream in = StandInBackend.class.getResourceAsStream("seed.json")) {
            seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String type : new String[]{"country", "vendor", "connectorTypes", "timeProfiles", "site", "chargeBox", "chargePoint", "vehicleModel"}) {
            data.put(type, byId(seed.getAsJsonArray(type)));
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User user = new User(e.getAsJsonObject());
            users.put(user.json.get("email").getAsString(), user);
            if (user.json.has("userVehicle")) {
                user.vehicles.putAll(byId(user.json.getAsJsonArray("userVehicle")));
                for (JsonElement c : user.json.getAsJsonArray("userCharge")) {
                    JsonObject o = c.getAsJsonObject();
                    Charge charge = new Charge();
                    charge.id = o.get("id").getAsInt();
                    charge.vendor = o.get("vendor").getAsInt();
                    charge.box = o.get("chargeBox").getAsInt();
                    charge.point = o.get("chargePoint").getAsInt();
                    charge.owner = user.json.get("email").getAsString();
                    charge.status = o.get("status").getAsString();
                    charge.start = Instant.parse(o.get("startTime").getAsString());
                    charge.stop = Instant.parse(o.get("stopTime").getAsString());
                    charge.wh = o.getAsJsonObject("usageData").get("consumption").getAsDouble();
                    charge.powerKw = o.getAsJsonObject("usageData").get("power").getAsDouble();
                    charge.perKwh = rate(data.get("chargePoint").get(charge.point));
                    charges.put(charge.id, charge);
                }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", ex -> {
            try {
                route(ex);
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    /** Starts a new stand-in with fresh seed state. */
    public static StandInBackend start() throws IOException {
        StandInBackend backend = new StandInBackend();
        backend.server.start();
        return backend;
    }

    /** The base URL to store as the backend's baseUrl; the app appends its apiVersion. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Every request so far as "METHOD path". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Contact messages received so far. */
    public synchronized List<JsonObject> contactMessages() {
        return new ArrayList<>(contactMessages);
    }

    /** Adds or replaces a master-data resource (JSON with "id"), as an operator would. */
    public synchronized void put(String type, String json) {
        JsonObject o = new JsonParser().parse(json).getAsJsonObject();
        data.get(type).put(o.get("id").getAsInt(), o);
        changed(type, o.get("id").getAsInt());
    }

    /** Removes a master-data resource; updates then list it with "action":"delete". */
    public synchronized void delete(String type, int id) {
        data.get(type).remove(id);
        changed(type, id);
    }

    /** Drops the change history: clients with an older master ETag are told "-1" (reload all). */
    public synchronized void forgetHistory() {
        historyFrom = version;
    }

    private void changed(String type, int id) {
        if (!typeIndex.contains(type)) {
            typeIndex.add(type);
        }
        changes.add(new int[]{++version, typeIndex.indexOf(type), id});
    }

    private synchronized void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        requests.add(method + " " + path);
        String rest = path.startsWith(ROOT) ? path.substring(ROOT.length()) : "";
        int slash = rest.indexOf('/');
        if (slash < 0) {
            status(ex, 404);
            return;
        }
        String api = "http://127.0.0.1:" + server.getAddress().getPort() + ROOT + rest.substring(0, slash + 1);
        String[] seg = rest.substring(slash + 1).split("/");
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        List<Integer> ids = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (int i = 0; i < seg.length; i++) {
            boolean number = seg[i].matches("\\d+");
            if (number) {
                ids.add(Integer.parseInt(seg[i]));
            }
            key.append(i > 0 ? "/" : "").append(number ? "#" : seg[i]);
        }
        String lang = query.getOrDefault("lang", "en");
        if (seg[0].equals("pages")) {
            JsonObject section = section(seg.length > 1 ? seg[1] : "");
            if (section == null) {
                status(ex, 404);
            } else {
                send(ex, 200, "text/html; charset=utf-8", localized(section.getAsJsonObject("html"), lang).getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (seg[0].equals("images")) {
            send(ex, 200, "image/png", PNG);
            return;
        }
        User user = user(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"backend\"");
            status(ex, 401);
            return;
        }
        String email = user.json.get("email").getAsString();
        switch (key.toString()) {
            case "GET login":
                if (user.anonymous()) {
                    status(ex, 401);
                } else {
                    json(ex, 200, elements(envelope("userContract", array(user.json.get("userContract"))),
                            envelope("userData", user.json.get("userData"))), api);
                }
                return;
            case "GET initialData":
                json(ex, 200, elements(envelope("connectorTypes", list("connectorTypes")),
                        envelope("vehicleModel", list("vehicleModel"))), api);
                return;
            case "GET masterData": {
                List<JsonObject> all = new ArrayList<>();
                for (String type : MASTER) {
                    all.add(envelope(type, list(type)));
                }
                if (!user.anonymous()) {
                    all.add(envelope("userData", user.json.get("userData")));
                    all.add(envelope("userContract", array(user.json.get("userContract"))));
                    all.add(envelope("userVehicle", values(user.vehicles)));
                    all.add(envelope("userCharge", userCharges(email)));
                }
                json(ex, 200, elements(all.toArray(new JsonObject[0])), api);
                return;
            }
            case "GET masterData/updates":
                masterDataUpdates(ex, api);
                return;
            case "GET vehicleModel":
                json(ex, 200, envelope("vehicleModel", list("vehicleModel")), api);
                return;
            case "GET userVehicle":
                json(ex, 200, envelope("userVehicle", values(user.vehicles)), api);
                return;
            case "POST userVehicle": {
                JsonObject body = body(ex);
                JsonObject model = data.get("vehicleModel").get(body.get("vehicleModel").getAsInt());
                if (model == null) {
                    status(ex, 400);
                    return;
                }
                JsonObject vehicle = new JsonObject();
                vehicle.addProperty("id", nextId++);
                vehicle.addProperty("vehicleModel", model.get("id").getAsInt());
                vehicle.add("colorNumber", body.get("colorNumber"));
                vehicle.add("connectorTypes", model.get("connectorTypes"));
                user.vehicles.put(vehicle.get("id").getAsInt(), vehicle);
                json(ex, 201, new JsonObject(), api);
                return;
            }
            case "GET userCharge/#": {
                Charge charge = ownCharge(ids.get(0), email);
                if (charge == null) {
                    status(ex, 404);
                } else {
                    json(ex, 200, envelope("userCharge", array(json(charge))), api);
                }
                return;
            }
            case "POST userCharge/#/stop": {
                Charge charge = ownCharge(ids.get(0), email);
                if (charge == null || !"RUNNING".equals(charge.status)) {
                    status(ex, charge == null ? 404 : 409);
                    return;
                }
                Payment payment = payment(charge.id, true);
                ex.getResponseHeaders().set("Location", api + "payment/" + payment.id);
                status(ex, 200);
                return;
            }
            case "POST chargeBox/#/chargePoint/#/start":
                start(ex, api, user, ids.get(0), ids.get(1));
                return;
            case "GET payment/#": {
                Payment payment = payments.get(ids.get(0));
                if (payment == null || !charges.get(payment.charge).owner.equals(email)) {
                    status(ex, 404);
                    return;
                }
                if (++payment.polls >= 2 && payment.done == null) {
                    succeed(payment);
                }
                JsonObject o = new JsonObject();
                o.addProperty("href", api + "payment/" + payment.id);
                o.addProperty("status", payment.done == null ? "PROCEEDING" : "SUCCEEDED");
                o.addProperty("proceedURL", api + "userCharge/" + payment.charge);
                o.addProperty("startProcessing", iso(payment.created));
                o.addProperty("stopProcessing", iso(payment.done));
                json(ex, 200, o, api);
                return;
            }
            case "GET price/#":
                price(ex, api, user, data.get("chargePoint").get(ids.get(0)));
                return;
            case "POST calcDemand":
                calcDemand(ex, api, body(ex));
                return;
            case "POST contact": {
                JsonObject body = body(ex);
                boolean known = false;
                for (JsonElement reason : section("contact").getAsJsonArray("contactReasons")) {
                    known |= reason.getAsJsonObject().get("id").getAsInt() == body.get("contactReasonId").getAsInt();
                }
                if (!known || !body.get("senderAddress").getAsString().contains("@") || body.get("message").getAsString().trim().isEmpty()) {
                    status(ex, 400);
                    return;
                }
                contactMessages.add(body);
                json(ex, 200, new JsonObject(), api);
                return;
            }
            case "GET support": {
                JsonArray sections = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("support")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject o = new JsonObject();
                    o.addProperty("title", localized(s.getAsJsonObject("title"), lang));
                    o.addProperty("href", api + "pages/" + s.get("id").getAsString() + "?lang=" + lang);
                    o.add("contactReasons", s.get("contactReasons"));
                    sections.add(o);
                }
                JsonObject o = new JsonObject();
                o.add("sections", sections);
                json(ex, 200, o, api);
                return;
            }
            default:
                if (method.equals("GET") && seg.length == 2 && seg[0].equals("masterData") && data.containsKey(seg[1])) {
                    typeUpdate(ex, api, seg[1], query.get("since"));
                } else {
                    status(ex, 404);
                }
        }
    }

    /** 304 for the current master ETag, "-1" for one older than the history, else the changed types. */
    private void masterDataUpdates(HttpExchange ex, String api) throws IOException {
        String tag = ex.getRequestHeaders().getFirst("If-None-Match");
        int since = tag != null && tag.matches("m\\d+") ? Integer.parseInt(tag.substring(1)) : -1;
        if (since == version) {
            status(ex, 304);
            return;
        }
        JsonObject o = new JsonObject();
        JsonArray updates = new JsonArray();
        if (since < historyFrom || since > version) {
            o.addProperty("ETag", "-1");
        } else {
            o.addProperty("ETag", "m" + version);
            Set<String> types = new LinkedHashSet<>();
            for (int[] change : changes) {
                if (change[0] > since) {
                    types.add(typeIndex.get(change[1]));
                }
            }
            for (String type : types) {
                JsonObject update = new JsonObject();
                update.addProperty("resource", type);
                update.addProperty("href", api + "masterData/" + type + "?since=" + since);
                updates.add(update);
            }
        }
        o.add("updates", updates);
        json(ex, 200, o, api);
    }

    /** The resources of one type changed since a master version; deleted ones carry "action":"delete". */
    private void typeUpdate(HttpExchange ex, String api, String type, String since) throws IOException {
        JsonArray current = list(type);
        if (etag(type, current).equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            status(ex, 304);
            return;
        }
        JsonArray out = since == null ? current : new JsonArray();
        if (since != null) {
            Set<Integer> ids = new LinkedHashSet<>();
            for (int[] change : changes) {
                if (change[0] > Integer.parseInt(since) && typeIndex.get(change[1]).equals(type)) {
                    ids.add(change[2]);
                }
            }
            for (int id : ids) {
                JsonObject o = data.get(type).get(id);
                if (o == null) {
                    o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("action", "delete");
                }
                out.add(o);
            }
        }
        JsonObject envelope = envelope(type, out);
        envelope.addProperty("ETag", etag(type, current));
        json(ex, 200, envelope, api);
    }

    private void start(HttpExchange ex, String api, User user, int boxId, int pointId) throws IOException {
        JsonObject point = data.get("chargePoint").get(pointId);
        if (point == null || point.get("parentId").getAsInt() != boxId) {
            status(ex, 404);
            return;
        }
        String type = body(ex).get("paymentType").getAsString();
        boolean busy = !"AVAILABLE".equals(point.get("status").getAsString());
        for (Charge c : charges.values()) {
            busy |= c.point == pointId && ("PENDING".equals(c.status) || "RUNNING".equals(c.status));
        }
        int refused = !point.get("usableViaAPI").getAsBoolean() ? 403 : busy ? 409
                : !type.matches("PREPAID|CREDIT|POSTPAID") ? 400
                : type.equals("CREDIT") && balance(user) <= 0 ? 402 : 0;
        if (refused != 0) {
            status(ex, refused);
            return;
        }
        Charge charge = new Charge();
        charge.id = nextId++;
        charge.box = boxId;
        charge.point = pointId;
        charge.vendor = data.get("site").get(data.get("chargeBox").get(boxId).get("parentSite").getAsInt()).get("vendor").getAsInt();
        charge.owner = user.json.get("email").getAsString();
        charge.status = "PENDING";
        charge.powerKw = point.get("maxSocketPower").getAsDouble();
        charge.perKwh = rate(point);
        charges.put(charge.id, charge);
        Payment payment = payment(charge.id, false);
        ex.getResponseHeaders().set("Location", api + "payment/" + payment.id);
        String page = "<html><body><h1>Prepaid payment</h1><p>Payment " + payment.id + " for "
                + point.get("name").getAsString() + " is being processed.</p></body></html>";
        send(ex, 201, type.equals("PREPAID") ? "text/html; charset=utf-8" : "text/plain",
                type.equals("PREPAID") ? page.getBytes(StandardCharsets.UTF_8) : new byte[0]);
    }

    /** A start payment makes the charge RUNNING and its point OCCUPIED; a stop payment finishes it. */
    private void succeed(Payment payment) {
        Charge charge = charges.get(payment.charge);
        payment.done = Instant.now();
        if (payment.stop) {
            charge.wh = consumed(charge);
            charge.stop = payment.done;
            charge.status = "FINISHED";
        } else {
            charge.start = payment.done;
            charge.status = "RUNNING";
        }
        data.get("chargePoint").get(charge.point).addProperty("status", payment.stop ? "AVAILABLE" : "OCCUPIED");
        changed("chargePoint", charge.point);
    }

    private void price(HttpExchange ex, String api, User user, JsonObject point) throws IOException {
        if (point == null) {
            status(ex, 404);
            return;
        }
        double rate = rate(point);
        String currency = seed.getAsJsonObject("price").get("currency").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("free", false);
        o.addProperty("postpaid", !user.anonymous());
        o.addProperty("prepaid", true);
        o.addProperty("creditUsable", balance(user) > 0);
        o.addProperty("currency", currency);
        o.addProperty("priceInfoTitle", point.get("name").getAsString());
        JsonArray info = new JsonArray();
        info.add(money(rate) + " " + currency + "/kWh");
        info.add("max. " + point.get("maxSocketPower").getAsDouble() + " kW");
        o.add("priceInfo", info);
        o.addProperty("priceOverviewTitle", "Example costs");
        JsonArray overview = new JsonArray();
        for (int kwh : new int[]{10, 20, 40}) {
            JsonObject item = new JsonObject();
            item.addProperty("top", kwh + " kWh");
            item.addProperty("bottom", money(kwh * rate) + " " + currency);
            overview.add(item);
        }
        o.add("priceOverview", overview);
        o.addProperty("infoText", "Prices include VAT.");
        json(ex, 200, o, api);
    }

    /** Valid when the energy lies within the point's demand config and departure within its time window. */
    private void calcDemand(HttpExchange ex, String api, JsonObject body) throws IOException {
        JsonObject point = data.get("chargePoint").get(body.get("connectorId").getAsInt());
        if (point == null) {
            status(ex, 404);
            return;
        }
        int kwh = body.get("desiredKwh").getAsInt();
        Instant departure = OffsetDateTime.parse(body.get("desiredDepartureTime").getAsString()).toInstant();
        JsonObject config = point.getAsJsonObject("demandConfig");
        Instant now = Instant.now();
        boolean valid = config != null && kwh >= config.get("minimalkWh").getAsInt() && kwh <= config.get("maximalKWh").getAsInt()
                && departure.isAfter(now) && !departure.isAfter(now.plus(config.get("maxTimeInFutureForCharge").getAsInt(), ChronoUnit.MINUTES));
        double total = kwh * rate(point);
        String currency = seed.getAsJsonObject("price").get("currency").getAsString();
        JsonObject o = new JsonObject();
        o.addProperty("totalPrice", money(total) + " " + currency);
        o.addProperty("priceSavingText", "You save " + money(total * 0.1) + " " + currency + " by charging until departure.");
        o.addProperty("tipText", valid ? "Charging at night is cheapest." : "Choose an energy and departure within the limits of this point.");
        o.addProperty("settingValid", valid);
        json(ex, 200, o, api);
    }

    private Payment payment(int chargeId, boolean stop) {
        Payment payment = new Payment();
        payment.id = nextId++;
        payment.charge = chargeId;
        payment.stop = stop;
        payments.put(payment.id, payment);
        return payment;
    }

    private Charge ownCharge(int id, String email) {
        Charge charge = charges.get(id);
        return charge == null || !charge.owner.equals(email) || "PENDING".equals(charge.status) ? null : charge;
    }

    private JsonArray userCharges(String email) {
        JsonArray out = new JsonArray();
        for (Charge c : charges.values()) {
            if (c.owner.equals(email) && !"PENDING".equals(c.status)) {
                out.add(json(c));
            }
        }
        return out;
    }

    private JsonObject json(Charge c) {
        double wh = consumed(c);
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("vendor", c.vendor);
        o.addProperty("chargeBox", c.box);
        o.addProperty("chargePoint", c.point);
        o.addProperty("status", c.status);
        o.addProperty("startTime", iso(c.start));
        o.addProperty("stopTime", iso(c.stop));
        o.addProperty("costs", money(wh / 1000 * c.perKwh));
        o.addProperty("currency", seed.getAsJsonObject("price").get("currency").getAsString());
        JsonObject usage = new JsonObject();
        usage.addProperty("consumption", Math.round(wh * 10) / 10.0);
        usage.addProperty("power", "RUNNING".equals(c.status) ? c.powerKw : 0.0);
        o.add("usageData", usage);
        return o;
    }

    /** Energy in Wh: growing with the time since start while RUNNING. */
    private static double consumed(Charge c) {
        return "RUNNING".equals(c.status) ? c.powerKw * Duration.between(c.start, Instant.now()).toMillis() / 3600.0 : c.wh;
    }

    private double rate(JsonObject point) {
        JsonObject price = seed.getAsJsonObject("price");
        boolean dc = point.get("maxSocketPower").getAsDouble() >= price.get("dcFromKw").getAsDouble();
        return price.get(dc ? "perKwhDC" : "perKwhAC").getAsDouble();
    }

    private static double balance(User user) {
        return user.json.has("userContract")
                ? user.json.getAsJsonObject("userContract").getAsJsonObject("balance").get("amount").getAsDouble() : 0;
    }

    private User user(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        User user = users.get(credentials[0]);
        return user != null && credentials.length == 2 && user.json.get("password").getAsString().equals(credentials[1]) ? user : null;
    }

    private JsonObject section(String id) {
        for (JsonElement e : seed.getAsJsonArray("support")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject elements(JsonObject... envelopes) {
        JsonObject o = new JsonObject();
        o.addProperty("ETag", "m" + version);
        JsonArray all = new JsonArray();
        for (JsonObject envelope : envelopes) {
            all.add(envelope);
        }
        o.add("elements", all);
        return o;
    }

    private JsonObject envelope(String type, JsonElement items) {
        JsonObject o = new JsonObject();
        o.addProperty("resource", type);
        o.addProperty("ETag", etag(type, items));
        o.add("data", items);
        return o;
    }

    /** A content hash: equal content gives an equal ETag. */
    private static String etag(String type, JsonElement items) {
        return type + "-" + Integer.toHexString(items.toString().hashCode());
    }

    private JsonArray list(String type) {
        return values(data.get(type));
    }

    private static JsonArray values(Map<Integer, JsonObject> map) {
        JsonArray out = new JsonArray();
        map.values().forEach(out::add);
        return out;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray out = new JsonArray();
        out.add(e);
        return out;
    }

    private static Map<Integer, JsonObject> byId(JsonArray array) {
        Map<Integer, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array) {
            map.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        return map;
    }

    private static String localized(JsonObject texts, String lang) {
        return (texts.has(lang) ? texts.get(lang) : texts.get("en")).getAsString();
    }

    private static String iso(Instant instant) {
        return instant == null ? null : instant.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return out;
    }

    private JsonObject body(HttpExchange ex) {
        return new JsonParser().parse(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private void json(HttpExchange ex, int code, JsonElement body, String api) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).replace("{api}", api).getBytes(StandardCharsets.UTF_8));
    }

    private static void status(HttpExchange ex, int code) throws IOException {
        send(ex, code, null, new byte[0]);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
