/*
 * Extends the common game activity so JPush is initialised once the activity is created and is
 * told of each resume and pause, always after the base class has run its own step for that event.
 */
package com.lanbevex.lylx;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

/**
 * The game activity's base with JPush: set up on create, resume and pause reported to it.
 */
public class CommonActivityWithJPush extends CommonBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Print("CommonActivityWithJPush.onCreate");
		JPushInterface.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
}
