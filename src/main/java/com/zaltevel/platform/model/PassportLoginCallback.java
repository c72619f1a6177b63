/*
 * Handles the passport login reply started by Promotion.login. On success it copies the cookies
 * held by a PersistentCookieStore for the given context into the current user. Success, failed
 * reply or error, it then calls onFinished on the listener when one was given.
 */
package com.zaltevel.platform.model;

import android.content.Context;

import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.listener.LoginActionListener;
import com.loopj.android.http.PersistentCookieStore;

final class PassportLoginCallback extends HttpResultListener {
	
	private Context context;
	private LoginActionListener listener;
	
	PassportLoginCallback(Context context, LoginActionListener listener){
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public final void onSuccess(HttpEntity httpEntity) {
		Logger.logError("http://account.portal.example/login/submit," + httpEntity.code + "," + httpEntity.success);
		if(httpEntity.success){
			// 登录成功
			PersistentCookieStore cookieStore = new PersistentCookieStore(context);
			// Reads whatever the persistent store holds for this context. PlatformState's user
			// must be non-null here, or this throws.
			PlatformState.getInstance().user.setCookies(cookieStore.getCookies());
		}
		
		if(listener != null){
			listener.onFinished();
		}
	}
	
	@Override
	public final void onError(HTPError error) {
		if(listener != null){
			listener.onFinished();
		}
	}
}
