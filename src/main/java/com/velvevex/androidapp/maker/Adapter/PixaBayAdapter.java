/*
 * Shows a list of PixaBayModel hits where null entries stand for ad rows, so one list drives both
 * content and ads. getItemViewType decides each row's type from the entry alone,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it. Hits get a
 * Glide-loaded square thumbnail, native-ad rows request a fresh ad into their TemplateView, and
 * the first-row private ad gets a button that opens the chat room. The caller owns the list and
 * must put the nulls at the positions where ads should appear.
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
import com.velvevex.androidapp.maker.Activity.PixaBayImageViewerActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.NativeTemplateStyle;
import com.velvevex.androidapp.maker.Common.TemplateView;
import com.velvevex.androidapp.maker.Model.PixaBayModel;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

/**
 * Pixabay hits in a three-column grid, with the same null-means-ad rows as the other grids: the
 * null at index 0 is the private ad and any other null a native ad. A tap on a hit opens the
 * viewer for request code 29, which PixaBayActivity.onActivityResult answers.
 */
public class PixaBayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private ArrayList<PixaBayModel> list;

    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder; the three values must stay distinct.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    private int ITEM_PRIVATE_AD = 2;

    public PixaBayAdapter(Activity activity, ArrayList<PixaBayModel> list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Any type other than the two ad codes falls through to the hit layout.
        if (viewType == ITEM_AD)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advertisement, parent, false);
            return new AdHolder(view);
        }
        else if (viewType == ITEM_PRIVATE_AD)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_ad, parent, false);
            return new PrivateAdHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pixa_bay, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        int Type = getItemViewType(position);
        // For ad rows this is null; it is only read inside the hit branch, where the entry is
        // known to be non-null.
        final PixaBayModel data = list.get(position);

        if (Type == ITEM_DATA)
        {
            ItemHolder viewHolder = (ItemHolder) holder;

            // The loading GIF shows until the web-format image arrives; a failed load shows the
            // launcher icon instead.
            Glide.with(activity).load(data.getWebformatURL())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.mipmap.ic_launcher))
                    .thumbnail(Glide.with(activity).load(R.drawable.ic_loading_gif))
                    .into(viewHolder.imgThumbnail);

            // The listener captures this row's model, so a recycled holder gets a new listener
            // with the right hit on every bind.
            viewHolder.llMain.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(activity, PixaBayImageViewerActivity.class);
                    intent.putExtra("imageUrl", data.getLargeImageURL());
                    // The viewer gets the large image URL, not the smaller web-format URL used for
                    // the thumbnail.
                    activity.startActivityForResult(intent, 29);
                }
            });
        }
        else if (Type == ITEM_AD)
        {
            // Every bind of an ad row issues a new ad request, so scrolling an ad row back into
            // view loads another ad.
            admobNativeSmallAd(((AdHolder) holder).templateView);
        }
        else if (Type == ITEM_PRIVATE_AD)
        {
            ((PrivateAdHolder) holder).btnMakeCall.setOnClickListener(new View.OnClickListener()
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

    public class ItemHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout llMain;
        private ImageView imgThumbnail;

        public ItemHolder(View itemView)
        {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);

            // Square cells, three across the screen less a small gap.
            int width = (itemView.getResources().getDisplayMetrics().widthPixels - Methods.dpToPx(2)) / 3;
            // Integer division rounds down: a 1080 px wide screen with a 6 px gap gives (1080 - 6)
            // / 3 = 358 px per cell.
            llMain.getLayoutParams().width = width;
            llMain.getLayoutParams().height = width;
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
     * Loads one native ad with the unit id from the admobNativeAd string resource. Only the
     * success callback is set, so when a load fails the template keeps whatever it showed before.
     */
    public void admobNativeSmallAd(final TemplateView templateView)
    {
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.admobNativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener()
        {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd)
            {
                // The default style builder, with nothing customised.
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();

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
        // The count includes the null ad entries, since each one is a row of its own.
        return list.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: for [null, hit, hit, null, hit], position 0 is the private ad, 1, 2 and 4 are
        // hits and 3 is a native ad. A null anywhere past index 0 is always a native ad.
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
