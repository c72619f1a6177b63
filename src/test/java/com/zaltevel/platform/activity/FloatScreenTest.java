package com.zaltevel.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbevex.lylx.htp.GameTestSupport;
import com.loopj.android.http.PersistentCookieStore;
import com.zaltevel.platform.activity.Float.HTPFloatMainActivity;
import com.zaltevel.platform.common.PlatformState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The float screen's tabs and web pages, the pages' app:// links, and the web view screen. */
public class FloatScreenTest extends GameTestSupport {
	private static final String GIFT_URL = "https://m.gamesite.example/app/mgift/index/YOUR_APP_KEY";
	private static final String SAFETY_URL = "http://security.portal.example/appuser/index/161222";

	/**
	 * Logs in before the activity is built, so the screen is created in the logged-in state. The
	 * "fragment" extra names the tab to open first, e.g. HTPGameGiftFragment for the gift page.
	 */
	private HTPFloatMainActivity floatScreen(String fragment) throws Exception {
		login();
		Intent intent = new Intent(app, HTPFloatMainActivity.class).putExtra("fragment", fragment);
		HTPFloatMainActivity screen = Robolectric.buildActivity(HTPFloatMainActivity.class, intent).setup().get();
		settle();
		return screen;
	}

	/** The shown tab's page. */
	private View tab(HTPFloatMainActivity screen) {
		// Returns the first VISIBLE child of the "frag" container, or null when every child is
		// hidden or gone. The later check that the gift page comes back as the same WebView object
		// depends on tabs being hidden rather than removed.
		ViewGroup frame = (ViewGroup) view(screen, "frag");
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return frame.getChildAt(i);
			}
		}
		return null;
	}

	private WebView page(HTPFloatMainActivity screen) {
		// Searches only inside the visible tab, so each tab's own htp_float_webview is found even
		// though every tab uses the same id. If no tab is visible, tab returns null and this
		// throws NullPointerException.
		return tab(screen).findViewById(app.getResources().getIdentifier("htp_float_webview", "id", app.getPackageName()));
	}

	private int color(String name) {
		// Resolves a colour by name through getIdentifier, as the ids are resolved, and returns
		// its int value for comparison with getCurrentTextColor.
		return app.getResources().getColor(app.getResources().getIdentifier(name, "color", app.getPackageName()));
	}

	@Test
	public void tabsShowPagesWithCookiesAndSwitch() throws Exception {
		HTPFloatMainActivity screen = floatScreen("HTPGameGiftFragment");
		TextView first = (TextView) view(screen, "first");
		TextView second = (TextView) view(screen, "second");
		assertEquals("礼包", ((TextView) view(screen, "title")).getText().toString());
		// On the gift tab the second label is the blue one, which marks it as the selected tab.
		assertEquals(color("TextColorBlue"), second.getCurrentTextColor());
		WebView gift = page(screen);
		assertEquals(GIFT_URL, shadowOf(gift).getLastLoadedUrl());
		// Reads the cookie through CookieManager for the exact page URL; its value must begin with
		// passport_51=.
		assertTrue(CookieManager.getInstance().getCookie(GIFT_URL).startsWith("passport_51="));

		ProgressBar bar = tab(screen).findViewById(
				app.getResources().getIdentifier("htp_webview_progressbar", "id", app.getPackageName()));
		// The test calls the installed chrome client directly. Progress 40 keeps the bar VISIBLE,
		// and exactly 100 sets it to GONE rather than INVISIBLE.
		shadowOf(gift).getWebChromeClient().onProgressChanged(gift, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(gift).getWebChromeClient().onProgressChanged(gift, 100);
		assertEquals(View.GONE, bar.getVisibility());

		first.performClick();
		settle();
		assertEquals("账户", ((TextView) view(screen, "title")).getText().toString());
		assertEquals(color("TextColorBlue"), first.getCurrentTextColor());
		assertEquals(color("TextColorBlack"), second.getCurrentTextColor());
		assertEquals(SAFETY_URL, shadowOf(page(screen)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(SAFETY_URL).startsWith("passport_51="));

		// The gift page is moved to another URL before its tab is chosen again. The checks below
		// show that choosing the tab again reloads GIFT_URL into the same WebView instead of
		// building a new one.
		gift.loadUrl("http://m.gamesite.example/other");
		second.performClick();
		settle();
		assertEquals(gift, page(screen));
		assertEquals(GIFT_URL, shadowOf(gift).getLastLoadedUrl());

		// When the page can go back, the back button calls goBack exactly once, shows htp_close
		// and keeps the screen open. When it cannot, the same button finishes the screen.
		shadowOf(gift).setCanGoBack(true);
		view(screen, "htp_back").performClick();
		assertEquals(1, shadowOf(gift).getGoBackInvocations());
		assertEquals(View.VISIBLE, view(screen, "htp_close").getVisibility());
		assertFalse(screen.isFinishing());
		shadowOf(gift).setCanGoBack(false);
		view(screen, "htp_back").performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closeClosesTheScreen() throws Exception {
		HTPFloatMainActivity screen = floatScreen("HTPGameNewsFragment");
		// The news URL is compared literally, including the empty path segment right after get/.
		assertEquals("https://m.gamesite.example/app/news/gonggao/get//YOUR_APP_KEY/51001?type=web",
				shadowOf(page(screen)).getLastLoadedUrl());
		view(screen, "htp_close").performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void pageLinks() throws Exception {
		HTPFloatMainActivity screen = floatScreen("HTPGameGiftFragment");
		WebView gift = page(screen);
		// The links are tested by calling the WebViewClient the screen installed, just as the
		// WebView would when it navigates.
		WebViewClient client = shadowOf(gift).getWebViewClient();

		// A copy link returns true, so it is handled and not loaded. The text after the last //,
		// GIFT-8848 here, goes onto the clipboard and the copy toast is shown.
		assertTrue(client.shouldOverrideUrlLoading(gift, "app://action//copy//GIFT-8848"));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-8848", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("礼包码复制成功", ShadowToast.getTextOfLatestToast());

		// A msg link shows its percent-encoded text, decoded, as a toast.
		assertTrue(client.shouldOverrideUrlLoading(gift, "app://msg//%E9%A2%86%E5%8F%96%E6%88%90%E5%8A%9F"));
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());

		// A plain http link returns false, yet the shadow records it as loaded, so the client
		// calls loadUrl for it itself.
		assertFalse(client.shouldOverrideUrlLoading(gift, "http://m.gamesite.example/app/mgift/2"));
		assertEquals("http://m.gamesite.example/app/mgift/2", shadowOf(gift).getLastLoadedUrl());

		// change_account clears the platform user, the persistent cookie store and the web cookie
		// for the gift URL.
		assertTrue(client.shouldOverrideUrlLoading(gift, "app://action//change_account"));
		assertNull(PlatformState.getInstance().user);
		assertTrue(new PersistentCookieStore(app).getCookies().isEmpty());
		assertNull(CookieManager.getInstance().getCookie(GIFT_URL));

		// The quit link is sent from the account tab's page. It must finish both this screen and
		// the game activity.
		view(screen, "first").performClick();
		settle();
		WebView safety = page(screen);
		assertTrue(triesToExit(() -> shadowOf(safety).getWebViewClient()
				.shouldOverrideUrlLoading(safety, "app://action//quit_game")));
		assertTrue(screen.isFinishing());
		assertTrue(game.isFinishing());
	}

	private HTPWebViewActivity webScreen(String url, String title) {
		// Unlike floatScreen, this neither logs in nor calls settle().
		Intent intent = new Intent(app, HTPWebViewActivity.class).putExtra("url", url).putExtra("title", title);
		return Robolectric.buildActivity(HTPWebViewActivity.class, intent).setup().get();
	}

	@Test
	public void webViewScreen() {
		HTPWebViewActivity titled = webScreen("http://m.gamesite.example/event", "活动");
		assertEquals("http://m.gamesite.example/event", shadowOf(titled.webView).getLastLoadedUrl());
		// A title passed in the intent wins: "Page" from onReceivedTitle does not replace 活动.
		shadowOf(titled.webView).getWebChromeClient().onReceivedTitle(titled.webView, "Page");
		assertEquals("活动", titled.titleView.getText().toString());

		// With a null title, the title the page reports is shown instead.
		HTPWebViewActivity untitled = webScreen("file:///android_asset/channeled.txt", null);
		shadowOf(untitled.webView).getWebChromeClient().onReceivedTitle(untitled.webView, "Page");
		assertEquals("Page", untitled.titleView.getText().toString());
		shadowOf(untitled.webView).setCanGoBack(true);
		view(untitled, "htp_back").performClick();
		assertEquals(1, shadowOf(untitled.webView).getGoBackInvocations());
		assertFalse(untitled.isFinishing());
		shadowOf(untitled.webView).setCanGoBack(false);
		view(untitled, "htp_back").performClick();
		assertTrue(untitled.isFinishing());

		// An empty url finishes the screen at once. The same event address over https is also
		// rejected and never reaches the web view, while the http form above was loaded.
		assertTrue(webScreen("", null).isFinishing());
		HTPWebViewActivity rejected = webScreen("https://m.gamesite.example/event", null);
		assertTrue(rejected.isFinishing());
		assertNull(shadowOf((WebView) view(rejected, "htp_webview")).getLastLoadedUrl());
	}
}
