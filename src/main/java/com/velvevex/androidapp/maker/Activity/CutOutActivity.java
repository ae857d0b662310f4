/*
 * Lists the saved cut-out files in a three-column grid and returns the tapped one. It decodes that
 * file into Methods.bmpCutOut and finishes with RESULT_OK. onCreate reads the paths once from
 * ImageUtils.listAllImages over the .CutOut directory. The inner adapter shows each path with
 * Glide and sends taps to selectCutOut.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velvevex.androidapp.maker.Common.ImageUtils;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Manual choice of the cut-out: a grid of the cut-outs saved in the .CutOut folder, newest first.
 * A tap hands the picture back through Methods.bmpCutOut.
 */
public class CutOutActivity extends AppCompatActivity {

    private Activity activity;
    private RecyclerView rvCutOut;
    /**
     * Replaced by the list read in onCreate. The adapter reads this field on every call, so it
     * always sees the replaced list.
     */
    private ArrayList<String> listCutOut = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_out);
        activity = this;
        Methods.toolbar(activity, "Cut Out");
        rvCutOut = findViewById(R.id.rvCutOut);
        listCutOut = ImageUtils.listAllImages(new File(Methods.getDirectory(".CutOut")));
        rvCutOut.setLayoutManager(new GridLayoutManager(activity, 3));
        rvCutOut.setAdapter(new CutOutAdapter());
    }

    private void selectCutOut(String path) {
        // Decodes the whole file, not the Glide thumbnail, because the editor uses this bitmap
        // itself.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // A file that does not decode leaves the screen open and leaves Methods.bmpCutOut as it
        // was.
        if (bitmap == null) {
            Toast.makeText(activity, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        Methods.bmpCutOut = bitmap;
        setResult(RESULT_OK);
        finish();
    }

    class CutOutAdapter extends RecyclerView.Adapter<CutOutAdapter.ItemHolder> {

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cut_out, parent, false));
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final String path = listCutOut.get(position);
            // Loading into a recycled holder's view replaces that view's earlier Glide request, so
            // the cell shows the path bound here.
            Glide.with(activity).load(new File(path)).fitCenter().into(holder.imgCutOut);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // path was fixed when the cell was bound, so the tap selects the file that
                    // cell shows.
                    selectCutOut(path);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty or missing-image folder gives an empty grid.
            return listCutOut.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            private ImageView imgCutOut;

            ItemHolder(View itemView) {
                super(itemView);
                imgCutOut = itemView.findViewById(R.id.imgCutOut);
            }
        }
    }
}
