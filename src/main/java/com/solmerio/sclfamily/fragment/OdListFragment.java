/*
 * Shows one kind of OD/Tour list fetched from a web service and, for one kind, lets the user
 * approve or reject entries. The creator picks the kind with newInstance, onCreate stores it in
 * columnCount, and buildUrl and the adapter choice depend on it. Each onStart, pull-to-refresh or
 * retry click runs loadOdList: it checks the network, refreshes the token through TokenRefresher,
 * sends a GET with the token in a "packet" header, and then shows exactly one of the loading,
 * list, empty or error views. Approve and reject clicks from the adapter go through a confirmation
 * dialog and a PUT request, and a successful PUT reloads the list.
 */
package com.solmerio.sclfamily.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.LinearLayoutManager;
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
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.activities.ODDetailsActivity;
import com.solmerio.sclfamily.activities.TokenRefresher;
import com.solmerio.sclfamily.adapter.OdAdapter;
import com.solmerio.sclfamily.adapter.OdTourAdapter;
import com.solmerio.sclfamily.callbacks.OdActionListener;
import com.solmerio.sclfamily.callbacks.OdListener;
import com.solmerio.sclfamily.network.ODResponse;
import com.solmerio.sclfamily.network.OdDatum;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own item listener and action listener, so the adapters call back into onOd,
 * onOdApproved and onOdRejected below.
 */
public class OdListFragment extends Fragment implements OdListener, OdActionListener {

    /**
     * Bundle key for the list type. newInstance writes it and onCreate reads it back into
     * columnCount, so both sides must use this same key.
     */
    private static final String OD_TYPE = "column-count";
    /**
     * Set by each loadOdList call before the token refresh starts, and read later inside the
     * refresh callback when the GET request is built.
     */
    String url;
    /**
     * The token read after a successful refresh; getHeaders reads this field when Volley sends the
     * GET, so it holds the value stored last.
     */
    String token;
    ImageView errorIcon;
    private OdListener itemListener;
    private OdActionListener actionListener;
    /**
     * Selects the list kind: 1, 2 and 3 fetch the user's own entries with path letters A, P and R,
     * and 4 fetches others' entries with the approving adapter. It stays 1 when no arguments were
     * set.
     */
    private int columnCount = 1;
    private Context appContext;
    private RecyclerView odList;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView;
    private LinearLayout loadingView;
    private LinearLayout errorView;
    private TextView errorMessageView;
    private View rootView;
    /**
     * One dialog is shared by approval and rejection; each send replaces it, and the response
     * handlers dismiss whichever dialog is current.
     */
    private ProgressDialog progressDialog;

    public OdListFragment() {
    }

    /**
     * Switches to the loading view first, then each branch below ends by showing one view and
     * stopping the refresh spinner. Callers must catch ParseException because it is declared here.
     */
    private void loadOdList() throws ParseException {
        if (isNetworkAvailable(getActivity())) {
            odList.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // The same request queue is used by the list GET and by the approve and reject PUTs.
            final RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(getActivity());

            SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            //get the employee id
            String empId = preferences.getString(getString(R.string.emp_id), "");

            //build the url using the employee id
            url = buildUrl(empId);
            // The GET is only built after the token refresh answers, so the request carries the
            // token stored by the refresher rather than the one read before it ran.
            TokenRefresher refresher = new TokenRefresher(getActivity());
            refresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String result) {
                    // Once the fragment has left its activity, nothing is loaded.
                    if (!isAdded()) return;
                    // The token is read again here, after the refresh, instead of reusing a value
                    // read earlier.
                    SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                            Context.MODE_PRIVATE);
                    token = preferences.getString(getString(R.string.token), "");

                    // An empty token, the default when none is stored, skips the request and shows
                    // the "Server not reachable" error instead.
                    if(!token.equals("")) {

                        // A GET with no body; the JSON reply is converted to ODResponse by Gson in
                        // the listener below.
                        JsonObjectRequest getOdListRequest = new JsonObjectRequest(Request.Method.GET, url,
                                null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {

                                Gson gson = new Gson();

                                //response object with message and a list of items
                                ODResponse response = gson.fromJson(jsonObject.toString(), ODResponse.class);
                                // Only the exact message "Success" counts as a good reply; a null
                                // or other message falls to the error view, which shows that
                                // message text.
                                if (response.getMessage() != null && response.getMessage().equals("Success")) {


                                    // Items present: show the list. Zero items: show the empty
                                    // view but keep the swipe layout visible, so the user can
                                    // still pull to refresh.
                                    if (response.getOdData().size() > 0) {
                                        //show the list
                                        odList.setVisibility(View.VISIBLE);
                                        swipeRefresh.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);

                                        //list has items
                                        //put the arraylist in the adapter to be displayed
                                        if (columnCount == 4) {
                                            // Only kind 4 gets OdAdapter with the action listener,
                                            // which is where approve and reject clicks come from;
                                            // kinds 1 to 3 get the read-only tour adapter.
                                            OdAdapter odAdapter = new OdAdapter(response.getOdData(), itemListener, actionListener);
                                            odList.setAdapter(odAdapter);
                                        } else {
                                            OdTourAdapter odTourAdapter = new OdTourAdapter(response.getOdData(), itemListener);
                                            odList.setAdapter(odTourAdapter);
                                        }
                                    } else {
                                        //show the view which has empty list icon and a message saying no items to be displayed
                                        odList.setVisibility(View.GONE);
                                        // The empty state differs from the list state only in
                                        // hiding the RecyclerView and showing emptyView.
                                        loadingView.setVisibility(View.GONE);
                                        swipeRefresh.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);

                                    }
                                } else {
                                    // In the error state the swipe layout is hidden, so the retry
                                    // button in the error view is the way to load again.
                                    odList.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    errorMessageView.setText(response.getMessage());
                                }

                                // Ends the pull-to-refresh animation for all three reply outcomes.
                                swipeRefresh.setRefreshing(false);

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A reply that arrives after the fragment has left its activity
                                // would touch getActivity, so it returns first.
                                if (!isAdded()) return;
                                //hide list, empty view and loading view
                                //show the error view
                                odList.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.error_icon));

