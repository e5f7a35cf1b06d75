// Stand-in for the platform API (mapi.platform.example and its alpha-/dev- hosts). Bodies come and
// go encoded with the SDK's own CodecUtil. The token endpoint issues access tokens to the clients
// registered here; every other endpoint answers 401 to a token it did not issue, and answers from
// the request and the state it keeps: the services' config, devices, logs, banners, accounts.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CodecUtil;

public final class PlatformApi implements HttpHandler {
    /** Client id -> {secret, service code}, as registered on the platform's console. */
    private static final Map<String, String[]> CLIENTS = new ConcurrentHashMap<>();
    /** Service code -> the login providers' sections its config carries. */
    public static final Map<String, JSONObject> PROVIDERS = new ConcurrentHashMap<>();
    /** Issued access token -> expiry (ms). */
    private static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    /** Registered device token -> the registration (push/onoff's, with its push_type, replaces the one of its uuid). */
    public static final Map<String, JSONObject> DEVICES = new ConcurrentHashMap<>();
    /** Every log written, game, platform and banner, with its "kind". */
    public static final List<JSONObject> LOGS = new CopyOnWriteArrayList<>();
    public static final List<Integer> OPENED_PUSHES = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> BANNERS = new CopyOnWriteArrayList<>();
    /** Login token -> the account it was issued for; account key -> account number. */
    private static final Map<String, JSONObject> LOGINS = new ConcurrentHashMap<>();
    public static final Map<String, JSONObject> PLAYERS = new ConcurrentHashMap<>();
    /** Partner user ids whose game accounts are blocked from logging in. */
    public static final java.util.Set<String> BLOCKED = ConcurrentHashMap.newKeySet();
    public static volatile boolean maintenance;
    public static volatile String maintenanceMessage = "";
    static final long TOKEN_SECONDS = 3600;

    /** A game's client, as registered on the console. */
    public static void register(String clientId, String secret, String serviceCode) {
        CLIENTS.put(clientId, new String[] {secret, serviceCode});
    }

    /** Forgets every access token issued, as when they expire on the server. */
    public static void expireTokens() {
        TOKENS.clear();
    }

