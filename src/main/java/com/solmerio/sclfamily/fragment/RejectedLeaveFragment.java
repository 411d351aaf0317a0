/*
 * Fetches and displays one year of rejected leave, the "R" status segment, for the employee id in
 * shared preferences. The year is fixed in onCreateView. loadLeaves then checks connectivity,
 * shows the loading view, builds the URL and waits for TokenRefresher. It then queues a Volley GET
 * whose body Gson maps to a LeaveResponse that chooses between the list, empty and error views.
 * Row taps come back through LeaveApplicationListener to onLeaveApplication, which opens
 * LeaveDetailsActivity. Unlike PendingLeaveFragment, loadLeaves here is private and the request
 * keeps Volley's default retry policy.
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
 * Lists the employee's own leave requests with status "R" for one year. A reload comes from a
 * pull, the retry button, onStart and onResume. Each load ends in one of four states:
 * loading, list, empty or error.
 */
public class RejectedLeaveFragment extends Fragment implements LeaveApplicationListener {
    // TODO: Customize parameter argument names
    private static final String ARG_COLUMN_COUNT = "column-count";
    // TODO: Customize parameters
    private int columnCount = 1;

    public RecyclerView leaveList;
    /**
     * Set to this fragment in onCreate and passed to each adapter as the row-click callback. No
     * onDestroy in this class clears it.
     */
    LeaveApplicationListener listener;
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
     * The year every reload in this class uses. It is chosen once when the view is created, so a
     * later filter change is seen only after the view is rebuilt.
     */
    String clickedYear="";
    String clickedYearFromFilter;
    private String buildUrl(String empId,String year) {

        return new android.net.Uri.Builder()
                .scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc")
                .appendPath(empId)
                .appendPath("self")
                .appendPath(year)
                .appendPath("R")
                .build()
                .toString();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RejectedLeaveFragment() {
    }

    // TODO: Customize parameter initialization
    @SuppressWarnings("unused")
    public static RejectedLeaveFragment newInstance(int columnCount) {
        // The column count is stored under ARG_COLUMN_COUNT and read back in onCreate. Without
        // arguments, columnCount keeps its default of 1.
        RejectedLeaveFragment fragment = new RejectedLeaveFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_rejected, container, false);
        leaveList = view.findViewById(R.id.leave_rejected_list);
        emptyView = view.findViewById(R.id.empty_view);
        errorView = view.findViewById(R.id.error_view);
        errorIcon = view.findViewById(R.id.error_icon);
        loadingView = view.findViewById(R.id.loading_view);
        errorMessage = view.findViewById(R.id.error_message);


        // Local here, read from the device calendar each time the view is created.
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // A filter year in SessionState takes priority; otherwise the current calendar year is
        // used as text.
        if (SessionState.selectedYearFromFilter == null)
            clickedYear = String.valueOf(currentYear);
        else clickedYear = SessionState.selectedYearFromFilter;

        view.findViewById(R.id.retry).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // loadLeaves declares the checked java.text.ParseException, so this
                        // handler must catch it; it only prints it.
                        try {
                            loadLeaves(clickedYear);
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });


        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        // Four system colors for the refresh spinner.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);


        // A pull reloads clickedYear. The response, error and offline paths of loadLeaves stop the
        // spinner with setRefreshing(false).
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                try {
                    loadLeaves(clickedYear);
                } catch (android.net.ParseException e) {
                    e.printStackTrace();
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
        // Lets the adapter call back into onLeaveApplication when a row is tapped.
        listener = this;
    }

    @Override
    public void onLeaveApplication(LeaveApplicationDatum leaves) {
        // The datum is sent as the "leave_details" extra. putExtra takes it only as a Parcelable
        // or Serializable, so LeaveApplicationDatum must be one of those.
        Intent leaveApplicationDetails = new Intent(getActivity(),LeaveDetailsActivity.class);
        leaveApplicationDetails.putExtra("leave_details", leaves);
        startActivity(leaveApplicationDetails);
    }

