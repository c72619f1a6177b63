/*
 * Starts an H5 payment through PayPlugin and later turns the returned intent into a listener
 * callback. pay stores the listener and builds a RequestMsg from the order's "token_id" with trade
 * type PAY_WX_WAP. If token_id is missing, it reports a request-parse error immediately and
 * PayPlugin is never called. handleResult must be called with the result intent after pay, because
 * it reports to the listener that the latest pay saved.
 */
package com.zaltevel.platform.pay.sweixin;

import android.app.Activity;
import android.content.Intent;

import com.zaltevel.platform.common.CommonUtil;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPError;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

public final class SwitfpassWxH5Pay
{
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static SwitfpassWxH5Pay instance = null;

	/**
	 * Each pay overwrites this field, so handleResult always reports to the most recent caller.
	 */
	private HTPPayListener listener = null;

	public static SwitfpassWxH5Pay getInstance() {
		if (instance == null) {
			instance = new SwitfpassWxH5Pay();
		}
		return instance;
	}

	public final void pay(Activity activity, final JSONObject order, HTPPayListener listener)
	{
		this.listener = listener;

		String prepayUrl = "";
		try {
			RequestMsg msg = new RequestMsg();
			msg.setTokenId(order.getString("token_id"));
			msg.setTradeType(MainApplication.PAY_WX_WAP);
			PayPlugin.unifiedH5Pay(activity, msg);
		} catch (JSONException e) {
				e.printStackTrace();
				listener.onPayFailed(HTPError.getRequestParseError());
		}

		Logger.logDebug("prepay_url=" + prepayUrl);
	}

	public final void handleResult(Intent data)
	{
		// A null intent, or no listener after the process was recreated, reports nothing. Only a
		// case-insensitive "success" resultCode counts as paid; anything else reports error -30002.
		if (null != data && null != listener) {
			String resultCode = data.getExtras().getString("resultCode");
			if (!CommonUtil.isEmpty(resultCode)
					&& resultCode.equalsIgnoreCase("success")) {
				listener.onPayCompleted();

			} else {
				listener.onPayFailed(new HTPError(
						-30002, "未支付"));
			}
		}
	}
}
