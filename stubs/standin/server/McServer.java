package standin.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The MC (central till) server at the address of the app's settings (served over http on any
 * host name the stand-in does not otherwise know, e.g. mc.example): bill locks held per device,
 * user logouts, and devices leaving the server (their locks are released).
 */
public final class McServer implements StandInServer.Service {

    private static final Pattern BILL = Pattern.compile("/api/bills/(-?\\d+)/(lock|unlock)");

    /** Bill id to the hwid of the device holding its lock. */
    private final Map<Integer, String> mLocks = new LinkedHashMap<>();
    private final Set<String> mDevices = new LinkedHashSet<>();
    private final List<String> mLogouts = new ArrayList<>();

    @Override
    public synchronized boolean handle(Call call) throws IOException {
        String path = call.path();
        Matcher bill = BILL.matcher(path);
        boolean known = bill.matches() || "/api/users/logout".equals(path) || "/api/devices/unregister".equals(path);
        if (!known) {
            return false;
        }
        if (!"POST".equals(call.method())) {
            call.text(405, "Use POST\n");
            return true;
        }
        JsonObject body = call.jsonBody();
        String hwid = body == null || !body.has("hwid") || body.get("hwid").isJsonNull() ? null : body.get("hwid").getAsString();
        if (Call.isBlank(hwid)) {
            call.error(400, "A JSON body with hwid is required");
            return true;
        }
        JsonObject answer = new JsonObject();
        if (bill.matches()) {
            int billId = Integer.parseInt(bill.group(1));
            if (body.has("billId") && body.get("billId").getAsInt() != billId) {
                call.error(400, "billId " + body.get("billId") + " differs from the path's " + billId);
                return true;
            }
            mDevices.add(hwid);
            String holder = mLocks.get(billId);
            answer.addProperty("billId", billId);
            if (holder != null && !holder.equals(hwid)) {
                answer.addProperty("locked", true);
                answer.addProperty("message", "Bill " + billId + " is being edited on another device");
                call.json(409, answer);
                return true;
            }
            if ("lock".equals(bill.group(2))) {
                mLocks.put(billId, hwid);
                answer.addProperty("locked", true);
            } else {
                mLocks.remove(billId);
                answer.addProperty("locked", false);
            }
            call.json(200, answer);
        } else if ("/api/users/logout".equals(path)) {
            mDevices.add(hwid);
            String user = body.has("userId") ? body.get("userId").getAsString() : "";
            mLogouts.add(hwid + ":" + user);
            answer.addProperty("loggedOut", true);
            answer.addProperty("userId", user);
            call.json(200, answer);
        } else {
            boolean was = mDevices.remove(hwid);
            int released = 0;
            for (Integer id : new ArrayList<>(mLocks.keySet())) {
                if (hwid.equals(mLocks.get(id))) {
                    mLocks.remove(id);
                    released++;
                }
            }
            answer.addProperty("unregistered", was);
            answer.addProperty("releasedLocks", released);
            call.json(200, answer);
        }
        return true;
    }

    // ------------------------------------------------------------------ for tests

    /** hwid of the device holding the bill's lock, or null. */
    public synchronized String lockHolder(int billId) {
        return mLocks.get(billId);
    }

    /** Puts a lock held by another device (e.g. a second till). */
    public synchronized void lock(int billId, String hwid) {
        mDevices.add(hwid);
        mLocks.put(billId, hwid);
    }

    public synchronized Set<String> devices() {
        return new LinkedHashSet<>(mDevices);
    }

    /** "hwid:userId" of each logout. */
    public synchronized List<String> logouts() {
        return new ArrayList<>(mLogouts);
    }
}
