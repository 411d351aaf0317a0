/*
 * Builds the feed tabs with a TourPagerAdapter, adding a third pending tab only for approvers, and
 * routes the toolbar menu to the other screens. The approver flag is read from preferences into
 * the static SessionState.isApprover before the tabs are built, because the tab list depends on
 * it. The static field outlives this screen.
 */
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
import com.solmerio.sclfamily.fragment.PendingPostsFragment;
import com.solmerio.sclfamily.fragment.UserPostsFragment;
import com.solmerio.sclfamily.session.SessionState;

/**
 * The screen after sign-in: the feed's tabs. Its options lead to the HR module menu (HrModulesActivity)
 * and to the other parts of the app.
 */
public class DashboardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setSupportActionBar((Toolbar) findViewById(R.id.dashboard_toolbar));
        // An approver sees the "For Approval" entries of the module menu.
        SessionState.isApprover = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE)
                .getBoolean(getString(R.string.authority), false);

        TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new AllPostsFragment(), "All Posts");
        adapter.addFragment(new UserPostsFragment(), "My Posts");
        if (SessionState.isApprover) {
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
        // Each known item starts its screen and returns true to mark the click handled; any other
        // id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_new_post:
                startActivity(new Intent(this, NewPostActivity.class));
                return true;
            case R.id.action_modules:
                startActivity(new Intent(this, HrModulesActivity.class));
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
}
