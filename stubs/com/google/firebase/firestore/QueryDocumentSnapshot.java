/*
 * Part of the small working replacement for Cloud Firestore (see FirebaseFirestore): one document.
 * toObject maps each field onto the same-named field of a new instance of the class; fields that
 * the class lacks are skipped.
 */
package com.google.firebase.firestore;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Iterator;

public class QueryDocumentSnapshot {
    private final JSONObject data;

    QueryDocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    public <T> T toObject(Class<T> valueType) {
        try {
            T object = valueType.getDeclaredConstructor().newInstance();
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Field field;
                try {
                    // Only fields declared on this class, private ones too; Firestore also uses
                    // setters and inherited fields.
                    field = valueType.getDeclaredField(key);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, convert(data.get(key), field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException | JSONException e) {
            throw new RuntimeException("Could not deserialize object to " + valueType.getName(), e);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == JSONObject.NULL) return null;
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == long.class || type == Long.class) return ((Number) value).longValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == String.class) return value.toString();
        return value;
    }
}
