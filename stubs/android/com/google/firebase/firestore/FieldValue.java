// Stand-in for Cloud Firestore (see FirebaseFirestore): a value the database works out as it writes.
package com.google.firebase.firestore;

public class FieldValue {

    private final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    /** Adds to the number stored in the field, or stores the amount where there is none. */
    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    Object applyTo(Object current) {
        return (current instanceof Number ? ((Number) current).longValue() : 0) + increment;
    }
}
