// Stand-in for the SwiftPass pay SDK's PayPlugin (a billing service, not rebuilt): it starts, for
// result, the stand-in pay screen with the order's token, as the SDK starts its own.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
	public static final int REQUEST_CODE = 0x1234;

	public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
		Intent intent = new Intent(activity, H5PayActivity.class);
		intent.putExtra("token_id", msg.getTokenId());
		intent.putExtra("trade_type", msg.getTradeType());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
