/*
 * Shows ads from a flat list where each OnlineAdsItem gives its own view type (header, custom
 * header or item) and the index of its section header. The StickyAdapter base uses that index to
 * pin the current section's header at the top. Headers are coloured by ads type ("facebook",
 * "instagram", "tradersLab"). Items load a photo, show a title and a relative time, and open their
 * URL when tapped. Item rows are a fixed fifth of the screen height.
 */
package com.melsatra.jcp.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.shuhart.stickyheader.StickyAdapter;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.Interfaces.Section;
import com.melsatra.jcp.Models.OnlineAdsItem;
import com.melsatra.jcp.R;

import java.util.ArrayList;
import java.util.List;

public class SectionAdapter extends StickyAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {

    /**
     * The empty list is replaced by the constructor's list, which is kept by reference.
     */
    private List<OnlineAdsItem> adsList = new ArrayList<>();
    private Context context;

    public SectionAdapter(Context context, List<OnlineAdsItem> adsList) {
        this.context = context;
        this.adsList = adsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Both header kinds share one layout; only the text set in binding differs.
        if(viewType == Section.HEADER || viewType == Section.CUSTOM_HEADER){
            return new HeaderViewholder(layoutInflater.inflate(R.layout.view_all_header, parent, false));
        } else {
            // Uses the display height, not the parent's, so rows get a fixed size before layout; a
            // 1920 px screen gives 384 px items.
            int height = context.getResources().getDisplayMetrics().heightPixels;
            View itemView = layoutInflater.inflate(R.layout.view_all_item, parent, false);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height/5);
            itemView.setLayoutParams(lp);

            return new ItemViewHolder(itemView);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The model's type decides the cast below. It must match what getItemViewType returned for
        // this position, or the cast fails.
        int type = adsList.get(position).type();
        adsList.get(position).sectionPosition();
        final OnlineAdsItem adsItem = adsList.get(position);

        if (type == Section.HEADER){
            HeaderViewholder headerViewholder = (HeaderViewholder) viewHolder;
            headerViewholder.textView.setText(adsItem.getTitle());

            // Unrecognised ads types set no colour, so a recycled header keeps its previous
            // background.
            if(adsItem.getAdsType().equals("facebook")){
                headerViewholder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBlue));
            } else if(adsItem.getAdsType().equals("instagram")){
                headerViewholder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkRed));
            } else if(adsItem.getAdsType().equals("tradersLab")){
                headerViewholder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkGreen));
            }
        } else if (type == Section.ITEM){
            String imgUrl = adsItem.getPhotoUrl();
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
            GlideUtil.loadAdsImage(imgUrl, itemViewHolder.mPhotoView);
            itemViewHolder.mPostTextView.setText(adsItem.getTitle());
            // Format the stored timestamp into a readable String using method.
            itemViewHolder.mTimestampView.setText(DateUtils.getRelativeTimeSpanString(adsItem.getTimestamp()).toString());
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasicUtil.openFinestWebView(context, adsItem.getUrl());
                }
            });
        } else {
            // You can use any element. I used a textView, but it can be anything
            HeaderViewholder headerViewholder = (HeaderViewholder) viewHolder;
            // Reached for CUSTOM_HEADER and for any type other than HEADER or ITEM, and the holder
            // is cast as a header in both cases.
            headerViewholder.textView.setText("Custom header");
        }
    }

    @Override
    public int getItemViewType(int pos) {
        // Using the model's own type keeps onCreateViewHolder and onBindViewHolder in agreement
        // for each position.
        return adsList.get(pos).type();
    }

    @Override
    public int getItemCount() {
        return adsList.size();
    }

    // This calculates the header position corresponding the given item in given position
    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // The value must be the list index of a header row, because StickyAdapter passes it back
        // into onBindHeaderViewHolder as headerPosition.
        return adsList.get(itemPosition).sectionPosition();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int headerPosition) {
        // Styled by the header row's ads type. Any other type leaves the sticky view's text and
        // colour unchanged.
        if(adsList.get(headerPosition).getAdsType().equals("facebook")){
            HeaderViewholder headerViewholder = (HeaderViewholder) viewHolder;
            headerViewholder.textView.setText("FACEBOOK");
            headerViewholder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkBlue));
        } else if(adsList.get(headerPosition).getAdsType().equals("instagram")){
            HeaderViewholder headerViewholder = (HeaderViewholder) viewHolder;
            headerViewholder.textView.setText("INSTAGRAM");
            headerViewholder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkRed));
        } else if(adsList.get(headerPosition).getAdsType().equals("tradersLab")){
            HeaderViewholder headerViewholder = (HeaderViewholder) viewHolder;
            headerViewholder.textView.setText("TRADERS LAB");
            headerViewholder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.darkGreen));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Goes through RecyclerView's createViewHolder, which calls onCreateViewHolder above with
        // HEADER. The pinned header therefore uses the same layout and holder type as inline
        // headers.
        return createViewHolder(parent, Section.HEADER);
    }

    /**
     * Shared by inline headers and the pinned sticky header, so both bind methods cast to it.
     */
    public static class HeaderViewholder extends RecyclerView.ViewHolder {
        TextView textView;
        RelativeLayout layout;

        HeaderViewholder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.view_all_header);
            layout = itemView.findViewById(R.id.view_all_header_layout);
        }
    }

    /**
     * Holds the photo, title and timestamp views of an ad row, filled in onBindViewHolder.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView mPhotoView;
        TextView mPostTextView;
        TextView mTimestampView;

        ItemViewHolder(View itemView) {
            super(itemView);
            mPhotoView = itemView.findViewById(R.id.post_photo);
            mPostTextView = itemView.findViewById(R.id.post_text);
            mTimestampView = itemView.findViewById(R.id.post_timestamp);
        }
    }

}
