/*
 * Hosts two swipeable pages, Images and Videos, backed by WhatsappImageFragment and
 * WhatsappVideoFragment, plus two buttons. The tabs are created first, and their count sizes the
 * PagerAdapter. A page-change listener moves the tab indicator on swipes, and the tab listener
 * moves the pager on taps, which keeps the two in step. One button launches the installed WhatsApp
 * app; the other opens WhatsappSavedStatusActivity.
 */
package com.velvevex.androidapp.maker.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.velvevex.androidapp.maker.Activity.WhatsappSavedStatusActivity;
import com.velvevex.androidapp.maker.R;

import java.io.File;

public class StatusSaverFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    public static boolean isVisible;

    private ImageView imgWhatsapp, imgSaved;

    /**
     * These are status folders under the external storage root, one for WhatsApp and one for
     * WhatsApp Business. Both are computed once, when the class loads, and this class never reads
     * them.
     */
    public static final File WHATSAPP = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
    public static final File WHATSAPPBusiness = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media/.Statuses/");

    private Intent intent;
    private TabLayout tabLayout;
    private ViewPager viewpager;

    public StatusSaverFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_status_saver, container, false);

        activity = getActivity();

        tabLayout = view.findViewById(R.id.tablayout);
        imgWhatsapp = view.findViewById(R.id.imgWhatsapp);
        imgSaved = view.findViewById(R.id.imgSaved);
        viewpager = view.findViewById(R.id.viewpager);

        TabLayout.Tab tab1 = tabLayout.newTab();
        tab1.setText("Images");
        tabLayout.addTab(tab1);

        TabLayout.Tab tab2 = tabLayout.newTab();
        tab2.setText("Videos");
        tabLayout.addTab(tab2);

        // The tab count is read here, so both tabs must be added before this line. With two tabs,
        // the pager asks getItem only for positions 0 and 1. getChildFragmentManager ties the page
        // fragments to this fragment rather than to the activity.
        final StatusSaverFragment.PagerAdapter pagerAdapter = new StatusSaverFragment.PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Only selection is handled; leaving a tab or reselecting the current one does nothing.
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

        imgWhatsapp.setOnClickListener(this);
        imgSaved.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgWhatsapp:
                intent = activity.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                // null when WhatsApp is not installed
                if (intent != null) {
                    startActivity(intent);
                }

                break;
            case R.id.imgSaved:
                intent = new Intent(activity, WhatsappSavedStatusActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen pages and call getItem again later. For
     * that reason getItem makes a new fragment on every call instead of keeping one.
     */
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
                    return new WhatsappImageFragment();
                case 1:
                    return new WhatsappVideoFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

}
