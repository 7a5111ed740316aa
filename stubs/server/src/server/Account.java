package server;

import server.State.Dev;
import server.StubServer.Html;
import server.StubServer.Route;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.State.bal;

/** Start, account, attendance, ad points, agreement, auth, nickname, photo, CS and text endpoints. */
final class Account {
    private Account() {}

    static void register(Map<String, Route> m) {
        m.put("version", r -> State.get().version);
        m.put("_version", r -> State.get().version = Json.obj("mode", r.i("mode"), "vcode", r.i("vcode")));
        m.put("init_app", Account::init);
        m.put("zone_genre", r -> Json.obj("zone", zones(), "genre", genres("GENERAL")));
        m.put("zone_data", r -> Json.obj("genre", genres(zone(r.s("zcode"))), "link", links(zone(r.s("zcode")))));
        for (String log : new String[]{"error_log", "link_log", "notice_log"})
            m.put(log, r -> {
                if (r.dev() == null) return Json.obj("state", "error");
                Map<String, String> p = new java.util.TreeMap<>(r.p);
                p.keySet().removeAll(java.util.List.of("dvid", "device_enc"));
                r.dev().logs.add(log + " " + p);
                return Json.obj("state", "success");
            });
        m.put("_logs", r -> Json.obj("logs", r.dev().logs));
        m.put("push", r -> {
            r.dev().pushId = r.s("push_id");
            return Json.obj("state", "success");
        });
        m.put("push_log", r -> {
            r.dev().pushLog.add(r.s("type") + "/" + r.s("push_index") + "/" + r.s("log_type"));
            return Json.obj("state", "success");
        });
        m.put("_push", r -> Json.obj("push_id", r.dev().pushId, "log", r.dev().pushLog));
        m.put("member_info", r -> Json.obj("state", "success", "device_id", r.dev().dvid,
                "auth_date", r.dev().authDate.isEmpty() ? "0000-00-00 00:00:00" : r.dev().authDate));
        m.put("agreement", r -> {
            Dev d = r.dev();
            d.agreed = true;
            d.agreeDate = State.now();
            return Json.obj("state", "success", "agreement", "Y", "agreement_date", d.agreeDate);
        });
        m.put("agreement_child", r -> Json.obj("state", r.dev().childOk ? "success" : "wait"));
        m.put("reg_sex", r -> {
            boolean ok = r.s("sex").equals("M") || r.s("sex").equals("F");
            if (ok) r.dev().sex = r.s("sex");
            return Json.obj("state", ok ? "success" : "error");
        });
        m.put("nickname_edit", Account::nickname);
        m.put("nickname_recommend", Account::recommend);
        m.put("thumbnail", Account::thumbnail);
        m.put("thumbnail_delete", r -> {
            Dev d = r.dev();
            if (d.thumbnail.isEmpty() || !d.thumbnail.equals(r.s("filename"))) return Json.obj("state", "nofile");
            Files.UPLOADS.remove("thumbnail/" + d.thumbnail);
            d.thumbnail = "";
            return Json.obj("state", "success", "thumbnail", "");
        });
        m.put("attend_check", r -> Json.obj("state", r.dev().attendDate.equals(State.today()) ? "already" : "success",
                "jackpot", Json.str(State.app(), "jackpot")));
        m.put("attend_reg", Account::attend);
        m.put("attend_ad_reg", r -> {
            Dev d = r.dev();
            if (d.adPoint < 1000) return Json.obj("state", "short", "attend_lips", "0");
            d.adPoint -= 1000;
            int lips = Json.num(State.cfg("ad"), "attend_lips");
            State.credit(d, "AD", "광고 출석", "0", 0, 0, 0, lips);
            return Json.obj("state", "success", "attend_lips", "" + lips);
        });
        m.put("reg_ad_video", Account::video);
        for (String ad : new String[]{"reg_ad_sms", "reg_ad_viewer_ep", "reg_ad_review"}) m.put(ad, Account::adClick);
        m.put("reg_ad_viewer_full", r -> Json.obj("state", "success", "ad_point", r.dev().adPoint));
        m.put("ad_point", r -> Json.obj("state", "success", "ad_point", r.dev().adPoint));
        m.put("user_coin", r -> {
            Dev d = r.dev();
            Map<String, Object> o = bal(d, "state", "success");
            for (String tag : new String[]{"FACE", "TWITTER", "KAKAO", "YOUTUBE", "KAKAOPLUS", "SHARE"})
                o.put("is" + tag.toLowerCase(), d.sns.contains(tag) ? "N" : "Y");
            o.put("share_link", StubServer.BASE + "/share");
            o.put("change_link", StubServer.BASE + "/change_point");
            o.put("change_lips_link", StubServer.BASE + "/change_lips");
            return o;
        });
        m.put("leave", Account::leave);
        m.put("cs_help", r -> Json.obj("state", "success", "helptxt", Json.str(State.app(), "cs_help")));
        m.put("cs_write", r -> {
            if (!r.s("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || r.s("txt").isEmpty()) return Json.obj("state", "error");
            r.dev();
            Files.CS.add(Json.obj("dvid", r.dev().dvid, "type", r.s("type"), "bookname", r.s("bookname"), "txt", r.s("txt"),
                    "photo", r.files.containsKey("mms") ? "Y" : "N", "reg_date", State.now()));
            return Json.obj("state", "success");
        });
        m.put("text", r -> {
            Map<String, Object> t = Json.map(State.cfg("texts").get(r.s("uid")));
            return t == null ? Json.obj("txt", "", "memo", "") : t;
        });
    }

    private static Object init(StubServer.Req r) {
        State st = State.get();
        Dev d = r.dev();
        if (d == null) return Json.obj("state", "error");
        if (!d.leaveDate.isEmpty() && LocalDate.parse(d.leaveDate.substring(0, 10)).plusDays(7).isBefore(LocalDate.now())) {
            st.devices.remove(d.dvid);
            d = st.device("", d.dvid);
        }
        String zc = zone(r.s("zcode"));
        Map<String, Object> ad = new java.util.LinkedHashMap<>(State.cfg("ad"));
        ad.put("video_my_cnt", d.videoDate.equals(State.today()) ? d.videoCount : 0);
        Map<String, Object> o = bal(d, "state", "success", "change_enc", State.enc(d.dvid), "sns_time", 10000, "is_pushlog", "Y",
                "is_sex", d.sex.isEmpty() ? "Y" : "N", "is_suspend", "N", "is_leave", d.leaveDate.isEmpty() ? "N" : "Y",
                "leave_date", d.leaveDate, "leave_text", "", "gacha_new_date", 0, "nickname", d.nickname,
                "setnickname", d.nickSet ? "Y" : "N", "thumbnail", d.thumbnail, "admin", "N", "cafeopen", "N",
                "agreement", d.agreed ? "Y" : "N", "ad", ad, "zone", zones(), "genre", genres(zc), "link", links(zc));
        for (String k : new String[]{"gacha_coin", "gacha_premium_coin", "thumbnail_coin", "nickname_coin"}) o.put(k, "" + State.price(k));
        List<Object> notices = new ArrayList<>();
        for (Map<String, Object> n : State.list(State.app(), "notices")) {
            Map<String, Object> x = new java.util.LinkedHashMap<>(n);
            x.put("image", StubServer.BASE + "/files/notice/" + Json.str(n, "uid") + ".png");
            x.put("start_date", State.today() + " 00:00:00");
            x.put("end_date", State.today() + " 23:59:59");
            notices.add(x);
        }
        o.put("notice", notices);
        return o;
    }

    private static String zone(String z) { return z == null || z.isEmpty() || z.equals("null") ? "GENERAL" : z; }

    static List<Object> zones() {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> z : State.list(State.app(), "zones")) {
            Map<String, Object> x = new java.util.LinkedHashMap<>(z);
            x.put("is_use", "Y");
            x.put("date", "2024-01-01 00:00:00");
            l.add(x);
        }
        return l;
    }

    static List<Object> genres(String zcode) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> g : State.list(State.app(), "genres")) {
            if (!Json.str(g, "zcode").equals(zcode)) continue;
            Map<String, Object> x = new java.util.LinkedHashMap<>(g);
            x.put("thumb", StubServer.BASE + "/files/genre/" + Json.str(g, "code") + ".png");
            x.put("count", Books.inGenre(Json.str(g, "code"), -1).size());
            x.put("is_use", "Y");
            x.put("date", "2024-01-01 00:00:00");
            x.putIfAbsent("maxcnt", 100);
            l.add(x);
        }
        return l;
    }

    static List<Object> links(String zcode) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> k : State.list(State.app(), "links")) {
            if (!Json.str(k, "zcode").equals(zcode) || l.size() == 5) continue;
            Map<String, Object> x = new java.util.LinkedHashMap<>(k);
            x.put("thumb", StubServer.BASE + "/files/link/" + Json.str(k, "uid") + ".png");
            l.add(x);
        }
        return l;
    }

    private static Object nickname(StubServer.Req r) {
        Dev d = r.dev();
        String nick = r.s("nickname").trim();
        if (nick.isEmpty()) return Json.obj("state", "error");
        for (Dev o : State.get().devices.values()) if (o != d && nick.equals(o.nickname)) return Json.obj("state", "overlap");
        int price = d.nickSet ? State.price("nickname_coin") : 0;
        if (!State.spendCoin(d, price, Json.obj("title", "닉네임 변경", "type", "NICKNAME", "type_name", "닉네임 변경"))) return bal(d, "state", "short");
        d.nickname = nick;
        d.nickSet = true;
        return bal(d, "state", "success", "nickname", nick, "setnickname", "Y");
    }

    private static Object recommend(StubServer.Req r) {
        Dev d = r.dev();
        Dev found = null;
        for (Dev o : State.get().devices.values()) if (o.nickname.equals(r.s("nickname"))) found = o;
        if (found == null) return Json.obj("state", "norecommend");
        if (found == d) return Json.obj("state", "myself");
        if (!d.recommended.isEmpty()) return Json.obj("state", "already");
        d.recommended = found.dvid;
        return Json.obj("state", "success", "recommend_device_id", found.dvid);
    }

    private static Object thumbnail(StubServer.Req r) {
        Dev d = r.dev();
        byte[] img = r.files.get("mms");
        if (img == null || img.length == 0) return bal(d, "state", "error");
        // The first photo is free; a change costs thumbnail_coin, as the app's dialog says.
        if (!State.spendCoin(d, d.thumbnail.isEmpty() ? 0 : State.price("thumbnail_coin"), Json.obj("title", "프로필 사진", "type", "THUMBNAIL", "type_name", "프로필 사진")))
            return bal(d, "state", "short");
        if (!d.thumbnail.isEmpty()) Files.UPLOADS.remove("thumbnail/" + d.thumbnail);
        d.thumbnail = "u" + Integer.toHexString(d.dvid.hashCode()) + "_" + (++d.thumbSeq) + ".jpg";
        Files.UPLOADS.put("thumbnail/" + d.thumbnail, img);
        return bal(d, "state", "success", "thumbnail", d.thumbnail);
    }

    private static Object attend(StubServer.Req r) {
        Dev d = r.dev();
        String today = State.today();
        if (d.attendDate.equals(today)) return bal(d, "state", "already", "attend_coin", "0", "attend_lips", "0");
        d.attendStreak = d.attendDate.equals(LocalDate.now().minusDays(1).toString()) ? d.attendStreak + 1 : 1;
        d.attendDate = today;
        List<Map<String, Object>> table = State.list(State.app(), "attend");
        Map<String, Object> gift = table.get((d.attendStreak - 1) % table.size());
        State.credit(d, "ATTEND", "출석 " + d.attendStreak + "일차", "0", 0, Json.num(gift, "coin"), 0, Json.num(gift, "lips"));
        return bal(d, "state", "success", "attend_coin", Json.str(gift, "coin"), "attend_lips", Json.str(gift, "lips"));
    }

    private static Object video(StubServer.Req r) {
        Dev d = r.dev();
        Map<String, Object> ad = State.cfg("ad");
        if (!d.videoDate.equals(State.today())) { d.videoDate = State.today(); d.videoCount = 0; }
        if (d.videoCount >= Json.num(ad, "video_cnt"))
            return Json.obj("state", "over", "sql", "", "msg", "오늘의 광고 보상을 모두 받았습니다.", "adcount", d.videoCount, "free_coin", 0, "free_lips", 0);
        // A video watched within video_delay seconds of the last rewarded one earns nothing; the app then counts down.
        if (System.currentTimeMillis() - d.videoTime < Json.num(ad, "video_delay") * 1000L)
            return Json.obj("state", "delay", "sql", "", "msg", "잠시 후 다시 시청해 주세요.", "adcount", d.videoCount, "free_coin", 0, "free_lips", 0);
        d.videoCount++;
        d.videoTime = System.currentTimeMillis();
        int coin = Json.num(ad, "video_coin"), lips = Json.num(ad, "video_lips");
        State.credit(d, "VIDEO", "광고 시청 보상", "0", 0, coin, 0, lips);
        return Json.obj("state", "success", "sql", "", "msg", "", "adcount", d.videoCount, "free_coin", coin, "free_lips", lips);
    }

    /** A native-ad click: points once per headline a day, more while ads have been on a while. */
    private static Object adClick(StubServer.Req r) {
        Dev d = r.dev();
        Map<String, Object> ad = State.cfg("ad");
        int point = 0;
        if (d.adClicks.add(State.today() + "|" + r.s("ad_headline"))) {
            point = Json.num(ad, r.s("ad_on").equals("Y") ? "on_point" : "click_point");
            d.adPoint = Math.min(1000, d.adPoint + point);
        }
        return adRead(d, Json.obj("state", "success", "ad_point", d.adPoint, "click_point", point));
    }

    /** Adds ad_read (today's clicked headlines) and ad_replay_time to a reply. */
    static Map<String, Object> adRead(Dev d, Map<String, Object> o) {
        List<Object> read = new ArrayList<>();
        for (String k : d.adClicks) if (k.startsWith(State.today() + "|")) read.add(k.substring(11));
        o.put("ad_read", read);
        o.put("ad_replay_time", Json.num(State.cfg("ad"), "replay_time"));
        return o;
    }

    private static Object leave(StubServer.Req r) {
        Dev d = r.dev();
        String[] parts = r.s("data1").split(":");
        int type = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : -1;
        if (d == null || type < 0 || type > 1) return Json.obj("state", "error", "type", type);
        if (type == 1) d.leaveDate = State.now();
        else {
            d.history.clear();
            d.bookmark.clear();
            d.heart.clear();
            d.chat.clear();
            d.scriptPos.clear();
            d.voice.clear();
            Chat.openRooms(State.get(), d);
        }
        return Json.obj("state", "success", "type", type);
    }

    /** The adult-auth page: records the auth for the device, after which member_info reports it. */
    static Object authPage(StubServer.Req r) {
        Dev d = r.dev();
        if (d == null) return new Html("성인 인증", "<p>기기 정보가 없습니다.</p>");
        if (r.s("confirm").equals("Y")) d.authDate = State.now();
        if (!d.authDate.isEmpty()) return new Html("성인 인증", "<p>성인 인증이 완료되었습니다. (" + d.authDate + ")</p>");
        return new Html("성인 인증", "<p>19세 이상 이용가 작품입니다. 본인 인증 후 이용할 수 있습니다.</p>" + confirmForm("auth", r, "bid"));
    }

    /** The guardian-consent page opened from the agreement screen. */
    static Object childPage(StubServer.Req r) {
        Dev d = r.dev();
        if (d == null) return new Html("법정대리인 동의", "<p>기기 정보가 없습니다.</p>");
        if (r.s("confirm").equals("Y")) d.childOk = true;
        if (d.childOk) return new Html("법정대리인 동의", "<p>법정대리인 동의가 완료되었습니다.</p>");
        return new Html("법정대리인 동의", "<p>만 14세 미만 회원은 법정대리인의 동의가 필요합니다.</p>"
                + confirmForm("love/agreement/init.php", r, "app_code"));
    }

    static String confirmForm(String action, StubServer.Req r, String keep) {
        return "<form method=\"get\" action=\"/" + action + "\"><input type=\"hidden\" name=\"device_enc\" value=\"" + r.s("device_enc")
                + "\"><input type=\"hidden\" name=\"" + keep + "\" value=\"" + r.s(keep)
                + "\"><input type=\"hidden\" name=\"confirm\" value=\"Y\"><button type=\"submit\">동의 및 인증</button></form>";
    }
}
