package server;

import server.State.Dev;
import server.StubServer.Req;
import server.StubServer.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static server.State.bal;

/** Products and store purchases, SNS and free-app rewards, gacha and cards, gallery. */
final class Shop {
    private static final Random RANDOM = new Random();

    private Shop() {}

    static void register(Map<String, Route> m) {
        m.put("payment_list", r -> Json.obj("state", "success", "payments", State.app().get("products")));
        m.put("payment_lips_list", r -> Json.obj("state", "success", "payments", State.app().get("lips_products")));
        m.put("coin_charge", Shop::charge);
        // A ONE store receipt can't be confirmed here, so a T store charge is never credited.
        m.put("coin_charge_tstore", r -> Json.obj("state", "error"));
        m.put("event_sns_reg", r -> {
            Dev d = r.dev();
            Map<String, Object> reward = Json.map(State.cfg("sns").get(r.s("tag")));
            if (reward == null) return bal(d, "state", "error");
            if (d.sns.contains(r.s("tag"))) return bal(d, "state", "duplicate");
            if (r.s("check").equals("Y")) return bal(d, "state", "success");
            d.sns.add(r.s("tag"));
            State.credit(d, "SNS", r.s("tag") + " 이벤트", "0", 0, Json.num(reward, "free_coin"), 0, Json.num(reward, "free_lips"));
            return bal(d, "state", "success");
        });
        m.put("free_app_list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : State.list(State.app(), "free_apps")) {
                if (r.dev().freeApps.contains(Json.str(a, "uid"))) continue;
                Map<String, Object> x = new java.util.LinkedHashMap<>(a);
                x.put("state", 0);
                x.put("image", StubServer.BASE + "/files/freeapp/" + Json.str(a, "uid") + ".png");
                l.add(x);
            }
            return l;
        });
        m.put("free_app_charge", r -> {
            Dev d = r.dev();
            for (Map<String, Object> a : State.list(State.app(), "free_apps")) {
                if (!Json.str(a, "uid").equals(r.s("fid"))) continue;
                if (!d.freeApps.add(r.s("fid"))) return bal(d, "state", "duplicate");
                State.credit(d, "FREEAPP", Json.str(a, "title"), "0", 0, Json.num(a, "coin"), 0, Json.num(a, "lips"));
                return bal(d, "state", "success");
            }
            return bal(d, "state", "error");
        });
        m.put("gacha_pull", r -> pull(r, r.s("bid"), false));
        m.put("gacha_total_pull", r -> pull(r, "", false));
        m.put("gacha_total_premium_pull", r -> pull(r, "", true));
        m.put("gacha_total_list", Shop::totalList);
        m.put("gacha_list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> c : cards(r.s("bid"))) l.add(card(c, r.dev(), false));
            return l;
        });
        m.put("gallery_list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> g : gallery(r.s("bid"))) {
                String uid = Json.str(g, "uid"), file = "gallery_" + uid + ".png";
                l.add(Json.obj("uid", uid, "bid", Json.str(g, "bid"), "download", StubServer.BASE + "/files/gallery/", "title", Json.str(g, "title"),
                        "file_name", file, "coin", Json.num(g, "coin"), "file_size", Files.size("gallery/" + file),
                        "is_charge", Json.num(g, "coin") == 0 || r.dev().gallery.contains(uid) ? "Y" : "N", "is_use", "Y"));
            }
            return l;
        });
        m.put("gallery_charge", r -> {
            Dev d = r.dev();
            for (Map<String, Object> g : gallery(r.s("bid"))) {
                if (!Json.str(g, "uid").equals(r.s("uid"))) continue;
                if (Json.num(g, "coin") == 0 || d.gallery.contains(r.s("uid"))) return bal(d, "state", "already");
                if (!State.spendCoin(d, Json.num(g, "coin"), Json.obj("bid", r.s("bid"), "cid", r.s("cid"), "gallery_title", Json.str(g, "title"),
                        "title", Json.str(g, "title"), "type", "GALLERY", "type_name", "갤러리"))) return bal(d, "state", "short");
                d.gallery.add(r.s("uid"));
                return bal(d, "state", "success");
            }
            return bal(d, "state", "error");
        });
    }

    /**
     * A store purchase. No store here can vouch for one, so only an order that test code has put in
     * {@link StubServer#PAID_ORDERS} is credited, once, when the signed data names that product and order.
     */
    private static Object charge(Req r) {
        Dev d = r.dev();
        Map<String, Object> p = null;
        for (String list : new String[]{"products", "lips_products"})
            for (Map<String, Object> x : State.list(State.app(), list)) if (Json.str(x, "p_code").equals(r.s("product_id"))) p = x;
        if (p == null) return bal(d, "state", "error");
        if (!StubServer.PAID_ORDERS.contains(r.s("orderid"))) return bal(d, "state", "fail");
        try {
            Map<String, Object> signed = Json.map(Json.parse(r.s("signed_data")));
            if (!Json.str(signed, "productId").equals(r.s("product_id")) || !Json.str(signed, "orderId").equals(r.s("orderid"))
                    || Json.num(signed, "purchaseState") != 0) return bal(d, "state", "fail");
        } catch (RuntimeException e) {
            return bal(d, "state", "fail");
        }
        if (!d.orders.add(r.s("orderid"))) return bal(d, "state", "duplicate");
        State.credit(d, Json.str(p, "store_code"), Json.str(p, "pay_text"), Json.str(p, "price"), Json.num(p, "coin"), Json.num(p, "free_coin"),
                Json.num(p, "lips"), Json.num(p, "free_lips"));
        return bal(d, "state", "success");
    }

    /** The seed cards of a book, or all cards for a null or empty bid. */
    static List<Map<String, Object>> cards(String bid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : State.list(State.extras(), "cards"))
            if (bid == null || bid.isEmpty() || Json.str(c, "bid").equals(bid)) l.add(c);
        return l;
    }

    private static List<Map<String, Object>> gallery(String bid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : State.list(State.extras(), "gallery")) if (Json.str(g, "bid").equals(bid)) l.add(g);
        return l;
    }

    static Map<String, Object> card(Map<String, Object> c, Dev d, boolean fresh) {
        String gid = Json.str(c, "gid"), url = StubServer.BASE + "/files/card/", img = "card_" + gid + ".png", snd = "card_" + gid + ".mp3";
        boolean voice = Json.str(c, "voice").equals("Y");
        return Json.obj("gid", Json.num(c, "gid"), "level", Json.num(c, "level"), "coin", Json.num(c, "coin"), "lips", Json.num(c, "lips"),
                "bid", Json.str(c, "bid"), "title", Json.str(c, "title"), "text", Json.str(c, "text"), "url", url, "imgurl", url,
                "image", img, "image2", "card_" + gid + "_s.png", "thumb", url + "thumb_" + gid + ".png", "imagesize", Files.size("card/" + img),
                "imagedownsize", Files.size("card/card_" + gid + "_s.png"), "snd", voice ? snd : "", "sndsize", voice ? Files.size("card/" + snd) : 0,
                "is_charge", d.cards.contains(gid) ? "Y" : "N", "is_new", fresh ? "Y" : "N");
    }

    private static Object pull(Req r, String bid, boolean premium) {
        Dev d = r.dev();
        int count = r.i("count");
        List<Map<String, Object>> pool = new ArrayList<>();
        for (Map<String, Object> c : cards(bid)) if (!premium || Json.num(c, "level") >= 3) pool.add(c);
        // The app asks for its free pull as one card (count 0 or 1): free while the device owns no card of the
        // book (the state in which it offers that pull) and has not used it yet.
        boolean free = !bid.isEmpty() && count <= 1 && Books.myCards(d, bid) == 0 && !d.freeGacha.contains(bid);
        if (pool.isEmpty() || (count == 0 && !free)) return bal(d, "state", "error");
        int unit = State.price(premium ? "gacha_premium_coin" : "gacha_coin");
        int price = free ? 0 : count >= 10 ? unit * 9 : unit;
        String title = bid.isEmpty() ? (premium ? "프리미엄 가챠" : "통합 가챠") : Json.str(State.book(bid), "title") + " 가챠";
        if (!State.spendCoin(d, price, Json.obj("bid", bid, "title", title, "type", "GACHA", "type_name", "가챠"))) return bal(d, "state", "short");
        if (free) d.freeGacha.add(bid);
        List<Object> got = new ArrayList<>();
        int coin = 0, lips = 0;
        for (int k = 0; k < Math.max(1, Math.min(count, 10)); k++) {
            Map<String, Object> c = pool.get(RANDOM.nextInt(pool.size()));
            String gid = Json.str(c, "gid");
            boolean fresh = !d.cards.contains(gid);
            if (fresh) d.cards.add(gid);
            coin += Json.num(c, "coin");
            lips += Json.num(c, "lips");
            got.add(card(c, d, fresh));
        }
        if (coin + lips > 0) State.credit(d, "GACHA", "가챠 카드 보상", "0", 0, coin, 0, lips);
        return bal(d, "state", "success", "gacha", got);
    }

    private static Object totalList(Req r) {
        Dev d = r.dev();
        String type = r.s("type");
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : cards(null)) {
            int lv = Json.num(c, "level");
            if (type.equals("low") && lv > 2 || type.equals("high") && lv < 3 || type.equals("my") && !d.cards.contains(Json.str(c, "gid"))) continue;
            l.add(c);
        }
        int mine = 0;
        List<Object> page = new ArrayList<>();
        for (Map<String, Object> c : l) if (d.cards.contains(Json.str(c, "gid"))) mine++;
        for (Object c : State.page(l, r.i("count") > 0 ? r.i("count") : 160, r.i("page"))) page.add(card(Json.map(c), d, false));
        return Json.obj("state", "success", "totalcount", l.size(), "mycount", mine, "gacha", page);
    }
}
