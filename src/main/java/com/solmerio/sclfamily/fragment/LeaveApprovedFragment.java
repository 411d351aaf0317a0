/*
 * Lists the leave applications of the employee whose id is stored in preferences for one year,
 * requesting the "A" state from a remote leave service and parsing the reply with Gson into
 * LeaveResponse. onCreateView fixes the year from SessionState.selectedYearFromFilter or the
 * current calendar year. loadLeaves runs for that year from onStart, onResume, the retry button
 * and swipe-to-refresh. Each load checks connectivity, builds the URL, lets TokenRefresher run,
 * then sends a Volley GET with the stored token in a "packet" header. A tapped row reaches
 * onLeaveApplication through the listener field and opens LeaveDetailsActivity with that entry.
 */
package com.solmerio.sclfamily.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solmerio.sclfamily.activities.LeaveDetailsActivity;
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.adapter.LeaveDataAdapter;
import com.solmerio.sclfamily.session.SessionState;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveResponse;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 */
public class LeaveApprovedFragment extends Fragment implements LeaveApplicationListener {

    /**
     * Bundle key written by newInstance and read in onCreate.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int columnCount = 1;
    public RecyclerView recyclerView;
    ImageView errorIcon;
    private LinearLayout emptyView, errorView, loadingView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Context context;
    private TextView errorMessage;
    /**
     * Set to this fragment in onCreate and handed to each LeaveDataAdapter, which reports row taps
     * through it.
     */
    LeaveApplicationListener listener;
    private ProgressDialog progressDialog = null;
    List<LeaveApplicationDatum> leaveList = new ArrayList<LeaveApplicationDatum>();
    String url;
    String clickedYearFromFilter;
    /**
     * Chosen once in onCreateView and used by every reload, so a later change to the session
     * filter takes effect only when the view is rebuilt.
     */
    String clickedYear = "";
    /**
     * Captured in onSuccess and read by getHeaders when Volley sends the request.
     */
    String token;

    /**
     * Builds <host>/eSCLatorServices/LeaveService.svc/<empId>/self/<year>/A from the scheme and
     * host string resources. appendPath percent-encodes each value, so an id containing a slash
     * stays a single segment; the host is inserted unencoded.
     */
    private String buildLeaveUrl(String empId, String year) {
        String leaveUrl = new Uri.Builder().scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc")
                .appendPath(empId)
                .appendPath("self")
                .appendPath(year)
                .appendPath("A")
                .build()
                .toString();
        return leaveUrl;
    }

