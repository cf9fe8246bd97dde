/*
 * Stand-in for the app's shop backend (server/Transport: /api/v1/ and /api/v2/ under Transport.HOST) and for the
 * KLADR address lookup (server/TransportStreet: GET /api.php under TransportStreet.HOST). Both are played by this one
 * small HTTP server on 127.0.0.1, for runs and tests: point -Ddpsorder.host and -Ddpsorder.street.host at url().
 * Written from the app's calls (notes/api.md), not from the real service. An in-memory store is seeded from seed.json
 * beside this file; every endpoint the app calls does its work on it; each request is recorded; /media/ serves a
 * plain placeholder image. The bank is a billing service: orders stay unpaid unless a test calls markPaid. SMS and
 * e-mails are printed to the console and kept in outbox(); smsCode(phone) gives the last code sent.
 *
 * Start: java -cp <compiled stubs>:stubs:gson.jar backend.ShopServer [port]   (in tests: new ShopServer().start(0))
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

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** An 8x8 solid beige PNG: every image the seed names. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4ceEAVsQwtCQAMkyaASwKfdMAAAAASUVORK5CYII=");
    /** A one blank page PDF: the brands' PDF menus. */
    private static final byte[] PDF = ("%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\n"
            + "trailer<</Root 1 0 R>>\n%%EOF\n").getBytes(StandardCharsets.US_ASCII);
    /** Payment type codes of order_add, index = code, as AppSettings flags. */
    private static final String[] PAYMENT_FLAGS = {"PAYMENT_CASH", "PAYMENT_CARD", "PAYMENT_CARD_COURIER", "PAYMENT_BONUS",
            "PAYMENT_APPLE_PAY", "PAYMENT_ANDROID_PAY", "PAYMENT_SAMSUNG_PAY", "PAYMENT_ON_ACCOUNT"};
    private static final String[] ADDRESS_FIELDS = {"name", "street", "house", "building", "corpus", "apartment", "entrance", "floor", "comment"};
    private static final String FOREVER_FROM = "2024-01-01T00:00:00+03:00", FOREVER_TO = "2099-12-31T23:59:59+03:00";
    /** Polls answered JOB_IN_PROCESS before a card job gives its result. */
    private static final int JOB_POLLS = 1;

    private final JsonObject seed = readSeed();
    private final JsonObject settings = seed.getAsJsonObject("settings");
    private final Map<Integer, JsonObject> options = new HashMap<>(), dishes = new HashMap<>(), dishCategory = new HashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Integer> keys = new HashMap<>();
    private final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
    private final Map<String, Job> jobs = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>(), phoneKeys = new HashMap<>();
    private final Map<String, Long> smsSentAt = new HashMap<>();
    private final List<Req> calls = new ArrayList<>();
    private final List<String> outbox = new ArrayList<>();
    private final List<JsonObject> orders = new ArrayList<>(), ratings = new ArrayList<>(), bookings = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1, nextOrder = 1001, nextCard = seed.get("first_card_number").getAsInt(), touches;
    private HttpServer http;

    public static void main(String[] args) throws IOException {
        ShopServer server = new ShopServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Shop backend stand-in on " + server.url() + " (-Ddpsorder.host=" + server.url()
                + " -Ddpsorder.street.host=" + server.url() + ")");
    }

    public ShopServer() {
        String menuTime = seed.getAsJsonObject("last_time").get("menu_last_time").getAsString();
        Map<Integer, JsonObject> ingredients = new HashMap<>();
        for (JsonObject g : objects(seed, "ingredients")) {
            for (String k : new String[]{"name_ru", "name_en"}) def(g, k, str(g, "name"));
            for (String k : new String[]{"description", "description_ru", "description_en", "src", "okod"}) def(g, k, "");
            def(g, "order_by", id(g));
            def(g, "modified_date", menuTime);
            ingredients.put(id(g), g);
        }
        // Dishes are numbered through the whole menu, so the list sorted by order_by keeps them by category.
        int n = 0;
        for (JsonObject c : objects(seed, "menu")) {
            for (String k : new String[]{"description", "cuisine_icon_src", "label", "icon_src", "background_src", "default_icon"}) def(c, k, "");
            for (String k : new String[]{"is_cuisine", "is_all", "is_favorites", "is_only_pickup"}) def(c, k, false);
            def(c, "is_active", true);
            for (JsonObject d : objects(c, "items")) {
                String name = str(d, "name"), text = str(d, "description");
                def(d, "parent_menu", id(c));
                def(d, "name_ru", name);
                def(d, "name_en", name);
                def(d, "description_ru", text);
                def(d, "description_en", text);
                for (String k : new String[]{"extra_description", "calorie", "okod"}) def(d, k, "");
                def(d, "brand", c.get("brand").getAsString());
                def(d, "modified_date", menuTime);
                def(d, "order_by", ++n);
                def(d, "min_order", 1);
                for (String k : new String[]{"is_addorder_list", "is_only_pickup"}) def(d, k, false);
                def(d, "is_active", true);
                for (String k : new String[]{"try_also", "label", "cooking_options"}) def(d, k, new JsonArray());
                int o = 0;
                for (JsonObject opt : objects(d, "options")) {
                    def(opt, "parent_item", id(d));
                    def(opt, "parent_name", name);
                    def(opt, "order_by", ++o);
                    for (String k : new String[]{"description", "calorie", "okod"}) def(opt, k, "");
                    options.put(id(opt), opt);
                }
                o = 0;
                for (JsonObject co : objects(d, "cooking_options")) {
                    def(co, "item", id(d));
                    def(co, "name_ru", str(co, "name"));
                    def(co, "name_en", str(co, "name"));
                    def(co, "is_main", false);
                    def(co, "calorie", "");
                    def(co, "order_by", ++o);
                    def(co, "modified_date", menuTime);
                }
                JsonArray ingrs = new JsonArray();
                for (int ingredient : ints(d, "ingredients")) ingrs.add(ingredients.get(ingredient));
                d.add("ingredients", ingrs);
                dishes.put(id(d), d);
                dishCategory.put(id(d), c);
            }
        }
        for (JsonObject p : objects(seed, "promotions")) {
            for (String k : new String[]{"date_start", "date_start_reg"}) def(p, k, FOREVER_FROM);
            for (String k : new String[]{"date_stop", "date_stop_reg"}) def(p, k, FOREVER_TO);
            for (String k : new String[]{"date_event", "date", "phone", "reason"}) def(p, k, "");
            for (String k : new String[]{"is_geo", "is_register_bonus", "is_one_time", "is_show_basket", "is_promo_code"}) def(p, k, false);
            def(p, "status", 1);
            def(p, "success", true);
            for (String k : new String[]{"position", "result_action", "condition_type"}) def(p, k, 0);
            def(p, "thumbnail_url", "{host}/media/promo" + id(p) + ".png");
            def(p, "pictures", GSON.toJsonTree(List.of(Map.of("id", id(p), "src", "{host}/media/promo" + id(p) + ".png"))));
            for (String k : new String[]{"target_group", "promo_dishes", "conditions", "show_conditions", "promo_sum_also"}) def(p, k, new JsonArray());
            for (JsonObject c : objects(p, "conditions")) {
                def(c, "min_sum", 0);
                def(c, "days", new JsonArray());
                def(c, "time_start", "00:00");
                def(c, "time_end", "23:59");
                for (String k : new String[]{"menu", "item_cond_type", "promo_sum"}) def(c, k, 0);
                def(c, "promo_quantity", 1);
                def(c, "option_name", "");
            }
        }
        for (JsonObject b : objects(seed, "banners")) {
            def(b, "date_start", FOREVER_FROM);
            def(b, "date_stop", FOREVER_TO);
            def(b, "url", "");
            for (String k : new String[]{"action", "item", "promo_action"}) def(b, k, 0);
        }
        for (JsonObject r : objects(seed, "restaurants")) {
            JsonObject city = city(r.get("city").getAsInt()), c = new JsonObject();
            c.add("id", city.get("id"));
            c.add("name", city.get("name"));
            c.add("brand", r.get("brand"));
            r.add("city", c);
            def(r, "is_payment", false);
            def(r, "payment_system_type", "");
            def(r, "android_merchant_id", "");
        }
    }

    /** Binds 127.0.0.1:port (0 = a free port, see port()) and starts serving. */
    public ShopServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for -Ddpsorder.host and -Ddpsorder.street.host. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    // ---- what tests read and do ----

    /** The last confirmation code sent by SMS to this phone (any format; the last 10 digits count), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone(phone));
    }

    /** Every SMS and e-mail sent, as "to: text". */
    public synchronized List<String> outbox() {
        return new ArrayList<>(outbox);
    }

    /** Every request received, in order. */
    public synchronized List<Req> calls() {
        return new ArrayList<>(calls);
    }

    /** Every request received as "METHOD /path" (no query), e.g. "POST /api/v2/account/order_add/". */
    public synchronized List<String> paths() {
        List<String> out = new ArrayList<>();
        for (Req r : calls) out.add(r.toString());
        return out;
    }

    /** Orders accepted: the form as sent plus id, account, subtotal_kop, discount_kop, delivery_kop, total_kop, paid. */
    public synchronized List<JsonObject> orders() {
        return new ArrayList<>(orders);
    }

    /** Ratings as sent. */
    public synchronized List<JsonObject> ratings() {
        return new ArrayList<>(ratings);
    }

    /** Table bookings accepted: the form as sent plus id and account. */
    public synchronized List<JsonObject> bookings() {
        return new ArrayList<>(bookings);
    }

    /** The bank reports this order (order_id or the bank's orderId) paid from now on. */
    public synchronized void markPaid(String orderId) {
        order(orderId).addProperty("paid", true);
    }

    /** The restaurant moves an order on: 0 waiting, 1 confirmed, 2 delivering, 3 completed, 10 cancelled. */
    public synchronized void setStatus(int orderId, int status) {
        getOrder(orderId).addProperty("status", status);
    }

    /** The menu changed: menu_last_time moves on. */
    public synchronized void touchMenu() {
        seed.getAsJsonObject("last_time").addProperty("menu_last_time", Instant.now() + "#" + ++touches);
    }

    /** The promotions changed: promo_last_time moves on. */
    public synchronized void touchPromotions() {
        seed.getAsJsonObject("last_time").addProperty("promo_last_time", Instant.now() + "#" + ++touches);
    }

    // ---- HTTP ----

    /** A request as it reached the server: method, path without the query, and its query and form parameters. */
    public static final class Req {
        public final String method, path;
        public final Map<String, List<String>> params;

        Req(String method, String path, Map<String, List<String>> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /** The first value of a parameter, or null. */
        public String p(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        Integer i(String name) {
            try {
                return Integer.valueOf(p(name).trim());
            } catch (RuntimeException e) {
                return null;
            }
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            params.forEach((k, v) -> o.addProperty(k, v.get(0)));
            return o;
        }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    private static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** A refusal: answered as {success:false, reason, message}. */
    private static final class Refusal extends RuntimeException {
        final JsonObject body;

        Refusal(String reason, String message) {
            super(reason, null, false, false);
            body = fail(reason);
            if (message != null) body.addProperty("message", message);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status;
        String type;
        byte[] bytes;
        synchronized (this) {
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), params(ex));
            calls.add(r);
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? url() : "http://" + host;
            Object out;
            try {
                out = route(r, host);
            } catch (Refusal e) {
                out = e.body;
            } catch (RuntimeException e) {
                e.printStackTrace();
                out = new Reply(500, fail("SERVER_ERROR"));
            }
            Reply reply = out instanceof Reply ? (Reply) out : new Reply(200, out);
            status = reply.status;
            if (reply.body instanceof byte[]) {
                bytes = (byte[]) reply.body;
                type = bytes == PDF ? "application/pdf" : "image/png";
            } else if (reply.body instanceof String) {
                bytes = ((String) reply.body).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                bytes = GSON.toJson((JsonElement) reply.body).replace("{host}", host).getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
        Map<String, List<String>> m = new LinkedHashMap<>();
        addPairs(m, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) addPairs(m, body);
        return m;
    }

    private static void addPairs(Map<String, List<String>> m, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private Object route(Req r, String host) {
        String p = r.path, version = "";
        if (p.startsWith("/api/v1/") || p.startsWith("/api/v2/")) {
            version = p.substring(5, 7);
            p = p.substring(8);
        } else {
            p = p.substring(1);
        }
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        Account a = account(r.p("api_key"));
        switch (p) {
            case "api.php": return kladr(r);
            case "message_info": return seed.get("info_message");
            case "languages": return seed.get("languages");
            case "last_time": return seed.get("last_time");
            case "delivery_app_settings": return settings;
            case "get_feedback_email": return obj("result", seed.get("feedback_email").getAsString());
            case "menu": return select(seed.getAsJsonArray("menu"), "brand", r.p("brand"));
            case "menu_pdf": return menuPdf();
            case "restaurant": return select(seed.getAsJsonArray("restaurants"), "brand", r.p("brand"));
            case "city": return cities(r.p("brand"));
            case "brand": return brands(r);
            case "banner": return banners(r.p("brand"));
            case "social": return seed.get("social");
            case "articles": return new JsonArray();
            case "promotion": return seed.get("promotions");
            case "promotion/personal_promo_actions": return personalPromotions();
            case "promotion/check_promocode": return checkPromocode(r, need(a));
            case "account/login_anonym": return loginAnonym(r);
            case "account/login": return login(r);
            case "account/get_info": return GSON.toJsonTree(need(a));
            case "account/update_info": return updateInfo(r, need(a));
            case "account/register": return register(r, a, version.equals("v2"));
            case "account/check_email_phone": return checkEmailPhone(r);
            case "account/send_confirm_code_via_sms": return sendSms(r, need(a));
            case "account/confirm_phone_via_sms": return confirmSms(r, need(a));
            case "account/send_password": return sendPassword(r);
            case "account/set_fb_player_id": need(a).fbPlayerId = r.p("fb_player_id"); return ok();
            case "account/remove_fb_player_id": need(a).fbPlayerId = null; return ok();
            case "account/order_history": return a == null ? new Reply(403, fail("WRONG_API_KEY")) : GSON.toJsonTree(a.history);
            case "account/get_order": return getOrder(r.i("id"));
            case "account/check_delivery": return checkDelivery(r.p("brand"), city(r.i("city")));
            case "account/order_check_delivery": return canOrder(r, basket(r.p("basket")));
            case "account/order_add": return orderAdd(r, need(a), host);
            case "account/rate_feedback": ratings.add(r.json()); return ok();
            case "account/update_bonus_info": return updateBonusInfo(r, need(a));
            case "account/update_bonus_info_result": return poll("bonus_info", r, need(a));
            // Every account gets the same fixed 8x8 image, not a QR code made for that account as
            // a real QR endpoint gives.
            case "account/get_qr_code": return PNG;
            case "card/get_info": return card(need(a));
            case "card/get_transactions": return obj("transactions", need(a).card() == null ? new JsonArray() : a.card().get("transactions"));
            case "card/create_card_request": return createCardRequest(r, need(a));
            case "card/create_card_status_or_result": return poll("create_card", r, need(a));
            case "card/update_card_request": card(need(a)); return job("update_card", a, r);
            case "card/update_card_status_or_result": return poll("update_card", r, need(a));
            case "card/restore_card": return restoreCard(r);
            case "card/bind_account": return bindAccount(r, need(a));
            case "card/accept_bind_account": return acceptBind(r, need(a));
            case "booking/add_new": return booking(r, a);
            // Always answers an empty binding list: payment/bindCard here records no binding,
            // whereas a bank's list includes cards bound through its form.
            case "payment/getBindings": return obj("errorCode", "0", "errorMessage", "", "bindings", new JsonArray());
            case "payment/bindCard": return bankForm(obj(), UUID.randomUUID().toString(), host);
            case "payment/success": order(r.p("orderId")).addProperty("google_pay_success", true); return obj();
            case "address": return addresses(r, a);
            default:
        }
        if (p.startsWith("address/")) return address(r, a, Integer.parseInt(p.substring(8)));
        if (p.startsWith("payment/status/")) return paymentStatus(p.substring(15));
        if (p.startsWith("payment/form/")) return paymentForm(p.substring(13));
        if (p.startsWith("media/")) return p.endsWith(".pdf") ? PDF : PNG;
        return new Reply(404, fail("NOT_FOUND"));
    }

    // ---- catalogue ----

    private JsonArray menuPdf() {
        JsonArray out = new JsonArray();
        for (JsonObject b : objects(seed, "brands")) out.addAll(b.getAsJsonArray("menu_items"));
        return out;
    }

    /** Cities, or with a brand the cities where it has restaurants. */
    private JsonArray cities(String brand) {
        JsonArray out = new JsonArray();
        for (JsonObject c : objects(seed, "cities")) {
            if (brand == null || serving(c, brand, null) != null) out.add(c);
        }
        return out;
    }

    /** Brands, found by words of their name, description or types, or sorted by the distance (km) to their nearest restaurant. */
    private JsonArray brands(Req r) {
        String search = nz(r.p("search")).trim().toLowerCase();
        Double lat = dbl(r.p("latitude")), lng = dbl(r.p("longitude"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject brand : objects(seed, "brands")) {
            StringBuilder text = new StringBuilder(str(brand, "name") + " " + str(brand, "description") + " " + str(brand, "short_description"));
            for (JsonObject t : objects(brand, "types")) text.append(' ').append(str(t, "name"));
            if (!text.toString().toLowerCase().contains(search)) continue;
            JsonObject b = brand.deepCopy();
            int stocks = 0, events = 0;
            for (JsonObject p : objects(seed, "promotions")) {
                if (!ints(p, "brands").contains(Integer.parseInt(str(b, "id")))) continue;
                int type = num(p, "type");
                if (type == 1 || type == 2) stocks++;
                else events++;
            }
            b.add("promo_count", obj("actions", stocks, "events", events, "action_title", "Акции", "events_title", "События"));
            if (lat != null && lng != null) {
                double best = Double.MAX_VALUE;
                for (JsonObject rest : objects(seed, "restaurants")) {
                    if (!str(rest, "brand").equals(str(b, "id"))) continue;
                    String[] pos = str(rest, "map_position").split(",");
                    best = Math.min(best, km(lat, lng, Double.parseDouble(pos[0]), Double.parseDouble(pos[1])));
                }
                if (best < Double.MAX_VALUE) b.addProperty("distance", (float) best);
            }
            out.add(b);
        }
        if (lat != null && lng != null) out.sort(Comparator.comparingDouble(b -> b.has("distance") ? b.get("distance").getAsDouble() : Double.MAX_VALUE));
        return GSON.toJsonTree(out).getAsJsonArray();
    }

    private JsonArray banners(String brand) {
        JsonArray out = new JsonArray();
        for (JsonObject b : objects(seed, "banners")) {
            if (brand == null || !b.has("brand") || str(b, "brand").equals(brand)) out.add(b);
        }
        return out;
    }

    private JsonArray personalPromotions() {
        JsonArray out = new JsonArray();
        for (JsonObject p : objects(seed, "promotions")) if (p.getAsJsonArray("target_group").size() > 0) out.add(p);
        return out;
    }

    // ---- accounts ----

    /** An account as get_info returns it; transient fields stay on the server. */
    static final class Account {
        boolean success = true;
        int id, city;
        String first_name = "", last_name = "", phone = "", email = "", referrer_code = "";
        List<JsonObject> bonus_account = new ArrayList<>();
        transient boolean anonymous = true;
        transient String password = "", fbPlayerId, bindCard;
        transient int bindAttempts, pendingBonus;
        transient List<JsonObject> history = new ArrayList<>();
        transient Set<Integer> usedPromotions = new HashSet<>();

        JsonObject card() {
            return bonus_account.isEmpty() ? null : bonus_account.get(0);
        }
    }

    private Account account(String key) {
        Integer id = key == null ? null : keys.get(key);
        return id == null ? null : accounts.get(id);
    }

    private static Account need(Account a) {
        if (a == null) throw new Refusal("WRONG_API_KEY", null);
        return a;
    }

    private JsonObject session(Account a) {
        String key = UUID.randomUUID().toString().replace("-", "");
        keys.put(key, a.id);
        return obj("success", true, "api_key", key);
    }

    private JsonObject loginAnonym(Req r) {
        if (r.p("platform") == null) throw new Refusal("NOT_ENOUGH_PARAMS", null);
        Integer city = r.i("city_id");
        if (city != null && city(city) == null) throw new Refusal("WRONG_CITY_ID", null);
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.city = city == null ? 0 : city;
        accounts.put(a.id, a);
        return session(a);
    }

    private JsonObject login(Req r) {
        String user = r.p("username"), password = r.p("password");
        if (empty(user) || empty(password)) throw new Refusal("NOT_ENOUGH_PARAMS", null);
        for (Account a : accounts.values()) {
            if (!a.anonymous && password.equals(a.password) && (user.equalsIgnoreCase(a.email) || phone(user).equals(a.phone))) return session(a);
        }
        throw new Refusal("WRONG_LOGIN_OR_PASSWORD", "Неверный логин или пароль");
    }

    /** v2 needs the phone_secret_key that confirm_phone_via_sms gave for this phone; v1 registers without it. */
    private JsonObject register(Req r, Account current, boolean v2) {
        String phone = phone(r.p("phone")), name = r.p("name"), email = nz(r.p("email")), secret = r.p("phone_secret_key");
        if (phone.length() != 10 || empty(name) || (v2 && empty(secret))) throw new Refusal("NOT_ENOUGH_PARAMS", null);
        if (v2 && !phone.equals(phoneKeys.get(secret))) throw new Refusal("WRONG_PHONE_SECRET_KEY", null);
        Integer city = r.i("city_id");
        if (city != null && city(city) == null) throw new Refusal("WRONG_CITY_ID", null);
        if (!empty(r.p("waiter_code")) && !knownCode(r.p("waiter_code"))) throw new Refusal("WRONG_PROMO_CODE", null);
        if (used(phone, email, null) != null) throw new Refusal("ACCOUNT_DUPLICATE", null);
        Account a = new Account();
        a.id = accounts.size() + 1;
        a.city = city != null ? city : current != null ? current.city : 0;
        a.anonymous = false;
        a.first_name = name;
        a.phone = phone;
        a.email = email;
        a.password = nz(r.p("password"));
        a.referrer_code = "BZ" + (1000 + a.id);
        accounts.put(a.id, a);
        if (current != null && current.anonymous) {
            // the guest's orders go with them
            a.history.addAll(current.history);
            current.history.clear();
        }
        phoneKeys.remove(secret);
        JsonObject out = session(a);
        out.addProperty("card_number", "");
        return out;
    }

    /** The phone and the e-mail may come in either parameter (RequestManager swaps them): the one with "@" is the e-mail. */
    private JsonObject checkEmailPhone(Req r) {
        String x = nz(r.p("email")), y = nz(r.p("phone"));
        String email = x.contains("@") ? x : y.contains("@") ? y : "";
        String phone = phone(!x.contains("@") && !x.isEmpty() ? x : y);
        if (!empty(r.p("waiter_code")) && !knownCode(r.p("waiter_code"))) throw new Refusal("WRONG_PROMO_CODE", null);
        String reason = used(phone, email, null);
        if (reason != null) throw new Refusal(reason, null);
        return ok();
    }

    /** Whether another registered account (or its card) has this phone and/or e-mail: the reason, or null. */
    private String used(String phone, String email, Account except) {
        boolean phoneUsed = false, emailUsed = false;
        for (Account a : accounts.values()) {
            if (a.anonymous || a == except) continue;
            JsonObject card = a.card();
            phoneUsed |= !phone.isEmpty() && (phone.equals(a.phone) || card != null && phone.equals(str(card, "phone1")));
            emailUsed |= !email.isEmpty() && (email.equalsIgnoreCase(a.email) || card != null && email.equalsIgnoreCase(str(card, "email")));
        }
        return phoneUsed && emailUsed ? "EMAIL_AND_PHONE_USED_ALREADY" : phoneUsed ? "PHONE_USED_ALREADY" : emailUsed ? "EMAIL_USED_ALREADY" : null;
    }

    /** A waiter code, a promo code or a registered account's referral code. */
    private boolean knownCode(String code) {
        for (JsonElement c : seed.getAsJsonArray("waiter_codes")) if (c.getAsString().equalsIgnoreCase(code)) return true;
        for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("promo_codes").entrySet()) {
            if (c.getValue().getAsString().equalsIgnoreCase(code)) return true;
        }
        for (Account a : accounts.values()) if (!a.anonymous && a.referrer_code.equalsIgnoreCase(code)) return true;
        return false;
    }

    private JsonObject sendSms(Req r, Account a) {
        String phone = phone(r.p("phone"));
        if (phone.length() != 10) throw new Refusal("WRONG_PHONE", null);
        if (used(phone, "", a) != null) throw new Refusal("PHONE_IS_ALREADY_USED", null);
        Long at = smsSentAt.get(phone);
        if (at != null && System.currentTimeMillis() - at < 120_000) throw new Refusal("SMS_HAS_ALREADY_BEEN_SENT", null);
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        smsSentAt.put(phone, System.currentTimeMillis());
        send("SMS +7" + phone, "Код подтверждения: " + code);
        return ok();
    }

    private JsonObject confirmSms(Req r, Account a) {
        String phone = phone(r.p("phone")), code = smsCodes.get(phone);
        if (code == null || !code.equals(nz(r.p("code")).trim())) throw new Refusal("WRONG_CODE", null);
        String key = UUID.randomUUID().toString();
        phoneKeys.put(key, phone);
        return obj("success", true, "phone_secret_key", key);
    }

    /** RequestManager.sendPassword sends a phone as "email": either finds the account. */
    private JsonObject sendPassword(Req r) {
        String login = nz(r.p("email"));
        for (Account a : accounts.values()) {
            if (a.anonymous || login.isEmpty() || !(login.equalsIgnoreCase(a.email) || phone(login).equals(a.phone))) continue;
            send(a.email.isEmpty() ? "SMS +7" + a.phone : a.email, "Ваш пароль: " + a.password);
            return ok();
        }
        return fail("ACCOUNT_NOT_FOUND");
    }

    /** "phone" carries the e-mail in RequestManager.updateAccount: a value with "@" is taken as the e-mail. */
    private JsonObject updateInfo(Req r, Account a) {
        Integer city = r.i("city_id");
        if (city != null && city != 0 && city(city) == null) throw new Refusal("WRONG_CITY_ID", null);
        if (!empty(r.p("name"))) a.first_name = r.p("name");
        if (city != null) a.city = city;
        String contact = r.p("phone");
        if (!empty(contact)) {
            if (contact.contains("@")) a.email = contact;
            else a.phone = phone(contact);
        }
        return ok();
    }

    private JsonObject getOrder(Integer id) {
        for (Account a : accounts.values()) {
            for (JsonObject h : a.history) if (id != null && id(h) == id) return h;
        }
        throw new Refusal("ORDER_NOT_FOUND", null);
    }

    // ---- addresses ----

    private Object addresses(Req r, Account a) {
        if (a == null) return new Reply(403, fail("WRONG_API_KEY"));
        if (r.method.equals("POST")) {
            JsonObject ad = obj("id", nextId++);
            fillAddress(ad, r, a);
            addresses.put(id(ad), ad);
            return ad;
        }
        JsonArray out = new JsonArray();
        for (JsonObject ad : addresses.values()) if (num(ad, "account") == a.id) out.add(ad);
        return out;
    }

    /** PATCH changes the fields sent, DELETE removes; another account's or an unknown address is 404. */
    private Object address(Req r, Account a, int id) {
        JsonObject ad = addresses.get(id);
        if (a == null || ad == null || num(ad, "account") != a.id) return new Reply(404, fail("ADDRESS_NOT_FOUND"));
        if (r.method.equals("DELETE")) addresses.remove(id);
        else fillAddress(ad, r, a);
        return ad;
    }

    private static void fillAddress(JsonObject ad, Req r, Account a) {
        for (String k : ADDRESS_FIELDS) {
            if (r.p(k) != null) ad.addProperty(k, r.p(k));
            else def(ad, k, "");
        }
        ad.addProperty("account", a.id);
        if (r.i("city") != null) ad.addProperty("city", r.i("city"));
        else def(ad, "city", a.city);
    }

    // ---- delivery and orders ----

    /** check_delivery: whether the brand (or any) delivers in the city. */
    private JsonObject checkDelivery(String brand, JsonObject city) {
        if (city == null) throw new Refusal("WRONG_CITY_ID", null);
        JsonObject b = brand == null ? null : brand(brand);
        if (!settings.get("DELIVERY").getAsBoolean() || (brand != null && (b == null || !b.get("with_delivery").getAsBoolean()))) {
            throw new Refusal("DELIVERY_NOT_POSSIBLE", "Доставка сейчас не работает");
        }
        if (serving(city, brand, null) == null) {
            throw new Refusal("DELIVERY_NOT_POSSIBLE", "В городе " + str(city, "name") + " нет доставки"
                    + (b == null ? "" : " ресторана «" + str(b, "name") + "»"));
        }
        return ok();
    }

    /** One basket line priced from the menu: the option's price_kop plus its ingredients', per piece; cooking is free. */
    private static final class Line {
        JsonObject option, dish;
        int count, piece;
        Integer cooking;
        final Map<JsonObject, Integer> ingredients = new LinkedHashMap<>();
    }

    private static final class Basket {
        final List<Line> lines = new ArrayList<>();
        int sum;
        boolean pickupOnly;
    }

    /** The basket JSON of order_add / order_check_delivery ("" from the delivery screen: empty). */
    private Basket basket(String json) {
        Basket b = new Basket();
        if (empty(json)) return b;
        JsonArray lines;
        try {
            lines = JsonParser.parseString(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refusal("WRONG_BASKET", "Корзина не прочитана");
        }
        for (JsonElement e : lines) {
            JsonObject o = e.getAsJsonObject();
            Line l = new Line();
            l.option = options.get(o.get("id").getAsInt());
            l.count = o.has("count") ? o.get("count").getAsInt() : 0;
            if (l.option == null || l.count <= 0) throw new Refusal("WRONG_ITEM", "Блюда нет в меню");
            l.dish = dishes.get(num(l.option, "parent_item"));
            l.piece = num(l.option, "price_kop");
            if (o.has("cooking_option_id") && !o.get("cooking_option_id").isJsonNull()) {
                l.cooking = o.get("cooking_option_id").getAsInt();
                if (find(l.dish, "cooking_options", l.cooking) == null) throw new Refusal("WRONG_ITEM", "Нет такого способа приготовления");
            }
            for (JsonObject g : objects(o, "ingrs")) {
                JsonObject ingredient = find(l.dish, "ingredients", id(g));
                int count = g.has("count") ? num(g, "count") : 1;
                if (ingredient == null || count <= 0) throw new Refusal("WRONG_ITEM", "Нет такой добавки");
                l.ingredients.merge(ingredient, count, Integer::sum);
                l.piece += num(ingredient, "price_kop") * count;
            }
            b.sum += l.piece * l.count;
            b.pickupOnly |= bool(l.dish, "is_only_pickup") || bool(dishCategory.get(id(l.dish)), "is_only_pickup");
            b.lines.add(l);
        }
        return b;
    }

    /**
     * order_check_delivery: the address must be on a street of the city the lookup knows; a street of a district
     * takes the district's terms, else the city's. Refused below the zone's minimum sum (roubles). Answers the
     * restaurant that serves it and the terms.
     */
    private JsonObject canOrder(Req r, Basket b) {
        JsonObject city = city(r.i("city_id"));
        if (city == null) throw new Refusal("WRONG_CITY_ID", "Выберите город");
        String brand = r.p("brand");
        JsonObject zone = null, rest;
        if (!"0".equals(r.p("is_delivery"))) {
            checkDelivery(brand, city);
            String street = nz(r.p("street")).toLowerCase();
            if (street.isEmpty()) throw new Refusal("NOT_ENOUGH_PARAMS", "Укажите адрес доставки");
            boolean known = false;
            for (JsonObject s : objects(seed.getAsJsonObject("kladr"), "streets")) {
                known |= str(s, "city").equals(str(city, "okod")) && street.contains(str(s, "name").toLowerCase());
            }
            if (!known) throw new Refusal("ADDRESS_OUT_OF_ZONE", "Адрес вне зоны доставки");
            for (JsonObject d : objects(city, "districts")) {
                for (JsonElement s : d.getAsJsonArray("streets")) if (street.contains(s.getAsString().toLowerCase())) zone = d;
            }
            if (b.pickupOnly) throw new Refusal("ONLY_PICKUP_ITEM", "В заказе есть блюда только для самовывоза");
            int min = num(zone != null && zone.has("min_sum") ? zone : city, "min_sum");
            if (!b.lines.isEmpty() && b.sum < min * 100) throw new Refusal("MIN_SUM", "Минимальная сумма заказа — " + min + " ₽");
            rest = serving(city, brand, zone == null ? null : str(zone, "name"));
        } else {
            rest = pickupRestaurant(r.p("rest_name"));
            if (rest == null) rest = serving(city, brand, null);
            if (rest == null) throw new Refusal("WRONG_RESTAURANT", "Самовывоз невозможен");
        }
        JsonObject out = obj("success", true, "message", "", "restaurant", id(rest), "city", terms(city, city));
        if (zone != null) out.add("district", terms(zone, city));
        return out;
    }

    private static JsonObject terms(JsonObject zone, JsonObject city) {
        int price = num(zone.has("delivery_price") ? zone : city, "delivery_price");
        String start = String.valueOf(num(zone.has("default_delivery_time_start") ? zone : city, "default_delivery_time_start"));
        return obj("current_delivery_time", start, "delivery_start", str(city, "delivery_start"), "delivery_end", str(city, "delivery_end"),
                "free_delivery_price", String.valueOf(num(zone.has("free_delivery_price") ? zone : city, "free_delivery_price")),
                "default_delivery_time_start", start, "default_delivery_time_end", String.valueOf(num(city, "default_delivery_time_end")),
                "delivery_price", price == 0 ? "" : String.valueOf(price));
    }

    /** The brand's restaurant in the city, the district's own first. */
    private JsonObject serving(JsonObject city, String brand, String district) {
        JsonObject first = null;
        for (JsonObject r : objects(seed, "restaurants")) {
            if (id(r.getAsJsonObject("city")) != id(city) || (brand != null && !brand.equals(str(r, "brand")))) continue;
            if (district != null && district.equals(str(r, "district"))) return r;
            if (first == null) first = r;
        }
        return first;
    }

    private JsonObject pickupRestaurant(String name) {
        for (JsonObject r : objects(seed, "restaurants")) {
            if (str(r, "name").equals(name) && num(r, "is_pickup") != 0) return r;
        }
        return null;
    }

    /**
     * order_add: priced from the menu, promotions in "actions" applied, delivery price added below the free
     * delivery sum, bonus points taken from the card (at most BONUS_MAX_PAYMENT % of the order), bonus_percent of
     * what is paid credited. The order joins the account's history; card payment answers the bank's payment form.
     */
    private JsonObject orderAdd(Req r, Account a, String host) {
        Basket b = basket(r.p("basket"));
        if (b.lines.isEmpty()) throw new Refusal("EMPTY_BASKET", "Корзина пуста");
        boolean delivery = !"0".equals(r.p("is_delivery"));
        Integer payment = r.i("payment_type");
        String brand = r.p("brand");
        JsonObject brandObj = brand == null ? null : brand(brand);
        boolean payable = payment != null && payment >= 0 && payment < PAYMENT_FLAGS.length && (brandObj != null
                ? ints(brandObj, "payment_types").contains(payment) : settings.get(PAYMENT_FLAGS[payment]).getAsBoolean());
        if (!payable || (payment == 5 && empty(r.p("payment_token_android_pay")))) throw new Refusal("PAYMENT_NOT_POSSIBLE", null);
        JsonObject check = canOrder(r, b);
        JsonObject rest = delivery ? restaurant(num(check, "restaurant")) : pickupRestaurant(r.p("rest_name"));
        if (rest == null) throw new Refusal("WRONG_RESTAURANT", "Самовывоз из этого ресторана невозможен");
        List<Integer> applied = new ArrayList<>();
        int subtotal = b.sum, discount = Math.min(subtotal, actions(r, a, b, delivery, applied));
        int deliveryPrice = 0;
        if (delivery) {
            JsonObject t = check.has("district") ? check.getAsJsonObject("district") : check.getAsJsonObject("city");
            int free = Integer.parseInt(str(t, "free_delivery_price"));
            if (!str(t, "delivery_price").isEmpty() && !(free > 0 && subtotal >= free * 100)) deliveryPrice = Integer.parseInt(str(t, "delivery_price")) * 100;
        }
        int total = b.sum - discount + deliveryPrice, points = r.i("points") == null ? 0 : r.i("points");
        JsonObject card = a.card();
        if (points < 0 || points > 0 && (card == null || points > num(card, "balance")
                || points > total * num(settings, "BONUS_MAX_PAYMENT") / 100)) {
            throw new Refusal("NOT_ENOUGH_BONUSES", "Недостаточно бонусов");
        }
        total -= points * num(settings, "BONUS_RUBLE_POINTS") / 100;

        int id = nextOrder++;
        a.history.add(0, history(id, r, b, delivery, rest));
        a.usedPromotions.addAll(applied);
        JsonObject order = r.json();
        order.add("id", GSON.toJsonTree(id));
        order.add("account", GSON.toJsonTree(a.id));
        order.add("restaurant", GSON.toJsonTree(id(rest)));
        order.add("subtotal_kop", GSON.toJsonTree(subtotal));
        order.add("discount_kop", GSON.toJsonTree(discount));
        order.add("delivery_kop", GSON.toJsonTree(deliveryPrice));
        order.add("total_kop", GSON.toJsonTree(total));
        order.addProperty("paid", false);
        orders.add(order);
        if (card != null) {
            if (points > 0) transaction(card, 0, points, id, total, id(rest));
            transaction(card, 2, total * num(seed, "bonus_percent") / 100, id, total, id(rest));
        }
        JsonObject out = obj("success", true, "order_id", String.valueOf(id));
        if (payment == 1) bankForm(out, UUID.randomUUID().toString(), host);
        if (payment == 5) out.add("data", obj("orderId", UUID.randomUUID().toString()));
        String bankId = out.has("orderId") ? str(out, "orderId") : out.has("data") ? str(out.getAsJsonObject("data"), "orderId") : null;
        if (bankId != null) order.addProperty("bank_order_id", bankId);
        return out;
    }

    /** The discount (kopecks) of the promotions in "actions"; a gift is added to the basket at its promo price. */
    private int actions(Req r, Account a, Basket b, boolean delivery, List<Integer> applied) {
        if (empty(r.p("actions"))) return 0;
        int discount = 0, sum = b.sum;
        for (JsonElement e : JsonParser.parseString(r.p("actions")).getAsJsonArray()) {
            JsonObject action = e.getAsJsonObject(), p = promotion(num(action, "action_id"));
            String brand = r.p("brand");
            if (p == null || (brand != null && !ints(p, "brands").contains(Integer.parseInt(brand)))) throw new Refusal("WRONG_ACTION", "Акция не найдена");
            if (bool(p, "is_one_time") && a.usedPromotions.contains(id(p))) throw new Refusal("ACTION_ALREADY_USED", "Акция уже использована");
            if (!conditionsMet(p, b, delivery)) throw new Refusal("ACTION_CONDITIONS_NOT_MET", "Не выполнены условия акции «" + str(p, "name") + "»");
            int fix = num(p, "fix_sum_discount"), percent = num(p, "percent_discount");
            switch (num(p, "result_action")) {
                case 1: {
                    Integer option = num(action, "item_option_id") == 0 ? null : num(action, "item_option_id");
                    JsonObject gift = null;
                    for (JsonObject d : objects(p, "promo_dishes")) if (option == null || num(d, "item_option") == option) gift = d;
                    if (gift == null || options.get(num(gift, "item_option")) == null) throw new Refusal("WRONG_ACTION", "Подарка нет в акции");
                    Line l = new Line();
                    l.option = options.get(num(gift, "item_option"));
                    l.dish = dishes.get(num(l.option, "parent_item"));
                    l.count = 1;
                    l.piece = num(gift, "promo_price");
                    b.lines.add(l);
                    b.sum += l.piece;
                    break;
                }
                case 2: discount += fix; break;
                case 3: discount += sum * percent / 100; break;
                case 7:
                    if (delivery) throw new Refusal("ACTION_CONDITIONS_NOT_MET", "Скидка только при самовывозе");
                    discount += p.has("percent_discount") && !p.get("percent_discount").isJsonNull() ? sum * percent / 100 : fix;
                    break;
                default:
                    // 4, 5, 6: every dish named by the conditions
                    for (Line l : b.lines) {
                        boolean named = false;
                        for (JsonObject c : objects(p, "conditions")) named |= num(c, "type") == 2 && names(c, l);
                        if (!named) continue;
                        int off = num(p, "result_action") == 4 ? Math.min(fix, l.piece)
                                : num(p, "result_action") == 5 ? l.piece * percent / 100 : Math.max(0, l.piece - num(p, "fix_price"));
                        discount += off * l.count;
                    }
            }
            applied.add(id(p));
        }
        return discount;
    }

    /** Conditions: 0 basket sum, 1 days and hours, 2 a dish (quantity or sum), 3 pickup; condition_type 0 any, 1 all. */
    private static boolean conditionsMet(JsonObject p, Basket b, boolean delivery) {
        List<JsonObject> conditions = objects(p, "conditions");
        boolean any = conditions.isEmpty(), all = true;
        for (JsonObject c : conditions) {
            boolean met = false;
            switch (num(c, "type")) {
                case 0: met = b.sum >= num(c, "min_sum"); break;
                case 1:
                    LocalTime now = LocalTime.now();
                    met = (ints(c, "days").isEmpty() || ints(c, "days").contains(LocalDate.now().getDayOfWeek().getValue()))
                            && !now.isBefore(LocalTime.parse(str(c, "time_start"))) && !now.isAfter(LocalTime.parse(str(c, "time_end")));
                    break;
                case 2:
                    for (Line l : b.lines) {
                        met |= names(c, l) && (num(c, "item_cond_type") == 1 ? l.piece * l.count >= num(c, "promo_sum")
                                : l.count >= Math.max(1, num(c, "promo_quantity")));
                    }
                    break;
                case 3: met = !delivery; break;
                default:
            }
            any |= met;
            all &= met;
        }
        return num(p, "condition_type") == 1 ? all : any;
    }

    private static boolean names(JsonObject condition, Line l) {
        return num(condition, "item") == id(l.dish) && (!condition.has("item_option") || condition.get("item_option").isJsonNull()
                || num(condition, "item_option") == id(l.option));
    }

    private JsonObject history(int id, Req r, Basket b, boolean delivery, JsonObject rest) {
        String address = "Самовывоз: " + str(rest, "name");
        if (delivery) {
            address = nz(r.p("street")) + ", д. " + nz(r.p("house_number"))
                    + (empty(r.p("corpus")) ? "" : ", корп. " + r.p("corpus")) + (empty(r.p("apartment")) ? "" : ", кв. " + r.p("apartment"));
        }
        JsonArray items = new JsonArray(), ingredients = new JsonArray();
        for (Line l : b.lines) {
            JsonObject item = obj("id", nextId++, "order", id, "item_option", l.option.deepCopy(), "count", l.count, "cooking_option", l.cooking);
            items.add(item);
            l.ingredients.forEach((g, count) -> ingredients.add(obj("id", nextId++, "order", id, "order_item", id(item),
                    "item_option", id(l.option), "item_ingridient", g.deepCopy(), "count", count)));
        }
        return obj("id", id, "address", address, "date", OffsetDateTime.now().withNano(0).toString(), "username", nz(r.p("username")),
                "phone", nz(r.p("phone")), "comment", nz(r.p("comment")), "status", 0, "order_item_options", items, "order_ingridients", ingredients);
    }

    private JsonObject bankForm(JsonObject out, String bankId, String host) {
        out.addProperty("orderId", bankId);
        out.addProperty("formUrl", host + "/payment/form/" + bankId);
        return out;
    }

    private Object paymentStatus(String orderId) {
        JsonObject o = order(orderId);
        boolean paid = bool(o, "paid");
        JsonObject info = obj("OrderStatus", paid ? 2 : 0, "ErrorCode", "0", "ErrorMessage", paid ? "Успешно" : "Заказ не оплачен",
                "Amount", num(o, "total_kop"), "depositAmount", paid ? num(o, "total_kop") : 0, "authCode", 2,
                "OrderNumber", str(o, "id"), "currency", "643");
        return obj("payment_order_status", paid ? 2 : 0, "payment_info", info);
    }

    private String paymentForm(String bankId) {
        String what = "привязка карты";
        for (JsonObject o : orders) if (bankId.equals(str(o, "bank_order_id"))) what = "заказ №" + str(o, "id") + ", " + num(o, "total_kop") / 100.0 + " ₽";
        return "<html><body><h1>Оплата: " + what + "</h1><p>Учебный банк: оплата здесь не проводится.</p></body></html>";
    }

    private JsonObject order(String orderId) {
        for (JsonObject o : orders) if (str(o, "id").equals(orderId) || str(o, "bank_order_id").equals(orderId)) return o;
        throw new Refusal("ORDER_NOT_FOUND", null);
    }

    // ---- bonus card ----

    private JsonObject card(Account a) {
        if (a.card() == null) throw new Refusal("NOT_BINDED_ACCOUNT", null);
        JsonObject out = a.card().deepCopy();
        out.addProperty("success", true);
        return out;
    }

    private void transaction(JsonObject card, int kind, int kopecks, int checkNum, int total, int restaurant) {
        card.getAsJsonArray("transactions").add(obj("id", String.valueOf(nextId++), "unit_num", 1,
                "check_date", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(Instant.now()),
                "check_num", checkNum, "kind", kind, "source", checkNum == 0 ? 3 : 1, "bonus", kopecks / 100.0, "price", total / 100.0,
                "total_sum", total, "restaurant", restaurant, "course_point_kops", kopecks));
        card.addProperty("balance", num(card, "balance") + (kind == 0 ? -kopecks : kopecks));
    }

    /** The promo code of a promotion (seed "promo_codes"), once per account; its bonus goes to the card (or to the card to come). */
    private JsonObject checkPromocode(Req r, Account a) {
        Integer action = r.i("action");
        JsonElement code = seed.getAsJsonObject("promo_codes").get(String.valueOf(action));
        if (code == null || !code.getAsString().equalsIgnoreCase(nz(r.p("promo_code")).trim())) throw new Refusal("WRONG_PROMO_CODE", null);
        if (!a.usedPromotions.add(action)) throw new Refusal("PROMO_CODE_USED_ALREADY", null);
        int bonus = num(promotion(action), "fix_sum_discount");
        if (a.card() != null) transaction(a.card(), 2, bonus, 0, 0, 0);
        else a.pendingBonus += bonus;
        return ok();
    }

    private static final class Job {
        final String kind;
        final int account;
        final JsonObject data;
        int polls;

        Job(String kind, int account, JsonObject data) {
            this.kind = kind;
            this.account = account;
            this.data = data;
        }
    }

    private JsonObject job(String kind, Account a, Req r) {
        String id = UUID.randomUUID().toString();
        jobs.put(id, new Job(kind, a.id, r.json()));
        return obj("success", true, "job_id", id);
    }

    private JsonObject createCardRequest(Req r, Account a) {
        String holder = r.p("holder_name"), phone = phone(r.p("phone_number")), email = nz(r.p("email")), promo = r.p("promo_code");
        if (empty(holder) || phone.length() != 10) throw new Refusal("NOT_ENOUGH_PARAMS", null);
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Refusal("WRONG_EMAIL_FORMAT", null);
        if (a.card() != null) throw new Refusal("CARD_ALREADY_HAVE", null);
        String used = used(phone, email, a);
        if (used != null) throw new Refusal(used, null);
        if (!empty(promo) && !knownCode(promo)) throw new Refusal("WRONG_PROMO_CODE", null);
        return job("create_card", a, r);
    }

    private JsonObject updateBonusInfo(Req r, Account a) {
        card(a);
        String birthday = r.p("birthday");
        if ((r.i("gender") == null && empty(birthday)) || (!empty(birthday) && !birthday.matches("\\d{4}-\\d{2}-\\d{2}"))) {
            throw new Refusal("NOT_ENOUGH_PARAMS", null);
        }
        return job("bonus_info", a, r);
    }

    /** A job answers JOB_IN_PROCESS JOB_POLLS times, then does its work and gives the result once. */
    private JsonObject poll(String kind, Req r, Account a) {
        Job j = jobs.get(r.p("job_id"));
        if (j == null || !j.kind.equals(kind) || j.account != a.id) throw new Refusal("JOB_NOT_FOUND", null);
        if (j.polls++ < JOB_POLLS) throw new Refusal("JOB_IN_PROCESS", null);
        jobs.remove(r.p("job_id"));
        JsonObject d = j.data, card = a.card();
        switch (kind) {
            case "create_card":
                card = obj("card_number", nextCard++, "holder_name", str(d, "holder_name"), "discount", 0,
                        "sex", d.has("sex") ? num(d, "sex") : 2, "birthday", str(d, "birthday"), "balance", 0,
                        "phone1", phone(str(d, "phone_number")), "phone2", "", "email", str(d, "email"), "due_date", "2030-12-31",
                        "transactions", new JsonArray());
                a.bonus_account.add(card);
                if (a.first_name.isEmpty()) a.first_name = str(d, "holder_name");
                if (a.pendingBonus > 0) transaction(card, 2, a.pendingBonus, 0, 0, 0);
                a.pendingBonus = 0;
                return obj("success", true, "card_number", num(card, "card_number"));
            case "bonus_info":
                if (d.has("gender")) card.addProperty("sex", num(d, "gender"));
                if (!str(d, "birthday").isEmpty()) card.addProperty("birthday", str(d, "birthday"));
                return obj("success", true, "card_number", num(card, "card_number"));
            default:
                return card(a);
        }
    }

    private JsonObject restoreCard(Req r) {
        String email = nz(r.p("email"));
        for (Account a : accounts.values()) {
            if (a.card() != null && !email.isEmpty() && email.equalsIgnoreCase(str(a.card(), "email"))) {
                send(email, "Номер вашей карты: " + num(a.card(), "card_number"));
                return ok();
            }
        }
        throw new Refusal("EMAIL_NOT_FOUND", null);
    }

    /** Binding a card someone holds: bind_account names it, accept_bind_account proves it with its phone's last four digits. */
    private JsonObject bindAccount(Req r, Account a) {
        if (a.card() != null) throw new Refusal("CARD_ALREADY_HAVE", null);
        for (Account owner : accounts.values()) {
            if (owner.card() != null && str(owner.card(), "card_number").equals(nz(r.p("card_number")).trim())) {
                a.bindCard = str(owner.card(), "card_number");
                a.bindAttempts = 3;
                String phone = str(owner.card(), "phone1");
                return obj("success", true, "phone_number", "7" + phone.substring(0, 3) + "***" + phone.substring(6));
            }
        }
        throw new Refusal("CARD_NOT_FOUND", null);
    }

    private JsonObject acceptBind(Req r, Account a) {
        for (Account owner : accounts.values()) {
            JsonObject card = owner.card();
            if (a.bindCard == null || card == null || !str(card, "card_number").equals(a.bindCard)) continue;
            if (str(card, "phone1").endsWith(nz(r.p("last_four_digit"))) && nz(r.p("last_four_digit")).length() == 4) {
                owner.bonus_account.clear();
                a.bonus_account.add(card);
                a.bindCard = null;
                return ok();
            }
            if (--a.bindAttempts <= 0) a.bindCard = null;
            JsonObject out = fail("WRONG_CODE");
            out.addProperty("attempt", a.bindAttempts);
            return out;
        }
        throw new Refusal("NOT_BINDED_ACCOUNT", null);
    }

    private JsonObject booking(Req r, Account a) {
        Integer people = r.i("quantity_people");
        if (empty(r.p("name")) || empty(r.p("phone")) || empty(r.p("booking_time")) || people == null || people <= 0) {
            throw new Refusal("NOT_ENOUGH_PARAMS", null);
        }
        JsonObject rest = restaurant(r.i("restaurant"));
        if (rest == null || !bool(rest, "is_booking")) throw new Refusal("BOOKING_NOT_POSSIBLE", "В этом ресторане нет бронирования");
        JsonObject b = r.json();
        b.addProperty("id", bookings.size() + 1);
        if (a != null) b.addProperty("account", a.id);
        bookings.add(b);
        return ok();
    }

    // ---- address lookup (KLADR api.php) ----

    /**
     * contentType=city: cities by name prefix; contentType=street: streets of cityId by prefix; no contentType
     * (oneString): streets by prefix, or "street number" gives that house as a building with its street as parent.
     */
    private JsonObject kladr(Req r) {
        String type = r.p("contentType");
        String query = nz(r.p("query")).trim().toLowerCase().replaceFirst("^(ул|улица|пр-кт|проспект|б-р|бульвар)\\.?\\s+", "");
        int limit = r.i("limit") == null ? 10 : r.i("limit");
        boolean parents = "true".equals(r.p("withParent"));
        JsonObject kladr = seed.getAsJsonObject("kladr");
        JsonArray out = new JsonArray();
        if ("city".equals(type)) {
            for (JsonObject c : objects(kladr, "cities")) {
                if (str(c, "name").toLowerCase().startsWith(query)) out.add(place(c, "city", null, "г. " + str(c, "name")));
            }
        } else {
            String house = null;
            Matcher m = Pattern.compile("^(.*?)[\\s,]+(?:д\\.?\\s*)?(\\d+\\S*)$").matcher(query);
            if (type == null && m.matches()) {
                query = m.group(1);
                house = m.group(2);
            }
            JsonObject city = null;
            for (JsonObject c : objects(kladr, "cities")) if (str(c, "id").equals(r.p("cityId"))) city = c;
            for (JsonObject s : objects(kladr, "streets")) {
                if (city == null || !str(s, "city").equals(str(city, "id")) || !str(s, "name").toLowerCase().startsWith(query)) continue;
                JsonObject cityPlace = place(city, "city", null, "г. " + str(city, "name"));
                String full = str(cityPlace, "fullName") + ", " + str(s, "typeShort") + ". " + str(s, "name");
                JsonObject street = place(s, "street", parents ? List.of(cityPlace) : null, full);
                if (house == null) {
                    out.add(street);
                } else {
                    JsonObject building = obj("id", str(s, "id") + house, "name", house, "typeShort", "д", "type", "Дом", "zip", num(s, "zip"));
                    out.add(place(building, "building", parents ? List.of(cityPlace, street) : null, full + ", д. " + house));
                }
            }
        }
        while (out.size() > limit) out.remove(out.size() - 1);
        return obj("result", out);
    }

    private static JsonObject place(JsonObject src, String contentType, List<JsonObject> parents, String fullName) {
        JsonObject o = src.deepCopy();
        o.remove("city");
        o.addProperty("contentType", contentType);
        o.addProperty("fullName", fullName);
        if (parents != null) o.add("parents", GSON.toJsonTree(parents));
        return o;
    }

    // ---- store and JSON helpers ----

    private static JsonObject readSeed() {
        try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
            byte[] bytes = in != null ? in.readAllBytes() : Files.readAllBytes(Paths.get("stubs/backend/seed.json"));
            return JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void send(String to, String text) {
        outbox.add(to + ": " + text);
        System.out.println("[ShopServer] " + to + ": " + text);
    }

    private JsonObject city(Integer id) {
        for (JsonObject c : objects(seed, "cities")) if (id != null && id(c) == id) return c;
        return null;
    }

    private JsonObject restaurant(Integer id) {
        for (JsonObject r : objects(seed, "restaurants")) if (id != null && id(r) == id) return r;
        return null;
    }

    private JsonObject brand(String id) {
        for (JsonObject b : objects(seed, "brands")) if (str(b, "id").equals(id)) return b;
        return null;
    }

    private JsonObject promotion(Integer id) {
        for (JsonObject p : objects(seed, "promotions")) if (id != null && id(p) == id) return p;
        return null;
    }

    private static JsonArray select(JsonArray all, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) if (value == null || str(e.getAsJsonObject(), key).equals(value)) out.add(e);
        return out;
    }

    private static JsonObject find(JsonObject o, String list, int id) {
        for (JsonObject x : objects(o, list)) if (id(x) == id) return x;
        return null;
    }

    /** The objects of a JSON array member (an absent member becomes an empty array). */
    private static List<JsonObject> objects(JsonObject o, String key) {
        if (!o.has(key) || o.get(key).isJsonNull()) o.add(key, new JsonArray());
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    private static List<Integer> ints(JsonObject o, String key) {
        List<Integer> out = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) for (JsonElement e : o.getAsJsonArray(key)) out.add(e.getAsInt());
        return out;
    }

    private static void def(JsonObject o, String key, Object value) {
        if (!o.has(key)) o.add(key, GSON.toJsonTree(value));
    }

    private static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    private static int num(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject ok() {
        return obj("success", true);
    }

    private static JsonObject fail(String reason) {
        return obj("success", false, "reason", reason);
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static Double dbl(String s) {
        try {
            return Double.valueOf(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The last 10 digits of a phone, as the backend keeps it. */
    private static String phone(String s) {
        String d = nz(s).replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }
}
