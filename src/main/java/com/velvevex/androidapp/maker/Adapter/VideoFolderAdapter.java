/*
 * Shows a grid of video folders mixed with ad slots, where a null entry marks an ad and the null
 * at position 0 is the private ad. getItemViewType reads that encoding, onCreateViewHolder
 * inflates the matching layout and onBindViewHolder fills it. A folder tile shows its name and
 * video count and opens VideoActivity with the whole folder object, while ad rows either load a
 * native ad or open ChatRoomActivity.
 */
package com.velvevex.androidapp.maker.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velvevex.androidapp.maker.Activity.ChatRoomActivity;
import com.velvevex.androidapp.maker.Activity.VideoActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.NativeTemplateStyle;
import com.velvevex.androidapp.maker.Common.TemplateView;
import com.velvevex.androidapp.maker.Model.VideoFolderDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from the caller; this adapter only reads it.
     */
    private ArrayList<VideoFolderDetails> list;
    private Activity activity;
    /**
     * View type codes; their numbering differs from VideoAdapter's, which also has a date type, so
     * the two sets are not interchangeable.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    private int ITEM_PRIVATE_AD = 2;

    public VideoFolderAdapter(Activity activity, ArrayList<VideoFolderDetails> list) {
        this.activity = activity;
        this.list = list;
    }

    /**
     * The layout choice follows getItemViewType, and onBindViewHolder casts to the same holder
     * class, so both must agree.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == ITEM_DATA) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_folder, parent, false);
            return new ItemHolder(view);
        } else if (viewType == ITEM_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advertisement, parent, false);
            return new AdHolder(view);
        } else if (viewType == ITEM_PRIVATE_AD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_private_ad, parent, false);
            return new PrivateAdHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        // Null for ad rows; only the folder branch dereferences it.
        final VideoFolderDetails data = list.get(position);

        if (viewType == ITEM_DATA) {
            ItemHolder itemHolder = (ItemHolder) holder;

            itemHolder.tvName.setText(data.getFolderName());
            // The count is the folder list's current size, so it shows deletions made through
            // VideoAdapter once the row is rebound. Example: a folder holding 12 videos reads "12
            // Videos".
            itemHolder.tvVideos.setText(data.getListVideo().size() + " Videos");

            itemHolder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, VideoActivity.class);
                    // The whole folder goes as the "videoFolderModel" extra, so VideoFolderDetails
                    // must be Serializable or Parcelable.
                    in.putExtra("videoFolderModel", data);
                    activity.startActivity(in);
                }
            });
        } else if (viewType == ITEM_AD) {
            // A new ad request goes out on every bind of an ad row.
            admobNativeSmallAd(((AdHolder) holder).templateView);
        } else if (viewType == ITEM_PRIVATE_AD) {
            ((PrivateAdHolder) holder).btnMakeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent in = new Intent(activity, ChatRoomActivity.class);
                    activity.startActivity(in);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a null at position 0 is the private ad. Example: [null, f1, f2, null, f3] gives
        // private ad, data, data, ad, data.
        if (list.get(position) == null) {
            if (position == 0)
                return ITEM_PRIVATE_AD;
            else
                return ITEM_AD;
        } else {
            return ITEM_DATA;
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvVideos;
        private LinearLayout llMain;

        public ItemHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            tvName = itemView.findViewById(R.id.tvName);
            tvVideos = itemView.findViewById(R.id.tvVideos);

            // Three tiles per row: width is a third of the screen width less 10dp; on a 1080 px
            // screen with dpToPx(10) at 30 that is (1080 - 30) / 3 = 350 px. Height comes from the
            // layout.
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            int width = (screenWidth - Methods.dpToPx(10)) / 3;

            llMain.getLayoutParams().width = width;
        }
    }

    public class AdHolder extends RecyclerView.ViewHolder {

        private TemplateView templateView;

        public AdHolder(View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.templateView);
        }
    }

    public class PrivateAdHolder extends RecyclerView.ViewHolder {

        private Button btnMakeCall;

        public PrivateAdHolder(View itemView) {
            super(itemView);

            btnMakeCall = itemView.findViewById(R.id.btnMakeCall);
        }
    }

    /**
     * Requests one native ad for the unit in R.string.admobNativeAd and, on load, gives the
     * template default styles and the ad; with no failure listener set, a failed load leaves the
     * slot as inflated.
     */
    public void admobNativeSmallAd(final TemplateView templateView) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.admobNativeAd));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                templateView.setStyles(styles);
                templateView.setNativeAd(unifiedNativeAd);
            }
        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(new PublisherAdRequest.Builder().build());
    }
}
