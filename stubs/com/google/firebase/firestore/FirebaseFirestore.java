/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served here). Documents
 * live in this process's memory, by collection path and document id; snapshot listeners fire on
 * the main thread on every change, as Firestore's do. Only the calls the app makes are here.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    /** collection path → document id → data */
    private final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();
    private final List<Query.Watch> watches = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized List<DocumentSnapshot> documents(String collection) {
        List<DocumentSnapshot> out = new ArrayList<>();
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                out.add(new QueryDocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        return out;
    }

    /** Writes (data != null) or deletes (data == null) a document and tells the listeners. */
    synchronized void write(String collection, String id, Map<String, Object> data) {
        Map<String, Map<String, Object>> docs = collections.get(collection);
        if (docs == null) {
            docs = new LinkedHashMap<>();
            collections.put(collection, docs);
        }
        Map<String, Object> before = docs.get(id);
        if (data == null) {
            docs.remove(id);
        } else {
            docs.put(id, data);
        }
        for (Query.Watch watch : new ArrayList<>(watches)) {
            if (watch.query.collection.equals(collection)) {
                watch.changed(id, before, data);
            }
        }
    }

    synchronized void add(Query.Watch watch) {
        watches.add(watch);
    }

    synchronized void remove(Query.Watch watch) {
        watches.remove(watch);
    }

    void post(Runnable r) {
        main.post(r);
    }
}
