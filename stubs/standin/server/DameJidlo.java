package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Dáme jídlo orders (dj.example): the customers' orders of a restaurant (by licence) wait as NEW
 * until the till sets their tracking status (ACCEPTED, CANCELED, ...); the till then reports an
 * accepted order as taken over (solved).
 */
public final class DameJidlo implements StandInServer.Service {

    private static final String PREFIX = "/api/orders/";

    /** One order as kept. */
    public static final class Entry {
        public final String licence;
        public final JsonObject order;
        private String mStatus = "NEW";
        private String mMessage;
        private boolean mSolved;

        Entry(String licence, JsonObject order) {
            this.licence = licence;
            this.order = order;
        }

        public synchronized String getStatus() {
            return mStatus;
        }

        public synchronized String getMessage() {
            return mMessage;
        }

        public synchronized boolean isSolved() {
            return mSolved;
        }
    }

    private final Map<String, Entry> mOrders = new LinkedHashMap<>();

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        String path = call.path();
        if (!path.startsWith(PREFIX)) {
            return false;
        }
        String rest = path.substring(PREFIX.length());
        String licence = call.query("licence");
        if ("new".equals(rest)) {
            if (!method(call, "GET")) {
                return true;
            }
            JsonArray data = new JsonArray();
            for (Entry entry : mOrders.values()) {
                if (entry.licence.equals(licence) && "NEW".equals(entry.getStatus()) && !entry.isSolved()) {
                    data.add(entry.order.deepCopy());
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            call.json(200, answer);
            return true;
        }
        int slash = rest.indexOf('/');
        if (slash <= 0) {
            return false;
        }
        String orderId = Call.decode(rest.substring(0, slash));
        String action = rest.substring(slash + 1);
        if (!"tracking".equals(action) && !"solved".equals(action)) {
            return false;
        }
        Entry entry = mOrders.get(orderId);
        if (entry == null || !entry.licence.equals(licence)) {
            call.error(404, "No order " + orderId + " for this licence");
            return true;
        }
        if ("tracking".equals(action)) {
            if (method(call, "PUT")) {
                tracking(call, entry, orderId);
            }
        } else if (method(call, "GET")) {
            JsonObject answer = new JsonObject();
            if ("CANCELED".equals(entry.getStatus())) {
                answer.addProperty("proved", false);
                answer.addProperty("message", "Order " + orderId + " was canceled");
                call.json(409, answer);
                return true;
            }
            synchronized (entry) {
                entry.mSolved = true;
            }
            answer.addProperty("proved", true);
            answer.addProperty("message", "Order " + orderId + " taken over by the till");
            call.json(200, answer);
        }
        return true;
    }

    private void tracking(Call call, Entry entry, String orderId) throws IOException {
        JsonObject body = call.jsonBody();
        JsonElement status = body == null ? null : body.get("status");
        if (status == null || status.isJsonNull() || !status.getAsString().matches("[A-Z_]+")) {
            call.error(400, "A JSON body with an upper-case status is required");
            return;
        }
        String newStatus = status.getAsString().toUpperCase(Locale.ROOT);
        JsonObject answer = new JsonObject();
        synchronized (entry) {
            if ("CANCELED".equals(entry.mStatus) && !"CANCELED".equals(newStatus)) {
                answer.addProperty("proved", false);
                answer.addProperty("message", "Order " + orderId + " was canceled already");
                call.json(409, answer);
                return;
            }
            entry.mStatus = newStatus;
            JsonElement message = body.get("message");
            entry.mMessage = message == null || message.isJsonNull() ? null : message.getAsString();
        }
        answer.addProperty("proved", true);
        answer.addProperty("message", "Order " + orderId + " is " + newStatus);
        call.json(200, answer);
    }

    private static boolean method(Call call, String method) throws IOException {
        if (method.equals(call.method())) {
            return true;
        }
        call.text(405, "Use " + method + "\n");
        return false;
    }

    // ------------------------------------------------------------------ the customers' side, for tests and the seed

    /**
     * A customer's order for the restaurant of the licence, in the app's DJOrder JSON (orderId,
     * restaurantId, takeaway, deliveryTime, customer, orders[...]). An order without orderId gets
     * one. Returns the order id.
     */
    public synchronized String addOrder(String licence, JsonObject order) {
        JsonObject copy = order.deepCopy();
        if (!copy.has("orderId") || copy.get("orderId").isJsonNull()) {
            copy.addProperty("orderId", UUID.randomUUID().toString());
        }
        String id = copy.get("orderId").getAsString();
        mOrders.put(id, new Entry(licence, copy));
        return id;
    }

    public synchronized Entry order(String orderId) {
        return mOrders.get(orderId);
    }

    synchronized void seed(JsonArray orders) {
        if (orders == null) {
            return;
        }
        for (JsonElement element : orders) {
            JsonObject item = element.getAsJsonObject();
            addOrder(item.get("licence").getAsString(), item.getAsJsonObject("order"));
        }
    }
}
