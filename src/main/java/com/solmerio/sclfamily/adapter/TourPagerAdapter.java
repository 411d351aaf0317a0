/*
 * Feeds a ViewPager with fragments and tab titles, kept in two parallel lists that addFragment
 * fills. Position i returns the i-th added fragment and the i-th title, and the page count is the
 * number of fragments added.
 */
package com.solmerio.sclfamily.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the {@link android.support.v4.view.ViewPager}.
 */

public class TourPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TourPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Both lists grow together, so index i always pairs a fragment with its title. Add pages
     * before the pager reads getCount.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
