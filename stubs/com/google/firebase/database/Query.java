// Stand-in for Firebase Realtime Database's Query: a location with an optional child ordering and limit.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final int limit;
    private final boolean fromEnd;

    Query(FirebaseDatabase db, String path, String orderBy, int limit, boolean fromEnd) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
        this.fromEnd = fromEnd;
    }

    /**
     * A second ordering replaces the first here; Firebase throws when a query is ordered twice.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, FirebaseDatabase.normalize(child), limit, fromEnd);
    }

    /**
     * Any limit is accepted here, and 0 means no limit; Firebase throws for a limit that is not
     * positive or is set a second time.
     */
    public Query limitToFirst(int limit) {
        return new Query(db, path, orderBy, limit, false);
    }

    public Query limitToLast(int limit) {
        return new Query(db, path, orderBy, limit, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(path, listener);
    }

    /** What this query sees of the node at its location: its children in query order, within the limit. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (!(node instanceof Map) || (orderBy == null && limit == 0)) return node;
        List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            list.sort((a, b) -> {
                int c = compare(FirebaseDatabase.read(a.getValue(), orderBy), FirebaseDatabase.read(b.getValue(), orderBy));
                return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
            });
        }
        if (limit > 0 && list.size() > limit) {
            list = fromEnd ? list.subList(list.size() - limit, list.size()) : list.subList(0, limit);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) out.put(e.getKey(), e.getValue());
        return out;
    }

    /** Missing values first, then false, true, numbers, strings, and nodes with children. */
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }
}
