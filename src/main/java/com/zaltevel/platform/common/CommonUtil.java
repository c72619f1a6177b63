/*
 * Shared UI and session helpers for the platform screens. The single static progress dialog is
 * shown and dismissed in pairs around requests. Toasts are posted to the main looper so network
 * callbacks on any thread can show them. clearSession wipes both the HTTP client's persistent
 * cookies and the WebView cookies.
 */
package com.zaltevel.platform.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.loopj.android.http.PersistentCookieStore;

public final class CommonUtil {
	/**
	 * Only one dialog is tracked at a time; showing a new one replaces it.
	 */
	private static ProgressDialog progressDialog = null;

	public static void showProgressDialog(Activity activity, String message) {
		// Dismissing first means a second request cannot leave an earlier dialog on screen with
		// nothing left to close it.
		dismissProgressDialog(activity);
		progressDialog = ProgressDialog.show(activity, null, message, true, false);
	}

	public static void dismissProgressDialog(Activity activity) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// The field is reset even when the dialog was not showing, so a later dismiss does
		// nothing.
		progressDialog = null;
	}

	/** Runs the task on the activity's UI thread. */
	public static void runTask(Activity activity, Runnable task) {
		activity.runOnUiThread(task);
	}

	/** Shows the text on the platform's current screen, or else the game's, from any thread. */
	public static void showToast(final String message) {
		// appContext takes precedence over mContext, which is the game activity set by init.
		final Context context = PlatformState.getInstance().appContext != null
				? PlatformState.getInstance().appContext : PlatformState.getInstance().mContext;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context)
				.setTitle("提示")
				.setMessage(message)
				.setPositiveButton("确定", listener)
				.create()
				.show();
	}

	public static boolean isEmpty(String text) {
		// Whitespace counts as text: " " is not empty.
		return text == null || text.length() == 0;
	}

	/** Forgets the passport cookies and the web views' cookies. */
	public static void clearSession(Context context) {
		new PersistentCookieStore(context).clear();
		CookieManager.getInstance().removeAllCookies(null);
	}
}