    /**
     * year is used only to build the URL, before the asynchronous token and request steps. The
     * method returns while the loading view is still up.
     */
    private void loadLeaves(final String year) throws java.text.ParseException {
        // When offline, no token refresh or request happens and the error view is shown with "No
        // Internet...".
        if(LeaveYearsFragment.isNetworkAvailable(getActivity())) {
            // Loading state. The swipe layout is hidden as well, so no pull can begin until a
            // result comes back.
            leaveList.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // The Volley queue comes from RequestQueueProvider instead of being created per load.
            RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());

            SharedPreferences prefH = getActivity().getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // Falls back to the empty string when no id is stored, and that string still becomes a
            // URL segment.
            String employeeId = prefH.getString(getString(R.string.emp_id), "");

            // A field, not a captured local. The callback reads it when it runs, so overlapping
            // loads both send the URL set by the latest call.
            url = buildUrl(employeeId, year);

            TokenRefresher tokenRefresher = new TokenRefresher(getActivity());
            tokenRefresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String accessToken) {
                    // Once the fragment has left its activity, nothing is loaded.
                    if (!isAdded()) return;
                    SharedPreferences prefH = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    // The token comes from preferences, not from accessToken. When it is empty,
                    // the same error as a failed refresh is shown.
                    token = prefH.getString(getString(R.string.token), "");
                    if (!token.equals("")) {
                        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                Gson gson = new Gson();
                                // The JSONObject is serialized to text and mapped by Gson onto
                                // LeaveResponse.
                                LeaveResponse leaveResponse = gson.fromJson(jsonObject.toString(), LeaveResponse.class);
                                // Success means a message equal to "Success", ignoring case. A
                                // null or different message leads to the error branch, which shows
                                // that message.
                                if (leaveResponse.getMessage() != null && leaveResponse.getMessage().equalsIgnoreCase("Success")) {

                                    if (leaveResponse.getLeaveApplicationData().size() > 0) {

                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);

                                        leaveList.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);

                                        leaveData.add(0, new LeaveApplicationDatum());
                                        // The adapter is local to this callback and is built
                                        // straight from the response's list.
                                        LeaveDataAdapter adapter = new LeaveDataAdapter(leaveResponse.getLeaveApplicationData(), listener);
                                        leaveList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        leaveList.setVisibility(View.GONE);
                                        // The empty state leaves the swipe layout visible so the
                                        // user can pull again. The error states hide it.
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);

                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);
                                    }
                                } else {
                                    leaveList.setVisibility(View.GONE);
                                    swipeRefreshLayout.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    // No icon is set in this branch, so the error icon keeps
                                    // whatever the layout or an earlier failure set.
                                    errorMessage.setText(leaveResponse.getMessage());
                                }
                                // Runs after every response outcome to stop a pull spinner.
                                swipeRefreshLayout.setRefreshing(false);
                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // After the fragment leaves its activity, getActivity() is null,
                                // so a late Volley error is ignored.
                                if (!isAdded()) return;
                                leaveList.setVisibility(View.GONE);
                                swipeRefreshLayout.setVisibility(View.GONE);
                                swipeRefreshLayout.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.error_icon));
                                // When the VolleyError has no message, the maintenance text is
                                // shown instead.
                                if(volleyError.getMessage()==null) {

                                    errorMessage.setText("Server under maintenance please try again.");
                                } else errorMessage.setText(volleyError.getMessage());

                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<String, String>();
                                // The token read in onSuccess is sent in the custom "packet"
                                // header, together with a JSON Content-Type.
                                headers.put("packet", token);
                                headers.put("Content-Type", "application/json");
                                return headers;
                            }

                        };
                        // No retry policy is set, so Volley's DefaultRetryPolicy applies.
                        queue.add(jsObjRequest);
                    } else {
                        // An empty stored token takes the same path as a failed refresh; onError
                        // ignores the string passed in and shows its own fixed text.
                        onError("Server not reachable");
                    }
                }

                @Override
                public void onError(String error) {
                    if (!isAdded()) return;
                    leaveList.setVisibility(View.GONE);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    // The non_internet icon is used for refresh failures and for being offline,
                    // while HTTP errors use error_icon.
                    errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.non_internet));
                    errorMessage.setText("Server not reachable");
                }
            });
        }else {
            // Offline result, shown without any network call.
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
            // Reloads clickedYear whenever onStart runs.
            loadLeaves(clickedYear);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume reloads as well, so running both onStart and onResume queues two requests.
            loadLeaves(clickedYear);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
    }

}
