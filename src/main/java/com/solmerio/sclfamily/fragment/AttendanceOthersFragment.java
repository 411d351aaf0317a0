/*
 * Fetches and lists other employees' attendance records from a remote attendance service, for one
 * state picked by an int in the fragment arguments. newInstance writes the selector, onCreate
 * reads it into columnCount, and onCreateView binds the views, sets an initial adapter and calls
 * loadAttendance; the retry button and swipe-to-refresh also call loadAttendance. loadAttendance
 * checks connectivity, builds the URL and lets TokenRefresher run. It then reads the stored token
 * and sends a Volley GET that carries the token in a "packet" header. The response fills
 * attendanceList and swaps in a new adapter, and the loading, empty, error and list views are
 * switched to show the outcome.
 */
package com.solmerio.sclfamily.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.adapter.OthersAttendanceAdapter;
import com.solmerio.sclfamily.model.AttendanceDetail;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceOthersFragment extends Fragment {

    /**
     * Bundle key written by newInstance and read back into columnCount by onCreate.
     */
    private static final String ADO_TYPE = "column-count";

    /**
     * Selects which state is requested: 1, 2 or 3 picks the final URL segment in
     * buildAttendanceUrl. It stays 1 when the fragment has no arguments.
     */
    private int columnCount = 1;
    /**
     * Replaced by a new adapter on every non-empty response. The one created in onCreateView only
     * shows the list until the first response arrives.
     */
    OthersAttendanceAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyView, errorView, loadingView;
    /**
     * One list shared by every adapter this fragment creates. It is cleared at the start of each
     * online load and appended to in onResponse, so a single load starts from an empty list.
     */
    private List<AttendanceDetail> attendanceList = new ArrayList<AttendanceDetail>();
    /**
     * Written in onSuccess from shared preferences and read later by getHeaders when Volley sends
     * the request, so it is set before queue.add runs.
     */
    private String token;
    private String refreshToken = null;
    private String urlRefreshToken = null;
    ImageView errorIcon;
    private String url;
    String responseMessage;
    private TextView errorMessage;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Builds the request URL from two string resources, the scheme and the host, plus fixed path
     * segments; columnCount picks the last segment. For columnCount 2 the path is
     * eSCLatorServices/AttendanceService.svc/List/others/A. encodedAuthority inserts the host text
     * as given, without percent-encoding.
     */
    private String buildAttendanceUrl() {
        String attendanceUrl = null;

        // columnCount selects the attendance state: 1 = P, 2 = A, 3 = R
        switch (columnCount)
        {
            // The three cases differ only in the final path segment: P, A or R.
            case 1: attendanceUrl = new Uri.Builder().scheme(getString(R.string.http))
                    .encodedAuthority(getString(R.string.esclator_url))
                    .appendPath("eSCLatorServices")
                    .appendPath("AttendanceService.svc")
                    .appendPath("List")
                    .appendPath("others")
                    .appendPath("P")
                    .build()
                    .toString();
                break;
            case 2: attendanceUrl = new Uri.Builder().scheme(getString(R.string.http))
                    .encodedAuthority(getString(R.string.esclator_url))
                    .appendPath("eSCLatorServices")
                    .appendPath("AttendanceService.svc")
                    .appendPath("List")
                    .appendPath("others")
                    .appendPath("A")
                    .build()
                    .toString();
                break;
            case 3: attendanceUrl = new Uri.Builder().scheme(getString(R.string.http))
                    .encodedAuthority(getString(R.string.esclator_url))
                    .appendPath("eSCLatorServices")
                    .appendPath("AttendanceService.svc")
                    .appendPath("List")
                    .appendPath("others")
                    .appendPath("R")
                    .build()
                    .toString();
                break;
        }
        // Null for any columnCount other than 1, 2 or 3.
        return attendanceUrl;
    }
    /**
     * Shows the loading view, then hands the rest to TokenRefresher; every result arrives later on
     * callbacks that switch the views. Callers catch the two declared checked exceptions and only
     * print their stack traces.
     */
    private void loadAttendance() throws UnsupportedEncodingException, ParseException {

        // Offline, no request is made and attendanceList keeps its previous contents; the else
        // branch shows the no-internet icon and text.
        if (isNetworkAvailable(getActivity())) {
            // Clearing first keeps a new response from being appended to the rows of the previous
            // one. The adapter set in onCreateView holds this same list, so it sees the clear.
            attendanceList.clear();
            // Only the loading view stays visible while the token step and the request are
            // pending.
            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());
            // Stored in a field because the request is created later, inside the callback.
            this.url = buildAttendanceUrl();

            // The request is built only in onSuccess; onError shows the error view instead.
            TokenRefresher tokenRefresher=new TokenRefresher(getActivity());
            tokenRefresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String newToken) {
                    // The token is read from preferences rather than from newToken. When it is
                    // empty, the error view says so. Once the fragment has left its activity,
                    // nothing is loaded.
                    if (!isAdded()) return;
                    SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    token = prefs.getString(getString(R.string.token), "");
                    if (!token.equals("")) {
                        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                                url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    // The response must hold an "attendanceObject" array. Every
                                    // field is read with getString, so a missing key throws
                                    // JSONException. The view switch below is then skipped and
                                    // the error view shows the exception's message.
                                    JSONArray attendanceObject = response.getJSONArray("attendanceObject");
                                    // Entries are parsed in array order, so the list keeps the
                                    // server's order. An empty array leaves the list empty and
                                    // leads to the empty view below.
                                    for (int i = 0; i < attendanceObject.length(); i++) {
                                        JSONObject object = attendanceObject.getJSONObject(i);
                                        String attendanceID = object.getString("attendanceID");
                                        String empCode = object.getString("empCode");
                                        String inTime = object.getString("inTime");
                                        String outTime = object.getString("outTime");
                                        String remarks = object.getString("remarks");
                                        String state = object.getString("state");
                                        String empName = object.getString("empName");

                                        // The constructor arguments follow the order the fields
                                        // are read in: ID, code, in time, out time, remarks,
                                        // state, name.
                                        AttendanceDetail attendanceDetail = new AttendanceDetail(attendanceID, empCode, inTime, outTime, remarks, state, empName);
                                        attendanceList.add(attendanceDetail);
                                    }

                                    if (attendanceList.size() <= 0) {
                                        swipeRefreshLayout.setVisibility(View.GONE);
                                        recyclerView.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);

                                    } else {
                                        // The swipe layout and the list become visible only here,
                                        // on the one path that has rows.
                                        swipeRefreshLayout.setVisibility(View.VISIBLE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);
                                        // A fresh adapter is built over the same list and also
                                        // gets loadingView; setAdapter then rebinds the
                                        // RecyclerView to it.
                                        adapter = new OthersAttendanceAdapter(attendanceList, getActivity(),loadingView);
                                        recyclerView.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();


                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Only the loading and error views change here. The others
                                    // were hidden when the load began, and the icon keeps whatever
                                    // it last showed.
                                    loadingView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    errorMessage.setText(e.getMessage());
                                }
                                // Runs after both the parsed branch and the failed branch, and
                                // stops the pull-to-refresh spinner.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Skips all view work once the fragment is detached, since
                                // getActivity below would then have no activity to return.
                                if (!isAdded()) return;
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                // The icon is reset here because the offline path may have
                                // switched it to non_internet.
                                errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.error_icon));
                                // A Volley error with no message gets a fixed text instead of an
                                // empty one.
                                if (error.getMessage() == null) {
                                    errorMessage.setText("Server under maintenance please try again.");
                                } else {
                                    errorMessage.setText(error.getMessage());
                                }
                            }
                        }) {
                            // Volley calls this when it sends the request; the only header is
                            // "packet", which holds the token captured in onSuccess.
                            @Override
                            public Map<String, String> getHeaders() {
                                HashMap<String, String> params = new HashMap<String, String>();
                                params.put("packet", token);
                                return params;
                            }
                        };
                        // Volley runs the request later and calls one of the listeners above with
                        // the result.
                        queue.add(jsonObjectRequest);
                    } else {
                        // Reuses the error callback, so an empty token looks the same as a failed
                        // refresh.
                        onError("Server not reachable");
                    }
                }

                @Override
                public void onError(String error) {
                    // Has the same detached guard as onErrorResponse and shows the passed text as
                    // given; the icon comes through getBaseContext here.
                    if (!isAdded()) return;
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.error_icon));
                    errorMessage.setText(error);
                }
            });

        }
        else {
            // Offline path: stops any refresh spinner and shows the error view with the
            // no-internet icon, leaving the list data untouched.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.non_internet));
            errorMessage.setText("No Internet...");
        }
    }

    /**
     * Because && binds tighter than ||, this is true when either the Wi-Fi or the mobile info is
     * non-null, available, and connected or connecting. Networks of any other type are not
     * checked, so a device connected only through one counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnectedOrConnecting()
                || mobileNetwork != null && mobileNetwork.isAvailable() && mobileNetwork.isConnectedOrConnecting();
    }

    /**
     * The state selector travels in the argument bundle and is read back in onCreate.
     */
    public static AttendanceOthersFragment newInstance(int columnCount) {
        // The framework restores arguments when it recreates the fragment, so the selector
        // survives that.
        AttendanceOthersFragment fragment = new AttendanceOthersFragment();
        Bundle args = new Bundle();
        args.putInt(ADO_TYPE, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept public and empty because the framework recreates fragments through the no-argument
     * constructor; any state belongs in newInstance's arguments.
     */
    public AttendanceOthersFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_attendance_others, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        emptyView=(LinearLayout)view.findViewById(R.id.empty_view);
        errorView=(LinearLayout)view.findViewById(R.id.error_view);
        errorIcon=(ImageView)view.findViewById(R.id.error_icon);
        loadingView=(LinearLayout)view.findViewById(R.id.loading_view);
        errorMessage=(TextView)view.findViewById(R.id.error_message);

        View retryButton = view.findViewById(R.id.retry);
        // Retry reruns the whole load, including the connectivity check and the token step.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadAttendance();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        // Set the adapter
        adapter= new OthersAttendanceAdapter(attendanceList, getActivity(),loadingView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        // Sets a vertical linear layout before any data arrives.
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        try {
            // The first load starts here, so each time the view is recreated a new request goes
            // out. onCreate has already set columnCount by this point.
            loadAttendance();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Pull-to-refresh runs the same load, and each result path calls setRefreshing(false) to
        // end the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadAttendance();
                } catch (UnsupportedEncodingException e) {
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
            // getInt gives 0 when the key is missing, and buildAttendanceUrl turns that into a
            // null URL. newInstance always writes the key.
            columnCount = getArguments().getInt(ADO_TYPE);
        }
    }

}
