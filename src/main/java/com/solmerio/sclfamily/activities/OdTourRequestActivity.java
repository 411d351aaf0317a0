/*
 * Collects an OD or OT request from a form and sends it to the OutDutyService as a JSON POST. It
 * then PUTs the first record the server returns to an update endpoint. Pressing the floating
 * button runs validateInputs, builds an ODRequest from the fields and the times kept by the
 * pickers, shows a non-cancelable progress dialog and calls submitRequest. submitRequest gets a
 * valid token from TokenRefresher first, handleCreateResponse moves on to updateOutDuty only when
 * the create message matches, and updateOutDuty shows the success dialog that finishes the
 * activity. The error branches dismiss the shared progressDialog and report through a red snackbar
 * or an alert.
 */
package com.solmerio.sclfamily.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.databinding.ActivityOdtourRequestBinding;
import com.solmerio.sclfamily.network.ODRequest;
import com.solmerio.sclfamily.network.ODResponse;
import com.solmerio.sclfamily.network.OdDatum;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OdTourRequestActivity extends AppCompatActivity{

    /**
     * Generated binding for activity_odtour_request; the form widgets are all read through
     * binding.contentOdtourRequest.
     */
    private ActivityOdtourRequestBinding binding;
    /**
     * Formats picked dates as MM-dd-yyyy with the US locale, so digits and separators don't change
     * with the device locale; it is set in onCreate before any picker can run.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Root of the bound layout; every snackbar in this activity is anchored to it.
     */
    private View rootView;
    /**
     * Created again on each submit and dismissed by whichever callback ends the request chain; it
     * stays null until the first submit, which is why every dismiss is null-checked.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Date-only strings from the pickers, sent as startDate and endDate; the hour and minute
     * travel separately in the int fields below.
     */
    private String startDateString, endDateString;

    /**
     * pickerYear, pickerMonth and pickerDay only seed the date dialog with today; the start and
     * end hour and minute hold the last time chosen (0-23 and 0-59) and stay 0 until a time is
     * picked.
     */
    private int pickerYear, pickerMonth, pickerDay, startHour, endHour, startMinute, endMinute;

    /**
     * Sends the create POST only after TokenRefresher reports success, reading the token from
     * shared preferences at that moment so a just-refreshed token is used. request is final
     * because getBody serializes it later, when Volley builds the body.
     */
    private void submitRequest(final ODRequest request) {
        final String url = buildUrl();

        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(OdTourRequestActivity.this);

        // refresh the token before sending the request
        TokenRefresher refresher = new TokenRefresher(OdTourRequestActivity.this);
        refresher.refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String msg) {
                // The empty string is the default when no token is stored, so an empty value means
                // there is no login.
                final String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(R.string.token), "");

                if (!token.equals("")) {
                    final StringRequest createRequest = new StringRequest(Request.Method.POST, url,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Reached for a successful HTTP status only; the body still
                                    // has to carry the expected message before the update step
                                    // runs.
                                    handleCreateResponse(response);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    showSnackbar(rootView, error.getMessage(), Color.RED);
                                    if (progressDialog != null)
                                        progressDialog.dismiss();
                                }
                            }) {

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<String, String>();
                            // The token goes in a custom header named packet; the update request
                            // sends the same header.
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

                            // Gson turns the ODRequest into JSON text, which is parsed into a
                            // JSONObject and written back out as the body bytes.
                            Gson gson = new Gson();
                            JSONObject body = null;
                            try {
                                String json = gson.toJson(request);
                                body = new JSONObject(json);
                            } catch (JSONException e) {
                                showSnackbar(rootView, e.getMessage(), Color.RED);
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }

                            return body.toString().getBytes();
                        }
                    };

                    // Tagged with the shared esclator_requests tag, so requests of this kind can
                    // be cancelled together through the queue by that tag.
                    createRequest.setTag(getString(R.string.esclator_requests));
                    // Caching is off, so the POST is never answered from a stored response.
                    createRequest.setShouldCache(false);

                    // Timeout of 60 * 1000 = 60000 ms with a backoff multiplier of 1.0; with a
                    // retry count of -1, Volley's retry check (1 <= -1) fails, so only the first
                    // attempt is made.
                    createRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1.0f));

                    requestQueue.add(createRequest);
                } else {
                    // No token is stored after the refresh, so nothing is sent and the user is
                    // asked to sign in again.
                    showSnackbar(rootView, "Please login again", Color.RED);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }
            }

            @Override
            public void onError(String msg) {
                // The token refresh failed, so the create request is never built; the refresher's
                // message is shown in an alert whose only button dismisses it.
                if (progressDialog != null)
                    progressDialog.dismiss();

                AlertDialog alertDialog = new AlertDialog.Builder(
                        OdTourRequestActivity.this).create();
                alertDialog.setMessage(msg);
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();

            }
        });

    }

    /**
     * Parses the create response with Gson and hands the first OdDatum and its OutDutyID to
     * updateOutDuty only when the message equals "Validated & Created" exactly. In that case the
     * progress dialog stays up for the second call. Any other message, including null (which shows
     * as "null"), ends the chain with a red snackbar.
     */
    private void handleCreateResponse(String response) {
        Gson gson = new Gson();
        ODResponse odResponse = gson.fromJson(response, ODResponse.class);

        if (odResponse.getMessage() != null && odResponse.getMessage().equals("Validated & Created")) {
            // now update the created OutDuty
            updateOutDuty(odResponse.getOdData().get(0).getOutDutyID(), odResponse.getOdData().get(0));

        } else {
            showSnackbar(rootView, "" + odResponse.getMessage(), Color.RED);
            if (progressDialog != null)
                progressDialog.dismiss();
        }

    }

    /**
     * PUTs the OdDatum returned by the create call to .../OutDutyService.svc/update/<id>, with the
     * same token header, JSON body, tag, cache and retry settings as the create request. It reads
     * the stored token directly, without going through TokenRefresher.
     */
    private void updateOutDuty(String id, final OdDatum odRequest) {

        RequestQueue requestQueue = RequestQueueProvider.getRequestQueue(OdTourRequestActivity.this);
        final String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(R.string.token), "");

        // Built by string concatenation, so id is inserted as given; for example, id 42 gives
        // <http>://<esclator_url>/eSCLatorServices/OutDutyService.svc/update/42.
        String url = getString(R.string.http) + "://" + getString(R.string.esclator_url)
                + "/eSCLatorServices/OutDutyService.svc/"
                + "update/" + id;

        StringRequest updateRequest = new StringRequest(Request.Method.PUT, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        ODResponse odResponse = gson.fromJson(response, ODResponse.class);
                        // Only the exact message "Updated & Mail Sent" counts as success; calling
                        // equals on the literal also copes with a null message.
                        if ("Updated & Mail Sent".equals(odResponse.getMessage())) {
                            showSuccessDialog();
                        } else {
                            showSnackbar(rootView, odResponse.getMessage(), Color.RED);
                        }

                        // The dialog is dismissed in both branches, so this response always ends
                        // the chain.
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showSnackbar(rootView, error.getMessage(), Color.RED);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {

                Gson gson = new Gson();
                JSONObject body = null;
                try {
                    String json = gson.toJson(odRequest);
                    body = new JSONObject(json);
                } catch (JSONException e) {
                    showSnackbar(rootView, e.getMessage(), Color.RED);
                    if (progressDialog != null)
                        progressDialog.dismiss();
                }

                return body.toString().getBytes();
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("packet", token);
                headers.put("Accept", "application/json");
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        updateRequest.setTag(getString(R.string.esclator_requests));
        updateRequest.setShouldCache(false);
        updateRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, -1, 1.0f));

        requestQueue.add(updateRequest);
    }

    /**
     * Non-cancelable dialog whose Ok button both dismisses it and finishes the activity, returning
     * the user to the previous screen.
     */
    private void showSuccessDialog() {
        final AlertDialog.Builder inputAlert = new AlertDialog.Builder(OdTourRequestActivity.this);
        inputAlert.setTitle("Success");
        inputAlert.setMessage("OD/Tour request applied successfully");
        inputAlert.setCancelable(false);
        inputAlert.setIcon(R.drawable.happy);
        inputAlert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
        inputAlert.show();
    }

    /**
     * Checks the form in a fixed order and stops at the first failure, so only that one message
     * appears: start date, end date, a contact number of at least 10 characters, then non-empty
     * reason, details and destination. Date problems go to a snackbar, while field problems focus
     * the field and set its inline error. Returns true only when every check passes.
     */
    private boolean validateInputs() {
        boolean proceed = false;
        if (binding.contentOdtourRequest.startDate.getText().equals("")) {
            showSnackbar(rootView, "Select a start date", Color.RED);

        } else if (binding.contentOdtourRequest.endDate.getText().equals("")) {
            showSnackbar(rootView, "Select an end date", Color.RED);
        } else if (binding.contentOdtourRequest.contactNumber.getText().length() < 10) {
            binding.contentOdtourRequest.contactNumber.requestFocus();
            binding.contentOdtourRequest.contactNumber.setError("Enter 10-digit mobile number");
        } else if (binding.contentOdtourRequest.reason.getText().length() == 0) {
            binding.contentOdtourRequest.reason.requestFocus();
            binding.contentOdtourRequest.reason.setError("Reason is mandatory");
        } else if (binding.contentOdtourRequest.details.getText().length() == 0) {
            binding.contentOdtourRequest.details.requestFocus();
            binding.contentOdtourRequest.details.setError("Details are mandatory");
        } else if (binding.contentOdtourRequest.destination.getText().length() == 0) {
            binding.contentOdtourRequest.destination.requestFocus();
            binding.contentOdtourRequest.destination.setError("Destination is mandatory");
        } else
            proceed = true;

        return proceed;
    }

    /**
     * Builds the create endpoint from the http and esclator_url string resources. encodedAuthority
     * keeps the host text as written, and the final empty appendPath adds a trailing slash, giving
     * <scheme>://<authority>/eSCLatorServices/OutDutyService.svc/.
     */
    private String buildUrl() {
        Uri.Builder uriBuilder = new Uri.Builder();

        uriBuilder.scheme(getString(R.string.http))
                .encodedAuthority(getString(R.string.esclator_url))
                .appendPath("eSCLatorServices")
                .appendPath("OutDutyService.svc")
                .appendPath("");

        return uriBuilder.build().toString();
    }

    /**
     * Duration 0 is Snackbar.LENGTH_LONG. The text view is found by the design library's
     * snackbar_text id so its colour can be set; every caller in this class passes red and the
     * rootView field.
     */
    void showSnackbar(View rootView, String msg, int color) {

        Snackbar mSnackbar = Snackbar.make(rootView, msg, 0);
        TextView textView = (TextView) mSnackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        mSnackbar.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflates the layout and sets it as the content in one call; binding must be set before
        // any listener below reads it.
        binding = android.databinding.DataBindingUtil.setContentView(this, R.layout.activity_odtour_request);
        rootView  = binding.getRoot();
        dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);

        // Start picker: opens a date dialog seeded with today. Once a date is set, it opens a time
        // dialog seeded with the current time, because chosenDate keeps the time of day from
        // Calendar.getInstance().
        binding.contentOdtourRequest.startDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(OdTourRequestActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        Calendar chosenDate = Calendar.getInstance();
                        // set(year, month, day) leaves the current hour and minute in place;
                        // monthOfYear is zero-based, so a value of 2 formats as month 03.
                        chosenDate.set(year, monthOfYear, dayOfMonth);

                        // The field first shows only the date, and the time dialog appends the
                        // time, so the text reads MM-dd-yyyy HH:mm once both dialogs are done.
                        binding.contentOdtourRequest.startDate.setText(dateFormat.format(chosenDate.getTime()));
                        startDateString = dateFormat.format(chosenDate.getTime());

                        TimePickerDialog timePickerDialog = new TimePickerDialog(OdTourRequestActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Hours arrive as 0-23 even though the dialog is in 12-hour mode;
                                // for example, 2:05 PM gives 14 and 5, shown as 14:05.
                                startHour = hourOfDay;
                                startMinute = minute;
                                binding.contentOdtourRequest.startDate.setText(binding.contentOdtourRequest.startDate.getText()
                                        + " " + String.format("%02d:%02d", hourOfDay, minute));
                            }
                        }, chosenDate.get(Calendar.HOUR_OF_DAY), chosenDate.get(Calendar.MINUTE), false);

                        // Not cancelable, so once a date is chosen the user must also set a time.
                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();
                    }
                }, pickerYear, pickerMonth, pickerDay);

                // Cancelling the date dialog leaves the earlier start values unchanged.
                datePickerDialog.setCancelable(false);
                datePickerDialog.show();

            }
        });

        // End picker: follows the same sequence as the start picker, but writes endDate,
        // endDateString, endHour and endMinute.
        binding.contentOdtourRequest.endDatePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(OdTourRequestActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


                        Calendar chosenDate = Calendar.getInstance();
                        chosenDate.set(year, monthOfYear, dayOfMonth);

                        binding.contentOdtourRequest.endDate.setText(dateFormat.format(chosenDate.getTime()));
                        endDateString = dateFormat.format(chosenDate.getTime());

                        TimePickerDialog timePickerDialog = new TimePickerDialog(OdTourRequestActivity.this, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                endHour = hourOfDay;
                                endMinute = minute;
                                binding.contentOdtourRequest.endDate.setText(binding.contentOdtourRequest.endDate.getText()
                                        + " " + String.format("%02d:%02d", hourOfDay, minute));
                            }
                        }, chosenDate.get(Calendar.HOUR_OF_DAY), chosenDate.get(Calendar.MINUTE), false);

                        timePickerDialog.setCancelable(false);
                        timePickerDialog.show();
                    }
                }, pickerYear, pickerMonth, pickerDay);

                datePickerDialog.setCancelable(false);
                datePickerDialog.show();

            }
        });

        // The button is found by id on the activity, not through the binding.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateInputs()) {
                    // initiate the network call now
                    ODRequest request = new ODRequest();

                    // The requestor is the emp_id stored in preferences, or an empty string if
                    // none is stored.
                    request.setRequestor(getSharedPreferences(getString(R.string.preference_file_key),
                            Context.MODE_PRIVATE).getString(getString(R.string.emp_id), ""));

                    // Times are sent as unpadded decimal strings; for example, startHour 9 and
                    // startMinute 5 become "9" and "5". The dates are sent without their time
                    // part.
                    request.setStartHour(String.valueOf(startHour));
                    request.setStartMin(String.valueOf(startMinute));
                    request.setStartDate(String.valueOf(startDateString));

                    request.setEndHour(String.valueOf(endHour));
                    request.setEndMin(String.valueOf(endMinute));
                    // The same fixed status and approver comment values are sent with every new
                    // request.
                    request.setStatus("P");
                    request.setApproverComment("AC");
                    request.setEndDate(String.valueOf(endDateString));
                    request.setReason(binding.contentOdtourRequest.reason.getText().toString());
                    request.setDestination(binding.contentOdtourRequest.destination.getText().toString());
                    request.setDetail(binding.contentOdtourRequest.details.getText().toString());
                    request.setContactPhoneNumber(binding.contentOdtourRequest.contactNumber.getText().toString());

                    // Toggle position 0 selects type OD, and any other position sends OT.
                    if (binding.contentOdtourRequest.toggleGroup.getCheckedTogglePosition() == 0) {
                        request.setType("OD");
                    } else {
                        request.setType("OT");
                    }

                    // A new dialog replaces the field on each submit; it is non-cancelable, so the
                    // user waits until a callback dismisses it.
                    progressDialog = new ProgressDialog(OdTourRequestActivity.this);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setTitle("OD/Tour Request");
                    progressDialog.setIcon(R.drawable.progress);
                    progressDialog.setMessage("Submitting request, please wait...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    submitRequest(request);

                }

            }
        });

        // Shows the up arrow in the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

}
