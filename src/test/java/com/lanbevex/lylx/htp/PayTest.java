/*
 * Checks the pay paths end to end. The engine's Pay call opens the SDK pay screen, a channel click
 * posts an order to the stub server, and the payment screen started for a result is run and its
 * answer passed back. startedForResult and answer play Android's part for those screens. mbTab
 * opens the float menu's M-coin tab, where the amounts, a bonus total and a chosen channel lead to
 * the same order and payment flow. Failures are read from toasts and from the lylx log.
 */
package com.lanbevex.lylx.htp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.switfpass.pay.activity.H5PayActivity;
import com.unionpay.UPPayActivity;
import com.zaltevel.platform.activity.Float.HTPFloatMainActivity;
import com.zaltevel.platform.activity.HTPPayActivity;
import com.zaltevel.platform.activity.HTPWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class PayTest extends GameTestSupport {
	/**
	 * Log text the game writes when a payment completes, matched exactly as it stands.
	 */
	private static final String PAY_COMPLETED = "51.\u05a7\ufffd\ufffd\ufffd\u0279\ufffd";

	/** The next screen started for a result, passing over the screens started plainly. */
	private IntentForResult startedForResult(Activity caller, Class<? extends Activity> type) throws Exception {
		IntentForResult[] started = new IntentForResult[1];
		waitFor(() -> {
			// A plain start is recorded here with a negative request code. Such starts are
			// skipped, and polling goes on until a real request for a result appears.
			started[0] = shadowOf(caller).getNextStartedActivityForResult();
			return started[0] != null && started[0].requestCode >= 0;
		});
		assertEquals(type.getName(), started[0].intent.getComponent().getClassName());
		return started[0];
	}

	/** The stand-in pay screen runs and its answer goes back to the screen that started it. */
	private void answer(Activity caller, IntentForResult started, Class<? extends Activity> type) {
		// The payment screen is built with the intent it was started with and must finish at once.
		// Its result code and intent are then delivered to the caller, as Android would on return.
		Activity standIn = Robolectric.buildActivity(type, started.intent).setup().get();
		assertTrue(standIn.isFinishing());
		shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(standIn).getResultCode(),
				shadowOf(standIn).getResultIntent());
	}

	private HTPPayActivity payScreen(String payInfo) throws Exception {
		login();
		game.Pay(payInfo);
		return open(HTPPayActivity.class);
	}

	@Test
	public void weChatOrderGoesToSwiftPassAndItsAnswerToTheGame() throws Exception {
		// Pay takes amount, server id and extra info separated by spaces. Here that is amount 6,
		// server 1 and "ext", and the screen offers 60 of the game currency for 6, ten for each
		// unit.
		HTPPayActivity pay = payScreen("6 1 ext");
		assertEquals("购买60个元宝：6元", ((TextView) view(pay, "htp_pay_amount")).getText().toString());
		view(pay, "htp_pay_weixin").performClick();
		IntentForResult started = startedForResult(pay, H5PayActivity.class);
		Map<String, String> order = server.records("/app/pay/order").get(0);
		assertEquals("6", order.get("amount"));
		assertEquals("1", order.get("server_id"));
		assertEquals("1001", order.get("channel_id"));
		assertEquals("ext", order.get("extend_info"));
		assertEquals("51001", order.get("uid"));
		// Type 1 marks an order from this pay screen; the M-coin tab's orders carry type 0.
		assertEquals("1", order.get("type"));
		assertTrue(order.get("order_id").startsWith("147369"));
		assertEquals(32, started.intent.getStringExtra("token_id").length());

		answer(pay, started, H5PayActivity.class);
		// The payment screen's own answer counts as not paid, with code -30002, and no completion
		// is logged. Only a RESULT_OK carrying resultCode "success" makes the pay screen report
		// completion.
		assertTrue(logged("lylx", "HTPError[code=-30002, message=未支付]"));
		assertTrue(!logged("lylx", PAY_COMPLETED));
		shadowOf(pay).callOnActivityResult(started.requestCode, Activity.RESULT_OK,
				new Intent().putExtra("resultCode", "success"));
		assertTrue(logged("lylx", PAY_COMPLETED));
	}

	@Test
	public void unionPayGetsTnAndAlipayOpensPayPage() throws Exception {
		HTPPayActivity pay = payScreen("6 1 ext");
		view(pay, "htp_pay_unionpay").performClick();
		IntentForResult started = startedForResult(pay, UPPayActivity.class);
		// The card channel's screen receives a numeric tn issued by the server, and its answer is
		// logged as cancelled.
		assertTrue(started.intent.getStringExtra("tn").matches("\\d+"));
		answer(pay, started, UPPayActivity.class);
		assertTrue(logged("lylx", "message=支付取消"));

		// Earlier starts are cleared, so the next started activity is the web page that the other
		// channel opens.
		shadowOf(app).clearNextStartedActivities();
		view(pay, "htp_pay_alipay").performClick();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		HTPWebViewActivity page = open(HTPWebViewActivity.class);
		String url = shadowOf((android.webkit.WebView) view(page, "htp_webview")).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "/app/pay/alipay/HT147369"));
	}

	@Test
	public void refusedOrderReachesOnPayFailed() throws Exception {
		// An amount of 0 is refused before any order reaches the server, and the minimum-amount
		// message reaches the failure log.
		HTPPayActivity pay = payScreen("0 1 ext");
		view(pay, "htp_pay_weixin").performClick();
		waitFor(() -> logged("lylx", "message=金额必须不小于1元"));
		assertTrue(server.records("/app/pay/order").isEmpty());
	}

	private ActivityController<HTPFloatMainActivity> mbTab() throws Exception {
		login();
		tapFloatMenu("M币");
		// The menu item starts HTPFloatMainActivity with the fragment to show passed as an extra.
		// The tab counts as ready once its loaded config has filled the real-amount field.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("HTPMBPayFragment", intent.getStringExtra("fragment"));
		ActivityController<HTPFloatMainActivity> tab = Robolectric.buildActivity(HTPFloatMainActivity.class, intent).setup();
		HTPFloatMainActivity screen = tab.get();
		waitFor(() -> ((TextView) view(screen, "pay_real_money_txt")) != null
				&& ((TextView) view(screen, "pay_real_money_txt")).getText().length() > 0);
		settle();
		return tab;
	}

	private static EditText customAmount(Activity screen) {
		// The sixth grid cell, index 5, holds the field for a typed amount.
		return ((GridView) view(screen, "nums_gridview")).getChildAt(5).findViewById(screen.getResources()
				.getIdentifier("mb_input", "id", screen.getPackageName()));
	}

	private static RadioButton radio(ListView channels, int row) {
		return channels.getChildAt(row).findViewById(channels.getResources()
				.getIdentifier("pay_channel_radio", "id", channels.getContext().getPackageName()));
	}

	private static String text(Activity screen, String name) {
		return ((TextView) view(screen, name)).getText().toString();
	}

	@Test
	public void mCoinTabShowsPromotionAndPaysChosenChannel() throws Exception {
		ActivityController<HTPFloatMainActivity> tab = mbTab();
		HTPFloatMainActivity screen = tab.get();
		assertEquals(View.VISIBLE, view(screen, "pay_mb_act_notice").getVisibility());
		assertEquals("M币充值返利：活动期间每笔充值额外返还", text(screen, "pay_mb_act_content"));
		assertEquals("(返10%)", text(screen, "pay_money_act_txt"));
		// The bonus is 10 percent: the default 50 shows a total of 55, the fourth cell's 500 gives
		// 550, and a typed 30 gives 33.
		assertEquals("50", text(screen, "pay_real_money_txt"));
		assertEquals("55", text(screen, "pay_total_money_txt"));

		GridView amounts = (GridView) view(screen, "nums_gridview");
		amounts.performItemClick(amounts.getChildAt(3), 3, 3);
		assertEquals("500", text(screen, "pay_real_money_txt"));
		assertEquals("550", text(screen, "pay_total_money_txt"));
		customAmount(screen).setText("30");
		assertEquals("33", text(screen, "pay_total_money_txt"));

		ListView channels = (ListView) view(screen, "pay_listview");
		radio(channels, 1).performClick();
		settle();
		// Pausing and resuming the tab must keep the chosen radio button.
		tab.pause().resume();
		settle();
		assertTrue(radio(channels, 1).isChecked());
		assertFalse(radio(channels, 0).isChecked());
		// The later item click on row 2 is what decides the channel. The order carries unionpay,
		// type 0 and the typed 30 as its amount.
		channels.performItemClick(channels.getChildAt(2), 2, 2);
		view(screen, "btn_pay_next").performClick();
		IntentForResult started = startedForResult(screen, UPPayActivity.class);
		Map<String, String> order = server.records("/app/pay/order").get(0);
		assertEquals("30", order.get("amount"));
		assertEquals("0", order.get("type"));
		assertEquals("unionpay", order.get("pay_channel"));
		answer(screen, started, UPPayActivity.class);
		settle();
		assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customSlotWithNothingTypedPaysNothing() throws Exception {
		HTPFloatMainActivity screen = mbTab().get();
		GridView amounts = (GridView) view(screen, "nums_gridview");
		// Choosing the custom cell with nothing typed leaves amount 0, which is refused with the
		// minimum-amount toast.
		amounts.performItemClick(amounts.getChildAt(5), 5, 5);
		view(screen, "btn_pay_next").performClick();
		settle();
		assertEquals("金额必须不小于1元", ShadowToast.getTextOfLatestToast());

		customAmount(screen).setText("30");
		// Clearing a typed amount brings the field back to 0. The reset makes sure the toast
		// checked next is a new one, and no order is ever posted.
		customAmount(screen).setText("");
		assertEquals("0", text(screen, "pay_real_money_txt"));
		ShadowToast.reset();
		view(screen, "btn_pay_next").performClick();
		settle();
		assertEquals("金额必须不小于1元", ShadowToast.getTextOfLatestToast());
		assertTrue(server.records("/app/pay/order").isEmpty());
	}

	@Test
	public void recreatedMCoinTabKeepsOnePageAndTheCustomField() throws Exception {
		ActivityController<HTPFloatMainActivity> tab = mbTab();
		customAmount(tab.get()).setText("30");
		// Recreating the tab must leave a single fragment page in the frame rather than a second
		// page on top of the restored one, and must keep the custom field shown.
		tab.recreate();
		HTPFloatMainActivity screen = tab.get();
		waitFor(() -> "M币充值".equals(text(screen, "title")));
		settle();
		assertEquals(1, ((ViewGroup) view(screen, "frag")).getChildCount());
		assertEquals(View.VISIBLE, customAmount(screen).getVisibility());
	}

	@Test
	public void failedConfigKeepsTab() throws Exception {
		login();
		tapFloatMenu("M币");
		// The server is stopped after the tap, so the tab's config request fails. The tab must
		// still answer keys and close through its back button.
		server.stop();
		HTPFloatMainActivity empty = open(HTPFloatMainActivity.class);
		waitFor(() -> ShadowToast.showedToast("网络请求失败"));
		empty.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		view(empty, "htp_back").performClick();
		assertTrue(empty.isFinishing());

		ShadowToast.reset();
		Intent account = new Intent(app, HTPFloatMainActivity.class).putExtra("fragment", "HTPMyHomeFragment");
		HTPFloatMainActivity screen = Robolectric.buildActivity(HTPFloatMainActivity.class, account).setup().get();
		settle();
		// On the account tab, the view named fourth also needs the network. When that fails, the
		// tab stays on its account title and shows no pay button.
		view(screen, "fourth").performClick();
		waitFor(() -> ShadowToast.showedToast("网络请求失败"));
		assertEquals("账户", text(screen, "title"));
		assertEquals(null, view(screen, "btn_pay_next"));
	}
}
