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
 * {@code get_activation_code}, and the receipts: {@code request_receipt},
 * {@code get_auto_receipt_settings}, {@code subscribe_auto_receipt}, {@code unsubscribe_auto_receipt},
 * {@code get_receipt_document}) and on {@code /triangle/...} and {@code /txgw/...}
 * ({@code checkout}, {@code manual_entry_checkout}, {@code get_transaction_status},
 * {@code cancel_payment}), on
 * {@code /reader-firmware} ({@code get_firmware_update_info}), {@code GET /reader-firmware/files/...}
 * and {@code POST /payment-initiations/{id}/consent/cancel}. Every call but the login and the file
 * downloads needs a bearer token this service issued; checkouts are kept with their state, a
 * foreign transaction id is accepted once, and the amount must fit the currency's decimals and the
 * merchant's currency. A checkout asked again for an open sale (same client transaction id) is that
 * same transaction.
 *
 * <p>Receipts name a kept transaction by its transaction code (others are refused) and need a valid
 * e-mail address or phone number; sent receipts are kept ({@link #receipts}), automatic receipts
 * are kept for the card that paid, and the receipt document is a PDF and ESC/POS text. The firmware
 * check compares the reader's version (device info) with the images released
 * ({@link #releaseFirmware}) and offers the newest one with a signature header for that reader.
 *
 * <p>The EMV exchange: {@code start} takes the reader's device info answer for a checkout and, for
 * a reader whose key this service injected ({@link #injectReaderKey}), hands the plain commands the
 * SDK may send before the protected session; {@code reader_responses} then takes the card status,
 * the wait for a card and the opened session (its key serial number names the reader), sends the
 * protected EMV start with amount, currency and an unpredictable number, checks the card's ARQC
 * against the key of a card this issuer gave out ({@link #issueCard}), sends the completion with
 * the issuer's answer, checks the TC and ends the transaction with "stop", the transaction and a
 * SUCCESS screen (with the receipt screen's e-mail/phone section) or a FAILURE screen; a
 * {@code cancel_payment} while the exchange runs ends it with "stop" and a FAILURE screen. Every
 * protected answer must carry the sequence and random number sent and a MAC made with the session
 * key (standin.reader.SoloReader speaks the reader's side).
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
        if (path.startsWith(FIRMWARE_FILES)) {
            return firmwareFile(call, path.substring(FIRMWARE_FILES.length()));
        }
        if ("/rpc".equals(path) || path.startsWith("/triangle") || path.startsWith("/txgw")
                || "/reader-firmware".equals(path)) {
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
                case "manual_entry_checkout":
                    answer = manualEntryCheckout(id, params);
                    break;
                case "get_transaction_status":
                    answer = transactionStatus(id, string(params, "client_transaction_id"));
                    break;
                case "cancel_payment":
                    answer = cancelPayment(id, params);
                    break;
                case "start":
                    answer = emvStart(id, params);
                    break;
                case "reader_responses":
                    answer = emvReaderResponses(id, params);
                    break;
                case "get_firmware_update_info":
                    answer = firmwareUpdateInfo(id, params, call.host());
                    break;
                case "request_receipt":
                    answer = requestReceipt(id, params);
                    break;
                case "get_auto_receipt_settings":
                    answer = autoReceiptSettings(id, params);
                    break;
                case "subscribe_auto_receipt":
                case "unsubscribe_auto_receipt":
                    answer = autoReceiptSubscription(id, params, "subscribe_auto_receipt".equals(method));
                    break;
                case "get_receipt_document":
                    answer = receiptDocument(id, params);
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
        String clientId = string(params, "client_transaction_id");
        for (JsonObject kept : mTransactions.values()) {
            // the same sale asked again (the reader's checkout after the screens' one): one transaction
            if (clientId != null && clientId.equals(string(kept, "client_transaction_id"))
                    && "PENDING".equals(string(kept, "status"))) {
                if (!amount.toPlainString().equals(string(kept, "amount"))) {
                    return rpcError(id, ERROR_INVALID_PARAMS, "Checkout " + clientId + " is open with another amount");
                }
                if (params.has("reader") && params.get("reader").isJsonObject()) {
                    kept.add("reader", params.get("reader").deepCopy());
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("id", string(kept, "id"));
                answer.addProperty("checkout_id", string(kept, "id"));
                answer.addProperty("tx_id", string(kept, "id"));
                return result(id, answer);
            }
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
        if (txId == null) {
            txId = string(params, "tx_id");
        }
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
        Emv emv = mEmv.get(string(tx, "id"));
        if (emv != null && !"DONE".equals(emv.stage)) {
            // the EMV exchange of this checkout runs: it ends with "stop" and a FAILURE screen
            emv.stage = "DONE";
            JsonObject screen = new JsonObject();
            screen.addProperty("ref", "tx_result");
            screen.addProperty("type", "FAILURE");
            screen.addProperty("title", "Payment failed");
            screen.addProperty("message", "Payment cancelled");
            return emvStop(id, string(tx, "id"), tx, screen);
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

    // ------------------------------------------------------------------ EMV with the card reader

    /** Reader keys injected at "manufacture", by serial number. */
    private final Map<String, byte[]> mReaderKeys = new LinkedHashMap<>();
    /** Card keys of the cards this issuer gave out, by card number. */
    private final Map<String, byte[]> mCardKeys = new LinkedHashMap<>();
    /** The EMV state of each transaction (not shown in transactions()). */
    private final Map<String, Emv> mEmv = new LinkedHashMap<>();
    private final java.security.SecureRandom mRandom = new java.security.SecureRandom();

    /** ISO 4217 numeric codes of the currencies this service takes. */
    private static final Map<String, Integer> CURRENCY_NUMBERS = Map.of(
            "CZK", 203, "EUR", 978, "USD", 840, "GBP", 826, "PLN", 985, "HUF", 348, "CHF", 756);

    private static final class Emv {
        String serial;
        byte[] readerKey;
        byte[] sessionKey;
        String stage = "SESSION";
        int seq = 0x40;
        int random;
        byte[] amount;
        byte[] currency;
        byte[] unpredictable;
        byte[] arqc;
        String pan;
        String authCode;
        final List<String> responses = new ArrayList<>();
    }

    /** Injects a key into a reader with this serial number (the service keeps a copy). */
    public synchronized byte[] injectReaderKey(String serial) {
        byte[] key = new byte[16];
        mRandom.nextBytes(key);
        mReaderKeys.put(serial, key);
        return key.clone();
    }

    /** Issues a card with this number: the card's key, which its chip keeps and this issuer too. */
    public synchronized byte[] issueCard(String pan) {
        byte[] key = new byte[16];
        mRandom.nextBytes(key);
        mCardKeys.put(pan, key);
        return key.clone();
    }

    /** Every reader answer the service got for a transaction (Base64, in order). */
    public synchronized List<String> readerResponses(String txId) {
        Emv emv = mEmv.get(txId);
        return emv == null ? new ArrayList<>() : new ArrayList<>(emv.responses);
    }

    /**
     * start: the reader's device info answer for an open checkout. A known reader gets the plain
     * commands it may run before the protected session (card status, wait for a card, texts,
     * open the session).
     */
    private JsonObject emvStart(JsonElement id, JsonObject params) {
        String txId = string(params, "checkout_id");
        JsonObject tx = txId == null ? null : mTransactions.get(txId);
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No checkout " + txId);
        }
        if (!"PENDING".equals(string(tx, "status"))) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Checkout " + txId + " is " + string(tx, "status"));
        }
        List<byte[]> responses = responses(params);
        if (responses.size() != 1) {
            return rpcError(id, ERROR_INVALID_PARAMS, "start needs the device info answer");
        }
        byte[] info = responses.get(0);
        if (info.length < 7 || (info[3] & 0xFF) != 0x01 || (info[4] & 0xFF) != 0x01 || status(info) != 0) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Not a device info answer");
        }
        String serial = null;
        for (int i = 7; i + 1 < info.length; ) {
            int tag = info[i] & 0xFF;
            int len = info[i + 1] & 0xFF;
            if (i + 2 + len > info.length) {
                return rpcError(id, ERROR_INVALID_PARAMS, "Broken device info");
            }
            if (tag == 0xC1) {
                serial = new String(info, i + 2, len, StandardCharsets.US_ASCII);
            }
            i += 2 + len;
        }
        byte[] key = serial == null ? null : mReaderKeys.get(serial);
        if (key == null) {
            return rpcError(id, 1006, "Unknown card reader " + serial);
        }
        Integer currencyNumber = CURRENCY_NUMBERS.get(string(tx, "currency"));
        if (currencyNumber == null) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Currency " + string(tx, "currency") + " has no number");
        }
        Emv emv = new Emv();
        emv.serial = serial;
        emv.readerKey = key;
        emv.responses.add(Base64.getEncoder().encodeToString(info));
        long minor = new java.math.BigDecimal(string(tx, "amount")).movePointRight(2).longValueExact();
        emv.amount = bcd(String.format("%012d", minor));
        emv.currency = bcd(String.format("%04d", currencyNumber));
        mEmv.put(txId, emv);
        tx.addProperty("reader_serial", serial);

        JsonArray commands = new JsonArray();
        commands.add(unprotectedCommand("card_status", new byte[]{0x03, 0x01}, 5000));
        commands.add(unprotectedCommand("card_wait", new byte[]{0x03, 0x02, 0x00, 0x1E}, 35000));
        commands.add(unprotectedCommand("display_insert_card", new byte[]{0x04, 0x01, 0x01}, 5000));
        commands.add(unprotectedCommand("display_please_wait", new byte[]{0x04, 0x01, 0x02}, 5000));
        commands.add(unprotectedCommand("enter_protected_session", new byte[]{0x02, 0x01}, 10000));
        JsonObject answer = new JsonObject();
        answer.addProperty("tx_id", txId);
        answer.add("reader_unprotected_commands", commands);
        answer.addProperty("transaction_message_key", "insert_card");
        return result(id, answer);
    }

    /**
     * reader_responses: first the card status, the wait for a card and the opened session (KSN);
     * then the card's ARQC to the protected start command; then its TC (or AAC) to the completion.
     * Each protected answer must carry the sequence and random number sent and the session MAC.
     */
    private JsonObject emvReaderResponses(JsonElement id, JsonObject params) {
        String txId = string(params, "tx_id");
        JsonObject tx = txId == null ? null : mTransactions.get(txId);
        Emv emv = txId == null ? null : mEmv.get(txId);
        if (tx == null || emv == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No EMV session for " + txId);
        }
        List<byte[]> responses = responses(params);
        for (byte[] response : responses) {
            emv.responses.add(Base64.getEncoder().encodeToString(response));
        }
        switch (emv.stage) {
            case "SESSION": {
                byte[] session = responses.isEmpty() ? null : responses.get(responses.size() - 1);
                byte[] wait = responses.size() < 2 ? null : responses.get(responses.size() - 2);
                if (wait == null || !isAnswer(wait, 0x03, 0x02) || status(wait) != 0) {
                    return emvFailure(id, txId, tx, "No card was inserted");
                }
                if (!isAnswer(session, 0x02, 0x01) || status(session) != 0 || session.length != 7 + 10) {
                    return emvFailure(id, txId, tx, "The reader opened no protected session");
                }
                byte[] ksn = java.util.Arrays.copyOfRange(session, 7, 17);
                byte[] readerId = hmac(emv.readerKey, emv.serial.getBytes(StandardCharsets.US_ASCII));
                if (!java.util.Arrays.equals(java.util.Arrays.copyOf(ksn, 7), java.util.Arrays.copyOf(readerId, 7))) {
                    return emvFailure(id, txId, tx, "Key serial number of another reader");
                }
                emv.sessionKey = hmac(emv.readerKey, ksn);
                emv.unpredictable = new byte[4];
                mRandom.nextBytes(emv.unpredictable);
                emv.stage = "ARQC";
                return protectedRequest(id, txId, emv, concat(new byte[]{0x10, 0x01}, emv.amount, emv.currency,
                        emv.unpredictable), "processing");
            }
            case "ARQC": {
                byte[] body = protectedBody(emv, responses);
                if (body == null || (body[0] & 0xFF) != 0x10 || (body[1] & 0xFF) != 0x01) {
                    return emvFailure(id, txId, tx, "The reader's answer failed its check");
                }
                if (status(body, 2) != 0) {
                    return emvFailure(id, txId, tx, "The card could not be read");
                }
                Map<Integer, byte[]> tags = tlv(body, 4);
                if (!java.util.Arrays.equals(emv.amount, tags.get(0x9F02))
                        || !java.util.Arrays.equals(emv.currency, tags.get(0x5F2A))
                        || !java.util.Arrays.equals(emv.unpredictable, tags.get(0x9F37))
                        || tags.get(0x5A) == null || tags.get(0x9F36) == null || tags.get(0x9F26) == null) {
                    return emvFailure(id, txId, tx, "The card's data does not fit this payment");
                }
                emv.pan = digits(tags.get(0x5A));
                emv.arqc = tags.get(0x9F26);
                byte[] cardKey = mCardKeys.get(emv.pan);
                boolean genuine = cardKey != null && java.util.Arrays.equals(emv.arqc, java.util.Arrays.copyOf(
                        hmac(cardKey, concat(emv.amount, emv.currency, emv.unpredictable, tags.get(0x9F36))), 8));
                // the issuer: a genuine card of its own is approved, anything else declined
                emv.authCode = genuine ? "00" : "05";
                emv.stage = "TC";
                return protectedRequest(id, txId, emv, concat(new byte[]{0x10, 0x02},
                        emv.authCode.getBytes(StandardCharsets.US_ASCII)), "processing");
            }
            case "TC": {
                byte[] body = protectedBody(emv, responses);
                if (body == null || (body[0] & 0xFF) != 0x10 || (body[1] & 0xFF) != 0x02 || status(body, 2) != 0) {
                    return emvFailure(id, txId, tx, "The reader's answer failed its check");
                }
                Map<Integer, byte[]> tags = tlv(body, 4);
                byte[] cid = tags.get(0x9F27);
                byte[] cardKey = mCardKeys.get(emv.pan);
                byte[] authCode = emv.authCode.getBytes(StandardCharsets.US_ASCII);
                boolean approved = "00".equals(emv.authCode) && cid != null && cid.length == 1 && cid[0] == 0x40
                        && cardKey != null && java.util.Arrays.equals(tags.get(0x9F26), java.util.Arrays.copyOf(
                        hmac(cardKey, concat(cid, emv.arqc, authCode)), 8));
                if (!approved) {
                    return emvFailure(id, txId, tx, "Declined by the card issuer");
                }
                emv.stage = "DONE";
                return emvStop(id, txId, tx, paid(tx, emv.pan, "CHIP"));
            }
            default:
                return rpcError(id, ERROR_INVALID_PARAMS, "Transaction " + txId + " is over");
        }
    }

    /** The transaction paid by the card: its state and the SUCCESS screen with the receipt section. */
    private static JsonObject paid(JsonObject tx, String pan, String entryMode) {
        tx.addProperty("status", "SUCCESSFUL");
        tx.addProperty("card_last4", pan.substring(pan.length() - 4));
        tx.addProperty("entry_mode", entryMode);
        JsonObject screen = new JsonObject();
        screen.addProperty("ref", "tx_result");
        screen.addProperty("type", "SUCCESS");
        screen.addProperty("title", "Payment successful");
        screen.addProperty("message", string(tx, "amount") + " " + string(tx, "currency")
                + " paid by card **** " + pan.substring(pan.length() - 4));
        // the receipt screen offers the fields of this section (TxSuccessFragment)
        JsonArray fields = new JsonArray();
        for (String[] ref : new String[][]{{"phone", "Mobile phone"}, {"email", "E-mail"}}) {
            JsonObject field = new JsonObject();
            field.addProperty("ref", ref[0]);
            field.addProperty("label", ref[1]);
            fields.add(field);
        }
        JsonObject receiptSection = new JsonObject();
        receiptSection.addProperty("ref", "receipt_input_section");
        receiptSection.addProperty("title", "Send the receipt");
        receiptSection.add("fields", fields);
        JsonArray sections = new JsonArray();
        sections.add(receiptSection);
        screen.add("sections", sections);
        return screen;
    }

    /** The key a card number typed in by hand is encrypted with (RSA, OAEP with SHA-256). */
    private final java.security.KeyPair mPanKey = panKeyPair();

    private static java.security.KeyPair panKeyPair() {
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public key of the card numbers typed in by hand (the manual entry encrypts with it). */
    public java.security.PublicKey panEncryptionKey() {
        return mPanKey.getPublic();
    }

    /**
     * manual_entry_checkout: an open checkout (checkout_id) paid with a card number typed in by
     * hand (encrypted_pan, Base64); the issuer approves a card it gave out and declines any other.
     */
    private JsonObject manualEntryCheckout(JsonElement id, JsonObject params) {
        String txId = string(params, "checkout_id");
        JsonObject tx = txId == null ? null : mTransactions.get(txId);
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No checkout " + txId);
        }
        if (!"PENDING".equals(string(tx, "status"))) {
            return rpcError(id, ERROR_INVALID_PARAMS, "Checkout " + txId + " is " + string(tx, "status"));
        }
        String pan;
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, mPanKey.getPrivate());
            pan = new String(cipher.doFinal(Base64.getDecoder().decode(string(params, "encrypted_pan"))),
                    StandardCharsets.US_ASCII);
        } catch (RuntimeException | java.security.GeneralSecurityException e) {
            return rpcError(id, ERROR_INVALID_PARAMS, "No card number in encrypted_pan");
        }
        if (!mCardKeys.containsKey(pan)) {
            return emvFailure(id, txId, tx, "Declined by the card issuer");
        }
        return emvStop(id, txId, tx, paid(tx, pan, "MANUAL"));
    }

    private JsonObject emvFailure(JsonElement id, String txId, JsonObject tx, String why) {
        tx.addProperty("status", "FAILED");
        tx.addProperty("failure", why);
        Emv emv = mEmv.get(txId);
        if (emv != null) {
            emv.stage = "DONE";
        }
        JsonObject screen = new JsonObject();
        screen.addProperty("ref", "tx_result");
        screen.addProperty("type", "FAILURE");
        screen.addProperty("title", "Payment failed");
        screen.addProperty("message", why);
        return emvStop(id, txId, tx, screen);
    }

    private JsonObject emvStop(JsonElement id, String txId, JsonObject tx, JsonObject screen) {
        JsonArray screens = new JsonArray();
        screens.add(screen);
        JsonObject answer = new JsonObject();
        answer.addProperty("tx_id", txId);
        answer.addProperty("action", "stop");
        answer.add("transaction", tx.deepCopy());
        answer.add("screens", screens);
        return result(id, answer);
    }

    /** A protected command for the reader: length (bit 15), sequence, random, payload, MAC. */
    private JsonObject protectedRequest(JsonElement id, String txId, Emv emv, byte[] payload, String messageKey) {
        emv.seq = (emv.seq + 1) & 0xFF;
        emv.random = mRandom.nextInt(256);
        byte[] signed = new byte[4 + payload.length];
        signed[0] = (byte) (0x80 | (payload.length >> 8));
        signed[1] = (byte) payload.length;
        signed[2] = (byte) emv.seq;
        signed[3] = (byte) emv.random;
        System.arraycopy(payload, 0, signed, 4, payload.length);
        byte[] command = concat(signed, java.util.Arrays.copyOf(hmac(emv.sessionKey, signed), 4));
        JsonObject request = new JsonObject();
        request.addProperty("command", Base64.getEncoder().encodeToString(command));
        request.addProperty("timeout", 30000);
        JsonArray requests = new JsonArray();
        requests.add(request);
        JsonObject answer = new JsonObject();
        answer.addProperty("tx_id", txId);
        answer.add("reader_requests", requests);
        answer.addProperty("transaction_message_key", messageKey);
        return result(id, answer);
    }

    /** The payload of the one protected answer, when sequence, random number and MAC are right. */
    private static byte[] protectedBody(Emv emv, List<byte[]> responses) {
        if (responses.size() != 1) {
            return null;
        }
        byte[] r = responses.get(0);
        if (r.length < 8 || (r[0] & 0x80) == 0) {
            return null;
        }
        int len = ((r[0] & 0x7F) << 8) | (r[1] & 0xFF);
        if (r.length != 4 + len + 4 || len < 4 || (r[2] & 0xFF) != emv.seq || (r[3] & 0xFF) != emv.random) {
            return null;
        }
        byte[] mac = java.util.Arrays.copyOf(hmac(emv.sessionKey, java.util.Arrays.copyOf(r, 4 + len)), 4);
        if (!java.util.Arrays.equals(mac, java.util.Arrays.copyOfRange(r, 4 + len, 8 + len))) {
            return null;
        }
        return java.util.Arrays.copyOfRange(r, 4, 4 + len);
    }

    private static JsonObject unprotectedCommand(String type, byte[] body, int timeout) {
        byte[] command = new byte[3 + body.length];
        command[0] = (byte) (body.length >> 8);
        command[1] = (byte) body.length;
        command[2] = (byte) 0xFF;                 // the app writes its sequence number here
        System.arraycopy(body, 0, command, 3, body.length);
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.addProperty("command", Base64.getEncoder().encodeToString(command));
        json.addProperty("app_timeout", timeout);
        return json;
    }

    private static List<byte[]> responses(JsonObject params) {
        List<byte[]> list = new ArrayList<>();
        JsonElement array = params.get("reader_responses");
        if (array != null && array.isJsonArray()) {
            for (JsonElement item : array.getAsJsonArray()) {
                try {
                    list.add(Base64.getDecoder().decode(item.getAsString().trim()));
                } catch (IllegalArgumentException e) {
                    list.add(new byte[0]);
                }
            }
        }
        return list;
    }

    /** An unframed plain answer: length, sequence, module, command, status... */
    private static boolean isAnswer(byte[] r, int module, int command) {
        return r != null && r.length >= 7 && (r[0] & 0x80) == 0
                && (r[3] & 0xFF) == module && (r[4] & 0xFF) == command;
    }

    private static int status(byte[] r) {
        return status(r, 5);
    }

    private static int status(byte[] r, int at) {
        return r.length < at + 2 ? -1 : ((r[at] & 0xFF) << 8) | (r[at + 1] & 0xFF);
    }

    private static Map<Integer, byte[]> tlv(byte[] data, int from) {
        Map<Integer, byte[]> tags = new LinkedHashMap<>();
        int i = from;
        while (i < data.length) {
            int tag = data[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F && i < data.length) {
                tag = (tag << 8) | (data[i++] & 0xFF);
            }
            if (i >= data.length) {
                break;
            }
            int len = data[i++] & 0xFF;
            if (i + len > data.length) {
                break;
            }
            tags.put(tag, java.util.Arrays.copyOfRange(data, i, i + len));
            i += len;
        }
        return tags;
    }

    private static byte[] bcd(String digits) {
        byte[] out = new byte[digits.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static String digits(byte[] bcd) {
        StringBuilder text = new StringBuilder();
        for (byte b : bcd) {
            text.append(String.format("%02X", b & 0xFF));
        }
        int pad = text.indexOf("F");
        return pad < 0 ? text.toString() : text.substring(0, pad);
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ receipts

    /** The receipts sent, in order (each: transaction code, e-mail and/or phone, sale data). */
    private final List<JsonObject> mReceipts = new ArrayList<>();
    /** An e-mail address as Android's Patterns.EMAIL_ADDRESS (the receipt screen's check) takes it. */
    private static final String EMAIL =
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
    /** Automatic receipts: the customer's e-mail and/or phone, by card number. */
    private final Map<String, JsonObject> mAutoReceipts = new LinkedHashMap<>();

    /** The receipts sent so far (copies). */
    public synchronized List<JsonObject> receipts() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject receipt : mReceipts) {
            copy.add(receipt.deepCopy());
        }
        return copy;
    }

    private JsonObject transactionByCode(String code) {
        for (JsonObject kept : mTransactions.values()) {
            if (code != null && code.equals(string(kept, "transaction_code"))) {
                return kept;
            }
        }
        return null;
    }

    /** The card a transaction was paid with (it names the customer), or null. */
    private String cardOf(JsonObject tx) {
        Emv emv = mEmv.get(string(tx, "id"));
        return emv == null || !"SUCCESSFUL".equals(string(tx, "status")) ? null : emv.pan;
    }

    /**
     * Why the e-mail/phone of a receipt request can't be used, or null. As the SDK's receipt
     * screen checks them: an address of the usual form, a number of 6 to 15 digits (with +, spaces,
     * dashes, brackets).
     */
    private static String contactProblem(String email, String phone) {
        if (email == null && phone == null) {
            return "An e-mail address or a phone number is required";
        }
        if (email != null && !email.matches(EMAIL)) {
            return "Invalid e-mail address: " + email;
        }
        int digits = phone == null ? 0 : phone.replaceAll("\\D", "").length();
        if (phone != null && (digits < 6 || digits > 15 || !phone.matches("[0-9+ ()\\-]+"))) {
            return "Invalid phone number: " + phone;
        }
        return null;
    }

    /** request_receipt: the receipt of a kept transaction goes to the e-mail address and/or phone. */
    private JsonObject requestReceipt(JsonElement id, JsonObject params) {
        String code = string(params, "transaction_code");
        JsonObject tx = transactionByCode(code);
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No transaction " + code);
        }
        String problem = contactProblem(string(params, "email"), string(params, "phone"));
        if (problem != null) {
            return rpcError(id, ERROR_INVALID_PARAMS, problem);
        }
        JsonObject receipt = new JsonObject();
        receipt.addProperty("transaction_code", code);
        receipt.addProperty("email", string(params, "email"));
        receipt.addProperty("phone", string(params, "phone"));
        for (String name : new String[]{"amount", "currency", "status", "card_last4"}) {
            receipt.addProperty(name, string(tx, name));
        }
        mReceipts.add(receipt);
        return result(id, receipt.deepCopy());
    }

    /** get_auto_receipt_settings: whether the customer of this card gets receipts automatically. */
    private JsonObject autoReceiptSettings(JsonElement id, JsonObject params) {
        JsonObject tx = transactionByCode(string(params, "transaction_code"));
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No transaction " + string(params, "transaction_code"));
        }
        String card = cardOf(tx);
        JsonObject answer = card == null || !mAutoReceipts.containsKey(card) ? new JsonObject()
                : mAutoReceipts.get(card).deepCopy();
        answer.addProperty("enabled", answer.has("email") || answer.has("phone"));
        return result(id, answer);
    }

    /** subscribe_auto_receipt / unsubscribe_auto_receipt for the customer of this card. */
    private JsonObject autoReceiptSubscription(JsonElement id, JsonObject params, boolean subscribe) {
        JsonObject tx = transactionByCode(string(params, "transaction_code"));
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No transaction " + string(params, "transaction_code"));
        }
        String card = cardOf(tx);
        if (card == null) {
            return rpcError(id, ERROR_INVALID_PARAMS, "No card payment in " + string(params, "transaction_code"));
        }
        JsonObject answer = new JsonObject();
        if (!subscribe) {
            mAutoReceipts.remove(card);
            answer.addProperty("enabled", false);
            return result(id, answer);
        }
        String problem = contactProblem(string(params, "email"), string(params, "phone"));
        if (problem != null) {
            return rpcError(id, ERROR_INVALID_PARAMS, problem);
        }
        answer.addProperty("email", string(params, "email"));
        answer.addProperty("phone", string(params, "phone"));
        mAutoReceipts.put(card, answer.deepCopy());
        answer.addProperty("enabled", true);
        return result(id, answer);
    }

    /** get_receipt_document: the receipt as a PDF ("pdf") and as ESC/POS for a reader's printer ("escpos"). */
    private JsonObject receiptDocument(JsonElement id, JsonObject params) {
        JsonObject tx = transactionByCode(string(params, "transaction_code"));
        if (tx == null) {
            return rpcError(id, ERROR_NO_SUCH_TRANSACTION, "No transaction " + string(params, "transaction_code"));
        }
        List<String> lines = new ArrayList<>();
        lines.add(mMerchant.get("business_name").getAsString());
        lines.add("Merchant " + mMerchant.get("merchant_code").getAsString());
        lines.add("Card payment " + string(tx, "status"));
        lines.add(string(tx, "amount") + " " + string(tx, "currency"));
        if (string(tx, "card_last4") != null) {
            lines.add("Card **** " + string(tx, "card_last4"));
        }
        lines.add("Transaction " + string(tx, "transaction_code"));
        java.nio.charset.Charset text = java.nio.charset.Charset.forName("windows-1252");
        java.io.ByteArrayOutputStream escPos = new java.io.ByteArrayOutputStream();
        escPos.write(0x1B);
        escPos.write('@');                                            // initialise
        for (String line : lines) {
            byte[] bytes = (line + "\n").getBytes(text);
            escPos.write(bytes, 0, bytes.length);
        }
        escPos.write(new byte[]{0x1D, 'V', 0x42, 0x00}, 0, 4);          // feed and cut
        JsonObject answer = new JsonObject();
        answer.addProperty("transaction_code", string(tx, "transaction_code"));
        answer.addProperty("pdf", Base64.getEncoder().encodeToString(pdf(lines, text)));
        answer.addProperty("escpos", Base64.getEncoder().encodeToString(escPos.toByteArray()));
        return result(id, answer);
    }

    /** A one-page PDF showing the lines in Helvetica. */
    private static byte[] pdf(List<String> lines, java.nio.charset.Charset text) {
        StringBuilder content = new StringBuilder("BT /F1 12 Tf 16 TL 56 780 Td");
        for (String line : lines) {
            content.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)"))
                    .append(") '");
        }
        content.append(" ET");
        byte[] stream = content.toString().getBytes(text);
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >>"
                    + " /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
            "<< /Length " + stream.length + " >>\nstream\n"};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n", text);
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i], text);
            if (i == objects.length - 1) {
                out.write(stream, 0, stream.length);
                write(out, "\nendstream", text);
            }
            write(out, "\nendobj\n", text);
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n", text);
        return out.toByteArray();
    }

    private static void write(java.io.ByteArrayOutputStream out, String value, java.nio.charset.Charset text) {
        byte[] bytes = value.getBytes(text);
        out.write(bytes, 0, bytes.length);
    }

    // ------------------------------------------------------------------ reader firmware

    private static final String FIRMWARE_FILES = "/reader-firmware/files/";
    /** Firmware images released for the readers, by version (a.b.c.d). */
    private final Map<String, byte[]> mFirmware = new LinkedHashMap<>();

    /** Releases a firmware image of this version (a.b.c.d): readers with an older one are offered it. */
    public synchronized void releaseFirmware(String version, byte[] image) {
        mFirmware.put(version, image.clone());
    }

    /** a.b.c.d as one number, one byte each (as the reader's device info gives it); -1 when malformed. */
    private static long firmwareNumber(String version) {
        String[] parts = version == null ? new String[0] : version.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long number = 0;
        for (String part : parts) {
            int value;
            try {
                value = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                return -1;
            }
            if (value < 0 || value > 255) {
                return -1;
            }
            number = (number << 8) | value;
        }
        return number;
    }

    /**
     * get_firmware_update_info on /reader-firmware: the reader's device info (serial number,
     * firmware version) against the newest image released. A newer one is offered as its file and
     * the signature this service made for the reader (SoloReader's file load checks it).
     */
    private JsonObject firmwareUpdateInfo(JsonElement id, JsonObject params, String host) {
        JsonObject reader = params.has("reader") && params.get("reader").isJsonObject()
                ? params.getAsJsonObject("reader") : null;
        String serial = string(reader, "serial_number");
        long current = firmwareNumber(string(reader, "firmware_version"));
        if (serial == null || current < 0) {
            return rpcError(id, ERROR_INVALID_PARAMS, "The reader's serial number and firmware version are required");
        }
        if (!mReaderKeys.containsKey(serial)) {
            return rpcError(id, 1006, "Unknown card reader " + serial);
        }
        String newest = null;
        for (String version : mFirmware.keySet()) {
            if (firmwareNumber(version) > (newest == null ? current : firmwareNumber(newest))) {
                newest = version;
            }
        }
        JsonObject firmware = new JsonObject();
        firmware.addProperty("up_to_date", newest == null);
        firmware.addProperty("version", newest == null ? string(reader, "firmware_version") : newest);
        JsonArray files = new JsonArray();
        if (newest != null) {
            String base = "https://" + host + FIRMWARE_FILES + newest + "/";
            JsonObject file = new JsonObject();
            file.addProperty("firmware_url", base + "firmware.bin");
            file.addProperty("signature_url", base + serial + ".sig");
            files.add(file);
        }
        firmware.add("files", files);
        JsonObject answer = new JsonObject();
        answer.add("firmware", firmware);
        return result(id, answer);
    }

    /**
     * GET /reader-firmware/files/{version}/firmware.bin: the image; .../{serial}.sig: its header
     * for that reader: version (4 bytes), image length (4 bytes), SHA-256 of the image, then an
     * HMAC-SHA256 of these 40 bytes with the reader's key.
     */
    private boolean firmwareFile(Call call, String name) throws IOException {
        int slash = name.indexOf('/');
        byte[] image = slash < 0 ? null : mFirmware.get(name.substring(0, slash));
        String file = slash < 0 ? "" : name.substring(slash + 1);
        byte[] readerKey = file.endsWith(".sig") ? mReaderKeys.get(file.substring(0, file.length() - 4)) : null;
        if (!"GET".equals(call.method()) || image == null || (!"firmware.bin".equals(file) && readerKey == null)) {
            call.text(404, "No firmware file " + name + "\n");
            return true;
        }
        if (readerKey == null) {
            call.send(200, "application/octet-stream", image);
            return true;
        }
        long version = firmwareNumber(name.substring(0, slash));
        byte[] header = concat(new byte[]{(byte) (version >>> 24), (byte) (version >>> 16), (byte) (version >>> 8),
                (byte) version, (byte) (image.length >>> 24), (byte) (image.length >>> 16),
                (byte) (image.length >>> 8), (byte) image.length}, sha256(image));
        call.send(200, "application/octet-stream", concat(header, hmac(readerKey, header)));
        return true;
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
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
