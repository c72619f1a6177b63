/*
 * Login identity built from the platform's login answer, plus a cookie list that stays null until
 * setCookies is called. initWebView copies those cookies into web views, and PayCenter sends
 * userId and token with each order.
 */
package com.zaltevel.platform.model;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.List;

/**
 * 登录用户
 */
public final class HTPUser {
	private String userId;
	private String time;
	private String token;
	/** passport登录后的cookies */
	private List<Cookie> cookies;

	public HTPUser(String userId, String time, String token) {
		this.userId = userId;
		this.time = time;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getTime() {
		return time;
	}

	public String getToken() {
		return token;
	}

	public List<Cookie> getCookies() {
		return cookies;
	}

	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;
	}

	@Override
	public String toString() {
		return "HTPUser[userId=" + userId + ", time=" + time + ", token=" + token + "]";
	}
}
