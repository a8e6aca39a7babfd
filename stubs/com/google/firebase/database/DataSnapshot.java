// Stand-in for Firebase Realtime Database's DataSnapshot: the data at a location when an event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /** String, Boolean, Long, Double, a List for array-like nodes, a Map otherwise, or null. */
    public Object getValue() {
        return ValueMapper.plain(value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) ValueMapper.convert(value, valueType);
    }

    public DataSnapshot child(String path) {
        // Paths are not checked for the characters the real database rejects.
        String p = FirebaseDatabase.normalize(path);
        return new DataSnapshot(ref.child(p), FirebaseDatabase.read(value, p));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                list.add(new DataSnapshot(ref.child(e.getKey()), e.getValue()));
            }
        }
        return list;
    }
}
