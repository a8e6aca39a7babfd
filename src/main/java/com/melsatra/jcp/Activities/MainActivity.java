/*
 * Hosts the app's five main tabs in a non-swipeable pager driven by a bottom navigation bar, and
 * keeps shared session state that other screens read through static getters: subscription status,
 * premium status and whether the user is online. Firebase Realtime Database listeners attached in
 * onResume and detached in onPause keep that state current. Results of Google and FirebaseUI
 * sign-in come back through onActivityResult. Tab changes, badge refreshes and the loading dialog
 * are coordinated over EventBus with ViewpagerPos events, and badge counts are kept in shared
 * preferences.
 */
package com.melsatra.jcp.Activities;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.kobakei.ratethisapp.RateThisApp;
import com.melsatra.jcp.Adapters.MainViewPagerAdapter;
import com.melsatra.jcp.Fragments.LearningMenuFragment;
import com.melsatra.jcp.Fragments.MenuFragment;
import com.melsatra.jcp.Fragments.PDTMenuFragment;
import com.melsatra.jcp.Fragments.SimulatorFragment;
import com.melsatra.jcp.Fragments.TradersLabMenuFragment;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.CustomViewPager;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.LocaleHelper;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.checkUserOnlineListener;
import com.melsatra.jcp.Interfaces.getPremiumStatusListener;
import com.melsatra.jcp.Models.PremiumStatus;
import com.melsatra.jcp.Models.UserProfile;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private final String TAG = "MainActivity";
    private CustomViewPager viewPager;
    private RelativeLayout mainRoot;
    /**
     * Static, so one interstitial outlives this activity instance; onResume loads it only while it
     * is null and reloadAds replaces it.
     */
    public static InterstitialAd interstitialAd;
    private BottomNavigationView bottomNavigationView;
    /**
     * Indexed by pager position, so its order has to match the fragment order in setupViewPager
     * and the item order of the bottom menu.
     */
    public static String[] titles;
    private Dialog loading;
    private MenuItem upgradeIcon;
    private Menu menu;
    private final String badgeCountKey = "BADGE_COUNT";
    private final String notificationCountKey = "NOTIFICATION_COUNT";
    /**
     * Static flag set when a notification opens the menu tab; it is only ever set to true in this
     * class.
     */
    public static boolean openNotification;

    /**
     * These three request codes all take the GoogleSignIn branch of onActivityResult and are
     * passed on to signInSuccessDialog, so it can tell which flow finished.
     */
    private int GOOGLE_SIGN_IN = 10;
    private int GOOGLE_SIGN_IN_ACTION = 11;
    private int GOOGLE_SIGN_IN_ACTION_RESTORE = 12;
    private final int STRIPE_PAYMENT = 2;
    /**
     * The status fields are static, so they keep their last values across activity instances; they
     * stay null until the first database callback arrives.
     */
    private static StatusUtil.SUB_STATUS sub_status;
    private static StatusUtil.SUB_STATUS sub_status_other;
    private static PremiumStatus premium_status;
    private static PremiumStatus premium_status_other;
    private static boolean isCurrentUserOnline;

    private boolean fromLaunchNotification = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        //Please update titles[] array if count increase
        titles = new String[]{getString(R.string.title_home), getString(R.string.title_checklist), getString(R.string.title_simulator), getString(R.string.title_traders_lab), getString(R.string.title_menu)};

        setTitle(titles[0]);

        if (bundle != null) {
            // The FROM_NOTIFICATION path hands off to another activity and calls finish(), but
            // finish() only marks this activity to close, so the setup below still runs.
            boolean fromNotification = bundle.getBoolean("FROM_NOTIFICATION", false);
            fromLaunchNotification = bundle.getBoolean("LAUNCH_NOTIFICATION", false);
            if (fromNotification) {
                startActivity(new Intent(this, LaunchActivityFromNotification.class));
                overridePendingTransition(0, 0);
                finish();
            }
        }

        //Block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.main_view_pager);
        mainRoot = findViewById(R.id.main_root);
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Swiping is turned off, so a page can only change through setCurrentItem calls from the
        // navigation bar, the upgrade icon or notification handling.
        viewPager.setPagingEnabled(false);
        setupViewPager(viewPager);

        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Menu ids map to pager positions 0 to 4; an id not listed leaves the page
                        // as it is.
                        switch (item.getItemId()) {
                            case R.id.action_home: {
                                viewPager.setCurrentItem(0);
                                break;
                            }
                            case R.id.action_pdt: {
                                viewPager.setCurrentItem(1);
                                break;
                            }
                            case R.id.action_simulator: {
                                viewPager.setCurrentItem(2);
                                break;
                            }
                            case R.id.action_traders_lab: {
                                viewPager.setCurrentItem(3);
                                break;
                            }
                            case R.id.action_slide_menu: {
                                viewPager.setCurrentItem(4);
                                break;
                            }
                        }
                        // Returning false tells the bar not to mark the item itself;
                        // onPageSelected checks the item for the new position instead, so the bar
                        // and the pager stay in step.
                        return false;
                    }
                });

        // onCreate has to run before showRateDialogIfNeeded so that this launch is recorded before
        // the dialog check.
        RateThisApp.onCreate(this);
        RateThisApp.showRateDialogIfNeeded(this);
        setBadgeNumber();
        // Built once per instance; event 24 shows it, and the sign-in paths dismiss it after
        // checking isShowing.
        loading = DialogUtil.loadingDialog(this);

        // A launch from a notification opens the menu tab and posts the same ViewpagerPos(17)
        // event the upgrade icon posts.
        if (fromLaunchNotification) {
            viewPager.setCurrentItem(4);
            EventBus.getDefault().post(new ViewpagerPos(17));
            openNotification = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Unlike onCreate, an activity that is already running acts on FROM_NOTIFICATION by moving
        // straight to the menu tab; LAUNCH_NOTIFICATION is stored here but not acted on.
        if (bundle != null) {
            boolean fromNotification = bundle.getBoolean("FROM_NOTIFICATION", false);
            fromLaunchNotification = bundle.getBoolean("LAUNCH_NOTIFICATION", false);
            if (fromNotification) {
                viewPager.setCurrentItem(4);
                EventBus.getDefault().post(new ViewpagerPos(17));
                openNotification = true;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be inflated more than once, so the old action view's blink animation is
        // stopped and the view dropped before a new one is made.
        if (upgradeIcon != null) {
            upgradeIcon.getActionView().clearAnimation();
            upgradeIcon.setActionView(null);
        }
        this.menu = menu;
        ImageView iv = new ImageView(this);
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Item 0 of main_menu is the upgrade item; its icon is rebuilt here and again in the
        // premium callback of checkPremiumAction.
        upgradeIcon = menu.getItem(0);
        // ACTIVE and ACTIVE_END both get the static green icon; every other value, null included
        // before the first callback, gets the blinking red one.
        if (sub_status == StatusUtil.SUB_STATUS.ACTIVE) {
            iv.setImageResource(R.drawable.ic_upgrade_green);
            upgradeIcon.setActionView(iv);
        } else if (sub_status == StatusUtil.SUB_STATUS.ACTIVE_END) {
            iv.setImageResource(R.drawable.ic_upgrade_green);
            upgradeIcon.setActionView(iv);
        } else {
            iv.setImageResource(R.drawable.ic_upgrade_red);
            upgradeIcon.setActionView(iv);
            Animation an = AnimationUtils.loadAnimation(this, R.anim.blink);
            upgradeIcon.getActionView().startAnimation(an);
        }

        upgradeIcon.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ViewpagerPos(17));
                viewPager.setCurrentItem(4);
            }
        });
        return true;
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the activity by itself; the current page
        // index is posted so subscribers decide what back does on that page.
        EventBus.getDefault().post(new ViewpagerPos(viewPager.getCurrentItem()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The three Google codes are read through GoogleSignIn; any other code, including
        // STRIPE_PAYMENT's value 2, goes to handleSignInResponse as a FirebaseUI result.
        if (requestCode == GOOGLE_SIGN_IN || requestCode == GOOGLE_SIGN_IN_ACTION || requestCode == GOOGLE_SIGN_IN_ACTION_RESTORE) {
            if (resultCode == RESULT_OK) {
                // commit() writes synchronously, so the cleared login_skip flag is stored before
                // any later screen reads it.
                BasicUtil.getSharedPreferences(this).edit().putBoolean("login_skip", false).commit();
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // Google Sign In was successful, authenticate with Firebase
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        firebaseAuthWithGoogle(account, requestCode);
                    } else {
                        if (loading.isShowing()) {
                            loading.dismiss();
                        }
                        BasicUtil.customToast(this, BasicUtil.getStringXML(MainActivity.this, R.string.error_others));
                    }
                } catch (ApiException e) {
                    if (loading.isShowing()) {
                        loading.dismiss();
                    }
                    BasicUtil.customToast(this, BasicUtil.getStringXML(MainActivity.this, R.string.error_others));
                }

                // In this case, we would react to a cancelled login flow.
            } else if (resultCode == RESULT_CANCELED) {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
                BasicUtil.customToast(this, BasicUtil.getStringXML(MainActivity.this, R.string.login_sign_in_cancelled));

            }
        } else {
            IdpResponse response = IdpResponse.fromResultIntent(data);

            handleSignInResponse(requestCode, resultCode, response);
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct, final int requestCode) {
        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        FirebaseUtil.getAuth().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success the steps chain: rebind the status listeners for the new
                        // user, subscribe to a messaging topic named by the user ID, then write
                        // the profile; the dialog is dismissed only once that write succeeds or
                        // fails.
                        if (task.isSuccessful()) {
                            // Detaches the listeners of a user signed in before, then attaches
                            // listeners for the newly signed-in user.
                            removeStatusListeners();
                            checkPremiumAction();
                            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseUtil.getCurrentUserID()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    DatabaseReference ref = FirebaseUtil.getUserPathRef();
                                    FirebaseUser firebaseUser = FirebaseUtil.getCurrentUser();
                                    // reload() starts an asynchronous refresh that is not waited
                                    // for, so the profile below is built from the user object as
                                    // it stands now.
                                    firebaseUser.reload();
                                    UserProfile userProfile = new UserProfile(firebaseUser.getMetadata().getCreationTimestamp(), firebaseUser.isEmailVerified(), firebaseUser.getMetadata().getLastSignInTimestamp(), BasicUtil.photoUrl(firebaseUser), firebaseUser.getEmail(), firebaseUser.getDisplayName());
                                    if (ref != null) {
                                        ref.setValue(userProfile).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                if (loading.isShowing()) {
                                                    loading.dismiss();
                                                }
                                                // The original request code is passed through, so
                                                // the success dialog can tell which of the three
                                                // Google flows finished.
                                                DialogUtil.signInSuccessDialog(MainActivity.this, requestCode);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                if (loading.isShowing()) {
                                                    loading.dismiss();
                                                }
                                                BasicUtil.customToast(MainActivity.this, BasicUtil.getStringXML(MainActivity.this, R.string.error_others));
                                            }
                                        });
                                    } else {
                                        BasicUtil.customToast(MainActivity.this, BasicUtil.getStringXML(MainActivity.this, R.string.error_others));
                                    }
                                }
                            });

                        } else {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                            // The toast shows the message of the sign-in task's exception as it
                            // is.
                            BasicUtil.customToast(MainActivity.this, task.getException().getMessage());
                        }
                    }
                });
    }

    private void handleSignInResponse(final int requestCode, int resultCode, IdpResponse response) {
        // On success the topic subscription for the user ID is made first; the success dialog and
        // the dismissal wait for it to complete, whatever its result.
        if (resultCode == RESULT_OK) {
            //Reset Login Skip to false
            BasicUtil.getSharedPreferences(this).edit().putBoolean("login_skip", false).commit();
            // Successfully signed in
            FirebaseMessaging.getInstance().subscribeToTopic(FirebaseUtil.getCurrentUserID()).addOnCompleteListener(
                    new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            DialogUtil.signInSuccessDialog(MainActivity.this, requestCode);
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    });
        } else {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            // Sign in failed. If response is null the user canceled the
            // sign-in flow using the back button. Otherwise check
            // response.getError().getErrorCode() and handle the error.
            if (response == null) {
                BasicUtil.customToast(this, BasicUtil.getStringXML(MainActivity.this, R.string.login_sign_in_cancelled));
                return;
            }

            // The error's own message is always toasted first, so a failure shows two toasts: this
            // one plus either the no-internet or the subscription_error text.
            BasicUtil.customToast(this, response.getError().getLocalizedMessage());
            if (response.getError().getErrorCode() == ErrorCodes.NO_NETWORK) {
                BasicUtil.customToast(this, BasicUtil.getStringXML(MainActivity.this, R.string.login_no_internet_connection));
                return;
            }

            BasicUtil.customToast(this, BasicUtil.getStringXML(MainActivity.this, R.string.subscription_error));
            // Only non-network errors reach the log.
            Log.e(TAG, "Sign-in error: ", response.getError());
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        // The order of addFragment calls fixes pager positions 0 to 4, which titles, the
        // navigation switch and onPageSelected rely on.
        MainViewPagerAdapter adapter = new MainViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(LearningMenuFragment.newInstance());
        adapter.addFragment(PDTMenuFragment.newInstance());
        adapter.addFragment(SimulatorFragment.newInstance());
        adapter.addFragment(TradersLabMenuFragment.newInstance());
        adapter.addFragment(MenuFragment.newInstance());
        viewPager.setAdapter(adapter);
        // A limit of 6 is above the five pages, so every fragment stays alive off screen and keeps
        // its state when tabs switch.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(this);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position maps straight to the bottom menu item, so menu item order must match fragment
        // order.
        bottomNavigationView.getMenu().getItem(position).setChecked(true);

        // Opening tab 3 zeroes BADGE_COUNT and opening tab 4 zeroes NOTIFICATION_COUNT; both also
        // cancel every notification the app is showing and redraw the badges.
        if (position == 3) {
            //reset notification to 0 for traders lab
            BasicUtil.getSharedPreferences(this).edit().putInt(badgeCountKey, 0).commit();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
            setBadgeNumber();
        } else if (position == 4) {
            //for more tab
            BasicUtil.getSharedPreferences(this).edit().putInt(notificationCountKey, 0).commit();
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();
            setBadgeNumber();
        }
        // Titles are read by the same index, so a sixth page would need a sixth title or this
        // would throw ArrayIndexOutOfBoundsException.
        setTitle(titles[position]);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void setBadgeNumber() {
        // Both counts are read from shared preferences, where they are stored elsewhere and zeroed
        // in onPageSelected.
        int newBadgeCount = BasicUtil.getSharedPreferences(this).getInt(badgeCountKey, 0);
        int newNotiCount = BasicUtil.getSharedPreferences(this).getInt(notificationCountKey, 0);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Item 3 is the traders lab tab, item 4 the menu tab
        BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(3);

        // A new badge view is inflated on every call, and child 2 of the item view is removed
        // first so repeated calls swap the badge rather than stacking new ones.
        View badge = LayoutInflater.from(this).inflate(R.layout.notification_badge, menuView, false);
        TextView notificationBadge = badge.findViewById(R.id.notification_badge);
        itemView.removeView(itemView.getChildAt(2));
        // Only visibility depends on the count and the text is never set; for example a count of 3
        // shows the badge dot, while 0 adds it invisible so the next call still finds a view to
        // remove at index 2.
        if (newBadgeCount > 0) {
            badge.setVisibility(View.VISIBLE);
            notificationBadge.setVisibility(View.VISIBLE);
            badge.invalidate();
            notificationBadge.invalidate();
            itemView.addView(badge);
        } else {
            badge.setVisibility(View.INVISIBLE);
            notificationBadge.setVisibility(View.INVISIBLE);
            badge.invalidate();
            notificationBadge.invalidate();
            itemView.addView(badge);
        }

        // Same procedure for the menu tab, driven by NOTIFICATION_COUNT instead of BADGE_COUNT.
        BottomNavigationItemView itemViewMenu = (BottomNavigationItemView) menuView.getChildAt(4);
        View badgeMenu = LayoutInflater.from(this).inflate(R.layout.notification_badge, menuView, false);
        TextView notificationBadgeMenu = badgeMenu.findViewById(R.id.notification_badge);
        itemViewMenu.removeView(itemViewMenu.getChildAt(2));
        if (newNotiCount > 0) {
            badgeMenu.setVisibility(View.VISIBLE);
            notificationBadgeMenu.setVisibility(View.VISIBLE);
            badgeMenu.invalidate();
            notificationBadgeMenu.invalidate();
            itemViewMenu.addView(badgeMenu);
        } else {
            badgeMenu.setVisibility(View.INVISIBLE);
            notificationBadgeMenu.setVisibility(View.INVISIBLE);
            badgeMenu.invalidate();
            notificationBadgeMenu.invalidate();
            itemViewMenu.addView(badgeMenu);
        }

        // Only the traders lab count goes to the launcher icon badge; with BADGE_COUNT 3 and
        // NOTIFICATION_COUNT 5 the icon shows 3.
        ShortcutBadger.applyCount(this, newBadgeCount);

    }


    /**
     * These getters return whatever the last database callback stored, or null or false before any
     * callback has run.
     */
    public static PremiumStatus getPremiumStatus() {
        return premium_status;
    }

    public static PremiumStatus getPremiumStatusOther() {
        return premium_status_other;
    }

    public static StatusUtil.SUB_STATUS getSubscriptionStatus() {
        return sub_status;
    }

    public static StatusUtil.SUB_STATUS getSubscriptionStatusOther() {
        return sub_status_other;
    }

    public static boolean isCurrentUserOnline() {
        return isCurrentUserOnline;
    }


    /**
     * Runs on the main thread because it touches views and the dialog; it is registered only
     * between onResume and onPause, so events posted while paused are not delivered here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos event) {
        // Each pos value picks one action; any value not listed is ignored here and left to other
        // subscribers.
        if (event.pos == 21) {
            Log.e(TAG, "Notification triggered");
            setBadgeNumber();
        } else if (event.pos == 24) {
            loading.show();
        } else if (event.pos == 36) {
            setTitle(titles[viewPager.getCurrentItem()]);
        } else if (event.pos == 37) {
            // Event 37 detaches only the online listener; the premium listeners stay attached
            // until onPause.
            if (eventListenerUserOnline != null) {
                currentUserOnlineRef.removeEventListener(eventListenerUserOnline);
            }
        }
    }

    /**
     * checkPremiumAction overwrites these references each time it runs and removeStatusListeners
     * reads them, so listeners must be removed before the next attach or the old ones stay
     * registered with nothing left pointing to them.
     */
    private DatabaseReference currentUserOnlineRef;
    private ValueEventListener eventListener;
    private ValueEventListener eventListenerOther;
    private ValueEventListener eventListenerUserOnline;
    private DatabaseReference premiumRef;
    private DatabaseReference premiumOtherRef;

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is balanced by the unregister in onPause; EventBus throws if the same
        // subscriber is registered twice.
        EventBus.getDefault().register(this);

        // Badges are redrawn on every resume, picking up counts changed while the activity was in
        // the background.
        setBadgeNumber();

        // firstrun defaults to true, so the version check and intro dialog run once per install,
        // after which the flag is stored as false.
        if (BasicUtil.getSharedPreferences(this).getBoolean("firstrun", true)) {
            BasicUtil.versionCheck(this);
            DialogUtil.introDialog(this);
            BasicUtil.getSharedPreferences(this).edit().putBoolean("firstrun", false).commit();
        }

        //Check tz and resub if changed
        checkTopic();
        BasicUtil.getSocialLink(this);

        // Attaching here and detaching in onPause keeps the database listeners live only while the
        // activity is in the foreground.
        checkPremiumAction();

        if (interstitialAd == null) {
            interstitialAd = BasicUtil.loadInterstitialAd(this);
        }
    }

    /**
     * Replaces the shared ad whatever its state, using the context the caller passes.
     */
    public static void reloadAds(Context ctxt) {
        interstitialAd = BasicUtil.loadInterstitialAd(ctxt);
    }

    private void checkTopic() {
        // -1 means no offset has been stored; for example stored 2 and current 3 calls
        // reRegisterNewTz(this, 3, 2), while stored 3 and current 3 only logs.
        int prev_offset = BasicUtil.getSharedPreferences(this).getInt("FCM_TZ", -1);
        if (prev_offset == -1) {
            BasicUtil.registerNewTz(this, BasicUtil.getOffset());
        } else {
            if (BasicUtil.getOffset() != prev_offset) {
                BasicUtil.reRegisterNewTz(this, BasicUtil.getOffset(), prev_offset);
            } else {
                Log.e("FCM", "Re-sub no needed");
            }
        }
    }


    private void checkPremiumAction() {
        // All three references are fetched again on each call, so they follow whichever user is
        // signed in at that moment.
        currentUserOnlineRef = FirebaseUtil.getUserConnectedRef();
        premiumRef = FirebaseUtil.getPremiumRef();
        premiumOtherRef = FirebaseUtil.getPremiumOtherRef();

        eventListenerUserOnline = BasicUtil.setUserOnlineCheckEventListener(currentUserOnlineRef, new checkUserOnlineListener() {
            @Override
            public void onUserOnlineCallBack(boolean isOnline) {
                // Stored statically for isCurrentUserOnline and posted as a Boolean event to
                // subscribers.
                isCurrentUserOnline = isOnline;
                EventBus.getDefault().post(isCurrentUserOnline);
            }
        });

        eventListener = SubscriptionUtil.setEventListener(this, false, new getPremiumStatusListener() {
            @Override
            public void getPremiumCallback(StatusUtil.SUB_STATUS sub_status, PremiumStatus premiumStatus) {
                premium_status = premiumStatus;
                MainActivity.sub_status = sub_status;
                ImageView iv = new ImageView(MainActivity.this);
                // menu and upgradeIcon are set together in onCreateOptionsMenu, so a callback that
                // arrives before the menu exists only updates the fields; the icon is drawn from
                // them when the menu is inflated.
                if (menu != null) {
                    menu.getItem(0).getActionView().clearAnimation();
                    menu.getItem(0).setActionView(null);
                    if (MainActivity.sub_status == StatusUtil.SUB_STATUS.ACTIVE) {
                        iv.setImageResource(R.drawable.ic_upgrade_green);
                        upgradeIcon.setActionView(iv);
                    } else if (MainActivity.sub_status == StatusUtil.SUB_STATUS.ACTIVE_END) {
                        iv.setImageResource(R.drawable.ic_upgrade_green);
                        upgradeIcon.setActionView(iv);
                    } else {
                        iv.setImageResource(R.drawable.ic_upgrade_red);
                        upgradeIcon.setActionView(iv);
                        Animation an = AnimationUtils.loadAnimation(MainActivity.this, R.anim.blink);
                        upgradeIcon.getActionView().startAnimation(an);
                    }

                    upgradeIcon.getActionView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new ViewpagerPos(17));
                            viewPager.setCurrentItem(4);
                        }
                    });
                }

                // Posted as the SUB_STATUS enum, so subscribers receive it by that type and take
                // it as this status; a change of sub_status_other below posts this one again.
                EventBus.getDefault().post(MainActivity.sub_status);
            }
        });

        // Second listener on the other premium path; it stores its own status and premium object
        // but draws no icon.
        eventListenerOther = SubscriptionUtil.setEventListener(this, false, new getPremiumStatusListener() {
            @Override
            public void getPremiumCallback(StatusUtil.SUB_STATUS sub_status, PremiumStatus premiumStatus) {
                premium_status_other = premiumStatus;
                MainActivity.sub_status_other = sub_status;

                EventBus.getDefault().post(MainActivity.sub_status);
            }
        });

        // A null reference or listener skips that attach, leaving the matching status fields at
        // their last values.
        if (premiumRef != null) {
            if (eventListener != null) {
                premiumRef.addValueEventListener(eventListener);
            }
        }

        if (premiumOtherRef != null) {
            if (eventListenerOther != null) {
                premiumOtherRef.addValueEventListener(eventListenerOther);
            }
        }

        if (currentUserOnlineRef != null) {
            if (eventListenerUserOnline != null) {
                // The online listener is handed to BasicUtil.initialiseOnlinePresence rather than
                // added here, but removeStatusListeners and event 37 detach it directly from
                // currentUserOnlineRef.
                BasicUtil.initialiseOnlinePresence(currentUserOnlineRef, eventListenerUserOnline);
            }
        }
    }


    @Override
    protected void onPause() {
        // Unregister comes first, so no EventBus event reaches this instance while the listeners
        // are being removed.
        EventBus.getDefault().unregister(this);
        removeStatusListeners();
        super.onPause();
    }

    /**
     * Detaches the listeners that checkPremiumAction attached last.
     */
    private void removeStatusListeners() {
        // Each listener is removed only from the reference it was attached to, and a null
        // reference or listener is skipped.
        if (premiumRef != null) {
            if (eventListener != null) {
                premiumRef.removeEventListener(eventListener);
            }
        }
        if (premiumOtherRef != null) {
            if (eventListenerOther != null) {
                premiumOtherRef.removeEventListener(eventListenerOther);
            }
        }
        if (currentUserOnlineRef != null) {
            if (eventListenerUserOnline != null) {
                currentUserOnlineRef.removeEventListener(eventListenerUserOnline);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is replaced with what LocaleHelper.onAttach returns before onCreate
        // runs, so getString calls such as the titles array resolve through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
