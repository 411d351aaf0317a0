/*
 * Shows leave information as two swipeable tabs: "Leave Requested" backed by LeaveYearsFragment
 * and "Leave Balance Detail" backed by LeaveBalanceFragment, each created with argument 1.
 * onCreateView inflates the layout and makes its toolbar the host activity's action bar, so the
 * host must be an AppCompatActivity. It also points the back arrow at ModuleListFragment. The
 * pager gets its adapter before the TabLayout is bound to it, so the tabs are built from the
 * adapter's pages and titles.
 */
package com.solmerio.sclfamily.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.adapter.TourPagerAdapter;

public class LeavesFragment extends Fragment {
  private ViewPager viewPager;
  private TabLayout tabLayout;
  String url;
  String token;
  private ProgressDialog progressDialog=null;
  public LinearLayout leaveBaseLayout,loadingView;
  String Address=null,Mobile=null;
  public LeavesFragment()
  {}
  /**
   * Pages are added through the child fragment manager, so the tab fragments are nested inside
   * this one. The order of the addFragment calls is the tab order.
   */
  private void setupTabs(ViewPager viewPager) {

    TourPagerAdapter adapter = new TourPagerAdapter(getChildFragmentManager());
    adapter.addFragment(LeaveYearsFragment.newInstance(1),"Leave Requested");
    adapter.addFragment(LeaveBalanceFragment.newInstance(1),"Leave Balance Detail");
    viewPager.setAdapter(adapter);
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_leaves, container, false);

    ((AppCompatActivity)getActivity()).setSupportActionBar((Toolbar) rootView.findViewById(R.id.toolbar));
    ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
    ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("My Leave Details");
    ((Toolbar)rootView.findViewById(R.id.toolbar)).setNavigationIcon(R.drawable.back_icon);

    ((Toolbar) rootView.findViewById(R.id.toolbar)).
            setNavigationOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // Replaces whatever fills R.id.content with a fresh ModuleListFragment. No
                // addToBackStack call is made, so this screen is not put on the back stack.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content, new ModuleListFragment()).commit();
              }
            });
    viewPager = (ViewPager) rootView.findViewById(R.id.leaves_pager);
    setupTabs(viewPager);
    loadingView=(LinearLayout)rootView.findViewById(R.id.loading_view);
    leaveBaseLayout=rootView.findViewById(R.id.leave_base_layout);
    tabLayout=(TabLayout)rootView.findViewById(R.id.leaves_tab);
    // Runs after setupTabs, so the tab strip is filled from the adapter that is already on the
    // pager.
    tabLayout.setupWithViewPager(viewPager);

    return rootView;
  }

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

}
}
