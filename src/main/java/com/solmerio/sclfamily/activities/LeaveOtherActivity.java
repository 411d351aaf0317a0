/*
 * Hosts three tabs of leave requests for approval, titled Pending, Approved and Rejected. Each tab
 * is a LeaveOtherParFragment built with 1, 2 or 3. A year picked in the toolbar filter dialog is
 * written to the static SessionState.selectedYearFromFilter, and the pager is rebuilt so that new
 * fragments are created. The year travels through that static field, not through fragment
 * arguments. Leaving by the toolbar arrow or the back button resets it to null.
 */
package com.solmerio.sclfamily.activities;

import android.content.DialogInterface;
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
import com.solmerio.sclfamily.fragment.LeaveOtherParFragment;
import com.solmerio.sclfamily.session.SessionState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaveOtherActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager pager;
    /**
     * Reassigned each time the filter dialog opens, so it always refers to the spinner in the
     * latest dialog.
     */
    public Spinner yearSpinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_other);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("For Approval ");
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.back_icon));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before finishing so that a later screen does not start with this filter
                // year.
                SessionState.selectedYearFromFilter = null;
                finish();
            }
        });
        pager = findViewById(R.id.leaves_pager);
        setupPager(pager);
        tabLayout = findViewById(R.id.leaves_tab);
        tabLayout.setupWithViewPager(pager);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void setupPager(ViewPager pager) {
        // Each call replaces the pager's adapter with a new one. That replacement is how a newly
        // chosen filter year reaches fresh fragments.
        TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(LeaveOtherParFragment.newInstance(1), "Pending");
        adapter.addFragment(LeaveOtherParFragment.newInstance(2), "Approved");
        adapter.addFragment(LeaveOtherParFragment.newInstance(3), "Rejected");
        pager.setAdapter(adapter);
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
        // Cleared after the base call, matching the reset done by the toolbar arrow.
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
                        // The spinner entry is a year string and is stored exactly as shown.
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
                // Builds six entries, newest first: for a current year Y the spinner lists Y, Y-1
                // and so on down to Y-5.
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
