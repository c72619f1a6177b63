/*
 * Implemented by the game and passed to HTPlatform.doLogin, which stores it in PlatformState.
 */
package com.zaltevel.platform.listener;

import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;

/**
 * 游戏登录回调
 */
public interface HTPLoginListener {
	void onLoginCompleted(HTPUser user);
	void onLoginFailed(HTPError error);
}
