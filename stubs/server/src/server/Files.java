package server;

import server.State.Dev;
import server.StubServer.Bytes;
import server.StubServer.Html;
import server.StubServer.Req;
import server.StubServer.Route;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Placeholder files (one solid PNG each, short silent MP3s), uploaded files, and the web pages. */
final class Files {
    /** Uploaded files by "folder/name": profile photos and chat photos. */
    static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();
    static final List<Map<String, Object>> CS = new ArrayList<>();
    private static final Map<String, byte[]> MADE = new ConcurrentHashMap<>();

    private Files() {}

    static void register(Map<String, Route> m) {
        m.put("files/", r -> {
            byte[] up = UPLOADS.get(r.rest);
            if (up != null) return new Bytes(up, "image/jpeg");
            byte[] b = r.rest.startsWith("thumbnail/") ? null : make(r.rest);
            return b == null ? null : new Bytes(b, r.rest.endsWith(".mp3") ? "audio/mpeg" : "image/png");
        });
        m.put("auth", Account::authPage);
        m.put("love/", r -> r.rest.equals("agreement/init.php") ? Account.childPage(r) : privacy(r.rest));
        m.put("cs", Files::csPage);
        m.put("coupon", Files::couponPage);
        m.put("pg_charge", r -> new Html("결제", "<p>상품 " + r.s("p_code") + " / 결제수단 " + r.s("od_settle_case")
                + "</p><p>이 환경에서는 결제대행(PG) 결제를 이용할 수 없습니다. 결제가 진행되지 않았습니다.</p>"));
        String[][] social = {{"face", "페이스북"}, {"twitter", "트위터"}, {"kakao", "카카오스토리"}, {"youtube", "유튜브"},
                {"kakaoplus", "카카오톡 채널"}, {"cafe", "공식 카페"}, {"share", "친구에게 공유하기"}};
        for (String[] s : social) m.put(s[0], r -> new Html(s[1], "<p>" + s[1] + " 공식 페이지입니다. 소식을 확인해 주세요.</p>"));
        m.put("change_point", r -> new Html("포인트 코인 교환", "<p>교환할 수 있는 포인트가 없습니다.</p>"));
        m.put("change_lips", r -> new Html("포인트 립스 교환", "<p>교환할 수 있는 포인트가 없습니다.</p>"));
    }

    private static Object privacy(String page) {
        Map<String, Object> t = Json.map(State.cfg("pages").get(page));
        return t == null ? null : new Html(Json.str(t, "memo"), Json.str(t, "txt"));
    }

    private static Object csPage(Req r) {
        Dev d = r.dev();
        StringBuilder b = new StringBuilder("<p>" + Json.str(State.app(), "cs_help") + "</p><h4>내 문의</h4><ul>");
        for (Map<String, Object> c : CS)
            if (d != null && d.dvid.equals(c.get("dvid"))) b.append("<li>").append(c.get("reg_date")).append(" ").append(c.get("txt"))
                        .append("Y".equals(c.get("photo")) ? " (사진 첨부)" : "").append("</li>");
        return new Html("고객센터", b.append("</ul>").toString());
    }

    /** The coupon page: a known, unused code adds its free coins and lips. */
    private static Object couponPage(Req r) {
        Dev d = r.dev();
        String form = "<form method=\"get\" action=\"/coupon\"><input type=\"hidden\" name=\"device_enc\" value=\"" + r.s("device_enc")
                + "\"><input type=\"text\" name=\"code\"><button type=\"submit\">등록</button></form>";
        if (d == null || r.s("code").isEmpty()) return new Html("쿠폰 등록", form);
        Map<String, Object> c = Json.map(State.cfg("coupons").get(r.s("code").trim().toUpperCase()));
        String msg;
        if (c == null) msg = "없는 쿠폰 번호입니다.";
        else if (!d.coupons.add(r.s("code").trim().toUpperCase())) msg = "이미 사용한 쿠폰입니다.";
        else {
            State.credit(d, "COUPON", "쿠폰 " + r.s("code"), "0", 0, Json.num(c, "free_coin"), 0, Json.num(c, "free_lips"));
            msg = "쿠폰이 등록되었습니다. 코인 " + Json.num(c, "free_coin") + "개, 립스 " + Json.num(c, "free_lips") + "개가 지급되었습니다.";
        }
        return new Html("쿠폰 등록", "<p>" + msg + "</p>" + form);
    }

    /** The byte size of a served file, as lists report it for the app's size checks. */
    static long size(String path) {
        byte[] up = UPLOADS.get(path);
        byte[] b = up != null ? up : make(path);
        return b == null ? 0 : b.length;
    }

    private static byte[] make(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.isEmpty()) return null;
        return MADE.computeIfAbsent(path, p -> {
            if (name.endsWith(".mp3")) return silence();
            if (name.contains(".") && !name.endsWith(".png") && !name.endsWith(".jpg")) return null;
            int w = 240, h = 240;
            if (name.startsWith("bg") || path.startsWith("gallery/")) { w = 360; h = 640; }
            else if (name.startsWith("cter") || name.startsWith("card_") || name.startsWith("gacha") || name.startsWith("thumb.")) { w = 240; h = 340; }
            if (name.contains("_s.")) { w /= 2; h /= 2; }
            return png(w, h, Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        });
    }

    private static byte[] png(int w, int h, Color c) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** About one second of silent MPEG-1 Layer III frames (32 kbps, 44.1 kHz, mono). */
    private static byte[] silence() {
        byte[] b = new byte[104 * 40];
        for (int f = 0; f < 40; f++) {
            b[f * 104] = (byte) 0xFF;
            b[f * 104 + 1] = (byte) 0xFB;
            b[f * 104 + 2] = (byte) 0x10;
            b[f * 104 + 3] = (byte) 0xC4;
        }
        return b;
    }
}
