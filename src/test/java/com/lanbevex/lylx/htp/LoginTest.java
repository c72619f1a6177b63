/*
 * Checks login and logout end to end against the stub server. The player's typed account travels
 * through the SDK login screen, the issued user reaches both the engine and PlatformState, and the
 * notice window and float button appear. noticeWindow and floatButtons find these by scanning the
 * views added to windows, so a closed notice or a removed button shows up as null or zero.
 */
package com.lanbevex.lylx.htp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lanbevex.lylx.MessageType;
import com.loopj.android.http.PersistentCookieStore;
import com.zaltevel.platform.activity.HTPLoginActivity;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.model.NoticeManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GameTestSupport {

	private View noticeWindow() {
		// Finds the window that holds the notice web view by its resource id, and returns null
		// once the notice has been closed.
		int id = app.getResources().getIdentifier("notice_webview", "id", app.getPackageName());
		for (View window : windows()) {
			if (window.findViewById(id) != null) {
				return window;
			}
		}
		return null;
	}

	private int floatButtons() {
		// Every RelativeLayout window is counted as a float button, so the count shows both that
		// the button was added and that it was added only once.
		int count = 0;
		for (View window : windows()) {
			count += window instanceof RelativeLayout ? 1 : 0;
		}
		return count;
	}

	@Test
	public void loginSendsIssuedUserShowsNoticeAndFloatButton() throws Exception {
		login();
		HTPUser user = PlatformState.getInstance().user;
		assertEquals("51001", user.getUserId());
		// The login payload is a query string whose time and token are the user's own. The test
		// therefore builds the expected text from them rather than from fixed values.
		assertEquals("r=51zf&userId=51001&time=" + user.getTime() + "&token=" + user.getToken(),
				unity(MessageType.ON_LOGIN).get(0));
		assertEquals(32, user.getToken().length());
		assertEquals("passport_51", user.getCookies().get(0).getName());

		View notice = noticeWindow();
		WebView page = notice.findViewById(app.getResources().getIdentifier("notice_webview", "id", app.getPackageName()));
		// The notice page is loaded as HTML data, with the app id, user id and account name filled
		// into its text.
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("应用 YOUR_APP_KEY 的玩家 51001（hero01）"));
		assertEquals(1, floatButtons());

		notice.findViewById(app.getResources().getIdentifier("btn_close", "id", app.getPackageName())).performClick();
		settle();
		// Closing this notice removes its window but leaves the game running.
		assertNull(noticeWindow());
		assertFalse(game.isFinishing());

		HTPUser[] completed = new HTPUser[1];
		// A notice made by hand with finishOnClose false must still hand a user to the listener on
		// close; the test expects the very user held by PlatformState.
		NoticeManager manager = new NoticeManager();
		manager.noticeHtml = html;
		manager.finishOnClose = false;
		manager.showNotice(game, new HTPLoginListener() {
			@Override
			public void onLoginCompleted(HTPUser done) {
				completed[0] = done;
			}

			@Override
			public void onLoginFailed(HTPError error) {
			}
		});
		noticeWindow().findViewById(app.getResources().getIdentifier("btn_close", "id", app.getPackageName())).performClick();
		assertEquals(user, completed[0]);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndKeepsScreen() throws Exception {
		HTPLoginActivity login = typeLogin("hero01", "wrong");
		// The failure is first awaited in the lylx log, and settle then lets the toast carrying
		// the server's message show.
		waitFor(() -> logged("lylx", "用户名或密码错误"));
		settle();
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(unity(MessageType.ON_LOGIN).isEmpty());
		// A failed login leaves the login screen open for another try and sets no user.
		assertFalse(login.isFinishing());
		assertNull(PlatformState.getInstance().user);
	}

	@Test
	public void logoutClearsUserFloatButtonAndCookies() throws Exception {
		login();
		// A web cookie is planted first, so the test shows that logout clears the web cookie store
		// as well as the HTTP client's persistent one.
		CookieManager.getInstance().setCookie("http://security.portal.example/", "passport_51=x");
		game.LoginOut();
		settle();
		assertNull(PlatformState.getInstance().user);
		assertEquals(0, floatButtons());
		assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
		assertNull(CookieManager.getInstance().getCookie("http://security.portal.example/"));
		assertEquals(1, unity(MessageType.ON_LOGOUT).size());
	}
}
