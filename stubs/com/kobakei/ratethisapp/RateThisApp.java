// Stand-in for the RateThisApp library: asks for a rating after enough days or launches.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateThisApp {
    private static final String KEY_SINCE = "since";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_OPT_OUT = "opt_out";
    private static Config config;

    public static class Config {
        private final int days;
        private final int launches;
        private int title, message, yesButton, noButton, cancelButton;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            days = criteriaInstallDays;
            launches = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            title = stringId;
        }

        public void setMessage(int stringId) {
            message = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButton = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButton = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButton = stringId;
        }
    }

    public static void init(Config c) {
        config = c;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("rate_this_app", Context.MODE_PRIVATE);
    }

    /** Counts a launch; the first one also stores the date. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit().putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1);
        if (!prefs.contains(KEY_SINCE)) editor.putLong(KEY_SINCE, System.currentTimeMillis());
        editor.apply();
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        SharedPreferences prefs = prefs(context);
        // Without init no dialog is ever shown here; the library falls back to a default config of
        // days and launches.
        if (config == null || prefs.getBoolean(KEY_OPT_OUT, false)) return false;
        long since = prefs.getLong(KEY_SINCE, System.currentTimeMillis());
        boolean due = prefs.getInt(KEY_LAUNCHES, 0) >= config.launches
                || System.currentTimeMillis() - since >= config.days * 24L * 60 * 60 * 1000;
        if (!due) return false;
        new AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.yesButton, (d, w) -> {
                    prefs.edit().putBoolean(KEY_OPT_OUT, true).apply();
                    Uri page = Uri.parse("market://details?id=" + context.getPackageName());
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, page));
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(config.noButton, (d, w) -> prefs.edit().putBoolean(KEY_OPT_OUT, true).apply())
                .setNeutralButton(config.cancelButton, (d, w) -> later(prefs))
                .setOnCancelListener(d -> later(prefs))
                .show();
        return true;
    }

    /** Asks again after as many days or launches as at first. */
    private static void later(SharedPreferences prefs) {
        prefs.edit().putInt(KEY_LAUNCHES, 0).putLong(KEY_SINCE, System.currentTimeMillis()).apply();
    }
}
