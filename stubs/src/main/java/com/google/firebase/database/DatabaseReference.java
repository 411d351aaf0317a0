// Part of the Firebase Realtime Database stand-in: a location in the tree, and the writes to it.
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, 0, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, Values.path(path, pathString));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A new child with a key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(nextPushKey());
    }

    public void setValue(Object value) {
        Map<List<String>, Object> change = new LinkedHashMap<>();
        change.put(path, value);
        database.write(change);
    }

    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(Values.path(path, e.getKey()), e.getValue());
        }
        database.write(changes);
    }

    public void runTransaction(final Transaction.Handler handler) {
        final Transaction.Result result;
        // Unlike Firebase, where doTransaction runs on a background thread and may be retried, the
        // handler here runs once, on the calling thread, with the database lock held; onComplete
        // is then posted to the main thread with a null error.
        synchronized (database) {
            MutableData data = new MutableData(database.read(path));
            result = handler.doTransaction(data);
            if (result.success) {
                setValue(result.data.value);
            }
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(null, result.success, new DataSnapshot(DatabaseReference.this, database.read(path)));
            }
        });
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            lastRandom[i]++;
        }
        StringBuilder key = new StringBuilder(new String(time));
        for (int i = 0; i < 12; i++) {
            key.append(PUSH_CHARS.charAt(lastRandom[i]));
        }
        return key.toString();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", new ArrayList<>(path));
    }
}
