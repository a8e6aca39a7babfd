/*
 * Shows a menu with two rows that open web pages, and steers a child frame of feature screens when
 * the pager reports position 3. One row opens its page straight away only for a signed-in user
 * whose subscription status is ACTIVE or ACTIVE_END; anyone else first gets the interstitial ad
 * kept in MainActivity, and the page opens once that ad closes or fails to load. The other row
 * needs only a network connection. Pager events arrive through EventBus and are received only
 * between onResume and onPause, while the fragment is registered; mContext, set in onAttach, is
 * used by the clicks and the ad callbacks.
 */
package com.melsatra.jcp.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradersLabMenuFragment extends Fragment implements View.OnClickListener {

    private final String TAG = "TradersLabMenuFragment";

    /**
     * Page opened by the tlLayout row, both directly and from the ad callbacks.
     */
    private final String TRADERS_LAB = "https://portal.example/";
    private final String ASK_THE_PRO = "https://help-blog.example";

    //This flag determine when the InterstitialAd is load successfully but there are mis-event that cause the action is changing, we won't show ads
    private boolean showAds = false;

    private LinearLayout tlLayout;
    private LinearLayout askChriisLayout;

    /**
     * Holds the child feature screens; it is made clickable in menuNavigation and unclickable
     * again when the features list is removed.
     */
    private FrameLayout TLMenuFrameLayout;

    private Activity mActivity;
    private Context mContext;

    public TradersLabMenuFragment() {
        // Required empty public constructor
    }

    public static TradersLabMenuFragment newInstance() {
        return new TradersLabMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_traders_lab_menu, container, false);

        tlLayout = view.findViewById(R.id.tlLayout);
        askChriisLayout = view.findViewById(R.id.askChriisLayout);

        //Set up fragment controller
        TLMenuFrameLayout = view.findViewById(R.id.traders_lab_menu_frame_layout);

        tlLayout.setOnClickListener(this);
        askChriisLayout.setOnClickListener(this);
        return view;
    }

    //Section Menu navigation controller
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos viewpagerPos) {
        //Get current fragment
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.traders_lab_menu_frame_layout);

        //Manage child fragment
        FragmentTransaction childFragTrans = getChildFragmentManager().beginTransaction();

        //Always return to FeaturesListFragment if the view is TradersLabMenuFragment
        if (viewpagerPos.pos == 3) {

            // Only position 3 acts; other positions are ignored. A shown FeaturesListFragment is
            // removed with a slide-out animation. A BookListFragment is replaced by a new features
            // list only while its static isFragmentVisible flag is false, and is left alone when
            // it is true. FollowChriisFragment and ChatFragment are replaced by the features list.
            // An empty frame, or any other child, opens the exit dialog.
            if (currentFragment != null && (currentFragment instanceof FeaturesListFragment)) {

                TLMenuFrameLayout.setClickable(false);

                childFragTrans.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
                // The transaction opened at the top of the method is committed only here; the
                // other branches go through menuNavigation, which begins its own.
                childFragTrans.remove(currentFragment).commit();

            } else if (currentFragment != null && (currentFragment instanceof BookListFragment) && (BookListFragment.isFragmentVisible == false)) {

                menuNavigation(FeaturesListFragment.newInstance());

            } else if (currentFragment != null && (currentFragment instanceof BookListFragment) && (BookListFragment.isFragmentVisible == true)) {

                Log.e(TAG, "Book Chapter visible");

            } else if (currentFragment != null && (currentFragment instanceof FollowChriisFragment)) {

                menuNavigation(FeaturesListFragment.newInstance());

            } else if (currentFragment != null && (currentFragment instanceof ChatFragment)) {

                menuNavigation(FeaturesListFragment.newInstance());

            } else {

                DialogUtil.exitAlertDialog(mContext);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Connectivity is checked first. A signed-in user with status ACTIVE or ACTIVE_END
            // then gets the page directly, while a signed-out user or any other status, null
            // included, goes through adsAction.
            case R.id.tlLayout:

                //Open webview with URL link -- Traders Lab
                String traderLabUrl = TRADERS_LAB;

                //Check online
                if (!BasicUtil.getOnlineStatus(mContext)) {
                    BasicUtil.customToast(mContext, mContext.getString(R.string.login_no_internet_connection));
                    return;
                }

                if (FirebaseUtil.getCurrentUser() != null) {

                    StatusUtil.SUB_STATUS subStatus = MainActivity.getSubscriptionStatus();

                    if (subStatus != null && subStatus == StatusUtil.SUB_STATUS.ACTIVE) {

                        BasicUtil.openFinestWebView(mContext, traderLabUrl);

                    } else if (subStatus != null && subStatus == StatusUtil.SUB_STATUS.ACTIVE_END) {

                        BasicUtil.openFinestWebView(mContext, traderLabUrl);

                    } else {

                        adsAction();

                    }

                } else {

                    adsAction();
                }

                break;

            // No sign-in or subscription check here; only connectivity decides whether the page
            // opens.
            case R.id.askChriisLayout:

                //Open webview with URL link -- Ask the pro
                String askChriisUrl = ASK_THE_PRO;

                //Check online
                if (!BasicUtil.getOnlineStatus(mContext)) {
                    BasicUtil.customToast(mContext, mContext.getString(R.string.login_no_internet_connection));
                    return;
                }

                BasicUtil.openFinestWebView(mContext, askChriisUrl);

                break;

            default:
                Log.e(TAG, "Invalid view id");
                break;
        }
    }

    /**
     * Replaces the listener on the interstitial shared through MainActivity on every call, so only
     * the latest listener set here receives that ad's events. If the ad is already loaded it is
     * shown at once; otherwise showAds is set so that onAdLoaded shows it when loading finishes.
     * Closing the ad opens the page, clears the flag and asks MainActivity to load the next ad,
     * while a load failure opens the page without an ad.
     */
    private void adsAction() {

        MainActivity.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Load ads here
                //If ads is set to visibility, load ads
                if (showAds) {
                    MainActivity.interstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {

                // On this path the page opens only once the ad has been dismissed.
                BasicUtil.openFinestWebView(mContext, TRADERS_LAB);

                //Reset showAds flag
                showAds = false;

                //Perform to reload ads again after it was shown
                MainActivity.reloadAds(mContext);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The error code is ignored; any load failure opens the page without showing an
                // ad.
                BasicUtil.openFinestWebView(mContext, TRADERS_LAB);
            }
        });

        // The listener is set above before show is called, so the callbacks of this display reach
        // it.
        if (MainActivity.interstitialAd.isLoaded()) {
            MainActivity.interstitialAd.show();

        } else {
            //This flag will determine when the ads is loaded successfully, a event is occurred that cause the action to change, we should not show ads
            showAds = true;
        }
    }

    /**
     * Replaces whatever child the frame holds with the given fragment, sliding it in from the
     * right, and makes the frame clickable while it is shown.
     */
    private void menuNavigation(Fragment destination) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        TLMenuFrameLayout.setClickable(true);

        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
        transaction.replace(R.id.traders_lab_menu_frame_layout, destination).commit();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Register and unregister are paired in onResume and onPause; EventBus throws if the same
        // object is registered twice, so moving one without the other breaks resuming.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    //=============== Override methods for getting current activity ================================
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Set before any view exists; the click handlers and ad callbacks use this context.
        this.mContext = context;

        if (context instanceof Activity) {
            // Set only when the host is an Activity, otherwise it stays null.
            this.mActivity = (Activity) context;
        }
    }

}
