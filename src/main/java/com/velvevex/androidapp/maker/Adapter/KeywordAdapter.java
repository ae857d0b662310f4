/*
 * Shows keyword chips in a RecyclerView with at most one chip selected. The selected chip is
 * tinted black and the rest are tinted with the primary colour. A tap moves the selection, rebinds
 * the old and new rows so their tints update, and then reports the position to the
 * ItemClickListener given at construction.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class KeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private ArrayList<String> list;

    private int ITEM_DATA = 0;
    /**
     * Adapter position of the highlighted chip, where -1 means none has been tapped yet.
     */
    private int selectedPos = -1;

    private ItemClickListener itemClickListener;

    public KeywordAdapter(Activity activity, ArrayList<String> list, ItemClickListener itemClickListener)
    {
        this.activity = activity;
        this.list = list;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == ITEM_DATA)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyword, parent, false);
            return new ItemHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        int viewType = getItemViewType(position);
        final String data = list.get(position);

        if (viewType == ITEM_DATA)
        {
            final ItemHolder viewHolder = (ItemHolder) holder;

            viewHolder.tvKeyword.setText(data);

            viewHolder.tvKeyword.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Rebinding the previously selected row clears its black tint, and rebinding
                    // the new one applies it. The position used is the one captured when this row
                    // was last bound.
                    notifyItemChanged(selectedPos);
                    selectedPos = position;
                    notifyItemChanged(selectedPos);

                    itemClickListener.onItemClick(view, position);
                }
            });

            // Both branches set a filter because holders are recycled. A holder last used for the
            // selected row would otherwise keep its black tint.
            if (selectedPos == position)
            {
                viewHolder.tvKeyword.getBackground().setColorFilter((activity.getResources().getColor(R.color.black)), PorterDuff.Mode.SRC_ATOP);
            }
            else
            {
                viewHolder.tvKeyword.getBackground().setColorFilter((activity.getResources().getColor(R.color.colorPrimary)), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout llMain;
        private TextView tvKeyword;

        public ItemHolder(View itemView)
        {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            tvKeyword = itemView.findViewById(R.id.tvKeyword);

            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            // Example: 1080 / 3.5 = 308.57, cast to 308, so three and a half chips span the screen
            // width.
            double width = screenWidth / 3.5;
            llMain.getLayoutParams().width = (int) (width);
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only one row kind exists, so every position maps to ITEM_DATA.
        return ITEM_DATA;
    }
}
