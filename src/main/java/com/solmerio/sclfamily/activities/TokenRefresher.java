/*
 * Keeps the stored JWT current. refreshIfExpired reads the token from shared preferences, decodes
 * its payload and compares the exp claim with the current time. A token that has not expired calls
 * onSuccess right away, on the caller's thread. Otherwise a GET to the Refresh endpoint with the
 * stored refresh token fetches a new jwt and refreshToken, saves both, and reports the result
 * through TokenCallback on Volley's response thread. The string passed to onSuccess is always
 * "Successful", not the token, so callers read the new token from preferences.
 */
package com.solmerio.sclfamily.activities;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.session.JwtDecoder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRefresher {
    Context context;
    private String token = null;
    private String expTokenTime = null;
    private String refreshToken = null;
    private String urlRefreshToken = null;
    private String tokenJson = null;
    Date expiryDate,currentDate;
    Boolean refreshInProgress = false;

    public TokenRefresher(Context context) {
        this.context = context;
    }

    /**
     * appendPath encodes the refresh token as a single path segment after
     * .../AdminService.svc/Refresh.
     */
    private String buildRefreshUrl(String refreshToken){

        Uri.Builder builder =  new Uri.Builder()
                .scheme(context.getString(R.string.http))
                .encodedAuthority(context.getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("AdminService.svc")
                .appendPath("Refresh")
                .appendPath(refreshToken);
        return builder.build().toString();
    }

    public void refreshIfExpired(final TokenCallback  tokenCallback) {

        // A missing token gives "", which fails decoding and so leads to the refresh path.
        token = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(context.getString(R.string.token), "");
        urlRefreshToken = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(context.getString(R.string.refresh_token), "");

        try{
            tokenJson = JwtDecoder.decodeJwtPayload(token);
            JSONObject obj = new JSONObject(tokenJson);
            // getString also accepts a numeric exp and returns its text form.
            expTokenTime = obj.getString("exp");

            Calendar c = Calendar.getInstance();
            // Formatting now to second precision and parsing it back drops milliseconds from the
            // current time.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
            String formattedDate = sdf.format(c.getTime());
            currentDate = sdf.parse(formattedDate);

            // exp is in seconds since the epoch; for example, exp "90" becomes 90000 ms.
            long timeinmillisec = Long.parseLong(expTokenTime)*(1000);
            expiryDate = new Date(timeinmillisec);

            Log.d("tokenJsonEXdate",""+expiryDate);
            Log.d("tokenJsonCurrentdate",""+currentDate);
            Log.d("tokenJson",tokenJson);
        }catch (Exception e){
            Toast.makeText(context, ""+e, Toast.LENGTH_SHORT).show();
        }
        // A refresh happens when expiry is unknown or when now is equal to or later than expiry.
        // expiryDate is a field, so a value from an earlier call on the same instance can still be
        // present if this call's parsing failed.
        if (expiryDate != null && currentDate.compareTo(expiryDate) < 0)
            tokenCallback .onSuccess("Successful");
        else {
            // A new request queue is created for each refresh.
            RequestQueue queue = Volley.newRequestQueue(context);
            urlRefreshToken = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(context.getString(R.string.refresh_token), "");
            String url = buildRefreshUrl(urlRefreshToken);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                JSONObject obj = new JSONObject(response);
                                token = obj.getString("jwt");
                                refreshToken = obj.getString("refreshToken");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // On malformed JSON, token is cleared so the code below reports
                                // onError instead of keeping the expired value.
                                token = null;
                            }
                            if (token == null) {
                                Toast.makeText(context,"There is some Server issue please login again.. ", Toast.LENGTH_SHORT).show();
                            } else {
                                // Any double quotes in the returned jwt are stripped before it is
                                // stored.
                                token = token.replace("\"", "");
                                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString(context.getString(R.string.token), token).commit();
                                context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit().putString(context.getString(R.string.refresh_token), refreshToken).commit();
                            }

                            if (token != null && !token.equals(""))
                                tokenCallback.onSuccess("Successful");
                            else
                                tokenCallback.onError("Error");

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Any network or HTTP failure reports onError, and the stored tokens are left
                    // unchanged.
                    tokenCallback.onError("Error");
                }
            });
            queue.add(stringRequest);
        }
    }

    /**
     * Receives the outcome of refreshIfExpired, from either the immediate check or the refresh
     * response.
     */
    public interface TokenCallback{

        void onSuccess(String token);
        void onError(String message);
    }

}
