/*
 * Lists the audio entries from Methods.listAudio in a single vertical column. The shared list goes
 * to MusicAdapter as it is, with no placeholder entries added.
 */
package com.velvevex.androidapp.maker.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvevex.androidapp.maker.Adapter.MusicAdapter;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.R;

public class MusicFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private MusicAdapter musicAdapter;

    public MusicFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_music, container, false);
        activity=getActivity();
         recyclerView=view.findViewById(R.id.recyclerView);
        linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The list is read only here, when the view is created. Nothing in this fragment rebuilds
        // the adapter afterwards, so later changes to Methods.listAudio need the view to be
        // recreated.
        musicAdapter = new MusicAdapter(activity, Methods.listAudio);
        recyclerView.setAdapter(musicAdapter);
        return view;
    }
    
}
