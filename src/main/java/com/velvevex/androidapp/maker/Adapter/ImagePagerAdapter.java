/*
 * Builds each page on demand in instantiateItem: it inflates item_image_pager, loads the path at
 * that position with Glide, fit-centred and with the launcher icon on error, and adds the view to
 * the container. The view itself is the page key, so isViewFromObject compares identity and
 * destroyItem removes that same view.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * One full-screen page per image path, in the order of the given list, so that the pager's
 * current item indexes the same list the caller acts on.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<String> list;

    public ImagePagerAdapter(Activity activity, ArrayList<String> list) {
        this.activity = activity;
        // The caller's list is stored as given, so getCount follows its size.
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_image_pager, container, false);
        ImageView imgImage = view.findViewById(R.id.imgImage);

        Glide.with(activity)
                .load(list.get(position))
                .apply(new RequestOptions()
                        .fitCenter()
                        .error(R.mipmap.ic_launcher))
                .into(imgImage);

        // The page must be added to the container here; the view returned is the key that the
        // pager later hands to destroyItem.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
