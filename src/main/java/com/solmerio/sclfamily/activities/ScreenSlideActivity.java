package com.solmerio.sclfamily.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;

import com.solmerio.sclfamily.R;
import com.solmerio.sclfamily.fragment.ScreenSlidePageFragment;

import java.util.ArrayList;

public class ScreenSlideActivity extends FragmentActivity {

    public static final String EXTRA_POST_KEY = "post_key";

    /**
     * Number of pages
     */
    private static int imageCount = 5;

    /**
     * The pager widget, which shows the post images.
     */
    private ViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter pagerAdapter;

    /**
     * Filled from the "post_images" extra, which must be present because size() is called on it.
     */
    ArrayList<String> postImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_slide);

        postImages = getIntent().getStringArrayListExtra("post_images");
        // This field is static, so each onCreate overwrites it with the list size. The adapter
        // reports it as the page count, so pages and list entries match one to one. The default of
        // 5 applies only before any onCreate.
        imageCount = postImages.size();

        // Instantiate a ViewPager and a PagerAdapter.
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When changing pages, reset the action bar actions.
                invalidateOptionsMenu();
            }
        });
    }


    /**
     * A pager adapter that represents one ScreenSlidePageFragment per post image.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> pageTitles = new ArrayList<String>();

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to imageCount - 1 and index postImages directly.
            return ScreenSlidePageFragment.newInstance(postImages.get(position));
        }

        @Override
        public int getCount() {
            return imageCount;
        }
    }
}
