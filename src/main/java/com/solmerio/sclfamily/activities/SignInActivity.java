/*
 * Signs an employee in and opens the dashboard. A valid form sends the employee id and a
 * Base64-encoded password to the remote Authenticate endpoint. The returned JWT and refresh token
 * are stored in shared preferences, and the JWT is then used as a Firebase custom token. When
 * Firebase sign-in succeeds, the JWT claims are copied into shared preferences and part of the
 * profile is written under users/<uid> in the Realtime Database, before DashboardActivity starts.
 * The token and refreshToken fields link the network callback to storeClaims, and onStart skips
 * the form when Firebase already has a signed-in user.
 */
package com.solmerio.sclfamily.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.fragment.LeaveYearsFragment;
import com.solmerio.sclfamily.model.UserProfile;
import com.solmerio.sclfamily.network.Token;
import com.solmerio.sclfamily.util.RequestQueueProvider;
import com.solmerio.sclfamily.session.JwtDecoder;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = SignInActivity.class.getSimpleName();
    ImageView backgroundImage;
    /**
     * Set only by a successful Authenticate response in this activity instance; storeClaims reads
     * it through handleSignedInUser.
     */
    private String token = null;
    private String refreshToken = null;
    int defaultTimeout = 360;
    // [START declare_auth]
    private FirebaseAuth auth;
    // [END declare_auth]
    // [START declare_database_ref]
    private DatabaseReference database;
    // [END declare_database_ref]
    private EditText empIdField;
    private EditText passwordField;
    private Button signInButton;

    /**
     * Client for the App Indexing API.
     */
    private GoogleApiClient client;

    /**
     * The token is null when onStart finds a user Firebase already holds, so claims are not read
     * again and the preferences stored at the earlier sign-in stay as they are. finish removes
     * this screen, so Back from the dashboard does not return here.
     */
    private void handleSignedInUser(FirebaseUser user) {

        if (token != null){
            storeClaims(user);
        }
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    /**
     * Writes four of the profile's fields, each as its own child under users/<userId>. Each
     * setValue is a separate write, so a failure partway can leave only some of the children
     * updated.
     */
    private void saveUserProfile(String userId, String name,String role,
                                 String photoUrl,String gender,String maritalStatus,String empType,String empuniqueCode,String authority) {
        // Write data to Firebase
        UserProfile userProfile = new UserProfile(userId, name,role,photoUrl,gender,maritalStatus,empType,empuniqueCode,authority);
        database.child("users").child(userId).child("username").setValue(userProfile.username);
        database.child("users").child(userId).child("id").setValue(userProfile.id);
        database.child("users").child(userId).child("role").setValue(userProfile.role);
        database.child("users").child(userId).child("photoUrl").setValue(userProfile.photoUrl);

    }

    private String buildAuthUrl(String empId, String pswd){

        Uri.Builder builder =  new Uri.Builder()
                .scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("AdminService.svc")
                .appendPath("Authenticate")
                .appendPath(empId)
                .appendPath(pswd);
        return builder.build().toString();

    }

    /**
     * Reads the claims object from the JWT payload and copies its fields into shared preferences.
     * If decoding or a claim lookup fails, a toast is shown and every value not yet read stays
     * null, but the preferences and the database are still written.
     */
    private void storeClaims(FirebaseUser user) {

        String  emp_name = null, emp_id = null, photo_url = null, gender=null,maritalStatus=null,emp_type=null,
                role = null,url_photo=null,auth=null;

        String tokenJson = null;
        try {
            tokenJson = JwtDecoder.decodeJwtPayload(token);
        } catch (Exception e) {
            Toast.makeText(this, R.string.token_error, Toast.LENGTH_SHORT).show();

        }

        try {

            JSONObject obj = new JSONObject(tokenJson);
            JSONObject claimObject = obj.getJSONObject("claims");
            emp_name = claimObject.getString("empName");
            emp_id = claimObject.getString("empCode");
            photo_url = claimObject.getString("photo");
            gender = claimObject.getString("Gender");
            maritalStatus = claimObject.getString("MaritalStatus");
            emp_type = claimObject.getString("EmpType");
            role = claimObject.getString("role");
            auth = claimObject.getString("Authority");

        } catch (JSONException e) {
            Toast.makeText(this, R.string.token_error, Toast.LENGTH_SHORT).show();
        }

        // The photo claim holds only a path fragment; the image base from resources is put in
        // front of it to form the full URL.
        url_photo = getString(R.string.employee_images)+ photo_url;

        SharedPreferences sharedPreferences = this.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(getString(R.string.emp_name), emp_name);
        editor.putString(getString(R.string.emp_id), emp_id);
        editor.putString(getString(R.string.photo_url), url_photo);
        editor.putString(getString(R.string.role), role);
        editor.putString(getString(R.string.gender), gender);
        editor.putString(getString(R.string.maritalStatus), maritalStatus);
        editor.putString(getString(R.string.emp_type), emp_type);

        // Only the exact string "1" grants authority; an absent claim or any other value stores
        // false.
        if ("1".equals(auth)){
            editor.putBoolean(getString(R.string.authority),true);
        }
        else{
            editor.putBoolean(getString(R.string.authority),false);
        }

        // commit writes synchronously, so the values are on disk before handleSignedInUser starts
        // DashboardActivity.
        editor.commit();

        // [START basic_write]
        String userId = user.getUid();
        // Gender, marital status, type, code and authority are passed as empty strings because
        // saveUserProfile writes only name, id, role and photo.
        saveUserProfile(userId,emp_name, role, url_photo,"","","","","");
        // [END basic_write]


    }

    /**
     * Returns before the progress indicator is shown when validation fails, so no hideProgress
     * call is needed on that path.
     */
    private void attemptSignIn() {
        timber.log.Timber.d("signIn");
        String empId,pswd;
        String basePassword = null;
        if (!validateForm()) {return;}
        showProgress();
        empId= empIdField.getText().toString();
        pswd= passwordField.getText().toString();

        try {
            byte[] data = pswd.getBytes("UTF-8");
            // URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP stops newlines, so
            // the result fits in one path segment; for example "pass" becomes "cGFzcw==".
            basePassword = Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
            authenticate(empId,basePassword);
        } catch (UnsupportedEncodingException e) {

        }
    }

    /**
     * Checks both fields without stopping at the first failure, so both errors can show at once;
     * setError(null) clears an error left from an earlier attempt.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(empIdField.getText().toString())) {
            empIdField.setError("Required");
            result = false;
        } else {
            empIdField.setError(null);
        }

        if (TextUtils.isEmpty(passwordField.getText().toString())) {
            passwordField.setError("Required");
            result = false;
        } else {
            passwordField.setError(null);
        }

        return result;
    }

    /**
     * Sends the GET request; every path out of the response and error handlers calls hideProgress,
     * the Firebase branch doing so on completion.
     */
    void authenticate(final String empId, final String pswd) {

        if (LeaveYearsFragment.isNetworkAvailable(this)) {
            RequestQueue queue = RequestQueueProvider.getRequestQueue(this);

            String url = buildAuthUrl(empId,pswd);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // Gson parses the response once for each field; an empty response
                                // makes fromJson return null, which leads to the
                                // NullPointerException below.
                                token = new Gson().fromJson(response, Token.class).getJwt();
                                refreshToken = new Gson().fromJson(response,Token.class).getRefreshToken();
                            } catch (NullPointerException | JsonParseException e) {
                                // An empty or non-JSON answer fails the sign-in like an unreachable server.
                                Toast.makeText(SignInActivity.this, "Server is unreachable, please try again.", Toast.LENGTH_SHORT).show();
                                hideProgress();
                                return;
                            }


                            // The service answers wrong credentials with an empty or missing jwt
                            // rather than an HTTP error, so this branch shows the message for
                            // invalid credentials.
                            if (token != null && !token.equals("")) {
                                // Both tokens are saved before Firebase sign-in so that
                                // TokenRefresher can read them later, even if the Firebase step
                                // then fails.
                                getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString(getString(R.string.token), token).commit();
                                getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString(getString(R.string.refresh_token), refreshToken).commit();
                                auth.signInWithCustomToken(token)
                                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                            @Override
                                            public void onComplete(Task<AuthResult> task) {
                                                hideProgress();
                                                if (task.isSuccessful()) {

                                                    handleSignedInUser(task.getResult().getUser());
                                                } else {
                                                    Toast.makeText(SignInActivity.this,R.string.signin_failed_msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            }
                            else {

                                Toast.makeText(SignInActivity.this, "Invalid Credentials", Toast.LENGTH_SHORT).show();
                                hideProgress();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Volley errors may have no message, such as a timeout; a message naming
                    // ConnectException is reported as a connectivity problem, and any other
                    // message is shown as it is.
                    if (error.getMessage() == null)
                        Toast.makeText(SignInActivity.this, "Server is unreachable, please try again.", Toast.LENGTH_SHORT).show();

                    else if (error.getMessage().contains("ConnectException")) {
                        Toast.makeText(SignInActivity.this,"Please check your Internet Connection.",Toast.LENGTH_SHORT).show();
                    }
                    else Toast.makeText(SignInActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
                    hideProgress();
                }
            });
            queue.add(stringRequest);
        }
        else
            Toast.makeText(this,"Check your internet connection...",Toast.LENGTH_SHORT).show();
    }
    
    public Action getAppIndexAction() {
        Thing thing = new Thing.Builder()
                .setName("SignIn Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(thing)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * Only the sign-in button is handled. When offline, it shows a dialog that needs an OK tap
     * instead of the short toast that authenticate gives.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.button_sign_in) {
            if (LeaveYearsFragment.isNetworkAvailable(this))
                attemptSignIn();
            else {
                final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage("Check your Internet Connection...");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // [START initialize_database_ref]
        database = FirebaseDatabase.getInstance().getReference();
        // [END initialize_database_ref]
        // [START initialize_auth]
        auth = FirebaseAuth.getInstance();
        // [END initialize_auth]
        // Views
        empIdField = (EditText) findViewById(R.id.field_email);
        passwordField = (EditText) findViewById(R.id.field_password);
        signInButton = (Button) findViewById(R.id.button_sign_in);
        // background image
        backgroundImage = (ImageView) findViewById(R.id.signin_background);
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(backgroundImage);
        Glide.with(this).load(R.drawable.sign_in_background).into(imageViewTarget);
        // Click listeners
        signInButton.setOnClickListener(this);
        // hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This client serves only the App Indexing calls in onStart and onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }



    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        if (auth.getCurrentUser() != null) { handleSignedInUser(auth.getCurrentUser());  }
        AppIndex.AppIndexApi.start(client, getAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();
        // The indexing action is ended before the client it uses is disconnected.
        AppIndex.AppIndexApi.end(client, getAppIndexAction());
        client.disconnect();
    }
}
