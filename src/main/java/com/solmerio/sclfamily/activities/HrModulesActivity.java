/*
 * Hosts the HR module menu and the module screens in R.id.content. ModuleListFragment reports a
 * choice through onModuleSelected. Base and tab screens replace the menu inside this activity,
 * while the balance, request and leave-others screens start their own activities and come back
 * here.
 */
package com.solmerio.sclfamily.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.fragment.AttendanceBaseFragment;
import com.solmerio.sclfamily.fragment.LeavesFragment;
import com.solmerio.sclfamily.fragment.ModuleListFragment;
import com.solmerio.sclfamily.fragment.OdFragment;
import com.solmerio.sclfamily.fragment.OdTabsFragment;
import com.solmerio.sclfamily.fragment.OtherAttendanceBaseFragment;

/**
 * The HR module menu, started from the Dashboard, and the module screens it opens, all in R.id.content. The
 * menu's back arrow finishes this activity, which returns to the Dashboard.
 */
public class HrModulesActivity extends AppCompatActivity implements ModuleListFragment.OnModuleSelectedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hr_modules);
        // On recreation the fragment manager restores whatever was in R.id.content, so adding the
        // menu again would put a second fragment over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new ModuleListFragment()).commit();
        }
    }

    @Override
    public void onModuleSelected(String name) {
        // Names must match the strings ModuleListFragment passes exactly, including spaces and
        // slashes; an unknown name does nothing.
        switch (name) {
            case "ATTENDANCE_BASE":
                // No replace is added to the back stack, so back from a module screen leaves the
                // activity instead of returning to the menu.
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new AttendanceBaseFragment()).commit();
                break;
            case "ATTENDANCE_OTHERS":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new OtherAttendanceBaseFragment()).commit();
                break;
            case "LEAVE BASE":
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new LeavesFragment()).commit();
                break;
            case "LEAVE BALANCE DETAIL":
                // Started activities sit above this one, so finishing them returns to whatever
                // R.id.content showed at the time.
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
