/*
 * Places an order with the platform and passes the answer to the chosen channel. pay remembers the
 * channel on the singleton and posts the order parameters. On a good answer it hands the data to
 * the sweixin helper, to the unionpay helper with its tn, or to a web screen with its pay_url.
 * onActivityResult, forwarded by the pay screen, routes a returning result to the helper for the
 * remembered channel.
 */
package com.zaltevel.platform.pay.center;

import android.app.Activity;
import android.content.Intent;

import com.zaltevel.platform.activity.HTPWebViewActivity;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPPayInfo;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.model.HttpEntity;
import com.zaltevel.platform.pay.sweixin.SwitfpassWxH5Pay;
import com.zaltevel.platform.pay.unionpay.UnionPayHelper;
import com.zaltevel.platform.request.DataRequest;

import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付中心：向平台下单，再交给所选渠道支付
 */
public final class PayCenter {

	public enum PayChannel {
		none, sweixin, alipay, unionpay
	}

	private static final String ORDER_URL = "http://m.platform.example/app/pay/order";

	private static PayCenter instance = null;

	/** 当前支付渠道，onActivityResult据此分发结果 */
	private PayChannel channel = PayChannel.none;

	public static PayCenter getInstance() {
		if (instance == null) {
			instance = new PayCenter();
		}
		return instance;
	}

	/**
	 * @param type 0为M币充值，1为游戏内购买
	 */
	public final void pay(final Activity activity, final PayChannel payChannel, HTPPayInfo payInfo,
			final HTPPayListener listener, int type) {
		// The channel is stored before the request so that a later result is routed to it; a
		// second pay call overwrites it.
		this.channel = payChannel;
		PlatformState state = PlatformState.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", state.appId);
		HTPUser user = state.user;
		// Without a logged-in user, the order is sent with no uid or token.
		if (user != null) {
			params.put("uid", user.getUserId());
			params.put("token", user.getToken());
		}
		// The constant's name is sent, e.g. PayChannel.sweixin goes in as "sweixin".
		params.put("pay_channel", payChannel.name());
		params.put("type", String.valueOf(type));
		// Values are passed exactly as the game set them; none is checked here.
		params.put("amount", payInfo.getAmount());
		params.put("name", payInfo.getName());
		params.put("server_id", payInfo.getServerId());
		params.put("channel_id", payInfo.getChannelId());
		params.put("order_id", payInfo.getOrderId());
		params.put("description", payInfo.getDescription());
		params.put("extend_info", payInfo.getExtendInfo());
		new DataRequest().request(ORDER_URL, params, new HttpResultListener() {
			@Override
			public void onSuccess(HttpEntity httpEntity) {
				// Refusals from the server reach the game through onPayFailed, carrying the
				// server's message and code -30000.
				if (!httpEntity.success || httpEntity.data == null) {
					listener.onPayFailed(HTPError.getCustomError(httpEntity.message));
					return;
				}
				Logger.logInfo("order " + httpEntity.data);
				try {
					// sweixin receives the whole data object; the other channels read a single
					// field from it.
					if (payChannel == PayChannel.sweixin) {
						SwitfpassWxH5Pay.getInstance().pay(activity, httpEntity.data, listener);
					} else if (payChannel == PayChannel.unionpay) {
						UnionPayHelper.startPay(activity, httpEntity.data.getString("tn"), listener);
					} else if (payChannel == PayChannel.alipay) {
						// The pay_url is opened in a platform web screen. This branch's outcome is
						// not routed through onActivityResult, which only dispatches sweixin and
						// unionpay.
						Intent intent = new Intent(activity, HTPWebViewActivity.class);
						intent.putExtra("url", httpEntity.data.getString("pay_url"));
						intent.putExtra("title", "支付宝支付");
						activity.startActivity(intent);
					}
				} catch (JSONException e) {
					listener.onPayFailed(HTPError.getRequestParseError());
				}
			}

			@Override
			public void onError(HTPError error) {
				listener.onPayFailed(error);
			}
		});
	}

	/**
	 * 支付结果交给当前渠道处理
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dispatched by the last channel set in pay, not by requestCode; none and
		// alipay fall through untouched.
		if (channel == PayChannel.sweixin) {
			SwitfpassWxH5Pay.getInstance().handleResult(data);
		} else if (channel == PayChannel.unionpay) {
			UnionPayHelper.handleResult(data);
		}
	}
}
