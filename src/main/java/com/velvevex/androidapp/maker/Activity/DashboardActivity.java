/*
 * Checks both storage permissions at launch and requests them if any is missing. The grant
 * callback either calls start or closes the screen with a toast. start is the only path to
 * content: it loads the media lists and starts the interstitial load if none exists. It then adds
 * the five tabs and attaches a pager whose page count is the tab count, with listeners keeping tab
 * and page in step both ways.
 */
package com.velvevex.androidapp.maker.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Fragment.FolderFragment;
import com.velvevex.androidapp.maker.Fragment.GalleryFragment;
import com.velvevex.androidapp.maker.Fragment.MusicFragment;
import com.velvevex.androidapp.maker.Fragment.StatusSaverFragment;
import com.velvevex.androidapp.maker.Fragment.VideoFragment;
import com.velvevex.androidapp.maker.R;

/**
 * The home screen and launcher. Once the storage permission is granted it fills the Methods media
 * lists from MediaStore, loads the shared interstitial, and only then builds the five tabs, because
 * the tab fragments read the lists once when their views are created.
 */
public class DashboardActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult, so results of other requests are ignored.
     */
    public static final int RC_STORAGE_PERMISSION = 100;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The order must match the positions in PagerAdapter.getItem.
     */
    private static final String[] TAB_TITLES = {"Gallery", "Videos", "Folders", "Music", "Status"};

    private Activity activity;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);

        activity = this;
        tabLayout = findViewById(R.id.tabLayoutDashboard);
        viewPager = findViewById(R.id.viewPagerDashboard);
        Methods.toolbar(activity, getResources().getString(R.string.app_name));

        if (hasPermission()) {
            start();
        } else {
            // The answer arrives in onRequestPermissionsResult; no tabs are shown until then.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, RC_STORAGE_PERMISSION);
        }
    }

    /**
     * True only if every entry is granted; a single refusal gives false.
     */
    private boolean hasPermission() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != RC_STORAGE_PERMISSION) {
            return;
        }
        // Rechecks the real permission state instead of reading grantResults, so an empty result
        // from a cancelled request also ends in the refusal branch.
        if (hasPermission()) {
            start();
        } else {
            Toast.makeText(activity, "Storage permission is needed to show your photos, videos and music.", Toast.LENGTH_LONG).show();
            // Finishing the launcher screen closes the app when permission is refused.
            finish();
        }
    }

    private void start() {
        // Must come before the adapter is set, because the tab fragments read these lists when
        // their views are created.
        Methods.loadMedia(activity);

        // One interstitial for the whole process; a later Home keeps the one already loading.
        if (AdManager._mInterstitialAd == null) {
            AdManager.admobInterstitialAd_Load();
        }

        // Tabs are added here, not in onCreate, so getTabCount below returns 5.
        for (String title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.setVisibility(View.VISIBLE);

        viewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // Swiping a page selects its tab, and the listener below moves the pager when a tab is
        // tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /** Page order matches TAB_TITLES. */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new GalleryFragment();
                case 1:
                    return new VideoFragment();
                case 2:
                    return new FolderFragment();
                case 3:
                    return new MusicFragment();
                // Position 4, and any other value, gives the status tab.
                default:
                    return new StatusSaverFragment();
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }
}
