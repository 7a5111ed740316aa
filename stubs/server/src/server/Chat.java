package server;

import server.State.Dev;
import server.StubServer.Req;
import server.StubServer.Route;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.State.bal;

/** Chat rooms and messages, likes and voice requests, decos, paid photos and the voice shop. */
final class Chat {
    private static final int LIMIT = 50;

    private Chat() {}

    static void register(Map<String, Route> m) {
        m.put("room_list", Chat::rooms);
        m.put("room_out", r -> {
            Dev d = r.dev();
            if (!d.chat.containsKey(r.s("bid"))) return Json.obj("state", "fail");
            if (r.s("roomout").equals("Y")) d.chat.remove(r.s("bid"));
            else d.chat.put(r.s("bid"), new ArrayList<>());
            return Json.obj("state", "success");
        });
        m.put("room_check", r -> Json.obj("state", "success", "room", r.dev().chat.containsKey(r.s("bid")) ? 1 : 0));
        m.put("sms_list", r -> smsList(r, false));
        m.put("sms_restoration", r -> smsList(r, true));
        m.put("sms", Chat::send);
        m.put("good", Chat::good);
        m.put("good_list", Chat::goodList);
        m.put("voice", Chat::voice);
        m.put("deco", Chat::deco);
        m.put("deco_reg", Chat::decoReg);
        m.put("sms_down", Chat::smsDown);
        m.put("voice_shop", Chat::voiceShop);
        m.put("voice_etc_reg", Chat::voiceEtcReg);
    }

    /** A new device finds each chat book's room open with the character's first lines. */
    static void openRooms(State st, Dev d) {
        for (String bid : Json.map(State.extras().get("chat")).keySet()) {
            List<Map<String, Object>> l = new ArrayList<>();
            d.chat.put(bid, l);
            for (Object line : Json.list(chatOf(bid).get("open"))) add(st, l, 1, (String) line, false);
        }
    }

    private static Map<String, Object> chatOf(String bid) { return Json.map(Json.map(State.extras().get("chat")).get(bid)); }

    private static Map<String, Object> add(State st, List<Map<String, Object>> l, int sender, String txt, boolean ep) {
        Map<String, Object> msg = Json.obj("sms_index", ++st.nextSms, "sender", sender, "reg_date", State.now(), "txt", txt, "good", "N", "bad", "N");
        if (ep) msg.put("ep", true);
        l.add(msg);
        return msg;
    }

    private static Map<String, Object> out(Map<String, Object> msg) {
        return Json.obj("sms_index", msg.get("sms_index"), "sender", msg.get("sender"), "reg_date", msg.get("reg_date"),
                "txt", msg.get("txt"), "good", msg.get("good"), "bad", msg.get("bad"));
    }

    private static long idx(Map<String, Object> msg) { return ((Number) msg.get("sms_index")).longValue(); }

