/*
 * Builds a four-entry menu list and shows child screens in a FrameLayout on top of it. It switches
 * between those screens in response to ViewpagerPos codes posted on the EventBus. List taps go
 * through menuAction, which either opens a dialog or hands a new child to menuNavigation. Bus
 * codes go through onViewpagerPosEvent, which picks the next child from the current child, the
 * sign-in state, the subscription status held by MainActivity and the last PlanType received.
 * Every title change writes MainActivity.titles[4] and then posts ViewpagerPos(36). signOut chains
 * instance-ID, database, messaging and auth calls and ends in signOutGoogle.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.ItemListAdapter;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.itemAdapterListener;
import com.melsatra.jcp.Interfaces.paymentListener;
import com.melsatra.jcp.Models.ItemCell;
import com.melsatra.jcp.Models.PlanType;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Only receives bus events while resumed, so any ViewpagerPos or PlanType posted while it is
 * paused or stopped is not delivered to it.
 */
public class MenuFragment extends Fragment {

    /**
     * Tag for the error logs written when a menu position, subscription status or payment status
     * matches no case.
     */
    private String TAG = "MenuFragment";
    private static final String PLAN_TYPE = "planType";
    private static final String DISCOUNT_CODE = "discountCode";

    //RecyclerView Related Objects
    private RecyclerView menuRV;
    /**
     * Built in setupMenuItems; the click positions it reports are the indexes of the list built
     * there.
     */
    private ItemListAdapter menuListAdapter;
    /**
     * Set in onAttach and used for the adapter, dialogs, toasts and the whole sign-out chain, so
     * it is null before the fragment is attached.
     */
    private Context mContext;

    /**
     * Holds at most one child screen at a time. It is made clickable whenever a child is placed in
     * it and unclickable when the back branch removes the child.
     */
    private FrameLayout menuChildFragment;

    /**
     * Last PlanType received on the bus, or null until one arrives. Codes 19, 31, 32 and 33 read
     * it; 19, 32 and 33 do nothing useful without it.
     */
    private PlanType planType;

    public MenuFragment() {
    }

    /**
     * Creates the fragment without an arguments bundle; all later input arrives through bus
     * events.
     */
    public static MenuFragment newInstance() {
        return new MenuFragment();
    }

    /**
     * onAttach has already run by now, so mContext is set before setupMenuItems builds the adapter
     * with it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_menu, container, false);

        // Both views must be looked up before setupMenuItems runs, because it installs the adapter
        // on menuRV straight away.
        menuRV = view.findViewById(R.id.main_menu_rv);
        menuChildFragment = view.findViewById(R.id.menu_child_fragment);

        setupMenuItems();

        return view;
    }


    /**
     * The order of the items added here defines the positions 0 to 3 that menuAction switches on.
     * Inserting or reordering an entry therefore requires changing menuAction to match.
     */
    private void setupMenuItems() {
        ArrayList<ItemCell> itemCells = new ArrayList<>();

        itemCells.add(new ItemCell(R.drawable.ic_upgrade_status, R.string.traders_lab_btn_premiums));
        itemCells.add(new ItemCell(R.drawable.ic_about, R.string.menu_about));
        itemCells.add(new ItemCell(R.drawable.ic_language, R.string.menu_language));
        itemCells.add(new ItemCell(R.drawable.ic_lock, R.string.menu_pp));

        // The anonymous listener only forwards the clicked position, so all menu behaviour lives
        // in menuAction.
        menuListAdapter = new ItemListAdapter(mContext, itemCells, new itemAdapterListener() {
            @Override
            public void onItemClick(int position) {
                menuAction(position);
            }
        }, 1);

        // A vertical, non-reversed layout, so position 0 (the premiums entry) is drawn at the top.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        menuRV.setLayoutManager(mLinearLayoutManager);
        menuRV.setAdapter(menuListAdapter);

        // Asks the list to redraw after the adapter is attached.
        menuListAdapter.notifyDataSetChanged();
    }

