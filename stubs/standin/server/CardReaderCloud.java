package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The card-reader SDK's servers: the sign-in service (auth.example) and the payment service
 * (reader-api.example).
 *
 * <p>auth.example: {@code GET /authorize} (the browser page of an OAuth 2 authorization code login
 * with PKCE: it signs in the merchant this stand-in keeps and redirects to the redirect URI with a
 * one-time code and the state), {@code POST /token} (exchanges the code for an access token after
 * checking client, redirect URI and the S256 code verifier), {@code POST /migration/hint} (a hint
 * for a merchant of the old password login, checked against the kept credentials).
 *
 * <p>reader-api.example: JSON-RPC 2.0 on {@code /rpc} ({@code login_with_access_token},
 * {@code get_activation_code}) and on {@code /triangle/...} and {@code /txgw/...}
 * ({@code checkout}, {@code get_transaction_status}, {@code cancel_payment}), and
 * {@code POST /payment-initiations/{id}/consent/cancel}. Every call but the login needs a bearer
 * token this service issued; checkouts are kept with their state, a foreign transaction id is
 * accepted once, and the amount must fit the currency's decimals and the merchant's currency.
 */
public final class CardReaderCloud implements StandInServer.Service {

    /** JSON-RPC error codes this service answers with. */
    public static final int ERROR_INVALID_TOKEN = 401;
    public static final int ERROR_METHOD_NOT_FOUND = -32601;
    public static final int ERROR_INVALID_PARAMS = -32602;
    public static final int ERROR_DUPLICATE_FOREIGN_ID = 409;
    public static final int ERROR_NO_SUCH_TRANSACTION = 404;

    /** The merchant account that signs in at the login page. */
    private final JsonObject mMerchant = new JsonObject();
    private final Map<String, JsonObject> mCodes = new LinkedHashMap<>();
    private final Map<String, Long> mTokens = new LinkedHashMap<>();
    private final Map<String, String> mHints = new LinkedHashMap<>();
    private final Map<String, JsonObject> mTransactions = new LinkedHashMap<>();
    private final List<String> mCancelledConsents = new ArrayList<>();
    private String mLegacyEmail;
    private String mLegacyToken;
    private String mLegacyPasswordHash;

    CardReaderCloud() {
        mMerchant.addProperty("merchant_code", "MSTANDIN1");
        mMerchant.addProperty("business_name", "Bistro U Lípy");
        mMerchant.addProperty("country", "CZ");
        mMerchant.addProperty("currency", "CZK");
    }

    // ------------------------------------------------------------------ what a test feeds and reads

    /** The merchant who signs in: code, business name, ISO country and currency. */
    public synchronized void setMerchant(String merchantCode, String businessName, String country, String currency) {
        mMerchant.addProperty("merchant_code", merchantCode);
        mMerchant.addProperty("business_name", businessName);
        mMerchant.addProperty("country", country);
        mMerchant.addProperty("currency", currency);
    }

    /** Credentials of the old password login that /migration/hint accepts. */
    public synchronized void setLegacyAccount(String email, String legacyToken, String passwordHash) {
        mLegacyEmail = email;
        mLegacyToken = legacyToken;
        mLegacyPasswordHash = passwordHash;
    }

    /** The access tokens issued so far. */
    public synchronized List<String> issuedTokens() {
        return new ArrayList<>(mTokens.keySet());
    }

    /** The checkouts kept, by transaction id (each a copy: id, amount, currency, status...). */
    public synchronized Map<String, JsonObject> transactions() {
        Map<String, JsonObject> copy = new LinkedHashMap<>();
        for (Map.Entry<String, JsonObject> entry : mTransactions.entrySet()) {
            copy.put(entry.getKey(), entry.getValue().deepCopy());
        }
        return copy;
    }

    /** Payment initiations whose consent was cancelled. */
    public synchronized List<String> cancelledConsents() {
        return new ArrayList<>(mCancelledConsents);
    }

