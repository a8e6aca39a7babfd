/*
 * Shows a live feed of Post records from FirebaseUtil.getPostsRef, but only to a signed-in user
 * whose subscription status is ACTIVE or ACTIVE_END. onCreateView checks for a user, then
 * checkPremium chooses between building the adapter and showing a status message, and each
 * subscription event repeats that check. Each row shows a thumbnail, the post text and a relative
 * time, and a tap passes the full URL and the text to a dialog.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;
import com.melsatra.jcp.Adapters.PostHolder;
import com.melsatra.jcp.Helpers.DialogUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.Models.Post;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.Subscribe;

/**
 * The posts feed fragment
 **/
public class FollowChriisFragment extends UltimateBaseFragment {
    private final String TAG = "FollowChriisFragment";

    //UI
    private RecyclerView mRecyclerView;
    private RelativeLayout loading;

    //Recyclerview
    private RecyclerView.Adapter<PostHolder> mAdapter;

    private TextView noPostTV;


    //new instance
    public static FollowChriisFragment newInstance() {
        return new FollowChriisFragment();
    }

    //empty constructor
    public FollowChriisFragment() {

    }

    /**
     * setupViews runs and the layout manager is set before the user check, so checkPremium can
     * attach an adapter right away.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_follow_chriis, container, false);

        mRecyclerView = rootView.findViewById(R.id.fc_rv);
        noPostTV = rootView.findViewById(R.id.fc_no_post);
        loading = rootView.findViewById(R.id.fc_loading_layout);

        setupViews(rootView);


        // Reverse layout with stack-from-end puts the last adapter item at the top, so items A, B,
        // C appear as C, B, A.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setReverseLayout(true);
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);

        /* User checks */
        if (FirebaseUtil.getCurrentUser() != null) {
            checkPremium();
        } else {
            //Show login there
            loading.setVisibility(View.GONE);
            noPostTV.setText(getString(R.string.error_login_required));
            noPostTV.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    /**
     * With a null subStatus nothing changes and the spinner stays visible. ACTIVE or ACTIVE_END
     * builds the adapter, and every other status hides the spinner and shows its own message, for
     * example PAST_DUE shows error_past_due.
     */
    private void checkPremium() {
        if (subStatus != null) {
            switch (subStatus) {
                case ACTIVE:
                    setupAdapter();
                    break;
                case ACTIVE_END:
                    setupAdapter();
                    break;
                case PAST_DUE:
                    loading.setVisibility(View.GONE);
                    noPostTV.setText(getString(R.string.error_past_due));
                    noPostTV.setVisibility(View.VISIBLE);
                    break;
                case LOGIN_REQUIRE:
                    loading.setVisibility(View.GONE);
                    noPostTV.setText(getString(R.string.error_login_required));
                    noPostTV.setVisibility(View.VISIBLE);
                    break;
                case NONE:
                    loading.setVisibility(View.GONE);
                    noPostTV.setText(getString(R.string.traders_lab_no_post));
                    noPostTV.setVisibility(View.VISIBLE);
                    break;
                case ERROR:
                    loading.setVisibility(View.GONE);
                    noPostTV.setText(getString(R.string.error_others));
                    noPostTV.setVisibility(View.VISIBLE);
                    break;
                default:
                    Log.e(TAG, "Invalid Sub status");
                    break;
            }
        }

    }

    /**
     * Can run more than once, since each qualifying status event calls it. The prior adapter is
     * passed to releaseAdapter before it is replaced.
     */
    private void setupAdapter() {
        FirebaseUtil.releaseAdapter(this, mAdapter);
        mAdapter = getFirebaseRecyclerAdapter(FirebaseUtil.getPostsRef());
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                if (itemCount > 0) {
                    noPostTV.setVisibility(View.GONE);
                } else {
                    noPostTV.setText(getString(R.string.traders_lab_no_post));
                    noPostTV.setVisibility(View.VISIBLE);
                }
            }
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * setLifecycleOwner ties the adapter's listening to this fragment's start and stop.
     */
    private FirebaseRecyclerAdapter<Post, PostHolder> getFirebaseRecyclerAdapter(Query mQuery) {
        FirebaseRecyclerOptions<Post> options =
                new FirebaseRecyclerOptions.Builder<Post>()
                        .setLifecycleOwner(this)
                        .setQuery(mQuery, Post.class)
                        .build();

        return new FirebaseRecyclerAdapter<Post, PostHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull PostHolder postViewHolder, int position, @NonNull final Post model) {
                // Bind Post to ViewHolder, setting the click listener
                setupPost(postViewHolder, model, position, null);
            }

            @Override
            public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_item, parent, false);

                // Each row is a fifth of the screen height, with a margin of 10 scaled by font
                // density on the left, top and right. A 1920 px screen with scaledDensity 3 gives
                // 384 px rows and 30 px margins.
                DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
                int height = displayMetrics.heightPixels;
                int margin = Math.round(10 * displayMetrics.scaledDensity);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, height / 5);
                layoutParams.setMargins(margin, margin, margin, 0);

                view.setLayoutParams(layoutParams);

                return new PostHolder(view);
            }

            // Runs after each data snapshot is applied: it hides the spinner and toggles the empty
            // message from getItemCount.
            @Override
            public void onDataChanged() {
                loading.setVisibility(View.GONE);
                if (getItemCount() == 0) {
                    noPostTV.setText(getString(R.string.traders_lab_no_post));
                    noPostTV.setVisibility(View.VISIBLE);
                } else {
                    noPostTV.setVisibility(View.GONE);
                }
            }
        };
    }


    private void setupPost(final PostHolder postHolder,
                           final Post post, final int position,
                           String lastSeenKey) {
        // The timestamp is read as epoch milliseconds, and getRelativeTimeSpanString compares it
        // with the current time to give text such as "5 minutes ago".
        final long postTimestamp = post.getTimestamp();

        postHolder.setPhoto(post.getThumb_url());
        postHolder.setText(post.getText());
        postHolder.setTimestamp((DateUtils.getRelativeTimeSpanString(postTimestamp).toString()));

        String postKey = null;
        if (mAdapter instanceof FirebaseRecyclerAdapter) {
            postKey = ((FirebaseRecyclerAdapter<Post, PostHolder>) mAdapter).getRef(position).getKey();
        }


        // A tap passes the post's full URL and text to viewPost.
        postHolder.setPostClickListener(new PostHolder.PostClickListener() {
            @Override
            public void viewSelectedPost() {
                viewPost(post.getFull_url(), post.getText());
            }
        });
    }


    /**
     * The dialog receives a two-element array with the full URL at index 0 and the text at index
     * 1.
     */
    private void viewPost(String full_url, String text) {
        String[] data = {full_url, text};
        DialogUtil.postAlertDialog(mContext, data);
    }

    /**
     * When the subscription status has been changed or extended. This event will be fired and update the UI
     */
    @Subscribe
    public void onSubStatusEvent(StatusUtil.SUB_STATUS subStatus) {
        // The event's own status is stored and checked again. With no thread mode given, EventBus
        // delivers the event on the posting thread, so the view updates in checkPremium run there.
        this.subStatus = subStatus;
        checkPremium();
    }

}
