// Stand-in for the SwiftPass pay SDK's pay screen (a billing service, not rebuilt): it takes no
// money and finishes at once with the unpaid answer in "resultCode".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class H5PayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("resultCode", "unpaid"));
		finish();
	}
}
