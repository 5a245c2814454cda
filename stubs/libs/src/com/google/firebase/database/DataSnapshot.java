// Stand-in for Firebase Realtime Database (com.google.firebase.database.DataSnapshot): the value read at one location.
package com.google.firebase.database;

import androidx.annotation.Nullable;

/** Values are as Firebase gives them: Map, List, Boolean, Long, Double, String, or null when absent. */
public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    @Nullable
    public Object getValue() {
        return value;
    }

    /** The value as the given type; a primitive class (Kotlin's Boolean::class.java) means its box. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) return null;
        if (valueType == boolean.class) return (T) (Boolean) value;
        if (valueType == long.class) return (T) (Long) ((Number) value).longValue();
        if (valueType == double.class) return (T) (Double) ((Number) value).doubleValue();
        if ((valueType == int.class || valueType == Integer.class) && value instanceof Number) {
            return (T) (Integer) ((Number) value).intValue();
        }
        return valueType.cast(value);
    }
}
