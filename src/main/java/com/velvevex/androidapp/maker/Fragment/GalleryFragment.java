/*
 * Shows the image folders in Methods.listImageFolder in a two-column grid. addAdvertisement copies
 * the source into list, with a null entry before each run of eight folders. A new
 * ImageFolderAdapter is built on that copy, and the span lookup gives null entries the full width.
 * onResume repeats the copy and the adapter build, so the grid follows changes to the shared list.
 */
package com.velvevex.androidapp.maker.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Adapter.ImageFolderAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.ImageFolderDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class GalleryFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private ImageFolderAdapter imageFolderAdapter;
    /**
     * The span lookup reads this field on every call, so it follows whichever list
     * addAdvertisement assigned last.
     */
    private ArrayList<ImageFolderDetails> list = new ArrayList<>();

    public GalleryFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (list.get(position) == null) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        addAdvertisement();
        imageFolderAdapter = new ImageFolderAdapter(activity, list);
        recyclerView.setAdapter(imageFolderAdapter);
        return view;
    }

    /**
     * The first time the fragment appears, this runs right after onCreateView, so the list and
     * adapter are built twice. A fresh adapter is needed because addAdvertisement swaps in a new
     * list object rather than changing the old one.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Renames and deletes made in the folder screens change Methods.listImageFolder.
        addAdvertisement();
        imageFolderAdapter = new ImageFolderAdapter(activity, list);
        recyclerView.setAdapter(imageFolderAdapter);
    }

    public void addAdvertisement() {
        try {
            ArrayList<ImageFolderDetails> addlist = new ArrayList<>();
            addlist.clear();

            int index = 0;
            for (int pos = 0; pos < Methods.listImageFolder.size(); pos++) {
                // The counter resets when it reaches 8. Example: 9 folders give null, 8 folders,
                // null, 1 folder, which is 11 entries.
                if ((index % 8) == 0) {
                    addlist.add(null);
                    index = 0;
                }
                index++;
                addlist.add(Methods.listImageFolder.get(pos));
            }
            list = addlist;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
