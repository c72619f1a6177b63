/*
 * Full-screen page viewer that loads the URL passed in the launching intent, follows every link
 * inside the same web view, and shows either the intent's title or the page's own title. Its back
 * button walks the web history before finishing. An intent without a usable URL ends the activity
 * at once.
 */
package com.zaltevel.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.Logger;

public class HTPWebViewActivity extends HTPBaseActivity {

	protected WebView webView;
	private String url;
	
	TextView titleView;
	private Button backButton;
	
	String title = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(HTPResources.getLayoutId(this, "htp_activity_webview"));
		
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		if (url == null || url.length() <= 0 || !(URLUtil.isHttpUrl(url) || URLUtil.isAssetUrl(url))) {
			Logger.logError("url为空或者无效");
			finish();
			return;
		}
		
		try {
			// The title extra is optional; leaving it null lets onReceivedTitle fall back to the
			// page's own title.
			title = intent.getStringExtra("title");
			
		} catch (Exception e) {
		}
		
		Logger.logError("topTitle:" + title);
		
		titleView = (TextView) findViewById(HTPResources.getId(this, "title"));
		
		backButton = (Button) findViewById(HTPResources.getId(this, "htp_back"));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// webView is assigned below this listener, but clicks can only arrive after
				// onCreate returns, by which time it is set.
				if (webView.canGoBack()) {
					webView.goBack();

				} else {
					finish();
				}
			}
		});
		
		webView = (WebView) findViewById(HTPResources.getId(this, "htp_webview"));
		webView.loadUrl(url);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		 webView.setWebViewClient(new WebViewClient() {  
		        @Override  
		        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		            // Every navigation is loaded in this web view rather than handed to another
		            // app.
		            webView.loadUrl(url);  
		            return true;  
		        }  
		    }); 
		
		 webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress){
                super.onProgressChanged(view, progress);

            }
 			
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				// a title passed in the intent takes precedence over the page title
				String shownTitle = title;
				if (shownTitle == null) {
					shownTitle = pageTitle;
				}
				Logger.logError("title:" + shownTitle);
				titleView.setText(shownTitle);
			}
        });
		
		 // consumes back key presses on the web view
		 webView.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Returning true for the back key-down while the web view has focus keeps the
				 // activity's default back handling from seeing it, so the on-screen back button
				 // is the way to step back or leave.
				 if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) ) {
					 return true;
				 }
				return false;
			}
			 
		 });
	}
}
