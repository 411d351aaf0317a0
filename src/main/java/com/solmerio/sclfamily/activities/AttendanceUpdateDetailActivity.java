/*
 * Shows the recorded in and out times of one attendance day, lets the user pick corrected times
 * with a 24-hour picker, and posts the correction. onCreate fills the views and wires the
 * listeners. The submit button checks the remarks, converts the date plus each time to epoch
 * seconds and hands an AttendanceResponse to submit. submit shows a blocking progress dialog,
 * refreshes the token through TokenRefresher, then sends a Volley POST; every outcome goes through
 * showResult, which dismisses that dialog.
 */
package com.solmerio.sclfamily.activities;

import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.model.AttendanceResponse;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a correction of one day's attendance. The day comes from the attendance row's extras
 * (empCode, date "dd MMM yyyy", systemInTime and systemOutTime "HH:mm", all GMT); the corrected
 * times and remarks are sent as a pending request for the approver.
 */
public class AttendanceUpdateDetailActivity extends AppCompatActivity {

    /**
     * These start with the system times and hold the picked times as HH:mm text, which
     * epochSeconds later parses.
     */
    private TextView inTimeView, outTimeView;
    private EditText remarksInput;
    /**
     * Created anew by each submit and dismissed by showResult.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_update_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Attendance Correction");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Kept final so the submit listener later reads the same empCode and date; the extras must
        // be present, since getExtras() gives null when the intent carries none.
        final Bundle day = getIntent().getExtras();
        ((TextView) findViewById(R.id.emp_code)).setText(day.getString("empCode"));
        ((TextView) findViewById(R.id.date)).setText(day.getString("date"));
        ((TextView) findViewById(R.id.system_in)).setText(day.getString("systemInTime"));
        ((TextView) findViewById(R.id.system_out)).setText(day.getString("systemOutTime"));
        inTimeView = findViewById(R.id.in_time);
        outTimeView = findViewById(R.id.out_time);
        inTimeView.setText(day.getString("systemInTime"));
        outTimeView.setText(day.getString("systemOutTime"));
        remarksInput = findViewById(R.id.remarks);
        pickTimeOnClick(inTimeView);
        pickTimeOnClick(outTimeView);
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remarks are the only required field; the times always hold a value because they
                // start from the system times.
                if (remarksInput.getText().length() == 0) {
                    remarksInput.requestFocus();
                    remarksInput.setError("Remarks are mandatory");
                    return;
                }
                AttendanceResponse correction = new AttendanceResponse();
                correction.setEmpCode(day.getString("empCode"));
                // Both times are combined with the same date, so an out time earlier than the in
                // time still lands on that day.
                correction.setInTime(epochSeconds(day.getString("date"), inTimeView.getText().toString()));
                correction.setOutTime(epochSeconds(day.getString("date"), outTimeView.getText().toString()));
                correction.setRemarks(remarksInput.getText().toString());
                // P marks the request as pending, the same code AttendanceFragment uses for its
                // pending list (LISTS index 2).
                correction.setState("P");
                submit(correction);
            }
        });
    }

    /**
     * Opens a 24-hour picker preset to the view's current text, which must be hours:minutes with
     * numbers on both sides of the colon, or parseInt or the array index throws.
     */
    private void pickTimeOnClick(final TextView timeView) {
        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] time = timeView.getText().toString().split(":");
                new TimePickerDialog(AttendanceUpdateDetailActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                        // %02d pads single digits, so hour 9 and minute 5 become 09:05, the form
                        // that epochSeconds and a later reopen of the picker expect.
                        timeView.setText(String.format("%02d:%02d", hourOfDay, minute));
                    }
                }, Integer.parseInt(time[0]), Integer.parseInt(time[1]), true).show();
            }
        });
    }

    /** The wall-clock time of that day as epoch seconds in GMT, as the attendance lists show it. */
    private static String epochSeconds(String date, String time) {
        // The pattern matches the date extra plus the time text. With GMT set, 09:05 gives that
        // day's midnight GMT plus 32700 seconds (9*3600 + 5*60).
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            // getTime is in milliseconds; dividing by 1000 gives whole seconds, exact here because
            // the pattern has no seconds field.
            return String.valueOf(format.parse(date + " " + time).getTime() / 1000);
        } catch (ParseException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalArgumentException(e);
        }
    }

    private void submit(final AttendanceResponse correction) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage("Submitting request, please wait...");
        // Not cancelable, so the user can't submit again while a request is running.
        progressDialog.setCancelable(false);
        progressDialog.show();
        new TokenRefresher(this).refreshIfExpired(new TokenRefresher.TokenCallback() {
            @Override
            public void onSuccess(String newToken) {
                // The token is read from the preference file under R.string.token, with an empty
                // string if none is stored, and sent in the packet header.
                final String token = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                        .getString(getString(R.string.token), "");
                String url = getString(R.string.http) + "://" + getString(R.string.esclator_url)
                        + "/eSCLatorServices/AttendanceService.svc/Update/";
                StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A JSON body with a Message field counts as answered and closes the
                            // screen; any other body is shown as it is and the form stays.
                            showResult(new JSONObject(response).getString("Message"), true);
                        } catch (JSONException e) {
                            showResult(response, false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and error status codes both land here and keep the
                        // form, so the user can submit again.
                        showResult("Server not reachable, please try again.", false);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("packet", token);
                        headers.put("Accept", "application/json");
                        return headers;
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json";
                    }

                    @Override
                    public byte[] getBody() {
                        // The body is the correction serialised by Gson, matching the
                        // application/json content type declared above.
                        return new Gson().toJson(correction).getBytes();
                    }
                };
                // Volley won't cache the response.
                request.setShouldCache(false);
                RequestQueueProvider.getRequestQueue(AttendanceUpdateDetailActivity.this).add(request);
            }

            @Override
            public void onError(String message) {
                showResult("Server not reachable, please try again.", false);
            }
        });
    }

    /** The server's answer; after one it closes the screen, after a failure the form stays. */
    private void showResult(String message, final boolean answered) {
        // Reached only after submit has created progressDialog.
        progressDialog.dismiss();
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (answered) {
                            finish();
                        }
                    }
                }).show();
    }
}
