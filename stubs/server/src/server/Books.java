package server;

import server.State.Dev;
import server.StubServer.Req;
import server.StubServer.Route;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.State.bal;

/** Books, chapters, episodes, bookmarks, reading history, reviews and coin histories. */
final class Books {
    private Books() {}

    static void register(Map<String, Route> m) {
        m.put("book_list", Books::bookList);
        m.put("book_info", r -> {
            Map<String, Object> b = State.book(r.s("bid"));
            return b == null ? Json.obj("state", "error") : bookObj(b, r.dev());
        });
        m.put("chapter_list", Books::chapterList);
        m.put("episode", Books::episode);
        m.put("episode_log", r -> {
            Object[] bc = chapter(r.s("uid"));
            if (bc == null) return Json.obj("state", "error");
            String bid = Json.str(Json.map(bc[0]), "bid");
            r.dev().heart.put(bid, r.i("heart"));
            read(r.dev(), bid, r.s("uid"));
            return Json.obj("state", "success");
        });
        m.put("coin_consume", Books::consume);
        m.put("book_mark", r -> {
            r.dev().bookmark.put(r.s("bid"), r.s("bookmark").equals("N") ? "N" : "Y");
            return Json.obj("state", "success", "bookmark", r.dev().bookmark.get(r.s("bid")));
        });
        m.put("history", Books::history);
        m.put("review_list", Books::reviewList);
        m.put("review_register", r -> {
            String text = r.s("review").trim();
            if (State.book(r.s("bid")) == null || text.isEmpty()) return Json.obj("state", "error", "msg", "리뷰 내용을 입력해 주세요.");
            reviews(r.s("bid")).add(0, Json.obj("dvid", r.dev().dvid, "review", text, "reg_date", State.now()));
            return Json.obj("state", "success", "msg", "리뷰가 등록되었습니다.");
        });
        m.put("review_count", r -> {
            int n = reviews(r.s("bid")).size();
            return Json.obj("state", "success", "reviewcount", n == 0 ? "" : "" + n);
        });
        m.put("review_reg", r -> {
            Dev d = r.dev();
            if (d.reviewEvent) return Json.obj("state", "duplicate");
            if (r.s("check").equals("Y")) return Json.obj("state", "success");
            d.reviewEvent = true;
            State.credit(d, "REVIEW", "리뷰 이벤트", "0", 0, Json.num(State.cfg("review_event"), "free_coin"), 0, 0);
            return bal(d, "state", "success");
        });
        m.put("coin_charge_list", r -> State.page(r.dev().charges, r.i("count"), r.i("page")));
        m.put("coin_use_list", r -> State.page(r.dev().uses, r.i("count"), r.i("page")));
    }

