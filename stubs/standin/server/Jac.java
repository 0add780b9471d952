package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * JAC guest ordering: the counter side of service.example (check, login, get-actions,
 * post-actions, additional-actions) and orders.example (create-order, import-data, pause-order).
 *
 * <p>Guests' actions (authorization, order, pay, waiterCall, ...) wait for their counter until it
 * confirms them through post-actions; get-actions returns the ones not yet confirmed. What the
 * counter posts (messages, payments, table changes, its menu, the order pause) is kept per
 * counter. A counter's account is opened by its first login (id, hash and password are kept)
 * unless it was set up beforehand; later logins must match. Calls with a token the server did
 * not issue are answered 401, which makes the app log in again.
 */
public final class Jac implements StandInServer.Service {

    /** One guest action and the counter's confirmation. */
    public static final class Action {
        public final int id;
        public final String type;
        public final String detail;
        public final String idCounter;
        public final Date date;
        private boolean mConfirmed;
        private Boolean mProved;
        private Integer mTable;
        private String mBill;

        Action(int id, String type, String detail, String idCounter) {
            this.id = id;
            this.type = type;
            this.detail = detail;
            this.idCounter = idCounter;
            this.date = new Date();
        }

        public synchronized boolean isConfirmed() {
            return mConfirmed;
        }

        /** The counter's answer (accepted or refused), null before it answered. */
        public synchronized Boolean getProved() {
            return mProved;
        }

        public synchronized Integer getTable() {
            return mTable;
        }

        public synchronized String getBill() {
            return mBill;
        }
    }

    private static final class Counter {
        final String hash;
        final String pass;
        String menu;
        boolean paused;
        int pauseMinutes = -1;
        long pausedAt;

        Counter(String hash, String pass) {
            this.hash = hash;
            this.pass = pass;
        }

        boolean isPaused(long now) {
            if (paused && pauseMinutes > 0 && now >= pausedAt + pauseMinutes * 60000L) {
                paused = false;
            }
            return paused;
        }
    }

