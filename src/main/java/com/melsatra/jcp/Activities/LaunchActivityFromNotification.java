/*
 * Overrides only the final step of the inherited splash routing, so the home screen starts with
 * LAUNCH_NOTIFICATION true and FROM_NOTIFICATION false.
 */
package com.melsatra.jcp.Activities;

import android.content.Intent;

import com.melsatra.jcp.R;

public class LaunchActivityFromNotification extends LaunchActivity {

    @Override
    public void navigateHome() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("FROM_NOTIFICATION", false);
        intent.putExtra("LAUNCH_NOTIFICATION", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }
}
