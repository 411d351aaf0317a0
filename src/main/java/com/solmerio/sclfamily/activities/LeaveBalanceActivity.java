/*
 * Fetches and lists one employee's leave balances for one year. onCreate sets up the views and the
 * toolbar, then passes the year to loadLeaveBalance. loadLeaveBalance checks connectivity and
 * builds the service URL from the stored employee id and the year. It then asks TokenRefresher to
 * refresh the token if it has expired, and it reads the token and queues a GET request only in
 * that success callback. Gson parses the reply, and the result picks one of four panels to show:
 * the list, a loading view, an empty view, or an error view with a message. The activity is its
 * own LeaveApplicationListener and hands itself to the adapter, but its callback does nothing.
 */
package com.solmerio.sclfamily.activities;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.adapter.LeaveBalanceAdapter;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.fragment.LeaveYearsFragment;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveBalanceResponse;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LeaveBalanceActivity extends AppCompatActivity implements LeaveApplicationListener {
    RecyclerView recyclerView;
    ImageView errorIcon;
    /**
     * Points at this activity. It is set in onCreate and handed to each LeaveBalanceAdapter so
     * that list taps reach onLeaveApplication.
     */
    LeaveApplicationListener listener;
    private LinearLayout emptyView,loadingView, errorView;
    private TextView errorMessage;
    /**
     * State shared between loadLeaveBalance and its anonymous callbacks. url is set before the
     * token refresh starts and is read when the request is built. token is read inside the refresh
     * callback and read again later by getHeaders.
     */
    String token, url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_balance);
        emptyView = findViewById(R.id.empty_view);
        errorView = findViewById(R.id.error_view);
        errorIcon = findViewById(R.id.error_icon);
        loadingView = findViewById(R.id.loading_view);
        errorMessage = findViewById(R.id.error_message);
        recyclerView = findViewById(R.id.leave_balance_recycler);
        listener = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Leave Balance Details");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The year picked in the leave hub, else the device calendar's, as a plain decimal string.
        String currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // Only the presence of the key is tested. Once the key is present, its value is passed on
        // as given and the calendar year is not used.
        loadLeaveBalance(getIntent().hasExtra("ClickedYearInBalanceLeave") ? getIntent().getStringExtra("ClickedYearInBalanceLeave") : currentYear);
    }
    private String buildLeaveUrl(String empId, String year){
        Uri.Builder builder = new Uri.Builder();
        String url = builder.scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc")
                .appendPath(empId)
                .appendPath(year)
                .build().toString();
        return url;
    }
    /**
     * Shows only the loading panel first. The refresh and request callbacks later replace it with
     * the list, empty or error panel.
     */
    private void loadLeaveBalance(final String currentYear){
        // With no network, nothing is sent and the error panel shows a no-internet message.
        if (LeaveYearsFragment.isNetworkAvailable(this)){

            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // The queue is obtained before the asynchronous token refresh and is held in a final
            // local, so the nested success callback can add the request to it.
            final RequestQueue queue = RequestQueueProvider.getRequestQueue(LeaveBalanceActivity.this);
            // creating URL
            SharedPreferences sharedPrefs = getSharedPreferences(
                    getString(R.string.preference_file_key), MODE_PRIVATE);
            // A missing employee id falls back to the empty string.
            String empId = sharedPrefs.getString(getString(R.string.emp_id),
                    "");
            // Stored in the field so that the anonymous request built later inside the callback
            // can read it.
            url = buildLeaveUrl(empId,currentYear);

            // The request is built only inside onSuccess, so it carries the token as stored after
            // any refresh. The result string is ignored, and the token is read again from
            // preferences.
            new TokenRefresher(LeaveBalanceActivity.this).refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String result) {
                    SharedPreferences sharedPrefs = getSharedPreferences(
                            getString(R.string.preference_file_key), MODE_PRIVATE);
                    token = sharedPrefs.getString(getString(R.string.token), "");
                    // An empty stored token means no request is sent, and the error panel shows
                    // "Server not reachable".
                    if (!(token.equals(""))){
                        JsonObjectRequest balanceRequest = new JsonObjectRequest(Request.Method.GET, url,
                                null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Gson gson = new Gson();
                                // Gson maps the string form of the JSON object onto
                                // LeaveBalanceResponse. Only a message equal to "Success",
                                // ignoring case, counts as success. Any other message, including
                                // null, goes to the error panel.
                                LeaveBalanceResponse leaveYearData = gson.fromJson(response.toString(),
                                        LeaveBalanceResponse.class);
                                if ((leaveYearData.getMessage() != null) &&
                                        leaveYearData.getMessage().equalsIgnoreCase("Success")){
                                    // A list with no entries shows the empty panel instead of an
                                    // empty RecyclerView.
                                    if (leaveYearData.getLeaveBalanceData().size() <= 0 ){
                                        recyclerView.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);
                                    } else {
                                        recyclerView.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);
                                        // A new adapter is set on each load, with this activity as
                                        // the tap listener.
                                        recyclerView.setAdapter(new LeaveBalanceAdapter(
                                                leaveYearData.getLeaveBalanceData(), listener));
                                    }
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    // The server's own message becomes the error text. A null here
                                    // shows as empty text in the TextView.
                                    errorMessage.setText(leaveYearData.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // When Volley passes no error object, only the text changes and
                                // every panel keeps its current visibility.
                                if(error == null) {
                                    errorMessage.setText("Server under maintenance please try again.");
                                } else {
                                    errorView.setVisibility(View.VISIBLE);
                                    // If the error has no message, a fixed maintenance text is
                                    // shown instead. Both branches hide the list, loading and
                                    // empty panels.
                                    if(error.getMessage() != null){

                                        errorMessage.setText(error.getMessage());
                                        recyclerView.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                    } else {
                                        errorMessage.setText("Server under maintenance please try again.");
                                        recyclerView.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                    }
                                }

                            }


                        }) {

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();
                                headers.put("packet", token);
                                headers.put("Content-Type", "application/json");
                                return headers;
                            }
                        };
                        // adding request to the queue for network call
                        queue.add(balanceRequest);
                    } else{//Token is empty
                        recyclerView.setVisibility(View.GONE);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        errorMessage.setText("Server not reachable");
                    }
                }

                @Override
                public void onError(String error) {
                    recyclerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorMessage.setText("Server not reachable");
                }
            });
        } else {
            //No Internet
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorMessage.setText("No Internet...");
        }
    }

    /**
     * Required by LeaveApplicationListener. Taps from the balance list arrive here and are
     * ignored.
     */
    @Override
    public void onLeaveApplication(LeaveApplicationDatum data) {

    }
}
