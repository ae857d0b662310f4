/*
 * Lists the entries of the directory returned by Methods.getDirectory("Whatsapp Image") in a
 * two-column grid, or shows the placeholder when there are none. setRecyclerView does all the work
 * and runs from onCreateView and again from every onResume, so the grid is rebuilt from the
 * directory each time the page returns to the foreground.
 */
package com.velvevex.androidapp.maker.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Adapter.WhatsappSavedImageAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

import java.io.File;
import java.util.ArrayList;

public class WhatsappSavedImageFragment extends Fragment
{

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;

    private Activity activity;
    private WhatsappSavedImageAdapter whatsappSavedImageAdapter;
    /**
     * Reused across rebuilds and cleared at the start of each one, so entries are not doubled when
     * onCreateView and onResume both run on first display.
     */
    private ArrayList<String> list = new ArrayList<>();
    private LinearLayout llNoData;

    public WhatsappSavedImageFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View itemView = inflater.inflate(R.layout.fragment_whatsapp_saved_image, container, false);
        activity = getActivity();

        llNoData = itemView.findViewById(R.id.llNoData);
        recyclerView = itemView.findViewById(R.id.recyclerView);
        setRecyclerView();
        return itemView;
    }

    public void setRecyclerView()
    {
        gridLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        list.clear();

        String directoryPath;
        directoryPath = Methods.getDirectory("Whatsapp Image");
        // listFiles returns null when the path is missing or is not a directory; the list then
        // stays empty and the no-data view is shown.
        File listFiles[] = new File(directoryPath).listFiles();
        if (listFiles != null)
        {
            for (File file : listFiles)
            {
                // Every entry is added, with no name filter and no descent into subfolders, in
                // whatever order listFiles returns.
                list.add(file.getAbsolutePath());
            }
        }

        // A new adapter is built on each rebuild around the same list object.
        whatsappSavedImageAdapter = new WhatsappSavedImageAdapter(activity, list);
        recyclerView.setAdapter(whatsappSavedImageAdapter);

        if (list.size() == 0)
        {
            llNoData.setVisibility(View.VISIBLE);
        } else
        {
            llNoData.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        setRecyclerView();
    }
}
