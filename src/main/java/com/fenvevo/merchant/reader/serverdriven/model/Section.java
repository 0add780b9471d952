package com.fenvevo.merchant.reader.serverdriven.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * A titled group of fields on a screen.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mRef;
    private final String mTitle;
    private final LinkedHashMap<String, Field> mFields = new LinkedHashMap<>();

    public Section(String ref, String title) {
        mRef = ref;
        mTitle = title;
    }

    static Section fromJson(JSONObject json) {
        Section section = new Section(JsonValues.optString(json, "ref"), JsonValues.optString(json, "title"));
        JSONArray fields = json.optJSONArray("fields");
        if (fields != null) {
            for (int i = 0; i < fields.length(); i++) {
                JSONObject field = fields.optJSONObject(i);
                if (field != null) {
                    Field f = Field.fromJson(field);
                    section.mFields.put(f.getRef(), f);
                }
            }
        }
        return section;
    }

    public String getRef() {
        return mRef;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * The field with this ref, or null when the section has none.
     */
    public Field getField(String ref) {
        return mFields.get(ref);
    }
}
