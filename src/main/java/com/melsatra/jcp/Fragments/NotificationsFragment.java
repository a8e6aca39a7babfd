/*
 * Lists the signed-in user's notifications live from a Firebase Realtime Database query.
 * onCreateView binds the views and, only when a user is signed in, builds a FirebaseUI adapter
 * whose listening is tied to the fragment's lifecycle. Each data change hides the loading view and
 * toggles the empty-state text. setupPost fills each row by mapping the notification type string
 * to a title, badge, clickability and a click action that posts a ViewpagerPos event on the
 * default EventBus. Without a user, a login-required message replaces the list.
 */
package com.melsatra.jcp.Fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.Query;
import com.melsatra.jcp.Adapters.NotificationHolder;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Models.Notification;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;

public class NotificationsFragment extends UltimateBaseFragment {

    private final String TAG = NotificationsFragment.class.getSimpleName();

    private RecyclerView notificationsRV;
    /**
     * Typed as the base adapter; setupPost checks for FirebaseRecyclerAdapter before it reads a
     * row's database reference.
     */
    private RecyclerView.Adapter<NotificationHolder> mAdapter;
    private TextView noNotificationTV;
    /**
     * Loading overlay, visible until the first data callback or until it is clear that no adapter
     * will run.
     */
    private RelativeLayout loading;

