package com.solmerio.sclfamily.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.adapter.TourPagerAdapter;
import com.solmerio.sclfamily.fragment.AllPostsFragment;
import com.solmerio.sclfamily.fragment.AttendanceBaseFragment;
import com.solmerio.sclfamily.fragment.LeavesFragment;
import com.solmerio.sclfamily.fragment.ModuleListFragment;
import com.solmerio.sclfamily.fragment.OdFragment;
import com.solmerio.sclfamily.fragment.OdTabsFragment;
import com.solmerio.sclfamily.fragment.OtherAttendanceBaseFragment;
import com.solmerio.sclfamily.fragment.PendingPostsFragment;
import com.solmerio.sclfamily.fragment.UserPostsFragment;
import com.solmerio.sclfamily.session.SessionState;

/**
 * The screen after sign-in: the feed's tabs. Its options lead to the HR module menu, which it
 * hosts in R.id.content together with the module screens, and to the other parts of the app.
 */
public class DashboardActivity extends BaseActivity implements ModuleListFragment.OnModuleSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.dashboard_toolbar));
        // An approver sees the "For Approval" entries of the module menu.
        SessionState.hasMonthFilter = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE)
                .getBoolean(getString(R.string.authority), false);

        TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllPostsFragment(), "All Posts");
        adapter.addFragment(new UserPostsFragment(), "My Posts");
        if (SessionState.hasMonthFilter) {
            adapter.addFragment(new PendingPostsFragment(), "Pending Posts");
        }
        ViewPager pager = (ViewPager) findViewById(R.id.dashboard_pager);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.dashboard_tabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_new_post:
                startActivity(new Intent(this, NewPostActivity.class));
                return true;
            case R.id.action_modules:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new ModuleListFragment()).commit();
                return true;
            case R.id.action_colleagues:
                startActivity(new Intent(this, ColleaguesActivity.class));
                return true;
            case R.id.action_profile:
                startActivity(new Intent(this, MyProfileActivity.class));
                return true;
            case R.id.action_polling:
                startActivity(new Intent(this, PollingActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onModuleSelected(String name) {
        switch (name) {
            case "ATTENDANCE_BASE":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new AttendanceBaseFragment()).commit();
                break;
            case "ATTENDANCE_OTHERS":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new OtherAttendanceBaseFragment()).commit();
                break;
            case "LEAVE BASE":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new LeavesFragment()).commit();
                break;
            case "LEAVE BALANCE DETAIL":
                startActivity(new Intent(this, LeaveBalanceActivity.class));
                break;
            case "LEAVE REQUEST":
                startActivity(new Intent(this, LeaveRequestActivity.class));
                break;
            case "LEAVE OTHERS":
                startActivity(new Intent(this, LeaveOtherActivity.class));
                break;
            case "OD/TOUR BASE":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new OdFragment()).commit();
                break;
            case "OD/TOUR REQUEST":
                startActivity(new Intent(this, OdTourRequestActivity.class));
                break;
            case "OD/TOUR OTHERS":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new OdTabsFragment()).commit();
                break;
            default:
                break;
        }
    }
}
