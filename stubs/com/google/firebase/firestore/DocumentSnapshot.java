/*
 * Stand-in for Firestore's DocumentSnapshot (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A copy of the document's fields. */
    public Map<String, Object> getData() {
        return data == null ? null : new LinkedHashMap<>(data);
    }
}
