/*
 * Reuses the status video grid for files that are already saved: the parent adapter binds each
 * cell, then this one hides the save control.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.view.View;

import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * The saved status videos in the status grid's cell: a tap plays the video in VideoPlayerActivity
 * and share sends it. The save toggle is hidden, as these are the saved copies themselves.
 */
public class WhatsappSavedVideoAdapter extends WhatsappVideoAdapter {

    public WhatsappSavedVideoAdapter(Activity activity, ArrayList<String> dataList) {
        // No RecyclerView and delete mode off; the parent gets only the activity and the paths.
        super(activity, dataList, null, false);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // The parent binds first, so the hide below comes after it and is not undone by it.
        super.onBindViewHolder(holder, position);
        // The toggle and its label sit in one group, hidden together.
        ((View) holder.itemView.findViewById(R.id.imgSave).getParent()).setVisibility(View.GONE);
    }
}
