/*
 * Builds a tabbed attendance screen. onCreateView inflates the layout, installs its toolbar as the
 * host activity's action bar with a back arrow, fills a ViewPager with four AttendanceFragment
 * pages, and links a TabLayout to that pager. The pages come from AttendanceFragment.newInstance
 * with the arguments 1 to 4 and are labelled, in order, My Attendance, APPROVED, PENDING and
 * REJECTED. The back arrow puts a new ModuleListFragment into R.id.content. The host must be an
 * AppCompatActivity, because the code casts to it.
 */
package com.solmerio.sclfamily.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.adapter.TourPagerAdapter;

public class AttendanceBaseFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_base_attendence, container, false);

        // getSupportActionBar is read only after setSupportActionBar has installed this toolbar.
        // The cast throws ClassCastException under any other kind of activity.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("My Attendance");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the R.id.content container with a fresh ModuleListFragment through the
                // parent fragment manager, instead of popping a back stack entry.
                getFragmentManager().beginTransaction().replace(R.id.content,new ModuleListFragment()).commit();
            }
        });
        // This sets the activity title, which is a separate call from the action bar title set
        // above.
        getActivity().setTitle("Attendance Details");

        viewPager = (ViewPager) view.findViewById(R.id.attendance_pager);
        // The adapter must be set before setupWithViewPager below, so that the tabs can take their
        // titles from it.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.attendance_tab);
        tabLayout.setupWithViewPager(viewPager);


        return view;
    }

    /**
     * The child fragment manager is used because the pages are nested inside this fragment. Tab
     * order follows the addFragment order, so the newInstance arguments 1 to 4 line up with tab
     * positions 0 to 3.
     */
    private void setupViewPager(ViewPager viewPager) {
        TourPagerAdapter adapter = new TourPagerAdapter(getChildFragmentManager());
        AttendanceFragment currentFrag=AttendanceFragment.newInstance(1);
        adapter.addFragment(currentFrag, "My Attendance");
        AttendanceFragment approved = AttendanceFragment.newInstance(2);
        adapter.addFragment(approved, "APPROVED");
        AttendanceFragment pending = AttendanceFragment.newInstance(3);
        adapter.addFragment(pending,"PENDING");
        AttendanceFragment rejected= AttendanceFragment.newInstance(4);
        adapter.addFragment(rejected,"REJECTED");
        viewPager.setAdapter(adapter);
    }
}
