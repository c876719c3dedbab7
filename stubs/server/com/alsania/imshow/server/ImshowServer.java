/*
 * Stand-in for the imshow server (utils.HTTP), which can't be had here: a small working
 * replacement, in memory, for every path under /app that the app calls. Card recognition and
 * WeChat Pay are not rebuilt: showImInfo answers the recognised fields empty, and byChargeSetToWx
 * makes an unpaid order with stand-in pay fields. Start it, then set utils.HTTP to url().
 */
package com.alsania.imshow.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Answers every /app path on a loopback HTTP server at a free port, and keeps users, sessions,
 * cards and orders only in memory, so all of them are lost when stop is called. Each request is
 * parsed into a Request and then answered while this object's lock is held, so the maps need no
 * other guard. Login by code finds or makes a user and hands out a fresh session id. Every other
 * path except photos, card images and uploadCardImg must send that id as rd_session, or the answer
 * is status 2.
 */
public class ImshowServer {
    /** The card fields that the app sends as card.* and reads back. */
    static final String[] FIELDS = {"name", "mobile", "email", "title", "comp", "addr", "web", "tel", "other"};
    static final String[][] CHARGE_SETS = {{"1", "6", "10"}, {"2", "30", "60"}, {"3", "50", "120"}};
    /** Recognitions that a new user starts with. */
    static final int FREE_RECOGNITIONS = 20;

    static class User {
        String id, name;
        int surplusFrequency = FREE_RECOGNITIONS;
        Card ownCard;
        final List<Card> cards = new ArrayList<>();
        final List<JSONObject> transactions = new ArrayList<>();
    }

    static class Card {
        String id;
        final Map<String, String> fields = new HashMap<>();
        byte[] image;
    }

    private final HttpServer server;
    private final Map<String, User> usersByCode = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, Card> cards = new HashMap<>();
    /** prepayid to its order: chargeSetId and state (unpaid, failed). */
    public final Map<String, String[]> orders = new LinkedHashMap<>();
    private int nextId = 1;

