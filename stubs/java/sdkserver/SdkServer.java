/*
 * Stand-in for the SDK's server, a game's server that is not rebuilt here. It runs on the JDK's
 * HTTP server on a port of this machine given at its start, answers the paths in
 * com.jalvotia.utilsdk.Constants as the SDK reads them, and computes every answer from the
 * request and its in-memory accounts, tokens and orders; the apps come from apps.json beside it.
 * Answers: {"resultCode":"200","message":"success","data":{...}}, or another resultCode with a
 * message saying why.
 *
 * Alone (see README): java -cp target/classes:<gson jar> sdkserver.SdkServer 8080
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServer {
    private final HttpServer server;
    private final JsonObject apps;
    private final Map<String, Account> accountsByLogin = new HashMap<>();
    private final Map<String, Account> accountsById = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final Map<String, Map<String, String>> lastParams = new HashMap<>();
    private int nextAccountId = 10001;

    private static class Account {
        String accountId;
        String accountType;
        String username;
        String passport;
        String token;
        long gcBalance;
        boolean loggedInBefore;
    }

    private static class Order {
        String orderId;
        String appId;
        String accountId;
        JsonObject product;
        boolean verified;
    }

    private static class Refused extends Exception {
        final String code;

        Refused(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        JsonObject handle(Map<String, String> params) throws Refused;
    }

    public SdkServer(int port) throws IOException {
        try (InputStream in = SdkServer.class.getResourceAsStream("apps.json")) {
            apps = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/app/appConfig", this::appConfig);
        route("/user/userLogin", this::userLogin);
        route("/user/refreshToken", this::refreshToken);
        route("/user/guestBinding", this::guestBinding);
        route("/pay/generateOrder", this::generateOrder);
        route("/pay/verifyOrder", this::verifyOrder);
        route("/pay/gravityGameCash", this::gravityGameCash);
        route("/pay/getGravityGameCashRechargeUrl", this::rechargeUrl);
        server.createContext("/pay/page", exchange -> {
            record(exchange);
            Map<String, String> params = params(exchange);
            // The MOL page: paying hands the result to the SDK's "android" JavaScript interface.
            String orderId = params.getOrDefault("orderId", "");
            String result = "{\"code\":200,\"message\":\"success\",\"ticket\":\"mol-" + orderId
                    + "\",\"orderId\":\"mol-" + orderId + "\",\"payLoad\":\"" + orderId + "\"}";
            String page = orderId.isEmpty() ? "<html><body>Recharge GC for account " + params.get("accountId") + "</body></html>"
                    : "<html><body>Order " + orderId + " <button onclick='android.molTopupReturn(" + new Gson().toJson(result)
                    + ")'>Pay</button></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page);
        });
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("SDK server stand-in on " + server.baseUrl());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths asked so far, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The parameters of the last request to the path. */
    public synchronized Map<String, String> lastParams(String path) {
        return lastParams.get(path);
    }

    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            record(exchange);
            JsonObject answer = new JsonObject();
            try {
                JsonObject data;
                Map<String, String> params = params(exchange);
                synchronized (this) {
                    lastParams.put(path, params);
                    data = handler.handle(params);
                }
                answer.addProperty("resultCode", "200");
                answer.addProperty("message", "success");
                answer.add("data", data);
            } catch (Refused refused) {
                answer.addProperty("resultCode", refused.code);
                answer.addProperty("message", refused.getMessage());
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toString());
        });
    }

    private synchronized void record(HttpExchange exchange) {
        requests.add(exchange.getRequestURI().getPath());
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String text : new String[]{query, body}) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String required(Map<String, String> params, String name) throws Refused {
        String value = params.get(name);
        if (value == null || value.isEmpty()) {
            throw new Refused("400", name + " is missing");
        }
        return value;
    }

    private JsonObject app(Map<String, String> params) throws Refused {
        String appId = required(params, "appId");
        if (!apps.has(appId)) {
            throw new Refused("404", "unknown appId " + appId);
        }
        return apps.getAsJsonObject(appId);
    }

    /** The account whose current token is given; every other pair is refused. */
    private Account signedIn(Map<String, String> params) throws Refused {
        Account account = accountsById.get(required(params, "accountId"));
        if (account == null || !account.token.equals(params.get("token"))) {
            throw new Refused("401", "token is not valid");
        }
        return account;
    }

    private JsonObject appConfig(Map<String, String> params) throws Refused {
        JsonObject data = app(params).deepCopy();
        data.addProperty("appId", params.get("appId"));
        return data;
    }

    private JsonObject userLogin(Map<String, String> params) throws Refused {
        JsonObject app = app(params);
        String accountType = required(params, "accountType");
        String username = required(params, "username");
        String passport = params.getOrDefault("passport", "");
        if (!app.getAsJsonArray("accountTypes").contains(new Gson().toJsonTree(accountType))) {
            throw new Refused("403", accountType + " login is not open for this app");
        }
        if (!"guest".equals(accountType) && passport.isEmpty()) {
            throw new Refused("400", "passport is missing");
        }
        Account account = accountsByLogin.get(accountType + ":" + username);
        if (account == null) {
            account = new Account();
            account.accountId = String.valueOf(nextAccountId++);
            account.accountType = accountType;
            account.username = username;
            account.passport = passport;
            accountsByLogin.put(accountType + ":" + username, account);
            accountsById.put(account.accountId, account);
        } else if ("jalvotia".equals(accountType) && !account.passport.equals(passport)) {
            throw new Refused("402", "wrong username or password");
        }
        return user(account);
    }

    private JsonObject refreshToken(Map<String, String> params) throws Refused {
        app(params);
        return user(signedIn(params));
    }

    private JsonObject guestBinding(Map<String, String> params) throws Refused {
        app(params);
        Account account = signedIn(params);
        String accountType = required(params, "accountType");
        String username = required(params, "username");
        String passport = required(params, "passport");
        if (!"guest".equals(account.accountType)) {
            throw new Refused("405", "account is not a guest");
        }
        if ("guest".equals(accountType) || accountsByLogin.containsKey(accountType + ":" + username)) {
            throw new Refused("409", "this " + accountType + " login is already taken");
        }
        accountsByLogin.remove(account.accountType + ":" + account.username);
        account.accountType = accountType;
        account.username = username;
        account.passport = passport;
        accountsByLogin.put(accountType + ":" + username, account);
        return user(account);
    }

    /** A new token each time; firstLogin is "1" only the first time the account is answered. */
    private JsonObject user(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        JsonObject data = new JsonObject();
        data.addProperty("accountId", account.accountId);
        data.addProperty("token", account.token);
        data.addProperty("accountType", account.accountType);
        data.addProperty("loginName", account.username);
        data.addProperty("gcBalance", String.valueOf(account.gcBalance));
        data.addProperty("avatarUrl", "");
        data.addProperty("firstLogin", account.loggedInBefore ? "0" : "1");
        account.loggedInBefore = true;
        return data;
    }

    private JsonObject generateOrder(Map<String, String> params) throws Refused {
        JsonObject app = app(params);
        Account account = signedIn(params);
        String productId = required(params, "productId");
        JsonObject product = null;
        for (JsonElement item : app.getAsJsonObject("items").getAsJsonArray("inAppProducts")) {
            if (productId.equals(item.getAsJsonObject().get("productId").getAsString())) {
                product = item.getAsJsonObject();
            }
        }
        if (product == null) {
            throw new Refused("404", "unknown productId " + productId);
        }
        required(params, "signature");
        Order order = new Order();
        order.orderId = UUID.randomUUID().toString().replace("-", "");
        order.appId = params.get("appId");
        order.accountId = account.accountId;
        order.product = product;
        orders.put(order.orderId, order);
        JsonObject data = new JsonObject();
        data.addProperty("orderId", order.orderId);
        data.addProperty("orderType", app.get("orderType").getAsString());
        data.addProperty("platformExtra", product.get("sku").getAsString());
        data.addProperty("orderUrl", baseUrl() + "/pay/page?orderId=" + order.orderId);
        return data;
    }

    private JsonObject verifyOrder(Map<String, String> params) throws Refused {
        JsonObject app = app(params);
        Account account = signedIn(params);
        Order order = orders.get(required(params, "orderId"));
        required(params, "iapReceipt");
        if (order == null || !order.accountId.equals(account.accountId) || !order.appId.equals(params.get("appId"))) {
            throw new Refused("404", "no such order for this account");
        }
        if (order.verified) {
            throw new Refused("409", "order is already verified");
        }
        order.verified = true;
        if ("3".equals(app.get("orderType").getAsString())) {
            account.gcBalance += order.product.get("price").getAsLong();
        }
        JsonObject data = new JsonObject();
        data.addProperty("productId", order.product.get("productId").getAsString());
        data.addProperty("productPrice", order.product.get("price").getAsDouble());
        data.addProperty("productCurrency", order.product.get("currency").getAsString());
        data.addProperty("sandbox", 0);
        return data;
    }

    private JsonObject gravityGameCash(Map<String, String> params) throws Refused {
        app(params);
        JsonObject data = new JsonObject();
        data.addProperty("gcBalance", String.valueOf(signedIn(params).gcBalance));
        return data;
    }

    private JsonObject rechargeUrl(Map<String, String> params) throws Refused {
        app(params);
        JsonObject data = new JsonObject();
        data.addProperty("url", baseUrl() + "/pay/page?accountId=" + signedIn(params).accountId);
        return data;
    }
}
