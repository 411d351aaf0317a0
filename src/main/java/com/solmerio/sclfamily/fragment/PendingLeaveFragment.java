/*
 * Fetches and displays one year of pending leave for the employee id held in shared preferences.
 * onCreateView binds the views and fixes clickedYear, and all four reload triggers pass that year.
 * loadLeaves checks connectivity, switches to the loading view, builds the URL and lets
 * TokenRefresher refresh the token. Only then does it queue a Volley GET whose JSON Gson maps onto
 * a LeaveResponse, and that response or the failure picks the list, empty or error view. A tapped
 * row comes back through LeaveApplicationListener to onLeaveApplication, which opens
 * LeaveDetailsActivity. loadLeaves touches the views, so it must not run before onCreateView.
 */
package com.solmerio.sclfamily.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.android.volley.DefaultRetryPolicy;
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
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveResponse;
import com.solmerio.sclfamily.session.SessionState;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the employee's own leave requests with status "P" for one year. A reload comes from a
 * pull, the retry button, onStart and onResume. Each load ends in exactly one of four states:
 * loading, list, empty or error.
 */
public class PendingLeaveFragment extends Fragment implements LeaveApplicationListener {
    // TODO: Customize parameter argument names
    private static final String ARG_COLUMN_COUNT = "column-count";
    // TODO: Customize parameters
    private int columnCount = 1;

    public RecyclerView leaveList;
    /**
     * Set to this fragment in onCreate and handed to each new LeaveDataAdapter as its row-click
     * callback.
     */
    LeaveApplicationListener listener;
    /**
     * Replaced by a new adapter on every non-empty response; the previous adapter is dropped.
     */
    LeaveDataAdapter adapter;
    private Context appContext;
    private ProgressDialog progressDialog = null;
    String token;
    private TextView errorMessage;

    private LinearLayout emptyView;
    private LinearLayout errorView;
    private LinearLayout loadingView;
    List<LeaveApplicationDatum> leaveData = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;
    String url;
    ImageView errorIcon;

    /**
     * The year used by every reload in this class. It is chosen once in onCreateView, so a later
     * change to the filter year reaches this fragment only when its view is created again.
     */
    String clickedYear="";
    String clickedYearFromFilter;
    /**
     * The device calendar year at view creation, used when no filter year is set.
     */
    int currentYear;

