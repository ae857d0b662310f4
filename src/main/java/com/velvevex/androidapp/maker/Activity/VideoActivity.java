/*
 * Lists the videos of one folder in a two-column grid with date headers and ad slots. onCreate
 * reads the folder from the videoFolderModel intent extra, builds the flat list through addDate
 * and then addAdvertisement, and gives it to VideoAdapter. The span lookup gives videos half the
 * width and gives headers and null ad slots the full width. An interstitial is scheduled 1.2 s
 * after creation.
 */
package com.velvevex.androidapp.maker.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Adapter.VideoAdapter;
import com.velvevex.androidapp.maker.Common.AdManager;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Model.VideoDetails;
import com.velvevex.androidapp.maker.Model.VideoFolderDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class VideoActivity extends AppCompatActivity {
    private Activity activity;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Holds three kinds of entry: videos with a path, header entries with only a date, and null ad
     * slots. addAdvertisement replaces it with a new list instead of changing it.
     */
    private ArrayList<VideoDetails> list = new ArrayList<>();
    private VideoFolderDetails videoFolderModel;
    private VideoAdapter videoAdapter;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        activity = this;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdManager.admobInterstitialAd_Show(activity);
            }
        }, 1200);
        // Required extra; if it is missing, the folder name call below throws.
        videoFolderModel = (VideoFolderDetails) getIntent().getSerializableExtra("videoFolderModel");
        Methods.toolbar(activity, videoFolderModel.getFolderName());
        recyclerView = findViewById(R.id.recyclerView);

        gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Null ad slots and path-less date headers both fall through to span 2 and fill a
                // whole row.
                if (list.get(position) != null && list.get(position).getVideoPath() != null) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // Must run before the adapter is built, because addAdvertisement swaps list for a new
        // object that the adapter and the span lookup then read.
        addDate();
        //intialize adapter
        videoAdapter = new VideoAdapter(activity, list);
        recyclerView.setAdapter(videoAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen left within the 1.2 s shows no interstitial.
        handler.removeCallbacksAndMessages(null);
    }

    public void addDate() {
        try {
            list.clear();
            String date = "";
            // Headers mark each change from the previous video's date, not unique dates, so dates
            // A, A, B, A give headers A, B, A.
            for (int i = 0; i < videoFolderModel.getListVideo().size(); i++) {
                String currentDate = videoFolderModel.getListVideo().get(i).getDateTaken();
                if (i == 0) {
                    list.add(new VideoDetails(null, null, currentDate, null, null, false));
                    date = currentDate;
                }
                if (!date.equals(currentDate)) {
                    list.add(new VideoDetails(null, null, currentDate, null, null, false));
                    date = currentDate;
                }
                // Clears selection on the folder's own video objects before listing them.
                videoFolderModel.getListVideo().get(i).setSelected(false);
                list.add(videoFolderModel.getListVideo().get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addAdvertisement();
    }

    public void addAdvertisement() {
        try {
            ArrayList<VideoDetails> newList = new ArrayList<>();
            newList.clear();
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getVideoPath() != null) {
                    // Inserts a null slot before the 1st, 6th and 11th video and so on, while
                    // headers pass through uncounted. For example, header, v1 to v6 becomes
                    // header, null, v1 to v5, null, v6.
                    if (count % 5 == 0) {
                        newList.add(null);
                    }
                    count++;
                }
                newList.add(list.get(i));
            }
            list = newList;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
