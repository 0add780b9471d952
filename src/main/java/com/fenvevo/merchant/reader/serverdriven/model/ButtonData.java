package com.fenvevo.merchant.reader.serverdriven.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A button of a server-driven screen: its label and what pressing it asks the server for.
 */
public class ButtonData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mRef;
    private final String mName;
    private final Directive mDirective;

    public ButtonData(String ref, String name, Directive directive) {
        mRef = ref;
        mName = name;
        mDirective = directive;
    }

    static ButtonData fromJson(JSONObject json) {
        return new ButtonData(JsonValues.optString(json, "ref"), JsonValues.optString(json, "name"),
                Directive.fromJson(json.optJSONObject("directive")));
    }

    public String getRef() {
        return mRef;
    }

    public String getName() {
        return mName;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
