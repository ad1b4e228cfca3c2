// Stand-in for the outside card server (index_json.php, card_save.php) and the BCR service, for
// tests and local runs. It serves loopback only, from its own seed data and from what is uploaded
// to it; state lives in memory. JDK only (com.sun.net.httpserver), so it also runs on its own:
//   javac -d /tmp/standin stubs/server/net/ixleto/polaris_iexhibition/standin/*.java
//   java -cp /tmp/standin net.ixleto.polaris_iexhibition.standin.CardServer 8080
package net.ixleto.polaris_iexhibition.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CardServer {

    // ---------------------------------------------------------------- seed data
    /** usr_id, account, password, usr_admin, usr_name, usr_email. */
    private static final String[][] USERS = {
            {"1", "amy", "amy123", "1", "Amy Lin", "amy@cards.example"},
            {"2", "ben", "ben456", "0", "Ben Wu", "ben@cards.example"}};
    /** groups_id (ending in its 1-based place, as the app expects), name en, tw, cn, groups_fixed. */
    private static final String[][] GROUPS = {
            {"G0001", "Taipei Expo", "台北展", "台北展", "0"}, {"G0002", "Shanghai Fair", "上海展", "上海展", "0"},
            {"G0003", "Trade Show", "商展", "商展", "0"}, {"G0004", "Other", "其他", "其他", "1"}};
    /** fkind_id, name en, tw, cn, fkind_online. */
    private static final String[][] FKINDS = {
            {"F01", "Customer", "客戶", "客户", "1"}, {"F02", "Supplier", "供應商", "供应商", "1"},
            {"F03", "Partner", "合作夥伴", "合作伙伴", "1"}, {"F04", "Retired", "停用", "停用", "0"}};
    /** sic_code / pkind_id, name, online. */
    private static final String[][] SICS = {{"S01", "電子業", "1"}, {"S02", "資訊服務業", "1"}, {"S03", "製造業", "1"}};
    private static final String[][] PKINDS = {{"P01", "LED 照明", "1"}, {"P02", "感測器", "1"}, {"P03", "電源模組", "1"}};
    /** pro_code, country_code, name en, tw, cn. */
    private static final String[][] PROVINCES = {
            {"TPE", "TW", "Taipei City", "台北市", "台北市"}, {"NWT", "TW", "New Taipei City", "新北市", "新北市"},
            {"TXG", "TW", "Taichung City", "台中市", "台中市"}, {"BJ", "CN", "Beijing", "北京市", "北京市"},
            {"SH", "CN", "Shanghai", "上海市", "上海市"}};

    /** Every key the app reads from a card_list entry. */
    static final String[] CARD_KEYS = {
            "card_id", "groups_id", "groups_name_en", "groups_name_tw", "groups_name_cn", "country_code",
            "pro_code", "card_attribute", "card_area", "card_name", "card_cname", "card_memo",
            "card_pic01", "card_pic02", "card_pic03", "card_pic04", "card_pic05",
            "card_voice01", "card_voice02", "card_voice03", "usr_id", "card_updtime", "card_pname",
            "card_email", "card_tel", "card_fax", "card_phone", "card_location", "card_longitude",
            "card_latitude", "card_scanpic", "card_back_cname", "card_back_pname", "card_back_scanpic",
            "card_link", "card_date", "card_industry", "card_degree", "usr_name", "card_attribute_other",
            "card_back_email", "card_back_tel", "card_back_fax", "card_back_phone", "card_back_link",
            "card_voice01_name", "card_voice02_name", "card_voice03_name",
    };
    private static final List<String> PICTURE_KEYS = List.of("card_scanpic", "card_back_scanpic",
            "card_pic01", "card_pic02", "card_pic03", "card_pic04", "card_pic05");
    private static final List<String> VOICE_KEYS = List.of("card_voice01", "card_voice02", "card_voice03");

    /** The body card_save.php answers (status 200) when it has kept a card. */
    public static final String SAVE_OK = "{\"status\":\"ok\"}";

    // ---------------------------------------------------------------- state
    private static final class Card {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Multipart.Part> files = new LinkedHashMap<>(); // by part name
        String receivedAt;
    }

    private final Map<String, Card> cards = new LinkedHashMap<>(); // by card_id, guarded by this
    private int uploads;
    private final HttpServer server;
    private final ExecutorService executor;

    private CardServer(HttpServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts on 127.0.0.1:port; port 0 picks a free one. */
    public static CardServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "card-server");
            t.setDaemon(true);
            return t;
        });
        CardServer cs = new CardServer(http, pool);
        http.createContext("/app/", cs::app);
        http.createContext("/bcr/", cs::bcr);
        http.setExecutor(pool);
        http.start();
        return cs;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The app's server setting: index_json.php and card_save.php live under it. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app/";
    }

    /** The app's BCR setting. */
    public String bcrUrl() {
        return "http://127.0.0.1:" + port() + "/bcr/BCR_VCF2?user=u&pass=p&lang=3583";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** How many uploads card_save.php has accepted (a re-upload counts again). */
    public synchronized int uploadCount() {
        return uploads;
    }

    /** The text parts of each kept card, in upload order. */
    public synchronized List<Map<String, String>> cards() {
        List<Map<String, String>> list = new ArrayList<>();
        cards.values().forEach(c -> list.add(new LinkedHashMap<>(c.fields)));
        return list;
    }

    /** The files uploaded with a card, by part name (card_scanpic, card_voice01, ...); empty if none. */
    public synchronized Map<String, byte[]> files(String cardId) {
        Map<String, byte[]> map = new LinkedHashMap<>();
        Card c = cards.get(cardId);
        if (c != null) {
            c.files.forEach((part, file) -> map.put(part, file.data));
        }
        return map;
    }

    public static void main(String[] args) throws Exception {
        CardServer cs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("server: " + cs.baseUrl());
        System.out.println("bcr:    " + cs.bcrUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- /app/

    private void app(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/app/index_json.php")) {
                String json = indexJson(q);
                send(ex, json == null ? 400 : 200, "application/json; charset=utf-8",
                        json == null ? "{\"error\":\"unknown action\"}" : json);
            } else if (path.equals("/app/card_save.php") && ex.getRequestMethod().equals("POST")) {
                cardSave(ex);
            } else if (path.equals("/app/img.php") || path.equals("/app/voice.php")) {
                sendFile(ex, q.get("card"), q.get("src"));
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        }
    }

    private String indexJson(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        switch (action) {
            case "login": {
                String[] user = {"", "", "", "", "", ""};
                for (String[] u : USERS) {
                    if (u[1].equals(q.get("usr_acc")) && u[2].equals(q.get("usr_pwd"))) {
                        user = u;
                    }
                }
                return Json.write(row("usr_status", user[0].isEmpty() ? "error: wrong account or password" : "success",
                        "usr_id", user[0], "usr_admin", user[3], "usr_name", user[4], "usr_email", user[5]));
            }
            case "fkind":
                for (int i = 0; i < FKINDS.length; i++) {
                    String[] f = FKINDS[i];
                    rows.add(row("fkind_id", f[0], "fkind_sno", i + 1, "fkind_name_en", f[1],
                            "fkind_name_tw", f[2], "fkind_name_cn", f[3], "fkind_online", f[4]));
                }
                return Json.write(rows);
            case "groups":
            case "groups_list":
                for (int i = 0; i < GROUPS.length; i++) {
                    String[] g = GROUPS[i];
                    Map<String, Object> o = row("groups_id", g[0], "groups_sno", i + 1, "groups_name_en", g[1],
                            "groups_name_tw", g[2], "groups_name_cn", g[3], "groups_fixed", g[4], "groups_online", "1");
                    if (action.equals("groups_list")) {
                        o.put("card_num", String.valueOf(selectCards("groups_id", g[0]).size()));
                    }
                    rows.add(o);
                }
                return Json.write(rows);
            case "sic":
                for (int i = 0; i < SICS.length; i++) {
                    rows.add(row("sic_code", SICS[i][0], "sic_sno", i + 1, "sic_name", SICS[i][1], "sic_online", SICS[i][2]));
                }
                return Json.write(rows);
            case "pkind":
                for (int i = 0; i < PKINDS.length; i++) {
                    rows.add(row("pkind_id", PKINDS[i][0], "pkind_sno", i + 1, "pkind_name", PKINDS[i][1],
                            "pkind_online", PKINDS[i][2]));
                }
                return Json.write(rows);
            case "country_province":
                for (int i = 0; i < PROVINCES.length; i++) {
                    String[] p = PROVINCES[i];
                    // pro_sno is a string: the app reads it with getString.
                    rows.add(row("pro_code", p[0], "pro_sno", String.valueOf(i + 1), "country_code", p[1],
                            "pro_name_en", p[2], "pro_name_tw", p[3], "pro_name_cn", p[4]));
                }
                return Json.write(rows);
            case "usr_list":
                for (String[] u : USERS) {
                    List<Card> theirs = selectCards("usr_id", u[0]);
                    String last = "";
                    for (Card c : theirs) {
                        last = c.receivedAt.compareTo(last) > 0 ? c.receivedAt : last;
                    }
                    rows.add(row("usr_id", u[0], "usr_name", u[4], "card_lasttime", last,
                            "card_num", String.valueOf(theirs.size())));
                }
                return Json.write(rows);
            case "card_list": {
                List<Card> selected = q.containsKey("groups_id")
                        ? selectCards("groups_id", q.get("groups_id"))
                        : selectCards("usr_id", q.getOrDefault("usr_id", ""));
                for (Card c : selected) {
                    rows.add(cardJson(c));
                }
                return Json.write(rows);
            }
            default:
                return null;
        }
    }

    private synchronized List<Card> selectCards(String field, String value) {
        List<Card> list = new ArrayList<>();
        for (Card c : cards.values()) {
            if (value != null && value.equals(c.fields.get(field))) {
                list.add(c);
            }
        }
        return list;
    }

    private Map<String, Object> cardJson(Card c) { // a kept Card is never changed
        String id = c.fields.getOrDefault("card_id", "");
        String[] group = find(GROUPS, c.fields.get("groups_id"));
        String[] user = find(USERS, c.fields.get("usr_id"));
        Map<String, Object> o = new LinkedHashMap<>();
        for (String key : CARD_KEYS) {
            String value = c.fields.getOrDefault(key, "");
            Multipart.Part file = c.files.get(key);
            if (PICTURE_KEYS.contains(key) || VOICE_KEYS.contains(key)) {
                value = file == null ? "" : baseUrl() + (PICTURE_KEYS.contains(key) ? "img.php" : "voice.php")
                        + "?card=" + enc(id) + "&src=" + enc(file.filename)
                        + (PICTURE_KEYS.contains(key) ? "&size=400x250" : "");
            } else if (key.startsWith("groups_name_")) {
                value = group == null ? "" : group[key.endsWith("en") ? 1 : key.endsWith("tw") ? 2 : 3];
            } else if (key.equals("usr_name")) {
                value = user == null ? "" : user[4];
            }
            o.put(key, value);
        }
        return o;
    }

    private void cardSave(HttpExchange ex) throws IOException {
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
        } catch (IOException e) {
            send(ex, 400, "text/plain", "bad multipart body: " + e.getMessage());
            return;
        }
        Card card = new Card();
        for (Multipart.Part p : parts) {
            if (p.filename == null) {
                card.fields.put(p.name, p.text());
            } else if (p.data.length > 0) {
                card.files.put(p.name, p);
            }
        }
        String id = card.fields.getOrDefault("card_id", "");
        if (id.isEmpty()) {
            send(ex, 400, "text/plain", "card_id missing");
            return;
        }
        card.receivedAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        synchronized (this) {
            cards.remove(id); // a re-upload replaces the card and moves it to the end
            cards.put(id, card);
            uploads++;
        }
        send(ex, 200, "application/json; charset=utf-8", SAVE_OK);
    }

    private void sendFile(HttpExchange ex, String cardId, String src) throws IOException {
        Multipart.Part found = null;
        synchronized (this) {
            Card c = cards.get(cardId);
            if (c != null) {
                for (Multipart.Part p : c.files.values()) {
                    if (found == null && p.filename.equals(src)) {
                        found = p;
                    }
                }
            }
        }
        if (found == null) {
            send(ex, 404, "text/plain", "no such file");
            return;
        }
        String type = URLConnection.guessContentTypeFromName(found.filename);
        if (type == null) {
            String lower = found.filename.toLowerCase();
            type = lower.endsWith(".amr") ? "audio/amr" : lower.endsWith(".3gp") ? "audio/3gpp"
                    : lower.endsWith(".m4a") ? "audio/mp4" : "application/octet-stream";
        }
        send(ex, 200, type, found.data);
    }

    // ---------------------------------------------------------------- /bcr/

    private void bcr(HttpExchange ex) throws IOException {
        try (ex) {
            if (!ex.getRequestMethod().equals("POST")) {
                send(ex, 405, "text/plain", "POST a multipart form with an 'upload' part");
                return;
            }
            byte[] picture = null;
            try {
                for (Multipart.Part p : Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"),
                        ex.getRequestBody().readAllBytes())) {
                    if (p.name.equals("upload") && p.data.length > 0) {
                        picture = p.data;
                    }
                }
            } catch (IOException e) {
                send(ex, 400, "text/plain", "bad multipart body: " + e.getMessage());
                return;
            }
            if (picture == null) {
                send(ex, 400, "text/plain", "no 'upload' part");
                return;
            }
            String text;
            try {
                text = Bcr.ocr(picture);
            } catch (IOException e) {
                send(ex, 500, "text/plain", "recognition failed: " + e.getMessage());
                return;
            }
            send(ex, 200, "text/vcard; charset=utf-8", Bcr.toVcard(text));
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private static String[] find(String[][] table, String id) {
        for (String[] r : table) {
            if (r[0].equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Writes maps, lists, numbers and strings as JSON. */
    static final class Json {
        static String write(Object value) {
            if (value instanceof Map) {
                StringJoiner j = new StringJoiner(",", "{", "}");
                ((Map<?, ?>) value).forEach((k, v) -> j.add(write(String.valueOf(k)) + ":" + write(v)));
                return j.toString();
            }
            if (value instanceof List) {
                StringJoiner j = new StringJoiner(",", "[", "]");
                ((List<?>) value).forEach(v -> j.add(write(v)));
                return j.toString();
            }
            if (value instanceof Number) {
                return value.toString();
            }
            StringBuilder sb = new StringBuilder("\"");
            for (char ch : String.valueOf(value).toCharArray()) {
                sb.append(ch == '"' || ch == '\\' ? "\\" + ch : ch < 0x20 ? String.format("\\u%04x", (int) ch) : String.valueOf(ch));
            }
            return sb.append('"').toString();
        }
    }
}
