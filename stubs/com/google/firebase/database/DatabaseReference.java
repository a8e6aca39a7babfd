// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, 0, false);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(db, FirebaseDatabase.normalize(this.path + "/" + path));
    }

    /** A child with a new key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The write is applied at once and the returned Task is already complete, whereas the real
     * Task completes when the server acknowledges the write.
     */
    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, ValueMapper.toStored(value)));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            writes.put(FirebaseDatabase.normalize(path + "/" + e.getKey()), ValueMapper.toStored(e.getValue()));
        }
        db.write(writes);
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }
}
