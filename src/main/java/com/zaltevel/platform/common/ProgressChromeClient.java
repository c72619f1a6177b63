/*
 * Mirrors WebView page-load progress in a ProgressBar and hides the bar once loading reaches 100.
 */
package com.zaltevel.platform.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class ProgressChromeClient extends WebChromeClient {
    private ProgressBar progressBar;

    ProgressChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            // A hidden bar reappears at 5 instead of the reported value, so a first callback of 30
            // shows 5, and later callbacks track newProgress.
            if (View.GONE == progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(5);
            } else {
                progressBar.setProgress(newProgress);
            }
        }
        super.onProgressChanged(view, newProgress);
    }
}
