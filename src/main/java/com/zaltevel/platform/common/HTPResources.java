/*
 * Resolves resources by name and type against the running application's package. For platform web
 * pages, the caller builds a client with createWebClient and passes it to initWebView, which
 * copies the logged-in user's passport cookies into the shared CookieManager before loading.
 */
package com.zaltevel.platform.common;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zaltevel.platform.listener.LoginActionListener;
import com.zaltevel.platform.model.HTPUser;

import cz.msebera.android.httpclient.cookie.Cookie;

/**
 * Resource ids looked up by name in the application's package, and the platform's web view set-up.
 */
public final class HTPResources {

	private static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has that name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static String getString(Context context, String name) {
		// Unlike the id getters, an unknown name here throws, because getString is then asked for
		// id 0.
		return context.getResources().getString(getIdentifier(context, name, "string"));
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	/** 图片资源id */
	public static int getResId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getStyle(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static WebViewClient createWebClient(Context context, String homeUrl, LoginActionListener listener) {
		return new GameWebViewClient(context, homeUrl, listener);
	}

	/**
	 * Enables JavaScript, sets the client and a progress client on the bar, hands the logged-in
	 * user's passport cookies to the web view, then loads the url.
	 */
	public static void initWebView(WebView webView, ProgressBar progressBar, String url, WebViewClient client) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new ProgressChromeClient(progressBar));
		HTPUser user = PlatformState.getInstance().user;
		// With no user, or with a user whose cookies were never set, the page loads without
		// cookies.
		if (user != null && user.getCookies() != null) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			for (Cookie cookie : user.getCookies()) {
				// Each cookie is set as name=value against the page url, so its own domain, path
				// and expiry are not carried over.
				cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
			}
		}
		// Loading comes last, so the cookies are in place for the first request.
		webView.loadUrl(url);
	}
}
