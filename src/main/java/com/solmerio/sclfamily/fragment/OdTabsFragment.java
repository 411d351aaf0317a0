/*
 * Shows an approval screen with three OdApprovalFragment tabs in a ViewPager linked to a
 * TabLayout. The tabs are built with statuses 1, 2 and 3 and titled Pending, Approved and
 * Rejected. onCreateView also installs a toolbar as the activity's action bar, and its back icon
 * swaps the content container to ModuleListFragment.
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

public class OdTabsFragment extends Fragment {

    private static final String OD_TYPE = "column-count";
    private TabLayout tabLayout;
    private ViewPager pager;
    private int initialTab = 1;
    private View rootView;


    private void setupPager(ViewPager viewPager) {
        // The child fragment manager ties the three pages to this fragment's lifecycle; the order
        // of the addFragment calls sets the tab order.
        TourPagerAdapter adapter = new TourPagerAdapter(getChildFragmentManager());
        adapter.addFragment(OdApprovalFragment.newInstance(1), "Pending");
        adapter.addFragment(OdApprovalFragment.newInstance(2), "Approved");
        adapter.addFragment(OdApprovalFragment.newInstance(3), "Rejected");
        viewPager.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_od_tour_others, container, false);
        // The casts below throw ClassCastException unless getActivity() returns an AppCompatActivity.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar2);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("For Approval");
        toolbar.setNavigationIcon(R.drawable.back_icon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment in R.id.content with a new ModuleListFragment, without
                // adding the transaction to the back stack.
                getFragmentManager().beginTransaction().replace(R.id.content, new ModuleListFragment()).commit();
            }
        });
        pager = (ViewPager) rootView.findViewById(R.id.leaves_pager);
        setupPager(pager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.leaves_tab);
        // setupWithViewPager builds the tabs from the pager's adapter, so it must follow
        // setupPager, which installs that adapter.
        tabLayout.setupWithViewPager(pager);
        return rootView;
    }

}
