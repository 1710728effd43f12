// Stand-in for Cloud Firestore (see FirebaseFirestore): equality filters and one ordering over a
// collection, read once (get) or live (addSnapshotListener).
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each call returns a new immutable Query that keeps the collection and copies the filters.
 */
public class Query {

    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String collection;
    private final Map<String, Object> filters;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore db, String collection, Map<String, Object> filters, String orderField, Direction direction) {
        this.db = db;
        this.collection = collection;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> where = new LinkedHashMap<>(filters);
        where.put(field, FirebaseFirestore.normalize(value));
        return new Query(db, collection, where, orderField, direction);
    }

    /**
     * This replaces any earlier ordering, whereas chained orderBy calls in Firestore add secondary
     * orderings.
     */
    public Query orderBy(String field, Direction direction) {
        return new Query(db, collection, filters, field, direction);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                if (db.listeners.contains(this)) listener.onEvent(snapshot(), null);
            }
        };
        db.listeners.add(delivery);
        new Handler(Looper.getMainLooper()).post(delivery);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                db.listeners.remove(delivery);
            }
        };
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private QuerySnapshot snapshot() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (db) {
            for (Map.Entry<String, Map<String, Object>> document : db.documents(collection).entrySet()) {
                boolean matches = true;
                for (Map.Entry<String, Object> filter : filters.entrySet())
                    matches &= Objects.equals(filter.getValue(), document.getValue().get(filter.getKey()));
                if (matches) documents.add(new DocumentSnapshot(document.getKey(), new LinkedHashMap<>(document.getValue())));
            }
        }
        if (orderField != null) {
            documents.sort((a, b) -> {
                Comparable x = (Comparable) a.get(orderField), y = (Comparable) b.get(orderField);
                // Documents that lack the field sort before all others, whereas Firestore's
                // orderBy leaves them out.
                int order = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                return direction == Direction.DESCENDING ? -order : order;
            });
        }
        return new QuerySnapshot(documents);
    }
}
