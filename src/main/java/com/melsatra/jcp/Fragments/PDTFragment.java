/*
 * Shows a tick-box checklist for one of fourteen patterns and reports whether every box is ticked.
 * newInstance stores the pattern index in the arguments, and onCreateView reads it back.
 * onCreateView then builds all fourteen Checklist entries in initializeChecklistData and binds the
 * chosen entry's image, rows and flags through setResources. Row taps toggle that entry's flags
 * through recyclerViewItemOnClick. The how-to-trade button locks taps and shows either the invalid
 * text or the HTML result, and the reset button clears the flags and unlocks the screen. onAttach
 * must run before onCreateView, because every resource lookup goes through the stored context.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.Adapters.ChecklistAdapter;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.RecyclerItemClickListener;
import com.melsatra.jcp.Models.Checklist;
import com.melsatra.jcp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PDTFragment extends Fragment implements View.OnClickListener
{
	private final String TAG = "PDTFragment";
	/**
	 * Index 0 to 13 into checklist and into the title array built in onCreateView. It is static,
	 * so all instances share one value: whichever instance last read its arguments wrote it, and
	 * the click handlers pass this shared field.
	 */
	private static int patternType;
	private Context mContext;
	private ChecklistAdapter cla;
	private RecyclerView mRecyclerView;
	private Spanned sp;
	private AppCompatTextView checklistHowToTrade;
	private TextView checklistResult;
	private LinearLayout checklistResultFrame;
	private View checklistBlackView;
	private Button checklistReset;
	private ImageView checklistPatternImage, resultImage;
	/**
	 * Fourteen entries rebuilt on each view creation. Their add order is the index order, and it
	 * matches the title array here and the id-to-index mapping in the menu fragment.
	 */
	private List<Checklist> checklist;
	private String resultString;
	/**
	 * False while the result overlay is shown, so the row tap listener ignores taps then;
	 * checklistRefresh sets it back to true.
	 */
	private boolean touch = true;

	private String dragonFlyDoji_title,
				   hammer_title,
				   bullishEngulfing_title,
				   piercing_title,
				   tweezerBottom_title,
				   threeWhiteSoldiers_title,
				   morningStar_title,
				   graveStoneDoji_title,
				   shootingStar_title,
				   bearishEngulfing_title,
				   darkCloudCover_title,
				   tweezerTop_title,
				   threeBlackCrows_title,
				   eveningStar_title;
	private String currentTitle;

	public PDTFragment()
	{
		// Required empty public constructor
	}

	/**
	 * The index goes into the argument bundle rather than a field, so the framework hands it back
	 * when it recreates the fragment; onCreateView reads it under the same key.
	 */
	public static PDTFragment newInstance(int patternType)
	{
		PDTFragment fragment = new PDTFragment();
		Bundle args = new Bundle();
		args.putInt("patternType", patternType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View homeView = inflater.inflate(R.layout.fragment_pdt, container, false);
		// Without arguments, patternType keeps whatever the static field already holds, which is 0
		// before any instance has set it.
		Bundle bundle = this.getArguments();
		if(bundle != null)
		{
			patternType = bundle.getInt("patternType");
		}
		// mContext was stored in onAttach, which the framework calls before onCreateView, so it is
		// set for these lookups.
		dragonFlyDoji_title = mContext.getResources().getString(R.string.checklist_dragonFlyDoji_title);
		hammer_title = mContext.getResources().getString(R.string.checklist_hammer_title);
		graveStoneDoji_title = mContext.getResources().getString(R.string.checklist_graveStoneDoji_title);
		shootingStar_title = mContext.getResources().getString(R.string.checklist_shootingStar_title);
		bullishEngulfing_title = mContext.getResources().getString(R.string.checklist_bullishEngulfing_title);
		piercing_title = mContext.getResources().getString(R.string.checklist_piercing_title);
		tweezerBottom_title = mContext.getResources().getString(R.string.checklist_tweezerBottom_title);
		bearishEngulfing_title = mContext.getResources().getString(R.string.checklist_bearishEngulfing_title);
		darkCloudCover_title = mContext.getResources().getString(R.string.checklist_darkCloudCover_title);
		tweezerTop_title = mContext.getResources().getString(R.string.checklist_tweezerTop_title);
		threeWhiteSoldiers_title = mContext.getResources().getString(R.string.checklist_threeWhiteSoldiers_title);
		morningStar_title = mContext.getResources().getString(R.string.checklist_morningStar_title);
		threeBlackCrows_title = mContext.getResources().getString(R.string.checklist_threeBlackCrows_title);
		eveningStar_title = mContext.getResources().getString(R.string.checklist_eveningStar_title);

		checklistPatternImage = homeView.findViewById(R.id.checklistPatternImage);
		mRecyclerView = homeView.findViewById(R.id.checklistRV);
		checklistHowToTrade = homeView.findViewById(R.id.checklistHowtoTradeButton);
		checklistResult = homeView.findViewById(R.id.checklistResult);
		// Lets the result text scroll when it is longer than its view.
		checklistResult.setMovementMethod(new ScrollingMovementMethod());
		checklistResultFrame = homeView.findViewById(R.id.checklistResultFrame);
		checklistBlackView = homeView.findViewById(R.id.checklistBlackView);
		checklistReset = homeView.findViewById(R.id.checklistReset);
		resultImage = homeView.findViewById(R.id.pdt_result_image);

		checklistHowToTrade.setOnClickListener(this);
		checklistReset.setOnClickListener(this);
		// The entries must exist before setResources, which reads checklist.get(patternType).
		initializeChecklistData();
		setResources(patternType);
		// Picks the title by the same index, and the array order matches the add order in
		// initializeChecklistData. For example, index 7 gives the gravestone doji title for the
		// gravestone doji entry. An index outside 0 to 13 would already have made checklist.get in
		// setResources throw before this line.
		currentTitle = new String[]{ dragonFlyDoji_title, hammer_title, bullishEngulfing_title,
				piercing_title, tweezerBottom_title, threeWhiteSoldiers_title, morningStar_title,
				graveStoneDoji_title, shootingStar_title, bearishEngulfing_title, darkCloudCover_title,
				tweezerTop_title, threeBlackCrows_title, eveningStar_title }
				[patternType];
		return homeView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Taps reach recyclerViewItemOnClick with the row position through
		// RecyclerItemClickListener. While touch is false, because the result overlay is open,
		// taps are dropped, so the ticks cannot change under a result that is already shown.
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.addOnItemTouchListener(
			new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener()
		{
			@Override public void onItemClick(View view, int position)
			{
				if(touch)
				{
					recyclerViewItemOnClick(patternType, position);
				}
			}
		}));
	}

	/**
	 * Reads each pattern's result text, invalid text and requirement lines from resources and adds
	 * one Checklist per pattern. The add order fixes each pattern's index, so it has to stay
	 * aligned with the title arrays in this fragment and in the menu fragment.
	 */
	private void initializeChecklistData()
	{
		String checklistDragonflyDojiResult= mContext.getResources().getString(R.string.checklistDragonflyDojiResult);
		String checklistDragonflyDojiInvalid= mContext.getResources().getString(R.string.checklistDragonflyDojiInvalid);
		List<String> checklistDragonflyDojiRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistDragonflyRequirement));

		String checklistHammerResult= mContext.getResources().getString(R.string.checklistHammerResult);
		String checklistHammerInvalid= mContext.getResources().getString(R.string.checklistHammerInvalid);
		List<String> checklistHammerRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistHammerRequirement));

		String checklistGravestoneDojiResult= mContext.getResources().getString(R.string.checklistGravestoneDojiResult);
		String checklistGravestoneDojiInvalid= mContext.getResources().getString(R.string.checklistGravestoneDojiInvalid);
		List<String> checklistGravestoneDojiRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistGravestoneDojiRequirement));

		String checklistShootingStarResult= mContext.getResources().getString(R.string.checklistShootingStarResult);
		String checklistShootingStarInvalid= mContext.getResources().getString(R.string.checklistShootingStarInvalid);
		List<String> checklistShootingStarRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistShootingStarRequirement));

		String checklistBullishEngulfingResult= mContext.getResources().getString(R.string.checklistBullishEngulfingResult);
		String checklistBullishEngulfingInvalid= mContext.getResources().getString(R.string.checklistBullishEngulfingInvalid);
		List<String> checklistBullishEngulfingRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistBullishEngulfingRequirement));

		String checklistPiercingResult= mContext.getResources().getString(R.string.checklistPiercingResult);
		String checklistPiercingInvalid= mContext.getResources().getString(R.string.checklistPiercingInvalid);
		List<String> checklistPiercingRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistPiercingRequirement));

		String checklistTweezerBottomResult= mContext.getResources().getString(R.string.checklistTweezerBottomResult);
		String checklistTweezerBottomInvalid= mContext.getResources().getString(R.string.checklistTweezerBottomInvalid);
		List<String> checklistTweezerBottomRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistTweezerBottomRequirement));

		String checklistBearishEngulfingResult= mContext.getResources().getString(R.string.checklistBearishEngulfingResult);
		String checklistBearishEngulfingInvalid= mContext.getResources().getString(R.string.checklistBearishEngulfingInvalid);
		List<String> checklistBearishEngulfingRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistBearishEngulfingRequirement));

		String checklistDarkCloudCoverResult= mContext.getResources().getString(R.string.checklistDarkCloudCoverResult);
		String checklistDarkCloudCoverInvalid= mContext.getResources().getString(R.string.checklistDarkCloudCoverInvalid);
		List<String> checklistDarkCloudCoverRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistDarkCloudCoverRequirement));

		String checklistTweezerTopResult= mContext.getResources().getString(R.string.checklistTweezerTopResult);
		String checklistTweezerTopInvalid= mContext.getResources().getString(R.string.checklistTweezerTopInvalid);
		List<String> checklistTweezerTopRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistTweezerTopRequirement));

		String checklistThreeWhiteSoldiersResult= mContext.getResources().getString(R.string.checklistThreeWhiteSoldiersResult);
		String checklistThreeWhiteSoldiersInvalid= mContext.getResources().getString(R.string.checklistThreeWhiteSoldiersInvalid);
		List<String> checklistThreeWhiteSoldiersRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistThreeWhiteSoldiersRequirement));

		String checklistMorningStarResult= mContext.getResources().getString(R.string.checklistMorningStarResult);
		String checklistMorningStarInvalid= mContext.getResources().getString(R.string.checklistMorningStarInvalid);
		List<String> checklistMorningStarRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistMorningStarRequirement));

		String checklistThreeBlackCrowsResult= mContext.getResources().getString(R.string.checklistThreeBlackCrowsResult);
		String checklistThreeBlackCrowsInvalid= mContext.getResources().getString(R.string.checklistThreeBlackCrowsInvalid);
		List<String> checklistThreeBlackCrowsRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistThreeBlackCrowsRequirement));

		String checklistEveningStarResult= mContext.getResources().getString(R.string.checklistEveningStarResult);
		String checklistEveningStarInvalid= mContext.getResources().getString(R.string.checklistEveningStarInvalid);
		List<String> checklistEveningStarRequirement = Arrays.asList(mContext.getResources().getStringArray(R.array.checklistEveningStarRequirement));

		// Flag lists of three and four entries, all false. Arrays.asList gives fixed-size lists:
		// set works, as the toggle and reset code use it, but add or remove would throw. The same
		// list instance is passed to every entry of that length.
		List<Boolean> checkbox3checkbox = Arrays.asList(false, false, false);
		List<Boolean> checkbox4checkbox = Arrays.asList(false, false, false, false);
		checklist = new ArrayList<>();
		checklist.add(new Checklist(R.drawable.ic_dragonfly_doji_icon, checklistDragonflyDojiRequirement, checkbox4checkbox, checklistDragonflyDojiResult, checklistDragonflyDojiInvalid));
		checklist.add(new Checklist(R.drawable.ic_hammer_icon, checklistHammerRequirement, checkbox3checkbox, checklistHammerResult, checklistHammerInvalid));
		checklist.add(new Checklist(R.drawable.ic_bullish_engulfing_icon, checklistBullishEngulfingRequirement, checkbox4checkbox, checklistBullishEngulfingResult, checklistBullishEngulfingInvalid));
		checklist.add(new Checklist(R.drawable.ic_piercing_icon, checklistPiercingRequirement, checkbox4checkbox, checklistPiercingResult, checklistPiercingInvalid));
		checklist.add(new Checklist(R.drawable.ic_tweezer_bottom_icon, checklistTweezerBottomRequirement, checkbox3checkbox, checklistTweezerBottomResult, checklistTweezerBottomInvalid));
		checklist.add(new Checklist(R.drawable.ic_three_white_soldiers_icon, checklistThreeWhiteSoldiersRequirement, checkbox3checkbox, checklistThreeWhiteSoldiersResult, checklistThreeWhiteSoldiersInvalid));
		checklist.add(new Checklist(R.drawable.ic_morning_star_icon, checklistMorningStarRequirement, checkbox4checkbox, checklistMorningStarResult, checklistMorningStarInvalid));
		checklist.add(new Checklist(R.drawable.ic_gravestone_doji_icon, checklistGravestoneDojiRequirement, checkbox4checkbox, checklistGravestoneDojiResult, checklistGravestoneDojiInvalid));
		checklist.add(new Checklist(R.drawable.ic_shooting_star_icon, checklistShootingStarRequirement, checkbox3checkbox, checklistShootingStarResult, checklistShootingStarInvalid));
		checklist.add(new Checklist(R.drawable.ic_bearish_engulfing_icon, checklistBearishEngulfingRequirement, checkbox4checkbox, checklistBearishEngulfingResult, checklistBearishEngulfingInvalid));
		checklist.add(new Checklist(R.drawable.ic_dark_cloud_cover_icon, checklistDarkCloudCoverRequirement, checkbox4checkbox, checklistDarkCloudCoverResult, checklistDarkCloudCoverInvalid));
		checklist.add(new Checklist(R.drawable.ic_tweezer_top_icon, checklistTweezerTopRequirement, checkbox3checkbox, checklistTweezerTopResult, checklistTweezerTopInvalid));
		checklist.add(new Checklist(R.drawable.ic_three_black_crows_icon, checklistThreeBlackCrowsRequirement, checkbox3checkbox, checklistThreeBlackCrowsResult, checklistThreeBlackCrowsInvalid));
		checklist.add(new Checklist(R.drawable.ic_evening_star_icon, checklistEveningStarRequirement, checkbox4checkbox, checklistEveningStarResult, checklistEveningStarInvalid));
	}

	/**
	 * Shows the entry's image and a new adapter over its requirement lines and its flag list. That
	 * flag list is the one the toggle and reset code change before they call notifyDataSetChanged
	 * on the adapter.
	 */
	private void setResources(int patternType)
	{
		checklistPatternImage.setImageResource(checklist.get(patternType).patternImageId);
		cla = new ChecklistAdapter(mContext, checklist.get(patternType).checklistRequirement, checklist.get(patternType).checklistCheckbox);
		cla.notifyDataSetChanged();
		mRecyclerView.setAdapter(cla);
	}

	/**
	 * Chooses between two outcomes. If any flag is still false, the red invalid text is shown with
	 * the invalid bounce and a red reset button. Only when every flag is true is the result text
	 * parsed as HTML and shown in black, with the normal bounce and a blue reset button. For
	 * example, [true, false, true] gives the invalid text and [true, true, true] gives the result.
	 * An empty flag list contains no false, so it would take the result branch.
	 */
	private void howToTradeOnClick(int patternType)
	{
		checklistBlackView.setVisibility(View.VISIBLE);
		Animation bounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bounce_animation);
		bounceAnimation.reset();
		Animation invalidBounceAnimation = AnimationUtils.loadAnimation(mContext, R.anim.invalid_bounce_animation);
		invalidBounceAnimation.reset();
		if(checklist.get(patternType).checklistCheckbox.contains(false))
		{
			resultImage.setVisibility(View.VISIBLE);
			checklistReset.setTextColor(ContextCompat.getColor(mContext, R.color.red));
			// Stops any animation still running on the frame so that the new bounce starts from
			// its beginning.
			checklistResultFrame.clearAnimation();
			checklistResultFrame.startAnimation(invalidBounceAnimation);
			checklistResult.setTextColor(Color.parseColor("#ffcc0000"));
			checklistResult.setText(checklist.get(patternType).checklistInvalid);
		} else
			{
			resultImage.setVisibility(View.GONE);
			resultString = checklist.get(patternType).checklistResult;
			// Only the result text is parsed as HTML so that its markup renders; the invalid text
			// is set as plain text.
			sp = BasicUtil.fromHtml(resultString);
			checklistReset.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
			checklistResultFrame.clearAnimation();
			checklistResultFrame.startAnimation(bounceAnimation);
			checklistResult.setTextColor(Color.parseColor("#000000"));
			checklistResult.setText(sp);
		}
	}

	/**
	 * Flips the flag at the tapped row and redraws the list; position must be below the flag
	 * list's size, or get throws. For example, a false flag at position 2 becomes true, and a
	 * second tap sets it back to false. The flags only ever hold true or false, never null, so
	 * exactly one branch runs.
	 */
	private void recyclerViewItemOnClick(int patternType, int position)
	{
		if(!checklist.get(patternType).checklistCheckbox.get(position))
		{
			checklist.get(patternType).checklistCheckbox.set(position, true);
			cla.notifyDataSetChanged();
		}
		else if(checklist.get(patternType).checklistCheckbox.get(position))
		{
			checklist.get(patternType).checklistCheckbox.set(position, false);
			cla.notifyDataSetChanged();
		}
	}

	/**
	 * Undoes the how-to-trade tap. It clears every flag of the current entry, rebinds the image
	 * and a new adapter as setResources does, hides the result frame and the dark overlay, and
	 * re-enables row taps and the button.
	 */
	private void checklistRefresh(int patternType)
	{
		for(int i = 0; i < checklist.get(patternType).checklistCheckbox.size(); i++)
		{
			checklist.get(patternType).checklistCheckbox.set(i, false);
		}
		checklistPatternImage.setImageResource(checklist.get(patternType).patternImageId);
		cla = new ChecklistAdapter(mContext, checklist.get(patternType).checklistRequirement, checklist.get(patternType).checklistCheckbox);
		cla.notifyDataSetChanged();
		mRecyclerView.setAdapter(cla);
		checklistResultFrame.setVisibility(View.GONE);
		checklistBlackView.setVisibility(View.GONE);
		touch = true;
		checklistHowToTrade.setEnabled(true);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Locks the screen before showing the result. touch false stops row taps from changing
			// flags, and disabling the button stops a second tap from restarting the result.
			case R.id.checklistHowtoTradeButton:touch = false;
												checklistHowToTrade.setEnabled(false);
												checklistBlackView.setVisibility(View.VISIBLE);
												checklistResultFrame.setVisibility(View.VISIBLE);
												Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bounce_animation);
												animation.reset();
												Animation invalidAnimation = AnimationUtils.loadAnimation(mContext, R.anim.invalid_bounce_animation);
												invalidAnimation.reset();
												howToTradeOnClick(patternType);
												break;
			// Works after either outcome, since checklistRefresh hides the frame whichever text it
			// showed.
			case R.id.checklistReset:checklistRefresh(patternType);
									 break;
			// Only the how-to-trade and reset buttons are given this listener in onCreateView, so
			// this branch only logs.
			default:Log.e(TAG, "Invalid view id");
		}
	}

	/**
	 * Keeps the context for the resource, colour and animation lookups in onCreateView,
	 * onActivityCreated and the click handlers.
	 */
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		mContext = context;
	}
}
