// Stand-in for Cloud Firestore (see FirebaseFirestore): one document of a collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes to the stored document happen at once. update treats the field name as a single
 * key, whereas Firestore reads dots in it as a path into nested maps.
 */
public class DocumentReference {

    private final FirebaseFirestore db;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Task<DocumentSnapshot> get() {
        synchronized (db) {
            Map<String, Object> data = db.documents(collection).get(id);
            return Tasks.forResult(new DocumentSnapshot(id, data == null ? null : new LinkedHashMap<>(data)));
        }
    }

    public Task<Void> set(Object data) {
        synchronized (db) {
            db.documents(collection).put(id, FirebaseFirestore.toData(data));
        }
        db.changed();
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        synchronized (db) {
            Map<String, Object> data = db.documents(collection).get(id);
            if (data == null)
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id));
            data.put(field, value instanceof FieldValue ? ((FieldValue) value).applyTo(data.get(field))
                    : FirebaseFirestore.normalize(value));
        }
        db.changed();
        return Tasks.forResult(null);
    }
}
