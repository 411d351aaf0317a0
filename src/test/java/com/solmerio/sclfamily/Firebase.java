/*
 * Sets up and reads test data through the Firebase client libraries, as the app does. reset clears
 * the root and signs in a given uid with a custom token. set writes without waiting. read
 * registers a single-value listener and calls Loop.until until the value has arrived.
 */
package com.solmerio.sclfamily;

import android.util.Base64;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.nio.charset.StandardCharsets;

/** Test data set up and read through the Firebase API, as the app does. */
public final class Firebase {

    private Firebase() {
    }

    /** Empties the database and signs in the given Firebase user. */
    public static void reset(String uid) throws InterruptedException {
        FirebaseDatabase.getInstance().getReference().setValue(null);
        // The token's middle part is the URL-safe Base64, without padding or line breaks, of a
        // JSON object holding the uid.
        String payload = Base64.encodeToString(("{\"uid\":\"" + uid + "\"}").getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        FirebaseAuth.getInstance().signInWithCustomToken("e30." + payload + ".x");
        // Loop.until is given a condition that already holds, so control returns at its first
        // check, before the caller goes on to use the database.
        Loop.until(() -> true);
    }

    public static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference().child(path).setValue(value);
    }

    /** The value at path, read once. */
    public static <T> T read(String path, Class<T> type) throws InterruptedException {
        // One-element arrays let the anonymous listener hand back its result, since captured
        // locals must be effectively final.
        Object[] out = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                out[0] = dataSnapshot.getValue(type);
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        Loop.until(() -> done[0]);
        // A path with no value gives null.
        return type.cast(out[0]);
    }
}
