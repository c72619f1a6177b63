/*
 * Gives every Robolectric test here a fresh game. Before each test it clears the SDK's static
 * singletons, starts the stub platform server, points the code at it through the htp.server system
 * property, and launches MainActivity as the launcher would. After each test it closes the float
 * menu and stops the server. The helpers act out the engine and the player: typeLogin and
 * tapFloatMenu drive the screens, open builds whatever activity was asked for last, and waitFor
 * and settle run the main looper so posted work and server answers can arrive. Engine messages and
 * SDK output are read back from Robolectric's captured log by tag.
 */
package com.lanbevex.lylx.htp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbevex.lylx.MessageType;
import com.lanbevex.lylx.PullService;
import com.lanbevex.lylx.U3DInterface;
import com.zaltevel.platform.activity.HTPLoginActivity;
import com.zaltevel.platform.api.HTPlatform;
import com.zaltevel.platform.common.FloatMenu;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.pay.center.PayCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PlatformServer;

/**
 * Starts the stub platform server and MainActivity as Android launches it, with the SDK's
 * singletons new, and plays the engine's and the player's parts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestSupport {
	protected PlatformServer server;
	protected Application app;
	protected ActivityController<MainActivity> gameController;
	protected MainActivity game;

	@Before
	public void startGame() throws Exception {
		// The SDK keeps its objects in static instance fields; nulling them here means each test
		// starts with new ones. FloatMenu's attached flag is reset too, so the float menu starts
		// out as not attached.
		for (Class<?> type : new Class<?>[] {PlatformState.class, FloatMenu.class, HTPlatform.class,
				PayCenter.class, PullService.class}) {
			setStatic(type, "instance", null);
		}
		setStatic(FloatMenu.class, "attached", false);
		server = PlatformServer.start();
		// The server address is set before the activity is built, so that any server call made
		// during start-up already goes to the stub.
		System.setProperty("htp.server", server.url());
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName());
		// setup() runs create, start, post-create, resume and makes the activity visible, as a
		// launch from the home screen would.
		gameController = Robolectric.buildActivity(MainActivity.class, launch).setup();
		game = gameController.get();
	}

	@After
	public void stopGame() {
		// Closes the float menu's window, then stops the server and clears the property, so no
		// test sees another test's address.
		FloatMenu.getInstance().close();
		server.stop();
		System.clearProperty("htp.server");
	}

	/**
	 * Writes a static field by reflection, private or not. The field must be declared on that
	 * class itself, since getDeclaredField does not look at superclasses.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the action with System.exit refused, and tells whether it tried to end the process. */
	protected static boolean triesToExit(Runnable action) {
		boolean[] exit = new boolean[1];
		// The manager lets every other permission check pass. It turns System.exit into a
		// SecurityException while noting that an exit was tried.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			// the process would have ended here
		} finally {
			// The manager is removed in every case, so no later code runs under it.
			System.setSecurityManager(null);
		}
		// A RuntimeException from any other cause is swallowed as well, so only this flag tells an
		// exit apart from another failure.
		return exit[0];
	}

	/** Runs the main looper until the condition holds, for five seconds at most. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so one that already holds returns at once.
		// Each round runs the main looper and sleeps 10 ms so that background threads can post
		// their answers. The test fails once five seconds have passed.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Lets answers already on their way arrive. */
	protected static void settle() throws Exception {
		// Thirty rounds of idling plus a 10 ms sleep give background work about 300 ms to post
		// results. Nothing in particular is awaited, so slower answers need waitFor.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** The payloads of the messages that the Unity engine received for one callback. */
	protected static List<String> unity(String method) {
		List<String> payloads = new ArrayList<String>();
		// Engine messages are logged as RECEIVER.method(payload). The prefix and the final closing
		// bracket are cut away, so "R.M(4g)" gives "4g" and "R.M()" gives an empty string. Results
		// keep log order.
		String prefix = U3DInterface.RECEIVER + "." + method + "(";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				payloads.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
			}
		}
		return payloads;
	}

	protected static boolean logged(String tag, String text) {
		// Matches by substring against every message under the tag and returns on the first hit.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Starts, as Android would, the screen that the game or the SDK asked for last. */
	protected <T extends Activity> T open(Class<T> type) {
		// Takes the next started activity from the application's queue and fails if it is of
		// another class. It then builds that activity through setup with the same intent, so the
		// extras arrive as they were sent.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The views added to windows: the activities', the dialogs', the popups' and the float button's. */
	protected List<View> windows() {
		// Robolectric's window manager shadow keeps every view added, which is how the tests find
		// dialogs, popups and the float button without a screen.
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	protected static View view(Activity screen, String name) {
		// Resolves the id from its resource name at run time; the result is null when nothing in
		// the screen has that id, and PayTest relies on this.
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	/** The engine calls Login and the player types an account into the login screen. */
	protected HTPLoginActivity typeLogin(String name, String password) {
		game.Login();
		HTPLoginActivity login = open(HTPLoginActivity.class);
		((EditText) view(login, "htp_login_username")).setText(name);
		((EditText) view(login, "htp_login_password")).setText(password);
		// Returns as soon as the button is clicked. The server's answer comes later, so callers
		// must wait for it.
		view(login, "htp_login_button").performClick();
		return login;
	}

	/** The player taps the floating button, then the menu item named. */
	protected void tapFloatMenu(String item) throws Exception {
		View button = null;
		// The last RelativeLayout window found is taken as the float button's, and a down and an
		// up at the same point make a tap.
		for (View window : windows()) {
			if (window instanceof RelativeLayout) {
				button = ((RelativeLayout) window).getChildAt(0);
			}
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
		for (View window : windows()) {
			ArrayList<View> found = new ArrayList<View>();
			// findViewsWithText matches by containment and ignores case, so the exact-text check
			// keeps the item from also matching a longer label. The label's parent row is what
			// gets clicked.
			window.findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
			for (View label : found) {
				if (((TextView) label).getText().toString().equals(item)) {
					((View) label.getParent()).performClick();
				}
			}
		}
	}

	protected void login() throws Exception {
		// Logs in with the account the stub server accepts and waits until the engine has its
		// login message. settle then lets the notice and float button that follow the login
		// appear.
		typeLogin("hero01", "pass01");
		waitFor(() -> !unity(MessageType.ON_LOGIN).isEmpty());
		settle();
	}
}
