/*
 * Collects a leave application (type, start and end dates with half-day durations, and a reason),
 * posts it to a leave web service, then confirms it with a second request keyed by the leave id
 * the server returns. onCreate wires the pickers and dialogs that fill the form fields. The
 * floating button validates the form, builds a LeaveRequest, shows a progress dialog and calls
 * submitLeaveRequest, whose response goes to handleLeaveResponse, which may call confirmLeave. The
 * shared progressDialog, the leaveType code and the two API date strings are set by earlier UI
 * steps and read by later ones. An app-indexing client is connected in onStart and released in
 * onStop.
 */
package com.solmerio.sclfamily.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.databinding.ActivityLeaveRequestBinding;
import com.solmerio.sclfamily.util.RequestQueueProvider;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveRequest;
import com.solmerio.sclfamily.network.LeaveResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRequestActivity extends AppCompatActivity {
    /**
     * Generated binding for activity_leave_request; the submit, validation and confirm code reads
     * and clears the form fields through it.
     */
    private ActivityLeaveRequestBinding binding;
    /**
     * Root of the bound layout, used as the anchor view for every snackbar this screen shows.
     */
    private View rootView;
    /**
     * Filled from shared preferences inside the token-refresh callback and read later by the
     * request's getHeaders, which Volley calls when it sends the request.
     */
    String token;
    String url;
    /**
     * Null until the first submit, so every callback checks it before dismissing; a new dialog is
     * created on each press of the floating button.
     */
    private ProgressDialog progressDialog = null;
    String Address;
    String MobileNo;
    /**
     * leaveType holds the two-letter code chosen in the leave type dialog; the duration fields are
     * set by row taps in the duration dialogs, while the submit handler derives start and end
     * types from the label text instead.
     */
    private String leaveType, fromLeaveDuration, toLeaveDuration;
    private String leaveTypeUi;
    /**
     * apiDateFormat produces the strings sent to the server; displayDateFormat produces the text
     * shown in the date labels.
     */
    private SimpleDateFormat apiDateFormat, displayDateFormat;
    /**
     * API-format strings (MM-dd-yyyy) written by the date pickers and copied into the request on
     * submit.
     */
    private String startDateString, endDateString;
    /**
     * Seeded with today's date each time a date picker opens, so the picker always starts on the
     * current day.
     */
    private int selectedYear, selectedMonth, selectedDay;
    private GoogleApiClient googleClient;
    Date startDate = null, endDate = null;
    /**
     * Shows a long snackbar and colours its message by looking up the library's snackbar_text view
     * inside the snackbar layout.
     */
    private void showSnackbar(View view, String message, int color) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);

        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(color);

        snackbar.show();
    }

    /**
     * Containers for the from and to duration pickers; the leave type dialog shows or hides them
     * depending on the chosen type.
     */
    View fromDateView, toDateView;

    /**
     * Refreshes the token if needed, then POSTs the request as JSON; the token used is re-read
     * from shared preferences rather than taken from the callback argument, so it depends on the
     * refresher having stored it there.
     */
    private void submitLeaveRequest(final LeaveRequest leave) throws ParseException {
        final RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(LeaveRequestActivity.this);
        // Stored in the field so the anonymous request created inside the callback can use it.
        url = buildUrl();
        TokenRefresher refresher = new TokenRefresher(LeaveRequestActivity.this);
        refresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                SharedPreferences prefs = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                // An empty string is the default when no token is stored, which the next check
                // treats as an unreachable server.
                token = prefs.getString(getString(R.string.token), "");
                if (!token.equals("")) {
                    StringRequest request = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Volley delivers responses on the main thread, so
                                        // handleLeaveResponse can build and show dialogs directly.
                                        handleLeaveResponse(response);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            showSnackbar(rootView,
                                    error.getMessage(), Color.RED);
                            // Dismissing the progress dialog here lets the user edit the form and
                            // press submit again.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            // The token travels in the "packet" header alongside JSON Accept and
                            // Content-Type headers.
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("packet", token);
                            headers.put("Accept", "application/json");
                            headers.put("Content-Type", "application/json");
                            return headers;
                        }
                        @Override
                        public String getBodyContentType() {
                            return "application/json";
                        }
                        @Override
                        public byte[] getBody() {
                            // Gson serializes the LeaveRequest, the JSON is parsed back into a
                            // JSONObject, and its text is returned as bytes in the platform
                            // default charset.
                            Gson gson = new Gson();
                            JSONObject requestJsonObject = null;
                            try {
                                requestJsonObject = new JSONObject(gson.toJson(leave));
                            } catch (JSONException e) {
                                showSnackbar(rootView, e.getMessage(), Color.RED);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                            return requestJsonObject.toString().getBytes();
                        }
                    };

                    // Tagging groups this request with the others of this service, so a queue
                    // cancelAll with the same tag would cancel it.
                    request.setTag(getString(R.string.esclator_requests));

                    // With caching off, each submit goes to the server instead of being answered
                    // from Volley's cache.
                    request.setShouldCache(false);

                    // With a 60-second timeout and a retry count of -1, the request is sent once
                    // and never retried.
                    request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1.0F));

                    // Enqueuing returns at once; the network call runs on Volley's worker threads
                    // and the listeners above run later.
                    requestQueue.add(request);
                } else {
                    showSnackbar(rootView, "Server not reachable", Color.RED);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Token refresh failed, so no request is sent; the user sees an error and the
                // progress dialog is closed so the form can be resubmitted.
                showSnackbar(rootView, "Server not reachable", Color.RED);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
    /**
     * Parses the reply into a LeaveResponse and picks a dialog by comparing its message with fixed
     * server texts; the first matching branch wins. For example, "Validated & Created" gives a
     * Yes/No dialog, a message containing "LWP according to leave rules." gives Agree/Disagree,
     * and any unmatched text is only displayed. In the confirming branches the positive button
     * calls confirmLeave with the first leave datum of the reply.
     */
    private void handleLeaveResponse(final String response) throws ParseException {
        final Gson gson = new Gson();
        final LeaveResponse leaveResponse = gson.fromJson(response, LeaveResponse.class);

        // The literal is the receiver of equals, so a null message simply fails this test and
        // moves on to the next branch.
        if ("Validated & Created".equals(leaveResponse.getMessage())) {
            // create a dialog..
            AlertDialog dialog = new AlertDialog.Builder(LeaveRequestActivity.this).create();
            dialog.setMessage("Press 'Yes'  to Continue.");

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the first element of the returned leave data is used; its id becomes
                    // the last path segment of the confirm URL.
                    final String leaveId = leaveResponse.getLeaveApplicationData().get(0).getLeaveID();
                    try {
                        confirmLeave(leaveId, leaveResponse.getLeaveApplicationData().get(0));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Dismissing after confirmLeave returns is fine because confirmLeave only
                    // enqueues work and returns at once.
                    dialog.dismiss();
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // Made non-cancelable so back presses and outside touches cannot close it; the user
            // must press one of the buttons.
            dialog.show();
            dialog.setCancelable(false);
            // The progress dialog closes as soon as the choice appears; confirmLeave does not show
            // it again.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if (leaveResponse.getMessage() != null && leaveResponse.getMessage().contains("LWP according to leave rules.")) {
            AlertDialog dialog = new AlertDialog.Builder(LeaveRequestActivity.this).create();
            // The server's own message is shown, so the user reads the leave-rule text before
            // agreeing.
            dialog.setMessage(leaveResponse.getMessage());

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Agree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String leaveId = leaveResponse.getLeaveApplicationData().get(0).getLeaveID();
                    try {
                        confirmLeave(leaveId, leaveResponse.getLeaveApplicationData().get(0));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Disagree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.setCancelable(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if ("Your leave has been successfully validate.".equalsIgnoreCase(leaveResponse.getMessage())) {
            AlertDialog dialog = new AlertDialog.Builder(LeaveRequestActivity.this).create();
            dialog.setMessage(leaveResponse.getMessage());

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String leaveId = leaveResponse.getLeaveApplicationData().get(0).getLeaveID();
                    try {
                        confirmLeave(leaveId, leaveResponse.getLeaveApplicationData().get(0));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.setCancelable(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else if ("Number of leaves requested cannot be greater than the balance leaves LWP".
                        equalsIgnoreCase(leaveResponse.getMessage())) {
            AlertDialog dialog = new AlertDialog.Builder(LeaveRequestActivity.this).create();
            dialog.setMessage(leaveResponse.getMessage());

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Agree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String leaveId = leaveResponse.getLeaveApplicationData().get(0).getLeaveID();
                    try {
                        confirmLeave(leaveId, leaveResponse.getLeaveApplicationData().get(0));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Disagree", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.setCancelable(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } else {
            AlertDialog dialog = new AlertDialog.Builder(LeaveRequestActivity.this).create();
            dialog.setMessage(leaveResponse.getMessage());

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            dialog.setCancelable(false);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

    }

    /**
     * Sends a PUT to the service URL with the leave id appended, carrying the leave datum the
     * server returned in the previous step. Unlike submitLeaveRequest, it builds the URL by string
     * concatenation, keeps the token in a local variable and has no empty-token branch.
     */
    private void confirmLeave(final String leaveId, final LeaveApplicationDatum leave) throws ParseException {


        final RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(LeaveRequestActivity.this);

        TokenRefresher refresher = new TokenRefresher(LeaveRequestActivity.this);
        refresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {

                SharedPreferences prefs = getSharedPreferences(
                        getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                final String token = prefs.getString(getString(R.string.token), "");

                // For leaveId 42 the URL ends in "/eSCLatorServices/LeaveService.svc/42/", with
                // the scheme and host taken from string resources.
                String url = getString(R.string.http) + "://" +
                        getString(R.string.esclator_url) +
                        "/eSCLatorServices/LeaveService.svc/" +
                        leaveId + "/";

                StringRequest request = new StringRequest(Request.Method.PUT, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                LeaveResponse leaveResponse = gson.fromJson(response, LeaveResponse.class);
                                // Only the exact message "Success" counts as confirmed; anything
                                // else leaves the form filled so the user can try again.
                                if("Success".equals(leaveResponse.getMessage())) {
                                    new LeaveRequest();

                                    // Clearing the leave type label and reason resets the form
                                    // behind the success dialog.
                                    binding.contentLeaveRequest.leaveType.setText("");
                                    binding.contentLeaveRequest.editReason.setText("");
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                    // The day count comes from the server's leave datum, not from
                                    // the dates chosen on this screen.
                                    String leaveDays = leave.getDays();
                                    AlertDialog dialog = new AlertDialog.Builder(LeaveRequestActivity.this).create();
                                    dialog.setMessage("You have applied " + leaveDays + " day(s) leave.");

                                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Ok leaves the screen through onBackPressed once the
                                            // leave has been applied.
                                            onBackPressed();
                                            dialog.dismiss();
                                        }
                                    });

                                    dialog.show();
                                }else{
                                    // A failure text from the server is shown in red; the form
                                    // values are kept.
                                    showSnackbar(rootView, leaveResponse.getMessage(), Color.RED);
                                }
                                // Runs for both outcomes, so the progress dialog is closed whether
                                // or not the success branch already closed it.
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSnackbar(rootView,
                                error.getMessage(), Color.RED);
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("packet", token);
                        headers.put("Accept", "application/json");
                        headers.put("Content-Type", "application/json");
                        return headers;
                    }
                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }
                    @Override
                    public byte[] getBody() {
                        Gson gson = new Gson();
                        JSONObject requestJsonObject = null;
                        try{
                            requestJsonObject = new JSONObject(gson.toJson(leave));
                        } catch (JSONException e) {
                            showSnackbar(rootView, e.getMessage(), Color.RED);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                        return requestJsonObject.toString().getBytes();
                    }
                };

                request.setTag(getString(R.string.esclator_requests));

                request.setShouldCache(false);

                // Same single-attempt, 60-second policy as the submit request.
                request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1.0F));

                requestQueue.add(request);
            }

            @Override
            public void onError(String errorMessage) {
                // Token refresh failed before confirming, so the PUT is never sent and the leave
                // stays unconfirmed.
                showSnackbar(rootView, "Server not reachable", Color.RED);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the POST endpoint from the scheme and authority string resources plus two path
     * segments; encodedAuthority inserts the authority without escaping, so a host with a port
     * passes through unchanged.
     */
    private String buildUrl() {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("LeaveService.svc/");

        return builder.build().toString();
    }

    /**
     * Checks the fields in order and stops at the first problem, showing a red snackbar; the end
     * date and reason checks also focus the field and set an inline error.
     */
    private boolean validateForm() {
        if (binding.contentLeaveRequest.leaveType.getText().equals("")) {
            showSnackbar(rootView, "Select a leave type", Color.RED);
            return false;
        } else if (binding.contentLeaveRequest.startDateLabel.getText().equals("")) {
            showSnackbar(rootView, "Select an start date", Color.RED);
            return false;
        } else if (binding.contentLeaveRequest.endDateLabel.getText().length() < 10) {
            binding.contentLeaveRequest.endDateLabel.requestFocus();
            binding.contentLeaveRequest.endDateLabel.setError("End date is mandatory");
            showSnackbar(rootView, "Select an end date", Color.RED);
            return false;
        } else if (binding.contentLeaveRequest.editReason.getText().length() == 0) {
            binding.contentLeaveRequest.editReason.requestFocus();
            binding.contentLeaveRequest.editReason.setError("Reason is mandatory");
            showSnackbar(rootView, "Fill Reason Of Leave", Color.RED);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds the leave type chooser from the employee type stored in shared preferences: employees
     * of type "Training" are offered only Training, and everyone else gets Casual, Sick,
     * Privileges and Bereavement.
     */
    public Dialog createLeaveTypeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        SharedPreferences sharedPref = this.getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        String empType = sharedPref.getString(getString(R.string.emp_type),"");

        // An empty stored value is not "Training", so it gets the full list.
        if (!empType.equals("Training")) {
            CharSequence leaveTypes[] = new CharSequence[]{
                    "Casual",
                    "Sick",
                    "Privileges",
                    "Bereavement"
            };

            builder.setTitle("Select leave type")
                    .setSingleChoiceItems(leaveTypes, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the checked row from the dialog's list view when Ok is
                            // pressed, then shows its label and stores the matching code: Casual
                            // becomes CL, Sick SL, Privileges PL, Bereavement BL.
                            ListView lw = ((AlertDialog)dialog).getListView();
                            Object checkedObject = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                            TextView leaveTypeTextView = (TextView) findViewById(R.id.leave_type);
                            leaveTypeTextView.setText(checkedObject.toString());
                            switch (checkedObject.toString()) {
                                case "Casual": {
                                    leaveType = "CL";
                                    break;
                                }
                                case "Sick": {
                                    leaveType = "SL";
                                    break;
                                }
                                case "Privileges": {
                                    leaveType = "PL";
                                    break;
                                }
                                case "Bereavement": {
                                    leaveType = "BL";
                                    break;
                                }
                            }

                            // CL, SL and PL show the duration pickers and BL hides them. The
                            // submit handler still reads the duration labels and uses type 0
                            // unless a label holds one of the three duration texts.
                            if(leaveType.equals("CL")||
                                    leaveType.equals("SL")|| leaveType.equals("PL")){
                                fromDateView.setVisibility(View.VISIBLE);
                                toDateView.setVisibility(View.VISIBLE);
                            } else {
                                fromDateView.setVisibility(View.GONE);
                                toDateView.setVisibility(View.GONE);
                            }

                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false);
        } else {
            // Training gets a single entry mapped to TL; this branch leaves the duration views'
            // visibility as it is.
            CharSequence leaveTypes[] = new CharSequence[]{
                    "Training"
            };

            builder.setTitle("Select leave type")
                    .setSingleChoiceItems(leaveTypes, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListView lw = ((AlertDialog)dialog).getListView();
                            Object checkedObject = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                            TextView leaveTypeTextView = (TextView) findViewById(R.id.leave_type);
                            leaveTypeTextView.setText(checkedObject.toString());
                            switch (checkedObject.toString()) {
                                case "Training": {
                                    leaveType = "TL";
                                    break;
                                }
                            }

                            dialog.dismiss();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setCancelable(false);
        }
        return builder.create();
    }

    /**
     * Duration chooser for the start date. A row tap records fromLeaveDuration, and Ok copies the
     * checked label into the from_date text, which the submit handler maps to 0, 1 or 2. Row 0 is
     * pre-checked, so Ok without a tap writes "Full Day" to the label but leaves fromLeaveDuration
     * unchanged.
     */
    public Dialog createFromDurationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence durations[] = new CharSequence[] {
                "Full Day",
                "First Half Day",
                "Second Half Day"
        };

        builder.setTitle("Select from date duration")
                .setSingleChoiceItems(durations, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                fromLeaveDuration = "Full Day";;
                                break;
                            }
                            case 1: {
                                fromLeaveDuration = "First Half Day";
                                break;
                            }
                            case 2: {
                                fromLeaveDuration = "Second Half Day";
                                break;
                            }
                        }
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The checked row is read back from the list view, so the label always
                        // matches the highlighted choice.
                        ListView lw = ((AlertDialog)dialog).getListView();
                        Object checkedObject = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                        TextView fromDuration = (TextView) findViewById(R.id.from_date);
                        fromDuration.setText(checkedObject.toString());

                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false);

        return builder.create();
    }

    /**
     * Mirrors createFromDurationDialog for the end date, writing toLeaveDuration and the to_date
     * label.
     */
    public Dialog createToDurationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        CharSequence durations[] = new CharSequence[] {
                "Full Day",
                "First Half Day",
                "Second Half Day"
        };
        builder.setTitle("Select to date duration")
                .setSingleChoiceItems(durations, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: {
                                toLeaveDuration = "Full Day";;
                                break;
                            }
                            case 1: {
                                toLeaveDuration = "First Half Day";
                                break;
                            }
                            case 2: {
                                toLeaveDuration = "Second Half Day";
                                break;
                            }
                        }
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ListView lw = ((AlertDialog)dialog).getListView();
                        Object checkedObject = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                        TextView toDuration = (TextView) findViewById(R.id.to_date);
                        toDuration.setText(checkedObject.toString());

                        dialog.dismiss();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false);

        return builder.create();
    }

    /**
     * Describes this screen as a completed view action for app indexing; onStart and onStop pass
     * it to start and end the index session.
     */
    public Action buildIndexAction() {
        Thing object = new Thing.Builder()
                .setName("LeaveRequest Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * Binds the layout, sets up the toolbar, and wires the leave type, duration and date pickers
     * and the floating submit button; it also builds the app-indexing client that onStart
     * connects.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView through data binding both inflates the layout and returns the binding the
        // rest of the class reads from.
        binding = DataBindingUtil.setContentView(LeaveRequestActivity.this, R.layout.activity_leave_request);
        rootView = binding.getRoot();


        // Panning instead of resizing keeps the focused field, such as the reason box, visible
        // above the soft keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Leave Request");
        // The toolbar back arrow finishes the activity directly.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Looked up once here so the leave type dialog can toggle their visibility later.
        fromDateView = findViewById(R.id.from_date_view);
        toDateView = findViewById(R.id.to_date_view);

        findViewById(R.id.leave_type_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createLeaveTypeDialog().show();
            }
        });

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createFromDurationDialog().show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createToDurationDialog().show();
            }
        });



        // Locale.US fixes month names and digits whatever the device locale is, so the API strings
        // keep the MM-dd-yyyy shape the request sends.
        apiDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        displayDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);


        binding.contentLeaveRequest.startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveRequestActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(android.widget.DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar newDate =  Calendar.getInstance();
                                // DatePicker months are zero-based, as are Calendar months, so
                                // they pass straight through; monthOfYear 0 and day 5 format as
                                // 01-05 followed by the year.
                                newDate.set(year, monthOfYear, dayOfMonth );
                                // The label gets the readable form and startDateString the API
                                // form; both are set together here.
                                binding.contentLeaveRequest.startDateLabel.setText(displayDateFormat.format(newDate.getTime()));
                                startDateString = apiDateFormat.format(newDate.getTime());
                            }
                        }, selectedYear, selectedMonth, selectedDay);
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
            }
        });

        binding.contentLeaveRequest.endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                selectedYear = c.get(Calendar.YEAR);
                selectedMonth = c.get(Calendar.MONTH);
                selectedDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(LeaveRequestActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(android.widget.DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                Calendar newDate =  Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth );
                                // Same as for the start date: the label and endDateString are set
                                // together, and validateForm checks this label's length.
                                binding.contentLeaveRequest.endDateLabel.setText(displayDateFormat.format(newDate.getTime()));
                                endDateString = apiDateFormat.format(newDate.getTime());
                            }
                        }, selectedYear, selectedMonth, selectedDay);
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();
            }
        });

        // The floating button submits only after validateForm passes. It builds the LeaveRequest
        // from the stored employee id and the form, shows the progress dialog, then calls
        // submitLeaveRequest.
        final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(validateForm()){
                    LeaveRequest leave = new LeaveRequest();
                    SharedPreferences sharedPref = LeaveRequestActivity.this.getSharedPreferences(
                            getString(R.string.preference_file_key), Context.MODE_PRIVATE);

                    leave.setRequestor(sharedPref.getString(getString(R.string.emp_id),""));
                    leave.setType(leaveType);
                    // Maps the duration label to a start type: "Full Day" is 0, "First Half Day"
                    // 1, "Second Half Day" 2, and any other text, such as a label never set, falls
                    // back to 0.
                    if(binding.contentLeaveRequest.fromDate.getText().toString().equals("Full Day")){ leave.setStartType("0"); }
                    else if(binding.contentLeaveRequest.fromDate.getText().toString().equals("First Half Day")){ leave.setStartType("1"); }
                    else if(binding.contentLeaveRequest.fromDate.getText().toString().equals("Second Half Day")){ leave.setStartType("2"); }
                    else{ leave.setStartType("0"); }

                    // The same mapping for the end date's label.
                    if(binding.contentLeaveRequest.toDate.getText().toString().equals("Full Day")){ leave.setEndType("0"); }
                    else if(binding.contentLeaveRequest.toDate.getText().toString().equals("First Half Day")){ leave.setEndType("1"); }
                    else if(binding.contentLeaveRequest.toDate.getText().toString().equals("Second Half Day")){ leave.setEndType("2"); }
                    else{ leave.setEndType("0"); }

                    leave.setStartDate(String.valueOf(startDateString));
                    leave.setEndDate(String.valueOf(endDateString));
                    // LWP is always sent as "0"; mobile number and contact address are always sent
                    // empty.
                    leave.setLWP("0");
                    leave.setMobileNumber("");
                    leave.setReason(binding.contentLeaveRequest.editReason.getText().toString());
                    leave.setContactAddress("");

                    // Non-cancelable, so it stays until a response, error or dialog path dismisses
                    // it, which blocks a second tap on submit meanwhile.
                    progressDialog = new ProgressDialog(LeaveRequestActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setTitle("Leave Request");
                    progressDialog.setMessage("Submitting request, please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    try {
                        submitLeaveRequest(leave);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        // Built once with the AppIndex API; connecting and disconnecting follow onStart and
        // onStop.
        googleClient = new GoogleApiClient.Builder(LeaveRequestActivity.this).addApi(AppIndex.API).build();

    }

    @Override
    public void onStart() {
        super.onStart();

        // The client is connected before the index action starts, so the start call has a client
        // to go through.
        googleClient.connect();
        AppIndex.AppIndexApi.start(googleClient, buildIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The index action is ended before the client disconnects, the reverse of the order in
        // onStart.
        AppIndex.AppIndexApi.end(googleClient, buildIndexAction());
        googleClient.disconnect();
    }
}
