/*
 * Adds one leading cell in front of the BackgroundModel entries: getItemCount adds one, and
 * getItemViewType marks position 0 as the gallery cell. Both kinds share the item_background
 * layout, so onBindViewHolder resets each recycled holder for its kind. The gallery cell clears
 * any Glide load, shows the icon and label, and fires an image pick. Data cells hide the label,
 * load the model's background and report the list index to the ItemClickListener.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.BackgroundModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * Row of background thumbnails. The first cell picks a picture from the gallery itself (the
 * activity gets it back under Methods.RC_IMAGE_SELECT); the others report their index in the
 * list, not their position in the row.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ItemHolder> {

    /**
     * View type of position 0 only.
     */
    private static final int ITEM_GALLERY = 0;
    private static final int ITEM_DATA = 1;

    private Activity activity;
    private ArrayList<BackgroundModel> list;
    private ItemClickListener itemClickListener;

    public BackgroundAdapter(Activity activity, ArrayList<BackgroundModel> list, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_background, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        if (getItemViewType(position) == ITEM_GALLERY) {
            holder.tvGallery.setVisibility(View.VISIBLE);
            // Clears a load left over from the holder's last use as a data cell, which could
            // otherwise replace the gallery icon when it completes.
            Glide.with(activity).clear(holder.imgThumb);
            holder.imgThumb.setImageResource(R.drawable.e1_ic_gallery);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picked image comes back to the activity's onActivityResult under
                    // RC_IMAGE_SELECT.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, Methods.RC_IMAGE_SELECT);
                }
            });
        } else {
            // The gallery cell comes first, so the list index is one less than the row position.
            final int index = position - 1;
            holder.tvGallery.setVisibility(View.GONE);
            Glide.with(activity).load(list.get(index).getBackground()).centerCrop().into(holder.imgThumb);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, index);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the gallery cell, so an empty list still shows one cell.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_GALLERY : ITEM_DATA;
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgThumb;
        private TextView tvGallery;

        public ItemHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            tvGallery = itemView.findViewById(R.id.tvGallery);
        }
    }
}
