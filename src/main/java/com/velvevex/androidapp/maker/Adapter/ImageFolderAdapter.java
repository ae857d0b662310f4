/*
 * Lists image folders as cards in a RecyclerView, using null entries as ad slots in the same way
 * as the image grid. Each folder card shows its first image as the cover, along with the folder
 * name and image count. A tap stores that folder's image list in the static listTempImages and
 * opens ImageActivity with only the folder name as an extra. A null at position 0 becomes a row
 * with a button to ChatRoomActivity, and other nulls become native ad rows loaded through AdMob.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.velvevex.androidapp.maker.Activity.ChatRoomActivity;
import com.velvevex.androidapp.maker.Activity.ImageActivity;
import com.velvevex.androidapp.maker.Common.Methods;
import com.velvevex.androidapp.maker.Common.NativeTemplateStyle;
import com.velvevex.androidapp.maker.Common.TemplateView;
import com.velvevex.androidapp.maker.Model.ImageDetails;
import com.velvevex.androidapp.maker.Model.ImageFolderDetails;
import com.velvevex.androidapp.maker.R;

import java.util.ArrayList;

public class ImageFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Activity activity;
    private ArrayList<ImageFolderDetails> list;
    /**
     * Static and shared across instances, because the image list is handed over through this field
     * rather than the intent. A click assigns the folder's own list object, not a copy, so later
     * changes to that list show through here.
     */
    public static ArrayList<ImageDetails> listTempImages = new ArrayList<>();

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder. Any other
     * code makes onCreateViewHolder return null.
     */
    private int ITEM_DATA = 0;
    private int ITEM_AD = 1;
    private int ITEM_PRIVATE_AD = 2;

    public ImageFolderAdapter(Activity activity, ArrayList<ImageFolderDetails> list)
    {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == ITEM_DATA)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_folder, parent, false);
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
        // This is null for ad rows and is read only in the ITEM_DATA branch.
        final ImageFolderDetails data = list.get(position);

        if (viewType == ITEM_DATA)
        {
            final ItemHolder viewHolder = (ItemHolder) holder;

            // The folder's first image is the cover, so every data entry must hold at least one
            // image. IMMEDIATE priority asks Glide to load covers ahead of other queued requests.
            // A failed load shows the primary colour.
            Glide.with(activity)
                    .load(data.getListImage().get(0).getImagePath())
                    .priority(Priority.IMMEDIATE)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .error(R.color.colorPrimary))
                    .into(viewHolder.imgThumbnail);

            viewHolder.tvName.setText(data.getFolderName());
            // The count text is the list size, so a folder of 12 images shows "12 Images".
            viewHolder.tvImages.setText(data.getListImage().size() + " Images");

            viewHolder.llMain.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Assigned before the activity starts, because the intent itself carries only
                    // the folder name.
                    listTempImages = data.getListImage();

                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("folderName", data.getFolderName());
                    activity.startActivity(intent);
                }
            });
        }
        else if (viewType == ITEM_AD)
        {
            AdHolder adHolder = (AdHolder) holder;
            // A new ad request is made on every bind, including rebinds of recycled holders.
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
     * Two-column folder card whose image area is a wide strip above the text.
     */
    public class ItemHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout llMain;
        private ImageView imgThumbnail;
        private TextView tvName;
        private TextView tvImages;

        public ItemHolder(View itemView)
        {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            imgThumbnail = itemView.findViewById(R.id.imgThumbnail);
            tvName = itemView.findViewById(R.id.tvName);
            tvImages = itemView.findViewById(R.id.tvImages);

            // Example: with screenWidth 1080 and dpToPx(10) returning 30, width is (1080 - 30) / 2
            // = 525 and the thumbnail height is (int)(525 / 1.8) = 291. Only the image height is
            // set; the rest of the card height is left to the layout.
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            int width = (screenWidth - Methods.dpToPx(10)) / 2;
            llMain.getLayoutParams().width = (width);
            imgThumbnail.getLayoutParams().height = (int) (width/1.8);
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
     * Loads one native ad asynchronously with the ad unit id in R.string.admobNativeAd. On success
     * the template gets default styles and the ad. Until then, or if the load fails, the inflated
     * template is left as it is.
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
     * A null at position 0 gives the private-ad row, other nulls give native ad rows, and non-null
     * folders give data rows.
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
