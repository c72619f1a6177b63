// Stand-in for the JPush push service's client (the push servers are not part of this project):
// it keeps whether the service was set up and logs, under the tag "JPush", each call it gets.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean initialized = false;

	public static void init(Context context) {
		initialized = true;
		Log.i("JPush", "init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.i("JPush", "onResume " + context.getClass().getSimpleName() + ", initialized=" + initialized);
	}

	public static void onPause(Context context) {
		Log.i("JPush", "onPause " + context.getClass().getSimpleName() + ", initialized=" + initialized);
	}
}
