/*
 * Stand-in for Firestore's DocumentReference (see FirebaseFirestore): writes and deletes a document
 * of the in-memory store; a document also names its sub-collections.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(db, collection + "/" + id + "/" + path);
    }

    /** Replaces the document with the given map's fields. */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        db.write(collection, id, (Map<String, Object>) Query.Values.normalize(data));
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.write(collection, id, null);
        return Tasks.forResult(null);
    }
}
