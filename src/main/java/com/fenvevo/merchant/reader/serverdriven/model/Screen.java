package com.fenvevo.merchant.reader.serverdriven.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * A screen the payment server describes: what to tell the user, the animation or image to show
 * over the reader, buttons, input sections and supplementary data (for example
 * "transaction_messages", the texts of the EMV steps).
 */
public class Screen implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Type {
        CHECKOUT,
        TRANSACTION_PROGRESS,
        SUCCESS,
        FAILURE,
        UNKNOWN;

        static Type fromName(String name) {
            if (name == null) {
                return UNKNOWN;
            }
            try {
                return valueOf(name.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    private String mRef;
    private Type mType = Type.UNKNOWN;
    private String mTitle;
    private String mMessage;
    private String mAnimation;
    private String mImage;
    private final LinkedHashMap<String, ButtonData> mButtons = new LinkedHashMap<>();
    private final LinkedHashMap<String, Section> mSections = new LinkedHashMap<>();
    private HashMap<String, Object> mSuppInfo = new HashMap<>();

    /**
     * Reads {"ref", "type", "title", "message", "animation", "image", "buttons": [...],
     * "sections": [...], "supp_info": {...}}.
     */
    public static Screen fromJson(JSONObject json) {
        Screen screen = new Screen();
        screen.mRef = JsonValues.optString(json, "ref");
        screen.mType = Type.fromName(JsonValues.optString(json, "type"));
        screen.mTitle = JsonValues.optString(json, "title");
        screen.mMessage = JsonValues.optString(json, "message");
        screen.mAnimation = JsonValues.optString(json, "animation");
        screen.mImage = JsonValues.optString(json, "image");
        JSONArray buttons = json.optJSONArray("buttons");
        if (buttons != null) {
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject button = buttons.optJSONObject(i);
                if (button != null) {
                    ButtonData data = ButtonData.fromJson(button);
                    screen.mButtons.put(data.getRef(), data);
                }
            }
        }
        JSONArray sections = json.optJSONArray("sections");
        if (sections != null) {
            for (int i = 0; i < sections.length(); i++) {
                JSONObject section = sections.optJSONObject(i);
                if (section != null) {
                    Section data = Section.fromJson(section);
                    screen.mSections.put(data.getRef(), data);
                }
            }
        }
        screen.mSuppInfo = JsonValues.toMap(json.optJSONObject("supp_info"));
        return screen;
    }

    public String getRef() {
        return mRef;
    }

    public Type getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getAnimation() {
        return mAnimation;
    }

    public String getImage() {
        return mImage;
    }

    public ButtonData getButton(String ref) {
        return mButtons.get(ref);
    }

    public Section getSection(String ref) {
        return mSections.get(ref);
    }

    /**
     * The supplementary value under key when it is of the given type, else null.
     */
    public <T> T getSuppInfo(String key, Class<T> type) {
        Object value = mSuppInfo.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    @Override
    public String toString() {
        return "Screen{ref=" + mRef + ", type=" + mType + "}";
    }
}
