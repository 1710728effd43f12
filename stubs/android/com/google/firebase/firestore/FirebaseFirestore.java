// Stand-in for Cloud Firestore, which can't be had here: a small working in-memory database for this
// process. Collections of documents, add/set/update/get, whereEqualTo and orderBy queries and live
// query listeners. Numbers are stored as Long (and Double); objects are mapped by their fields.
// Task results and listener events arrive on the main looper, as on a phone.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every reference and query shares one map per collection, from document id to field map, kept in
 * insertion order.
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        Map<String, Map<String, Object>> documents = collections.get(collection);
        if (documents == null) collections.put(collection, documents = new LinkedHashMap<>());
        return documents;
    }

    /** Every live listener gets the new state of its query on the main looper. */
    void changed() {
        // Any write posts every listener, even for another collection or when its results are
        // unchanged; Firestore raises an event only when a query's results change.
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable listener : listeners) main.post(listener);
    }

    static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        return value;
    }

    static Map<String, Object> toData(Object object) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (object instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet())
                data.put(entry.getKey().toString(), normalize(entry.getValue()));
            return data;
        }
        try {
            // Objects are read through their declared fields, private ones included, whereas
            // Firestore uses public getters and fields and honours annotations such as @Exclude.
            for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) continue;
                    field.setAccessible(true);
                    data.put(field.getName(), normalize(field.get(object)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return data;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    Object value = data.get(field.getName());
                    if (Modifier.isStatic(field.getModifiers()) || value == null) continue;
                    field.setAccessible(true);
                    Class<?> t = field.getType();
                    // Only numbers are converted, to int, long or double; Firestore also turns
                    // nested maps into objects.
                    if (t == int.class || t == Integer.class) value = ((Number) value).intValue();
                    else if (t == long.class || t == Long.class) value = ((Number) value).longValue();
                    else if (t == double.class || t == Double.class) value = ((Number) value).doubleValue();
                    field.set(object, value);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not map to " + type.getName(), e);
        }
    }
}