    public NotificationsFragment() {

    }

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_notifications, container, false);

        notificationsRV = v.findViewById(R.id.notifications_rv);
        noNotificationTV = v.findViewById(R.id.notifications_no_notification);
        loading = v.findViewById(R.id.notifications_loading_layout);

        setupViews(v);

        // reverseLayout draws the adapter's last item at the top and stackFromEnd anchors the
        // content there, so the last child in query order appears first.
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        notificationsRV.setLayoutManager(llm);

        // Notifications are only loaded for a signed-in user; otherwise the loading overlay is
        // hidden so it does not stay up, and the login-required text is shown.
        if(FirebaseUtil.getCurrentUser() != null) {
            setupAdapter();
        } else {
            loading.setVisibility(View.GONE);
            noNotificationTV.setText(getString(R.string.error_login_required));
            noNotificationTV.setVisibility(View.VISIBLE);
        }

        return v;
    }


    /**
     * Builds the adapter for the notifications reference and attaches it to the list; data arrives
     * asynchronously, and the observer and onDataChanged then drive what is visible.
     */
    private void setupAdapter() {

        mAdapter = getFirebaseRecyclerAdapter(FirebaseUtil.getNotificationsRef());
        // Hides the empty-state text as soon as rows are inserted, for example when a new
        // notification arrives after the list was first shown empty.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);

                if(itemCount > 0) {
                    noNotificationTV.setVisibility(View.GONE);
                } else {
                    noNotificationTV.setText(getString(R.string.notification_no_notification));
                    noNotificationTV.setVisibility(View.VISIBLE);
                }

            }
        });

        if(mAdapter != null) {
            notificationsRV.setAdapter(mAdapter);
        } else {
            loading.setVisibility(View.GONE);
            noNotificationTV.setText(getString(R.string.notification_no_notification));
            noNotificationTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the query in a FirebaseUI adapter that maps each child to a Notification and each row
     * to a notification_cell view.
     */
    private FirebaseRecyclerAdapter<Notification, NotificationHolder> getFirebaseRecyclerAdapter(Query ref) {

        FirebaseRecyclerOptions<Notification> options =
                new FirebaseRecyclerOptions.Builder<Notification>()
                        .setLifecycleOwner(this)
                        .setQuery(ref, Notification.class)
                        .build();

        return new FirebaseRecyclerAdapter<Notification, NotificationHolder>(options) {

            @Override
            public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View view = inflater.inflate(R.layout.notification_cell, parent, false);

                return new NotificationHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NonNull NotificationHolder holder, final int position, @NonNull final Notification notification) {
                // Binding defers to setupPost, which needs the position to look up this row's
                // database reference.
                setupPost(holder, notification, position, null);
            }

            @Override
            public void onDataChanged() {
                // Hide the loading view and show the empty-state text when there are no notifications.
                loading.setVisibility(View.GONE);

                // getItemCount reflects the whole current snapshot here, so 0 means the query
                // currently has no children.
                if (getItemCount() == 0) {
                    noNotificationTV.setText(getString(R.string.notification_no_notification));
                    noNotificationTV.setVisibility(View.VISIBLE);
                } else {
                    noNotificationTV.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * Fills one row. The type picks the title, badge and clickability, then the relative time,
     * badge and a click listener are applied. The listener captures this notification, so a
     * recycled holder gets a new listener on each bind.
     */
    private void setupPost(NotificationHolder holder, final Notification notification, final int position, final String channelID) {

        String title = "";
        // Default badge. The paid-failed and deleted types and unknown types keep it, because they
        // set no other drawable.
        Drawable drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge);

        // Each named type sets clickability explicitly, since a recycled holder would otherwise
        // keep the previous row's setting. For example, "subCancelledOthers" gives the
        // cancelled-others title, a yellow badge and a clickable row.
        switch (notification.getType()) {
            case "createdJCPBundle":
                title = mContext.getString(R.string.notification_created);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
                break;

            case "paidJCPBundle": {
                title = mContext.getString(R.string.notification_paid);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
            }
            break;

            case "paidFailedJCPBundle": {
                title = mContext.getString(R.string.notification_paid_failed);
                holder.setNotificationClickable(true);
            }
            break;

            case "subCancelledJCPBundle": {
                title = mContext.getString(R.string.notification_sub_cancelled);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_yellow);
                holder.setNotificationClickable(true);
            }
            break;

            case "subResumedJCPBundle": {
                title = mContext.getString(R.string.notification_sub_resumed);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
            }
            break;

            case "subDeletedJCPBundle": {
                title = mContext.getString(R.string.notification_sub_deleted);
                holder.setNotificationClickable(true);
            }
            break;

            case "createdOthers": {
                title = mContext.getString(R.string.notification_created_others);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
            }
            break;

            case "paidOthers": {
                title = mContext.getString(R.string.notification_paid_others);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
            }
            break;

            case "paidFailedOthers": {
                title = mContext.getString(R.string.notification_paid_failed_others);
                holder.setNotificationClickable(true);
            }
            break;

            case "subCancelledOthers": {
                title = mContext.getString(R.string.notification_sub_cancelled_others);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_yellow);
                holder.setNotificationClickable(true);
            }
            break;

            case "subResumedOthers": {
                title = mContext.getString(R.string.notification_sub_resumed_others);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
            }
            break;

            case "subDeletedOthers": {
                title = mContext.getString(R.string.notification_sub_deleted_others);
                holder.setNotificationClickable(true);
            }
            break;

            case "paymentUpdated": {
                title = mContext.getString(R.string.notification_payment_updated);
                drawableResource = ContextCompat.getDrawable(mContext, R.drawable.notification_badge_green);
                holder.setNotificationClickable(false);
            }
            break;

            // An unknown type is only logged; the row then shows an empty title and the default
            // badge.
            default:
                Log.e(TAG, "Invalid notification type");
            break;
        }

        holder.setNotificationTitle(title);
        // Timestamp is in milliseconds. It is shown relative to now, so one taken five minutes
        // ago reads like "5 minutes ago".
        holder.setNotificationTime(DateUtils.getRelativeTimeSpanString(notification.getTimestamp()).toString());
        holder.setNotificationBadgeBackground(drawableResource);

        String postKey = "";
        // The instanceof check also guards the cast below, since the field is declared with the
        // base adapter type.
        if(mAdapter instanceof FirebaseRecyclerAdapter) {
            postKey = ((FirebaseRecyclerAdapter<Notification, NotificationHolder>)mAdapter).getRef(position).getKey();
        }

        // The click action switches on the notification captured at bind time, not on whatever the
        // holder shows later.
        holder.setNotificationClickListener(new NotificationHolder.NotificationClickListener() {
            @Override
            public void viewSelectedNotification() {

                switch (notification.getType()) {

                    // Only the clickable types have a case, and each posts a ViewpagerPos with its
                    // own number. The JCP and Others variants share 25 and 26 but post different
                    // numbers for the deleted types.
                    case "paidFailedJCPBundle":
                        EventBus.getDefault().post(new ViewpagerPos(25));
                        break;

                    case "subCancelledJCPBundle":
                        EventBus.getDefault().post(new ViewpagerPos(26));
                        break;

                    case "subDeletedJCPBundle":
                        EventBus.getDefault().post(new ViewpagerPos(27));
                        break;

                    case "paidFailedOthers":
                        EventBus.getDefault().post(new ViewpagerPos(25));
                        break;

                    case "subCancelledOthers":
                        EventBus.getDefault().post(new ViewpagerPos(26));
                        break;

                    case "subDeletedOthers":
                        EventBus.getDefault().post(new ViewpagerPos(34));
                        break;

                    // Non-clickable types land here, which only matters if such a row were still
                    // tapped.
                    default:
                        Log.e(TAG, "Invalid notification type");
                        break;
                }
            }
        });
    }
}
