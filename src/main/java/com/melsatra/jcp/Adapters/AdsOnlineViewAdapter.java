/*
 * Shows online ad cards, each with a photo, a title, a posting time relative to now and a "view
 * more" link. Tapping the link first checks connectivity. Ads of type "tradersLab" go through the
 * interstitial held statically by MainActivity before the ad URL opens through
 * BasicUtil.openFinestWebView, while any other type opens the URL at once. The showAds flag is
 * shared between the click handler and the listener installed by loadAds, so an interstitial that
 * finishes loading after the tap is still shown.
 */
package com.melsatra.jcp.Adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.Models.OnlineAds;
import com.melsatra.jcp.R;

import java.util.List;

public class AdsOnlineViewAdapter extends RecyclerView.Adapter<AdsOnlineViewAdapter.MyViewHolder> {

    private List<OnlineAds> adsList;
    private Context context;
    /**
     * Set when a tradersLab ad is tapped before the interstitial has loaded. onAdLoaded reads it
     * to show the ad as soon as it arrives, and onAdClosed clears it.
     */
    private boolean showAds = false;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView title;
        public TextView date;
        public TextView viewMore;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ads_photo);
            title = view.findViewById(R.id.ads_title);
            date = view.findViewById(R.id.ads_date);
            viewMore = view.findViewById(R.id.ads_view_more);
        }
    }

    public AdsOnlineViewAdapter(Context context, List<OnlineAds> adsList) {
        this.context = context;
        this.adsList = adsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ads_cell, parent, false);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        // Each card is 70% of the screen width: a 1080 px wide screen gives 1080 * 7 = 7560,
        // divided by 10 is 756 px. Multiplying before the integer division keeps the fraction from
        // being lost.
        cell.setLayoutParams(
                new FrameLayout.LayoutParams(
                        (widthPixels * 7) / 10,
                        FrameLayout.LayoutParams.MATCH_PARENT)
        );
        return new MyViewHolder(cell);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final OnlineAds ads = adsList.get(position);
        GlideUtil.loadAdsImage(ads.getPhotoUrl(), holder.image);
        holder.title.setText(ads.getTitle());
        // The timestamp is read as a Long, so the model must hold a Long in epoch milliseconds.
        // DateUtils formats it relative to now, such as "5 minutes ago".
        holder.date.setText(DateUtils.getRelativeTimeSpanString(ads.getTimestamp()).toString());
        holder.viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BasicUtil.getOnlineStatus(context)){
                    if (ads.getAdsType().equals("tradersLab")){
                        // The listener must be installed before show(), so that closing the
                        // interstitial opens this ad's URL.
                        loadAds(ads.getUrl());
                        if (MainActivity.interstitialAd.isLoaded()){
                            MainActivity.interstitialAd.show();
                        }else {
                            // Not loaded yet: the flag makes onAdLoaded show the interstitial once
                            // loading finishes.
                            showAds = true;
                        }
                    }else {
                        BasicUtil.openFinestWebView(context, ads.getUrl());
                    }
                }else {
                    BasicUtil.customToast(context, BasicUtil.getStringXML(context, R.string.login_no_internet_connection));
                }
            }
        });
    }

    /**
     * Replaces the shared interstitial's listener with one bound to this url, so the link opens
     * after the ad closes or after loading fails.
     */
    private void loadAds(final String url) {
        MainActivity.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (showAds){
                    MainActivity.interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // After the ad is closed, the link opens, the pending flag resets and MainActivity
                // is asked to load the next interstitial.
                BasicUtil.openFinestWebView(context, url);
                showAds = false;
                MainActivity.reloadAds(context);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed load still opens the link, so the tap is not lost.
                BasicUtil.openFinestWebView(context, url);
            }
        });
    }

    @Override
    public int getItemCount() {
        return adsList.size();
    }

}
