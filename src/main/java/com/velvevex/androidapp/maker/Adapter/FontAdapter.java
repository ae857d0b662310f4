/*
 * Keeps its own copies of the FontModel entries, rebuilt by addAll. Each entry is rendered as the
 * item_font text view, using the entry's typeface and a background that shows its selected flag.
 * Typefaces load lazily from assets and are cached by font path; when loading throws, the default
 * typeface is used instead.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvevex.androidapp.maker.Model.FontModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Font cells for a Gallery: each shows a sample in its font, the selected one highlighted.
 * addAll replaces the items with copies, so the caller's list and flags stay the caller's.
 */
public class FontAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<FontModel> list = new ArrayList<>();
    // Typefaces are read from the assets once per path.
    private HashMap<String, Typeface> typefaces = new HashMap<>();

    public FontAdapter(Activity activity) {
        this.activity = activity;
    }

    public void addAll(ArrayList<FontModel> fonts) {
        list.clear();
        for (FontModel model : fonts) {
            // New FontModel objects, so later changes to the caller's flags show only after
            // another addAll.
            list.add(new FontModel(model.font, model.isSelected));
        }
        // Makes the attached view redraw with the new items.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FontModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow an item across addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused, so every attribute it shows is set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.item_font, parent, false);
        TextView tvFont = view.findViewById(R.id.tvFont);
        FontModel model = list.get(position);

        Typeface typeface = typefaces.get(model.font);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(activity.getAssets(), model.font);
            } catch (Exception e) {
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(model.font, typeface);
        }
        tvFont.setTypeface(typeface);
        // Unselected cells set transparent explicitly, because a reused view may still carry
        // another cell's highlight.
        tvFont.setBackgroundResource(model.isSelected ? R.color.colorPrimary : android.R.color.transparent);
        return view;
    }
}
