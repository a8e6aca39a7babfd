/*
 * Builds the profile page from the sign-in state as it is when the view is created. A signed-in
 * user fills the photo, name and e-mail fields, while anyone else only gets the button text
 * changed. Nothing here redraws the page if the sign-in state changes later.
 */
package com.melsatra.jcp.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseUser;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.GlideUtil;
import com.melsatra.jcp.Models.ViewpagerPos;
import com.melsatra.jcp.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user's photo, name and e-mail with a sign-out button. Signed out, the button
 * reads "login"; both post ViewpagerPos(14), on which MenuFragment signs out or opens the login.
 */
public class UserProfileFragment extends Fragment {

    public static UserProfileFragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ImageView photo = view.findViewById(R.id.user_profile_photo);
        TextView name = view.findViewById(R.id.user_profile_name);
        TextView email = view.findViewById(R.id.user_profile_email);
        Button button = view.findViewById(R.id.user_profile_button);

        FirebaseUser user = FirebaseUtil.getCurrentUser();
        if (user != null) {
            // Without a photo address, the layout's own image stays.
            if (user.getPhotoUrl() != null) {
                GlideUtil.loadImage(user.getPhotoUrl().toString(), photo);
            }
            name.setText(user.getDisplayName());
            email.setText(user.getEmail());
            button.setText(R.string.user_profile_sign_out);
        } else {
            // Signed out, the name and e-mail views keep whatever the layout gives them.
            button.setText(R.string.login_title);
        }
        // The click carries no state of its own, so both button texts send the identical event.
        button.setOnClickListener(v -> EventBus.getDefault().post(new ViewpagerPos(14)));
        return view;
    }
}
