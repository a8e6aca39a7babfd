/*
 * Holds a notification row with a badge, a title, a timestamp and a go-to icon. Taps go to a
 * NotificationClickListener set through setNotificationClickListener. setNotificationClickable
 * ties the row's clickability to the go-to icon, so the icon is visible exactly when the row takes
 * taps.
 */
package com.melsatra.jcp.Adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.jcp.R;

public class NotificationHolder extends RecyclerView.ViewHolder {

    private final View mView;
    private ImageView notificationBadge;
    private TextView notificationTitle;
    private TextView notificationTime;
    private ImageView notificationGoTo;
    private NotificationClickListener mListener;

    public NotificationHolder(View itemView){
        super(itemView);
        mView = itemView;
        notificationBadge = mView.findViewById(R.id.notification_badge);
        notificationTitle = mView.findViewById(R.id.notification_title);
        notificationTime = mView.findViewById(R.id.notification_timestamp);
        notificationGoTo = mView.findViewById(R.id.notification_go_to);
        // Setting a click listener also makes the view clickable. So a row takes taps until
        // setNotificationClickable(false) is called.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.viewSelectedNotification();
            }
        });
    }

    public void setNotificationBadgeBackground(Drawable drawable){
        notificationBadge.setBackground(drawable);
    }

    public void setNotificationTitle(String title){
        notificationTitle.setText(title);
    }

    /**
     * The time string is shown as given. Any formatting is up to the caller.
     */
    public void setNotificationTime(String time){
        notificationTime.setText(time);
    }

    /**
     * Hiding uses INVISIBLE, so the icon's space is kept and the row's layout does not shift
     * between clickable and plain rows.
     */
    public void setNotificationClickable(boolean setClickable){
        mView.setClickable(setClickable);
        if (!setClickable){
            notificationGoTo.setVisibility(View.INVISIBLE);
        }else {
            notificationGoTo.setVisibility(View.VISIBLE);
        }
    }

    public interface NotificationClickListener{
        void viewSelectedNotification();
    }

    public void setNotificationClickListener(NotificationClickListener listener) {
        mListener = listener;
    }
}
