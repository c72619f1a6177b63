/*
 * Shows a fixed portal page in the web view of the shared float layout and reloads it on demand.
 * onCreateView inflates the layout through the application context held by PlatformState, binds
 * the inherited webView field and a progress bar, and hands the same URL to both initWebView and
 * the web client. The client gets exit callbacks that finish activities and end the process.
 * reload reuses the webView bound in onCreateView, so it must not run before the view exists.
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

@SuppressLint("ValidFragment")
public final class SafetyCenterFragment extends BaseWebFragment {
	
	private static final String SAFETY_HOME_URL = "http://security.portal.example/appuser/index/161222";
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局文件
        View view = inflater.inflate(
        		HTPResources.getLayoutId(PlatformState.getInstance().appContext, "htp_fragment_float"),
        		container, 
        		false);
        webView = (WebView)view.findViewById(HTPResources.getId(PlatformState.getInstance().appContext, "htp_float_webview"));
        ProgressBar progressBar = (ProgressBar)view.findViewById(HTPResources.getId(PlatformState.getInstance().appContext, "htp_webview_progressbar"));
        // Both exit callbacks cast the PlatformState contexts to Activity, which throws
        // ClassCastException if either is not one. System.exit(0) ends the whole process, not just
        // this screen, so nothing queued after the finish calls runs.
        HTPResources.initWebView(webView, progressBar, SAFETY_HOME_URL, HTPResources.createWebClient(PlatformState.getInstance().appContext, SAFETY_HOME_URL, new LoginActionListener() {
			@Override
			public void onExitCurrent() {
				((Activity)PlatformState.getInstance().appContext).finish();
				System.exit(0);
			}
			
			@Override
			public void onExitAll() {
				((Activity)PlatformState.getInstance().appContext).finish();
				((Activity)PlatformState.getInstance().mContext).finish();
				System.exit(0);
			}
		}));
        
        return view;
    }
	
	@Override
	public final void reload() {
		// Loads the same fixed URL as onCreateView; webView is null until onCreateView has run.
		webView.loadUrl(SAFETY_HOME_URL);
	}
	
}
