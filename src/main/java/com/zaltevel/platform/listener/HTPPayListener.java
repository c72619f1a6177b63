/*
 * Implemented by the game and passed to doPay; PayCenter calls onPayFailed when ordering fails.
 */
package com.zaltevel.platform.listener;

import com.zaltevel.platform.model.HTPError;

/**
 * 支付回调
 */
public interface HTPPayListener {
	void onPayCompleted();
	void onPayFailed(HTPError error);
}
