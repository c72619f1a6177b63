// Stand-in for the UnionPay SDK's UPPayAssistEx (a billing service, not rebuilt): it starts, for
// result, the stand-in pay screen with the order's tn, as the SDK starts its own.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static final int REQUEST_CODE = 10;

	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, UPPayActivity.class);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
