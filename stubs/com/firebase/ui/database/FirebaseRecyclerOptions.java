// Stand-in for FirebaseUI Database's FirebaseRecyclerOptions.
package com.firebase.ui.database;

import androidx.lifecycle.LifecycleOwner;

import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {
    final Query query;
    final SnapshotParser<T> parser;
    final LifecycleOwner owner;

    private FirebaseRecyclerOptions(Builder<T> b) {
        query = b.query;
        parser = b.parser;
        owner = b.owner;
    }

    public static class Builder<T> {
        private Query query;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            return setQuery(query, snapshot -> snapshot.getValue(modelClass));
        }

        public Builder<T> setQuery(Query query, SnapshotParser<T> parser) {
            this.query = query;
            this.parser = parser;
            return this;
        }

        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (query == null) throw new IllegalStateException("Set a query before build()");
            return new FirebaseRecyclerOptions<>(this);
        }
    }
}
