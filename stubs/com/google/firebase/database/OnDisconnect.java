// Stand-in for Firebase Realtime Database's OnDisconnect: writes are only recorded, as nothing disconnects in-process.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public Task<Void> setValue(Object value) {
        ref.db.recordOnDisconnect(ref.path, ValueMapper.toStored(value));
        // Completes at once; Firebase completes it only once the server acknowledges the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
