// Stand-in for the OAuth services the SDK signs in with (*.vendor.example, *.account.example,
// *.publisher.example) and for Naver's profile API (apis.naver.com). The login page issues a code
// for the account the player signs in with and sends the browser to the client's registered
// callback; the token, refresh and user-info endpoints answer only for codes and tokens this
// server issued (an unknown or expired token gets 401, a bad client an OAuth error).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class OAuthApi implements HttpHandler {
    /** Registered clients by "service client_id": {secret, callback URL}. */
    static final Map<String, String[]> CLIENTS = new ConcurrentHashMap<>();
    private static final Map<String, Grant> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Grant> ACCESS = new ConcurrentHashMap<>();
    private static final Map<String, Grant> REFRESH = new ConcurrentHashMap<>();
    static final long ACCESS_SECONDS = 3600;

    private static final class Grant {
        final String service, clientId, account, redirect;
        final long expiresAt;

        Grant(String service, String clientId, String account, String redirect, long seconds) {
            this.service = service;
            this.clientId = clientId;
            this.account = account;
            this.redirect = redirect;
            this.expiresAt = System.currentTimeMillis() + seconds * 1000;
        }
    }

    /** A game registers its client with a service once, as developers do on the service's console. */
    private static void register(String service, String clientId, String secret, String callback) {
        CLIENTS.put(service + " " + clientId, new String[] {secret, callback});
    }

    static {
        // The game's client as its own configuration names it.
        for (String service : new String[] {"vendor.example", "account.example", "publisher.example"}) {
            register(service, "YOUR_WELBELOR_CLIENT_ID", "YOUR_WELBELOR_CLIENT_SECRET", "wmp://SDK");
        }
    }

    /** Forgets every access token, as after the tokens' lifetime, so the next call gets 401. */
    public static void expireAccessTokens() {
        ACCESS.clear();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String bearer = ex.getRequestHeaders().getFirst("Authorization");
            bearer = bearer != null && bearer.startsWith("Bearer ") ? bearer.substring(7).trim() : "";

            if (host.equals("apis.naver.com")) {
                naverProfile(ex, bearer);
                return;
            }
            String[] labels = host.split("\\.");
            String service = labels.length < 2 ? host : labels[labels.length - 2] + "." + labels[labels.length - 1];
            if (path.endsWith("/GetInfo")) {
                Grant grant = ACCESS.get(bearer);
                if (grant == null || !grant.service.equals(service) || grant.expiresAt < System.currentTimeMillis()) {
                    StandInServer.send(ex, 401, "application/json", "{\"error\":\"invalid_token\"}");
                    return;
                }
                JSONObject info = new JSONObject();
                info.put("account_no", PlatformApi.number(service, grant.account));
                info.put("email", grant.account.contains("@") ? grant.account : grant.account + "@" + service);
                StandInServer.send(ex, 200, "application/json", info.toString());
            } else if (params.containsKey("grant_type")) {
                token(ex, service, params);
            } else if ("code".equals(params.get("response_type"))) {
                loginPage(ex, service, params);
            } else {
                StandInServer.send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            StandInServer.send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    private static void token(HttpExchange ex, String service, Map<String, String> p) throws Exception {
        String[] client = CLIENTS.get(service + " " + p.get("client_id"));
        if (client == null || !client[0].equals(p.get("client_secret"))) {
            // Token errors come back with status 200 here, and a bad refresh token gets 401, while
            // OAuth 2.0 answers error responses with 400, or 401 for failed client authentication.
            StandInServer.send(ex, 200, "application/json", "{\"error\":\"invalid_client\"}");
            return;
        }
        Grant old;
        if ("authorization_code".equals(p.get("grant_type"))) {
            old = CODES.remove(String.valueOf(p.get("code")));
            if (old == null || !old.service.equals(service) || !old.clientId.equals(p.get("client_id"))
                    || !old.redirect.equals(p.get("redirect_uri")) || old.expiresAt < System.currentTimeMillis()) {
                StandInServer.send(ex, 200, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
        } else if ("refresh_token".equals(p.get("grant_type"))) {
            old = REFRESH.remove(String.valueOf(p.get("refresh_token")));
            if (old == null || !old.service.equals(service) || !old.clientId.equals(p.get("client_id"))) {
                StandInServer.send(ex, 401, "application/json", "{\"error\":\"invalid_grant\"}");
                return;
            }
        } else {
            StandInServer.send(ex, 200, "application/json", "{\"error\":\"unsupported_grant_type\"}");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        ACCESS.put(access, new Grant(service, old.clientId, old.account, old.redirect, ACCESS_SECONDS));
        REFRESH.put(refresh, new Grant(service, old.clientId, old.account, old.redirect, 30L * 24 * 3600));
        JSONObject json = new JSONObject();
        json.put("access_token", access);
        json.put("refresh_token", refresh);
        json.put("token_type", "bearer");
        json.put("expires_in", ACCESS_SECONDS);
        StandInServer.send(ex, 200, "application/json", json.toString());
    }

    /** GET shows the sign-in form; its POST with the player's account issues a code. */
    private static void loginPage(HttpExchange ex, String service, Map<String, String> p) throws Exception {
        String[] client = CLIENTS.get(service + " " + p.get("client_id"));
        if (client == null) {
            StandInServer.send(ex, 400, "text/html", "<html><body>Unknown application</body></html>");
            return;
        }
        String account = p.get("account");
        // Any account name signs in: the password field is never read, unlike a real sign-in
        // service, which checks it before issuing a code.
        if (!"POST".equals(ex.getRequestMethod()) || account == null || account.isEmpty()) {
            StandInServer.send(ex, 200, "text/html", "<html><body><form method=\"post\"><input name=\"account\">"
                    + "<input name=\"password\" type=\"password\"><button>Sign in</button></form></body></html>");
            return;
        }
        String code = UUID.randomUUID().toString();
        CODES.put(code, new Grant(service, p.get("client_id"), account, String.valueOf(p.get("redirect_uri")), 600));
        JSONObject json = new JSONObject();
        json.put("code", code);
        json.put("state", String.valueOf(p.get("state")));
        // The code and state reach the registered callback as URL-encoded JSON after '#', not as
        // the code and state query parameters that OAuth 2.0 adds to the redirect_uri the client
        // sent; that redirect_uri is only stored for the later token request's check.
        ex.getResponseHeaders().set("Location", client[1] + "#" + URLEncoder.encode(json.toString(), "UTF-8"));
        StandInServer.send(ex, 302, "text/plain", "");
    }

    /** The token names the Naver account it was issued for; the profile answers for that account. */
    private static void naverProfile(HttpExchange ex, String bearer) throws IOException {
        String account = null;
        try {
            // The account is decoded from the token text itself, as this stub's OAuthLogin builds
            // it ("AAAA", then URL-safe Base64 of account and client id), rather than looked up
            // among issued tokens, so any well-formed token names an account.
            if (bearer.startsWith("AAAA")) {
                String grant = new String(Base64.getUrlDecoder().decode(bearer.substring(4)), StandardCharsets.UTF_8);
                if (grant.indexOf(':') > 0) account = grant.substring(0, grant.indexOf(':'));
            }
        } catch (IllegalArgumentException e) {
        }
        if (account == null) {
            StandInServer.send(ex, 401, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><resultcode>024</resultcode>"
                    + "<message>Authentication failed</message></result></data>");
            return;
        }
        StandInServer.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data><result><resultcode>00</resultcode>"
                + "<message>success</message></result><response><email>" + account + "@naver.com</email>"
                + "<nickname>" + account + "</nickname><enc_id>" + UUID.nameUUIDFromBytes(("naver:" + account).getBytes())
                + "</enc_id></response></data>");
    }


    static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
