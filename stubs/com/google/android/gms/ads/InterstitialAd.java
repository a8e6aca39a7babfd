// Stand-in for Google Mobile Ads' legacy InterstitialAd: loads at once when a network is up, shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    /** The network error code of the legacy API. */
    private static final int ERROR_CODE_NETWORK_ERROR = 2;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The id is ignored here, whereas the real class throws from loadAd if no id has been set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest request) {
        // The listener is read when the task runs: callers attach it after loadAd.
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                if (adListener != null) adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
                return;
            }
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /**
     * Shows no ad; opened and closed are called back one straight after the other.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        handler.post(() -> {
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
