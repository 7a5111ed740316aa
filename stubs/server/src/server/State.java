package server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The seed data (read once) and the per-device state in memory (fresh on start and on reset). */
public final class State {
    private static final Map<String, Object> app = Json.map(Json.parse(load("app.json"))), extras = Json.map(Json.parse(load("extras.json")));
    private static final List<Object> books = Json.list(Json.parse(load("books.json")));
    private static volatile State current;

    /** One device's account. Keyed by the raw dvid the app sends; device_enc maps to it. */
    public static final class Dev {
        public final String dvid;
        public int coin, freeCoin, lips, freeLips, adPoint, videoCount, attendStreak, thumbSeq;
        public long videoTime;
        public String nickname, thumbnail = "", pushId = "", sex = "", authDate = "", agreeDate = "", attendDate = "", videoDate = "", leaveDate = "", recommended = "";
        public boolean nickSet, agreed, childOk, reviewEvent;
        public final Set<String> owned = new HashSet<>(), consumed = new HashSet<>(), adClicks = new HashSet<>(), decos = new HashSet<>(),
                voiceItems = new HashSet<>(), freeGacha = new HashSet<>(), gallery = new HashSet<>(), freeApps = new HashSet<>(),
                sns = new HashSet<>(), orders = new HashSet<>(), paidSms = new HashSet<>(), coupons = new HashSet<>();
        public final List<String> cards = new ArrayList<>(), pushLog = new ArrayList<>();
        public final Map<String, String> bookmark = new HashMap<>();
        public final Map<String, Integer> heart = new HashMap<>(), scriptPos = new HashMap<>();
        /** bid to {cid, reg_date}, most recent last. */
        public final LinkedHashMap<String, String[]> history = new LinkedHashMap<>();
        public final Map<String, List<Map<String, Object>>> chat = new HashMap<>();
        /** sms_index to {time of request} for voice requests. */
        public final Map<Long, Long> voice = new HashMap<>();
        public final List<Map<String, Object>> charges = new ArrayList<>(), uses = new ArrayList<>();

        Dev(String dvid) { this.dvid = dvid; }
    }

    final Map<String, Dev> devices = new HashMap<>();
    final Map<String, List<Map<String, Object>>> reviews = new HashMap<>();
    long nextSms = 1000;

    public static State get() {
        if (current == null) reset();
        return current;
    }

    public static synchronized void reset() {
        current = new State();
        Files.UPLOADS.clear();
        Files.CS.clear();
    }

    private static String load(String name) {
        try (InputStream in = State.class.getResourceAsStream("/server/data/" + name)) {
            byte[] b = in != null ? in.readAllBytes() : java.nio.file.Files.readAllBytes(Path.of("stubs/server/data", name));
            return new String(b, StandardCharsets.UTF_8).replace("{base}", StubServer.BASE);
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    public static Map<String, Object> app() { return app; }
    public static Map<String, Object> extras() { return extras; }
    public static Map<String, Object> cfg(String key) { return Json.map(app.get(key)); }

    public static List<Map<String, Object>> books() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Object o : books) l.add(Json.map(o));
        return l;
    }

    public static Map<String, Object> book(String bid) {
        for (Map<String, Object> b : books()) if (Json.str(b, "bid").equals(bid)) return b;
        return null;
    }

    public static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        List<Map<String, Object>> l = new ArrayList<>();
        if (m != null) for (Object o : Json.list(m.get(key))) l.add(Json.map(o));
        return l;
    }

    /** The encrypted id handed out by init: a plain reversible encoding of the dvid. */
    public static String enc(String dvid) {
        StringBuilder b = new StringBuilder("enc");
        for (byte x : dvid.getBytes(StandardCharsets.UTF_8)) b.append(String.format("%02x", x));
        return b.toString();
    }

    Dev device(String enc, String dvid) {
        if (enc != null && enc.startsWith("enc") && enc.length() % 2 == 1) {
            byte[] b = new byte[(enc.length() - 3) / 2];
            try {
                for (int k = 0; k < b.length; k++) b[k] = (byte) Integer.parseInt(enc.substring(3 + 2 * k, 5 + 2 * k), 16);
                dvid = new String(b, StandardCharsets.UTF_8);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (dvid == null || dvid.isEmpty()) return null;
        Dev d = devices.get(dvid);
        if (d == null) {
            d = new Dev(dvid);
            Map<String, Object> s = cfg("start");
            d.coin = Json.num(s, "coin");
            d.freeCoin = Json.num(s, "free_coin");
            d.lips = Json.num(s, "lips");
            d.freeLips = Json.num(s, "free_lips");
            d.nickname = Json.str(s, "nickname") + (devices.size() + 1);
            devices.put(dvid, d);
            Chat.openRooms(this, d);
        }
        return d;
    }

    public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
    public static String today() { return now().substring(0, 10); }

    /** A reply object with the device's four balance totals and the given pairs. */
    public static Map<String, Object> bal(Dev d, Object... kv) {
        Map<String, Object> m = Json.obj(kv);
        m.put("coin", d.coin);
        m.put("free_coin", d.freeCoin);
        m.put("lips", d.lips);
        m.put("free_lips", d.freeLips);
        return m;
    }

    public static int price(String key) { return Json.num(cfg("prices"), key); }

    /** Takes n coins, free coins first; false (and nothing taken) when the balance is short. */
    public static boolean spendCoin(Dev d, int n, Map<String, Object> use) {
        if (d.coin + d.freeCoin < n) return false;
        int free = Math.min(d.freeCoin, n);
        d.freeCoin -= free;
        d.coin -= n - free;
        if (n > 0) addUse(d, use, "free_coin", free, "coin", n - free);
        return true;
    }

    public static boolean spendLips(Dev d, int n, Map<String, Object> use) {
        if (d.lips + d.freeLips < n) return false;
        int free = Math.min(d.freeLips, n);
        d.freeLips -= free;
        d.lips -= n - free;
        if (n > 0) addUse(d, use, "free_lips", free, "lips", n - free);
        return true;
    }

    private static void addUse(Dev d, Map<String, Object> use, Object... kv) {
        Map<String, Object> u = new LinkedHashMap<>(use);
        for (String k : new String[]{"bid", "cid", "cid_index", "title", "type", "type_name", "gallery_title", "show_title"}) u.putIfAbsent(k, "");
        for (String k : new String[]{"coin", "free_coin", "lips", "free_lips"}) u.put(k, 0);
        u.putAll(Json.obj(kv));
        u.put("reg_date", now());
        d.uses.add(0, u);
    }

    /** Adds to the balances and records a charge-history row. */
    public static void credit(Dev d, String store, String text, String price, int coin, int freeCoin, int lips, int freeLips) {
        d.coin += coin;
        d.freeCoin += freeCoin;
        d.lips += lips;
        d.freeLips += freeLips;
        d.charges.add(0, Json.obj("store_code", store, "store_code_name", text, "pay_text", text, "price", price, "coin", coin,
                "free_coin", freeCoin, "lips", lips, "free_lips", freeLips, "reg_date", now()));
    }

    /** One page of a newest-first list, as the app pages with count and page (1-based). */
    public static List<Object> page(List<?> all, int count, int page) {
        List<Object> l = new ArrayList<>();
        if (count <= 0) count = 50;
        for (int k = Math.max(0, page - 1) * count; k < all.size() && l.size() < count; k++) l.add(all.get(k));
        return l;
    }
}
