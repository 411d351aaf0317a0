/*
 * Lists other employees' attendance records and lets the user approve or reject those whose state
 * is P. A button click asks for confirmation, opens a progress dialog and calls
 * sendAttendanceRequest. That method PUTs the record as JSON to an Approve or Reject URL, with a
 * token read from shared preferences. The Volley callbacks dismiss the dialog, show the server's
 * message and pass the item's current index to onRequestResult, which removes the row or shows a
 * toast. All rows share the progressDialog and lastRequestTime fields, and each new request
 * overwrites them.
 */
package com.solmerio.sclfamily.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.AttendanceDetail;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class OthersAttendanceAdapter extends RecyclerView.Adapter<OthersAttendanceAdapter.OthersViewHolder> {

    /**
     * Changed by onRequestResult, which removes handled items. The positions of later items shift
     * after each removal.
     */
    private List<AttendanceDetail> items;
    private Context context;
    /**
     * Null until the first confirmed click, and each confirmation replaces it. Callbacks therefore
     * dismiss whichever dialog was created last, not necessarily the one opened for their own
     * request.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set when a request is sent and read by both callbacks only to log the elapsed milliseconds.
     * A later request overwrites it.
     */
    private long lastRequestTime;

    /**
     * Anchor view for the no-connection snackbar.
     */
    View parentView;

    public OthersAttendanceAdapter(List<AttendanceDetail> mItems, Context mContext, View v) {
        this.items = mItems;
        this.context = mContext;
        parentView = v;
    }


    /**
     * Sends a PUT to the Approve URL when state is "A" and to the Reject URL for any other state,
     * with every argument but item also in the JSON body. onRequestResult gets item's position
     * when the answer arrives. When offline, the dialog is dismissed and a snackbar is shown
     * instead.
     */
    private void sendAttendanceRequest(final String attendanceId, final String empCode, final String inTime, final String outTime, final String remarks, final String state, final AttendanceDetail item) throws JSONException {
        if (isNetworkAvailable(context) == true) {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("attendanceID", attendanceId);
            jsonBody.put("empCode", empCode);
            jsonBody.put("inTime", inTime);
            jsonBody.put("outTime", outTime);
            jsonBody.put("remarks", remarks);
            jsonBody.put("state", state);
            final String requestBody = jsonBody.toString();
            RequestQueue queue = RequestQueueProvider.getRequestQueue(context);
            String url;
            // Only the approve button passes "A", so every other state, including "R", goes to the
            // Reject URL. A null state throws NullPointerException at this comparison.
            if (state.equals("A")) {
                url = buildApproveUrl(attendanceId);
            } else {
                url = buildRejectUrl(attendanceId);
            }
            lastRequestTime = System.currentTimeMillis();
            Log.d("jsonResponseAttendence", "" + lastRequestTime);
            // The token is read again for every request, so a token saved after this adapter was
            // built is still used.
            SharedPreferences sharedPref = context.getSharedPreferences(
                    context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            final String token = sharedPref.getString(context.getString(R.string.token), "");

            // With an empty token nothing is queued and neither callback runs. The progress dialog
            // opened by the click then stays up until the user cancels it.
            if (!token.equals("")) {
                // The JSON argument is null because the body comes from the getBody override
                // below. The response is still parsed as a JSONObject.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Log.d("jsonResponseAttendence", "" + (System.currentTimeMillis() - lastRequestTime));
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                try {
                                    // A response without a Message string skips the dialog, but
                                    // the row is still removed below.
                                    String message = response.getString("Message");
                                    showMessageDialog(message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The index is looked up when the answer arrives rather than when
                                // the button was clicked, so earlier removals are taken into
                                // account. An item that is already gone gives -1.
                                onRequestResult(true, items.indexOf(item));
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("jsonResponseAttendence", "" + (System.currentTimeMillis() - lastRequestTime));
                                // Any Volley failure lands here, including a timeout, a status
                                // outside 200–299, or a body that isn't a JSON object.
                                onRequestResult(false, items.indexOf(item));
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }
                ) {

                    @Override
                    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        // The token travels in a header named packet, not in the JSON body.
                        params.put("packet", token);
                        params.put("Accept", "application/json");
                        return params;
                    }

                    // Content type of the request body
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    // JSON request body as UTF-8 bytes
                    @Override
                    public byte[] getBody() {
                        try {
                            return requestBody == null ? null : requestBody.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.d("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                            return null;
                        }
                    }

                };
                jsonObjectRequest.setShouldCache(false);
                // Sets a 60,000 ms timeout. With a maximum retry count of -1, Volley does not send
                // the request again after it times out.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1f));
                queue.add(jsonObjectRequest);
            }
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();
            showSnackbar(parentView, "No Internet Connection", context.getResources().getColor(R.color.Red));
        }
    }

    /**
     * Checks only the Wi-Fi and mobile networks; each one counts when it exists, is available and
     * is connected or connecting. Every other transport leaves this returning false.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean wifiConnected = wifiNetwork != null && wifiNetwork.isAvailable() && wifiNetwork.isConnectedOrConnecting();
        boolean mobileConnected = mobNetwork != null && mobNetwork.isAvailable() && mobNetwork.isConnectedOrConnecting();
        if ((wifiConnected || mobileConnected)) {
            return true;
        } else {
            return false;
        }
    }

    private String buildApproveUrl(String attendanceId) {
        Uri.Builder builder = new Uri.Builder();
        // The scheme and authority come from string resources. encodedAuthority takes the host
        // text unescaped, while appendPath percent-encodes the ID. The final empty segment adds a
        // trailing slash, so ID 42 gives the path
        // /eSCLatorServices/AttendanceService.svc/Approve/42/.
        builder.scheme(context.getString(R.string.http))
                .encodedAuthority(context.getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("AttendanceService.svc")
                .appendPath("Approve")
                .appendPath(attendanceId)
                .appendPath("");
        String myUrl = builder.build().toString();
        return myUrl;
    }

    private String buildRejectUrl(String attendanceId) {
        Uri.Builder builder = new Uri.Builder();
        // Same structure as buildApproveUrl, with Reject as the action segment.
        builder.scheme(context.getString(R.string.http))
                .encodedAuthority(context.getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("AttendanceService.svc")
                .appendPath("Reject")
                .appendPath(attendanceId)
                .appendPath("");
        String myUrl = builder.build().toString();
        return myUrl;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public OthersViewHolder onCreateViewHolder(ViewGroup viewGroup, int type){
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.attendence_others_row_list, viewGroup, false);
        return new OthersViewHolder(view);
    }

    /**
     * Recolors the Snackbar's own message view, found by the support library's snackbar_text ID,
     * and then shows the snackbar for LENGTH_LONG.
     */
    void showSnackbar(View v, String msg, int color) {
        Snackbar snackbar1 = Snackbar.make(v, msg, Snackbar.LENGTH_LONG);

        TextView textView = (TextView) snackbar1.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar1.show();
    }

    @Override
    public void onBindViewHolder(OthersViewHolder viewHolder, final int position) {
        final AttendanceDetail item = items.get(position);
        // Times are seconds since the epoch, scaled to milliseconds and formatted in GMT; for
        // example "3600" shows as 01:00 on 01 Jan 1970. Non-numeric text makes parseLong throw,
        // which fails the bind.
        long in = Long.parseLong(item.getInTime());
        Date inDate = new Date(in * 1000);
        long out = Long.parseLong(item.getOutTime());
        Date outDate = new Date(out * 1000);


        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String finalFormatteddate = sdf.format(inDate);

        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String formattedDateIn = sdf1.format(inDate);

        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String formattedDateOut = sdf2.format(outDate);

        viewHolder.empIdView.setText(item.getEmpCode());
        // Null or empty remarks clear the view's text.
        if (item.getRemarks() != null && !item.getRemarks().isEmpty()){
            viewHolder.remarksView.setText(item.getRemarks());
        } else {
            viewHolder.remarksView.setText("");
        }
        // The buttons appear only when the state is exactly "P"; the match is case-sensitive, and
        // a null state throws.
        if (item.getState().equals("P")) {
            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buttonLayout.setVisibility(View.GONE);
        }
        viewHolder.inTimeView.setText(formattedDateIn);
        viewHolder.outTimeView.setText(formattedDateOut);
        viewHolder.dateView.setText(finalFormatteddate);
        viewHolder.empNameView.setText(item.getEmpName());
        // Both buttons confirm first. YES shows a cancelable progress dialog, then sends empty
        // remarks with state "R" or "A". The item's row is removed on success.
        viewHolder.rejectButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listeners capture the item rather than the position, so a click
                        // still targets the right record after other rows have been removed.
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setMessage("Do you want to reject this request");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setTitle("Attendance Reject Request");
                                    progressDialog.setMessage("Submitting request, please wait...");
                                    // Cancelable, so the back key closes it without stopping the
                                    // request; the request's callbacks still run later.
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();

                                    // Remarks are sent empty, and the body carries the raw seconds
                                    // strings rather than the formatted times.
                                    sendAttendanceRequest(item.getAttendanceID(), item.getEmpCode(), item.getInTime(), item.getOutTime(), "", "R", item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();


                    }
                });

        viewHolder.approveButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setMessage("Do you want to approve this request");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    progressDialog = new ProgressDialog(context);
                                    progressDialog.setIndeterminate(true);
                                    progressDialog.setTitle("Attendance Approve Request");
                                    progressDialog.setMessage("Submitting request, please wait...");
                                    progressDialog.setCancelable(true);
                                    progressDialog.show();

                                    sendAttendanceRequest(item.getAttendanceID(), item.getEmpCode(), item.getInTime(), item.getOutTime(), "", "A", item);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();


                    }
                });

    }


    /**
     * Called from the success callback with the server's Message text, and closed by its single OK
     * button.
     */
    public void showMessageDialog(String message) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * On success removes the item at position and notifies the adapter; -1, an item already gone,
     * removes nothing. On failure it only shows a toast.
     */
    public void onRequestResult(boolean success, int position) {
        if (success && position > -1) {
            // Drop the handled request from the list and refresh the rows after it
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
        } else if (!success) {
            Toast.makeText(context, "Try , again later", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each view is looked up once per inflation of attendence_others_row_list, so binds reuse the
     * cached fields.
     */
    public class OthersViewHolder extends RecyclerView.ViewHolder {
        public TextView inTimeView;
        public TextView outTimeView;
        public TextView dateView;
        public TextView empIdView;
        public TextView remarksView;
        public TextView empNameView;
        private LinearLayout buttonLayout;
        public Button approveButton;
        public Button rejectButton;

        public OthersViewHolder(View view) {
            super(view);
            buttonLayout = (LinearLayout) view.findViewById(R.id.approve_reject_layout);
            inTimeView = (TextView) view.findViewById(R.id.system_in_others);
            outTimeView = (TextView) view.findViewById(R.id.system_out_others);
            dateView = (TextView) view.findViewById(R.id.date_others);
            empIdView = (TextView) view.findViewById(R.id.others_emp_id);
            remarksView = (TextView) view.findViewById(R.id.others_remarks);
            approveButton = (Button) view.findViewById(R.id.others_approve);
            rejectButton = (Button) view.findViewById(R.id.others_reject);
            empNameView = (TextView) view.findViewById(R.id.emp_other_name);
        }
    }

}
