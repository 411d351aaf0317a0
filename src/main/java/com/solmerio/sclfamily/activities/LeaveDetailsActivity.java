/*
 * Shows one leave application received through the intent and lets the user delete it. onCreate
 * reads the LeaveApplicationDatum stored under LEAVE_DETAILS. It reformats the start and end dates
 * from month-day-year to day, short month name and year, and turns the short type and status codes
 * into full words. The delete button asks for confirmation, after which deleteLeave sends a DELETE
 * request for the leave id with the stored token in a header. A "Deleted" reply shows a green
 * snackbar and goes back. Any other reply shows the server's message in a dialog, and a request
 * failure shows a toast.
 */
package com.solmerio.sclfamily.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.network.LeaveResponse;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LeaveDetailsActivity extends AppCompatActivity {
    private TextView startDateView, endDateView, reasonView, leaveTypeView, leaveIdView,
            contactView, statusView;
    private LeaveApplicationDatum leave;
    /**
     * Intent extra key under which a caller puts the leave as a Serializable.
     * LeaveYearsDetailsActivity uses it when it opens this screen.
     */
    public static final String LEAVE_DETAILS = "leave_details";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Leave Details");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        FloatingActionButton deleteBtn = findViewById(R.id.leave_delete_btn);
        // The extra is cast to LeaveApplicationDatum, and every field shown below is read from
        // this one object.
        leave = (LeaveApplicationDatum) (getIntent().getSerializableExtra(LEAVE_DETAILS));

        startDateView = findViewById(R.id.start_date);
        endDateView = findViewById(R.id.end_date);
        reasonView = findViewById(R.id.reason);
        leaveTypeView = findViewById(R.id.leave_type);
        leaveIdView = findViewById(R.id.leave_id);
        contactView = findViewById(R.id.contact);
        statusView = findViewById(R.id.leave_status);

        String oldStartDateString = leave.getStartDate();
        String newStartDateString;
        // Parsing uses an English locale and the month-day-year pattern. A start date with month
        // 03 and day 07 is displayed as 07 Mar, followed by the same year.
        SimpleDateFormat startDateFormat = new SimpleDateFormat("MM-dd-yyyy",
                Locale.ENGLISH);
        // This output format takes the device's default locale, so the month abbreviation follows
        // the device language.
        SimpleDateFormat startDateFormat2 = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = startDateFormat.parse(oldStartDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newStartDateString = startDateFormat2.format(date);
        startDateView.setText(newStartDateString);

        String oldEndDateString = leave.getEndDate();
        String newEndDateString;
        SimpleDateFormat endDateFormat = new SimpleDateFormat("MM-dd-yyyy",
                Locale.ENGLISH);
        // The end date goes through the same two-step conversion as the start date, using its own
        // pair of formatters.
        SimpleDateFormat endDateFormat2 = new SimpleDateFormat("dd MMM yyyy");
        Date date2 = null;
        try {
            date2 = endDateFormat.parse(oldEndDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        newEndDateString = endDateFormat2.format(date2);
        endDateView.setText(newEndDateString);
        reasonView.setText(leave.getReason());
        // Type codes are matched ignoring case. A code that is not one of these five leaves the
        // view's text unchanged.
        if(leave.getType().equalsIgnoreCase("CL")){
            leaveTypeView.setText("Casual Leave");
        } else if(leave.getType().equalsIgnoreCase("PL")){
            leaveTypeView.setText("Privilege Leave");
        } else if(leave.getType().equalsIgnoreCase("BL")){
            leaveTypeView.setText("Bereavement Leave");
        } else if(leave.getType().equalsIgnoreCase("TL")){
            leaveTypeView.setText("Training Leave");
        } else if(leave.getType().equalsIgnoreCase("SL")){
            leaveTypeView.setText("Sick Leave");
        }
        // The leave id and mobile number are shown exactly as received. The same leave id is used
        // later for the delete call.
        leaveIdView.setText(leave.getLeaveID());
        contactView.setText(leave.getMobileNumber());
        // Status codes P, A and R become words, ignoring case. Any other code leaves the status
        // text unchanged.
        if(leave.getLeaveStatus().equalsIgnoreCase("P")){
            statusView.setText("Pending");
        } else if(leave.getLeaveStatus().equalsIgnoreCase("A")){
            statusView.setText("Approved");
        } else if(leave.getLeaveStatus().equalsIgnoreCase("R")){
            statusView.setText("Rejected");
        }
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion needs an explicit Yes. No only dismisses the dialog, and nothing is
                // sent.
                new AlertDialog.Builder(LeaveDetailsActivity.this).setTitle("Confirmation").setMessage("Delete Leave request?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                deleteLeave(leave.getLeaveID());
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }
        });
    }
    private void deleteLeave(String id){
        String url = getString(R.string.http) + "://" + getString(R.string.esclator_url)
                + "/eSCLatorServices/LeaveService.svc/" + id + "/";
        StringRequest deleteLeaveRequest = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                // The reply body is parsed as JSON into LeaveResponse. Only the exact,
                // case-sensitive message "Deleted" counts as success, and because the literal is
                // compared first, a null message goes to the dialog branch.
                LeaveResponse leaveResponse = gson.fromJson(response.toString(), LeaveResponse.class);
                if ("Deleted".equals(leaveResponse.getMessage())){
                    // The snackbar is anchored on a view of this screen and shown just before
                    // onBackPressed closes the screen.
                    showSnackbar(startDateView, "Leave request deleted.", Color.GREEN);
                    onBackPressed();
                } else{
                    AlertDialog alertDialog = new AlertDialog.Builder(LeaveDetailsActivity.this).create();
                    alertDialog.setMessage(leaveResponse.getMessage());
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast shows the error's string form, or "null" if no error object is passed.
                Toast.makeText(LeaveDetailsActivity.this, error + "", Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                // The token is read from preferences each time the headers are built. No refresh
                // is attempted before the delete.
                SharedPreferences sharedPrefs = getSharedPreferences(
                        getString(R.string.preference_file_key), MODE_PRIVATE);
                String token = sharedPrefs.getString(getString(R.string.token), "");
                Map<String, String> headers = new HashMap<>();
                headers.put("packet", token);
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        RequestQueue queue = RequestQueueProvider.getRequestQueue(this);
        queue.add(deleteLeaveRequest);
    }
    /**
     * Recolours the snackbar text by finding its internal text view through R.id.snackbar_text.
     * color is an ARGB int such as Color.GREEN.
     */
    private void showSnackbar(View view, String message, int color){
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        View sbView = snackbar.getView();
        TextView txt = sbView.findViewById(R.id.snackbar_text);
        txt.setTextColor(color);
        snackbar.show();
    }
}
