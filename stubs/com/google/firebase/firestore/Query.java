/*
 * Stand-in for Firestore's Query (see FirebaseFirestore): equality filters, one-time reads and
 * snapshot listeners over the in-memory documents of one collection.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseFirestore db;
    final String collection;
    private final Map<String, Object> equalTo;

    Query(FirebaseFirestore db, String collection, Map<String, Object> equalTo) {
        this.db = db;
        this.collection = collection;
        this.equalTo = equalTo;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> filters = new LinkedHashMap<>(equalTo);
        filters.put(field, Values.normalize(value));
        return new Query(db, collection, filters);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> docs = matching();
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot d : docs) {
            changes.add(new DocumentChange(DocumentChange.Type.ADDED, (QueryDocumentSnapshot) d));
        }
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    /** The listener hears the current documents at once, then every change, on the main thread. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        final Watch watch = new Watch(this, listener);
        synchronized (db) {
            db.add(watch);
            QuerySnapshot first = get().getResult();
            db.post(() -> watch.deliver(first));
        }
        return () -> {
            watch.removed = true;
            db.remove(watch);
        };
    }

    boolean matches(Map<String, Object> data) {
        if (data == null) {
            return false;
        }
        for (Map.Entry<String, Object> f : equalTo.entrySet()) {
            if (!Values.same(data.get(f.getKey()), f.getValue())) {
                return false;
            }
        }
        return true;
    }

    private List<DocumentSnapshot> matching() {
        List<DocumentSnapshot> out = new ArrayList<>();
        for (DocumentSnapshot d : db.documents(collection)) {
            if (matches(d.getData())) {
                out.add(d);
            }
        }
        return out;
    }

    static final class Watch {
        final Query query;
        final EventListener<QuerySnapshot> listener;
        volatile boolean removed;

        Watch(Query query, EventListener<QuerySnapshot> listener) {
            this.query = query;
            this.listener = listener;
        }

        void changed(String id, Map<String, Object> before, Map<String, Object> after) {
            boolean was = query.matches(before);
            boolean is = query.matches(after);
            DocumentChange.Type type;
            if (!was && is) {
                type = DocumentChange.Type.ADDED;
            } else if (was && is) {
                type = DocumentChange.Type.MODIFIED;
            } else if (was) {
                type = DocumentChange.Type.REMOVED;
            } else {
                return;
            }
            QueryDocumentSnapshot doc = new QueryDocumentSnapshot(id, is ? after : before);
            QuerySnapshot snapshot = new QuerySnapshot(query.matching(),
                    Collections.singletonList(new DocumentChange(type, doc)));
            query.db.post(() -> deliver(snapshot));
        }

        void deliver(QuerySnapshot snapshot) {
            if (!removed) {
                listener.onEvent(snapshot, null);
            }
        }
    }

    /** Firestore's value rules: whole numbers come back as Long, fractions as Double. */
    static final class Values {
        @SuppressWarnings("unchecked")
        static Object normalize(Object v) {
            if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
                return ((Number) v).longValue();
            }
            if (v instanceof Float) {
                return ((Float) v).doubleValue();
            }
            if (v instanceof Map) {
                Map<String, Object> out = new LinkedHashMap<>();
                for (Map.Entry<Object, Object> e : ((Map<Object, Object>) v).entrySet()) {
                    out.put(String.valueOf(e.getKey()), normalize(e.getValue()));
                }
                return out;
            }
            if (v instanceof List) {
                List<Object> out = new ArrayList<>();
                for (Object o : (List<Object>) v) {
                    out.add(normalize(o));
                }
                return out;
            }
            return v;
        }

        static boolean same(Object a, Object b) {
            if (a instanceof Number && b instanceof Number) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return Objects.equals(a, b);
        }
    }
}
