/*
 * Fetches an HTML notice from the portal and shows it in a centred popup over a dimmed activity.
 * loadNotice sets loading and starts an asynchronous request. showNotice may be called before the
 * reply arrives: it opens the popup whenever loading is set or HTML exists. The request callback
 * then writes the HTML into noticeWebView once the popup has created it. noticeHtml and
 * noticeWebView are shared by the callback and the popup. finishOnClose decides whether closing
 * the popup, or having nothing to show, finishes the activity given to showNotice.
 */
package com.zaltevel.platform.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.zaltevel.platform.common.CommonUtil;
import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.request.DataRequest;

public final class NoticeManager {

	// 通用公告页面
	public PopupWindow noticePopup;
	public WebView noticeWebView;
	/**
	 * Only loadNotice sets this; showNotice treats it as a reason to open the popup even while
	 * noticeHtml is still null.
	 */
	private boolean loading = false; 
	public boolean finishOnClose = true;
	
	// 公告内容
	public String noticeHtml = null;
	
	/**
	 * 加载登录通用公告
	 */
	public final void loadNotice() {
		// Set before the request starts, so a showNotice call right after already sees a pending
		// notice.
		this.loading = true;
		
		String appId = PlatformState.getInstance().appId;
		String userId = null;
		if(PlatformState.getInstance().user != null){
			userId = PlatformState.getInstance().user.getUserId();
		}
		// With no user the URL ends in a slash; appId "12" gives ".../get/12/".
		if(userId == null){
			userId = "";
		}
		String noticeUrl = "http://mobile.portal.example/app/news/gonggao/get/" + appId + "/" + userId;
		
		// 获取平台公告
		DataRequest request = new DataRequest();
		request.request(noticeUrl, null, new HttpResultListener(){
			@Override
			public final void onSuccess(HttpEntity httpEntity) {
				// Only a successful reply with code "0" and non-null data touches noticeHtml. Any
				// other reply keeps the earlier value.
				if(httpEntity.success){
					Logger.logInfo("获取公告成功");
					if(httpEntity.code != null && httpEntity.code.equals("0")){
						if(httpEntity.data != null){
							// A missing or non-string "html" key throws here, leaving noticeHtml
							// null.
							try{
								noticeHtml = httpEntity.data.getString("html");
							}catch(Exception e){
								Logger.logError("data error");
								noticeHtml = null;
							}
							
							// noticeWebView exists only once showNotice has built the popup.
							// Otherwise the HTML waits in noticeHtml for the next showNotice.
							if(noticeWebView != null && !CommonUtil.isEmpty(noticeHtml)){
								noticeWebView.loadDataWithBaseURL(null, noticeHtml, "text/html", "UTF-8", null);
							}
						}
					}
				}else{
					Logger.logError("获取公告失败，error=" + httpEntity.message);
				}
			}
			
			@Override
			public final void onError(HTPError error) {
				Logger.logError("获取公告失败，error=" +error.message);
			}
		});
	}
	
	
	/**
	 * 显示公告
	 * @param context
	 */
	public final void showNotice(final Activity context, final HTPLoginListener loginListener) {
		// 存在显示中的弹窗，先关闭
		if(this.noticePopup!=null && this.noticePopup.isShowing()){
			// Dismissing runs the old popup's dismiss listener, which restores the window alpha
			// before a new popup dims it again.
			this.noticePopup.dismiss();
			this.noticePopup = null;
		}
		
		if(this.loading || this.noticeHtml!=null){
			// 关闭公告
			final View.OnClickListener closeOnClickListener = new View.OnClickListener() {
				// The listener is held here, and the user is read only at click time, so it gets
				// whatever user is current when the notice closes.
				private HTPLoginListener closeListener = loginListener;
				@Override
				public final void onClick(View v) {
					// 关闭公告，执行完毕后完成登录
					noticePopup.dismiss();
					
					if(closeListener != null){
						closeListener.onLoginCompleted(PlatformState.getInstance().user);
					}
					
					if(finishOnClose){
						context.finish();
					}
				}
			};
			
			// This is the activity window's own attribute object. It is dimmed to 0.5 and applied
			// after showing, and the dismiss listener sets it back to 1.
			final WindowManager.LayoutParams layoutParams = context.getWindow().getAttributes();
			layoutParams.alpha = 0.5f;
			
			// 加载公告布局
			View layout = LayoutInflater.from(context).inflate(HTPResources.getLayoutId(context, "htp_login_notice_view"), null);
			
			// 获取显示区域大小
			int bodyWidth = 0;
			int bodyHeight = 0;
			Configuration config = context.getResources().getConfiguration(); 
			WindowManager wm = context.getWindowManager();
			// Portrait uses 90% width and 60% height, landscape 80% of each. A 1080x1920 portrait
			// screen gives 972x1152; a 1920x1080 landscape screen gives 1536x864.
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				bodyWidth = (int)(wm.getDefaultDisplay().getWidth() * 0.9);
				bodyHeight = (int)(wm.getDefaultDisplay().getHeight() * 0.6);
			} else {
				bodyWidth = (int)(wm.getDefaultDisplay().getWidth() * 0.8);
				bodyHeight = (int)(wm.getDefaultDisplay().getHeight() * 0.8);
			}
			
			layout.setMinimumWidth(bodyWidth);
			layout.setMinimumHeight(bodyHeight);
			
			// 设置关闭按钮
			Button btnClose = (Button) layout.findViewById(HTPResources.getId(context, "btn_close"));
			btnClose.setOnClickListener(closeOnClickListener);
			
			// 动态调整
			noticeWebView = (WebView) layout.findViewById(HTPResources.getId(context, "notice_webview"));
			// Sizes the web view to fit inside the popup body: 57dp less height for border and
			// button, 4dp less width for border. At density 2.0 that gives 1152 - 114 = 1038 px
			// high.
			LinearLayout.LayoutParams webViewParams = (LinearLayout.LayoutParams) noticeWebView.getLayoutParams();
			// 考虑到边框和按钮高度
			webViewParams.height = bodyHeight - dpToPx(context,57);
			// 考虑到边框宽度
			webViewParams.width = bodyWidth - dpToPx(context,4);
			noticeWebView.setLayoutParams(webViewParams);
			// 设置utf8
			WebSettings settings = noticeWebView.getSettings();
			settings.setDefaultTextEncodingName("utf-8");
			// 加载公告内容
			noticeWebView.loadDataWithBaseURL(null, noticeHtml, "text/html", "UTF-8", null);
			
			// 弹窗显示
			noticePopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
			
			// Focusable lets the popup take key input such as Back, which dismisses it.
			noticePopup.setFocusable(true);
			noticePopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
			noticePopup.setOnDismissListener(new OnDismissListener(){
				@Override
				public final void onDismiss() {
					layoutParams.alpha = 1f;
					context.getWindow().setAttributes(layoutParams);
				}
			});
			context.getWindow().setAttributes(layoutParams);
			noticePopup.setAnimationStyle(HTPResources.getStyle(context, "PopupAnimation"));
			// The animation style is set after showing, so update() is needed to apply it to the
			// popup already on screen.
			noticePopup.update();
		}else{
			// 没成功获取到公告内容,直接关闭当前activity
			if(finishOnClose){
				// Neither pending nor loaded content, so no popup. The activity is closed only
				// when finishOnClose allows it.
				context.finish();
			}
		}
	}
	
	
	/**
	 * Rounds dp times density to the nearest pixel: 57dp at density 1.5 is 85.5 + 0.5 = 86.
	 */
	private static int dpToPx(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
