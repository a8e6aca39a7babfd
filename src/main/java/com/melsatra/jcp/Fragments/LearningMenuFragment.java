/*
 * Shows a menu with a horizontal carousel of the latest news entries, three buttons that open
 * child screens over the menu, and buttons that open external profile pages or hand off to
 * BasicUtil. onCreateView wires the views, prepares an interstitial ad and drawables, and creates
 * a Firebase value listener through BasicUtil.loadHomeAds. onResume attaches that listener to the
 * query, registers with EventBus and starts the auto-scroll task; onPause undoes all three, so
 * data, events and scrolling only arrive while the fragment is resumed. Child screens open through
 * learningMenuNavigation and close in onViewpagerPosEvent, and each side writes
 * MainActivity.titles[0] and posts a ViewpagerPos so the title can refresh.
 */
package com.melsatra.jcp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.trandll.finestwebview.FinestWebView;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.AdsOnlineViewAdapter;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Interfaces.homeAdsListener;
import com.melsatra.jcp.Models.OnlineAds;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LearningMenuFragment extends Fragment implements View.OnClickListener {
    private final String TAG = "LearningMenuFragment";
    /**
     * Set in onAttach, which runs before onCreateView, so the ad, adapter and toast calls below
     * always get a context; mActivity is set only when that context is an Activity.
     */
    private Context mContext;
    private Activity mActivity;

    /**
     * Null until the first DONE callback; the scroll task checks it before reading the item count,
     * and each later DONE replaces it with a new adapter.
     */
    private AdsOnlineViewAdapter mOnlineAdapter;
    /**
     * Built once in onCreateView, then attached to newsRef in onResume and removed in onPause, so
     * updates stop while the fragment is paused.
     */
    private ValueEventListener adsListener;
    private Query newsRef;

    /**
     * Replaced by loadAds after every close and by the failure callback, so the field always holds
     * the newest request.
     */
    private InterstitialAd interstitialAd;

    private GridLayout gridLayout;
    private RecyclerView recyclerView;
    private RelativeLayout learningMenuLoading;
    private TextView noNews;
    private AppCompatButton viewAllButton;
    private ImageButton socialButtonFB;
    private ImageButton socialButtonIns;
    private ImageButton socialButtonWhatsapp;
    /**
     * Overlay container that child screens are placed into; it is made clickable while a child is
     * shown so taps on it are consumed instead of reaching the menu below.
     */
    @BindView(R.id.learning_menu_frame)
    FrameLayout frameLayout;

    public static LearningMenuFragment newInstance() {
        return new LearningMenuFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_learning_menu, container, false);
        // Binds frameLayout and the three navigation click handlers through
        // LearningMenuFragment_ViewBinding; the remaining views are looked up by hand below.
        ButterKnife.bind(this, view);

        gridLayout = view.findViewById(R.id.main_menu_grid_layout);
        learningMenuLoading = view.findViewById(R.id.learning_menu_loading_layout);
        recyclerView = view.findViewById(R.id.learning_menu_recycler_view);
        socialButtonFB = view.findViewById(R.id.social_button_fb);
        socialButtonIns = view.findViewById(R.id.social_button_insta);
        socialButtonWhatsapp = view.findViewById(R.id.social_button_whatsapp);
        viewAllButton = view.findViewById(R.id.main_menu_view_all);
        noNews = view.findViewById(R.id.home_no_news);

        viewAllButton.setOnClickListener(this);
        socialButtonFB.setOnClickListener(this);
        socialButtonIns.setOnClickListener(this);
        socialButtonWhatsapp.setOnClickListener(this);

        // These calls need the views found above, because setupViewDrawables and
        // vectorLoadRecyclerView use gridLayout, viewAllButton and recyclerView.
        loadAds();
        setupViewDrawables();
        vectorLoadRecyclerView();

        // limitToLast(5) on a timestamp ordering keeps only the five entries with the largest
        // timestamps; the query is only built here and is listened to from onResume.
        newsRef = FirebaseUtil.getNewsRef().orderByChild("timestamp").limitToLast(5);
        adsListener = BasicUtil.loadHomeAds(new homeAdsListener() {
            @Override
            public void onHomeAdsActionCallback(StatusUtil.ADS_ACTION adsAction, ArrayList<OnlineAds> onlineAds) {
                switch (adsAction) {
                    case DONE:
                        learningMenuLoading.setVisibility(View.GONE);
                        noNews.setVisibility(View.GONE);
                        // Firebase returns an ordered query in ascending order, so if loadHomeAds
                        // keeps that order, reversing puts the newest entry first in the carousel.
                        Collections.reverse(onlineAds);
                        // A fresh adapter is set on every update, so the carousel always reflects
                        // the latest snapshot rather than patching the old list.
                        mOnlineAdapter = new AdsOnlineViewAdapter(mContext, onlineAds);
                        recyclerView.setAdapter(mOnlineAdapter);
                        mOnlineAdapter.notifyDataSetChanged();
                        break;
                    case NO_DATA:
                        setNoNews();
                        break;
                    case TIME_OUT:
                        // Only this case goes through runOnUiThread before touching views; the
                        // other cases change visibility directly on the callback's thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setNoNews();
                            }
                        });
                        break;
                    case ERROR:
                        setNoNews();
                        break;
                    case OFFLINE:
                        setNoNews();
                        break;
                    default:
                        Log.e(TAG, "Invalid adsAction");
                }
            }
        });
        return view;
    }

    private void loadAds() {
        interstitialAd = BasicUtil.loadInterstitialAd(mContext);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Swaps in a new ad after a failed load; the listener above stays on the old
                // instance.
                interstitialAd = BasicUtil.loadInterstitialAd(mContext);
            }

            @Override
            public void onAdClosed() {
                Log.e("AAA", "Learnings " + interstitialAd.isLoaded());
                // Requesting a new ad right after a close, with the same listener, keeps one
                // loading for the next time it is shown.
                loadAds();
            }
        });
    }

    private void vectorLoadRecyclerView() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // setPadding takes pixels; 100 px on each side with clipToPadding false lets neighbouring
        // cards show at the edges while the current card sits inset.
        recyclerView.setPadding(100, 0, 100, 0);
        recyclerView.setClipToPadding(false);
    }

    private void setupViewDrawables() {
        Drawable mainMenuDrawable, accessoryDrawable;
        // Both branches build the background the same way and differ only in how the accessory
        // icon is created: VectorDrawableCompat below API 23, Resources.getDrawable with the theme
        // from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mainMenuDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_main_menu_background, getContext().getTheme());
            accessoryDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_accessory, getContext().getTheme());
        } else {
            mainMenuDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_main_menu_background, getContext().getTheme());
            accessoryDrawable = (getResources().getDrawable(R.drawable.ic_accessory, getContext().getTheme()));
        }

        // Each drawable is applied only if its view was found in the inflated layout.
        if (viewAllButton != null)
            viewAllButton.setCompoundDrawablesWithIntrinsicBounds(null, null, accessoryDrawable, null);
        if (gridLayout != null)
            gridLayout.setBackground(mainMenuDrawable);
    }

    /**
     * Shared fallback for NO_DATA, TIME_OUT, ERROR and OFFLINE: the loader is hidden and the empty
     * message is shown instead of the carousel.
     */
    private void setNoNews() {
        learningMenuLoading.setVisibility(View.GONE);
        noNews.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.learning_btn_candlestick)
    public void navigateCandlestick() {
        setMainTitle(getString(R.string.jcp_title));
        learningMenuNavigation(LearnCandlestickFragment.newInstance());
    }

    @OnClick(R.id.learning_btn_quiz)
    public void navigateQuiz() {
        setMainTitle(getString(R.string.menu_quizTitle));
        learningMenuNavigation(QuizFragment.newInstance());
    }

    @OnClick(R.id.learning_btn_basic)
    public void navigateBasic() {
        setMainTitle(getString(R.string.basic_title));
        learningMenuNavigation(BasicFragment.newInstance());
    }

    /**
     * Uses the child fragment manager so the screen lives inside this fragment's frame; replace
     * swaps out any current child, and because nothing is added to the back stack, closing is done
     * by hand in onViewpagerPosEvent.
     */
    private void learningMenuNavigation(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        frameLayout.setClickable(true);
        // The animations must be set before replace so they apply to this transaction.
        transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
        transaction.replace(R.id.learning_menu_frame, fragment).commit();
    }

    /**
     * Delivered on the main thread and only while registered, meaning between onResume and
     * onPause; only events with pos 0 are handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos viewpagerPos) {
        // Example: with QuizFragment in the frame, the first branch removes it and restores the
        // home title; with no child at all, the exit dialog is shown.
        if (viewpagerPos.pos == 0) {
            //If no action in fragment is need
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.learning_menu_frame);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (fragment != null && !(fragment instanceof LearnCandlestickFragment)) {
                restoreMainTitle();
                frameLayout.setClickable(false);
                transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
                transaction.remove(fragment).commit();
            }
            //If an action in canvas is need
            else if (fragment != null && fragment instanceof LearnCandlestickFragment) {
                // Reads the static shown flag; when it is true the candlestick screen stays open,
                // and ViewpagerPos(11) is posted for it to react to instead of removing it.
                if (LearnCandlestickFragment.shown) {
                    //Trigger action in fragment
                    setMainTitle(getString(R.string.jcp_title));
                    EventBus.getDefault().post(new ViewpagerPos(11));
                } else {
                    frameLayout.setClickable(false);
                    transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
                    transaction.remove(fragment).commit();
                    restoreMainTitle();
                }
            } else if (fragment != null && fragment instanceof ViewAllFragment) {
                frameLayout.setClickable(false);
                transaction.setCustomAnimations(R.anim.slide_up, R.anim.slide_down);
                transaction.remove(fragment).commit();
                restoreMainTitle();
            } else {
                DialogUtil.exitAlertDialog(mContext);
            }
        }
    }

    private void setMainTitle(String title) {
        // The slot is written before the post, so any subscriber that reads titles[0] when
        // handling the event sees the new title.
        MainActivity.titles[0] = title;
        EventBus.getDefault().post(new ViewpagerPos(36));
    }

    private void restoreMainTitle() {
        MainActivity.titles[0] = getString(R.string.title_home);
        EventBus.getDefault().post(new ViewpagerPos(36));
    }

    /**
     * Carousel position. With 5 items it advances 1, 2, 3, 4, then wraps to 0. While the
     * adapter is null it only grows.
     */
    private int page = 0;
    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, and task
     * runs on that thread.
     */
    private Handler handler = new Handler();
    // Auto-scrolls the news carousel every 5 seconds
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // page + 1 is the index that would come next, and the counter wraps to 0 when the
            // adapter has no item there; with 2 items it goes 0, 1, 0, and with an empty adapter
            // it stays at 0.
            if (mOnlineAdapter != null && mOnlineAdapter.getItemCount() <= page + 1) {
                page = 0;
            } else {
                page++;
            }
            recyclerView.smoothScrollToPosition(page);
            // The task reschedules itself, so it keeps running until removeCallbacks in onPause
            // stops it.
            handler.postDelayed(this, 5000);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (newsRef != null)
            newsRef.addValueEventListener(adsListener);
        // EventBus throws if the same subscriber registers twice, so this call must stay paired
        // with the unregister in onPause.
        EventBus.getDefault().register(this);
        // The first scroll happens five seconds after resume, not immediately.
        handler.postDelayed(task, 5000);
    }

    @Override
    public void onPause() {
        // The task is removed first so no scroll is posted against the list after the fragment
        // leaves the foreground.
        handler.removeCallbacks(task);
        newsRef.removeEventListener(adsListener);
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_menu_view_all:
                learningMenuNavigation(ViewAllFragment.newInstance());
                break;
            case R.id.social_button_fb:
                // Each external button checks connectivity first and only shows a toast when the
                // device is offline.
                if (!BasicUtil.getOnlineStatus(mContext)) {
                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.login_no_internet_connection));
                } else {
                    // The page URL comes from shared preferences under a per-button key, with a
                    // built-in default when the key is absent, and opens in a FinestWebView in-app
                    // browser.
                    String homeFacebook = BasicUtil.getSharedPreferences(mContext).getString("SOCIAL_FACEBOOK", "https://facebook.example/jcp.profile");
                    Log.e("Link", "facebook " + homeFacebook);
                    new FinestWebView.Builder(mContext).show(homeFacebook);
                }
                break;
            case R.id.social_button_insta:
                if (!BasicUtil.getOnlineStatus(mContext)) {
                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.login_no_internet_connection));
                } else {
                    String homeInsta = BasicUtil.getSharedPreferences(mContext).getString("SOCIAL_INSTA", "https://instagram.example/jcp.profile/");
                    Log.e("Link", "Insta " + homeInsta);
                    new FinestWebView.Builder(mContext).show(homeInsta);
                }
                break;
            case R.id.social_button_whatsapp:
                if (!BasicUtil.getOnlineStatus(mContext)) {
                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.login_no_internet_connection));
                } else {
                    BasicUtil.askAPro(mContext);
                }
                break;
            default:
                Log.e(TAG, "Invalid view id");
        }
    }
}
