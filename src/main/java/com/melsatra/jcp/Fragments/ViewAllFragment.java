/*
 * Reads the news node once, ordered by timestamp, and turns it into a flat row list for a
 * sectioned RecyclerView. Rows are built only after a check that the fragment is still attached.
 * NO_DATA and ERROR both just show the empty view. showSections groups the items, reverses them
 * and puts a header row before each group. sectionTitle gives each header its text.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.shuhart.stickyheader.StickHeaderItemDecoration;
import com.melsatra.jcp.Adapters.SectionAdapter;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.OnlineAds;
import com.melsatra.jcp.Models.OnlineAdsHeader;
import com.melsatra.jcp.Models.OnlineAdsItem;
import com.melsatra.jcp.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every news item, newest first, under a sticky header per type: Facebook, Instagram, Traders Lab,
 * then any other type.
 */
public class ViewAllFragment extends Fragment {

    private RecyclerView recyclerView;
    private TextView emptyView;

    public static ViewAllFragment newInstance() {
        return new ViewAllFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_all, container, false);
        recyclerView = view.findViewById(R.id.view_all_rv);
        emptyView = view.findViewById(R.id.view_all_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // This is a single read, not a live listener, so later changes to the news appear only
        // when a new view is created.
        FirebaseUtil.getNewsRef().orderByChild("timestamp").addListenerForSingleValueEvent(BasicUtil.loadHomeAds((action, ads) -> {
            // The answer can arrive after the fragment is detached, and then getString and
            // getContext would fail.
            if (!isAdded()) {
                return;
            }
            if (action == StatusUtil.ADS_ACTION.DONE) {
                showSections(ads);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }));
        return view;
    }

    private void showSections(List<OnlineAds> ads) {
        // Insertion order sets the section order. The three known types are put in first, so they
        // always lead. Any other type is appended in the order it is first met while walking
        // newest first.
        Map<String, List<OnlineAds>> sections = new LinkedHashMap<>();
        sections.put("facebook", new ArrayList<>());
        sections.put("instagram", new ArrayList<>());
        sections.put("tradersLab", new ArrayList<>());
        // The query delivers oldest first.
        for (int i = ads.size() - 1; i >= 0; i--) {
            OnlineAds ad = ads.get(i);
            if (!sections.containsKey(ad.getAdsType())) {
                sections.put(ad.getAdsType(), new ArrayList<>());
            }
            sections.get(ad.getAdsType()).add(ad);
        }

        List<OnlineAdsItem> rows = new ArrayList<>();
        for (Map.Entry<String, List<OnlineAds>> section : sections.entrySet()) {
            // A known type with no items gets no header.
            if (section.getValue().isEmpty()) {
                continue;
            }
            // Every row in a section carries its header's row index. Example: delivered [facebook
            // A, x B, instagram C] gives the sections facebook [A], instagram [C] and x [B]. The
            // rows become header 0, A 0, header 2, C 2, header 4, B 4, and the empty known section
            // is skipped.
            int headerPosition = rows.size();
            OnlineAdsHeader header = new OnlineAdsHeader(section.getKey(), sectionTitle(section.getKey()), null, null, null);
            header.position = headerPosition;
            rows.add(header);
            for (OnlineAds ad : section.getValue()) {
                OnlineAdsItem item = new OnlineAdsItem(ad.getAdsType(), ad.getTitle(), ad.getUrl(), ad.getPhotoUrl(), ad.getTimestamp());
                item.position = headerPosition;
                rows.add(item);
            }
        }

        SectionAdapter adapter = new SectionAdapter(getContext(), rows);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickHeaderItemDecoration(adapter));
    }

    private String sectionTitle(String adsType) {
        switch (adsType) {
            case "facebook":
                return getString(R.string.view_all_facebook);
            case "instagram":
                return getString(R.string.view_all_instagram);
            case "tradersLab":
                return getString(R.string.title_traders_lab);
            default:
                // An unknown type is its own title, with no translation.
                return adsType;
        }
    }
}
