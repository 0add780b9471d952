package com.fenvevo.merchant.reader.serverdriven.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * An input field of a screen section (for example the receipt e-mail address).
 */
public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mRef;
    private final String mLabel;
    private final String mValue;

    public Field(String ref, String label, String value) {
        mRef = ref;
        mLabel = label;
        mValue = value;
    }

    static Field fromJson(JSONObject json) {
        return new Field(JsonValues.optString(json, "ref"), JsonValues.optString(json, "label"),
                JsonValues.optString(json, "value"));
    }

    public String getRef() {
        return mRef;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }
}
