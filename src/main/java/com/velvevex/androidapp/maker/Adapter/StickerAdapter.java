/*
 * Binds StickerModel drawable resources into a strip of image cells and forwards each tap to the
 * ItemClickListener given at construction, with the tapped view and its list position; the adapter
 * keeps no selection of its own.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.Model.StickerModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * The horizontal row of built-in stickers. A tap reports the list position; the activity adds the
 * sticker to the photo.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ItemHolder> {

    private Activity activity;
    private ArrayList<StickerModel> list;
    /**
     * Called on every tap without a null check, so the constructor must be given a listener.
     */
    private ItemClickListener itemClickListener;

    public StickerAdapter(Activity activity, ArrayList<StickerModel> list, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_sticker, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // getSticker supplies a drawable resource id, which is set directly on the view.
        holder.imgSticker.setImageResource(list.get(position).getSticker());
        holder.imgSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is fixed when the cell is bound, so the adapter must be notified
                // after the list changes for taps to report current positions.
                itemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgSticker;

        public ItemHolder(View itemView) {
            super(itemView);
            imgSticker = itemView.findViewById(R.id.imgSticker);
        }
    }
}
