/*
 * Answers HTTP requests from fields held in this object: serve, synchronized so requests and the
 * setters for tests take turns, parses the form body, finds the caller by the Bearer token that
 * POST /auth/social issued, and dispatches on method plus path. Sign-in reuses the id of a known
 * platform:openId pair, so user ids count up from 10001 only for new pairs. A signed-in caller's
 * order starts unhandled; openMembership marks one handled and sets its owner's level and expiry,
 * while updateMembership sets them on a user directly. Replies are HTTP 200 with the code in the
 * body, even 401, except unknown routes, which get 404.
 */
package com.obvezo.application.backend;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the app's own backend (AppConstants.apiUrl), which can't be reached from here. It
 * listens on 127.0.0.1 and serves the endpoints the app calls (MembershipApi, ReadApi), answering
 * in the {code, message, data} envelope of com.obvezo.http.Model. It keeps its users, orders,
 * notifications and config in memory. Sign-in is a plain stand-in: it trusts the platform's token
 * and id, and the token it answers carries vip 0. Start it with {@link #startServer()} and stop it
 * with {@link #stopServer()}; the address it listens on is the system property
 * {@link #URL_PROPERTY}, which AppConstants.apiUrl reads.
 */
public class Backend extends NanoHTTPD {
    public static final String URL_PROPERTY = "obvezo.apiUrl";
    public static final int UNHANDLED = 0, HANDLED = 1, INVALID = 2;

    private static Backend running;
    private final Gson gson = new Gson();
    private final Map<Long, UserRecord> users = new LinkedHashMap<>();
    private final Map<String, Long> socialAccounts = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final List<OrderRecord> orders = new ArrayList<>();
    private final List<NotificationRecord> notifications = new ArrayList<>();
    private final Map<String, Object> config = new LinkedHashMap<>();
    private long nextUserId = 10001, nextOrderId = 1;

    private Backend(int port) {
        super("127.0.0.1", port);
        config.put("safe", true);
    }

    /**
     * Starts the stand-in on the port of {@link #URL_PROPERTY} (a free port when it isn't set, which
     * then sets it). Starting it again returns the one running.
     */
    public static synchronized Backend startServer() throws IOException {
        if (running == null) {
            String url = System.getProperty(URL_PROPERTY);
            Backend backend = new Backend(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            backend.start(SOCKET_READ_TIMEOUT, true);
            System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + backend.getListeningPort());
            running = backend;
        }
        return running;
    }

    public static synchronized void stopServer() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    /** Runs the stand-in on its own: {@code java ... Backend [port]}. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) {
            System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + args[0]);
        }
        System.out.println("backend on " + startServer().getUrl());
        Thread.currentThread().join();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        Map<String, String> params;
        try {
            session.parseBody(new HashMap<>());
            params = session.getParms();
        } catch (IOException | ResponseException e) {
            return reply(1, e.getMessage(), null);
        }
        UserRecord caller = caller(session);
        String route = session.getMethod() + " " + session.getUri();
        switch (route) {
            case "POST /auth/social":
                return authSocial(params.get("platform"), params.get("token"), params.get("openId"));
            case "GET /users/me":
                return caller == null ? unauthorized() : reply(0, null, caller);
            case "POST /memberships/order":
                return caller == null ? unauthorized() : createOrder(caller, params);
            case "GET /memberships/orders":
                return listOrders(number(params.get("status"), -1), number(params.get("page"), 1), number(params.get("limit"), 20));
            case "POST /memberships/openMembership":
                return openMembership(params);
            case "POST /memberships/updateMembership":
                return updateMembership(params);
            case "GET /notifications":
                return reply(0, null, notifications);
            case "GET /config":
                return reply(0, null, config);
            default:
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
        }
    }

    private Response authSocial(String platform, String platformToken, String openId) {
        if (platform == null || platformToken == null || openId == null) {
            return reply(1, "登录失败", null);
        }
        String account = platform + ":" + openId;
        Long id = socialAccounts.get(account);
        if (id == null) {
            UserRecord user = new UserRecord();
            user.id = id = nextUserId++;
            user.nickname = platform + "_" + openId;
            users.put(id, user);
            socialAccounts.put(account, id);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("uid", id);
        payload.put("vip", 0);
        String token = encode("{\"alg\":\"none\"}") + "." + encode(gson.toJson(payload)) + "." + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        Map<String, Object> auth = new LinkedHashMap<>();
        auth.put("token", token);
        auth.put("user", users.get(id));
        return reply(0, null, auth);
    }

    private Response createOrder(UserRecord caller, Map<String, String> params) {
        String orderNumber = params.get("orderNumber");
        if (orderNumber == null || orderNumber.isEmpty()) {
            return reply(1, "请输入订单号", null);
        }
        OrderRecord order = new OrderRecord();
        order.id = nextOrderId++;
        order.userId = caller.id;
        order.payName = params.get("payName");
        order.orderNumber = orderNumber;
        order.remarks = params.get("remarks");
        order.status = UNHANDLED;
        order.createTime = System.currentTimeMillis();
        orders.add(order);
        return reply(0, null, null);
    }

    /** Newest first; status -1 lists every order. */
    private Response listOrders(int status, int page, int limit) {
        List<Map<String, Object>> matching = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (status == -1 || orders.get(i).status == status) {
                matching.add(toJson(orders.get(i)));
            }
        }
        int from = Math.min(Math.max(page - 1, 0) * limit, matching.size());
        int to = Math.min(from + limit, matching.size());
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("records", matching.subList(from, to));
        result.put("hasNext", to < matching.size());
        return reply(0, null, result);
    }

    private Response openMembership(Map<String, String> params) {
        OrderRecord order = findOrder(number(params.get("id"), -1));
        if (order == null) {
            return reply(1, "订单不存在", null);
        }
        Long expire = parseDate(params.get("date"));
        if (expire == null) {
            return reply(1, "日期格式错误", null);
        }
        order.price = Double.parseDouble(params.getOrDefault("price", "0"));
        order.status = HANDLED;
        order.doneTime = System.currentTimeMillis();
        users.get(order.userId).setMembership(number(params.get("level"), 1), expire);
        return reply(0, null, toJson(order));
    }

    private Response updateMembership(Map<String, String> params) {
        UserRecord user = users.get((long) number(params.get("id"), -1));
        if (user == null) {
            return reply(1, "用户不存在", null);
        }
        Long expire = parseDate(params.get("date"));
        if (expire == null) {
            return reply(1, "日期格式错误", null);
        }
        user.setMembership(number(params.get("level"), 0), expire);
        return reply(0, null, user);
    }

    // --- a test's own calls (the stand-in has no admin screens of its own) ---

    /** Adds a notification that GET /notifications then lists. */
    public synchronized void addNotification(String contentDesc, String actionDesc, String uri, int duration, int probability) {
        NotificationRecord notification = new NotificationRecord();
        notification.contentDesc = contentDesc;
        notification.actionDesc = actionDesc;
        notification.uri = uri;
        notification.duration = duration;
        notification.probability = probability;
        notifications.add(notification);
    }

    /** Sets one value of the config that GET /config answers (e.g. "safe"). */
    public synchronized void setConfig(String key, Object value) {
        config.put(key, value);
    }

    // --- helpers ---

    private UserRecord caller(IHTTPSession session) {
        String header = session.getHeaders().get("authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        Long id = tokens.get(header.substring(7));
        return id == null ? null : users.get(id);
    }

    private OrderRecord findOrder(long id) {
        for (OrderRecord order : orders) {
            if (order.id == id) {
                return order;
            }
        }
        return null;
    }

    private Map<String, Object> toJson(OrderRecord order) {
        @SuppressWarnings("unchecked")
        Map<String, Object> json = gson.fromJson(gson.toJson(order), Map.class);
        json.remove("userId");
        json.put("user", users.get(order.userId));
        return json;
    }

    /** Empty or 0: no end (lifetime); digits: ms since the epoch; else yyyy-M-d [HH:mm]. Null if unreadable. */
    private static Long parseDate(String date) {
        if (date == null || date.trim().isEmpty()) {
            return 0L;
        }
        date = date.trim();
        if (date.matches("\\d+")) {
            return Long.parseLong(date);
        }
        for (String pattern : new String[]{"yyyy-M-d HH:mm", "yyyy-M-d"}) {
            try {
                return new SimpleDateFormat(pattern).parse(date).getTime();
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    private static int number(String value, int def) {
        try {
            return value == null ? def : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String encode(String json) {
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private Response unauthorized() {
        return reply(401, "请先登录", null);
    }

    private Response reply(int code, String message, Object data) {
        Map<String, Object> model = new LinkedHashMap<>();
        model.put("code", code);
        model.put("message", message);
        model.put("data", data);
        return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", gson.toJson(model));
    }

    private static class UserRecord {
        long id;
        String nickname;
        String avatar;
        int vip;
        int vipLevel;
        long vipExpireTime;

        void setMembership(int level, long expire) {
            vip = level > 0 ? 1 : 0;
            vipLevel = level;
            vipExpireTime = expire;
        }
    }

    private static class OrderRecord {
        long id;
        long userId;
        String payName;
        String orderNumber;
        double price;
        String remarks;
        int status;
        long createTime;
        long doneTime;
    }

    private static class NotificationRecord {
        String contentDesc;
        String actionDesc;
        String uri;
        int duration;
        int probability;
    }
}
