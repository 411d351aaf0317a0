/*
 * Lists other employees' out-duty records for one status and lets the user open, approve or reject
 * them. loadOds drives the list: it checks the network, builds a URL from the status and the
 * stored employee id, and asks TokenRefresher for a token. It then sends a GET whose JSON is
 * parsed into ODResponse and switches among the list, empty, error and loading views. The adapter
 * calls back into onOd, onOdApproved and onOdRejected; the last two confirm in a dialog, send a
 * PUT and reload the list on success. onCreate fixes status from the arguments before onStart
 * triggers the first load, and the url, token and progressDialog fields are shared between these
 * steps.
 */
package com.solmerio.sclfamily.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.solmerio.sclfamily.callbacks.OdActionListener;
import com.solmerio.sclfamily.callbacks.OdListener;
import com.solmerio.sclfamily.util.RequestQueueProvider;
import com.solmerio.sclfamily.network.ODResponse;
import com.solmerio.sclfamily.network.OdDatum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OdApprovalFragment extends Fragment implements OdListener, OdActionListener {

    /**
     * Bundle key under which newInstance stores the int that onCreate copies into status.
     * OdTabsFragment passes 1, 2 or 3.
     */
    private static final String OD_TYPE = "column-count";
    private RecyclerView odList;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout emptyView, loadingView;
    /**
     * Set to this in onCreate and cleared in onDestroy, and handed to each new OdAdapter as its
     * first listener.
     */
    private OdListener actionListener;
    private LinearLayout errorView;
    private TextView errorMessage;
    private View rootView;
    /**
     * Holds the dialog from the latest approveOd or rejectOd call; their callbacks dismiss
     * whichever dialog the field holds when they run.
     */
    private ProgressDialog progressDialog;
    private OdActionListener approvalListener;
    /**
     * Stays 1 when the fragment has no arguments; buildUrl maps 1, 2 and 3 to the last path
     * segment P, A and R.
     */
    private int status = 1;
    OdAdapter adapter;
    /**
     * Written by loadOds before the token refresh, so the GET built in the callback uses the URL
     * from the latest call.
     */
    String url;
    /**
     * Written in the token callback and read by the GET's getHeaders; approveOd and rejectOd read
     * their own local token instead.
     */
    String token;
    ImageView errorIcon;

    /**
     * Every reload comes through here: onStart, pull to refresh, the retry button, and a
     * successful approve or reject. It first shows only the loading view, and each later branch
     * sets the visibility of every view, so no state from an earlier load lingers.
     */
    private void loadOds() {
        if (OdListFragment.isNetworkAvailable(getActivity())) {
            odList.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // A missing employee id reads as an empty string and still goes into the URL as a path
            // segment.
            String empID = sharedPreferences.getString(getString(R.string.emp_id), "");
            // url is null when status is outside 1 to 3, since buildUrl has no segment for it.
            url = buildUrl(empID);
            TokenRefresher tokenRefresher = new TokenRefresher(getActivity());
            // The GET is built only inside onSuccess, after the token is read from preferences
            // there rather than before refreshIfExpired, so it carries whatever token is stored
            // when the callback runs. onError shows the same unreachable-server state as an empty
            // token.
            tokenRefresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
                @Override
                public void onSuccess(String message) {
                    // Once the fragment has left its activity, nothing is loaded.
                    if (!isAdded()) return;
                    SharedPreferences refreshedSharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                    token = refreshedSharedPreferences.getString(getString(R.string.token), "");
                    // An empty token, the default when none is stored, skips the request and shows
                    // the error view with the no-network icon.
                    if (!token.equals("")) {
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Only the exact message Success counts as a good reply; a null or
                                // any other message goes to the error view, with that message as
                                // its text.
                                ODResponse odResponse = new Gson().fromJson(response.toString(), ODResponse.class);
                                if (odResponse.getMessage() != null && odResponse.getMessage().equals("Success")) {
                                    // On an empty list the swipe layout stays visible with the
                                    // empty view, while every error path hides it.
                                    if (odResponse.getOdData().size() <= 0) {
                                        odList.setVisibility(View.GONE);
                                        loadingView.setVisibility(View.GONE);
                                        swipeRefresh.setVisibility(View.VISIBLE);
                                        emptyView.setVisibility(View.VISIBLE);
                                        errorView.setVisibility(View.GONE);
                                    } else {
                                        odList.setVisibility(View.VISIBLE);
                                        swipeRefresh.setVisibility(View.VISIBLE);
                                        loadingView.setVisibility(View.GONE);
                                        emptyView.setVisibility(View.GONE);
                                        errorView.setVisibility(View.GONE);
                                        // A new adapter is built on every load. It receives this
                                        // fragment as both listeners, except that actionListener
                                        // is null once onDestroy has run.
                                        adapter = new OdAdapter(odResponse.getOdData(), actionListener, approvalListener);
                                        odList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    odList.setVisibility(View.GONE);
                                    swipeRefresh.setVisibility(View.GONE);
                                    loadingView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.GONE);
                                    errorView.setVisibility(View.VISIBLE);
                                    errorMessage.setText(odResponse.getMessage());
                                }

                                // Runs after all three branches, so the pull-to-refresh spinner
                                // stops whether data, an empty list or a server message was shown.
                                swipeRefresh.setRefreshing(false);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (!isAdded()) return;
                                odList.setVisibility(View.GONE);
                                swipeRefresh.setVisibility(View.GONE);
                                swipeRefresh.setRefreshing(false);
                                loadingView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.GONE);
                                errorView.setVisibility(View.VISIBLE);
                                // Volley failures such as timeouts or HTTP errors get the generic
                                // error icon and the error's toString as text, unlike the
                                // no-network icon used for token and connectivity problems.
                                errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(),R.drawable.error_icon));
                                errorMessage.setText(error.toString());
                            }
                        }) {
                            @Override
                            public Map<String, String> getHeaders() {
                                // Volley calls this when it sends the request, so the header
                                // carries the token field as set above in onSuccess.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("packet", token);
                                return params;
                            }
                        };
                        queue.add(request);
                    }else {
                        odList.setVisibility(View.GONE);
                        swipeRefresh.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        loadingView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                        errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.non_internet));
                        errorMessage.setText("Server not reachable...");
                    }
                }

                @Override
                public void onError(String error) {
                    if (!isAdded()) return;
                    odList.setVisibility(View.GONE);
                    swipeRefresh.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    errorIcon.setImageDrawable(AppCompatResources.getDrawable(getActivity(),R.drawable.non_internet));
                    errorMessage.setText("Server not reachable...");
                }
            });


        } else {
            // Without a network no token refresh or request happens; the error view shows No
            // Internet... until a later call to loadOds.
            odList.setVisibility(View.GONE);
            swipeRefresh.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            loadingView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorIcon.setImageDrawable(ContextCompat.getDrawable(getActivity().getApplicationContext(),R.drawable.non_internet));
            errorMessage.setText("No Internet...");
        }
    }

    /**
     * Shows a long Snackbar on view and recolors its message by finding the support library's
     * snackbar_text view inside it. Approve and reject use green for success and red for failures.
     */
    private void showSnackbar(View view, String text, int color) {
        Snackbar snackbar = Snackbar
                .make(view, text, Snackbar.LENGTH_LONG);


        // Changing message text color
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(color);

        snackbar.show();
    }

    private String buildUrl(String empID) {
        Uri.Builder uri = new Uri.Builder();
        switch (status) {
            case 1:
                uri.scheme(getString(R.string.http)).encodedAuthority(getString(R.string.esclator_url)).appendPath("eSCLatorServices")
                        .appendPath("OutDutyService.svc")
                        .appendPath(empID)
                        .appendPath("others")
                        .appendPath("P");
                break;
            case 2:
                uri.scheme(getString(R.string.http)).encodedAuthority(getString(R.string.esclator_url)).appendPath("eSCLatorServices")
                        .appendPath("OutDutyService.svc")
                        .appendPath(empID)
                        .appendPath("others")
                        .appendPath("A");
                break;
            case 3:
                uri.scheme(getString(R.string.http)).encodedAuthority(getString(R.string.esclator_url)).appendPath("eSCLatorServices")
                        .appendPath("OutDutyService.svc")
                        .appendPath(empID)
                        .appendPath("others")
                        .appendPath("R");
                break;
            // Any status other than 1, 2 or 3 returns null without building a URL.
            default:
                return null;
        }

        return uri.build().toString();
    }

    /**
     * The int goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment, so status survives recreation.
     */
    public static OdApprovalFragment newInstance(int columnCount) {
        OdApprovalFragment fragment = new OdApprovalFragment();
        Bundle args = new Bundle();
        args.putInt(OD_TYPE, columnCount);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Non-cancelable, so only Yes or No closes it; Yes starts approveOd before dismissing, and No
     * does nothing else.
     */
    private void confirmApprove(final OdDatum datum) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Confirming")
                .setMessage("Approve OD/Tour?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        approveOd(datum);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.confirm))
                .setCancelable(false)
                .show();
    }

    /**
     * Same flow as confirmApprove, but Yes calls rejectOd and the icon differs.
     */
    private void confirmReject(final OdDatum datum) {
        new AlertDialog.Builder(getActivity())
                .setTitle("Confirming")
                .setMessage("Reject OD/Tour?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rejectOd(datum);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setIcon(ContextCompat.getDrawable(getActivity(), R.drawable.rejected))
                .setCancelable(false)
                .show();
    }

    /**
     * Blocks the screen with a non-cancelable progress dialog, then sends a PUT to
     * OutDutyService.svc/Approve/{outDutyID} with the stored token in the packet header and a JSON
     * body naming the current employee as approver. Only a reply whose message is exactly Approved
     * counts as success and reloads the list through loadOds; any other message or a Volley error
     * shows a red snackbar. Both response callbacks dismiss the dialog.
     */
    private void approveOd(final OdDatum approvedOd) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("OD/Tour ");
        progressDialog.setMessage("Approving OD/Tour Request please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // A local token read once here, separate from the token field used by loadOds; no refresh
        // is attempted before the PUT.
        final String token = sharedPreferences.getString(getString(R.string.token), "");
        String url = getString(R.string.http) + "://" + getString(R.string.esclator_url) + "/eSCLatorServices/OutDutyService.svc/Approve/" + approvedOd.getOutDutyID();
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ODResponse odResponse = new Gson().fromJson(response, ODResponse.class);
                // Calling equals on the literal keeps a null message off the success path without
                // throwing.
                if ("Approved".equals(odResponse.getMessage())) {
                    showSnackbar(rootView, "Approval Successful", Color.GREEN);
                    // Refetches this tab's list from the server so the screen shows the changed
                    // state.
                    loadOds();
                } else {
                    showSnackbar(rootView, odResponse.getMessage(), Color.RED);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSnackbar(rootView, error.getMessage(), Color.RED);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                String empID = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString(getString(R.string.emp_id), "");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject()
                            .put("approver", empID)
                            .put("approverComment", "Approved");
                } catch (JSONException e) {
                    showSnackbar(rootView, e.getMessage(), Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                // Content-Type is set here as well as by getBodyContentType; packet carries the
                // token captured when approveOd ran.
                HashMap<String, String> auth = new HashMap<>();
                auth.put("packet", token);
                auth.put("Accept", "application/json");
                auth.put("Content-Type", "application/json");
                return auth;
            }
        };
        // The shared tag lets the queue cancel every request carrying it in one call; with caching
        // off, no reply is stored in Volley's cache.
        request.setTag(getString(R.string.esclator_requests));
        request.setShouldCache(false);
        // A 60-second timeout with -1 retries gives exactly one attempt. Volley retries only while
        // the attempt count stays within the maximum. A retry would send the PUT again.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    /**
     * Mirrors approveOd against the Cancel endpoint: success needs the message Rejected, and the
     * body's approverComment is Rejected.
     */
    private void rejectOd(final OdDatum approvedOd) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setTitle("OD/Tour");
        progressDialog.setMessage("Rejecting OD/Tour Request please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        RequestQueue queue = RequestQueueProvider.getRequestQueue(getActivity());
        final SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final String token = sharedPreferences.getString(getString(R.string.token), "");
        String url = getString(R.string.http) + "://" + getString(R.string.esclator_url) + "/eSCLatorServices/OutDutyService.svc/Cancel/" + approvedOd.getOutDutyID();
        StringRequest request = new StringRequest(Request.Method.PUT, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ODResponse odResponse = new Gson().fromJson(response, ODResponse.class);
                if ("Rejected".equals(odResponse.getMessage())) {
                    showSnackbar(rootView, "Rejected Successful", Color.GREEN);
                    loadOds();
                } else {
                    showSnackbar(rootView, odResponse.getMessage(), Color.RED);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showSnackbar(rootView, error.getMessage(), Color.RED);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                String empID = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString(getString(R.string.emp_id), "");
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject()
                            .put("approver", empID)
                            .put("approverComment", "Rejected");
                } catch (JSONException e) {
                    showSnackbar(rootView, e.getMessage(), Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }

                return jsonObject.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> auth = new HashMap<>();
                auth.put("packet", token);
                auth.put("Accept", "application/json");
                auth.put("Content-Type", "application/json");
                return auth;
            }
        };
        request.setTag(getString(R.string.esclator_requests));
        request.setShouldCache(false);
        // The same single-attempt, 60-second policy as approveOd, so the rejection PUT is sent
        // once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views and wires listeners; the first load waits for onStart. The retry button
        // and pull-to-refresh both call loadOds.
        rootView = inflater.inflate(R.layout.fragment_od_tour_others_detail, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        odList = (RecyclerView) rootView.findViewById(R.id.od_list);
        emptyView = (LinearLayout) rootView.findViewById(R.id.empty_view);
        errorView = (LinearLayout) rootView.findViewById(R.id.error_view);
        errorIcon = (ImageView) rootView.findViewById(R.id.error_icon);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loading_view);
        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        rootView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOds();
            }
        });
        // context is the application context set in onCreate.
        odList.setLayoutManager(new LinearLayoutManager(context));
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOds();

            }
        });

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            status = getArguments().getInt(OD_TYPE);

        }
        context = getActivity().getApplicationContext();
        actionListener = this;
        approvalListener = this;
    }

    @Override
    public void onOd(OdDatum datum) {
        // Opens ODDetailsActivity for the chosen record, which is passed whole under the
        // od_details extra.
        Intent odIntent = new Intent(getActivity().getApplicationContext(), ODDetailsActivity.class);
        odIntent.putExtra("od_details", datum);
        startActivity(odIntent);
    }

    @Override
    public void onOdApproved(OdDatum datum) {
        // Only opens the confirmation; nothing is sent to the server until the user answers Yes.
        confirmApprove(datum);
    }

    @Override
    public void onStart() {
        // Loads on every start, so coming back from ODDetailsActivity or returning to the app
        // refetches the list.
        super.onStart();
        loadOds();
    }

    @Override
    public void onOdRejected(OdDatum datum) {
        confirmReject(datum);
    }

    @Override
    public void onDestroy() {
        // Only actionListener is cleared; approvalListener keeps pointing at this fragment.
        super.onDestroy();
        actionListener = null;
    }
}
