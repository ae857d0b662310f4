/*
 * Reads the path list and the start index from the intent, hands the paths to an ImagePagerAdapter
 * on the ViewPager, and then moves to the start index.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.velvevex.androidapp.maker.Adapter.ImagePagerAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * Shows the status images full screen, one per page, starting at the tapped one. Opened with the
 * extras "itemList" (the image paths) and "pos" (the tapped index).
 */
public class WhatsappImageSlideActivity extends AppCompatActivity {

    private Activity activity;
    private ViewPager viewPager;
    private ArrayList<String> itemList;
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatsapp_image_slide);

        activity = this;
        Methods.toolbar(activity, "Status");

        itemList = getIntent().getStringArrayListExtra("itemList");
        // Without the extra, the pager opens at the first image.
        pos = getIntent().getIntExtra("pos", 0);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(activity, itemList));
        // Called after setAdapter, because ViewPager needs the adapter to select a page. It clamps
        // an index past the end to the last page.
        viewPager.setCurrentItem(pos);
    }
}