    private static Object rooms(Req r) {
        Dev d = r.dev();
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> b : State.books()) {
            List<Map<String, Object>> msgs = d.chat.get(Json.str(b, "bid"));
            if (msgs == null) continue;
            Map<String, Object> last = msgs.isEmpty() ? Json.obj("sms_index", 0, "reg_date", "", "txt", "") : msgs.get(msgs.size() - 1);
            l.add(Json.obj("image", StubServer.BASE + "/files/cover/" + Json.str(b, "bid"), "bid", Json.str(b, "bid"),
                    "name", Json.str(b, "hrname"), "update_date", last.get("reg_date"), "last_txt", last.get("txt"),
                    "sms_index", "" + last.get("sms_index"), "sms", Json.str(b, "sms")));
        }
        return l;
    }

    /** Newer rows after sms_index (the latest LIMIT on an empty log), or older rows before first_index. */
    private static Object smsList(Req r, boolean older) {
        Dev d = r.dev();
        String bid = r.s("bid");
        List<Map<String, Object>> msgs = d.chat.getOrDefault(bid, new ArrayList<>());
        long first = Long.parseLong("0" + r.s("first_index").trim()), last = Long.parseLong("0" + r.s("sms_index").trim());
        List<Object> sms = new ArrayList<>(), goodbad = new ArrayList<>();
        for (int k = msgs.size() - 1; k >= 0; k--) {
            Map<String, Object> msg = msgs.get(k);
            long i = idx(msg);
            boolean take = older ? first > 0 && i < first : last > 0 ? i > last : true;
            if (take && sms.size() < (older || last == 0 ? LIMIT : Integer.MAX_VALUE)) sms.add(out(msg));
            if (msg.get("good").equals("Y") || msg.get("bad").equals("Y"))
                goodbad.add(Json.obj("sms_index", i, "good", msg.get("good"), "bad", msg.get("bad")));
        }
        int decos = 0;
        boolean fresh = false;
        for (Map<String, Object> x : State.list(State.extras(), "decos")) {
            if (!Json.str(x, "bid").equals(bid) || Json.str(x, "type").equals("G")) continue;
            decos++;
            fresh |= Json.str(x, "isnew").equals("Y") && !d.decos.contains(Json.str(x, "did"));
        }
        Map<String, Object> ad = new java.util.LinkedHashMap<>(State.cfg("ad"));
        ad.put("video_my_cnt", d.videoDate.equals(State.today()) ? d.videoCount : 0);
        return Account.adRead(d, Json.obj("state", "success", "sms", sms, "goodbad", goodbad, "sync_count", older ? sms.size() : 0,
                "limit_count", LIMIT, "deco_count", decos, "deco_new", fresh ? "Y" : "N", "is_existing", true, "ad_point", d.adPoint, "ad", ad));
    }

    /** A sent message is stored, and a chat book's character answers with its next scripted lines. */
    private static Object send(Req r) {
        State st = State.get();
        Dev d = r.dev();
        String bid = r.s("bid");
        Map<String, Object> b = State.book(bid), script = chatOf(bid);
        byte[] photo = r.files.get("mms");
        boolean isPhoto = photo != null && photo.length > 0;
        if (b == null || !isPhoto && r.s("txt").trim().isEmpty()) return bal(d, "state", "error");
        List<Map<String, Object>> msgs = d.chat.computeIfAbsent(bid, k -> new ArrayList<>());
        for (int k = msgs.size() - 1; k >= 0 && !isPhoto; k--) {
            Map<String, Object> prev = msgs.get(k);
            if (((Number) prev.get("sender")).intValue() != 0) continue;
            if (prev.get("txt").equals(r.s("txt")) && prev.get("reg_date").equals(State.now())) return bal(d, "state", "overlap");
            break;
        }
        if (!State.spendLips(d, State.price(isPhoto ? "photo_lips" : "sms_lips"), Json.obj("bid", bid, "title", Json.str(b, "title"),
                "type", "SMS", "type_name", isPhoto ? "사진 전송" : "문자 전송"))) return bal(d, "state", "short");
        String txt = r.s("txt");
        if (isPhoto) {
            String name = "p" + (st.nextSms + 1) + ".jpg";
            Files.UPLOADS.put("sms/" + name, photo);
            txt = "smsimage:" + name;
        }
        Map<String, Object> mine = add(st, msgs, 0, txt, false);
        if (script == null) return bal(d, "state", "success", "sms_index", mine.get("sms_index"), "txt", txt, "snd", "");
        List<Object> groups = Json.list(script.get("replies"));
        int pos = d.scriptPos.getOrDefault(bid, 0);
        d.scriptPos.put(bid, pos + 1);
        for (Object line : Json.list(groups.get(pos % groups.size()))) add(st, msgs, 1, (String) line, r.s("type").equals("1"));
        return bal(d, "state", "success", "sms_index", mine.get("sms_index"), "txt", txt,
                "snd", StubServer.BASE + "/files/res/" + bid + "/" + Json.str(script, "snd"));
    }

    private static Map<String, Object> find(Dev d, long sid) {
        for (List<Map<String, Object>> l : d.chat.values()) for (Map<String, Object> m : l) if (idx(m) == sid) return m;
        return null;
    }

    private static Object good(Req r) {
        Dev d = r.dev();
        long sid = Long.parseLong("0" + r.s("sid").trim());
        Map<String, Object> msg = find(d, sid);
        if (msg == null || ((Number) msg.get("sender")).intValue() != 1) return Json.obj("state", "error");
        if (msg.containsKey("ep")) return Json.obj("state", "episode");
        boolean good = r.s("type").equals("good");
        String cur = (String) msg.get(good ? "good" : "bad");
        msg.put(good ? "good" : "bad", cur.equals("Y") ? "N" : "Y");
        msg.put(good ? "bad" : "good", "N");
        return Json.obj("state", "success", "sid", sid, "good", msg.get("good"), "bad", msg.get("bad"),
                "voicestate", voiceState(d, sid), "voicehelp", "");
    }

    /** -1 not asked, 0 waiting, 4 ready once the configured seconds have passed. */
    private static int voiceState(Dev d, long sid) {
        Long t = d.voice.get(sid);
        if (t == null) return -1;
        return System.currentTimeMillis() - t >= 1000L * Json.num(State.cfg("voice"), "ready_sec") ? 4 : 0;
    }

    private static int asked(Dev d) {
        int n = 0;
        for (long t : d.voice.values()) if (System.currentTimeMillis() - t < 7L * 86400000) n++;
        return n;
    }

    private static Object goodList(Req r) {
        Dev d = r.dev();
        Map<String, Object> b = State.book(r.s("bid")), v = State.cfg("voice");
        List<Object> l = new ArrayList<>();
        List<Map<String, Object>> msgs = d.chat.getOrDefault(r.s("bid"), new ArrayList<>());
        for (int k = msgs.size() - 1; k >= 0; k--) {
            Map<String, Object> m = msgs.get(k);
            if (!m.get("good").equals("Y") && !m.get("bad").equals("Y")) continue;
            int vs = voiceState(d, idx(m));
            l.add(Json.obj("sender", m.get("sender"), "reg_date", m.get("reg_date"), "text", m.get("txt"), "sms_index", idx(m),
                    "good", m.get("good"), "bad", m.get("bad"), "voicestate", vs, "voicefile", vs == 4 ? "v_" + idx(m) + ".mp3" : "",
                    "voiceindex", vs == 4 ? (int) (idx(m) % 1000) : -1, "voicehelp", ""));
        }
        return Json.obj("state", "success", "voice", b == null ? "N" : Json.str(b, "voice"), "voice_adult", "N",
                "voicelips", State.price("voice_lips"), "voice_week", Json.str(v, "week"), "voice_url", StubServer.BASE + "/files/voice/",
                "voice_date", State.today(), "voice_max", Json.num(v, "max"), "voice_ask", asked(d), "goodbad", l);
    }

    private static Object voice(Req r) {
        Dev d = r.dev();
        Map<String, Object> b = State.book(r.s("bid"));
        long sid = Long.parseLong("0" + r.s("sid").trim());
        Map<String, Object> msg = find(d, sid);
        if (b == null || !Json.str(b, "voice").equals("Y")) return bal(d, "state", "stop");
        if (msg == null) return bal(d, "state", "error");
        if (d.voice.containsKey(sid)) return bal(d, "state", "working");
        if (asked(d) >= Json.num(State.cfg("voice"), "max")) return bal(d, "state", "over");
        if (!State.spendLips(d, State.price("voice_lips"), Json.obj("bid", r.s("bid"), "title", Json.str(b, "title"), "type", "VOICE",
                "type_name", "음성 신청"))) return bal(d, "state", "short");
        d.voice.put(sid, System.currentTimeMillis());
        return bal(d, "state", "success", "voice_ask", asked(d));
    }

    private static Map<String, Object> decoOf(String did) {
        for (Map<String, Object> x : State.list(State.extras(), "decos")) if (Json.str(x, "did").equals(did)) return x;
        return null;
    }

    private static Object deco(Req r) {
        Dev d = r.dev();
        boolean groups = !r.s("type").equals("D");
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> x : State.list(State.extras(), "decos")) {
            if (!Json.str(x, "bid").equals(r.s("bid")) || Json.str(x, "type").equals("G") != groups) continue;
            if (!groups && !Json.str(x, "dgid").equals(r.s("dgid"))) continue;
            String did = Json.str(x, "did");
            boolean free = Json.num(x, "coin") + Json.num(x, "lips") == 0;
            l.add(Json.obj("bid", r.s("bid"), "did", did, "dgid", groups ? did : Json.str(x, "dgid"), "title", Json.str(x, "title"),
                    "image", Json.str(x, "image"), "imagesize", Files.size("deco/" + Json.str(x, "image")), "coin", Json.num(x, "coin"),
                    "lips", Json.num(x, "lips"), "ischarge", groups || free || d.decos.contains(did) ? "Y" : "N",
                    "isnew", Json.str(x, "isnew").isEmpty() ? "N" : Json.str(x, "isnew")));
        }
        return Json.obj("state", "success", "type", groups ? "G" : "D", "url", StubServer.BASE + "/files/deco/", "deco", l);
    }

    private static Object decoReg(Req r) {
        Dev d = r.dev();
        Map<String, Object> x = decoOf(r.s("dgid"));
        if (x == null || !Json.str(x, "bid").equals(r.s("bid"))) return bal(d, "state", "error");
        String did = Json.str(x, "did");
        Map<String, Object> use = Json.obj("bid", r.s("bid"), "title", Json.str(x, "title"), "type", "DECO", "type_name", "꾸미기");
        if (!d.decos.contains(did)) {
            boolean ok = Json.num(x, "coin") > 0 ? State.spendCoin(d, Json.num(x, "coin"), use) : State.spendLips(d, Json.num(x, "lips"), use);
            if (!ok) return bal(d, "state", "short");
            d.decos.add(did);
        }
        return bal(d, "state", "success");
    }

    /** A paid photo: the first call checks and gives the size, the call with mode=payment charges. */
    private static Object smsDown(Req r) {
        Dev d = r.dev();
        String bid = r.s("bid"), fname = r.s("fname"), key = bid + "/" + fname;
        int price = -1;
        for (Map<String, Object> m : d.chat.getOrDefault(bid, new ArrayList<>())) {
            String t = (String) m.get("txt");
            if (t.startsWith("smsimage:" + fname + "?lips=")) price = Integer.parseInt(t.substring(t.indexOf("?lips=") + 6).trim());
        }
        if (price < 0) return bal(d, "state", "nofile", "mode", r.s("mode"));
        boolean owned = d.paidSms.contains(key);
        if (!r.s("mode").equals("payment")) {
            if (!owned && d.lips + d.freeLips < price) return bal(d, "state", "short", "mode", "");
            return bal(d, "state", "success", "mode", "", "fsize", Files.size("sms_paid/" + key));
        }
        if (!owned && !State.spendLips(d, price, Json.obj("bid", bid, "title", fname, "type", "SMS_PHOTO", "type_name", "사진 구매")))
            return bal(d, "state", "short", "mode", "payment");
        d.paidSms.add(key);
        return bal(d, "state", "success", "mode", "payment", "fsize", Files.size("sms_paid/" + key));
    }

    private static Map<String, Object> shop(String bid) { return Json.map(Json.map(State.extras().get("voice")).get(bid)); }

    private static List<Map<String, Object>> voiceItems(String bid) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : State.list(shop(bid), "tabs"))
            for (Map<String, Object> i : State.list(t, "item")) {
                Map<String, Object> x = new java.util.LinkedHashMap<>(i);
                x.put("type", t.get("type"));
                l.add(x);
            }
        return l;
    }

    private static Object voiceShop(Req r) {
        Dev d = r.dev();
        String bid = r.s("bid");
        Map<String, Object> shop = shop(bid), b = State.book(bid);
        if (shop == null || b == null) return Json.obj("state", "error");
        String[] h = d.history.get(bid);
        int readNo = 0;
        List<Map<String, Object>> chs = State.list(b, "chapters");
        for (int k = 0; h != null && k < chs.size(); k++) if (Json.str(chs.get(k), "cid").equals(h[0])) readNo = k + 1;
        List<Object> tabs = new ArrayList<>();
        for (Map<String, Object> t : State.list(shop, "tabs")) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> i : State.list(t, "item")) {
                String uid = Json.str(i, "uid");
                int buyers = 0;
                for (Dev o : State.get().devices.values()) if (o.voiceItems.contains(uid)) buyers++;
                items.add(Json.obj("uid", uid, "type", Json.str(t, "type"), "bid", bid, "state", "1", "title", Json.str(i, "title"),
                        "lips", Json.str(i, "lips"), "level", Json.str(i, "level"), "level_cid", Json.str(i, "level_cid"), "mb_id", "",
                        "filename", Json.str(i, "filename"), "sec", Json.str(i, "sec"), "buy_count", "" + buyers,
                        "ischarge", d.voiceItems.contains(uid) || Json.num(i, "lips") == 0 ? "Y" : "N", "e_adult", Json.str(i, "e_adult")));
            }
            tabs.add(Json.obj("tab", Json.str(t, "tab"), "type", Json.str(t, "type"), "help", Json.str(t, "help"), "item", items));
        }
        return Json.obj("state", "success", "title", Json.str(shop, "title"), "read_no", readNo, "read_cid", h == null ? 0 : Integer.parseInt(h[0]),
                "url", StubServer.BASE + "/files/voice/", "iscommission", Json.str(shop, "iscommission"), "tabs", tabs);
    }

    private static Object voiceEtcReg(Req r) {
        Dev d = r.dev();
        Map<String, Object> item = null;
        for (Map<String, Object> i : voiceItems(r.s("bid"))) if (Json.str(i, "uid").equals(r.s("veid"))) item = i;
        if (item == null) return bal(d, "state", "error", "type", r.s("type"));
        String uid = Json.str(item, "uid");
        if (!d.voiceItems.contains(uid)) {
            if (!State.spendLips(d, Json.num(item, "lips"), Json.obj("bid", r.s("bid"), "title", Json.str(item, "title"), "type", "VOICE_ETC",
                    "type_name", "보이스 구매"))) return bal(d, "state", "short", "type", r.s("type"));
            d.voiceItems.add(uid);
        }
        return bal(d, "state", "success", "type", Json.str(item, "type"));
    }
}
