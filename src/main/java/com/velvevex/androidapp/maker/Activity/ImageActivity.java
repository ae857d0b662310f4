/*
 * Shows one folder's images in a three-column grid and exposes the grid's list and adapter
 * statically, so the full-screen pager can change them. onCreate copies
 * ImageFolderAdapter.listTempImages into list and builds the adapter over that copy. onPause
 * prunes empty folders from Methods.listImageFolder.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Adapter.ImageAdapter;
import com.velvevex.androidapp.maker.Adapter.ImageFolderAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.ImageDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * A folder's images in a three-column grid. The folder name comes as the "folderName" extra and
 * the images through the static ImageFolderAdapter.listTempImages.
 */
public class ImageActivity extends AppCompatActivity {

    /**
     * The very list the grid shows, and its adapter. ImagePagerActivity renames and deletes
     * through them, reading every entry, so the list holds only the folder's images (no null ad
     * slots). It is a copy: the pager removes a deleted image from the folder's own list first
     * and from this one after.
     */
    public static ArrayList<ImageDetails> list = new ArrayList<>();
    /**
     * Replaced on every onCreate, so it belongs to the most recently created grid.
     */
    public static ImageAdapter imageAdapter;

    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        activity = this;
        Methods.toolbar(activity, getIntent().getStringExtra("folderName"));
        recyclerView = findViewById(R.id.recyclerView);

        // A new list, so removals from list leave listTempImages untouched.
        list = new ArrayList<>(ImageFolderAdapter.listTempImages);

        gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new ImageAdapter(activity, list);
        recyclerView.setAdapter(imageAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A folder whose last image was deleted leaves the gallery, whose card covers show a
        // folder's first image; done before the home screen resumes and rebuilds its cards.
        for (int i = Methods.listImageFolder.size() - 1; i >= 0; i--) {
            if (Methods.listImageFolder.get(i).getListImage().isEmpty()) {
                Methods.listImageFolder.remove(i);
            }
        }
    }
}
