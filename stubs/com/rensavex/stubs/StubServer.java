// STAND-IN: a plain replacement of the SDK's backend server and billing, which can't be had here.
package com.rensavex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * STAND-IN of the SDK's backend server, which can't be had here. A plain in-memory server on the
 * JDK's com.sun.net.httpserver: every action is a POST of a JSON body to /{action}, signed with
 * the header Sign = md5(body + signKey of the body's appId); the answer is
 * {"code":0,"msg":"","data":{...}}, a code other than 0 is an error. Pages (/page/{name}) and the
 * update file (/update.apk) are plain GETs. Its settings are stubs/stub.properties; tests change
 * them through {@link #settings} and mark orders paid through {@link #markPaid}.
 * Start it: mvn -q test-compile exec:java
 */
public class StubServer {
    public static final Properties settings = new Properties();
    /** collected role data, stat events and uploaded logs, as received */
    public static final List<JSONObject> collected = new ArrayList<>();
    public static final List<String> events = new ArrayList<>();
    public static final List<JSONObject> logs = new ArrayList<>();

    private static final Map<String, JSONObject> accounts = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, String> phoneCodes = new HashMap<>();
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Set<String> paidOrders = new HashSet<>();
    private static final Random random = new Random();
    private static HttpServer server;
    private static int serial;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in backend listening on 127.0.0.1:" + settings.getProperty("port"));
    }

    /** Loads stubs/stub.properties and listens on its port, on this machine only. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try (InputStream in = new FileInputStream("stubs/stub.properties")) {
            settings.load(in);
        }
        int port = Integer.parseInt(settings.getProperty("port"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** A test's own call: orders made for this game order are paid from now on. */
    public static synchronized void markPaid(String gameOrder) {
        paidOrders.add(gameOrder);
    }

    /** The last code sent to a phone (it is printed to the log as well). */
    public static synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/page/")) {
                String query = exchange.getRequestURI().getQuery();
                JSONObject user = query == null ? null : userByToken(param(query, "token"));
                answer = page(path.substring(6), user).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if (path.equals("/update.apk")) {
                answer = new byte[Integer.parseInt(settings.getProperty("update.size"))];
                random.nextBytes(answer);
                type = "application/octet-stream";
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                answer = action(path.substring(1), body, exchange.getRequestHeaders()
                        .getFirst("Sign")).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            answer = e.toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String page(String name, JSONObject user) {
        String who = user == null ? "" : " of " + user.optString("username");
        return "<html><body><h1>" + name + who + "</h1><p>stand-in " + name + " page</p></body></html>";
    }

    private static synchronized JSONObject action(String action, byte[] body, String sign)
            throws Exception {
        JSONObject req = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String key = settings.getProperty("app." + req.optString("appId"));
        if (key == null || !md5(body, key).equals(sign)) {
            return error(1001, "bad app id or sign");
        }
        JSONObject data = new JSONObject();
        JSONObject user = userByToken(req.optString("token"));
        switch (action) {
            case "activate":
            case "logs":
                if (action.equals("logs")) {
                    logs.add(req);
                }
                return ok(data);
            case "init":
                for (String name : settings.stringPropertyNames()) {
                    if (name.startsWith("init.")) {
                        data.put(name.substring(5), value(settings.getProperty(name)));
                    }
                }
                for (String url : new String[]{"updateUrl", "noticeUrl"}) {
                    if (data.optString(url).startsWith("/")) {
                        data.put(url, base() + data.getString(url));
                    }
                }
                return ok(data);
            case "pay_types":
                JSONArray types = new JSONArray();
                for (String item : settings.getProperty("payTypes").split(",")) {
                    String[] parts = item.split(":");
                    types.put(new JSONObject().put("type", Integer.parseInt(parts[0]))
                            .put("name", parts[1]));
                }
                return ok(data.put("payTypes", types));
            case "register":
            case "quick_register":
                String username = req.optString("username");
                String password = req.optString("password");
                if (action.equals("quick_register")) {
                    username = "guest" + (100000 + random.nextInt(900000));
                    password = Integer.toString(10000000 + random.nextInt(90000000));
                    data.put("password", password);
                } else if (username.isEmpty() || password.isEmpty()) {
                    return error(1002, "username and password are required");
                } else if (accounts.containsKey(username)) {
                    return error(1003, "account already exists");
                }
                accounts.put(username, newUser(username));
                passwords.put(username, password);
                return ok(data.put("user", newToken(accounts.get(username))).put("accountState", 1));
            case "login":
            case "login_token":
                JSONObject account = accounts.get(req.optString("username"));
                if (account == null) {
                    return error(1004, "no such account");
                }
                if (action.equals("login")
                        ? !req.optString("password").equals(passwords.get(account.getString("username")))
                        : !req.optString("loginToken").equals(account.optString("token"))) {
                    return error(1005, action.equals("login") ? "wrong password" : "token expired");
                }
                return ok(data.put("user", newToken(account)).put("accountState", 0));
            case "stat":
                events.add(req.optString("event"));
                return ok(data);
            default:
                break;
        }
        // the remaining actions are a logged-in user's
        if (user == null) {
            return error(1010, "not logged in");
        }
        switch (action) {
            case "logout":
                user.remove("token");
                return ok(data);
            case "collect":
                collected.add(req);
                return ok(data);
            case "unread_count":
                return ok(data.put("count", user.getInt("unreadMsgCount")));
            case "message_notice":
                if (user.getInt("unreadMsgCount") > 0) {
                    data.put("noticeId", "msg-" + user.getString("openId")).put("type", 2)
                            .put("url", base() + "/page/message?token=" + user.getString("token"));
                }
                return ok(data);
            case "notice_read":
                user.put("unreadMsgCount", 0);
                return ok(data);
            case "verify_real_name":
                String id = req.optString("idCard");
                if (req.optString("name").isEmpty() || !id.matches("\\d{17}[\\dXx]")) {
                    return error(1006, "malformed ID number");
                }
                user.put("verified", true).put("birthday", id.substring(6, 14));
                return ok(data.put("birthday", id.substring(6, 14)));
            case "phone_code":
                String phone = req.optString("phone");
                if (!phone.matches("1\\d{10}")) {
                    return error(1007, "malformed phone number");
                }
                String code = Integer.toString(100000 + random.nextInt(900000));
                phoneCodes.put(phone, code);
                System.out.println("stand-in backend: code for " + phone + " is " + code);
                return ok(data);
            case "bind_phone":
                if (!req.optString("code").equals(phoneCodes.get(req.optString("phone")))) {
                    return error(1008, "wrong code");
                }
                user.put("phone", req.getString("phone")).put("phoneBound", true);
                return ok(data);
            case "vouchers":
                JSONArray vouchers = new JSONArray();
                for (int i = 1; i <= user.getInt("vouchers"); i++) {
                    vouchers.put(new JSONObject().put("id", "v" + i).put("name", "Voucher " + i)
                            .put("amount", i * 100));
                }
                return ok(data.put("vouchers", vouchers));
            case "order_create":
                if (req.optInt("price") <= 0) {
                    return error(1009, "bad price");
                }
                String orderId = "SO" + (++serial);
                orders.put(orderId, req);
                return ok(data.put("orderId", orderId));
            case "order_query":
                JSONObject order = orders.get(req.optString("orderId"));
                if (order == null) {
                    return error(1011, "no such order");
                }
                return ok(data.put("paid", paidOrders.contains(order.optString("order"))));
            default:
                return error(404, "unknown action " + action);
        }
    }

    private static JSONObject newUser(String username) throws Exception {
        JSONObject user = new JSONObject().put("username", username)
                .put("openId", "oid" + (++serial)).put("verified", false).put("phoneBound", false);
        for (String name : settings.stringPropertyNames()) {
            if (name.startsWith("user.")) {
                user.put(name.substring(5), value(settings.getProperty(name)));
            }
        }
        return user;
    }

    private static JSONObject newToken(JSONObject user) throws Exception {
        user.put("token", Long.toHexString(random.nextLong()));
        JSONObject copy = new JSONObject(user.toString());
        copy.put("voucherCount", copy.remove("vouchers"));
        return copy;
    }

    private static synchronized JSONObject userByToken(String token) {
        for (JSONObject user : accounts.values()) {
            if (!token.isEmpty() && token.equals(user.optString("token"))) {
                return user;
            }
        }
        return null;
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.parseBoolean(text);
        }
        return text.matches("-?\\d+") ? Integer.parseInt(text) : text;
    }

    private static String base() {
        return "http://127.0.0.1:" + settings.getProperty("port");
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "").put("data", data);
    }

    private static JSONObject error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static String md5(byte[] body, String key) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(body);
        md5.update(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : md5.digest()) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
