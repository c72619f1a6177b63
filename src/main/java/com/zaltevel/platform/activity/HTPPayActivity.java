/*
 * Shows the description and amount of the pay info in PlatformState and sends each channel
 * button's click to PayCenter, which places the order and hands off to the channel. Results
 * returning to this screen through onActivityResult are forwarded to PayCenter, which routes them
 * by the channel it remembered during pay.
 */
package com.zaltevel.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.pay.center.PayCenter;
import com.zaltevel.platform.pay.center.PayCenter.PayChannel;

/**
 * 游戏支付页面：显示金额，每个支付渠道一个按钮
 */
public class HTPPayActivity extends HTPBaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(HTPResources.getLayoutId(this, "htp_activity_pay"));
		TextView amountView = (TextView) findViewById(HTPResources.getId(this, "htp_pay_amount"));
		// payInfo is set by HTPlatform.doPay just before this screen starts. The amount string is
		// shown as given, e.g. "6" displays as description：6元.
		amountView.setText(PlatformState.getInstance().payInfo.getDescription() + "："
				+ PlatformState.getInstance().payInfo.getAmount() + "元");
		findViewById(HTPResources.getId(this, "htp_pay_weixin")).setOnClickListener(this);
		findViewById(HTPResources.getId(this, "htp_pay_alipay")).setOnClickListener(this);
		findViewById(HTPResources.getId(this, "htp_pay_unionpay")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view that matches neither of the other two ids falls back to unionpay.
		PayChannel channel = PayChannel.unionpay;
		if (v.getId() == HTPResources.getId(this, "htp_pay_weixin")) {
			channel = PayChannel.sweixin;
		} else if (v.getId() == HTPResources.getId(this, "htp_pay_alipay")) {
			channel = PayChannel.alipay;
		}
		// The type argument 1 marks a purchase made inside the game, as opposed to 0 for M币
		// top-up.
		PayCenter.getInstance().pay(this, channel, PlatformState.getInstance().payInfo,
				PlatformState.getInstance().payListener, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PayCenter.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