    /** Books of a genre (the tab filter applies when the genre has tabs and range is one of them). */
    static List<Map<String, Object>> inGenre(String code, int range) {
        boolean tabs = false;
        for (Map<String, Object> g : State.list(State.app(), "genres"))
            if (Json.str(g, "code").equals(code)) tabs = !Json.str(g, "tabs").isEmpty();
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> b : State.books()) {
            boolean in = code.equals("VOICE") ? Json.str(b, "voice").equals("Y") : Json.list(b.get("genres")).contains(code);
            if (in && (!tabs || range < 0 || Json.num(b, "tab") == range)) l.add(b);
        }
        return l;
    }

    private static Object bookList(Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        String code = r.s("genre_code");
        if (r.s("mode").equals("search")) {
            for (Map<String, Object> b : State.books())
                if (!r.s("search").isEmpty() && Json.str(b, "title").contains(r.s("search"))) l.add(b);
        } else if (code.equals("AUTHOR_LIST")) {
            for (Map<String, Object> b : State.books()) if (!r.s("author").isEmpty() && Json.str(b, "author").equals(r.s("author"))) l.add(b);
        } else if (code.equals("SEASON_DETAIL")) {
            for (Map<String, Object> b : State.books()) if (r.i("sid") > 0 && Json.num(b, "season_id") == r.i("sid")) l.add(b);
        } else l = inGenre(code, r.s("range").isEmpty() ? -1 : r.i("range"));
        List<Object> out = new ArrayList<>();
        for (Object b : State.page(l, r.i("count") > 0 ? r.i("count") : 20, Math.max(1, r.i("page")))) out.add(bookObj(Json.map(b), r.dev()));
        return out;
    }

    static Map<String, Object> bookObj(Map<String, Object> b, Dev d) {
        String bid = Json.str(b, "bid"), files = StubServer.BASE + "/files/book/" + bid + "/";
        Map<String, Object> o = new LinkedHashMap<>(b);
        o.remove("chapters");
        o.remove("genres");
        o.remove("tab");
        List<Map<String, Object>> cards = Shop.cards(bid);
        o.put("status", "Y");
        o.put("update", "2024-01-01");
        o.put("thumb", files + "thumb.png");
        o.put("cimg", files + "cter.png");
        o.put("gachaimg", cards.isEmpty() && !Json.list(b.get("genres")).contains("GACHA") ? "" : files + "gacha.png");
        o.put("snd", Json.str(b, "voice").equals("Y") ? files + "preview.mp3" : "");
        List<Map<String, Object>> ch = State.list(b, "chapters");
        o.put("cid", ch.isEmpty() ? "" : Json.str(ch.get(0), "cid"));
        o.putIfAbsent("start_date", "2024-01-01 00:00:00");
        o.putIfAbsent("end_date", "2099-12-31 23:59:59");
        o.put("subscriber", subscribers(bid));
        int count = 0;
        for (Map<String, Object> x : State.books()) if (Json.str(x, "author").equals(Json.str(b, "author"))) count++;
        o.put("books_cnt", count);
        o.put("gacha_my", d == null ? 0 : myCards(d, bid));
        return o;
    }

    private static int subscribers(String bid) {
        int n = Json.num(State.book(bid), "subscriber");
        for (Dev d : State.get().devices.values()) if (d.history.containsKey(bid)) n++;
        return n;
    }

    static int myCards(Dev d, String bid) {
        int n = 0;
        for (Map<String, Object> c : Shop.cards(bid.isEmpty() ? null : bid)) if (d.cards.contains(Json.str(c, "gid"))) n++;
        return n;
    }

    /** {book, chapter} of a chapter id (ids are unique over all books), or null. */
    static Object[] chapter(String cid) {
        for (Map<String, Object> b : State.books())
            for (Map<String, Object> c : State.list(b, "chapters")) if (Json.str(c, "cid").equals(cid)) return new Object[]{b, c};
        return null;
    }

    private static void read(Dev d, String bid, String cid) {
        d.history.remove(bid);
        d.history.put(bid, new String[]{cid, State.now()});
        d.bookmark.putIfAbsent(bid, "Y");
    }

    private static Object chapterList(Req r) {
        Dev d = r.dev();
        String bid = r.s("bid");
        Map<String, Object> b = State.book(bid);
        if (b == null) return Json.obj("state", "error");
        List<Object> ch = new ArrayList<>();
        for (Map<String, Object> c : State.list(b, "chapters")) {
            String cid = Json.str(c, "cid");
            String title = Json.str(c, "title_" + r.s("locale"));
            ch.add(Json.obj("cid", Json.num(c, "cid"), "title", title.isEmpty() ? Json.str(c, "title") : title, "coin", Json.num(c, "coin"),
                    "coinmode", 0, "is_use", "Y", "is_read", d.history.containsKey(bid) && isRead(d, b, cid) ? "Y" : "N",
                    "read_coin", d.owned.contains(cid) ? Json.num(c, "coin") : 0, "is_cv", Json.str(c, "is_cv").isEmpty() ? "N" : Json.str(c, "is_cv"),
                    "rating", Json.num(c, "rating")));
        }
        String[] h = d.history.get(bid);
        return Json.obj("state", "success", "gacha_total", "" + Shop.cards(bid).size(), "gacha_my", "" + myCards(d, bid),
                "subscriber", "" + subscribers(bid), "heart_point", "" + d.heart.getOrDefault(bid, 0), "read_cid", h == null ? "0" : h[0],
                "bookmark", d.bookmark.getOrDefault(bid, "Y"), "chapter", ch);
    }

    /** Read: at or before the last chapter the device opened in this book. */
    private static boolean isRead(Dev d, Map<String, Object> b, String cid) {
        String last = d.history.get(Json.str(b, "bid"))[0];
        for (Map<String, Object> c : State.list(b, "chapters")) {
            if (Json.str(c, "cid").equals(cid)) return true;
            if (Json.str(c, "cid").equals(last)) return false;
        }
        return false;
    }

    private static Object episode(Req r) {
        Dev d = r.dev();
        String cid = r.s("uid");
        Object[] bc = chapter(cid);
        if (bc == null) return bal(d, "state", "stop", "txt", "없는 회차입니다.");
        Map<String, Object> b = Json.map(bc[0]), c = Json.map(bc[1]);
        String bid = Json.str(b, "bid");
        if (Json.num(c, "rating") == 19 && d.authDate.isEmpty()) return bal(d, "state", "auth");
        List<Map<String, Object>> chs = State.list(b, "chapters");
        int pos = chs.indexOf(c);
        int coin = Json.num(c, "coin"), price = coin;
        String state = coin == 0 ? "free" : "success";
        String e = Json.str(b, "e_type");
        if (coin > 0 && !e.isEmpty() && pos + 1 >= Json.num(b, "start_ep") && pos + 1 <= Json.num(b, "end_ep")) {
            price = e.equals("EP_HALF") ? coin / 2 : 0;
            state = e.equals("EP_HALF") ? "event_half" : "event_free";
        }
        if (d.owned.contains(cid)) state = "read";
        else if (!State.spendCoin(d, price, Json.obj("bid", bid, "cid", cid, "cid_index", "" + (pos + 1), "title", Json.str(c, "title"),
                "type", "EPISODE", "type_name", "회차 구매", "show_title", Json.str(b, "title")))) return bal(d, "state", "short");
        d.owned.add(cid);
        read(d, bid, cid);
        Map<String, Object> ep = new LinkedHashMap<>(Json.map(c.get("episode")));
        Map<String, Object> next = pos + 1 < chs.size() ? chs.get(pos + 1) : null;
        ep.put("bid", bid);
        ep.put("cid", cid);
        ep.put("title", Json.str(c, "title"));
        ep.put("down_url", StubServer.BASE + "/files/res/" + bid + "/");
        ep.put("shared_url", StubServer.BASE + "/files/shared/");
        ep.put("coin", coin);
        ep.put("ncoin", next == null ? 0 : Json.num(next, "coin"));
        ep.put("coinmode", 0);
        ep.put("ncoinmode", 0);
        return Account.adRead(d, bal(d, "state", state, "ad_point", d.adPoint, "is_existing", true, "rating", Json.num(c, "rating"),
                "nid", next == null ? "" : Json.str(next, "cid"), "episode", Json.write(ep)));
    }

    private static Object consume(Req r) {
        Dev d = r.dev();
        Object[] bc = chapter(r.s("cid"));
        if (bc == null) return bal(d, "state", "error");
        boolean tel = r.s("type").contains("tel");
        if (!d.consumed.add(r.s("bid") + "|" + r.s("cid") + "|" + r.s("nid") + "|" + r.s("type"))) return bal(d, "state", "already");
        if (!State.spendCoin(d, State.price(tel ? "tel_coin" : "continue_coin"), Json.obj("bid", r.s("bid"), "cid", r.s("cid"),
                "title", Json.str(Json.map(bc[1]), "title"), "type", tel ? "TEL" : "CONTINUE", "type_name", tel ? "전화" : "이어보기"))) {
            d.consumed.remove(r.s("bid") + "|" + r.s("cid") + "|" + r.s("nid") + "|" + r.s("type"));
            return bal(d, "state", "short");
        }
        return bal(d, "state", "success");
    }

    private static Object history(Req r) {
        Dev d = r.dev();
        List<Object> all = new ArrayList<>();
        for (Map.Entry<String, String[]> h : d.history.entrySet()) {
            Map<String, Object> b = State.book(h.getKey());
            Object[] bc = chapter(h.getValue()[0]);
            all.add(0, Json.obj("bid", h.getKey(), "cid", h.getValue()[0],
                    "cid_index", "" + (State.list(b, "chapters").indexOf(Json.map(bc[1])) + 1), "title", Json.str(b, "title"),
                    "endding", Json.str(b, "endding"), "upbook", Json.str(b, "upbook"),
                    "thumb", StubServer.BASE + "/files/book/" + h.getKey() + "/thumb.png", "reg_date", h.getValue()[1]));
        }
        return State.page(all, r.i("count"), r.i("page"));
    }

    static List<Map<String, Object>> reviews(String bid) {
        return State.get().reviews.computeIfAbsent(bid, k -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> x : State.list(State.cfg("reviews"), bid)) l.add(new LinkedHashMap<>(x));
            return l;
        });
    }

    private static Object reviewList(Req r) {
        Dev d = r.dev();
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> x : reviews(r.s("bid"))) {
            Dev w = State.get().devices.get(Json.str(x, "dvid"));
            boolean admin = w == null;
            all.add(Json.obj("position", admin ? 2 : w == d ? 1 : 0, "nickname", admin ? Json.str(x, "nickname") : w.nickname,
                    "reg_date", x.getOrDefault("reg_date", State.today() + " 00:00:00"), "review", Json.str(x, "review"),
                    "thumb", admin ? "" : w.thumbnail));
        }
        return Account.adRead(d, Json.obj("state", "success", "url", StubServer.BASE + "/files/thumbnail/", "review",
                State.page(all, r.i("count") > 0 ? r.i("count") : 30, r.i("page"))));
    }
}
