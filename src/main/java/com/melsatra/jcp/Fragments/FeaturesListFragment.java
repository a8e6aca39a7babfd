/*
 * Shows a live list of Feature records from FirebaseUtil.getFeaturesRef, plus four shortcut rows
 * that post ViewpagerPos events on the EventBus. Each feature row is striped by position and
 * greyed out unless the matching subscription status is ACTIVE or ACTIVE_END: subStatus applies to
 * most actions and subStatusOther to the "other" action. A tap on a row checks that same status
 * again. Active users get clickAction, which posts a page event or starts coupon validation,
 * past-due users get an update dialog, and the rest get an upgrade prompt. A subscription status
 * event reloads both statuses and rebuilds the adapter, so every row is bound again with the new
 * look.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Adapters.FeatureHolder;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Helpers.SubscriptionUtil;
import com.melsatra.jcp.Interfaces.couponActionListener;
import com.melsatra.jcp.Models.Coupon;
import com.melsatra.jcp.Models.Feature;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The features list fragment
 **/
public class FeaturesListFragment extends UltimateBaseFragment implements View.OnClickListener {
    private final String TAG = "FeaturesListFragment";

    //UI
    private RecyclerView featureRV;
    private RelativeLayout loading;

    /**
     * Shortcut rows, each routed by onClick through its view id.
     */
    private LinearLayout userProfileLayout;
    private LinearLayout notificationsLayout;
    private LinearLayout manageProductsLayout;
    private LinearLayout updatePaymentLayout;

    //Recyclerview
    private RecyclerView.Adapter<FeatureHolder> mAdapter;

    /**
     * Empty-state message, shown when the query yields no rows or no adapter exists.
     */
    private TextView noFeatureTV;

    //new instance
    public static FeaturesListFragment newInstance() {
        return new FeaturesListFragment();
    }

    //empty constructor
    public FeaturesListFragment() {

    }

