package u2server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the U2 payment server: an HTTP server on 127.0.0.1 (any free port) over u2-server.json.
 * It issues a uid and ts per sign-in and keeps each user's balances, coupons, roles and orders in
 * memory. An order stays unpaid until it is settled: at once when nothing is left to pay or when it
 * is paid from a balance, otherwise only by a test's own call of markLatestPaid.
 */
public class U2Server {
    public static class Game {
        public int game_id, appid, isbill, djq;
        public double discount, discountbi;
    }

    public static class Channel {
        public int channelId;
        public String channelDes, channelExt, h5;
    }

    public static class Coupon {
        public int id;
        public double coupon_money;
        transient boolean used;
    }

    public static class Order {
        public String orderid, cid;
        public int flb;
        public double amount;
        public boolean paid;
    }

    public static class User {
        public String uid, deviceid;
        public int flb;
        public double ttb, startCoin, djq;
        public List<Coupon> coupons = new ArrayList<>();
        public final Map<String, Map<String, String>> roles = new HashMap<>();
        public final List<Order> orders = new ArrayList<>();
    }

    public static class Data {
        public List<Game> games;
        public List<Channel> channels;
        public User newUser;
    }

    public final Data data;
    public final Map<String, User> users = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer server;
    private int nextId = 1000;

    private U2Server() throws IOException {
        try (InputStream in = U2Server.class.getResourceAsStream("u2-server.json")) {
            data = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::exchange);
    }

    public static U2Server start() throws IOException {
        U2Server u2Server = new U2Server();
        u2Server.server.start();
        return u2Server;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the user's latest order is paid. */
    public synchronized void markLatestPaid(String uid) {
        List<Order> orders = users.get(uid).orders;
        settle(users.get(uid), orders.get(orders.size() - 1));
    }

    private void exchange(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = exchange.getRequestBody().read(buffer)) > 0; ) body.write(buffer, 0, n);
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body.toString("UTF-8")).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            answer = "/h5pay".equals(path) ? h5Page(p.get("orderid")) : gson.toJson(handle(path, p));
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", path.equals("/h5pay") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> handle(String path, Map<String, String> p) {
        User user = users.get(p.get("uid"));
        Game game = null;
        for (Game g : data.games) if (String.valueOf(g.appid).equals(p.get("appid"))) game = g;
        switch (path) {
            case "/":
                return answer(1, "ok");
            case "/sdkapicoupon/init":
                if (game == null || !String.valueOf(game.game_id).equals(p.get("gameid"))) return answer(0, "游戏不存在");
                return answer(1, "init success", game);
            case "/sdkapicoupon/login":
                if (game == null) return answer(0, "游戏不存在");
                for (User u : users.values()) if (u.deviceid.equals(p.get("deviceid"))) user = u;
                if (user == null) user = newUser(p.get("deviceid"));
                Map<String, String> session = new HashMap<>();
                session.put("uid", user.uid);
                session.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
                session.put("realNameType", "0");
                return answer(1, "login success", session);
            case "/sdkapicoupon/channels":
                if (game == null) return answer(0, "游戏不存在");
                User balances = user == null ? new User() : user;
                Map<String, Object> list = new HashMap<>();
                list.put("channels", data.channels);
                list.put("flb", balances.flb);
                list.put("ttb", balances.ttb);
                list.put("startCoin", balances.startCoin);
                list.put("djq", balances.djq);
                return answer(1, "ok", list);
        }
        if (user == null) return answer(0, "请先登录");
        switch (path) {
            case "/sdkapicoupon/role":
                user.roles.put(p.get("roleid"), p);
                return answer(1, "ok");
            case "/sdkapicoupon/coupons":
                List<Coupon> unused = new ArrayList<>();
                for (Coupon c : user.coupons) if (!c.used) unused.add(c);
                return answer(1, "ok", unused);
            case "/sdkapicoupon/payresult":
                boolean paid = !user.orders.isEmpty() && user.orders.get(user.orders.size() - 1).paid;
                return answer(paid ? 1 : 0, paid ? "已支付" : "未支付");
        }
        boolean sumPay = "/sdkapicoupon/sumpay".equals(path);
        if (!sumPay && !"/sdkapicoupon/balancepay".equals(path)) return answer(0, "未知接口");
        Order order = new Order();
        order.orderid = p.get("orderid");
        order.cid = p.get("cid");
        order.flb = Integer.parseInt(p.get("flb"));
        order.amount = Double.parseDouble(p.get("paymoney"));
        if (order.flb > user.flb) return answer(0, "福利币余额不足");
        if (!"0".equals(order.cid) && coupon(user, order.cid) == null) return answer(0, "抵扣券不可用");
        if (sumPay) {
            Channel channel = null;
            for (Channel c : data.channels) if (String.valueOf(c.channelId).equals(p.get("pc"))) channel = c;
            if (channel == null || order.amount < 0) return answer(0, "支付方式不可用");
            user.orders.add(order);
            if (order.amount == 0) {
                settle(user, order);
                return answer(11, "支付成功");
            }
            String payData = "0".equals(channel.h5)
                    ? "out_trade_no=" + order.orderid + "&total_amount=" + order.amount + "&subject=" + p.get("productname")
                    : url() + "/h5pay?orderid=" + order.orderid;
            Map<String, Object> created = answer(1, "下单成功", payData);
            created.put("h5", channel.h5);
            return created;
        }
        String type = p.get("type");
        double balance = "ptb".equals(type) ? user.ttb : "djq".equals(type) ? user.djq : user.startCoin;
        if (balance < order.amount) return answer(0, "余额不足");
        if ("ptb".equals(type)) user.ttb -= order.amount;
        else if ("djq".equals(type)) user.djq -= order.amount;
        else user.startCoin -= order.amount;
        user.orders.add(order);
        settle(user, order);
        return answer(1, "支付成功");
    }

    private User newUser(String deviceid) {
        User user = gson.fromJson(gson.toJson(data.newUser), User.class);
        user.uid = String.valueOf(++nextId);
        user.deviceid = deviceid;
        for (Coupon c : user.coupons) c.id = ++nextId;
        users.put(user.uid, user);
        return user;
    }

    private static Coupon coupon(User user, String cid) {
        for (Coupon c : user.coupons) if (!c.used && String.valueOf(c.id).equals(cid)) return c;
        return null;
    }

    private static void settle(User user, Order order) {
        Coupon c = coupon(user, order.cid);
        if (c != null) c.used = true;
        user.flb -= order.flb;
        order.paid = true;
    }

    private String h5Page(String orderid) {
        for (User u : users.values()) for (Order o : u.orders) if (o.orderid.equals(orderid)) {
            return "<html><body><h3>H5 支付</h3><p>订单 " + orderid + "</p><p>金额 " + o.amount + " 元</p></body></html>";
        }
        return "<html><body><p>订单不存在</p></body></html>";
    }

    private static Map<String, Object> answer(int code, String msg) {
        return answer(code, msg, null);
    }

    private static Map<String, Object> answer(int code, String msg, Object data) {
        Map<String, Object> answer = new HashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }
}
