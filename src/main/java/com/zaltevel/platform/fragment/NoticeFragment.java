/*
 * Shows the announcement page for the current app and user in a WebView, with the same layout and
 * web client setup as the gift page. onCreateView builds pageUrl once from appId and the logged-in
 * user's id, stores it and loads it. reload loads that stored address again, so a change of user
 * takes effect only when the view is created again.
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
public final class NoticeFragment extends BaseWebFragment {

    private String pageUrl = "";

    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                HTPResources.getLayoutId(PlatformState.getInstance().appContext, "htp_fragment_float"),
                container,
                false);

        this.webView = (WebView) view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "htp_float_webview"));
        ProgressBar progressBar = (ProgressBar) view.findViewById(
                HTPResources.getId(PlatformState.getInstance().appContext, "htp_webview_progressbar"));

        String appId = PlatformState.getInstance().appId;
        // With no user, the user segment is empty. For example, appId 12 with no user gives a path
        // ending in "/12/", followed by the "?type=web" query.
        String userId = null;
        if (PlatformState.getInstance().user != null) {
            userId = PlatformState.getInstance().user.getUserId();
        }
        pageUrl = "https://m.gamesite.example/app/news/gonggao/get//"
                + appId
                + "/"
                + (userId == null ? "" : userId)
                + "?type=web";
        // The web client gets the base path without appId or user. Its listener finishes the host
        // activity and ends the process when onFinished fires.
        HTPResources.initWebView(this.webView, progressBar, pageUrl,
                HTPResources.createWebClient(PlatformState.getInstance().appContext,
                        "https://m.gamesite.example/app/news/gonggao/get/",
                        new LoginActionListener() {
                            @Override
                            public final void onFinished() {
                                ((Activity) PlatformState.getInstance().appContext).finish();
                                System.exit(0);
                            }
                        }
                )
        );
        return view;
    }

    public final void reload() {
        webView.loadUrl(pageUrl);
    }
}