    /**
     * The views are looked up and setupViews runs before setupAdapter, because the adapter
     * callbacks write to loading and noFeatureTV, and the four layouts must be found before their
     * click listeners are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_features_list, container, false);

        featureRV = rootView.findViewById(R.id.features_list_rv);
        loading = rootView.findViewById(R.id.features_list_loading_layout);

        userProfileLayout = rootView.findViewById(R.id.userProfileLayout);
        notificationsLayout = rootView.findViewById(R.id.notificationsLayout);
        notificationsLayout = rootView.findViewById(R.id.notificationsLayout);
        manageProductsLayout = rootView.findViewById(R.id.manageProductsLayout);
        updatePaymentLayout = rootView.findViewById(R.id.update_payment_details_layout);

        setupViews(rootView);

        userProfileLayout.setOnClickListener(this);
        notificationsLayout.setOnClickListener(this);
        manageProductsLayout.setOnClickListener(this);
        updatePaymentLayout.setOnClickListener(this);

        // Reverse layout with stack-from-end puts the last adapter item at the top, so items A, B,
        // C appear on screen as C, B, A.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        featureRV.setLayoutManager(mLayoutManager);

        noFeatureTV = rootView.findViewById(R.id.features_list_no_post);

        // When offline, the overlay prepared by setupViews is shown and the spinner hidden, but
        // the adapter is still built below.
        if (!BasicUtil.getOnlineStatus(mContext)) {
            offlineBlackView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }

        setupAdapter();

        return rootView;
    }


    /**
     * Replaces any current adapter with a fresh one on the features query. It runs on creation and
     * after each subscription status event, so the new status reaches every row when the rows are
     * bound again.
     */
    private void setupAdapter() {
        FirebaseUtil.releaseAdapter(this, mAdapter);
        mAdapter = getFirebaseRecyclerAdapter(FirebaseUtil.getFeaturesRef());
        // Hides the empty-state text as rows are inserted, alongside the item-count check in
        // onDataChanged.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (itemCount > 0) {
                    noFeatureTV.setVisibility(View.GONE);
                } else {
                    noFeatureTV.setText(getString(R.string.features_list_no_feature));
                    noFeatureTV.setVisibility(View.VISIBLE);
                }
            }
        });

        if (mAdapter != null) {
            featureRV.setAdapter(mAdapter);
        } else {
            loading.setVisibility(View.GONE);
            noFeatureTV.setText(getString(R.string.features_list_no_feature));
            noFeatureTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setLifecycleOwner ties listening to this fragment's lifecycle; only setupAdapter stops an
     * adapter that it replaces.
     */
    private FirebaseRecyclerAdapter<Feature, FeatureHolder> getFirebaseRecyclerAdapter(Query mQuery) {
        // Query results are read as Feature objects, so the stored fields must map onto that
        // model.
        FirebaseRecyclerOptions<Feature> options =
                new FirebaseRecyclerOptions.Builder<Feature>()
                        .setLifecycleOwner(this)
                        .setQuery(mQuery, Feature.class)
                        .build();

        return new FirebaseRecyclerAdapter<Feature, FeatureHolder>(options) {
            // Each bind hands off to setupPost with the adapter position, which also drives the
            // row striping and the database key lookup.
            @Override
            protected void onBindViewHolder(@NonNull FeatureHolder featureViewHolder, int position, @NonNull final Feature model) {
                // Bind Feature to ViewHolder, setting the click listener
                setupPost(featureViewHolder, model, position, null);
            }

            @Override
            public FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.feature_cell, parent, false);

                return new FeatureHolder(view);
            }

            // Runs after the query's data has been applied: it hides the spinner and sets the
            // empty text from the item count, so a count of 0 shows features_list_no_feature.
            @Override
            public void onDataChanged() {
                loading.setVisibility(View.GONE);
                if (getItemCount() == 0) {
                    noFeatureTV.setText(getString(R.string.features_list_no_feature));
                    noFeatureTV.setVisibility(View.VISIBLE);
                } else {
                    noFeatureTV.setVisibility(View.GONE);
                }
            }
        };
    }


    /**
     * lastSeenKey is not read here. position must be a valid adapter position, because it is used
     * to look up the row's database reference.
     */
    private void setupPost(final FeatureHolder featureHolder,
                           final Feature feature, final int position,
                           String lastSeenKey) {

        featureHolder.setFeatureIcon(feature.getIcon());
        featureHolder.setFeatureTitle(feature.getTitle());

        // Even positions get lighterGray and odd ones white, so positions 0, 1, 2 come out gray,
        // white, gray.
        if (position % 2 == 0) {
            featureHolder.setFeatureBackground(ContextCompat.getColor(mContext, R.color.lighterGray));
        } else {
            featureHolder.setFeatureBackground(ContextCompat.getColor(mContext, R.color.white));
        }

        // Both vector backgrounds are created on every bind: one for enabled rows and one for
        // disabled rows.
        final VectorDrawableCompat feature_icon_background = VectorDrawableCompat.create(getResources(), R.drawable.feature_icon_background, null);
        final VectorDrawableCompat feature_icon_background_disabled = VectorDrawableCompat.create(getResources(), R.drawable.feature_icon_background_disabled, null);


        //Check if the click action is not other
        if (!feature.getClickAction().equals("other")) {
            // A row whose click action is not "other" is enabled only when subStatus is ACTIVE or
            // ACTIVE_END, and a null status counts as disabled. The click action must be non-null,
            // because equals is called on it.
            if (subStatus != null && (subStatus == StatusUtil.SUB_STATUS.ACTIVE || subStatus == StatusUtil.SUB_STATUS.ACTIVE_END)) {
                featureHolder.setFeatureImageBackground(feature_icon_background);
                featureHolder.setFeatureTitleColor(ContextCompat.getColor(mContext, R.color.black));
            } else {
                featureHolder.setFeatureImageBackground(feature_icon_background_disabled);
                featureHolder.setFeatureTitleColor(ContextCompat.getColor(mContext, R.color.lightGray));
            }
        } else if (feature.getClickAction().equals("other")) {
            // The "other" action follows the same rule, using the separate subStatusOther.
            if (subStatusOther != null && (subStatusOther == StatusUtil.SUB_STATUS.ACTIVE || subStatusOther == StatusUtil.SUB_STATUS.ACTIVE_END)) {
                featureHolder.setFeatureImageBackground(feature_icon_background);
                featureHolder.setFeatureTitleColor(ContextCompat.getColor(mContext, R.color.black));
            } else {
                featureHolder.setFeatureImageBackground(feature_icon_background_disabled);
                featureHolder.setFeatureTitleColor(ContextCompat.getColor(mContext, R.color.lightGray));
            }
        } else {
            featureHolder.setFeatureImageBackground(feature_icon_background_disabled);
            featureHolder.setFeatureTitleColor(ContextCompat.getColor(mContext, R.color.lightGray));
        }



        // Reads the database key of the row's reference when the adapter is a
        // FirebaseRecyclerAdapter.
        String postKey = null;
        if (mAdapter instanceof FirebaseRecyclerAdapter) {
            postKey = ((FirebaseRecyclerAdapter<Feature, FeatureHolder>) mAdapter).getRef(position).getKey();
        }

        // The listener reads subStatus and subStatusOther when the tap happens, not when the row
        // was bound. A null status for the row's action makes the tap do nothing.
        featureHolder.setFeatureClickListener(new FeatureHolder.FeatureClickListener() {
            @Override
            public void viewSelectedFeature() {
                // In case they don't have a subscription or
                // their subscription is not valid
                //Check if the click action is not other
                if (!feature.getClickAction().equals("other")) {
                    if(subStatus != null) {
                        switch (subStatus) {
                            // ACTIVE and ACTIVE_END run the action, PAST_DUE shows the
                            // update-details dialog, and LOGIN_REQUIRE, NONE and ERROR prompt an
                            // upgrade.
                            case ACTIVE:
                                clickAction(feature.getClickAction());
                                break;
                            case ACTIVE_END:
                                clickAction(feature.getClickAction());
                                break;
                            case PAST_DUE:
                                DialogUtil.pastDueNavigateUpdateDialog(mContext);
                                break;
                            case LOGIN_REQUIRE:
                                promptUpgrade(feature.getClickAction());
                                break;
                            case NONE:
                                promptUpgrade(feature.getClickAction());
                                break;
                            case ERROR:
                                promptUpgrade(feature.getClickAction());
                                break;
                            default:
                                Log.e(TAG, "Invalid Sub status");
                                break;
                        }
                    }
                }

                // This check runs after the one above, but at most one of the two matches, since
                // both split on the same click-action test.
                if (feature.getClickAction().equals("other") && subStatusOther != null) {
                    switch (subStatusOther) {
                        case ACTIVE:
                            clickAction(feature.getClickAction());
                            break;
                        case ACTIVE_END:
                            clickAction(feature.getClickAction());
                            break;
                        case PAST_DUE:
                            DialogUtil.pastDueOtherNavigateUpdateDialog(mContext);
                            break;
                        case LOGIN_REQUIRE:
                            promptUpgrade(feature.getClickAction());
                            break;
                        case NONE:
                            promptUpgrade(feature.getClickAction());
                            break;
                        case ERROR:
                            promptUpgrade(feature.getClickAction());
                            break;
                        default:
                            Log.e(TAG, "Invalid Sub status");
                    }
                }
            }
        });
    }

    /**
     * Picks the upgrade dialog by click action. "ebook", "followChriis" and "askChriis" share
     * upgradeJCPBundleAlertDialog, and "other" uses upgradeOtherAlertDialog.
     */
    private void promptUpgrade(String featureClickAction) {

        switch (featureClickAction) {
            case "ebook":
                DialogUtil.upgradeJCPBundleAlertDialog(mContext);
                break;
            case "followChriis":
                DialogUtil.upgradeJCPBundleAlertDialog(mContext);
                break;
            case "askChriis":
                DialogUtil.upgradeJCPBundleAlertDialog(mContext);
                break;
            case "other":
                DialogUtil.upgradeOtherAlertDialog(mContext);
            default:
                Log.e(TAG, "Invalid click action");
        }
    }

    /**
     * Maps each click action to a ViewpagerPos event, for example "askChriis" posts 28. The method
     * itself only posts the event, and unknown actions are only logged.
     */
    private void clickAction(String featureClickAction) {

        switch (featureClickAction) {
            case "ebook":
                EventBus.getDefault().post(new ViewpagerPos(22));
                break;
            case "followChriis":
                EventBus.getDefault().post(new ViewpagerPos(23));
                break;
            case "askChriis":
                EventBus.getDefault().post(new ViewpagerPos(28));
                break;
            case "other":
                //validate coupon
                SubscriptionUtil.couponValidationWithCallback(mContext, "TEST2", new couponActionListener() {
                    @Override
                    public void onCouponActionCallback(StatusUtil.COUPON_ACTION couponAction, Coupon coupon) {

                    }
                });
                break;

            default:
                Log.e(TAG, "Invalid click action");
        }
    }


    /**
     * When the subscription status has been changed or extended. This event will be fired and update the UI
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubStatusEvent(StatusUtil.SUB_STATUS subStatus) {
        // Both statuses are read from MainActivity rather than from the event argument. The
        // adapter is then rebuilt, so every row gets the new tint and click rules. MAIN thread
        // mode keeps these view updates on the UI thread.
        this.subStatus = MainActivity.getSubscriptionStatus();
        //Update the other subscription status alongside
        this.subStatusOther = MainActivity.getSubscriptionStatusOther();
        setupAdapter();
    }

    /**
     * Each shortcut row posts a ViewpagerPos event with its own index, and any other id is only
     * logged.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        //Respective function for views
        switch (id) {
            case R.id.userProfileLayout:
                EventBus.getDefault().post(new ViewpagerPos(29));
                break;
            case R.id.notificationsLayout:
                EventBus.getDefault().post(new ViewpagerPos(30));
                break;
            case R.id.manageProductsLayout:
                EventBus.getDefault().post(new ViewpagerPos(20));
                break;
            case R.id.update_payment_details_layout:
                EventBus.getDefault().post(new ViewpagerPos(18));
                break;
            default:
                Log.e(TAG, "Invalid view id");

        }
    }
}
