package com.fenvevo.merchant.reader.serverdriven;

import com.fenvevo.merchant.reader.serverdriven.model.Notification;
import com.fenvevo.merchant.reader.serverdriven.model.Screen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The screens the server sent during one payment, by ref. Kept across the payment's fragments
 * (it is Serializable so it can travel in their arguments).
 */
public class CardReaderPaymentFlowState implements Serializable {

    private static final long serialVersionUID = 1L;

    static final String KEY_SCREENS = "screens";
    static final String KEY_NOTIFICATIONS = "notifications";
    static final String KEY_UNMATCHED_READER = "unmatched_reader";

    private final HashMap<String, Screen> mScreens = new HashMap<>();
    private Notification mUnmatchedReaderNotification;

    /**
     * Adds the screens of a server result ({"screens": [...], "notifications": {...}}) and returns
     * the ref of the first one, the screen to show next. Null when the result holds no screen or
     * is not JSON.
     */
    public String addScreens(String screensJson) {
        if (screensJson == null) {
            return null;
        }
        JSONObject result;
        try {
            result = new JSONObject(screensJson);
        } catch (JSONException e) {
            return null;
        }
        JSONObject notifications = result.optJSONObject(KEY_NOTIFICATIONS);
        if (notifications != null && notifications.optJSONObject(KEY_UNMATCHED_READER) != null) {
            mUnmatchedReaderNotification = Notification.fromJson(notifications.optJSONObject(KEY_UNMATCHED_READER));
        }
        JSONArray screens = result.optJSONArray(KEY_SCREENS);
        if (screens == null) {
            return null;
        }
        String firstRef = null;
        for (int i = 0; i < screens.length(); i++) {
            JSONObject json = screens.optJSONObject(i);
            if (json == null) {
                continue;
            }
            Screen screen = Screen.fromJson(json);
            String ref = screen.getRef() != null ? screen.getRef() : "screen_" + mScreens.size();
            mScreens.put(ref, screen);
            if (firstRef == null) {
                firstRef = ref;
            }
        }
        return firstRef;
    }

    public Screen getScreenData(String ref) {
        return ref == null ? null : mScreens.get(ref);
    }

    /**
     * What to tell the merchant when the connected reader does not fit the checkout; null when
     * the server sent nothing for it.
     */
    public Notification getUnmatchedReaderNotification() {
        return mUnmatchedReaderNotification;
    }
}
