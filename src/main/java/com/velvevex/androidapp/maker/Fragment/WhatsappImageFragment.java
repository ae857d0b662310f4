/*
 * Shows the .jpg files found under the WhatsApp and WhatsApp Business status folders in a
 * two-column grid, or a placeholder layout when none are found. onCreateView fills the static
 * imageslist through the recursive getImage scan and hands that list to a WhatsappImageAdapter.
 * Swipe-to-refresh calls shuffle, which clears, rescans and randomly reorders the same list, then
 * attaches a new adapter. onResume only redraws from the list as it stands. Because imageslist is
 * static, all instances share one list, and each onCreateView replaces it with a new empty one.
 */
package com.velvevex.androidapp.maker.Fragment;

import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velvevex.androidapp.maker.Adapter.WhatsappImageAdapter;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class WhatsappImageFragment extends Fragment
{
    /**
     * Passed unchanged to every adapter this fragment creates; nothing here ever sets it to true.
     */
    boolean isDeleteVisible=false;
    private RecyclerView recyclerView;
    private LinearLayoutManager mLayoutManager;
    View view;
    private WhatsappImageAdapter mAdapter;
    /**
     * Public and static, so it is one list shared by every instance; it is reassigned in
     * onCreateView and cleared and refilled in shuffle.
     */
    public static ArrayList<String> imageslist;
    private LinearLayout llNoData;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void setMenuVisibility(boolean menuVisibility)
    {
        super.setMenuVisibility(menuVisibility);
        // The shared flag is written only when this page becomes visible; the video page sets the
        // same flag to true, so it reflects which of the two pages was shown last.
        if (menuVisibility)
        {
            StatusSaverFragment.isVisible = false;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_whatsapp_image, container, false);

        imageslist = new ArrayList();
        // A builder with no detections set yields an empty VM policy, which replaces any VM policy
        // installed earlier for the whole process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        llNoData = view.findViewById(R.id.llNoData);
        recyclerView = view.findViewById(R.id.recyclerView);
        swipeRefreshLayout = view.findViewById(R.id.swiperefreshlayout);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // The scan must finish before the adapter is built, so the adapter starts with the
        // complete list.
        getImage(StatusSaverFragment.WHATSAPP);

        mAdapter = new WhatsappImageAdapter(getActivity(), imageslist, recyclerView, isDeleteVisible);
        recyclerView.setAdapter(mAdapter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                shuffle();
                swipeRefreshLayout.setRefreshing(false);

            }
        });
        if (imageslist.size() == 0)
        {
            llNoData.setVisibility(View.VISIBLE);
        } else
        {
            llNoData.setVisibility(View.GONE);
        }
        return view;
    }

    public void shuffle()
    {
        // getImage only appends, so clearing first keeps a refresh from doubling entries; three
        // images would otherwise become six.
        imageslist.clear();
        // Seeding from the clock gives a different order on each refresh, unless two refreshes
        // fall in the same millisecond.
        long seed = System.currentTimeMillis();
        mLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        getImage(StatusSaverFragment.WHATSAPP);
        Collections.shuffle(imageslist, new Random(seed));
        mAdapter = new WhatsappImageAdapter(getActivity(), imageslist, recyclerView, isDeleteVisible);
        recyclerView.setAdapter(mAdapter);
        llNoData.setVisibility(imageslist.size() == 0 ? View.VISIBLE : View.GONE);
    }

    // Scans both the WhatsApp and WhatsApp Business status folders for .jpg files
    public void getImage(File f)
    {
        File[] files;
        // The first call (with WHATSAPP) scans both status folders, one on each pass; a call for a
        // subfolder found in them scans that subfolder alone.
        boolean statusFolders = f.equals(StatusSaverFragment.WHATSAPP);
        // The status-folder call makes two passes and any other folder makes one.
        for (int l = 0; l < (statusFolders ? 2 : 1); l++)
        {
            if (statusFolders && l == 0)
            {

                f = StatusSaverFragment.WHATSAPP;
            } else if (statusFolders && l == 1)
            {
                f = StatusSaverFragment.WHATSAPPBusiness;
            }
            // listFiles returns null for a missing or unreadable folder, so that pass is skipped
            // and adds nothing.
            files = f.listFiles();
            if (files != null && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    if (files[i].isDirectory())
                    {
                        // A subfolder is scanned in full before the rest of its parent's entries;
                        // with entries sub/ then a.jpg, where sub holds b.jpg, the list gets b.jpg
                        // before a.jpg.
                        getImage(files[i]);
                    } else
                    {
                        // The match is case-sensitive, so names ending in ".JPG" or ".jpeg" are
                        // not added.
                        if (files[i].getName().endsWith(".jpg"))
                        {
                            imageslist.add(String.valueOf(files[i]));
                            Log.d("FileName", String.valueOf(files[i]));

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws from the current contents of the static list without rescanning the folders;
        // mAdapter is set by then because onCreateView runs before onResume.
        mAdapter.notifyDataSetChanged();
        if (imageslist.size() == 0)
        {
            llNoData.setVisibility(View.VISIBLE);
        } else
        {
            llNoData.setVisibility(View.GONE);
        }
    }
}
