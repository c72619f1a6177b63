/*
 * Game-facing entry point: it writes the game's configuration and listeners into the shared
 * PlatformState, and the platform screens it opens read them back from there. init must come
 * first. doLogin, doPay and showFloatPanel cast the stored context to an Activity and start
 * screens from it, and statistics uses the agent that init creates.
 */
package com.zaltevel.platform.api;

import android.app.Activity;
import android.content.Intent;

import com.zaltevel.platform.activity.HTPLoginActivity;
import com.zaltevel.platform.activity.HTPPayActivity;
import com.zaltevel.platform.common.CommonUtil;
import com.zaltevel.platform.common.FloatMenu;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HTPBaseLoginListener;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPPayInfo;
import com.zaltevel.platform.statistics.StatisticsAgent;

import java.util.Map;

/**
 * 平台SDK入口
 */
public final class HTPlatform {

	public enum HTPlatformDirection {
		Portrait, Landscape
	}

	private static HTPlatform instance = null;

	public static HTPlatform getInstance() {
		if (instance == null) {
			instance = new HTPlatform();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * @param activity 游戏Activity
	 */
	public final void init(Activity activity, HTPlatformDirection direction, String appId, String appKey,
			String gameName, String packageName) {
		PlatformState state = PlatformState.getInstance();
		// The game activity is kept as the context: screens are started from it, and toasts fall
		// back to it when there is no appContext.
		state.mContext = activity;
		state.appId = appId;
		state.appKey = appKey;
		state.packageName = packageName;
		state.orientation = direction;
		// statistics depends on init having run, because this agent is created only here.
		state.statisticsAgent = new StatisticsAgent();
		state.initialized = true;
		Logger.logInfo("init " + gameName + ", appId=" + appId + ", packageName=" + packageName);
	}

	/**
	 * 打开登录页面
	 */
	public final void doLogin(HTPLoginListener listener) {
		PlatformState state = PlatformState.getInstance();
		state.loginListener = listener;
		// A fresh base listener for each login. The login screen reports to this one, not to the
		// listener passed in, which is stored beside it.
		state.baseLoginListener = new HTPBaseLoginListener();
		Activity activity = (Activity) state.mContext;
		activity.startActivity(new Intent(activity, HTPLoginActivity.class));
	}

	/**
	 * 注销：清除登录状态、浮动按钮和cookies
	 */
	public final void doLogout() {
		PlatformState state = PlatformState.getInstance();
		// loggedIn is cleared explicitly after reset.
		state.reset();
		state.loggedIn = false;
		FloatMenu.getInstance().close();
		// Clears both cookie stores, so the next login starts without the previous session's
		// cookies.
		CommonUtil.clearSession(state.mContext);
	}

	/**
	 * 打开支付页面
	 */
	public final void doPay(HTPPayInfo payInfo, HTPPayListener listener) {
		PlatformState state = PlatformState.getInstance();
		state.payInfo = payInfo;
		state.payListener = listener;
		Activity activity = (Activity) state.mContext;
		// Only payInfo and the listener are stored; the pay screen reads both from PlatformState,
		// which is why they are set before the screen is started.
		activity.startActivity(new Intent(activity, HTPPayActivity.class));
	}

	/**
	 * 数据统计
	 * @param path 统计接口路径
	 */
	public static void statistics(String path, Map<String, String> params) {
		PlatformState.getInstance().statisticsAgent.send(path, params);
	}

	/**
	 * 在游戏Activity上显示浮动按钮
	 */
	public final void showFloatPanel() {
		FloatMenu.getInstance().show((Activity) PlatformState.getInstance().mContext);
	}
}
