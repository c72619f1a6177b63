/*
 * Callback pair for asynchronous requests: one gets the parsed HttpEntity, the other an HTPError.
 */
package com.zaltevel.platform.listener;

import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HttpEntity;

/**
 * 通用异步请求回调
 */
public abstract class HttpResultListener {
	public abstract void onSuccess(HttpEntity httpEntity);
	public abstract void onError(HTPError error);
}