    /**
     * Positions 0 and 2 set a title and open a child screen; positions 1 and 3 only show a dialog
     * and leave the title and the container alone. Any other value is only logged.
     */
    private void menuAction(int position) {
        switch (position) {
            case 0:
                setMainTitle(getString(R.string.ultimate_jcp_title));
                // Opens the same FeaturesListFragment that most back and payment branches in
                // onViewpagerPosEvent return to.
                menuNavigation(FeaturesListFragment.newInstance());
                break;
            case 1:
                DialogUtil.aboutAlertDialog(mContext);
                break;
            case 2:
                setMainTitle(getString(R.string.language_title));
                menuNavigation(LanguageSettingsFragment.newInstance());
                break;
            case 3:
                // The disclaimer dialog opens over the menu without touching the child container.
                DialogUtil.disclaimerAlertDialog(mContext, 1);
                break;
            default:
                Log.e(TAG, "Invalid menu position");
        }
    }

    /**
     * Replaces whatever child is in the container, so only one child screen exists at a time. The
     * transaction is not added to a back stack, so the system back key cannot pop it. Back is
     * instead handled through code 4 in onViewpagerPosEvent.
     */
    private void menuNavigation(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        menuChildFragment.setClickable(true);
        // Only the enter and exit animations are set; no pop animations are given because nothing
        // is ever popped.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
        // State loss is allowed, so a payment or sign-out callback that completes after the
        // fragment's state was saved still navigates.
        transaction.replace(R.id.menu_child_fragment, fragment).commitAllowingStateLoss();
    }

