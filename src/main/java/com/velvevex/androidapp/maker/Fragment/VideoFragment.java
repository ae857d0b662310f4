/*
 * Shows every video in Methods.listAllVideo in a two-column grid, grouped by date. addDate copies
 * the shared videos into list, inserting a header before each run of equal dates. A header is a
 * VideoDetails with only the date set. addDate also clears each video's selected flag.
 * addAdvertisement then builds a new list with a null entry before every five videos. The span
 * lookup gives each video one column and gives headers and nulls a full row.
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

import com.velvevex.androidapp.maker.Adapter.VideoAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.VideoDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class VideoFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private VideoAdapter videoAdapter;
    private ArrayList<VideoDetails> list = new ArrayList<>();


    public VideoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_video, container, false);
        activity = getActivity();
        recyclerView = view.findViewById(R.id.recyclerView);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Videos are told apart from headers and nulls by a non-null path.
                if (list.get(position) != null) {
                    if (list.get(position).getVideoPath() != null) {
                        return 1;
                    } else {
                        return 2;
                    }
                } else {
                    return 2;
                }

            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        addDate();
        videoAdapter = new VideoAdapter(activity, list);
        recyclerView.setAdapter(videoAdapter);
        return view;
    }

    public void addDate() {
        try {
            list.clear();
            String olddate = "";
            // Only consecutive equal dates share a header, so if Methods.listAllVideo is not
            // ordered by date, one date can get several headers. Example: dates A, A, B give
            // header A, video, video, header B, video.
            for (int i = 0; i < Methods.listAllVideo.size(); i++) {
                String currentdate = Methods.listAllVideo.get(i).getDateTaken();

                if (i == 0) {
                    list.add(new VideoDetails(null, null, currentdate, null, null, false));
                    olddate = currentdate;
                }
                if (!olddate.equals(currentdate)) {
                    list.add(new VideoDetails(null, null, currentdate, null, null, false));
                    olddate = currentdate;
                }
                // This changes the shared video objects, so any selection left on them from
                // elsewhere is cleared too.
                Methods.listAllVideo.get(i).setSelected(false);
                list.add(Methods.listAllVideo.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addAdvertisement();
    }

    public void addAdvertisement() {
        try {
            ArrayList<VideoDetails> addlist = new ArrayList<>();
            addlist.clear();
            int index = 0;
            for (int pos = 0; pos < list.size(); pos++) {

                // Only entries with a path advance the counter. Headers, built with null fields,
                // are copied without touching it, so a null lands before the first video after a
                // header. Continuing the example: header A, null, video, video, header B, video.
                if (list.get(pos).getVideoPath() != null) {
                    if ((index % 5) == 0) {
                        addlist.add(null);
                        index = 0;
                    }
                    index++;
                }
                addlist.add(list.get(pos));
            }
            list = addlist;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