                                // Some Volley errors, such as timeouts, can carry no message; a
                                // fixed maintenance text is shown in that case.
                                if (error.getMessage() == null) {
                                    errorMessageView.setText("Server under maintenance please try again.");
                                }else{
                                    errorMessageView.setText(error.getMessage());
                                }

                            }
                        }) {
                            // The token goes in a custom "packet" header, not in the URL.
                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> params = new HashMap<>();
                                params.put("packet", token);
                                return params;
                            }
                        };

                        // Sent through the shared queue; the reply is handled on the main thread,
                        // which is why the listeners can change views directly.
                        requestQueue.add(getOdListRequest);
                    }else{
                        //token is not available, show the error view
                        odList.setVisibility(View.GONE);
                        // Same error layout as the failed refresh below, with the no-network icon.
                        swipeRefresh.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.non_internet));
                        errorMessageView.setText("Server not reachable...");
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    // Token refresh failed, so no list request is sent; the user sees the same
                    // error as for a missing token.
                    if (!isAdded()) return;
                    //token refresh failed, show the error view
                    odList.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(), R.drawable.non_internet));
                    errorMessageView.setText("Server not reachable...");
                }
            });
        }else{
            //no network connection prompt with an retry button
            swipeRefresh.setVisibility(View.GONE);
            // No connection: nothing is sent and the token is not refreshed; the retry button runs
            // this method again.
            swipeRefresh.setRefreshing(false);
            odList.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(), R.drawable.non_internet));
            errorMessageView.setText("No Internet...");
        }
    }

    private String buildUrl(String empId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("OutDutyService.svc")
                .appendPath(empId);

        String uri = null;

        // Only the values 1 to 4 have a case; any other columnCount leaves uri as null, and that
        // null is returned.
        switch (columnCount) {

            case 1:
                uri = builder.appendPath("self")
                        .appendPath("A").build().toString();
                break;

            case 2:
                uri = builder.appendPath("self")
                        .appendPath("P").build().toString();
                break;

            case 3:
                uri = builder.appendPath("self")
                        .appendPath("R").build().toString();
                break;

            case 4:
                // Kind 4 has no status letter; it asks for entries under "others" instead of
                // "self".
                uri = builder.appendPath("others").build().toString();
                break;
        }

        return uri;
    }

    /**
     * Returns true when either the Wi-Fi or the mobile network is available and connected or
     * connecting. Other network types are not checked, so a link of another type alone gives
     * false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Each network is checked for null first, because getNetworkInfo returns null when the
        // device has no network of that type.
        return (wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnectedOrConnecting())
                || (mobileNetwork != null && mobileNetwork.isAvailable() && mobileNetwork.isConnectedOrConnecting());
    }

    /**
     * Stores the list kind in the arguments Bundle; onCreate reads it back into columnCount. Pass
     * 1 to 4, since buildUrl has no case for other values.
     */
    public static OdListFragment newInstance(int columnCount) {
        OdListFragment fragment = new OdListFragment();
        Bundle args = new Bundle();
        args.putInt(OD_TYPE, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A dialog that cannot be cancelled, so the user must pick Yes or No; only Yes sends the
     * approval.
     */
    private void showApproveDialog(final OdDatum datum){
        new AlertDialog.Builder(getActivity())
                .setTitle("Confirming")
                .setMessage("Approve OD/Tour?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is queued before the dialog closes; its result arrives later
                        // as a snackbar.
                        sendApproval(datum);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.confirm)
                .setCancelable(false)
                .show();

    }

    /**
     * Shows a progress dialog that cannot be cancelled, sends a PUT to the Approve endpoint with
     * the item's OutDutyID, and on the reply "Approved" reloads the list. The dialog is dismissed
     * in every reply path.
     */
    private void sendApproval(final OdDatum datum) {

        // Replaces any earlier dialog stored in the shared field.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("OD/Tour ");
        progressDialog.setMessage("Approving OD/Tour Request please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Uses the token as it is stored now; this path does not call TokenRefresher before
        // sending.
        final String token = preferences.getString(getString(R.string.token), "");

        // The address is joined as scheme + "://" + authority + fixed path + id, matching the base
        // path that buildUrl uses for the list.
        StringRequest approveRequest = new StringRequest(Request.Method.PUT,
                getString(R.string.http) + "://" + getString(R.string.esclator_url)
                        + "/eSCLatorServices/OutDutyService.svc/Approve/" + datum.getOutDutyID(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Gson gson = new Gson();
                        ODResponse response = gson.fromJson(s, ODResponse.class);

                        // Compared with the constant first, so a null message goes to the else
                        // branch instead of throwing.
                        if ("Approved".equals(response.getMessage())) {

                            showSnackbar(rootView, "Approval Successful", Color.GREEN);
                            try {
                                loadOdList();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            showSnackbar(rootView, response.getMessage(), Color.RED);
                        }

                        // The progress dialog is closed only after the snackbar is shown and the
                        // reload has started.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both branches close the progress dialog; they differ only in the text shown.
                if (error.getMessage() == null) {
                    showSnackbar(rootView, "Server under maintenance please try again.", Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    showSnackbar(rootView, error.getMessage(), Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Besides the token, this PUT declares a JSON body and asks for JSON back.
                Map<String, String> params = new HashMap<>();
                params.put("packet", token);
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                return params;
            }


            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {

                // The approver id is read from preferences when Volley asks for the body, not when
                // the request is created.
                SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                        Context.MODE_PRIVATE);
                String empId = preferences.getString(getString(R.string.emp_id), "");

                JSONObject jsonObject = null;
                try {
                    JSONObject body = new JSONObject();
                    // The body becomes {"approver": empId, "approverComment": "Approved"}; the
                    // rejection body differs only in the comment text.
                    body.put("approver", empId);
                    body.put("approverComment", "Approved");
                    jsonObject = body;
                } catch (JSONException e) {
                    showSnackbar(rootView, e.getMessage(), Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                return jsonObject.toString().getBytes();
            }
        };

        // Tags the request so that all requests with this tag can be cancelled together through
        // the queue.
        approveRequest.setTag(getString(R.string.esclator_requests));
        // A PUT changes server state, so its reply is not stored in Volley's cache.
        approveRequest.setShouldCache(false);

        // A timeout of 60 seconds bounds the wait, and with a retry count of -1 Volley's retry
        // check fails on the first attempt, so a failed approval PUT is never resent by the
        // queue.
        approveRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1.0f
        ));
        requestQueue.add(approveRequest);


    }

    /**
     * Same non-cancellable confirmation as approval; only Yes calls sendRejection.
     */
    private void showRejectDialog(final OdDatum datum){

        new AlertDialog.Builder(getActivity())
                .setTitle("Confirming")
                .setMessage("Reject OD/Tour?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRejection(datum);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.drawable.confirm)
                .setCancelable(false)
                .show();

    }

    /**
     * Same flow as sendApproval, but aimed at the Cancel endpoint and with success shown by the
     * reply message "Rejected".
     */
    private void sendRejection(final OdDatum datum) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("OD/Tour");
        progressDialog.setMessage("Rejecting OD/Tour Request please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();


        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(getActivity());

        SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String token = preferences.getString(getString(R.string.token), "");

        // The rejection goes to the Cancel path, followed by the item's OutDutyID.
        StringRequest rejectRequest = new StringRequest(Request.Method.PUT,
                getString(R.string.http) + "://" + getString(R.string.esclator_url)
                        + "/eSCLatorServices/OutDutyService.svc/Cancel/" + datum.getOutDutyID(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Gson gson = new Gson();
                        ODResponse response = gson.fromJson(s, ODResponse.class);

                        // Any other message, null included, is shown in red and the list is not
                        // reloaded.
                        if ("Rejected".equals(response.getMessage())) {

                            showSnackbar(rootView, "Rejected Successful", Color.GREEN);
                            try {
                                loadOdList();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        } else {
                            showSnackbar(rootView, response.getMessage(), Color.RED);
                        }

                        // Closes the shared progress dialog after the reply, whatever the message
                        // was.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getMessage() == null) {
                    showSnackbar(rootView, "Server under maintenance please try again.", Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } else {
                    showSnackbar(rootView, error.getMessage(), Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("packet", token);
                params.put("Accept", "application/json");
                params.put("Content-Type", "application/json");
                return params;
            }


            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {

                SharedPreferences preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key),
                        Context.MODE_PRIVATE);
                String empId = preferences.getString(getString(R.string.emp_id), "");

                JSONObject jsonObject = null;
                try {
                    JSONObject body = new JSONObject();
                    body.put("approver", empId);
                    body.put("approverComment", "Rejected");
                    jsonObject = body;
                } catch (JSONException e) {
                    showSnackbar(rootView, e.getMessage(), Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                return jsonObject.toString().getBytes();
            }
        };

        // The same tag and no-cache setting as the approval request.
        rejectRequest.setTag(getString(R.string.esclator_requests));
        rejectRequest.setShouldCache(false);

        // Same policy as the approval request: a 60-second limit, and a failed rejection PUT is
        // never resent by the queue.
        rejectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1.0f
        ));
        requestQueue.add(rejectRequest);

    }

    /**
     * Looks up the state views that loadOdList switches between and wires both the retry button
     * and pull-to-refresh to loadOdList. No load starts here; onStart starts the first one.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_odtour_list, container, false);
        odList = (RecyclerView) rootView.findViewById(R.id.od_list);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        errorView = (LinearLayout) rootView.findViewById(R.id.error_view);
        errorIcon = (ImageView) rootView.findViewById(R.id.error_icon);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_view);
        errorMessageView = (TextView) rootView.findViewById(R.id.error_message);
        View retryButton = rootView.findViewById(R.id.retry);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    loadOdList();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });


        // appContext is set in onCreate, which runs before onCreateView, so it is not null here.
        odList.setLayoutManager(new LinearLayoutManager(appContext));

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // A pull starts a full reload, including the network check and token refresh; each outcome
        // in loadOdList stops the spinner.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    loadOdList();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Reads the list kind from the arguments and registers the fragment as both listeners before
     * any adapter is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments columnCount stays 1, which gives the "self/A" list.
        if (getArguments() != null) {
            columnCount = getArguments().getInt(OD_TYPE);
        }

        // The application context outlives the activity, and it is used for the list's layout
        // manager.
        appContext = getActivity().getApplicationContext();
        itemListener = this;
        actionListener = this;


    }

    /**
     * Shows a long snackbar on the given view and colors its message by finding the design
     * library's snackbar_text view inside it.
     */
    void showSnackbar(View view, String message, int color) {
        Snackbar snackbar = Snackbar
                .make(view, message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Called by either adapter when an item is chosen; it opens the detail screen with the item
     * passed as the extra "od_details".
     */
    @Override
    public void onOd(OdDatum od) {

        //open the od details screen

        Intent intent = new Intent(getActivity().getApplicationContext(), ODDetailsActivity.class);
        intent.putExtra("od_details", od);
        startActivity(intent);

    }

    /**
     * Only calls the parent; the fragment keeps no state to release here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onOdApproved(OdDatum datum) {

        //show a confirmation box before sending the approval
        showApproveDialog(datum);
    }

    /**
     * Loads again every time the fragment starts, so coming back from the detail screen shows
     * fresh data.
     */
    @Override
    public void onStart() {
        super.onStart();
        try {
            loadOdList();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by OdAdapter for a reject action; the request is only sent once the user confirms.
     */
    @Override
    public void onOdRejected(final OdDatum datum) {

        showRejectDialog(datum);

    }

    /**
     * Clears the item listener when the fragment is destroyed; actionListener is left set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        itemListener = null;
    }

}
