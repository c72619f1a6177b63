/*
 * Holds the SDK's shared runtime state in one lazily created instance: context, listeners, app
 * credentials, the logged-in user, pending payment data, screen orientation and the init and login
 * flags. Callers reach it through getInstance and read or write the public fields directly, and
 * reset clears only the user and payment data.
 */
package com.zaltevel.platform.common;

import android.content.Context;

import com.zaltevel.platform.api.HTPlatform;
import com.zaltevel.platform.listener.HTPBaseLoginListener;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPPayInfo;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.model.Promotion;
import com.zaltevel.platform.statistics.StatisticsAgent;

/**
 * SDK全局状态
 *
 */
public final class PlatformState {

	private static PlatformState instance = null;

	/**
	 * Builds the instance on the first call, and every later call returns that same object.
	 */
	public static PlatformState getInstance() {
		if (instance == null) {
			instance = new PlatformState();
		}
		return instance;
	}

	public Context mContext = null;

	/** Activity上下文 */
	public Context appContext = null;

	/** 登录接口回调接口 */
	public HTPLoginListener loginListener = null;

	/** 基础登录接口回调接口 */
	public HTPBaseLoginListener baseLoginListener = null;

	/** 支付接口回调接口 */
	public HTPPayListener payListener = null;

	/** 游戏下发APPID */
	public String appId = null;

	/** 游戏下发APPKEY */
	public String appKey = null;

	/** 平台sdk版本 */
	public String sdkVersion = "";

	/** 游戏包名 */
	public String packageName = "";

	public String channel = "";

	/** 登录用户 */
	public HTPUser user = null;
	/** 支付数据 */
	public HTPPayInfo payInfo = null;
	/** 平台方向 */
	public HTPlatform.HTPlatformDirection orientation = HTPlatform.HTPlatformDirection.Portrait;
	/** sdk是否已初始化 */
	public boolean initialized = false;

	/** 是否已登录 */
	public boolean loggedIn = false;

	/** 页面统计 */
	public StatisticsAgent statisticsAgent = null;

	public Promotion promotion = null;

	/**
	 * Sets user and payInfo to null, while loggedIn, initialized, listeners and credentials keep
	 * their current values.
	 */
	public void reset() {
		user = null;
		payInfo = null;
	}

}
