/*
 * Robolectric test that drives the whole game-side flow in the JVM. run sets up logging, starts
 * the stub server and redirects requests to it, and launches MainActivity. It then invokes each
 * engine call by reflection on that first screen, calling settle after the launch and after every
 * call. settle owns the screen stack: it pumps the main looper, pops finished screens, builds each
 * started activity and the PullService, and prints new windows and toasts. open builds a started
 * screen, returns results to a caller that asked for one, and plays the player on the login
 * screen.
 */
package com.lanbevex.lylx.htp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbevex.lylx.PullService;
import com.zaltevel.platform.activity.HTPLoginActivity;
import com.zaltevel.platform.common.GlobalFlags;
import com.zaltevel.platform.common.Logger;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.PlatformServer;

/**
 * The start: plays the Unity engine's part. It starts the stub platform server, points htp.server
 * at it, launches MainActivity as Android launches it, then makes each engine call named in the
 * system property "calls" ("Init;Login;Pay 6 1 ext": a public method of the activity and its
 * argument). Screens the game opens are started as Android starts them; on the login screen it
 * types the first account of the stub data and taps login, as a player would. It prints what the
 * engine receives (tag Unity), the logs, and each screen, window (dialogs, popups, the floating button) and toast that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	/**
	 * Stack of live screens. Index 0 always holds the game activity the calls are made on; the
	 * last entry is the top screen that settle watches.
	 */
	private final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * Decor views and windows already printed, so each one is reported only once.
	 */
	private final Set<Object> seen = new HashSet<Object>();
	/**
	 * Number of toasts already printed, compared against ShadowToast's running count.
	 */
	private int toasts = 0;
	private PlatformServer server;

	@Test
	public void run() throws Exception {
		// Sends Log output to stdout, so the platform's logs appear between the engine calls.
		ShadowLog.stream = System.out;
		Logger.debugEnabled = true;
		GlobalFlags.debugMode = true;
		server = PlatformServer.start();
		// Must be set before any request: RequestBase reads the property on every call and
		// rewrites the host to the stub server.
		System.setProperty("htp.server", server.url());
		Application app = RuntimeEnvironment.getApplication();
		// Grants the phone-state permission up front, so a permission check for it passes.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The launch intent matches the launcher's, so code reading it sees MAIN and LAUNCHER.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(app, MainActivity.class.getName());
		// setup drives the activity through create, start, resume and visible, as a launch would.
		screens.add(Robolectric.buildActivity(MainActivity.class, launch).setup().get());
		// The game's own window is marked as seen, so settle does not report it as a new window.
		seen.add(screens.get(0).getWindow().getDecorView());
		settle();
		// Calls default to Init alone; empty entries, such as one left by a trailing semicolon,
		// are skipped.
		for (String call : System.getProperty("calls", "Init").split(";")) {
			call = call.trim();
			if (call.isEmpty()) {
				continue;
			}
			System.out.println("\n>>> engine calls " + call);
			// Text before the first space is the method name, and the rest, spaces included, is
			// one string argument: "Pay 6 1 ext" calls Pay("6 1 ext").
			int space = call.indexOf(' ');
			Activity game = screens.get(0);
			if (space < 0) {
				// getMethod finds only public methods, so a misspelt or non-public name throws
				// NoSuchMethodException and ends the run.
				game.getClass().getMethod(call).invoke(game);
			} else {
				game.getClass().getMethod(call.substring(0, space), String.class).invoke(game, call.substring(space + 1));
			}
			settle();
		}
		server.stop();
	}

	/** Runs the main looper until nothing new happens for a second, showing what opens. */
	private void settle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// quiet is reset to 0 whenever something happens, so the loop ends only after 50
		// uneventful rounds of about 20 ms each, roughly one second.
		for (int quiet = 0; quiet < 50; quiet++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A real sleep gives the stub server and the HTTP client threads time to answer before
			// the looper is pumped again.
			Thread.sleep(20);
			Activity top = screens.get(screens.size() - 1);
			// The game screen at index 0 is never removed, even if it finishes.
			if (screens.size() > 1 && top.isFinishing()) {
				System.out.println("<<< screen closed: " + top.getClass().getSimpleName());
				screens.remove(top);
				quiet = 0;
			}
			// When the top screen started something for a result, that record supplies the intent
			// and request code passed to open.
			IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
			Intent started = shadowOf(app).getNextStartedActivity();
			if (started != null) {
				quiet = 0;
				open(forResult != null ? forResult.intent : started, top, forResult);
			}
			Intent service = shadowOf(app).getNextStartedService();
			// Only the first started PullService is built. While an instance exists, later start
			// requests are consumed and dropped, so the extras they carry are not stored.
			if (service != null && PullService.GetInstance() == null) {
				System.out.println("<<< service started: " + service.getComponent().getClassName() + " " + service.getExtras());
				// create followed by startCommand mirrors the system's calls, so onStartCommand
				// stores the extras as it would on a device.
				Robolectric.buildService(PullService.class, service).create().startCommand(0, 1);
			}
			// These windows include dialogs, popups and the floating button added through the
			// window manager.
			for (View window : windows()) {
				if (seen.add(window)) {
					System.out.println("<<< window added: " + describe(window));
					quiet = 0;
				}
			}
			// Only the latest toast's text is printed, so two toasts within one round appear as a
			// single line.
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("<<< toast: " + ShadowToast.getTextOfLatestToast());
				quiet = 0;
			}
		}
	}

	private void open(Intent intent, Activity caller, IntentForResult forResult) throws Exception {
		// The class is loaded from the intent's component, so only explicit intents naming an
		// activity class can be opened.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		seen.add(screen.getWindow().getDecorView());
		System.out.println("<<< screen opened: " + type.getSimpleName() + " " + describe(screen.getWindow().getDecorView()));
		// A screen that finishes during setup is reported closed at once and never pushed onto the
		// stack.
		if (screen.isFinishing()) {
			System.out.println("<<< screen closed: " + type.getSimpleName());
			if (forResult != null) {
				Intent data = shadowOf(screen).getResultIntent();
				System.out.println("<<< result to " + caller.getClass().getSimpleName() + ": " + (data == null ? null : data.getExtras()));
				// The caller receives the screen's result code and data through its
				// onActivityResult, as the system would deliver them.
				shadowOf(caller).callOnActivityResult(forResult.requestCode, shadowOf(screen).getResultCode(), data);
			}
			return;
		}
		screens.add(screen);
		// Plays the player: fills in the stub data's first account and taps login, which sends the
		// platform login request to the stub server.
		if (screen instanceof HTPLoginActivity) {
			JSONObject account = server.accounts().getJSONObject(0);
			System.out.println("<<< player types " + account.getString("name") + " / " + account.getString("password") + " and taps login");
			type(screen, "htp_login_username", account.getString("name"));
			type(screen, "htp_login_password", account.getString("password"));
			find(screen, "htp_login_button").performClick();
		}
	}

	private static List<View> windows() {
		// Reads every view added to the window manager from its Robolectric shadow.
		return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
				RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE))).getViews();
	}

	private static View find(Activity screen, String name) {
		// Ids are looked up by name, the same way HTPResources resolves them for the platform
		// screens.
		return screen.findViewById(screen.getResources().getIdentifier(name, "id", screen.getPackageName()));
	}

	private static void type(Activity screen, String name, String text) {
		((EditText) find(screen, name)).setText(text);
	}

	/** The texts, and the web pages, that a view shows, or else its class. */
	private static String describe(View view) {
		String texts = texts(view);
		return texts.isEmpty() ? view.getClass().getSimpleName() : texts;
	}

	private static String texts(View view) {
		// Hidden views contribute nothing, and neither do any of their children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) view);
			// A page loaded from data shows its markup; otherwise the last loaded url is shown.
			return "[web " + (web.getLastLoadDataWithBaseURL() != null
					? web.getLastLoadDataWithBaseURL().data : web.getLastLoadedUrl()) + "] ";
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty EditText prints as [____] so form fields stay visible in the output, and
			// other empty texts print nothing; a TextView showing Pay prints [Pay].
			return text.length() > 0 ? "[" + text + "] " : view instanceof EditText ? "[____] " : "";
		}
		StringBuilder out = new StringBuilder();
		// Children are visited in child order, and their texts are concatenated.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}
}
