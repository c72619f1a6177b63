/*
 * Wraps a login result before passing it to the listener stored in PlatformState. Success first
 * shows the notice, then the float panel, then forwards the user; failures go straight through.
 */
package com.zaltevel.platform.listener;

import android.app.Activity;

import com.zaltevel.platform.api.HTPlatform;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.model.NoticeManager;

public class HTPBaseLoginListener {
	protected NoticeManager notice = null;
	
	public HTPBaseLoginListener(){
		this.notice = new NoticeManager();
	}
	
	public void onLoginCompleted(HTPUser user) {
		notice.finishOnClose = false;
		notice.loadNotice();
		// loadNotice has only started its request, so the popup opens on the loading flag and its
		// content arrives later. A null listener means closing it reports nothing, and
		// finishOnClose false keeps the activity open.
		notice.showNotice((Activity)PlatformState.getInstance().mContext, null);
		
		// 显示浮动面板
		HTPlatform.getInstance().showFloatPanel();
		
		// 登录成功
		PlatformState.getInstance().loginListener.onLoginCompleted(user);
	}
	
	
	public void onLoginFailed(HTPError error) {
		PlatformState.getInstance().loginListener.onLoginFailed(error);
	}
	
}