    // ------------------------------------------------------------------ dispatch

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        String path = call.path();
        if ("auth.example".equals(call.host())) {
            switch (path) {
                case "/authorize":
                    return authorize(call);
                case "/token":
                    return token(call);
                case "/migration/hint":
                    return migrationHint(call);
                default:
                    return false;
            }
        }
        if (path.startsWith("/payment-initiations/") && path.endsWith("/consent/cancel")) {
            return cancelConsent(call, path.substring("/payment-initiations/".length(),
                    path.length() - "/consent/cancel".length()));
        }
        if ("/rpc".equals(path) || path.startsWith("/triangle") || path.startsWith("/txgw")) {
            return rpc(call);
        }
        return false;
    }

    // ------------------------------------------------------------------ auth.example

    private boolean authorize(Call call) throws IOException {
        String redirect = call.query("redirect_uri");
        String clientId = call.query("client_id");
        String challenge = call.query("code_challenge");
        if (Call.isBlank(redirect) || Call.isBlank(clientId)) {
            call.text(400, "redirect_uri and client_id are required\n");
            return true;
        }
        String state = call.query("state");
        String error = null;
        if (!"code".equals(call.query("response_type"))) {
            error = "unsupported_response_type";
        } else if (Call.isBlank(challenge) || !"S256".equals(call.query("code_challenge_method"))) {
            error = "invalid_request";
        } else if (call.query("migration_hint") != null && !mHints.containsKey(call.query("migration_hint"))) {
            error = "access_denied";
        }
        StringBuilder location = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?');
        if (error != null) {
            location.append("error=").append(error);
        } else {
            String code = UUID.randomUUID().toString().replace("-", "");
            JsonObject grant = new JsonObject();
            grant.addProperty("client_id", clientId);
            grant.addProperty("redirect_uri", redirect);
            grant.addProperty("code_challenge", challenge);
            mCodes.put(code, grant);
            location.append("code=").append(code);
        }
        if (state != null) {
            location.append("&state=").append(URLEncoder.encode(state, StandardCharsets.UTF_8));
        }
        call.setHeader("Location", location.toString());
        call.html(302, "<html><body>Signed in: <a href=\"" + location + "\">continue</a></body></html>");
        return true;
    }

    private boolean token(Call call) throws IOException {
        if (!"POST".equals(call.method())) {
            return false;
        }
        Map<String, String> form = call.form();
        if (!"authorization_code".equals(form.get("grant_type"))) {
            oauthError(call, "unsupported_grant_type");
            return true;
        }
        JsonObject grant = mCodes.remove(form.get("code"));   // a code is used once
        if (grant == null
                || !grant.get("client_id").getAsString().equals(form.get("client_id"))
                || !grant.get("redirect_uri").getAsString().equals(form.get("redirect_uri"))
                || form.get("code_verifier") == null
                || !grant.get("code_challenge").getAsString().equals(s256(form.get("code_verifier")))) {
            oauthError(call, "invalid_grant");
            return true;
        }
        String token = "at_" + UUID.randomUUID().toString().replace("-", "");
        long expiresIn = 3600;
        mTokens.put(token, System.currentTimeMillis() + expiresIn * 1000L);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", expiresIn);
        call.json(200, answer);
        return true;
    }

    private boolean migrationHint(Call call) throws IOException {
        JsonObject body = call.jsonBody();
        if (!"POST".equals(call.method()) || body == null) {
            call.text(400, "JSON body required\n");
            return true;
        }
        if (mLegacyEmail == null || !mLegacyEmail.equals(string(body, "email"))
                || !mLegacyToken.equals(string(body, "legacy_token"))
                || !mLegacyPasswordHash.equals(string(body, "password_hash"))) {
            oauthError(call, "invalid_grant");
            return true;
        }
        String hint = "mh_" + UUID.randomUUID().toString().replace("-", "");
        mHints.put(hint, mLegacyEmail);
        JsonObject answer = new JsonObject();
        answer.addProperty("hint", hint);
        call.json(200, answer);
        return true;
    }

    private static void oauthError(Call call, String error) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", error);
        call.json(400, answer);
    }

    private static String s256(String verifier) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean validToken(String token) {
        Long expires = token == null ? null : mTokens.get(token);
        return expires != null && System.currentTimeMillis() < expires;
    }

    // ------------------------------------------------------------------ reader-api.example

    private boolean rpc(Call call) throws IOException {
        JsonObject request = call.jsonBody();
        if (!"POST".equals(call.method()) || request == null || !request.has("method")) {
            call.json(400, rpcError(null, -32600, "Invalid JSON-RPC request"));
            return true;
        }
        JsonElement id = request.get("id");
        String method = request.get("method").getAsString();
        JsonObject params = request.has("params") && request.get("params").isJsonObject()
                ? request.getAsJsonObject("params") : new JsonObject();
        JsonObject answer;
        if ("login_with_access_token".equals(method)) {
            answer = login(id, string(params, "access_token"));
        } else if (!validToken(call.bearer())) {
            answer = rpcError(id, ERROR_INVALID_TOKEN, "Invalid or expired access token");
        } else {
            switch (method) {
                case "get_activation_code":
                    answer = result(id, activationCode());
                    break;
                case "checkout":
                    answer = checkout(id, params, call.path());
                    break;
                case "get_transaction_status":
                    answer = transactionStatus(id, string(params, "client_transaction_id"));
                    break;
                case "cancel_payment":
                    answer = cancelPayment(id, params);
                    break;
                default:
                    answer = rpcError(id, ERROR_METHOD_NOT_FOUND, "Method not supported: " + method);
                    break;
            }
        }
        call.json(200, answer);
        return true;
    }

    /** The merchant profile in the form the SDK's IdentityModel reads (Gson, field names). */
    private JsonObject login(JsonElement id, String accessToken) {
        if (!validToken(accessToken)) {
            return rpcError(id, ERROR_INVALID_TOKEN, "Invalid or expired access token");
        }
        JsonObject currency = new JsonObject();
        currency.addProperty("mCode", mMerchant.get("currency").getAsString());
        JsonObject country = new JsonObject();
        country.addProperty("mIsoCode", mMerchant.get("country").getAsString());
        country.add("mCurrency", currency);
        JsonObject business = new JsonObject();
        business.addProperty("mMerchantCode", mMerchant.get("merchant_code").getAsString());
        business.addProperty("mBusinessName", mMerchant.get("business_name").getAsString());
        business.add("mCountry", country);
        JsonObject readerConfiguration = new JsonObject();
        readerConfiguration.addProperty("reader_type", "SUMUP_READER");
        JsonObject profile = new JsonObject();
        profile.addProperty("accesstoken", accessToken);
        profile.add("mBusiness", business);
        profile.add("reader_configuration", readerConfiguration);
        return result(id, profile);
    }

    private JsonObject activationCode() {
        JsonObject answer = new JsonObject();
        answer.addProperty("activation_code", String.format("%06d",
                Math.abs(mMerchant.get("merchant_code").getAsString().hashCode()) % 1000000));
        return answer;
    }

    private JsonObject checkout(JsonElement id, JsonObject params, String path) {
        String currency = string(params, "currency");
        String amountText = string(params, "amount");
        java.math.BigDecimal amount;
        try {
            amount = new java.math.BigDecimal(amountText);
        } catch (RuntimeException e) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Invalid amount: " + amountText);
        }
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Invalid amount: " + amountText);
        }
        if (!mMerchant.get("currency").getAsString().equals(currency)) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Currency " + currency + " is not the merchant's currency");
        }
        String foreignId = string(params, "foreign_transaction_id");
        if (foreignId != null) {
            for (JsonObject kept : mTransactions.values()) {
                if (foreignId.equals(string(kept, "foreign_transaction_id"))) {
                    return rpcError(id, ERROR_DUPLICATE_FOREIGN_ID, "Duplicate foreign transaction id");
                }
            }
        }
        String txId = UUID.randomUUID().toString();
        String txCode = "T" + Long.toString(System.nanoTime() % 100000000L, 36).toUpperCase();
        JsonObject tx = new JsonObject();
        tx.addProperty("id", txId);
        tx.addProperty("tx_id", txId);
        tx.addProperty("transaction_code", txCode);
        tx.addProperty("client_transaction_id", string(params, "client_transaction_id"));
        tx.addProperty("foreign_transaction_id", foreignId);
        tx.addProperty("amount", amount.toPlainString());
        tx.addProperty("currency", currency);
        tx.addProperty("title", string(params, "title"));
        tx.addProperty("api", path.startsWith("/triangle") ? "TRIANGLE" : "TXGW");
        tx.addProperty("status", "PENDING");
        mTransactions.put(txId, tx);

        JsonObject screen = new JsonObject();
        screen.addProperty("ref", "read_card");
        screen.addProperty("type", "TRANSACTION_PROGRESS");
        screen.addProperty("title", "Card payment");
        screen.addProperty("message", "Insert, swipe or tap the card: " + amount.toPlainString() + " " + currency);
        JsonArray screens = new JsonArray();
        screens.add(screen);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", txId);
        answer.addProperty("checkout_id", txId);
        answer.addProperty("tx_id", txId);
        answer.add("screens", screens);
        return result(id, answer);
    }

    private JsonObject transactionStatus(JsonElement id, String clientTransactionId) {
        for (JsonObject kept : mTransactions.values()) {
            if (clientTransactionId != null && clientTransactionId.equals(string(kept, "client_transaction_id"))) {
                return result(id, kept.deepCopy());
            }
        }
        return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No transaction " + clientTransactionId);
    }

    private JsonObject cancelPayment(JsonElement id, JsonObject params) {
        String txId = string(params, "checkout_id");
        JsonObject tx = txId == null ? null : mTransactions.get(txId);
        if (tx == null) {
            String clientId = string(params, "client_transaction_id");
            for (JsonObject kept : mTransactions.values()) {
                if (clientId != null && clientId.equals(string(kept, "client_transaction_id"))) {
                    tx = kept;
                }
            }
        }
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No such transaction");
        }
        if ("PENDING".equals(string(tx, "status"))) {
            tx.addProperty("status", "CANCELLED");
        }
        return result(id, tx.deepCopy());
    }

    private boolean cancelConsent(Call call, String transactionId) throws IOException {
        if (!"POST".equals(call.method())) {
            return false;
        }
        JsonObject tx = mTransactions.get(transactionId);
        if (tx == null) {
            call.text(404, "No payment initiation " + transactionId + "\n");
            return true;
        }
        if ("PENDING".equals(string(tx, "status"))) {
            tx.addProperty("status", "CANCELLED");
        }
        mCancelledConsents.add(transactionId);
        call.json(200, tx.deepCopy());
        return true;
    }

    private static JsonObject result(JsonElement id, JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", id);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject rpcError(JsonElement id, int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        answer.add("id", id);
        answer.add("error", error);
        return answer;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
