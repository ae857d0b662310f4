/*
 * Holds its own copies of ColorModel items and draws each as a swatch with a selection marker. The
 * caller changes the selection through getItem and then asks for a redraw.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvevex.androidapp.maker.Model.ColorModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * Colour swatches for a Gallery, the selected one marked. addAll replaces the items with copies:
 * the text colour and shadow colour galleries are filled from the same list, and each keeps its
 * own selection.
 */
public class TextColorAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Starts empty; getCount is 0 until addAll runs.
     */
    private ArrayList<ColorModel> list = new ArrayList<>();

    public TextColorAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addAll(ArrayList<ColorModel> colors) {
        // Clearing first makes addAll a full replacement, so calling it twice does not duplicate
        // swatches.
        list.clear();
        for (ColorModel model : colors) {
            list.add(new ColorModel(model.color, model.isSelected));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ColorModel getItem(int position) {
        // Returns the adapter's own copy, so flipping its isSelected changes only this gallery.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every view state set below must be set again on
        // each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_text_color, parent, false);
        View viewColor = view.findViewById(R.id.viewColor);
        View viewSelected = view.findViewById(R.id.viewSelected);
        ColorModel model = list.get(position);
        try {
            // parseColor accepts strings such as #RRGGBB; a string it rejects throws, and the
            // swatch keeps its current background.
            viewColor.setBackgroundColor(Color.parseColor(model.color));
        } catch (Exception ignored) {
        }
        viewSelected.setVisibility(model.isSelected ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
