/*
 * Base fragment holding the WebView that subclasses set up; reload does nothing unless a subclass
 * overrides it.
 */
package com.zaltevel.platform.fragment;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

public class BaseWebFragment extends Fragment {
    protected WebView webView;

    public final WebView getWebView() {
        return webView;
    }

    public void reload() {
    }
}
