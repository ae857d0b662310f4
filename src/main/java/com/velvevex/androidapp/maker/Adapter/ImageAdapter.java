/*
 * Shows a grid of image thumbnails in a RecyclerView, where null entries in the list stand for ad
 * slots rather than images. getItemViewType picks each row's kind from the list,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills it.
 * Images load through Glide, native ad slots start an AdMob load, and the null slot at position 0
 * gets a button that opens ChatRoomActivity. Tapping an image rebuilds the shared static listTemp
 * from every non-null entry and opens ImagePagerActivity at that image.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velvevex.androidapp.maker.Activity.ChatRoomActivity;
import com.velvevex.androidapp.maker.Activity.ImagePagerActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.NativeTemplateStyle;
import com.velvevex.androidapp.maker.Common.TemplateView;
import com.velvevex.androidapp.maker.Model.ImageDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private ArrayList<ImageDetails> list;
    /**
     * Static, so the path list outlives this adapter. A click refills it with this grid's paths
     * and passes it to ImagePagerActivity.
     */
    public static ArrayList<String> listTemp = new ArrayList<>();

    /**
     * View type codes. getItemViewType returns only these three values, and onCreateViewHolder
     * matches on them.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    private int ITEM_PRIVATE_AD = 2;

    public ImageAdapter(Activity activity, ArrayList<ImageDetails> list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any other view type falls through to return null, but getItemViewType never produces
        // one.
        if (viewType == ITEM_DATA)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
            return new ItemHolder(view);
        }
        else if (viewType == ITEM_AD)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advertisement, parent, false);
            return new AdHolder(view);
        }
        else if (viewType == ITEM_PRIVATE_AD)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_ad, parent, false);
            return new PrivateAdHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int viewType = getItemViewType(position);
        // For ad rows this is null, and only the ITEM_DATA branch reads it.
        final ImageDetails data = list.get(position);

        if (viewType == ITEM_DATA)
        {
            final ItemHolder viewHolder = (ItemHolder) holder;

            // The loading GIF runs as a thumbnail request while the file loads. A failed load
            // shows the launcher icon, and centerCrop fills the square cell without distortion.
            Glide.with(activity).load(data.getImagePath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(viewHolder.imgThumbnail);

            viewHolder.llMain.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Null ad slots are skipped so the pager receives only real paths, which means
                    // indices in listTemp differ from adapter positions whenever ad slots come
                    // earlier in the list.
                    listTemp.clear();
                    for (int i=0; i<list.size(); i++)
                    {
                        if (list.get(i) != null)
                        {
                            listTemp.add(list.get(i).getImagePath());
                        }
                    }

                    // The index is found by matching the path, not by adapter position, because ad
                    // slots were dropped. For example, the list [null, A, null, B] with B tapped
                    // at position 3 gives listTemp [A, B] and selectedPosition 1. The loop keeps
                    // the last match, so with duplicate paths the later copy is chosen. If no path
                    // matches, -1 is sent.
                    int position = -1;

                    for (int i=0; i<listTemp.size(); i++)
                    {
                        if (listTemp.get(i).equals(data.getImagePath()))
                        {
                            position = i;
                        }
                    }

                    Intent intent = new Intent(activity, ImagePagerActivity.class);
                    intent.putExtra("listImage", listTemp);
                    intent.putExtra("selectedPosition", position);
                    activity.startActivity(intent);
                }
            });
        }
        else if (viewType == ITEM_AD)
        {
            AdHolder adHolder = (AdHolder) holder;
            // A new ad request is issued every time this holder is bound, including when a
            // recycled holder is rebound.
            admobNativeSmallAd(adHolder.templateView);
        }
        else if (viewType == ITEM_PRIVATE_AD)
        {
            PrivateAdHolder adHolder = (PrivateAdHolder) holder;

            adHolder.btnMakeCall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(activity, ChatRoomActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * Square image cell whose side is about one third of the screen width.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout llMain;
        public ImageView imgThumbnail;

        public ItemHolder(View itemView)
        {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);

            // Example: if screenWidth is 1080 and dpToPx(2) returns 6, then width is (1080 - 6) /
            // 3 = 358. Three cells fit across, with 2dp left over.
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            int width = (screenWidth - Methods.dpToPx(2)) / 3;
            llMain.getLayoutParams().width = (width);
            llMain.getLayoutParams().height = (width);
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder
    {
        private TemplateView templateView;

        public AdHolder(View itemView)
        {
            super(itemView);

            templateView = itemView.findViewById(R.id.templateView);
        }
    }

    public class PrivateAdHolder extends RecyclerView.ViewHolder
    {
        private Button btnMakeCall;

        public PrivateAdHolder(View itemView)
        {
            super(itemView);

            btnMakeCall = itemView.findViewById(R.id.btnMakeCall);
        }
    }

    /**
     * Requests one native ad with the ad unit id from R.string.admobNativeAd. The load is
     * asynchronous. Only when it succeeds does the callback style the template with a
     * default-built NativeTemplateStyle and hand it the ad, so the slot stays as inflated until
     * then. No listener for failure is attached here.
     */
    public void admobNativeSmallAd(TemplateView templateView)
    {
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.admobNativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
            {
                NativeTemplateStyle styles = new
                        NativeTemplateStyle.Builder().build();

                templateView.setStyles(styles);
                templateView.setNativeAd(unifiedNativeAd);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * A null at position 0 gives the private-ad row, a null anywhere else gives a native ad row,
     * and any non-null entry is an image. For example, [null, img, null] yields types 2, 0, 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (list.get(position) == null)
        {
            if (position == 0)
            {
                return ITEM_PRIVATE_AD;
            }
            else return ITEM_AD;
        }
        else return ITEM_DATA;
    }
}
