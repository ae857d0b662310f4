/*
 * Shows the .mp4 files found under the WhatsApp and WhatsApp Business status folders in a
 * two-column grid, or a placeholder layout when none are found. onCreateView fills the static
 * videoslist through the recursive getVideo scan and passes it to a WhatsappVideoAdapter.
 * Swipe-to-refresh calls shuffle, which clears, rescans and randomly reorders that list, then
 * attaches a new adapter. onResume redraws from the list without rescanning. Because videoslist is
 * static, all instances share it, and each onCreateView replaces it with a new empty list.
 */
package com.velvevex.androidapp.maker.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvevex.androidapp.maker.Adapter.WhatsappVideoAdapter;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class WhatsappVideoFragment extends Fragment
{
    /**
     * Passed unchanged to every adapter built here; nothing in this class sets it to true.
     */
    boolean isDeleteVisible=false;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    View view;
    private WhatsappVideoAdapter mAdapter;
    /**
     * Public and static, so one list is shared by every instance; it is reassigned in onCreateView
     * and cleared and refilled in shuffle.
     */
    public static ArrayList<String> videoslist;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout llNoData;

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        if (menuVisibility){
           // Sets the shared flag that the image page clears, so the flag reflects which of the
           // two pages became visible last.
           StatusSaverFragment.isVisible = true;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_whatsapp_video, container, false);
        llNoData=view.findViewById(R.id.llNoData);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout=view.findViewById(R.id.swiperefreshlayout);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity() , 2, GridLayoutManager.VERTICAL , false);
        recyclerView.setLayoutManager(mLayoutManager);
        videoslist=new ArrayList<>();

        // The scan runs before the adapter is created, so the adapter starts with every match.
        getVideo(StatusSaverFragment.WHATSAPP);

        mAdapter = new WhatsappVideoAdapter(getActivity(), videoslist , recyclerView ,isDeleteVisible);
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                shuffle();
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        if(videoslist.size()==0)
        {
            llNoData.setVisibility(View.VISIBLE);
        }
        else
            {
            llNoData.setVisibility(View.GONE);
            }
        return view;
    }
    public void shuffle(){
        // getVideo only appends, so without this clear each refresh would add the same files
        // again; two videos would become four.
        videoslist.clear();
        // A clock-based seed gives a new order on most refreshes; two refreshes in the same
        // millisecond would repeat an order.
        long seed = System.currentTimeMillis();
        mLayoutManager = new GridLayoutManager(getActivity() , 2, GridLayoutManager.VERTICAL , false);
        recyclerView.setLayoutManager(mLayoutManager);
        getVideo(StatusSaverFragment.WHATSAPP);
        Collections.shuffle(videoslist, new Random(seed));
        mAdapter = new WhatsappVideoAdapter(getActivity(), videoslist , recyclerView ,isDeleteVisible);
        recyclerView.setAdapter(mAdapter);
        llNoData.setVisibility(videoslist.size() == 0 ? View.VISIBLE : View.GONE);
    }
    // Scans both the WhatsApp and WhatsApp Business status folders for .mp4 files
    public void getVideo(File f)
    {
        File[] files;
        // The first call (with WHATSAPP) scans both status folders, one on each pass; a call for a
        // subfolder found in them scans that subfolder alone.
        boolean statusFolders = f.equals(StatusSaverFragment.WHATSAPP);
        // Two passes only when called with the WhatsApp status folder; a subfolder reached by
        // recursion gets one pass.
        for (int l = 0; l < (statusFolders ? 2 : 1); l++) {
            if(statusFolders && l==0){

                f = StatusSaverFragment.WHATSAPP;
            }else if(statusFolders && l==1){
                f = StatusSaverFragment.WHATSAPPBusiness;
            }
            // A null result from a missing or unreadable folder skips that pass without adding
            // anything.
            files = f.listFiles();
            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // Each subfolder is scanned completely before the remaining entries of its
                        // parent, so its videos appear earlier in the list.
                        getVideo(files[i]);
                    } else
                        {
                        // The suffix check is case-sensitive, so a file named "clip.MP4" is not
                        // listed.
                        if (files[i].getName().endsWith(".mp4"))
                        {
                            videoslist.add(String.valueOf(files[i]));
                        }
                    }
                }
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // mAdapter exists here because onCreateView always runs before onResume; only the view is
        // refreshed, the folders are not rescanned.
        mAdapter.notifyDataSetChanged();
        if(videoslist.size()==0)
        {
            llNoData.setVisibility(View.VISIBLE);
        }
        else
            {
            llNoData.setVisibility(View.GONE);
            }
    }

}