    private String buildUrl(String empId,String year) {

        return new android.net.Uri.Builder()
                .scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc")
                .appendPath(empId)
                .appendPath("self")
                .appendPath(year)
                .appendPath("P")
                .build()
                .toString();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public PendingLeaveFragment() {
    }

    // TODO: Customize parameter initialization
    @SuppressWarnings("unused")
    public static PendingLeaveFragment newInstance(int columnCount) {
        // The column count goes into the argument Bundle under ARG_COLUMN_COUNT, and onCreate
        // reads it back. columnCount stays 1 when there are no arguments.
        PendingLeaveFragment fragment = new PendingLeaveFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_pending, container, false);
        leaveList = (RecyclerView) view.findViewById(R.id.leave_pending_list);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        errorIcon = view.findViewById(R.id.error_icon);
        loadingView = view.findViewById(R.id.loading_view);
        errorMessage = view.findViewById(R.id.error_message);

        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // A filter year stored in SessionState wins. With none set, the current calendar year is
        // used, converted to a string.
        if (SessionState.selectedYearFromFilter == null)
            clickedYear = String.valueOf(currentYear);
        else clickedYear = SessionState.selectedYearFromFilter;
        view.findViewById(R.id.retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // loadLeaves declares the checked java.text.ParseException, so every
                        // caller must catch it; here it is only printed.
                        try {
                            loadLeaves(clickedYear);
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // The refresh spinner cycles through these four system colors.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);


        // A pull reloads the same clickedYear. The response, error and offline paths of loadLeaves
        // each call setRefreshing(false) to stop the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadLeaves(clickedYear);
                } catch (java.text.ParseException e) {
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
        appContext = getActivity().getApplicationContext();
        // The fragment passes itself to the adapter through this field, so row taps arrive at
        // onLeaveApplication below.
        listener = this;
    }

    @Override
    public void onLeaveApplication(LeaveApplicationDatum leaves) {
        // The tapped datum travels to the detail screen as the "leave_details" extra. putExtra
        // accepts it only as a Parcelable or Serializable, so LeaveApplicationDatum must be one of
        // those.
        Intent leaveApplicationDetails = new Intent(getActivity(),LeaveDetailsActivity.class);
        leaveApplicationDetails.putExtra("leave_details", leaves);
        startActivity(leaveApplicationDetails);
    }

    /**
     * Public and takes the year as an argument, though every caller in this class passes
     * clickedYear. The token refresh and the request are asynchronous, so this method returns
     * while the loading view is still showing.
     */
    public void loadLeaves(String year) throws java.text.ParseException {
        // When offline, the token step and the request are skipped and the error view is shown
        // with the non_internet icon and "No Internet...".
        if(LeaveYearsFragment.isNetworkAvailable(getActivity())) {
            // Loading state. The swipe layout is hidden too, so the pull gesture is unavailable
            // until a result arrives.
            swipeRefreshLayout.setVisibility(View.GONE);
            leaveList.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // One Volley queue is shared through RequestQueueProvider rather than created per
            // load.
            RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());

            SharedPreferences prefH = getActivity().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // A missing id defaults to the empty string, which still goes into the URL.
            String employeeId = prefH.getString(getString(R.string.emp_id), "");

            // Kept in a field because the token callback reads url when it runs, not when this
            // line runs. If two loads overlap, both requests use the URL set by the latest call.
            url = buildUrl(employeeId, year);

            TokenRefresher tokenRefresher = new TokenRefresher(getActivity());
            tokenRefresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String accessToken) {
                    // The token is re-read from preferences here rather than taken from
                    // accessToken. An empty stored token shows the same error as a failed refresh.
                    // Once the fragment has left its activity, nothing is loaded.
                    if (!isAdded()) return;
                    SharedPreferences prefH = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    // Stored in the token field, which getHeaders reads when Volley sends the
                    // request.
                    token = prefH.getString(getString(R.string.token), "");
                    if (!token.equals("")) {
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Gson gson = new Gson();
                                // The JSONObject is turned back into text so that Gson can map it
                                // onto LeaveResponse.
                                LeaveResponse leaveResponse = gson.fromJson(jsonObject.toString(), LeaveResponse.class);

                                // Only a message equal to "Success", ignoring case, counts as
                                // success. A null message or any other text goes to the error
                                // branch, which shows that message.
                                if (leaveResponse.getMessage() != null && leaveResponse.getMessage().equalsIgnoreCase("Success")) {

                                    if (leaveResponse.getLeaveApplicationData().size() > 0) {
                                        loadingView.setVisibility(View.GONE);

                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        leaveList.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);

                                        // The adapter takes the response's list directly and this
                                        // fragment as its listener.
                                        adapter = new LeaveDataAdapter(leaveResponse.getLeaveApplicationData(), listener);
                                        leaveList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        leaveList.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);

                                        // The empty state keeps the swipe layout visible so the
                                        // user can pull again. The error states hide it, so no
                                        // pull is possible there.
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);
                                    }
                                } else {
                                    leaveList.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    // This branch sets no icon, so the error icon stays as the
                                    // layout or an earlier failure left it.
                                    errorMessage.setText(leaveResponse.getMessage());
                                }
                                // Reached after all three response outcomes, so any pull spinner
                                // stops.
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // Volley may deliver after the fragment has left its activity,
                                // when getActivity() returns null, so the handler stops first.
                                if (!isAdded()) return;
                                leaveList.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.error_icon));
                                // A VolleyError without a message falls back to the maintenance
                                // text.
                                if(volleyError.getMessage()==null) {
                                    errorMessage.setText("Server under maintenance please try again.");
                                } else errorMessage.setText(volleyError.getMessage());

                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                // The token goes in a custom "packet" header. A Content-Type is
                                // sent even though this GET has no body.
                                headers.put("packet", token);

                                headers.put("Content-Type", "application/json");
                                return headers;
                            }

                        };

                        // 60 * 1000 = 60000 ms timeout, 0 retries and a backoff multiplier of 0.
                        // The request is therefore tried once and may wait up to one minute.
                        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0,
                                0.f));
                        queue.add(jsObjRequest);
                    } else {
                        // An empty stored token reuses onError, so it looks exactly like a failed
                        // refresh.
                        onError("Server not reachable");
                    }
                }

                @Override
                public void onError(String error) {
                    // The error argument is not displayed; the text is fixed at "Server not
                    // reachable".
                    if (!isAdded()) return;
                    leaveList.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    // The non_internet icon marks refresh failures and the offline case, while
                    // HTTP failures use error_icon.
                    errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.non_internet));
                    errorMessage.setText("Server not reachable");
                }
            });
        }else {
            // Offline result, reached without any network call.
            leaveList.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.non_internet));
            errorMessage.setText("No Internet...");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Reloads the current clickedYear every time onStart runs.
            loadLeaves(clickedYear);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume reloads too, so when both onStart and onResume run, two requests are queued.
            loadLeaves(clickedYear);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the self-reference set in onCreate. An adapter built after this receives null.
        listener = null;
    }

}
