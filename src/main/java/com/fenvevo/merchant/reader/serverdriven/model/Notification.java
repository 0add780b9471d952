package com.fenvevo.merchant.reader.serverdriven.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A message the server prepared for a situation (for example a reader that does not fit the
 * checkout), shown when it happens.
 */
public class Notification implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mTitle;
    private final String mMessage;
    private final ButtonData mButton;

    public Notification(String title, String message, ButtonData button) {
        mTitle = title;
        mMessage = message;
        mButton = button;
    }

    public static Notification fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject button = json.optJSONObject("button");
        return new Notification(JsonValues.optString(json, "title"), JsonValues.optString(json, "message"),
                button == null ? null : ButtonData.fromJson(button));
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public ButtonData getButton() {
        return mButton;
    }
}
