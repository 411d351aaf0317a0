/*
 * Shows OD/tour entries in three tabs, APPROVED, PENDING and REJECTED, each an OdListFragment that
 * is told which list it is by the numbers 1, 2 and 3. onCreateView installs the layout's toolbar
 * as the AppCompatActivity's action bar and wires the back arrow to ModuleListFragment. It then
 * sets the pager adapter before binding the TabLayout. It reuses the leaves_pager and leaves_tab
 * ids inside fragment_od.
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

public class OdFragment extends Fragment {
  private ViewPager viewPager;
  private TabLayout tabLayout;

  public OdFragment()
  {}
  /**
   * The number passed to OdListFragment.newInstance pairs with the title beside it: 1 for
   * APPROVED, 2 for PENDING, 3 for REJECTED. Changing one without the other mislabels a tab.
   */
  private void setupTabs(ViewPager viewPager) {

    TourPagerAdapter adapter = new TourPagerAdapter(getChildFragmentManager());
    adapter.addFragment(OdListFragment.newInstance(1),"APPROVED");
    adapter.addFragment(OdListFragment.newInstance(2),"PENDING");
    adapter.addFragment(OdListFragment.newInstance(3),"REJECTED");
    viewPager.setAdapter(adapter);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_od, container, false);

    ((AppCompatActivity)getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("OD/Tour Detail");
    ((Toolbar)rootView.findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.back_icon);

    ((Toolbar) rootView.findViewById(R.id.toolbar)).
            setNavigationOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Back swaps R.id.content to a new ModuleListFragment without adding this screen
                // to the back stack.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content, new ModuleListFragment()).commit();
              }
            });
    viewPager = (ViewPager) rootView.findViewById(R.id.leaves_pager);
    setupTabs(viewPager);
    tabLayout=(TabLayout)rootView.findViewById(R.id.leaves_tab);
    tabLayout.setupWithViewPager(viewPager);

    return rootView;
  }
}
