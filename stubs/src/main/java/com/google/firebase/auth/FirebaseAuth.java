// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): signInWithCustomToken accepts the
// token the HR service issued and signs in the user named by the "uid" of its payload; nothing is checked remotely.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

public class FirebaseAuth {

    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        try {
            // Unlike Firebase, which sends the token to its servers to have its signature checked,
            // this stub only Base64-decodes the payload and signs in its uid; the task is already
            // complete when returned.
            String payload = new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE), "UTF-8");
            currentUser = new FirebaseUser(new JSONObject(payload).getString("uid"));
            source.setResult(new AuthResult(currentUser));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
