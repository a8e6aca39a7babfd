/*
 * Lists fourteen pattern entries and opens the matching checklist in a child frame when one is
 * tapped. onClick turns the tapped view's id into an index from 0 to 13. navigateToChecklist then
 * writes the matching title into MainActivity.titles[1], posts a ViewpagerPos event and replaces
 * the child frame with PDTFragment.newInstance(index). While resumed, the fragment is registered
 * on the default EventBus. A ViewpagerPos event with pos 1 either removes the open checklist and
 * restores the title or, if no checklist is open, shows the exit dialog.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PDTMenuFragment extends Fragment implements View.OnClickListener
{
	private final String TAG = "PDTMenuFragment";
	private AppCompatTextView dragonFlyDojiLayout,
							  hammerLayout,
							  bullishEngulfingLayout,
							  piercingLayout,
							  tweezerBottomLayout,
							  threeWhiteSoldiersLayout,
							  morningStarLayout,
							  gravestoneDojiLayout,
							  shootingStarLayout,
							  bearishEngulfingLayout,
							  darkCloudCoverLayout,
							  tweezerTopLayout,
							  threeBlackCrowsLayout,
							  eveningStarLayout;
	private FrameLayout pdtFrame;
	private Context mContext;
	/**
	 * Titles in index order, the same order as the mapping in onClick and as PDTFragment's
	 * entries, so titleList[i] names the checklist that index i opens.
	 */
	private String[] titleList;

	public PDTMenuFragment()
	{
		// Required empty public constructor
	}

	public static PDTMenuFragment newInstance()
	{
		return new PDTMenuFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View homeView = inflater.inflate(R.layout.fragment_pdt_menu, container, false);
		// getString resolves through the attached fragment, which holds during onCreateView.
		titleList = new String[]{ getString(R.string.checklist_dragonFlyDoji_title), getString(R.string.checklist_hammer_title),
								  getString(R.string.checklist_bullishEngulfing_title), getString(R.string.checklist_piercing_title),
								  getString(R.string.checklist_tweezerBottom_title), getString(R.string.checklist_threeWhiteSoldiers_title),
								  getString(R.string.checklist_morningStar_title), getString(R.string.checklist_graveStoneDoji_title),
								  getString(R.string.checklist_shootingStar_title), getString(R.string.checklist_bearishEngulfing_title),
								  getString(R.string.checklist_darkCloudCover_title), getString(R.string.checklist_tweezerTop_title),
								  getString(R.string.checklist_threeBlackCrows_title), getString(R.string.checklist_eveningStar_title) };
		dragonFlyDojiLayout = homeView.findViewById(R.id.checklist_dragonfly_doji);
		hammerLayout = homeView.findViewById(R.id.checklist_hammer);
		bullishEngulfingLayout = homeView.findViewById(R.id.checklist_bullish_engulfing);
		piercingLayout = homeView.findViewById(R.id.checklist_piercing);
		tweezerBottomLayout = homeView.findViewById(R.id.checklist_tweezer_bottom);
		threeWhiteSoldiersLayout = homeView.findViewById(R.id.checklist_three_white_soldiers);
		morningStarLayout = homeView.findViewById(R.id.checklistMorningStar);
		gravestoneDojiLayout = homeView.findViewById(R.id.checklist_gravestone_doji);
		shootingStarLayout = homeView.findViewById(R.id.checklist_shooting_star);
		bearishEngulfingLayout = homeView.findViewById(R.id.checklist_bearish_engulfing);
		darkCloudCoverLayout = homeView.findViewById(R.id.checklist_dark_cloud_cover);
		tweezerTopLayout = homeView.findViewById(R.id.checklist_tweezer_top);
		threeBlackCrowsLayout = homeView.findViewById(R.id.checklist_three_black_crows);
		eveningStarLayout = homeView.findViewById(R.id.checklist_evening_star);
		pdtFrame = homeView.findViewById(R.id.pdt_menu_frame);


		dragonFlyDojiLayout.setOnClickListener(this);
		hammerLayout.setOnClickListener(this);
		bullishEngulfingLayout.setOnClickListener(this);
		piercingLayout.setOnClickListener(this);
		tweezerBottomLayout.setOnClickListener(this);
		threeWhiteSoldiersLayout.setOnClickListener(this);
		morningStarLayout.setOnClickListener(this);
		gravestoneDojiLayout.setOnClickListener(this);
		shootingStarLayout.setOnClickListener(this);
		bearishEngulfingLayout.setOnClickListener(this);
		darkCloudCoverLayout.setOnClickListener(this);
		tweezerTopLayout.setOnClickListener(this);
		threeBlackCrowsLayout.setOnClickListener(this);
		eveningStarLayout.setOnClickListener(this);
		return homeView;
	}

	@Override
	public void onClick(View v)
	{
		// An id that matches no case leaves i at 0, so it opens the first checklist.
		int i = 0;
		switch(v.getId())
		{
			case R.id.checklist_dragonfly_doji:i = 0;
											   break;
			case R.id.checklist_hammer:i = 1;
									   break;
			case R.id.checklist_bullish_engulfing:i = 2;
												  break;
			case R.id.checklist_piercing:i = 3;
										 break;
			case R.id.checklist_tweezer_bottom:i = 4;
											   break;
			case R.id.checklist_three_white_soldiers:i = 5;
													 break;
			case R.id.checklistMorningStar:i = 6;
										   break;
			case R.id.checklist_gravestone_doji:i = 7;
												break;
			case R.id.checklist_shooting_star:i = 8;
											  break;
			case R.id.checklist_bearish_engulfing:i = 9;
												  break;
			case R.id.checklist_dark_cloud_cover:i = 10;
												 break;
			case R.id.checklist_tweezer_top:i = 11;
											break;
			case R.id.checklist_three_black_crows:i = 12;
												  break;
			case R.id.checklist_evening_star:i = 13;
											 break;
			default:
		}
		navigateToChecklist(i);
	}

	/**
	 * replace swaps out any checklist already in the frame, so at most one is shown. commit
	 * schedules the transaction rather than running it at once, while the title change happens
	 * straight away.
	 */
	private void navigateToChecklist(int patternType)
	{
		setMainTitle(titleList[patternType]);
		// Makes the frame take touches while it holds a checklist; onViewpagerPosEvent sets it
		// back to non-clickable when it removes the checklist.
		pdtFrame.setClickable(true);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
		ft.replace(R.id.pdt_menu_frame, PDTFragment.newInstance(patternType)).commit();
	}

	/**
	 * Writes the title into the static slot that restoreMainTitle resets, then posts a
	 * ViewpagerPos built with 36 on the default bus.
	 */
	private void setMainTitle(String currentTitle)
	{
		MainActivity.titles[1] = currentTitle;
		EventBus.getDefault().post(new ViewpagerPos(36));
	}

	private void restoreMainTitle()
	{
		MainActivity.titles[1] = getString(R.string.title_checklist);
		EventBus.getDefault().post(new ViewpagerPos(36));
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mContext = context;
	}

	/**
	 * Runs on the main thread, so its view changes and fragment transaction are made there. For
	 * pos 1, an open checklist is removed with the same slide animations, and the title and the
	 * frame's clickability are restored. If the frame holds no child, the exit dialog is shown
	 * instead. Any other pos is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onViewpagerPosEvent(ViewpagerPos viewpagerPos)
	{
		if(viewpagerPos.pos == 1)
		{
			Fragment fragment = getChildFragmentManager().findFragmentById(R.id.pdt_menu_frame);
			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			if(fragment != null)
			{
				restoreMainTitle();
				pdtFrame.setClickable(false);
				ft.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
				ft.remove(fragment).commit();
			} else
			{
				DialogUtil.exitAlertDialog(mContext);
			}
		}
	}

	/**
	 * Registration is paired with the unregister in onPause, so events reach this fragment only
	 * while it is resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause()
	{
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
}