    /**
     * Shows the loading view, then leaves the request to TokenRefresher's callbacks, which switch
     * to the list, empty or error view. Nothing is cleared here, because each response builds its
     * adapter from the response's own list.
     */
    private void loadLeaves(final String year) throws ParseException {

        // Connectivity is checked with LeaveYearsFragment's static helper. When it reports
        // offline, the else branch shows the no-internet error and sends no request.
        if (LeaveYearsFragment.isNetworkAvailable(getActivity())) {
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());

            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // The employee id is read on every load, so a changed stored id is picked up on the
            // next refresh. A missing id becomes an empty string in the URL.
            String username = prefs.getString(getString(R.string.emp_id), "");
            url = buildLeaveUrl(username, year);
            TokenRefresher tokenRefresher=new TokenRefresher(getActivity());
            tokenRefresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String newToken) {
                    // Once the fragment has left its activity, nothing is loaded. An empty stored
                    // token shows the same error as a failed refresh.
                    if (!isAdded()) return;
                    SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    token = prefs.getString(getString(R.string.token), "");
                    if (!token.equals("")) {
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                                url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Gson gson = new Gson();
                                // Gson maps the JSON text produced by response.toString() onto the
                                // LeaveResponse fields.
                                LeaveResponse leaveResponse = gson.fromJson(response.toString(), LeaveResponse.class);

                                // Only a non-null message equal to "Success", ignoring case,
                                // counts as success. Any other reply shows the error view, and
                                // when the message is null, errorMessage keeps the text it held
                                // before.
                                if (leaveResponse.getMessage() != null && leaveResponse.getMessage().equalsIgnoreCase("Success")) {
                                    // With no entries, the swipe layout stays visible alongside
                                    // the empty view, while the error paths hide it.
                                    if (leaveResponse.getLeaveApplicationData().size() <= 0) {
                                        recyclerView.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);
                                    } else {

                                        recyclerView.setVisibility(View.VISIBLE);
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);
                                        leaveList.add(0,new LeaveApplicationDatum());
                                        // Rows come from the response list. Clicks go to the
                                        // listener set in onCreate, which is this fragment, and
                                        // so reach onLeaveApplication.
                                        LeaveDataAdapter adapter = new LeaveDataAdapter(leaveResponse.getLeaveApplicationData(), listener);
                                        adapter.notifyItemInserted(0);
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    recyclerView.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    if (leaveResponse.getMessage() != null)
                                        errorMessage.setText(leaveResponse.getMessage());
                                }
                                // Ends the refresh spinner after any parsed reply, whether it was
                                // a success or not.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Once the fragment is detached, getContext below would return
                                // null, so no view work is done.
                                if (!isAdded()) return;
                                recyclerView.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                errorIcon.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.error_icon));
                                // A Volley error without a message shows a fixed maintenance text.
                                if (error.getMessage() == null) {
                                    errorMessage.setText("Server under maintenance please try again.");
                                } else {
                                    errorMessage.setText(error.getMessage());
                                }
                            }
                        }) {
                            // Both headers are sent on every request; the token is the one
                            // captured in onSuccess.
                            @Override
                            public Map<String, String> getHeaders() {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("packet", token);
                                params.put("Content-Type", "application/json");
                                return params;
                            }
                        };
                        queue.add(jsonObjectRequest);
                    } else {
                        // An empty stored token takes the same path as a failed refresh.
                        onError("Server not reachable");
                    }
                }

                @Override
                public void onError(String error) {
                    // The error argument is not shown; the text is always "Server not reachable",
                    // with the no-internet icon.
                    if (!isAdded()) return;
                    recyclerView.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.non_internet));
                    errorMessage.setText("Server not reachable");
                }
            });
        }
        else {
            // Offline: ends any refresh spinner and shows the error view.
            recyclerView.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.non_internet));
            errorMessage.setText("No Internet...");
        }
    }

    /**
     * Stores columnCount in the arguments, and onCreate copies it back into the field.
     */
    public static LeaveApprovedFragment newInstance(int columnCount) {
        LeaveApprovedFragment fragment = new LeaveApprovedFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view itself.
        View view = inflater.inflate(R.layout.fragment_leave_approved, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.leave_approved_list);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        errorView = (LinearLayout) view.findViewById(R.id.error_view);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        errorMessage = (TextView) view.findViewById(R.id.error_message);

        // A null session filter means no year was chosen, so the current calendar year is used,
        // turned into its decimal string for the URL.
        Calendar time = Calendar.getInstance();
        int year = time.get(Calendar.YEAR);
        if (SessionState.selectedYearFromFilter == null) {
            clickedYear = String.valueOf(year);
        } else {
            clickedYear = SessionState.selectedYearFromFilter;
        }

        // Retry reloads the same clickedYear.
        View retryButton = view.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadLeaves(clickedYear);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // No load starts in this method; the first one comes from onStart, after this view exists.
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadLeaves(clickedYear);
                } catch (android.net.ParseException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        // Holds the application context rather than the activity.
        context = getActivity().getApplicationContext();
        listener = this;
    }

    @Override
    public void onLeaveApplication(LeaveApplicationDatum leaveDatum) {
        // The entry goes in as an extra under "leave_details", so LeaveDetailsActivity must read
        // it back under that key. putExtra compiles only because LeaveApplicationDatum is
        // Parcelable or Serializable.
        Intent intent = new Intent(getActivity(), LeaveDetailsActivity.class);
        intent.putExtra("leave_details", leaveDatum);
        startActivity(intent);
    }

    /**
     * This override and onResume both call the superclass first and then reload. loadLeaves
     * touches the view fields, so onCreateView must already have assigned them.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            // onStart and onResume both run when the fragment comes to the front, so each start
            // issues two loads, and whichever reply arrives last sets the adapter.
            loadLeaves(clickedYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Coming back from another screen, such as LeaveDetailsActivity, reloads here as well.
            loadLeaves(clickedYear);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
