// Stand-in for FirebaseUI Database's FirebaseRecyclerAdapter: one row per child of the query, kept in the query's order.
package com.firebase.ui.database;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements LifecycleEventObserver {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private boolean listening;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            int i = indexOf(previousChildName) + 1;
            snapshots.add(i, snapshot);
            notifyItemInserted(i);
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            int i = indexOf(snapshot.getKey());
            snapshots.set(i, snapshot);
            notifyItemChanged(i);
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            int i = indexOf(snapshot.getKey());
            snapshots.remove(i);
            notifyItemRemoved(i);
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            int from = indexOf(snapshot.getKey());
            snapshots.remove(from);
            int to = indexOf(previousChildName) + 1;
            snapshots.add(to, snapshot);
            notifyItemMoved(from, to);
        }

        // Database errors are dropped here, whereas FirebaseUI's adapter passes them to its
        // onError method.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    // Raised after the child events of the same change, so the rows are in place by then.
    private final ValueEventListener loadListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            onDataChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
        if (options.owner != null) options.owner.getLifecycle().addObserver(this);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            startListening();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopListening();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            source.getLifecycle().removeObserver(this);
        }
    }

    public void startListening() {
        if (listening) return;
        listening = true;
        options.query.addChildEventListener(childListener);
        options.query.addValueEventListener(loadListener);
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        options.query.removeEventListener(childListener);
        options.query.removeEventListener(loadListener);
        snapshots.clear();
        notifyDataSetChanged();
    }

    /** Called once the query's data is in, and after each change to it. */
    public void onDataChanged() {
    }

    private int indexOf(String key) {
        for (int i = 0; key != null && i < snapshots.size(); i++) {
            if (key.equals(snapshots.get(i).getKey())) return i;
        }
        return -1;
    }

    public T getItem(int position) {
        return options.parser.parseSnapshot(snapshots.get(position));
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
