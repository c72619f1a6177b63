package com.zaltevel.platform.common;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

final class ProgressChromeClient extends WebChromeClient {
    private ProgressBar progressBar;

    ProgressChromeClient(ProgressBar progressbar) {
        progressBar = progressbar;
    }

    @Override
    public final void onProgressChanged(WebView webview, int i) {
        if (i == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            if (8 == progressBar.getVisibility()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(5);
            } else {
                progressBar.setProgress(i);
            }
        }
        super.onProgressChanged(webview, i);
    }
}