    /**
     * Same replacement as menuNavigation, but with zero animation resources. It is used by codes
     * 16 and 17 and at the end of sign-out, where the screen should change without a slide.
     */
    private void menuNavigationNoAnimation(Fragment fragment) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        menuChildFragment.setClickable(true);
        transaction.setCustomAnimations(0, 0);
        transaction.replace(R.id.menu_child_fragment, fragment).commitAllowingStateLoss();
    }

    /**
     * Runs on the main thread like onViewpagerPosEvent, so a PlanType posted just before a payment
     * or restore code is stored before that code is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDiscountCodeEvent(PlanType pt) {
        // Overwrites any earlier plan; only the most recent one is kept.
        planType = pt;
    }

    /**
     * Dispatches on index.pos through one if-else chain; a code matching no branch does nothing.
     * For example, the codes 36 and 37 that this fragment posts itself come back here and fall
     * through without any action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onViewpagerPosEvent(ViewpagerPos index) {
        // The child in the container decides what back does. The transaction created next is
        // committed only by the two remove branches; every other branch goes through
        // menuNavigation, which opens its own.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.menu_child_fragment);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        // Back returns most child screens to FeaturesListFragment. From FeaturesListFragment or
        // LanguageSettingsFragment it removes the child, showing the menu list again with its menu
        // title. With no child, or a child type not listed, it asks to exit. Traced: profile, then
        // back shows the features list, back again removes it, and a third back opens the exit
        // dialog.
        if (index.pos == 4) {
            //Back pressed on the menu page
            if (fragment != null && fragment instanceof UserProfileFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof LanguageSettingsFragment) {
                restoreMainTitle();
                //Enter from right / exit to right animation
                menuChildFragment.setClickable(false);
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
                transaction.remove(fragment).commit();
            } else if (fragment != null && fragment instanceof LoginFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof StripePaymentFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof UpdatePaymentFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof NotificationsFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof BookListFragment && !BookListFragment.isFragmentVisible) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof BookListFragment && BookListFragment.isFragmentVisible) {
                Log.e(TAG, "No Action");
            } else if (fragment != null && fragment instanceof ChatFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof FeaturesListFragment) {
                restoreMainTitle();
                //Enter from right / exit to right animation
                menuChildFragment.setClickable(false);
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_right);
                transaction.remove(fragment).commit();
            } else if (fragment != null && fragment instanceof FollowChriisFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else if (fragment != null && fragment instanceof ManageProductsFragment) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else {
                // Reached when the container is empty or holds a child type not named above.
                DialogUtil.exitAlertDialog(mContext);
            }
        } else if (index.pos == 12) {
            // Signed-in users are routed by MainActivity.getSubscriptionStatus(). ACTIVE and
            // ACTIVE_END go to the features list with a toast that a subscription exists, and
            // PAST_DUE opens the update-payment screen. LOGIN_REQUIRE opens
            // LoginFragmentWithAction, and NONE or ERROR only show a toast. Signed-out users go
            // straight to LoginFragmentWithAction.
            if (FirebaseUtil.getCurrentUser() != null) {
                StatusUtil.SUB_STATUS ss = MainActivity.getSubscriptionStatus();
                switch (ss) {
                    case ACTIVE:
                        //Already subscribe JCP
                        setMainTitle(getString(R.string.ultimate_jcp_title));
                        menuNavigation(FeaturesListFragment.newInstance());
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_sub_exist));
                        break;
                    case ACTIVE_END:
                        setMainTitle(getString(R.string.ultimate_jcp_title));
                        menuNavigation(FeaturesListFragment.newInstance());
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_sub_exist));
                        break;
                    case PAST_DUE:
                        setMainTitle(getString(R.string.update_payment_title));
                        menuNavigation(UpdatePaymentFragment.newInstance());
                        break;
                    case NONE:
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.subscription_action_error));
                        break;
                    case LOGIN_REQUIRE:
                        setMainTitle(getString(R.string.login_title));
                        menuNavigation(LoginFragmentWithAction.newInstance());
                        break;
                    case ERROR:
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.subscription_action_error));
                        break;
                    default:
                        Log.e(TAG, "Invalid sub status");
                }

            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragmentWithAction.newInstance());
            }

        } else if (index.pos == 14) {
            //Sign out
            if (FirebaseUtil.getCurrentUser() != null) {
                // Signed-in users start the sign-out chain; signed-out users are sent to the plain
                // login screen instead.
                signOut();
            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragment.newInstance());
            }
        } else if (index.pos == 15) {
            // Signed-in users get the features list and signed-out users get the login screen,
            // both with the sliding animation.
            if (FirebaseUtil.getCurrentUser() != null) {
                setMainTitle(getString(R.string.ultimate_jcp_title));
                menuNavigation(FeaturesListFragment.newInstance());
            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragment.newInstance());
            }

        } else if (index.pos == 16) {
            // Codes 16 and 17 behave identically, opening the features list without animation and
            // without any sign-in check.
            setMainTitle(getString(R.string.ultimate_jcp_title));
            menuNavigationNoAnimation(FeaturesListFragment.newInstance());

        } else if (index.pos == 17) {
            setMainTitle(getString(R.string.ultimate_jcp_title));
            menuNavigationNoAnimation(FeaturesListFragment.newInstance());

        } else if (index.pos == 18) {
            //Update payment
            if (FirebaseUtil.getCurrentUser() != null) {
                // The update-payment screen needs a signed-in user; otherwise the login screen is
                // shown.
                setMainTitle(getString(R.string.update_payment_title));
                menuNavigation(UpdatePaymentFragment.newInstance());
            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragment.newInstance());
            }

        } else if (index.pos == 19) {
            //Back to main and proceed to payment
            setMainTitle(getString(R.string.ultimate_jcp_title));
            // The features list is shown before the payment call, so it stays on screen unless the
            // callback navigates elsewhere.
            menuNavigation(FeaturesListFragment.newInstance());
            //Subscribe JCP and proceed to payment
            if (FirebaseUtil.getCurrentUser() != null && planType != null) {
                // Charges the stored plan using the stored discount code. INVALID and TIME_OUT
                // only show a toast, and DONE returns to the features list. ERROR opens
                // StripePaymentFragment with the same plan and code, and INVALID_COUPON shows the
                // coupon dialog. planType is read again when the callback runs, so a PlanType
                // event arriving in between changes what the payment screen receives.
                SubscriptionUtil.proceedPaymentWithCallbackCustomerOnly(mContext, planType.getDiscountCode(), planType.getPlanType(), new paymentListener() {
                    @Override
                    public void onPaymentCallback(StatusUtil.PAYMENT_STATUS ps) {
                        switch (ps) {
                            case INVALID:
                                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.stripe_payment_invalid_card_data));
                                break;
                            case DONE:
                                // Titles inside the callback come from mContext rather than the
                                // fragment's getString, which needs the fragment to still be
                                // attached when the callback arrives.
                                setMainTitle(mContext.getString(R.string.ultimate_jcp_title));
                                menuNavigation(FeaturesListFragment.newInstance());
                                break;
                            case ERROR:
                                setMainTitle(mContext.getString(R.string.payment_title));
                                menuNavigation(StripePaymentFragment.newInstance(planType.getPlanType(), planType.getDiscountCode()));
                                break;
                            case INVALID_COUPON:
                                DialogUtil.invalidCouponHandlingCustomerOnly(mContext);
                                break;
                            case TIME_OUT:
                                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_time_out));
                                break;
                            default:
                                Log.e(TAG, "Invalid payment status");
                        }
                    }
                });
            } else {
                // Shown when the user is signed out or no PlanType has been received; no payment
                // is attempted.
                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
            }

        } else if (index.pos == 20) {
            //Manage product
            if (FirebaseUtil.getCurrentUser() != null) {
                setMainTitle(getString(R.string.manage_products_title));
                menuNavigation(ManageProductsFragment.newInstance());
            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragment.newInstance());
            }

        } else if (index.pos == 22) {
            //Booklist
            setMainTitle(getString(R.string.booklist_title));
            // The book list and follow screens open without checking sign-in.
            menuNavigation(BookListFragment.newInstance());

        } else if (index.pos == 23) {
            //Follow page
            setMainTitle(getString(R.string.follow_chriis_title));
            menuNavigation(FollowChriisFragment.newInstance());

        } else if (index.pos == 25) {
            setMainTitle(getString(R.string.update_payment_title));
            // Unlike codes 18 and 20, codes 25 and 26 open these screens without checking sign-in.
            menuNavigation(UpdatePaymentFragment.newInstance());

        } else if (index.pos == 26) {
            setMainTitle(getString(R.string.manage_products_title));
            menuNavigation(ManageProductsFragment.newInstance());

        } else if (index.pos == 27) {
            //Upgrade JCP Bundle
            DialogUtil.upgradeJCPBundleAlertDialog(mContext);

        } else if (index.pos == 28) {
            //Chat
            setMainTitle(getString(R.string.ask_chriis_title));
            // The chat screen opens without a sign-in check.
            menuNavigation(ChatFragment.newInstance());

        } else if (index.pos == 29) {
            //User Profile
            if (FirebaseUtil.getCurrentUser() != null) {
                setMainTitle(getString(R.string.user_profile_title));
                // The profile screen needs a signed-in user; otherwise the login screen is shown.
                menuNavigation(UserProfileFragment.newInstance());
            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragment.newInstance());
            }
        } else if (index.pos == 30) {
            //User Notifications
            if (FirebaseUtil.getCurrentUser() != null) {
                setMainTitle(getString(R.string.notification_title));
                // Same rule as the profile: notifications are only shown to a signed-in user.
                menuNavigation(NotificationsFragment.newInstance());
            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragment.newInstance());
            }
        } else if (index.pos == 31) {
            //Customer or Other Bundle(Restore JCP)
            setMainTitle(getString(R.string.ultimate_jcp_title));
            // The features list is shown first. Every status that does not navigate (PAST_DUE,
            // NONE, ERROR) therefore leaves the user there behind its dialog or toast.
            menuNavigation(FeaturesListFragment.newInstance());
            if (FirebaseUtil.getCurrentUser() != null) {
                // Plan type 1 checks the other-bundle status; any other plan type, or no plan at
                // all, checks the main status. For example, with planType null the main status is
                // used.
                StatusUtil.SUB_STATUS ss = planType != null && planType.getPlanType() == 1
                        ? MainActivity.getSubscriptionStatusOther() : MainActivity.getSubscriptionStatus();
                switch (ss) {
                    case ACTIVE:
                        setMainTitle(getString(R.string.ultimate_jcp_title));
                        menuNavigation(FeaturesListFragment.newInstance());
                        break;
                    case ACTIVE_END:
                        setMainTitle(getString(R.string.ultimate_jcp_title));
                        menuNavigation(FeaturesListFragment.newInstance());
                        break;
                    case PAST_DUE:
                        DialogUtil.pastDueNavigateUpdateDialog(mContext);
                        break;
                    case NONE:
                        String message = "";
                        // The dialog text depends on the plan: 0 gives the no-subscription message
                        // and 1 gives the other-bundle one. The plan type itself is also passed on
                        // to the dialog.
                        if (planType.getPlanType() == 0) {
                            message = getString(R.string.alert_dialog_restore_no_sub);
                        } else if (planType.getPlanType() == 1) {
                            message = getString(R.string.alert_dialog_restore_no_sub_other);
                        }
                        DialogUtil.restoreNoSubscribeDialog(mContext, message, planType.getPlanType());
                        break;
                    case LOGIN_REQUIRE:
                        setMainTitle(getString(R.string.login_title));
                        // Uses LoginFragmentWithActionRestore, the login variant also used below
                        // for a signed-out user on this code.
                        menuNavigation(LoginFragmentWithActionRestore.newInstance());
                        break;
                    case ERROR:
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.subscription_action_error));
                        break;
                    default:
                        Log.e(TAG, "Invalid sub status");
                }

            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragmentWithActionRestore.newInstance());
            }

        } else if (index.pos == 32) {
            //Proceed to payment
            if (planType != null) {
                // Does nothing at all when no PlanType has been received.
                setMainTitle(getString(R.string.payment_title));
                menuNavigation(StripePaymentFragment.newInstance(planType.getPlanType(), planType.getDiscountCode()));
            }
        } else if (index.pos == 33) {
            //Subscribe JCP(Customer) and proceed to payment
            if (FirebaseUtil.getCurrentUser() != null && planType != null) {
                // Same flow as code 19, but with an empty discount code instead of the stored one,
                // and with no INVALID_COUPON case. A coupon status would therefore only reach the
                // default log.
                SubscriptionUtil.proceedPaymentWithCallbackCustomerOnly(mContext, "", planType.getPlanType(), new paymentListener() {
                    @Override
                    public void onPaymentCallback(StatusUtil.PAYMENT_STATUS ps) {
                        switch (ps) {
                            case INVALID:
                                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.stripe_payment_invalid_card_data));
                                break;
                            case DONE:
                                setMainTitle(mContext.getString(R.string.ultimate_jcp_title));
                                menuNavigation(FeaturesListFragment.newInstance());
                                break;
                            case ERROR:
                                setMainTitle(mContext.getString(R.string.payment_title));
                                // The fallback payment screen also gets an empty discount code,
                                // matching the call above.
                                menuNavigation(StripePaymentFragment.newInstance(planType.getPlanType(), ""));
                                break;
                            case TIME_OUT:
                                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_time_out));
                                break;
                            default:
                                Log.e(TAG, "Invalid payment status");
                        }
                    }
                });
            } else {
                // Shown when the user is signed out or no PlanType has been received.
                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
            }

        } else if (index.pos == 34) {
            //Upgrade JCP Bundle(Other Bundle)
            DialogUtil.upgradeOtherAlertDialog(mContext);
        } else if (index.pos == 35) {
            // Mirrors code 12 but reads MainActivity.getSubscriptionStatusOther(). For ACTIVE and
            // ACTIVE_END it shows the other-bundle toast text.
            if (FirebaseUtil.getCurrentUser() != null) {
                StatusUtil.SUB_STATUS ss = MainActivity.getSubscriptionStatusOther();
                switch (ss) {
                    case ACTIVE:
                        //Already subscribe JCP
                        setMainTitle(getString(R.string.ultimate_jcp_title));
                        menuNavigation(FeaturesListFragment.newInstance());
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_sub_exist_other));
                        break;
                    case ACTIVE_END:
                        setMainTitle(getString(R.string.ultimate_jcp_title));
                        menuNavigation(FeaturesListFragment.newInstance());
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_sub_exist_other));
                        break;
                    case PAST_DUE:
                        setMainTitle(getString(R.string.update_payment_title));
                        menuNavigation(UpdatePaymentFragment.newInstance());
                        break;
                    case NONE:
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.subscription_action_error));
                        break;
                    case LOGIN_REQUIRE:
                        setMainTitle(getString(R.string.login_title));
                        menuNavigation(LoginFragmentWithAction.newInstance());
                        break;
                    case ERROR:
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.subscription_action_error));
                        break;
                    default:
                        Log.e(TAG, "Invalid sub status");
                }

            } else {
                setMainTitle(getString(R.string.login_title));
                menuNavigation(LoginFragmentWithAction.newInstance());
            }

        }
    }

    /**
     * Fetches the instance-ID token, then reads the user's connected reference once. If the stored
     * value equals this device's token it is removed first; a different value is left in place.
     * Then the topic named by the user ID is unsubscribed, AuthUI signs out and signOutGoogle
     * runs. The unsubscribe and sign-out steps use complete listeners, so each runs even if the
     * step before it failed; a failed removal or cancelled read stops the chain with a toast.
     */
    private void signOut() {
        // Without a connection nothing is changed and the user stays signed in.
        if (!BasicUtil.getOnlineStatus(mContext)) {
            BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.logout_no_internet_connection));
            return;
        }

        // Posted before any asynchronous step, so it goes out even when a later step fails and the
        // user stays signed in.
        EventBus.getDefault().post(new ViewpagerPos(37));

        //Delete my token, unsubscribe from topic and sign out
        final DatabaseReference currentUserRef = FirebaseUtil.getUserConnectedRef();

        // If the instance ID cannot be fetched, nothing after this runs: the user stays signed in
        // and is told so with a toast.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // Final so the database listener below can compare against it.
                        final String deviceToken = instanceIdResult.getToken();

                        //Nothing to do without a connected user reference
                        if (currentUserRef != null) {
                            // When the reference is null, the token is fetched but nothing else
                            // happens and no message is shown.
                            currentUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Removes the entry only when it holds exactly this device's
                                    // token. A snapshot with no value, or one holding another
                                    // token, takes the else branch and skips straight to
                                    // unsubscribing.
                                    if (dataSnapshot.getValue() != null && dataSnapshot.getValue().equals(deviceToken)) {
                                        currentUserRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // The topic name is read here, while the user is
                                                // still signed in; AuthUI sign-out only happens in
                                                // the next step.
                                                FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseUtil.getCurrentUserID())
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                //Sign out from fire base
                                                                AuthUI.getInstance()
                                                                        .signOut(mContext)
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                //Sign out from Google
                                                                                signOutGoogle();
                                                                            }
                                                                        });
                                                            }
                                                        });

                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // After a failed removal the chain stops: no
                                                // unsubscribe, no sign-out, only a toast.
                                                Log.e("ASDASD", "ASD " + e.getMessage());
                                                BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
                                            }
                                        });
                                    } else {
                                        //Unsubscribe from topic
                                        FirebaseMessaging.getInstance().unsubscribeFromTopic(FirebaseUtil.getCurrentUserID())
                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        //Sign out from fire base
                                                        AuthUI.getInstance()
                                                                .signOut(mContext)
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        //Sign out from Google
                                                                        signOutGoogle();
                                                                    }
                                                                });
                                                    }
                                                });
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    // A cancelled read also stops the chain before any sign-out.
                                    BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Reached when the instance ID cannot be fetched.
                        BasicUtil.customToast(mContext, BasicUtil.getStringXML(mContext, R.string.error_others));
                    }
                });
    }

    /**
     * Finishes sign-out on the profile screen without animation, whether or not a Google account
     * was signed in. It does not change the title.
     */
    private void signOutGoogle() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mContext);
        if (account != null) {
            // The client is built only when GoogleSignIn still reports a last signed-in account,
            // requesting an ID token and email on top of the default sign-in options.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                    .requestEmail()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);

            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // Runs whether the Google sign-out succeeded or failed.
                            menuNavigationNoAnimation(UserProfileFragment.newInstance());

                        }
                    });
        } else {
            menuNavigationNoAnimation(UserProfileFragment.newInstance());

        }
    }

    /**
     * The title lives in slot 4 of MainActivity's static titles array and is shared with whatever
     * reads that array. It is written before posting code 36 so the receiver sees the new value.
     */
    private void setMainTitle(String title) {
        MainActivity.titles[4] = title;
        EventBus.getDefault().post(new ViewpagerPos(36));
    }

    /**
     * Same write-then-post order as setMainTitle, putting back the menu's own title when the
     * container is emptied.
     */
    private void restoreMainTitle() {
        MainActivity.titles[4] = getString(R.string.title_menu);
        EventBus.getDefault().post(new ViewpagerPos(36));
    }

    /**
     * Runs before onCreateView, which is why setupMenuItems can use mContext.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }


    /**
     * Registration is paired with onResume and onPause so the fragment is registered at most once
     * at a time. Payment and sign-out callbacks can still arrive after onPause and navigate, which
     * is why menuNavigation allows state loss.
     */
    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        // Unregistered before the superclass pause so no event is handled while the fragment is
        // pausing.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }


}
