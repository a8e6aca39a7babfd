/*
 * Shows two lists of candlestick patterns, bullish and bearish, picked with a segmented pair of
 * radio buttons, and slides in a detail panel for the tapped pattern. onCreateView finds the
 * views, fills both cell lists and their adapters, fills patternList, and attaches the bullish
 * list first. A tapped row maps to an index in patternList, updates the shared title in
 * MainActivity, and animates the detail ScrollView in from the right. While the fragment is
 * resumed it listens on the default EventBus, and a ViewpagerPos event with position 11 slides the
 * panel back out. The static shown flag records whether the panel is open.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.ItemListAdapter;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Interfaces.itemAdapterListener;
import com.melsatra.jcp.Models.ItemCell;
import com.melsatra.jcp.Models.Pattern;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LearnCandlestickFragment extends Fragment implements View.OnClickListener {

    //region:    ~~~~~~~ variable ~~~~~~~~~~~
    private final String TAG = "LearnCandlestickFrag";

    //region:    ---> view <---
    private SegmentedGroup segmentedControl;
    /**
     * Clicks on both buttons go to onClick, which swaps the adapter on the one RecyclerView.
     */
    private RadioButton rBtnBullish, rBtnBearish;
    /**
     * Both lists share this RecyclerView; only the adapter attached to it changes.
     */
    private RecyclerView recyclerView;
    /**
     * Icon beside the segmented control, switched between the bullish and bearish drawables in
     * onClick.
     */
    private ImageView imageView;
    /**
     * Detail panel animated by showView and hideView; its visibility changes only inside their
     * animation callbacks.
     */
    private ScrollView scrollView;
    //endregion: --- view ---

    private List<Pattern> patternList = new ArrayList<>();
    /**
     * Panel contents, filled from patternList when the enter animation starts.
     */
    private TextView patternTitle, patternDetail;
    private ImageView patternImage;
    // list of adapter
    private ItemListAdapter candlestickBullishListAdapter;
    /**
     * Both adapters are created in setupCell, so they stay null until onCreateView has run.
     */
    private ItemListAdapter candlestickBearishListAdapter;
    /**
     * Row data for the two adapters; each holds 7 cells whose order must match the bullish or
     * bearish half of patternList.
     */
    private ArrayList<ItemCell> bullishCell = new ArrayList<>();
    private ArrayList<ItemCell> bearishCell = new ArrayList<>();

    //region:    ---> ref <---
    private Context mContext;
    //endregion: --- ref ---

    //region:    ---> state <---
    public static boolean shown;
    //endregion: --- state ---

    //endregion: --- variable ---


    //region:    ~~~~~~~ livecycle ~~~~~~~~

    public static LearnCandlestickFragment newInstance(){
        return new LearnCandlestickFragment();
    }

    public LearnCandlestickFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_learn_candlestick, container, false);
        // The order matters: setupAdapter needs the adapter that setupCell creates, and setupViews
        // reads mContext, which onAttach has already set.
        setupViews(view);
        setupCell();
        setupResources();
        // Bullish is shown first, matching the bullish button checked in setupViews.
        setupAdapter(candlestickBullishListAdapter);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for resources, drawables and animations; onAttach runs before onCreateView, so it
        // is set before any setup method reads it.
        mContext = context;
    }

    //endregion:   ~~~~~~~ livecycle ~~~~~~~~


    //region:    ~~~~~~~ setup view ~~~~~~~~

    //region:    ---> setup view <---

    private void setupViews(View view){
        segmentedControl = view.findViewById(R.id.segmented_control);
        rBtnBullish = view.findViewById(R.id.btn_bullish);
        rBtnBearish = view.findViewById(R.id.btn_bearish);
        imageView   = view.findViewById(R.id.bullish_bearish_icon);
        recyclerView = view.findViewById(R.id.candlestick_recyclerview);
        scrollView  = view.findViewById(R.id.pattern_cell_root_view);
        patternTitle = view.findViewById(R.id.patternTitle);
        patternImage = view.findViewById(R.id.patternImage);
        patternDetail = view.findViewById(R.id.patternDetail);

        // onclick event
        rBtnBullish.setOnClickListener(this);
        rBtnBearish.setOnClickListener(this);
        // Checked in code so the selected segment agrees with the bullish adapter attached at the
        // end of onCreateView.
        rBtnBullish.setChecked(true);
        segmentedControl.setTintColor(ContextCompat.getColor(mContext, R.color.blue)
                , ContextCompat.getColor(mContext, R.color.white));
    }

    private void setupAdapter(ItemListAdapter adapter){
        // A new vertical LinearLayoutManager is built on every call, including each
        // bullish/bearish switch.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext
                , LinearLayoutManager.VERTICAL
                , false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void setupCell(){
        // A recreated view builds the lists again from empty.
        bullishCell.clear();
        bearishCell.clear();
        //region:   ---> Bullish pattern <---

        bullishCell.add(new ItemCell(R.drawable.ic_dragonfly_doji_icon, R.string.dragonFlyDoji_title));
        bullishCell.add(new ItemCell(R.drawable.ic_hammer_icon, R.string.hammer_title));
        bullishCell.add(new ItemCell(R.drawable.ic_bullish_engulfing_icon, R.string.bullishEngulfing_title));
        bullishCell.add(new ItemCell(R.drawable.ic_piercing_icon, R.string.piercing_title));
        bullishCell.add(new ItemCell(R.drawable.ic_tweezer_bottom_icon, R.string.tweezerBottom_title));
        bullishCell.add(new ItemCell(R.drawable.ic_three_white_soldiers_icon, R.string.threeWhiteSoldiers_title));
        bullishCell.add(new ItemCell(R.drawable.ic_morning_star_icon, R.string.morningStar_title));

        // Bullish rows pass their position unchanged, so rows 0 to 6 open patternList entries 0 to
        // 6.
        candlestickBullishListAdapter = new ItemListAdapter(mContext, bullishCell, new itemAdapterListener() {
            @Override
            public void onItemClick(int pos) {
                showView(pos);
            }
        }, 0);
        //endregion:  --- Candlestick Bullish cell ---

        //region:   ---> Bearish pattern <---
        bearishCell.add(new ItemCell(R.drawable.ic_gravestone_doji_icon,R.string.graveStoneDoji_title));
        bearishCell.add(new ItemCell(R.drawable.ic_shooting_star_icon,R.string.shootingStar_title));
        bearishCell.add(new ItemCell(R.drawable.ic_bearish_engulfing_icon,R.string.bearishEngulfing_title));
        bearishCell.add(new ItemCell(R.drawable.ic_dark_cloud_cover_icon,R.string.darkCloudCover_title));
        bearishCell.add(new ItemCell(R.drawable.ic_tweezer_top_icon,R.string.tweezerTop_title));
        bearishCell.add(new ItemCell(R.drawable.ic_three_black_crows_icon,R.string.threeBlackCrows_title));
        bearishCell.add(new ItemCell(R.drawable.ic_evening_star_icon,R.string.eveningStar_title));

        // bearish patterns follow the 7 bullish ones in patternList
        candlestickBearishListAdapter = new ItemListAdapter(mContext,bearishCell, new itemAdapterListener() {
            @Override
            public void onItemClick(int pos) {
                // Example: the third bearish row, pos 2, opens patternList index 9, the bearish
                // engulfing entry.
                showView(pos + 7);
            }
        }, 0);
        //endregion:  --- Candlestick Bearish pattern ---
    }

    private void setupResources(){
        // Cleared first so a recreated view does not append a second set of 14 entries. The order
        // must mirror the cell lists, indices 0 to 6 bullish and 7 to 13 bearish, because showView
        // indexes by it; the third argument is a string resource name looked up in showView.
        patternList.clear();
        // bullish reversal
        patternList.add(new Pattern(R.string.dragonFlyDoji_title, R.drawable.ic_dragonfly_doji_icon,"dragonFlyDoji","Bullish Reversal"));
        patternList.add(new Pattern(R.string.hammer_title, R.drawable.ic_jcp_hammer_icon,"hammer","Bullish Reversal"));
        patternList.add(new Pattern(R.string.bullishEngulfing_title, R.drawable.ic_bullish_engulfing_icon,"bullishEngulfing","Bullish Reversal"));
        patternList.add(new Pattern(R.string.piercing_title, R.drawable.ic_jcp_piercing_icon,"piercing","Bullish Reversal"));
        patternList.add(new Pattern(R.string.tweezerBottom_title, R.drawable.ic_jcp_tweezer_bottom_icon,"tweezerBottom","Bullish Reversal"));
        patternList.add(new Pattern(R.string.threeWhiteSoldiers_title, R.drawable.ic_three_white_soldiers_icon,"threeWhiteSoldiers","Bullish Reversal"));
        patternList.add(new Pattern(R.string.morningStar_title, R.drawable.ic_jcp_morning_star_icon,"morningStar","Bullish Reversal"));

        // bearish reversal
        patternList.add(new Pattern(R.string.graveStoneDoji_title, R.drawable.ic_gravestone_doji_icon,"graveStoneDoji","Bearish Reversal"));
        patternList.add(new Pattern(R.string.shootingStar_title, R.drawable.ic_jcp_shooting_star_icon,"shootingStar","Bearish Reversal"));
        patternList.add(new Pattern(R.string.bearishEngulfing_title, R.drawable.ic_bearish_engulfing_icon,"bearishEngulfing","Bearish Reversal"));
        patternList.add(new Pattern(R.string.darkCloudCover_title, R.drawable.ic_jcp_dark_cloud_cover_icon,"darkCloudCover","Bearish Reversal"));
        patternList.add(new Pattern(R.string.tweezerTop_title, R.drawable.ic_jcp_tweezer_top_icon,"tweezerTop","Bearish Reversal"));
        patternList.add(new Pattern(R.string.threeBlackCrows_title, R.drawable.ic_three_black_crows_icon,"threeBlackCrows","Bearish Reversal"));
        patternList.add(new Pattern(R.string.eveningStar_title, R.drawable.ic_jcp_evening_star_icon,"eveningStar","Bearish Reversal"));

    }

    // hide the pattern cell
    @Subscribe (threadMode = ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos posEvent){
        // Only position 11 closes the panel, and only while it is open, so a repeated event does
        // not replay the exit animation.
        if(posEvent.pos == 11){
            if(shown){
                hideView();
            }
        }
    }

    //endregion: --- setup view ---

    private void showView(final int type){

        //region:    ---> change main title view <---
        if(type >= 0 && type <= 6 ){
            // Indices 0 to 6 are the bullish half of patternList; every other index gets the
            // bearish title.
            setMainTitle(getResources().getString(R.string.simulatorBullish));
        }else{
            setMainTitle(getResources().getString(R.string.simulatorBearish));
        }
        //endregion: --- change view ---


        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_right);
        // The content is filled when the enter animation starts, in the same callback that makes
        // the panel visible.
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // shown is static, so every instance of this fragment shares its value.
                shown = true;
                scrollView.setVisibility(View.VISIBLE);
                patternTitle.setText(patternList.get(type).title);
                patternImage.setImageDrawable(ContextCompat.getDrawable(mContext,patternList.get(type).image));
                // The detail text is found by name at run time: getIdentifier turns the name
                // stored in the Pattern into a string id in this package, or returns 0 when no
                // such string exists, so each name in setupResources must match a string resource.
                int resId = mContext.getResources().getIdentifier(patternList.get(type).detail, "string",mContext.getPackageName());
                // The looked-up string is parsed as HTML through BasicUtil.fromHtml before it is
                // shown.
                patternDetail.setText(BasicUtil.fromHtml(mContext.getResources().getString(resId)));


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        scrollView.startAnimation(anim);
    }

    private void hideView(){
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_right);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Cleared at the start so a ViewpagerPos 11 event arriving during the exit
                // animation does not start a second exit.
                shown = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The panel stays visible until the slide ends so the exit can be seen; INVISIBLE
                // keeps its layout space.
                scrollView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scrollView.startAnimation(anim);
    }

    private void setMainTitle(String title){
        // Writes the first entry of MainActivity's static title array, then posts ViewpagerPos(36)
        // on the default bus; this fragment's own handler reacts only to 11, so it ignores that
        // post.
        MainActivity.titles[0] = title;
        EventBus.getDefault().post(new ViewpagerPos(36));
    }

    //endregion: --- setup view ---


    //region:    ~~~~~~~ onclicked ~~~~~~~~~

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_bullish:
                // Reattaches the bullish adapter and swaps the icon; an open detail panel is left
                // as it is.
                setupAdapter(candlestickBullishListAdapter);
                imageView.setImageResource(R.drawable.ic_bullish);
                break;
            case R.id.btn_bearish:
                setupAdapter(candlestickBearishListAdapter);
                imageView.setImageResource(R.drawable.ic_bearish);
                break;
            default:
                // Reached only if this listener is set on a view other than the two buttons.
                Log.e(TAG,"Invalid view id");
                break;
        }
    }

    //endregion: --- onclicked ---


    //region:    ~~~~~~~ events ~~~~~~~~~~

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so the hide event is not received while
        // the fragment is paused.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause mirrors registering after super.onResume, keeping
        // registration inside the resumed span.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    //endregion: --- events ---
}
