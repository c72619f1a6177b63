/*
 * Drives MainActivity's engine-facing calls under Robolectric and checks what reaches the engine
 * log, the stub server, dialogs, notifications and the push service. Every test starts from the
 * activity that GameTestSupport has already launched. network() rewrites the shadow
 * ConnectivityManager's active network before the code under test reads it. init() must run before
 * anything that needs the PullService instance, because the service only exists once Init has
 * asked Android to start it. Engine callbacks are read back from the log through unity(), so
 * counts there cover every message sent since setup.
 */
package com.lanbevex.lylx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.lanbevex.lylx.htp.GameTestSupport;
import com.zaltevel.platform.common.PlatformState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

public class ShellTest extends GameTestSupport {

	/**
	 * Replaces the active network with one of the given type and subtype, with background data
	 * switched on. The connected flag sets both the detailed and the coarse state, so passing
	 * false gives a disconnected network of the same type rather than no network at all.
	 */
	private void network(int type, int subtype, boolean connected) {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setBackgroundDataSetting(true);
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** The engine calls Init; Android starts the push service that Init asks for. */
	private PullService init() {
		game.Init();
		// Robolectric records started services instead of running them. The intent is therefore
		// taken from the queue, checked, and the service is built and given onCreate and
		// onStartCommand by hand, with flags 0 and start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(PullService.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(PullService.class, intent).create().startCommand(0, 1).get();
	}

	private AlertDialog latestDialog() throws Exception {
		// Dialogs may be shown from work posted to the main looper, so the looper is run before
		// the latest dialog is read; the cast fails if that dialog is not an AlertDialog.
		settle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void startsLandscapeAwakeWithPlatformInitialised() {
		// Orientation, the keep-screen-on flag and the platform state are all in place after setup
		// alone, before the engine has made any call.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(logged("lylx", "channelId=1001"));
		PlatformState state = PlatformState.getInstance();
		assertTrue(state.initialized);
		assertEquals(game, state.mContext);
		assertEquals("YOUR_APP_KEY", state.appId);
		assertEquals("YOUR_SECRET_KEY", state.appKey);
		assertEquals("com.lanbevex.zmxl.sy51", state.packageName);
		assertTrue(logged("JPush", "init com.lanbevex.zmxl.sy51"));
	}

	@Test
	public void initSendsNetworkAndDeviceThenEachChangeOnce() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
		// Setup granted the phone-state permission, and here it is withdrawn for the telephony
		// shadow; the device message is then expected to end in the literal text "null".
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		PullService service = init();
		assertEquals("4g", unity(MessageType.ON_CHANGE_NET_STATE).get(0));
		// The device message is five fields joined by '~'. The limit -1 keeps trailing empty
		// fields, so "M~a~b~123~" still splits into five and the length check stays exact.
		String[] device = unity(MessageType.ON_GET_INFO).get(0).split("~", -1);
		assertEquals(5, device.length);
		assertEquals(android.os.Build.MODEL, device[0]);
		assertTrue(device[3].matches("\\d+"));
		assertEquals("null", device[4]);
		// Init stores, in the PullService preferences, which activity the service should open
		// later; the background reminder test checks that its notification opens this same class.
		assertEquals("com.lanbevex.lylx.htp.MainActivity",
				app.getSharedPreferences("PullService", 0).getString("mainActivityName", null));
		assertEquals(service, PullService.GetInstance());

		// Switching to wifi and broadcasting twice must add exactly one message, because the
		// second broadcast sees no change. The list then holds the first 4g report plus one wifi.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle();
		List<String> states = unity(MessageType.ON_CHANGE_NET_STATE);
		assertEquals(2, states.size());
		assertEquals("wifi", states.get(1));
	}

	@Test
	public void netStateRules() {
		// The mapping is LTE to 4g, UMTS to 3g, EDGE to 2g, and anything else, including ethernet
		// or a disconnected network, to "null". Six direct readings are expected to leave six
		// engine messages, so a repeated "null" is still sent here, unlike on the broadcast path
		// above.
		network(ConnectivityManager.TYPE_WIFI, 0, true);
		assertEquals("wifi", game.GetNetState());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true);
		assertEquals("3g", game.GetNetState());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
		assertEquals("2g", game.GetNetState());
		network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UNKNOWN, true);
		assertEquals("null", game.GetNetState());
		network(ConnectivityManager.TYPE_ETHERNET, 0, true);
		assertEquals("null", game.GetNetState());
		network(ConnectivityManager.TYPE_WIFI, 0, false);
		assertEquals("null", game.GetNetState());
		assertEquals(6, unity(MessageType.ON_CHANGE_NET_STATE).size());
	}

	@Test
	public void roleRecordReachesServer() throws Exception {
		login();
		// UpdatePlayerInfo takes one space-separated string in the order server id, server name,
		// role id, role name, role level. The uid comes from the logged-in user, not from the
		// string, which is why login must come first.
		game.UpdatePlayerInfo("1 S1 77 Hero 12");
		// The stub server is polled until the record arrives, rather than assuming it is there
		// when the call returns.
		waitFor(() -> !server.records("/stat/role").isEmpty());
		Map<String, String> record = server.records("/stat/role").get(0);
		assertEquals("51001", record.get("uid"));
		assertEquals("1", record.get("sid"));
		assertEquals("S1", record.get("sname"));
		assertEquals("77", record.get("roleid"));
		assertEquals("Hero", record.get("rolename"));
		assertEquals("12", record.get("rolelevel"));
		assertEquals("YOUR_APP_KEY", record.get("app_id"));
	}

	@Test
	public void exitAsksOnceCancelReopensConfirmRunsListenerThenExits() throws Exception {
		// Two Exit calls in a row must show only one dialog. After Cancel, the next Exit must show
		// a fresh dialog and not the old one.
		game.Exit();
		game.Exit();
		AlertDialog first = latestDialog();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		first.getButton(Dialog.BUTTON_NEGATIVE).performClick();
		settle();
		assertFalse(first.isShowing());
		game.Exit();
		AlertDialog second = latestDialog();
		assertTrue(second != first && second.isShowing());

		boolean[] listened = new boolean[1];
		// The listener must run before the process ends. The positive click and the work it posts
		// both run inside triesToExit, so the refused System.exit is caught there and not in the
		// test.
		game.exitListener = () -> listened[0] = true;
		assertTrue(triesToExit(() -> {
			second.getButton(Dialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(listened[0]);
	}

	@Test
	public void popupDialogRetrySendsClick() throws Exception {
		// The first word becomes the positive button's label and the second the message; later
		// words are not shown, so "Again Lost connection" shows just "Lost".
		game.PopupDialog("Retry Offline");
		AlertDialog dialog = latestDialog();
		assertEquals("Offline", shadowOf(dialog).getMessage().toString());
		assertEquals("Retry", dialog.getButton(Dialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dialog.getWindow().getAttributes().type);
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
		// A Retry click reaches the engine as an ON_CLICK_RETRY message with an empty payload.
		assertEquals("", unity(MessageType.ON_CLICK_RETRY).get(0));

		game.PopupDialog("Again Lost connection");
		assertEquals("Lost", shadowOf(latestDialog()).getMessage().toString());
	}

	@Test
	public void shieldPushAndBackgroundReminder() throws Exception {
		PullService service = init();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Stopping the activity marks the app as in the background and stores the stop time as
		// lastLoginTime. With that time fresh, two hours of looper time pass without any
		// notification.
		gameController.pause().stop();
		assertTrue(PullService.isAppOnBackground);
		long stoppedAt = app.getSharedPreferences("PullService", 0).getLong("lastLoginTime", 0);
		assertTrue(System.currentTimeMillis() - stoppedAt < 1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// Restarting the service with a lastLoginTime one REMIND_AFTER in the past makes a
		// reminder due. ShieldPush with the upper-case "TRUE" then stores isPush false, and no
		// notification appears.
		long dayAgo = System.currentTimeMillis() - PullService.REMIND_AFTER;
		service.onStartCommand(new Intent().putExtra("lastLoginTime", dayAgo), 0, 2);
		game.ShieldPush("TRUE");
		assertFalse(app.getSharedPreferences("PullService", 0).getBoolean("isPush", true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// After ShieldPush("false"), one more hour of looper time brings exactly one reminder.
		// That reminder opens the activity class saved at Init.
		game.ShieldPush("false");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("com.lanbevex.lylx.htp.MainActivity", opens.getComponent().getClassName());

		// Starting and resuming the activity clears the background flag again.
		gameController.start().resume();
		assertFalse(PullService.isAppOnBackground);
	}
}
