package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The smaller vendor services: the cloud price list (www.pos-cloud.example), the e-shop offer
 * (www.eshop.example), the notification tokens (notify.example), the e-mail sender
 * (mailer.example) and the incoming-call numbers of the delivery phone service (rozvoz.example).
 */
public final class VendorServices implements StandInServer.Service {

    private static final Pattern ADDRESS = Pattern.compile("[^@\\s,;<>\"]+@[^@\\s,;<>\"]+\\.[^@\\s,;<>\"]+");

    /** Cloud accounts by login. */
    private final Map<String, JsonObject> mCloud = new LinkedHashMap<>();
    private final List<JsonObject> mEshop = new ArrayList<>();
    private final Map<String, String> mTokens = new LinkedHashMap<>();
    private final List<Map<String, String>> mOutbox = new ArrayList<>();
    private final Map<String, List<JsonObject>> mCalls = new LinkedHashMap<>();

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        switch (call.host() + call.path()) {
            case "www.pos-cloud.example/cloud/cm/webservice.php":
                cloud(call);
                return true;
            case "www.eshop.example/pexesozbozi.php":
                eshop(call);
                return true;
            case "notify.example/api/app-notifications":
                token(call);
                return true;
            case "mailer.example/send.php":
                mail(call);
                return true;
            case "rozvoz.example/api/numbers":
                numbers(call);
                return true;
            default:
                return false;
        }
    }

    // ------------------------------------------------------------------ cloud price list

    private void cloud(Call call) throws IOException {
        JsonObject account = mCloud.get(call.query("login"));
        if (account == null || !string(account, "password").equals(call.query("password"))) {
            call.error(401, "Wrong login or password");
            return;
        }
        JsonArray counters = account.getAsJsonArray("counters");
        String counter = call.query("id_pokladna");
        if (counters != null && counters.size() > 0 && !contains(counters, counter)) {
            call.error(403, "Till " + counter + " does not belong to " + call.query("login"));
            return;
        }
        String service = call.query("service");
        JsonObject answer = new JsonObject();
        if ("getGroups".equals(service)) {
            answer.add("groups", array(account, "groups"));
        } else if ("getVats".equals(service)) {
            answer.add("vats", array(account, "vats"));
        } else if ("getItems".equals(service)) {
            String group = call.query("id");
            JsonArray items = new JsonArray();
            for (JsonElement item : array(account, "items")) {
                if (group == null || "-1".equals(group) || group.equals(string(item.getAsJsonObject(), "mGroupID"))) {
                    items.add(item);
                }
            }
            answer.add("items", items);
        } else {
            call.error(400, "Unknown service " + service);
            return;
        }
        call.json(200, answer);
    }

    // ------------------------------------------------------------------ e-shop

    private void eshop(Call call) throws IOException {
        String type = call.query("type");
        JsonArray data = new JsonArray();
        for (JsonObject item : mEshop) {
            if (type == null || type.equals(string(item, "type"))) {
                JsonObject offer = item.deepCopy();
                offer.remove("type");
                data.add(offer);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        call.json(200, answer);
    }

    // ------------------------------------------------------------------ notification tokens

    private void token(Call call) throws IOException {
        if (!"POST".equals(call.method())) {
            call.text(405, "Use POST\n");
            return;
        }
        Map<String, String> form = call.form();
        String licence = form.get("lic");
        String token = form.get("token");
        if (!"updateFB".equals(form.get("typ"))) {
            call.error(400, "Unknown typ " + form.get("typ"));
            return;
        }
        if (Call.isBlank(licence) || Call.isBlank(token)) {
            call.error(400, "lic and token are required");
            return;
        }
        String previous = mTokens.put(licence, token);
        JsonObject answer = new JsonObject();
        answer.addProperty("proved", true);
        answer.addProperty("message", previous == null ? "Token stored" : token.equals(previous) ? "Token unchanged" : "Token replaced");
        call.json(200, answer);
    }

    // ------------------------------------------------------------------ e-mail

    private void mail(Call call) throws IOException {
        if (!"POST".equals(call.method())) {
            call.text(405, "Use POST\n");
            return;
        }
        Map<String, String> form = call.form();
        JsonObject answer = new JsonObject();
        String bad = null;
        if (Call.isBlank(form.get("to"))) {
            bad = "No recipient";
        } else {
            for (String to : form.get("to").split("[,;]")) {
                if (!ADDRESS.matcher(to.trim()).matches()) {
                    bad = "Invalid recipient: " + to.trim();
                    break;
                }
            }
        }
        if (bad == null && !Call.isBlank(form.get("from")) && !ADDRESS.matcher(form.get("from").trim()).matches()) {
            bad = "Invalid sender: " + form.get("from");
        }
        if (bad != null) {
            answer.addProperty("ok", false);
            answer.addProperty("message", bad);
        } else {
            Map<String, String> mail = new LinkedHashMap<>();
            for (String key : new String[]{"from", "to", "subject", "heading", "body"}) {
                mail.put(key, form.get(key) == null ? "" : form.get(key));
            }
            mail.put("time", String.valueOf(System.currentTimeMillis()));
            mOutbox.add(mail);
            answer.addProperty("ok", true);
            answer.addProperty("message", "Message " + mOutbox.size() + " sent to " + mail.get("to"));
        }
        call.json(200, answer);
    }

    // ------------------------------------------------------------------ incoming calls

    private void numbers(Call call) throws IOException {
        String licence = call.query("licence");
        if (Call.isBlank(licence)) {
            call.error(400, "licence is required");
            return;
        }
        List<JsonObject> pending = mCalls.remove(licence);
        JsonArray data = new JsonArray();
        if (pending != null) {
            for (JsonObject number : pending) {
                data.add(number);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        call.json(200, answer);
    }

    // ------------------------------------------------------------------ helpers

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonArray array = object.getAsJsonArray(name);
        return array == null ? new JsonArray() : array;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ for tests and the seed

    /**
     * Opens a cloud account; groups, items and vats hold the app's Group, PriceListItem and
     * VATcm JSON. counters may be null (any till of the account).
     */
    public synchronized void addCloudAccount(String login, String password, JsonArray counters,
                                             JsonArray groups, JsonArray items, JsonArray vats) {
        JsonObject account = new JsonObject();
        account.addProperty("login", login);
        account.addProperty("password", password);
        account.add("counters", counters == null ? new JsonArray() : counters.deepCopy());
        account.add("groups", groups == null ? new JsonArray() : groups.deepCopy());
        account.add("items", items == null ? new JsonArray() : items.deepCopy());
        account.add("vats", vats == null ? new JsonArray() : vats.deepCopy());
        mCloud.put(login, account);
    }

    /** Adds an e-shop offer of the given type (the app's type parameter). */
    public synchronized void addEshopItem(int type, int id, String name, String price, String url, String image) {
        JsonObject item = new JsonObject();
        item.addProperty("type", type);
        item.addProperty("id", id);
        item.addProperty("name", name);
        item.addProperty("price", price);
        item.addProperty("url", url);
        item.addProperty("image", image);
        mEshop.add(item);
    }

    /** The phone service registers an incoming call for the licence; the next poll hands it over. */
    public synchronized void incomingCall(String licence, String number) {
        JsonObject call = new JsonObject();
        call.addProperty("number", number);
        call.addProperty("time", System.currentTimeMillis());
        mCalls.computeIfAbsent(licence, k -> new ArrayList<>()).add(call);
    }

    /** Notification tokens by licence. */
    public synchronized Map<String, String> tokens() {
        return new LinkedHashMap<>(mTokens);
    }

    /** E-mails accepted (from, to, subject, heading, body, time). */
    public synchronized List<Map<String, String>> outbox() {
        return new ArrayList<>(mOutbox);
    }

    synchronized void seed(JsonObject seed) {
        JsonArray cloud = seed.getAsJsonArray("cloud");
        if (cloud != null) {
            for (JsonElement element : cloud) {
                JsonObject account = element.getAsJsonObject();
                addCloudAccount(string(account, "login"), string(account, "password"), account.getAsJsonArray("counters"),
                        account.getAsJsonArray("groups"), account.getAsJsonArray("items"), account.getAsJsonArray("vats"));
            }
        }
        JsonArray eshop = seed.getAsJsonArray("eshop");
        if (eshop != null) {
            for (JsonElement element : eshop) {
                mEshop.add(element.getAsJsonObject().deepCopy());
            }
        }
        JsonArray calls = seed.getAsJsonArray("calls");
        if (calls != null) {
            for (JsonElement element : calls) {
                JsonObject call = element.getAsJsonObject();
                incomingCall(string(call, "licence"), string(call, "number"));
            }
        }
    }
}
