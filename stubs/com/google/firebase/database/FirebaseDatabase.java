// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per process; listeners are called back later on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Keys that are 32-bit integers come first, in number order, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /**
     * Reads under .info always see connected as true, whereas the real value follows the
     * connection.
     */
    private static final Map<String, Object> INFO =
            Collections.singletonMap(".info", Collections.singletonMap("connected", true));
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    /** Writes set through onDisconnect(), by path; kept only, never run. */
    private final Map<String, Object> onDisconnectWrites = new HashMap<>();
    private final Random random = new Random();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    static String normalize(String path) {
        StringBuilder b = new StringBuilder();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (b.length() > 0) b.append('/');
            b.append(s);
        }
        return b.toString();
    }

    static Integer asInt(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static Object read(Object node, String path) {
        if (path.isEmpty()) return node;
        for (String s : path.split("/")) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    private static Object valueAt(Object root, String path) {
        return read(path.equals(".info") || path.startsWith(".info/") ? INFO : root, path);
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEYS);
        if (node instanceof Map) copy.putAll((Map<String, Object>) node);
        Object child = setAt(copy.get(keys[i]), keys, i + 1, value);
        if (child == null) copy.remove(keys[i]);
        else copy.put(keys[i], child);
        return copy.isEmpty() ? null : copy;
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    synchronized String pushKey() {
        // A clock that steps back is treated as the same millisecond, so keys keep rising; the
        // real generator takes a fresh random tail instead.
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (lastRandom[i] == 63) lastRandom[i--] = 0;
            lastRandom[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) lastRandom[i] = random.nextInt(64);
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) key[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(key);
    }

    /** Applies the writes (path to stored value, null removes) and queues the events they cause. */
    synchronized void write(Map<String, Object> writes) {
        Object before = root;
        for (Map.Entry<String, Object> w : writes.entrySet()) {
            String path = w.getKey();
            if (path.equals(".info") || path.startsWith(".info/")) {
                throw new DatabaseException("Invalid write location: /" + path);
            }
            root = setAt(root, path.isEmpty() ? new String[0] : path.split("/"), 0, w.getValue());
        }
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        for (Registration r : registrations) {
            boolean touched = false;
            for (String path : writes.keySet()) touched |= overlaps(r.query.path, path);
            if (!touched) continue;
            List<Runnable> events = events(r, r.query.view(valueAt(before, r.query.path)),
                    r.query.view(valueAt(root, r.query.path)), false);
            (r.listener instanceof ChildEventListener ? childEvents : valueEvents).addAll(events);
        }
        childEvents.addAll(valueEvents);
        post(childEvents);
    }

    /**
     * No security rules are applied, so onCancelled is never raised here, whereas the real
     * database raises it when read permission is denied.
     */
    synchronized void listen(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener);
        if (!once) registrations.add(r);
        post(events(r, null, query.view(valueAt(root, query.path)), true));
    }

    synchronized void unlisten(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) {
                r.active = false;
                it.remove();
            }
        }
    }

    synchronized void recordOnDisconnect(String path, Object value) {
        onDisconnectWrites.put(path, value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object view) {
        return view instanceof Map ? (Map<String, Object>) view : Collections.emptyMap();
    }

    private static List<Runnable> events(Registration r, Object before, Object after, boolean initial) {
        List<Runnable> out = new ArrayList<>();
        DatabaseReference ref = r.query.getRef();
        if (r.listener instanceof ValueEventListener) {
            if (initial || !Objects.equals(before, after)) {
                DataSnapshot s = new DataSnapshot(ref, after);
                out.add(r.guard(() -> ((ValueEventListener) r.listener).onDataChange(s)));
            }
            return out;
        }
        ChildEventListener l = (ChildEventListener) r.listener;
        Map<String, Object> old = children(before), now = children(after);
        Map<String, String> oldPrevious = new HashMap<>();
        String p = null;
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                DataSnapshot s = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                out.add(r.guard(() -> l.onChildRemoved(s)));
            } else {
                oldPrevious.put(e.getKey(), p);
                p = e.getKey();
            }
        }
        String previous = null, previousKept = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            String key = e.getKey(), prev = previous;
            DataSnapshot s = new DataSnapshot(ref.child(key), e.getValue());
            if (!old.containsKey(key)) {
                out.add(r.guard(() -> l.onChildAdded(s, prev)));
            } else {
                if (!Objects.equals(oldPrevious.get(key), previousKept)) out.add(r.guard(() -> l.onChildMoved(s, prev)));
                if (!Objects.equals(old.get(key), e.getValue())) out.add(r.guard(() -> l.onChildChanged(s, prev)));
                previousKept = key;
            }
            previous = key;
        }
        return out;
    }

    private static void post(List<Runnable> events) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : events) handler.post(event);
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        Runnable guard(Runnable event) {
            return () -> {
                if (active) event.run();
            };
        }
    }
}
