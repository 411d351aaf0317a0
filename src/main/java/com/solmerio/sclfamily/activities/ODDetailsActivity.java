/*
 * Shows one OD/Tour request, passed in the intent as a serialized OdDatum, and lets the requester
 * delete it. onCreate fills the text views, rewrites the start and end dates from MM-dd-yyyy into
 * dd MMM yyyy, and hides the delete button unless the status is "P" and the screen is outside the
 * OD approvals flow. Delete asks for confirmation and then sends an HTTP DELETE through a shared
 * Volley queue with a stored token header. A reply of "Deleted" shows a dialog that closes the
 * screen; any other reply or error shows a red snackbar.
 */
package com.solmerio.sclfamily.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.network.ODResponse;
import com.solmerio.sclfamily.network.OdDatum;
import com.solmerio.sclfamily.session.SessionState;
import com.solmerio.sclfamily.util.RequestQueueProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ODDetailsActivity extends AppCompatActivity {
    /**
     * Intent extra key; the caller must put a Serializable OdDatum under it, because onCreate
     * reads it with no null check.
     */
    public static final String OD_DETAILS = "od_details";
    private OdDatum outDuty;
    CoordinatorLayout rootLayout;
    private TextView startDateView;
    private TextView endDateView;
    private TextView destinationView;
    private TextView reasonView;
    private TextView detailsView;
    private TextView typeView;
    private TextView requesterNameView;
    private TextView contactView;

    /**
     * Changes the message color by finding the snackbar's own text view through its id.
     */
    void showSnackbar(View view, String message, int color)
    {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(color);
        snackbar.show();
    }


    void deleteOutDuty(final String outDutyId)
    {
        RequestQueue queue= RequestQueueProvider.getRequestQueue(this);
        // The URL is the scheme resource, "://", the host resource, the fixed service path and
        // then the request id.
        String url=getString(R.string.http)+"://"+getString(R.string.esclator_url)+"/"+"eSCLatorServices/OutDutyService.svc"+"/"+outDutyId;
        StringRequest request = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is parsed as ODResponse JSON; only the exact message "Deleted" counts
                // as success, and putting the constant first keeps a null message on the snackbar
                // branch.
                ODResponse odResponse = new Gson().fromJson(response.toString(), ODResponse.class);
                if("Deleted".equals(odResponse.getMessage()))
                    showResultDialog("OD/Tour request deleted.",true);
                else
                    showSnackbar(rootLayout, "" + odResponse.getMessage(), Color.RED);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // An error that carries no message gets a generic maintenance text instead.
                if(error.getMessage()==null)
                    showSnackbar(rootLayout,"Server under maintenance please try again.",Color.RED);
                else {
                    showSnackbar(rootLayout,error.getMessage(),Color.RED);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders(){

                // Built fresh for each request: the token comes from private preferences and is
                // sent in the "packet" header, as an empty string if it was never stored.
                SharedPreferences sharedPreferences =getSharedPreferences(getString(R.string.preference_file_key),MODE_PRIVATE);
                String token=sharedPreferences.getString(getString(R.string.token),"");
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("packet", token);
                return params;
            }
        };

        queue.add(request);
    }


    /**
     * result picks the happy or sad icon; the dialog cannot be cancelled, so pressing Ok always
     * closes the activity.
     */
    void showResultDialog(String message, boolean result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Information").setMessage(message);
        if (result) {
            builder.setIcon(R.drawable.happy);
        } else {
            builder.setIcon(R.drawable.sad);
        }

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oddetails);
        rootLayout = (CoordinatorLayout)findViewById(R.id.detailLayout);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("OD/Tour Details");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        outDuty=(OdDatum)getIntent().getSerializableExtra(OD_DETAILS);
        startDateView=(TextView)findViewById(R.id.start_date);
        endDateView =(TextView)findViewById(R.id.end_date);
        destinationView=(TextView)findViewById(R.id.destination);
        reasonView=(TextView)findViewById(R.id.reason);
        detailsView=(TextView)findViewById(R.id.details);
        typeView=(TextView)findViewById(R.id.type);
        requesterNameView=(TextView)findViewById(R.id.od_requester_name);
        contactView=(TextView)findViewById(R.id.contact);

        String startDateString = outDuty.getStartDate();
        // Input is parsed as month-day-year with English month rules, and output uses the day, the
        // short month name in the default locale, and the year.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat requiredFormat = new SimpleDateFormat("dd MMM yyyy");
        Date date = null;
        try {
            date = sdf.parse(startDateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedDate = requiredFormat.format(date);
        startDateView.setText(formattedDate);

        String endDateString=outDuty.getEndDate();
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SimpleDateFormat requiredFormat1 = new SimpleDateFormat("dd MMM yyyy");
        Date date1 = null;
        try {
            // The end date goes through the same parser and output format as the start date.
            date1 = sdf.parse(endDateString);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String formattedDate1 = requiredFormat.format(date1);


        endDateView.setText(formattedDate1);
        destinationView.setText(outDuty.getDestination());
        detailsView.setText(outDuty.getDetail());
        reasonView.setText(outDuty.getReason());
        requesterNameView.setText(outDuty.getRequestorName());
        // The type text is trimmed before it is shown.
        typeView.setText(outDuty.getType().trim());
        contactView.setText(outDuty.getContactPhoneNumber());

        // Delete is offered only for status "P", and never in the OD approvals.
        if (!outDuty.getStatus().equals("P"))
            findViewById(R.id.delete_btn).setVisibility(View.GONE);

        // Either of the two checks is enough to hide the button.
        if (SessionState.inOdApprovals)
            findViewById(R.id.delete_btn).setVisibility(View.GONE);

        // The listener is attached even when the button is hidden; it only fires while the button
        // is visible.
        findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(ODDetailsActivity.this).setIcon(R.drawable.confirm).setTitle("Confirmation").setMessage("Delete OD/Tour request?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The confirmation dialog closes right away while the request
                                // runs; the outcome is reported later through the dialog or the
                                // snackbar.
                                deleteOutDuty(outDuty.getOutDutyID());
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
