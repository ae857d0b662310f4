/*
 * Shows each EffectModel's icon in an item_effect cell and passes taps on that icon to the
 * ItemClickListener with the bound position. The adapter uses the caller's list as given and
 * applies no effect itself.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.Model.EffectModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * The horizontal row of effect previews (entry 0 is "no effect"). A tap reports the list position;
 * the activity applies the effect of that entry.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ItemHolder> {

    private Activity activity;
    private ArrayList<EffectModel> list;
    private ItemClickListener itemClickListener;

    public EffectAdapter(Activity activity, ArrayList<EffectModel> list, ItemClickListener itemClickListener) {
        this.activity = activity;
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the activity's inflater, and attached to parent only by the RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_effect, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        // The position is captured at bind time, so it indexes list as it was when the cell was
        // bound.
        holder.imgEffect.setImageResource(list.get(position).getIcon());
        // The listener is on the icon, not on itemView, so only taps on the icon are reported.
        holder.imgEffect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private ImageView imgEffect;

        public ItemHolder(View itemView) {
            super(itemView);
            imgEffect = itemView.findViewById(R.id.imgEffect);
        }
    }
}
