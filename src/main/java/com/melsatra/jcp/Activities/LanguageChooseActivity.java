/*
 * Lets the user pick English or Chinese, applies the choice through LocaleHelper, stores
 * "chooselanguage" as false, and moves on. navigation reads "login_skip", defaulting to true: when
 * it is true, a signed-in user goes home and anyone else goes to login; when it is false, the user
 * goes home directly. Each route finishes this activity, so Back does not return here.
 * attachBaseContext wraps the context with LocaleHelper so the saved locale applies to this
 * screen.
 */
package com.melsatra.jcp.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.melsatra.jcp.Helpers.BasicUtil;
import com.melsatra.jcp.Helpers.FirebaseUtil;
import com.melsatra.jcp.Helpers.LocaleHelper;
import com.melsatra.jcp.R;

public class LanguageChooseActivity extends AppCompatActivity {
    private final String TAG = "LanguageChooseActivity";
    private Button enCV;
    private Button zhCV;
    private InterstitialAd mInterstitialAd;
    SharedPreferences prefs = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_language_choose);

        enCV = findViewById(R.id.englishCV);
        zhCV = findViewById(R.id.chineseCV);

        // This preferences file is read from "com.melsatra.jcp" in private mode and is separate
        // from the BasicUtil preferences read in navigation.
        prefs = getSharedPreferences("com.melsatra.jcp", MODE_PRIVATE);

        //English layout tap
        enCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(LanguageChooseActivity.this, "en");
                // commit writes synchronously, so the flag is stored before navigation starts the
                // next activity.
                prefs.edit().putBoolean("chooselanguage", false).commit();
                navigation();
            }
        });

        //Chinese layout tap
        zhCV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocaleHelper.setLocale(LanguageChooseActivity.this, "zh");
                prefs.edit().putBoolean("chooselanguage", false).commit();
                navigation();
            }
        });
    }

    private void navigation() {
        // A missing "login_skip" key counts as true, so by default the signed-in check decides the
        // route.
        if(BasicUtil.getSharedPreferences(this).getBoolean("login_skip", true)){
            if (FirebaseUtil.getCurrentUser() != null) {
                navigateHome();
            } else {
                navigateLogin();
            }
        }else{
            navigateHome();
        }
    }

    private void navigateHome() {
        Intent gotoHome = new Intent(this, MainActivity.class);
        startActivity(gotoHome);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }

    private void navigateLogin() {
        Intent gotoLogin = new Intent(this, LoginActivity.class);
        startActivity(gotoLogin);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so resources loaded by this activity use the context LocaleHelper
        // returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }


}
