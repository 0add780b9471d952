package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The vendor's licensing server (licensing.example) and the printer licence server
 * (licence.example). Every licence, CD key, module, registration and printer check is refused:
 * this stand-in grants nothing. It keeps every request it was sent, answers the time, keeps the
 * licence applications and questionnaires, and serves the banners it holds.
 */
public final class Licensing implements StandInServer.Service {

    private final List<Map<String, String>> mChecks = new ArrayList<>();
    private final List<Map<String, String>> mApplications = new ArrayList<>();
    private final List<Map<String, String>> mRegistrations = new ArrayList<>();
    private final List<Map<String, String>> mQuestionnaires = new ArrayList<>();
    private final List<String> mPrinterMacs = new ArrayList<>();
    private final List<JsonObject> mBanners = new ArrayList<>();

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        String path = call.path();
        if ("licence.example".equals(call.host())) {
            if (!"/usePrinter.php".equals(path)) {
                return false;
            }
            String mac = call.query("mac");
            mPrinterMacs.add(mac == null ? "" : mac);
            // the page's body text "1" would register the printer: refused
            call.html(200, "<html><head><title>usePrinter</title></head><body>0</body></html>");
            return true;
        }
        switch (path) {
            case "/isValid.php":
                return isValid(call);
            case "/getTime.php":
                JsonObject time = new JsonObject();
                time.addProperty("mtime", System.currentTimeMillis());
                call.json(200, time);
                return true;
            case "/cdkey.php":
                return cdkey(call);
            case "/unlockModule.php":
                return unlockModule(call);
            case "/licenceRequest.php":
                return application(call);
            case "/registration.php":
                return registration(call);
            case "/recommend.php":
                return recommend(call);
            case "/getBanner.php/cm/webservice.php":
                return banners(call);
            default:
                return false;
        }
    }

    private boolean isValid(Call call) throws IOException {
        if (!post(call)) {
            return true;
        }
        Map<String, String> form = keep(call, mChecks, "isValid");
        JsonObject answer = new JsonObject();
        answer.addProperty("valid", false);
        answer.add("dateEnd", null);
        answer.addProperty("text", Call.isBlank(form.get("licence"))
                ? "No licence key was sent."
                : "Licence " + form.get("licence") + " is not valid for this device"
                + (Call.isBlank(form.get("hwid")) ? "" : " (" + form.get("hwid") + ")") + ".");
        answer.add("extensions", new JsonArray());
        call.json(200, answer);
        return true;
    }

    private boolean cdkey(Call call) throws IOException {
        if (!post(call)) {
            return true;
        }
        Map<String, String> form = keep(call, mChecks, "cdkey");
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("message", "CD key " + nn(form.get("cdkey")) + " is not valid.");
        call.json(200, answer);
        return true;
    }

    private boolean unlockModule(Call call) throws IOException {
        if (!post(call)) {
            return true;
        }
        Map<String, String> form = keep(call, mChecks, "unlockModule");
        JsonObject answer = new JsonObject();
        answer.addProperty("response", "Module " + nn(form.get("module")) + " was not unlocked: licence "
                + nn(form.get("licence")) + " is not valid.");
        call.json(200, answer);
        return true;
    }

    private boolean application(Call call) throws IOException {
        if (!post(call)) {
            return true;
        }
        Map<String, String> form = keep(call, mApplications, "licenceRequest");
        JsonObject answer = new JsonObject();
        if (Call.isBlank(form.get("email")) && Call.isBlank(form.get("note"))) {
            answer.addProperty("response", "The application holds neither an e-mail nor a note.");
        } else {
            answer.addProperty("response", "ok");
        }
        call.json(200, answer);
        return true;
    }

    private boolean registration(Call call) throws IOException {
        if (!post(call)) {
            return true;
        }
        Map<String, String> form = keep(call, mRegistrations, "registration");
        JsonObject answer = new JsonObject();
        answer.addProperty("result", false);
        answer.addProperty("msg", "Registration of " + nn(form.get("email")) + " was recorded; no licence is issued.");
        call.json(200, answer);
        return true;
    }

    private boolean recommend(Call call) throws IOException {
        if (!post(call)) {
            return true;
        }
        Map<String, String> form = keep(call, mQuestionnaires, "recommend");
        JsonObject answer = new JsonObject();
        answer.addProperty("odpoved", !Call.isBlank(form.get("answers")));
        call.json(200, answer);
        return true;
    }

    private boolean banners(Call call) throws IOException {
        String apps = call.query("apps");
        JsonArray data = new JsonArray();
        for (JsonObject banner : mBanners) {
            JsonElement forApps = banner.get("apps");
            if (apps == null || forApps == null || forApps.isJsonNull() || apps.equals(forApps.getAsString())) {
                JsonObject item = new JsonObject();
                item.add("banner", banner.get("banner"));
                item.add("url", banner.get("url"));
                data.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        call.json(200, answer);
        return true;
    }

    private static boolean post(Call call) throws IOException {
        if ("POST".equals(call.method())) {
            return true;
        }
        call.text(405, "Use POST\n");
        return false;
    }

    private static Map<String, String> keep(Call call, List<Map<String, String>> list, String what) {
        Map<String, String> form = new LinkedHashMap<>(call.form());
        form.put("_call", what);
        form.put("_time", String.valueOf(System.currentTimeMillis()));
        list.add(form);
        return form;
    }

    private static String nn(String text) {
        return text == null ? "" : text;
    }

    // ------------------------------------------------------------------ for tests and the seed

    /** Adds a banner {"apps":"pexeso","banner":image url,"url":page url}. */
    public synchronized void addBanner(String apps, String banner, String url) {
        JsonObject item = new JsonObject();
        item.addProperty("apps", apps);
        item.addProperty("banner", banner);
        item.addProperty("url", url);
        mBanners.add(item);
    }

    synchronized void seed(JsonArray banners) {
        if (banners == null) {
            return;
        }
        for (JsonElement banner : banners) {
            mBanners.add(banner.getAsJsonObject().deepCopy());
        }
    }

    /** Licence, CD key and module checks received (each form plus "_call" and "_time"). */
    public synchronized List<Map<String, String>> checks() {
        return new ArrayList<>(mChecks);
    }

    public synchronized List<Map<String, String>> applications() {
        return new ArrayList<>(mApplications);
    }

    public synchronized List<Map<String, String>> registrations() {
        return new ArrayList<>(mRegistrations);
    }

    public synchronized List<Map<String, String>> questionnaires() {
        return new ArrayList<>(mQuestionnaires);
    }

    /** MAC addresses of printers the app tried to register. */
    public synchronized List<String> printerMacs() {
        return new ArrayList<>(mPrinterMacs);
    }
}