    static {
        // The game's service as its own configuration names it.
        register("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "YOUR_SERVICE_CODE");
        JSONObject welbelor = new JSONObject(Map.of("client_id", "YOUR_WELBELOR_CLIENT_ID",
                "client_secret", "YOUR_WELBELOR_CLIENT_SECRET", "client_callback_url", "wmp://SDK"));
        PROVIDERS.put("YOUR_SERVICE_CODE", new JSONObject(Map.of("welbelor_kr_auth", welbelor, "welbelor_global_auth", welbelor,
                "naver_auth", new JSONObject(Map.of("client_id", "YOUR_NAVER_CLIENT_ID", "client_secret", "YOUR_NAVER_CLIENT_SECRET",
                        "client_name", "ROD", "client_callback_url", "com.welbelor.rod.android.UnityPlayerNativeActivity")))));
        BANNERS.add(new JSONObject(Map.of("banner_id", 1, "banner_code", "BN001", "banner_type", "BNT001",
                "banner_name", "welcome", "content", "https://mapi.platform.example/kr/web/banner/1", "link", "https://mapi.platform.example/kr/web/event",
                "is_close_checkbox", true, "priority", 1)));
        BANNERS.add(new JSONObject(Map.of("banner_id", 2, "banner_code", "BN002", "banner_type", "BNT002",
                "banner_name", "sale", "content", "https://cdn.platform.example/sale/480x800.png", "link", "",
                "is_close_checkbox", false, "priority", 5)));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            // The first segment is the region.
            String endpoint = path.substring(Math.max(path.indexOf('/', 1), 0));
            if (endpoint.equals("/web/coupon") && "POST".equals(ex.getRequestMethod())) {
                // The code the player typed goes back to the SDK with the nonce the page was opened with.
                Map<String, String> form = new HashMap<>();
                OAuthApi.parse(ex.getRequestURI().getRawQuery(), form);
                OAuthApi.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
                JSONObject coupon = ok().put("code", form.get("code")).put("nonce", Integer.parseInt(form.get("nonce")));
                ex.getResponseHeaders().set("Location", "wmp://Coupon#" + URLEncoder.encode(coupon.toString(), "UTF-8"));
                StandInServer.send(ex, 302, "text/plain", "");
                return;
            }
            if (endpoint.startsWith("/web/")) {
                StandInServer.send(ex, 200, "text/html", "<html><body><h1>" + endpoint.substring(5) + "</h1>"
                        + ex.getRequestURI().getQuery() + "</body></html>");
                return;
            }
            JSONObject req = new JSONObject(CodecUtil.decrypt(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            JSONObject res;
            if (endpoint.equals("/auth/token")) {
                res = token(req);
            } else {
                String auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
                Long expiry = TOKENS.get(auth.replaceFirst("^Bearer ", ""));
                if (expiry == null || expiry < System.currentTimeMillis()) {
                    StandInServer.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                    return;
                }
                res = answer(endpoint, req, "https://" + host + path.substring(0, path.length() - endpoint.length()));
            }
            if (res == null) {
                StandInServer.send(ex, endpoint.equals("/auth/token") ? 401 : 404, "text/plain", "");
            } else {
                StandInServer.send(ex, 200, "text/plain", CodecUtil.encrypt(res.toString()));
            }
        } catch (Exception e) {
            StandInServer.send(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private static JSONObject token(JSONObject req) throws Exception {
        String[] client = CLIENTS.get(req.optString("client_id"));
        if (client == null || !client[0].equals(req.optString("client_secret")) || !client[1].equals(req.optString("service_code"))) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        return ok().put("access_token", token).put("token_type", "bearer").put("expires_in", TOKEN_SECONDS);
    }

    private static JSONObject answer(String endpoint, JSONObject req, String base) throws Exception {
        String service = req.optString("service_code");
        switch (endpoint) {
            case "/init": {
                String query = "?service_code=" + service;
                JSONObject res = ok().put("url", new JSONObject().put("notice_url", base + "/web/notice" + query)
                                .put("event_url", base + "/web/event" + query).put("cs_url", base + "/web/cs" + query)
                                .put("faq_url", base + "/web/faq" + query).put("coupon_url", base + "/web/coupon"))
                        .put("maintenance", maintenance())
                        .put("push_notification", new JSONObject().put("gcm", String.valueOf(number(service, "gcm"))))
                        .put("google_play_game_service", new JSONObject().put("client_id", number(service, "games") + ".apps.example"))
                        .put("n_store", new JSONObject().put("app_id", "N" + number(service, "nstore")).put("inapp_key", "K" + number(service, "nkey")))
                        .put("t_store", new JSONObject().put("app_id", "OA" + number(service, "tstore")));
                JSONObject providers = PROVIDERS.get(service);
                for (Iterator<String> keys = providers == null ? null : providers.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    res.put(key, providers.get(key));
                }
                return res;
            }
            case "/maintenance":
                return ok().put("maintenance", maintenance());
            case "/banner": {
                JSONArray items = new JSONArray(BANNERS);
                return ok().put("total_count", items.length()).put("items", items);
            }
            case "/push/device":
                DEVICES.put(req.getString("device_token"), req);
                return ok().put("device_token", req.getString("device_token"));
            case "/push/onoff": {
                // The game's registration id with its push type becomes the device's registration, in place of the one before.
                DEVICES.values().removeIf(device -> device.optString("uuid").equals(req.optString("uuid")));
                DEVICES.put(req.getString("device_token"), req);
                return ok().put("device_token", req.getString("device_token")).put("push_type", req.getInt("push_type"));
            }
            case "/push/open":
                OPENED_PUSHES.add(req.getInt("push_no"));
                return ok().put("push_no", req.getInt("push_no"));
            case "/push/delete":
                return DEVICES.remove(req.optString("device_token")) == null ? error("unknown device")
                        : ok().put("device_token", req.getString("device_token"));
            case "/log/game":
            case "/log/platform":
            case "/log/banner":
                LOGS.add(req.put("kind", endpoint.substring(5)));
                if (endpoint.equals("/log/banner")) {
                    System.out.println("Server: banner log: banner " + req.opt("banner_id") + ", code " + req.opt("banner_code")
                            + ", event " + req.opt("event_type"));
                }
                return ok().put("log_no", LOGS.size()).put("log", req);
            case "/upload":
                return ok().put("eu_code", req.getString("eu_code")).put("file_name", req.getString("file_name"))
                        .put("size", Base64.getDecoder().decode(req.getString("data")).length);
            case "/billing/products": {
                String store = req.optString("store_type");
                JSONArray products = new JSONArray();
                if (!store.isEmpty()) {
                    for (int gems : new int[] {100, 550, 1200}) {
                        products.put(new JSONObject().put("product_id", store + ".gem" + gems).put("name", gems + " gems")
                                .put("price", gems * 10).put("store_type", store));
                    }
                }
                return ok().put("store_type", store).put("products", products);
            }
            case "/playgame/signin":
                if (req.optString("auth_code").isEmpty() || req.optString("player_id").isEmpty()) {
                    return error("auth_code and player_id required");
                }
                PLAYERS.put(req.getString("player_id"), req);
                return ok().put("player_id", req.getString("player_id"));
            case "/playgame/signout":
                return PLAYERS.remove(req.optString("player_id")) == null ? error("player not signed in")
                        : ok().put("player_id", req.getString("player_id"));
            case "/account/login": {
                String partnerUser = req.optString("partner_user_id");
                if (partnerUser.isEmpty()) {
                    return error("partner_user_id required");
                }
                long accountNo = number(service, req.optString("partner_code") + ":" + partnerUser);
                String loginToken = UUID.randomUUID().toString();
                JSONObject account = new JSONObject().put("game_account_no", accountNo).put("partner_code", req.optString("partner_code"))
                        .put("partner_user_id", partnerUser).put("service_code", service);
                LOGINS.put(loginToken, account);
                return ok().put("game_account_no", accountNo).put("login_token", loginToken)
                        .put("auth_block", BLOCKED.contains(partnerUser));
            }
            case "/account/info":
            case "/account/logout":
            case "/account/disconnect": {
                JSONObject account = endpoint.equals("/account/info") ? LOGINS.get(req.optString("login_token"))
                        : LOGINS.remove(req.optString("login_token"));
                if (account == null || account.getLong("game_account_no") != req.optLong("game_account_no")) {
                    return error("not logged in");
                }
                return ok().put("account", account);
            }
            default:
                return null;
        }
    }

    private static JSONObject maintenance() throws Exception {
        return new JSONObject().put("is_open", maintenance).put("message", maintenance ? maintenanceMessage : "");
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("return_code", 1);
    }

    private static JSONObject error(String message) throws Exception {
        return new JSONObject().put("return_code", 0).put("message", message);
    }

    /** A stable positive number for a name within a service. */
    static long number(String service, String name) {
        return (UUID.nameUUIDFromBytes((service + ":" + name).getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE)
                % 900000000L + 100000000L;
    }
}
