/*
 * Runs as a started service that keeps its values in private shared preferences and checks on the
 * main looper once an hour. onStartCommand stores the main activity's class name and a login time
 * passed as extras. IsPush and SaveLastLoginTime are reached through the static instance set in
 * onCreate. Each check reads the stored values back and posts only when push is enabled, the
 * static background flag is set, an activity name is known and at least REMIND_AFTER (86,400,000
 * ms) has passed since the last login.
 */
package com.lanbevex.lylx;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Keeps the push switch and the last login time, and while push is on and the game is in the
 * background, posts a reminder that opens the game once the last login is a day old.
 */
public class PullService extends Service {
	/** Set when the game activity stops, cleared when it resumes. */
	public static boolean isAppOnBackground = false;

	private static final String PREFS = "PullService";
	private static final String CHANNEL_ID = "pull";
	private static final int NOTIFICATION_ID = 1;
	/** How often the reminder is checked. */
	static final long CHECK_INTERVAL = 60 * 60 * 1000L;
	/** How long after the last login the reminder is due. */
	static final long REMIND_AFTER = 24 * 60 * 60 * 1000L;

	/**
	 * Set in onCreate and cleared in onDestroy, so GetInstance returns null before the service is
	 * created and after it is destroyed; callers must check for null.
	 */
	private static PullService instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable checkTask = new Runnable() {
		@Override
		public void run() {
			checkReminder();
			// The task reschedules itself after each check, so checks repeat every CHECK_INTERVAL
			// (3,600,000 ms) until onDestroy removes it; the first one runs an hour after
			// onCreate.
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	public static PullService GetInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		handler.postDelayed(checkTask, CHECK_INTERVAL);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent; the stored values are then left as they
		// were.
		if (intent != null) {
			SharedPreferences.Editor editor = getPrefs().edit();
			if (intent.hasExtra("mainActivityName")) {
				editor.putString("mainActivityName", intent.getStringExtra("mainActivityName"));
			}
			if (intent.hasExtra("lastLoginTime")) {
				editor.putLong("lastLoginTime", intent.getLongExtra("lastLoginTime", 0));
			}
			editor.apply();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Removing the pending task ends the hourly loop; otherwise the main-looper handler would
		// keep calling into a destroyed service.
		handler.removeCallbacks(checkTask);
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void IsPush(boolean isPush) {
		CommonBaseActivity.Print("PullService.IsPush: " + isPush);
		getPrefs().edit().putBoolean("isPush", isPush).apply();
	}

	public void SaveLastLoginTime() {
		getPrefs().edit().putLong("lastLoginTime", System.currentTimeMillis()).apply();
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	private void checkReminder() {
		SharedPreferences prefs = getPrefs();
		String mainActivityName = prefs.getString("mainActivityName", null);
		// A missing login time defaults to now, so the elapsed time is about zero and no reminder
		// is posted until a login time has been stored.
		long lastLoginTime = prefs.getLong("lastLoginTime", System.currentTimeMillis());
		// Push counts as on when IsPush was never called. Example: with a login stored at hour 0,
		// the check at hour 23 sees 23 h, which is under 24 h, and returns; the check at hour 24
		// passes this test and posts.
		if (!prefs.getBoolean("isPush", true) || !isAppOnBackground || mainActivityName == null
				|| System.currentTimeMillis() - lastLoginTime < REMIND_AFTER) {
			return;
		}
		// The stored name is used as a class in this application's package; FLAG_ACTIVITY_NEW_TASK
		// is needed to start an activity from a service context.
		Intent intent = new Intent().setClassName(this, mainActivityName)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_UPDATE_CURRENT makes a repeated reminder reuse the same PendingIntent with the
		// latest intent. FLAG_IMMUTABLE satisfies the mutability flag that newer Android releases
		// require.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Notification channels exist from API 26. Creating a channel again with the same id does
		// not add a second one, so doing it on every check is harmless.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "游戏提醒",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
				.setContentText("好久没上线了，快回来看看吧！")
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		CommonBaseActivity.Print("PullService: reminder posted");
		// The fixed id makes each reminder replace the previous one rather than stack. Nothing
		// here updates lastLoginTime, so while the conditions hold the reminder is posted again
		// every hour.
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
