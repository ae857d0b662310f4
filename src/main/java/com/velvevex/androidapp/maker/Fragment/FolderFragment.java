/*
 * Shows the folders in Methods.listFolder in a three-column grid. onCreateView first copies that
 * list into the field list, with a null entry before each run of twelve folders. It then builds
 * VideoFolderAdapter on the copy. The span lookup reads the same field and makes each null entry
 * fill a whole row. Only onCreateView builds the copy here, so later changes to Methods.listFolder
 * appear only when the view is rebuilt.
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

import com.velvevex.androidapp.maker.Adapter.VideoFolderAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.VideoFolderDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class FolderFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private VideoFolderAdapter videoFolderAdapter;
    /**
     * addAdvertisement replaces this list rather than filling it, so the adapter must be built
     * after that call to receive the new list.
     */
    private ArrayList<VideoFolderDetails> list = new ArrayList<>();

    public FolderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_folder, container, false);
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (list.get(position) == null) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        addAdvertisement();
        videoFolderAdapter = new VideoFolderAdapter(activity, list);
        recyclerView.setAdapter(videoFolderAdapter);
        return view;
    }

    public void addAdvertisement() {
        try {
            ArrayList<VideoFolderDetails> addlist = new ArrayList<>();
            addlist.clear();

            int index = 0;
            for (int pos = 0; pos < Methods.listFolder.size(); pos++) {
                // Example: 13 folders give null, 12 folders, null, 1 folder, which is 15 entries.
                // No folders give an empty list.
                if ((index % 12) == 0) {
                    addlist.add(null);
                    index = 0;
                }
                index++;

                addlist.add(Methods.listFolder.get(pos));
            }
            list = addlist;

        } catch (Exception e) {
            // On failure list keeps its earlier value, which on first use is the empty initial
            // list.
            e.printStackTrace();
        }
    }
}