    private final Map<String, Counter> mCounters = new LinkedHashMap<>();
    private final Map<String, String> mTokens = new LinkedHashMap<>();
    private final List<Action> mActions = new ArrayList<>();
    private final Map<String, List<JsonObject>> mPosts = new LinkedHashMap<>();
    private int mNextActionId = 1;

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        switch (call.host() + call.path()) {
            case "service.example/api/check":
                check(call);
                return true;
            case "service.example/api/login":
                login(call);
                return true;
            case "service.example/api/get-actions":
                getActions(call);
                return true;
            case "service.example/api/post-actions":
                postActions(call);
                return true;
            case "service.example/api/additional-actions":
                counterPost(call, "additional-actions");
                return true;
            case "orders.example/api/create-order":
                counterPost(call, "create-order");
                return true;
            case "orders.example/api/import-data":
                importData(call);
                return true;
            case "orders.example/api/pause-order":
                pause(call);
                return true;
            default:
                return false;
        }
    }

    private void check(Call call) throws IOException {
        if (!method(call, "GET")) {
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("proved", true);
        answer.addProperty("message", "JAC is available: " + mCounters.size() + " counter(s), "
                + pendingCount() + " action(s) waiting");
        call.json(200, answer);
    }

    private void login(Call call) throws IOException {
        if (!method(call, "POST")) {
            return;
        }
        Map<String, String> form = call.form();
        String id = form.get("idCounter");
        String hash = form.get("login");
        String pass = form.get("pass");
        JsonObject answer = new JsonObject();
        if (Call.isBlank(id) || Call.isBlank(hash) || Call.isBlank(pass) || "null".equals(pass)) {
            answer.addProperty("proved", false);
            answer.addProperty("message", "Counter id, login and password are required");
            call.json(200, answer);
            return;
        }
        Counter counter = mCounters.get(id);
        if (counter == null) {
            counter = new Counter(hash, pass);
            mCounters.put(id, counter);
        } else if (!counter.hash.equals(hash) || !counter.pass.equals(pass)) {
            answer.addProperty("proved", false);
            answer.addProperty("message", "Wrong login or password for counter " + id);
            call.json(200, answer);
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, id);
        answer.addProperty("proved", true);
        answer.addProperty("token", token);
        answer.addProperty("message", "Counter " + id + " logged in");
        call.json(200, answer);
    }

    /** The counter of the call's token; answers 401 and returns null when there is none. */
    private String counterOf(Call call) throws IOException {
        String token = call.bearer();
        String id = token == null ? null : mTokens.get(token);
        if (id == null) {
            call.error(401, token == null ? "No token" : "Unknown or expired token");
        }
        return id;
    }

    private void getActions(Call call) throws IOException {
        if (!method(call, "GET")) {
            return;
        }
        String id = counterOf(call);
        if (id == null) {
            return;
        }
        String asked = call.query("idCounter");
        if (asked != null && !asked.equals(id)) {
            call.error(403, "The token belongs to counter " + id + ", not " + asked);
            return;
        }
        JsonArray data = new JsonArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (Action action : mActions) {
            if (!action.idCounter.equals(id) || action.isConfirmed()) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", action.id);
            item.addProperty("type", action.type);
            item.addProperty("detail", action.detail);
            if (action.idCounter.matches("-?\\d{1,9}")) {
                item.addProperty("idCounter", Integer.parseInt(action.idCounter));
            }
            item.addProperty("date", format.format(action.date));
            item.addProperty("handled", false);
            data.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        call.json(200, answer);
    }

    private void postActions(Call call) throws IOException {
        if (!method(call, "POST")) {
            return;
        }
        String id = counterOf(call);
        if (id == null) {
            return;
        }
        JsonObject body = call.jsonBody();
        if (body == null || !body.has("id") || !body.has("proved")) {
            call.error(400, "A JSON confirmation with id and proved is required");
            return;
        }
        int actionId;
        boolean proved;
        try {
            actionId = body.get("id").getAsInt();
            proved = body.get("proved").getAsBoolean();
        } catch (RuntimeException e) {
            call.error(400, "id must be a number and proved a boolean");
            return;
        }
        Action action = find(actionId);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", actionId);
        if (action == null || !action.idCounter.equals(id)) {
            answer.addProperty("proved", false);
            answer.addProperty("message", "Counter " + id + " has no action " + actionId);
            call.json(200, answer);
            return;
        }
        synchronized (action) {
            if (!action.mConfirmed) {
                action.mConfirmed = true;
                action.mProved = proved;
                if (body.has("table") && !body.get("table").isJsonNull()) {
                    try {
                        action.mTable = body.get("table").getAsInt();
                    } catch (RuntimeException ignore) {
                        action.mTable = null;
                    }
                }
                if (body.has("bill") && !body.get("bill").isJsonNull()) {
                    action.mBill = Call.decode(body.get("bill").getAsString());
                }
            }
        }
        answer.addProperty("proved", true);
        answer.addProperty("message", "Action " + actionId + (proved ? " accepted" : " refused") + " by counter " + id);
        call.json(200, answer);
    }

    private void counterPost(Call call, String endpoint) throws IOException {
        if (!method(call, "POST")) {
            return;
        }
        String id = counterOf(call);
        if (id == null) {
            return;
        }
        JsonObject body = call.jsonBody();
        if (body == null || !body.has("id") || !body.has("type")) {
            call.error(400, "A JSON message with id and type is required");
            return;
        }
        if (body.has("idCounter") && !body.get("idCounter").isJsonNull()
                && !id.equals(body.get("idCounter").getAsString())) {
            call.error(403, "The token belongs to counter " + id + ", not " + body.get("idCounter").getAsString());
            return;
        }
        int messageId;
        try {
            messageId = body.get("id").getAsInt();
        } catch (RuntimeException e) {
            call.error(400, "id must be a number");
            return;
        }
        JsonObject kept = body.deepCopy();
        kept.addProperty("_endpoint", endpoint);
        List<JsonObject> posts = mPosts.computeIfAbsent(id, k -> new ArrayList<>());
        boolean repeated = false;
        for (JsonObject post : posts) {
            if (post.get("id").getAsInt() == messageId && post.get("_endpoint").getAsString().equals(endpoint)) {
                repeated = true;
                break;
            }
        }
        if (!repeated) {
            posts.add(kept);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("proved", true);
        answer.addProperty("id", messageId);
        answer.addProperty("message", (repeated ? "Already have " : "Took ") + body.get("type").getAsString() + " " + messageId);
        call.json(200, answer);
    }

    private void importData(Call call) throws IOException {
        if (!method(call, "POST")) {
            return;
        }
        String id = counterOf(call);
        if (id == null) {
            return;
        }
        String text = call.bodyText();
        JsonObject answer = new JsonObject();
        if (text.trim().isEmpty() || "null".equals(text.trim())) {
            answer.addProperty("proved", false);
            answer.addProperty("message", "Nothing to import");
            call.json(200, answer);
            return;
        }
        try {
            JsonParser.parseString(text);
        } catch (RuntimeException e) {
            answer.addProperty("proved", false);
            answer.addProperty("message", "The data is not JSON: " + e.getMessage());
            call.json(200, answer);
            return;
        }
        mCounters.get(id).menu = text;
        answer.addProperty("proved", true);
        answer.addProperty("message", "Imported " + text.length() + " characters for counter " + id);
        call.json(200, answer);
    }

    private void pause(Call call) throws IOException {
        if (!method(call, "POST")) {
            return;
        }
        String id = counterOf(call);
        if (id == null) {
            return;
        }
        JsonObject body = call.jsonBody();
        if (body == null || !body.has("active")) {
            call.error(400, "A JSON body with active is required");
            return;
        }
        boolean active;
        int length;
        try {
            active = body.get("active").getAsBoolean();
            length = body.has("length") ? body.get("length").getAsInt() : -1;
        } catch (RuntimeException e) {
            call.error(400, "active must be a boolean and length a number");
            return;
        }
        Counter counter = mCounters.get(id);
        counter.paused = active;
        counter.pauseMinutes = active ? length : -1;
        counter.pausedAt = System.currentTimeMillis();
        JsonObject answer = new JsonObject();
        answer.addProperty("active", active);
        answer.addProperty("length", active ? length : -1);
        answer.addProperty("message", !active ? "Orders are taken again"
                : length > 0 ? "Orders paused for " + length + " min" : "Orders paused until resumed");
        call.json(200, answer);
    }

    private static boolean method(Call call, String method) throws IOException {
        if (method.equals(call.method())) {
            return true;
        }
        call.text(405, "Use " + method + "\n");
        return false;
    }

    private Action find(int id) {
        for (Action action : mActions) {
            if (action.id == id) {
                return action;
            }
        }
        return null;
    }

    private int pendingCount() {
        int count = 0;
        for (Action action : mActions) {
            if (!action.isConfirmed()) {
                count++;
            }
        }
        return count;
    }

    // ------------------------------------------------------------------ the guests' side, for tests and the seed

    /** Sets up a counter account (id, the hash the app sends as login, password). */
    public synchronized void addCounter(String idCounter, String hash, String pass) {
        mCounters.put(idCounter, new Counter(hash, pass));
    }

    /**
     * A guest's action for a counter (type "authorization", "order", "pay", "waiterCall", ...;
     * detail is the JSON the app reads for that type). An order for a counter that paused orders
     * is not taken: -1. Returns the action id.
     */
    public synchronized int guestAction(String idCounter, String type, JsonObject detail) {
        Counter counter = mCounters.get(idCounter);
        if ("order".equals(type) && counter != null && counter.isPaused(System.currentTimeMillis())) {
            return -1;
        }
        Action action = new Action(mNextActionId++, type, detail == null ? "{}" : detail.toString(), idCounter);
        mActions.add(action);
        return action.id;
    }

    public synchronized Action action(int id) {
        return find(id);
    }

    /** What the counter posted (additional actions and orders/payments), each with "_endpoint". */
    public synchronized List<JsonObject> posts(String idCounter) {
        List<JsonObject> posts = mPosts.get(idCounter);
        List<JsonObject> copy = new ArrayList<>();
        if (posts != null) {
            for (JsonObject post : posts) {
                copy.add(post.deepCopy());
            }
        }
        return copy;
    }

    /** The data the counter imported (import-data), or null. */
    public synchronized String importedData(String idCounter) {
        Counter counter = mCounters.get(idCounter);
        return counter == null ? null : counter.menu;
    }

    /** Whether guests can order at the counter now (no pause, or the pause ran out). */
    public synchronized boolean isTakingOrders(String idCounter) {
        Counter counter = mCounters.get(idCounter);
        return counter != null && !counter.isPaused(System.currentTimeMillis());
    }

    synchronized void seed(JsonObject seed) {
        JsonArray counters = seed.getAsJsonArray("jacCounters");
        if (counters != null) {
            for (JsonElement element : counters) {
                JsonObject counter = element.getAsJsonObject();
                addCounter(counter.get("idCounter").getAsString(), counter.get("hash").getAsString(),
                        counter.get("pass").getAsString());
            }
        }
        JsonArray actions = seed.getAsJsonArray("jacActions");
        if (actions != null) {
            for (JsonElement element : actions) {
                JsonObject action = element.getAsJsonObject();
                JsonElement detail = action.get("detail");
                guestAction(action.get("idCounter").getAsString(), action.get("type").getAsString(),
                        detail == null || !detail.isJsonObject() ? null : detail.getAsJsonObject());
            }
        }
    }
}
