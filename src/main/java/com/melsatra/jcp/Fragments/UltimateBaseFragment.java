/*
 * Serves as the base for screens that cover their content with overlays, depending on connectivity
 * and on whether this user's session is the one marked online. While resumed, it listens to the
 * Firebase connection reference for isOnline and to EventBus Boolean events for
 * isCurrentUserOnline. Each change runs validateAccess, which shows the offline overlay, the
 * blocked overlay with a message, or neither. Subclasses must pass a view holding the overlay ids
 * to setupViews before the first resume, since validateAccess touches those views.
 */
package com.melsatra.jcp.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.melsatra.jcp.Activities.MainActivity;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.StatusUtil;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UltimateBaseFragment extends Fragment {

    //Layout
    public RelativeLayout offlineBlackView;
    public RelativeLayout blackView;

    public TextView errorTV;

    public Button errorButton;

    //Data
    public StatusUtil.SUB_STATUS subStatus;
    public StatusUtil.SUB_STATUS subStatusOther;

    //This online boolean to identify if the app has access to internet or not
    public boolean isOnline;

    /**
     * Copied from MainActivity in setupViews, onResume and the EventBus handler; this class never
     * computes it itself.
     */
    public boolean isCurrentUserOnline;

    /**
     * Fetched once when the fragment is constructed; the listener is added to it in onResume and
     * removed in onPause.
     */
    public final DatabaseReference onlineRef = FirebaseUtil.getConnectionRef();
    /**
     * A new listener is created on every resume, and onPause removes that same instance, so both
     * steps must stay paired.
     */
    public ValueEventListener onlineEventListener;

    public Context mContext;

    //Lifecycle methods ============================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ultimate_base, container, false);

        setupViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("ULTIMATE", "Resume");

        //Update user online status
        isCurrentUserOnline = MainActivity.isCurrentUserOnline();

        //Update firebase for status
        onlineEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Boolean value = snapshot.getValue(Boolean.class);

                //Update user online status
                isOnline = value;
                validateAccess();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

                // A cancelled listen counts as offline, so the offline overlay appears.
                isOnline = false;
                validateAccess();
            }
        };

        onlineRef.addValueEventListener(onlineEventListener);

        //Receive status
        subStatus = MainActivity.getSubscriptionStatus();
        subStatusOther = MainActivity.getSubscriptionStatusOther();

        //Register Eventbus
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);

        Log.e("ULTIMATE", "Pause");

        // Removing the listener here stops Firebase callbacks from updating the overlays while the
        // fragment is paused.
        onlineRef.removeEventListener(onlineEventListener);

        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //Update context
        this.mContext = context;
    }

    //Layout methods ===============================================================================
    public void setupViews(View view) {
        // Reads both statuses so the fields hold values before the first resume; the four ids
        // below must exist in the passed view.
        subStatus = MainActivity.getSubscriptionStatus();
        isCurrentUserOnline = MainActivity.isCurrentUserOnline();

        offlineBlackView = view.findViewById(R.id.offline_black_view);
        blackView = view.findViewById(R.id.black_view);
        errorTV = view.findViewById(R.id.errorTV);
        errorButton = view.findViewById(R.id.errorButton);

        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry button hands control to BasicUtil.takeOverOnline.
                BasicUtil.takeOverOnline(mContext);
            }
        });
    }

    //Util methods =================================================================================

    public void validateAccess() {

        //This method will show ultimate interface base on multiple of cases
        if (!BasicUtil.getOnlineStatus(mContext)) {
            // Device connectivity is checked first, and a signed-out user on a connected device
            // sees no overlay. For a signed-in user: isOnline true with the session online shows
            // the content, isOnline true with the session not online shows the blocked overlay
            // with the other-online title, and isOnline false shows the offline overlay whatever
            // the session state.
            showOffline();

            return;
        }

        if (FirebaseUtil.getCurrentUser() == null) {
            //Enable JCP ultimate
            enableUltimateJCP();

            return;
        }

        if (isOnline && isCurrentUserOnline) {
            //Enable ultimate JCP

            enableUltimateJCP();

        } else if (!isOnline && isCurrentUserOnline) {
            //Offline application mode
            showOffline();
        } else if (isOnline && !isCurrentUserOnline) {
            //Other online mode
            disableUltimateJCP(mContext.getString(R.string.other_online_title));
        } else if (!isOnline && !isCurrentUserOnline) {
            //Offline application mode
            showOffline();
        }
    }

    /**
     * Hides both overlays.
     */
    private void enableUltimateJCP() {
        offlineBlackView.setVisibility(View.GONE);
        blackView.setVisibility(View.GONE);
    }

    private void disableUltimateJCP(String error) {
        offlineBlackView.setVisibility(View.GONE);
        // Each of the three overlay methods sets both views, so at most one overlay is visible at
        // a time.
        blackView.setVisibility(View.VISIBLE);

        errorTV.setText(error);
    }

    private void showOffline() {
        blackView.setVisibility(View.GONE);
        offlineBlackView.setVisibility(View.VISIBLE);
    }


    //EventBus methods =============================================================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentUserOnlineEvent(Boolean bool) {

        // The Boolean payload is ignored and the value is read again from MainActivity, so any
        // Boolean posted on the default bus triggers this.
        isCurrentUserOnline = MainActivity.isCurrentUserOnline();
        validateAccess();

    }
}
