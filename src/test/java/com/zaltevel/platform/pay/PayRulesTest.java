/*
 * Feeds result intents to the two pay channels' result handlers and records what reaches an
 * HTPPayListener. It then checks Promotion's price arithmetic, rate label and time window. Each
 * channel is started first, with pay or startPay, which hands it the listener; handleResult is
 * then called directly without any pay screen running.
 */
package com.zaltevel.platform.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.Promotion;
import com.zaltevel.platform.pay.sweixin.SwitfpassWxH5Pay;
import com.zaltevel.platform.pay.unionpay.UnionPayHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The pay result rules of both channels, and Promotion's prices, label and time window. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {
	/**
	 * Set by the listener and reset to null by each helper, so a handler that reports nothing
	 * returns null.
	 */
	private String result;

	private final HTPPayListener listener = new HTPPayListener() {
		@Override
		public void onPayCompleted() {
			result = "paid";
		}

		@Override
		public void onPayFailed(HTPError error) {
			// A failure becomes code, a space, then message, e.g. "-30002 未支付".
			result = error.code + " " + error.message;
		}
	};

	private String swiftPass(String resultCode) {
		result = null;
		SwitfpassWxH5Pay.getInstance().handleResult(new Intent().putExtra("resultCode", resultCode));
		return result;
	}

	private String unionPay(String payResult) {
		result = null;
		UnionPayHelper.handleResult(new Intent().putExtra("pay_result", payResult));
		return result;
	}

	@Test
	public void channelResults() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwitfpassWxH5Pay.getInstance().pay(activity, new JSONObject().put("token_id", "t1"), listener);
		// SwiftPass counts success in either letter case as paid. Anything else, even an empty
		// code, fails with -30002.
		assertEquals("paid", swiftPass("success"));
		assertEquals("paid", swiftPass("SUCCESS"));
		assertEquals("-30002 未支付", swiftPass("unpaid"));
		assertEquals("-30002 未支付", swiftPass(""));

		UnionPayHelper.startPay(activity, "123", listener);
		// UnionPay's fail and cancel share code -30000 but carry different messages.
		assertEquals("paid", unionPay("success"));
		assertEquals("-30000 支付失败", unionPay("fail"));
		assertEquals("-30000 支付取消", unionPay("cancel"));
	}

	private static Promotion promotion(int type, int rate, long startOffset, long endOffset) throws Exception {
		// Times are formatted to whole seconds and every field is passed as a string. The offsets
		// are milliseconds, so -60000 and 60000 open the window one minute before now and close it
		// one minute after.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long now = System.currentTimeMillis();
		return new Promotion(new JSONObject().put("type", "" + type).put("content", "c").put("rate", "" + rate)
				.put("start_time", format.format(new Date(now + startOffset)))
				.put("end_time", format.format(new Date(now + endOffset))));
	}

	@Test
	public void promotionRules() throws Exception {
		Promotion discount = promotion(1, 20, -60000, 60000);
		// Type 1 is a discount: rate 20 takes 20% off (100 gives 80), leaves the marked-up price
		// unchanged and is labelled (8.0折).
		assertEquals(80, discount.getDiscountedPrice(100));
		assertEquals(100, discount.getMarkedUpPrice(100));
		assertEquals("(8.0折)", discount.getRateLabel());
		assertTrue(discount.isActive());

		Promotion bonus = promotion(0, 15, -60000, 60000);
		// Type 0 is a bonus: the price is unchanged and the rate is added on top. For 99, 99 ×
		// 1.15 = 113.85, which comes out as 114.
		assertEquals(99, bonus.getDiscountedPrice(99));
		assertEquals(114, bonus.getMarkedUpPrice(99));
		assertEquals("(返15%)", bonus.getRateLabel());

		// Promotions are inactive when the window has already ended, when it has not yet started,
		// when there are no fields at all, and when there is only a type.
		assertFalse(promotion(0, 10, -120000, -60000).isActive());
		assertFalse(promotion(0, 10, 60000, 120000).isActive());
		assertFalse(new Promotion().isActive());
		assertFalse(new Promotion(new JSONObject().put("type", "0")).isActive());
	}
}
