/*
 * Loads one attendance list from the attendance service and shows it in a pull-to-refresh
 * RecyclerView. onCreate reads the tab number, onCreateView finds the views and wires retry and
 * swipe to loadAttendance, and onResume starts a load each time the fragment comes back.
 * loadAttendance checks the network, refreshes the token, then sends a GET whose result refills
 * attendanceList, while show keeps exactly one of the four views visible. Each asynchronous
 * callback returns early once the fragment is no longer added.
 */
package com.solmerio.sclfamily.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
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
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.adapter.AttendanceAdapter;
import com.solmerio.sclfamily.model.AttendanceRecord;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in employee's own attendance for one tab, chosen by the argument stored under
 * ATTENDANCE_TYPE: 1 the days of this month, 2 approved, 3 pending and 4 rejected correction
 * requests. Each load leaves one of four views on screen: the list, loading, empty or error.
 */
public class AttendanceFragment extends Fragment {

    /**
     * Argument key for the tab number, 1 to 4, which buildAttendanceUrl turns into an index of
     * LISTS.
     */
    private static final String ATTENDANCE_TYPE = "column-count";
    /**
     * List codes in tab order; index 0 is tab 1.
     */
    private static final String[] LISTS = {"M", "A", "P", "R"};

    /**
     * Stays 1, the month list, when the fragment is made without arguments.
     */
    private int columnCount = 1;
    private AttendanceAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyView, errorView, loadingView;
    /**
     * Handed to the adapter in onCreateView, cleared at the start of each load and refilled from
     * the response.
     */
    private List<AttendanceRecord> attendanceList = new ArrayList<AttendanceRecord>();
    /**
     * Read from preferences just before the request and sent in the packet header.
     */
    private String token;
    private ImageView errorIcon;
    private TextView errorMessage;
    private SwipeRefreshLayout swipeRefreshLayout;

    public AttendanceFragment() {
    }

    public static AttendanceFragment newInstance(int columnCount) {
        AttendanceFragment fragment = new AttendanceFragment();
        Bundle args = new Bundle();
        args.putInt(ATTENDANCE_TYPE, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * For example 3 gives <scheme>://<authority>/eSCLatorServices/AttendanceService.svc/List/self/P.
     */
    private String buildAttendanceUrl() {
        // encodedAuthority inserts the host string as it is, while each appendPath segment is
        // percent-encoded.
        return new Uri.Builder().scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("AttendanceService.svc")
                .appendPath("List")
                .appendPath("self")
                .appendPath(LISTS[columnCount - 1])
                .build()
                .toString();
    }

    /** Shows one of the list (inside the swipe container), loading, empty and error views. */
    private void show(View shown) {
        // Stops the swipe spinner whichever view ends up shown, so a pull that ends in an error
        // doesn't keep spinning.
        swipeRefreshLayout.setRefreshing(false);
        // The swipe container is visible only with the list, so pull-to-refresh works only then;
        // from the other views a reload comes through retry or onResume.
        swipeRefreshLayout.setVisibility(shown == recyclerView ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(shown == recyclerView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(shown == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(shown == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(shown == errorView ? View.VISIBLE : View.GONE);
    }

    private void showError(int icon, String message) {
        // Switches to the error view before filling it, so the icon and message replace whatever
        // the last error showed.
        show(errorView);
        errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), icon));
        errorMessage.setText(message);
    }

    private void loadAttendance() {
        // Without a network no request is tried; the list is left as it was and the error view is
        // shown.
        if (!AttendanceOthersFragment.isNetworkAvailable(getActivity())) {
            showError(R.drawable.non_internet, "No Internet...");
            return;
        }
        attendanceList.clear();
        // The loading view hides the list for the whole request.
        show(loadingView);
        final RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());
        new TokenRefresher(getActivity()).refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                // getActivity() is null after the fragment is detached and getString would throw,
                // so late callbacks stop here.
                if (!isAdded()) return;
                token = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString(getString(R.string.token), "");
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, buildAttendanceUrl(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (!isAdded()) return;
                                try {
                                    // A missing or non-array attendanceObject field throws
                                    // JSONException and ends in the error view with its message.
                                    JSONArray attendanceObject = response.getJSONArray("attendanceObject");
                                    for (int i = 0; i < attendanceObject.length(); i++) {
                                        // Gson parses each element into an AttendanceRecord in
                                        // server order; a response with an empty array shows the
                                        // empty view.
                                        attendanceList.add(new Gson().fromJson(attendanceObject.getJSONObject(i).toString(),
                                                AttendanceRecord.class));
                                    }
                                    show(attendanceList.isEmpty() ? emptyView : recyclerView);
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    showError(R.drawable.error_icon, e.getMessage());
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // A VolleyError's message may be null; that case gets a fixed maintenance
                        // text instead.
                        showError(R.drawable.error_icon, error.getMessage() == null
                                ? "Server under maintenance please try again." : error.getMessage());
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> params = new HashMap<String, String>();
                        // Only the token header is sent; the GET has no body.
                        params.put("packet", token);
                        return params;
                    }
                };
                queue.add(request);
            }

            @Override
            public void onError(String error) {
                if (!isAdded()) return;
                showError(R.drawable.error_icon, error);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_attendance_others, which must contain every id looked up below.
        View view = inflater.inflate(R.layout.fragment_attendance_others, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_view);
        errorView = (LinearLayout) view.findViewById(R.id.error_view);
        errorIcon = (ImageView) view.findViewById(R.id.error_icon);
        loadingView = (LinearLayout) view.findViewById(R.id.loading_view);
        errorMessage = (TextView) view.findViewById(R.id.error_message);
        view.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAttendance();
            }
        });
        // The adapter and layout manager are set here, before onResume's first load can call
        // notifyDataSetChanged.
        adapter = new AttendanceAdapter(attendanceList, getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAttendance();
            }
        });
        return view;
    }

    /** Loads on every return, so a correction sent from the update screen shows up. */
    @Override
    public void onResume() {
        super.onResume();
        loadAttendance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView and onResume, so the tab number is set before the first URL is
        // built.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(ATTENDANCE_TYPE);
        }
    }
}
