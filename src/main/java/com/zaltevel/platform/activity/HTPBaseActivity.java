/*
 * Plain Activity base class whose onCreate adds nothing beyond the superclass call.
 */
package com.zaltevel.platform.activity;

import android.app.Activity;
import android.os.Bundle;

public class HTPBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
