/*
 * Adds the two tabs in order, then attaches a FragmentStatePagerAdapter whose page count comes
 * from the tab count. Swiping updates the selected tab through TabLayoutOnPageChangeListener, and
 * a tab tap moves the pager.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Fragment.WhatsappSavedImageFragment;
import com.velvevex.androidapp.maker.Fragment.WhatsappSavedVideoFragment;
import com.velvevex.androidapp.maker.R;

/**
 * The saved statuses: tabs "Images" and "Videos" over a pager holding the saved-image and
 * saved-video grids, kept in step as in StatusSaverFragment.
 */
public class WhatsappSavedStatusActivity extends AppCompatActivity {

    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_saved_status);

        activity = this;
        Methods.toolbar(activity, "Saved Status");

        tabLayout = findViewById(R.id.tablayout);
        viewpager = findViewById(R.id.viewpager);

        // Tabs must exist before the adapter is built, so getTabCount returns 2.
        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("Images");
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("Videos");
        tabLayout.addTab(tab2);

        // getItem is called lazily, when the pager first needs a page.
        viewpager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Page 0 is the saved images and page 1 the saved videos, in tab order.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new WhatsappSavedImageFragment();
            }
            // Every position other than 0 gives the videos page.
            return new WhatsappSavedVideoFragment();
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
