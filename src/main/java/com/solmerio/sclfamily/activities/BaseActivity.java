/*
 * Gives subclasses one shared loading dialog and the signed-in Firebase user's id.
 */
package com.solmerio.sclfamily.activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    /**
     * Builds the dialog on first use and reuses it; hideProgress does nothing if none was built or
     * it is already hidden.
     */
    public void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Uses no Context, so subclasses may call it from field initialisers. */
    public String getCurrentUserId() {
        // Needs a signed-in user: with none, getCurrentUser() is null and this throws.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }
}
