/*
 * Starts a payment for a transaction number through UPPayAssistEx and maps the returned
 * "pay_result" extra to a listener callback. The listener is static and survives from startPay
 * until handleResult.
 */
package com.zaltevel.platform.pay.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPError;
import com.unionpay.UPPayAssistEx;

public final class UnionPayHelper
{
	private static HTPPayListener listener = null;

	public static void startPay(Activity activity, String tn, HTPPayListener pListener) 
	{
		listener = pListener;

		UPPayAssistEx.startPay(activity, null, null, tn, "00");
	}

	public static void handleResult(Intent data)
	{
		if (data == null) {
			return;
		}

		String msg = "";
		boolean succeeded = false;

		// "success" completes the payment, and "fail" or "cancel" fail with a matching message.
		// Any other value fails with an empty message. With no listener, nothing is reported.
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			succeeded = true;
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "支付取消";
		}

		if (listener != null) {
			if(succeeded) {
				listener.onPayCompleted();
			} else {
				listener.onPayFailed(HTPError.getCustomError(msg));
			}
		}
	}
}
