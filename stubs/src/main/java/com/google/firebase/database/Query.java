// Part of the Firebase Realtime Database stand-in: a path with an optional key window, and its listeners.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    final int limitFirst;
    final int limitLast;

    Query(FirebaseDatabase database, List<String> path, int limitFirst, int limitLast) {
        this.database = database;
        this.path = path;
        this.limitFirst = limitFirst;
        this.limitLast = limitLast;
    }

    /**
     * No limit is checked, unlike Firebase, which rejects a non-positive or second limit: here 0
     * or less returns every child, and a new limit replaces the previous one.
     */
    public Query limitToFirst(int limit) {
        return new Query(database, path, limit, 0);
    }

    public Query limitToLast(int limit) {
        return new Query(database, path, 0, limit);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(new Registration(this, listener, false, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.register(new Registration(this, listener, true, false));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(new Registration(this, listener, false, true));
        return listener;
    }

    /**
     * The query is ignored: every registration of this listener is removed, whatever path it was
     * added on, whereas Firebase removes it only from this query.
     */
    public void removeEventListener(ValueEventListener listener) {
        database.unregister(listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(listener, true);
    }

    /** The value at this query: the node, or its key window when a limit is set. */
    Object value() {
        Object value = database.read(path);
        if ((limitFirst == 0 && limitLast == 0) || !(value instanceof Map)) {
            return value;
        }
        List<String> keys = new ArrayList<>(new TreeMap<>((Map<String, Object>) value).keySet());
        int from = limitLast > 0 ? Math.max(0, keys.size() - limitLast) : 0;
        int to = limitFirst > 0 ? Math.min(keys.size(), limitFirst) : keys.size();
        Map<String, Object> window = new java.util.HashMap<>();
        for (String key : keys.subList(from, to)) {
            window.put(key, ((Map<?, ?>) value).get(key));
        }
        return window;
    }

    /** One listener on one query; remembers what it last saw so it only hears of changes. */
    static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        final boolean children;
        boolean removed;
        private boolean delivered;
        private Object last;

        Registration(Query query, Object listener, boolean once, boolean children) {
            this.query = query;
            this.listener = listener;
            this.once = once;
            this.children = children;
        }

        void deliver() {
            if (removed) {
                return;
            }
            Object now = query.value();
            if (delivered && (now == null ? last == null : now.equals(last))) {
                return;
            }
            Object before = last;
            boolean first = !delivered;
            last = now;
            delivered = true;
            if (once) {
                removed = true;
                query.database.unregisterAfterDelivery(this);
            }
            if (children) {
                deliverChildren((ChildEventListener) listener, first ? null : before, now);
            } else {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.getRef(), now));
            }
        }

        private void deliverChildren(ChildEventListener l, Object before, Object now) {
            Map<String, Object> old = children(before);
            Map<String, Object> current = children(now);
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!current.containsKey(e.getKey()) && !removed) {
                    l.onChildRemoved(child(e.getKey(), e.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : current.entrySet()) {
                if (removed) {
                    return;
                }
                if (!old.containsKey(e.getKey())) {
                    l.onChildAdded(child(e.getKey(), e.getValue()), previous);
                } else if (!e.getValue().equals(old.get(e.getKey()))) {
                    l.onChildChanged(child(e.getKey(), e.getValue()), previous);
                }
                previous = e.getKey();
            }
        }

        private DataSnapshot child(String key, Object value) {
            return new DataSnapshot(query.getRef().child(key), Values.copy(value));
        }

        private static Map<String, Object> children(Object value) {
            TreeMap<String, Object> out = new TreeMap<>();
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
            return out;
        }
    }
}
