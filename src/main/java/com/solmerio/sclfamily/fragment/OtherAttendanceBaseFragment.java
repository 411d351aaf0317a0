/*
 * Builds the tabbed approval screen for attendance. onCreateView inflates the layout, makes its
 * toolbar the host activity's action bar with a back arrow, fills a ViewPager with three
 * AttendanceOthersFragment pages, and ties a TabLayout to the pager. The pages are built with
 * newInstance arguments 1 to 3 and labelled PENDING, APPROVED and REJECTED, in that order. The
 * back arrow replaces R.id.content with a new ModuleListFragment. The host activity must be an
 * AppCompatActivity because of the casts.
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

public class OtherAttendanceBaseFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other_base_attendence, container, false);

        // setSupportActionBar must run before getSupportActionBar is used to set the up arrow and
        // title.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("For Approval");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps a new ModuleListFragment into R.id.content using the parent fragment
                // manager; nothing is popped from a back stack.
                getFragmentManager().beginTransaction().replace(R.id.content,new ModuleListFragment()).commit();
            }
        });
        getActivity().setTitle("For Approval Attendance ");

        viewPager = (ViewPager) view.findViewById(R.id.attendance_pager);
        // Setting the adapter first lets setupWithViewPager below build tabs from its page titles.
        setupViewPager(viewPager);

        tabLayout = (TabLayout) view.findViewById(R.id.attendance_tab);
        tabLayout.setupWithViewPager(viewPager);


        return view;
    }

    /**
     * Pages are added in tab order and the argument runs with them: position 0 gets 1 (PENDING),
     * position 1 gets 2 (APPROVED), position 2 gets 3 (REJECTED).
     */
    private void setupViewPager(ViewPager viewPager) {
        TourPagerAdapter adapter = new TourPagerAdapter(getChildFragmentManager());
        AttendanceOthersFragment pending = AttendanceOthersFragment.newInstance(1);
        adapter.addFragment(pending,"PENDING");
        AttendanceOthersFragment approved = AttendanceOthersFragment.newInstance(2);
        adapter.addFragment(approved,"APPROVED");
        AttendanceOthersFragment rejected= AttendanceOthersFragment.newInstance(3);
        adapter.addFragment(rejected,"REJECTED");
        viewPager.setAdapter(adapter);
    }
}
