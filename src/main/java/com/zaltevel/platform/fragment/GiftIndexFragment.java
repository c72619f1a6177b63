/*
 * Shows a web page of gifts for the current app in a WebView. onCreateView inflates the shared
 * float layout, finds the WebView and its progress bar through HTPResources, and loads a page
 * built from a fixed base path plus PlatformState's appId. reload fetches the same address again,
 * so onCreateView must have run first to set webView.
 */
package com.zaltevel.platform.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.LoginActionListener;

@SuppressLint({"ValidFragment"})
public final class GiftIndexFragment extends BaseWebFragment {
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                HTPResources.getLayoutId(PlatformState.getInstance().appContext, "htp_fragment_float"),
                container,
                false);

        this.webView = (WebView) view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "htp_float_webview"));
        ProgressBar progressBar = (ProgressBar) view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "htp_webview_progressbar"));

        // The web client gets the base path without the appId, while the first load uses the full
        // path. When the listener's onFinished fires, it finishes the host activity and ends the
        // process.
        HTPResources.initWebView(this.webView, progressBar,
                "https://m.gamesite.example/app/mgift/index/" + PlatformState.getInstance().appId,
                HTPResources.createWebClient(PlatformState.getInstance().appContext,
                        "https://m.gamesite.example/app/mgift/index/",
                        new LoginActionListener() {
                            @Override
                            public final void onFinished() {
                                ((Activity) PlatformState.getInstance().appContext).finish();
                                System.exit(0);
                            }
                        }));
        return view;
    }

    public final void reload() {
        webView.loadUrl("https://m.gamesite.example/app/mgift/index/" + PlatformState.getInstance().appId);
    }
}