    public ImshowServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/app", this::handle);
        server.start();
    }

    /** The base that utils.HTTP is set to. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json;charset=utf-8";
        int code = 200;
        try {
            String path = exchange.getRequestURI().getPath().substring("/app".length());
            Request request = new Request(exchange);
            Object answer;
            synchronized (this) {
                answer = answer(path, request);
            }
            if (answer == null) {
                code = 404;
                body = new byte[0];
            } else if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else {
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Request request) throws Exception {
        if (path.startsWith("/photo/")) {
            return png(solid(96, new Color(0x00, 0x80, 0xff)));
        }
        if (path.startsWith("/cardimg/")) {
            Card card = cards.get(path.substring("/cardimg/".length()));
            return card == null ? null : card.image;
        }
        if (path.equals("/front/user/mem_wx_login")) {
            return login(request.get("code"));
        }
        if (path.equals("/front/card/uploadCardImg")) {
            Card card = cards.get(request.get("card.id"));
            if (card == null) {
                return status("4");
            }
            card.image = request.files.get("base64Image");
            return status("0");
        }
        User user = sessions.get(request.get("rd_session"));
        if (user == null) {
            return status("2");
        }
        switch (path) {
            case "/front/user/checkrd_session":
                return status("0");
            case "/front/card/showImInfo":
                return recognise(user, request);
            case "/front/card/saveCardForUser":
                return saveCard(user, request);
            case "/front/card/updateCard": {
                Card card = findCard(user, request.get("card.id"));
                if (card == null) {
                    return status("4");
                }
                fill(card, request);
                return status("0");
            }
            case "/front/card/queryUserCards":
                return queryCards(user, request);
            case "/front/card/queryCardInfo":
                return cardInfo(findCard(user, request.get("card.id")));
            case "/front/card/queryMyCardInfo":
                return cardInfo(user.ownCard);
            case "/front/card/deleteBusinessCard": {
                Card card = findCard(user, request.get("card.id"));
                if (card == null) {
                    return status("4");
                }
                user.cards.remove(card);
                cards.remove(card.id);
                return status("0");
            }
            case "/front/user/queryUserInfo":
                return status("0").put("surplusFrequency", String.valueOf(user.surplusFrequency));
            case "/front/user/queryChargeSet": {
                JSONArray sets = new JSONArray();
                for (String[] set : CHARGE_SETS) {
                    sets.put(new JSONObject().put("id", set[0]).put("amount", set[1]).put("frequency", set[2]));
                }
                return status("0").put("username", user.name)
                        .put("surplusFrequency", String.valueOf(user.surplusFrequency)).put("chargeSets", sets);
            }
            case "/front/user/queryTransactionDetail": {
                List<JSONObject> newestFirst = new ArrayList<>(user.transactions);
                Collections.reverse(newestFirst);
                return status("0").put("transactions", new JSONArray(page(newestFirst, request)));
            }
            case "/front/user/byChargeSetToWx":
                return order(request.get("chargeSetId"));
            case "/front/user/payErrorToWx": {
                String[] order = orders.get(request.get("prepayId"));
                if (order == null) {
                    return status("4");
                }
                order[1] = "failed";
                return status("0");
            }
            case "/front/user/getQrcode":
                return user.ownCard == null ? status("4") : png(qrcode(user.ownCard));
            default:
                return null;
        }
    }

    private JSONObject login(String code) throws Exception {
        if (code == null || code.isEmpty()) {
            return status("1");
        }
        User user = usersByCode.get(code);
        if (user == null) {
            user = new User();
            user.id = String.valueOf(nextId++);
            user.name = "微信用户" + user.id;
            usersByCode.put(code, user);
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        return status("0").put("session", session).put("name", user.name)
                .put("photo", url() + "/photo/" + user.id + ".png");
    }

    /** Uses one recognition; with none left the answer has no recognised fields. */
    private JSONObject recognise(User user, Request request) throws Exception {
        if (user.surplusFrequency <= 0 || !request.files.containsKey("base64Image")) {
            return status("3");
        }
        user.surplusFrequency--;
        user.transactions.add(new JSONObject().put("info", "名片识别")
                .put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("detail", "-1次"));
        JSONObject answer = status("0");
        for (String field : FIELDS) {
            answer.put(field, "");
        }
        return answer;
    }

    private JSONObject saveCard(User user, Request request) throws Exception {
        boolean mine = "true".equals(request.get("isMyCard"));
        Card card = mine && user.ownCard != null ? user.ownCard : new Card();
        if (card.id == null) {
            card.id = String.valueOf(nextId++);
            cards.put(card.id, card);
            if (mine) {
                user.ownCard = card;
            } else {
                user.cards.add(card);
            }
        }
        fill(card, request);
        if (request.files.containsKey("base64Image")) {
            card.image = request.files.get("base64Image");
        }
        return status("0").put("id", card.id);
    }

    private void fill(Card card, Request request) {
        for (String field : FIELDS) {
            String value = request.get("card." + field);
            if (value != null) {
                card.fields.put(field, value);
            }
        }
    }

    private Card findCard(User user, String id) {
        for (Card card : user.cards) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    private JSONObject queryCards(User user, Request request) throws Exception {
        String word = request.get("searchWord");
        List<JSONObject> found = new ArrayList<>();
        for (int i = user.cards.size() - 1; i >= 0; i--) {
            Card card = user.cards.get(i);
            boolean matches = word == null || word.isEmpty();
            for (String value : card.fields.values()) {
                matches = matches || value.contains(word);
            }
            if (matches) {
                found.add(cardJson(card));
            }
        }
        return status("0").put("cards", new JSONArray(page(found, request)));
    }

    private JSONObject cardInfo(Card card) throws Exception {
        if (card == null) {
            return status("4");
        }
        return cardJson(card).put("status", "0");
    }

    private JSONObject cardJson(Card card) throws Exception {
        JSONObject json = new JSONObject().put("id", card.id);
        for (String field : FIELDS) {
            json.put(field, card.fields.getOrDefault(field, ""));
        }
        return json.put("cardImg", card.image == null ? "" : "/cardimg/" + card.id);
    }

    private static <T> List<T> page(List<T> all, Request request) {
        int pageNo = Integer.parseInt(request.get("pageNo"));
        int pageSize = Integer.parseInt(request.get("pageSize"));
        int from = Math.min(all.size(), (pageNo - 1) * pageSize);
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }

    /** An unpaid order; the pay fields are stand-ins, as WeChat Pay is not rebuilt here. */
    private JSONObject order(String chargeSetId) throws Exception {
        for (String[] set : CHARGE_SETS) {
            if (set[0].equals(chargeSetId)) {
                String prepayid = "wx" + (nextId++);
                orders.put(prepayid, new String[]{chargeSetId, "unpaid"});
                String nonce = UUID.randomUUID().toString().replace("-", "");
                // Unlike a WeChat Pay order, the sign here is only the hex of Java's String
                // hashCode over prepayid and nonce, and appid and partnerid are fixed values, so
                // WeChat Pay will not accept these fields. Nothing in this server ever marks an
                // order paid, and payErrorToWx is the only thing that changes its state, to
                // failed.
                return status("0").put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "0000000000")
                        .put("prepayid", prepayid).put("nonceStr", nonce)
                        .put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("package", "Sign=WXPay").put("sign", Integer.toHexString((prepayid + nonce).hashCode()));
            }
        }
        return status("5");
    }

    private static JSONObject status(String status) throws Exception {
        return new JSONObject().put("status", status);
    }

    /** The own card as a MECARD text in a QR code. */
    private static BufferedImage qrcode(Card card) throws Exception {
        String text = "MECARD:N:" + card.fields.getOrDefault("name", "") + ";TEL:" + card.fields.getOrDefault("mobile", "")
                + ";EMAIL:" + card.fields.getOrDefault("email", "") + ";ORG:" + card.fields.getOrDefault("comp", "") + ";;";
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        return image;
    }

    private static BufferedImage solid(int size, Color color) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A request's parameters, from its query string and its form or multipart body. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Request(HttpExchange exchange) throws IOException {
            parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType == null) {
                return;
            }
            if (contentType.startsWith("multipart/form-data")) {
                parseMultipart(body, "--" + contentType.substring(contentType.indexOf("boundary=") + 9));
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            return params.get(name);
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** Each part: headers, a blank line, then its bytes up to the CRLF before the next boundary. */
        private void parseMultipart(byte[] body, String boundary) {
            byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, marker, 0);
            while (start >= 0) {
                int partStart = start + marker.length + 2;
                int next = indexOf(body, marker, partStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
                int nameAt = headers.indexOf("name=\"") + 6;
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                if (headers.contains("filename=")) {
                    files.put(name, content);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
