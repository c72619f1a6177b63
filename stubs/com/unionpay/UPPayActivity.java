// Stand-in for the UnionPay SDK's pay screen (a billing service, not rebuilt): it takes no money
// and finishes at once with the unpaid answer "cancel" in "pay_result".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
		finish();
	}
}
