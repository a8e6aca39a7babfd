// Stand-in for the FinestWebView library: opens a URL in an in-app web view screen.
package com.trandll.finestwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FinestWebView {
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public void show(String url) {
            Intent intent = new Intent(context, FinestWebViewActivity.class).putExtra(FinestWebViewActivity.EXTRA_URL, url);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
