// Stand-in for Firebase Realtime Database (not served by any registry): an in-process working database of the app.
// It keeps one tree of values in memory, writes and reads it by path, and delivers listener events on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The application whose process this database lives in: a new one starts empty. */
    private final Object application;

    /** The whole tree: maps of children sorted by key, leaves are String, Long, Double, Boolean or lists. */
    private Map<String, Object> root = new TreeMap<>();
    private final List<Query.Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(Object application) {
        this.application = application;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Object application = currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseDatabase(application);
        }
        return instance;
    }

    private static Object currentApplication() {
        try {
            return Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return Values.copy(node);
    }

    /** Writes every (path, value) pair as one change, then lets the listeners see the new state. */
    void write(Map<List<String>, Object> changes) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
                root = Values.asMap(Values.put(root, change.getKey(), 0, Values.normalize(change.getValue())));
            }
        }
        dispatch();
    }

    synchronized void register(Query.Registration registration) {
        registrations.add(registration);
        post(registration);
    }

    synchronized void unregister(Object listener, boolean children) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener && registrations.get(i).children == children) {
                registrations.remove(i).removed = true;
            }
        }
    }

    /**
     * No path here ever calls onCancelled, because reads cannot fail; Firebase instead cancels a
     * listener when a read is denied.
     */
    private synchronized void dispatch() {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            post(registration);
        }
    }

    private void post(final Query.Registration registration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                registration.deliver();
            }
        });
    }

    void unregisterAfterDelivery(Query.Registration registration) {
        synchronized (this) {
            registrations.remove(registration);
        }
    }
}
