/*
 * Shows leaves for one year, split into Pending, Approved and Rejected tabs, and opens
 * LeaveDetailsActivity for a leave passed to onLeaveApplication. The year arrives in the
 * "ClickedYear" extra and is written to the static SessionState.selectedYearFromFilter before the
 * pager is built. The toolbar filter dialog can replace that year and rebuild the pager. The
 * toolbar arrow and the back button clear it.
 */
package com.solmerio.sclfamily.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.adapter.TourPagerAdapter;
import com.solmerio.sclfamily.callbacks.LeaveApplicationListener;
import com.solmerio.sclfamily.fragment.LeaveApprovedFragment;
import com.solmerio.sclfamily.fragment.PendingLeaveFragment;
import com.solmerio.sclfamily.fragment.RejectedLeaveFragment;
import com.solmerio.sclfamily.network.LeaveApplicationDatum;
import com.solmerio.sclfamily.session.SessionState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaveYearsDetailsActivity extends AppCompatActivity implements LeaveApplicationListener {
    private TabLayout tabLayout;
    private ViewPager pager;
    public Spinner yearSpinner;
    LeaveApplicationListener listener;
    private ProgressDialog progressDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_years_details);
        pager = findViewById(R.id.leaves_year_status_pager);
        // Must run before setupPager so that the fragments created there see this year. If the
        // extra is missing, null is stored.
        SessionState.selectedYearFromFilter = getIntent().getStringExtra("ClickedYear");
        setupPager(pager);
        tabLayout = findViewById(R.id.leaves_status_tab);
        tabLayout.setupWithViewPager(pager);
        // Holds this activity as its own LeaveApplicationListener. It is assigned after the pager
        // is already set up.
        listener = LeaveYearsDetailsActivity.this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Leave Years Details");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionState.selectedYearFromFilter = null;
                finish();
            }
        });

    }
    /**
     * Each tab uses its own fragment class, and each is built with the argument 1. A new adapter
     * per call lets a changed filter year take effect.
     */
    private void setupPager(ViewPager pager) {
        TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(PendingLeaveFragment.newInstance(1), "Pending");
        adapter.addFragment(LeaveApprovedFragment.newInstance(1), "Approved");
        adapter.addFragment(RejectedLeaveFragment.newInstance(1), "Rejected");
        pager.setAdapter(adapter);
    }
    @Override
    public void onLeaveApplication(LeaveApplicationDatum leaveData) {
        // Opens the details page of the selected leave
        Intent intent = new Intent(this, LeaveDetailsActivity.class);
        // The datum travels as a Serializable extra under LEAVE_DETAILS, and LeaveDetailsActivity
        // casts it back when it starts.
        intent.putExtra(LeaveDetailsActivity.LEAVE_DETAILS, leaveData);
        startActivity(intent);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.leave_year_menu, menu);
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after the base call finishes the activity, as the toolbar arrow also does.
        SessionState.selectedYearFromFilter = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.leave_year_filter:
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .create();
                dialog.setTitle("Select year for history");
                LayoutInflater linf = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View inflated = linf.inflate(R.layout.spinner_for_menu_item, null);
                dialog.setView(inflated);
                yearSpinner = inflated.findViewById(R.id.spinner_for_alert_dialog);
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Replaces the year taken from the intent. Rebuilding the pager then
                        // creates the three tab fragments again.
                        SessionState.selectedYearFromFilter = String.valueOf(yearSpinner.getSelectedItem());
                        setupPager(pager);
                        dialogInterface.dismiss();
                    }
                });
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                dialog.show();
                // Back presses and outside touches cannot close the dialog. Only OK, or Cancel
                // (which leaves the year unchanged), closes it.
                dialog.setCancelable(false);
                // Six year strings, newest first: for a current year Y the spinner lists Y down to
                // Y-5.
                int year = Calendar.getInstance().get(Calendar.YEAR);
                List<String> years = new ArrayList<>();
                for (int i = year; i >= year - 5; i--) {
                    years.add(String.valueOf(i));
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner, years);
                yearSpinner.setAdapter(dataAdapter);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
