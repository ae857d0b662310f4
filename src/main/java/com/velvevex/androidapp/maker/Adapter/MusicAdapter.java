/*
 * Binds each MusicModel to a row showing the file name from its path and its artist, and starts
 * MusicPlayerActivity with a "position" extra on tap. The constructor stores the given list in the
 * static field, so the adapter and the player index the same list. The last adapter built decides
 * which list that is.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Activity.MusicPlayerActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.MusicModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * The music list: one row per track with its file name and artist. The list is kept in the static
 * field list, which MusicPlayerActivity plays from; a row tap opens the player at that row.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.ItemHolder> {

    /**
     * Static, and replaced by each new adapter's list.
     */
    public static ArrayList<MusicModel> list = new ArrayList<>();
    private Activity activity;

    public MusicAdapter(Activity activity, ArrayList<MusicModel> list) {
        this.activity = activity;
        MusicAdapter.list = list;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music, parent, false);
        return new ItemHolder(v1);
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemHolder holder, int position) {
        MusicModel data = list.get(position);
        holder.tvName.setText(Methods.getFileNameFromPath(data.getPath()));
        holder.tvArtist.setText(data.getArtist());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(activity, MusicPlayerActivity.class);
                // Read at click time rather than captured at bind time, so it gives the row's
                // current index into list.
                in.putExtra("position", holder.getAdapterPosition());
                activity.startActivity(in);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvArtist;

        public ItemHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvArtist = itemView.findViewById(R.id.tvArtist);
        }
    }
}
