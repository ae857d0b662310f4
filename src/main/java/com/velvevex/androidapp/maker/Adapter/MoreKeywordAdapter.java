/*
 * Shows keywords as a plain list of text rows in a RecyclerView, with one view type and no
 * selection state. Binding sets each row's text. Tapping a row passes the view and its position to
 * the ItemClickListener supplied in the constructor, which decides what happens next.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Common.ItemClickListener;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class MoreKeywordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private ArrayList<String> list;

    private int ITEM_DATA = 0;

    private ItemClickListener itemClickListener;

    public MoreKeywordAdapter(Activity activity, ArrayList<String> list, ItemClickListener itemClickListener)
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_keyword, parent, false);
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

            // The adapter does nothing on click beyond forwarding it, and it passes the position
            // captured when this row was bound.
            viewHolder.tvKeyword.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    itemClickListener.onItemClick(view, position);
                }
            });
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder
    {
        private TextView tvKeyword;

        public ItemHolder(View itemView)
        {
            super(itemView);
            tvKeyword = itemView.findViewById(R.id.tvKeyword);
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
        // Every row uses ITEM_DATA, so the null return in onCreateViewHolder is never reached
        // through this adapter.
        return ITEM_DATA;
    }
}
