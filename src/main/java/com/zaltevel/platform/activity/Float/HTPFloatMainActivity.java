/*
 * Hosts a four-tab floating panel whose tabs each show a web-backed fragment in one container, and
 * whose back button and back key first step through the shown tab's web history. onCreate looks up
 * or creates the four fragments. onResume wires the views and picks the first tab from saved state
 * or the launching intent, and switchFragment carries out every tab change. The fourth tab first
 * fetches a promotion config into the shared PlatformState and switches only if that request
 * succeeds. While it lives, the activity is also registered as PlatformState's appContext.
 */
package com.zaltevel.platform.activity.Float;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zaltevel.platform.common.CommonUtil;
import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.fragment.BaseWebFragment;
import com.zaltevel.platform.fragment.GiftIndexFragment;
import com.zaltevel.platform.fragment.MbPayFragment;
import com.zaltevel.platform.fragment.NoticeFragment;
import com.zaltevel.platform.fragment.SafetyCenterFragment;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HttpEntity;
import com.zaltevel.platform.model.Promotion;
import com.zaltevel.platform.request.DataRequest;

import java.util.HashMap;
import java.util.Map;

public class HTPFloatMainActivity extends FragmentActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView firstTab;
	private TextView secondTab;
	private TextView thirdTab;
	TextView fourthTab;
	
	private Button backButton;
	TextView closeButton;
	
	private FragmentManager fragmentManager;
	private Fragment myHomeFragment;
	private Fragment giftFragment;
	private Fragment newsFragment;
	Fragment mbPayFragment;
	
	
	/**
	 * Fragment now shown in the container, or null until the first switch; switchFragment hides it
	 * when another tab is picked, and the back handlers cast it to BaseWebFragment to reach its
	 * web view.
	 */
	Fragment currentFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.logError("HTPFloatMainActivity onCreate");
		
		setContentView(HTPResources.getLayoutId(this, "htp_activity_float_main"));
		
		// Published through the shared PlatformState so other code can reach this activity; it is
		// cleared again in onDestroy.
		PlatformState.getInstance().appContext = this;

		// 获取所有parentFragment
		fragmentManager = getSupportFragmentManager();
		// Each tag matches the one switchFragment adds the fragment under, so after the activity
		// is recreated the restored fragments are found here instead of being created twice.
		myHomeFragment = fragmentManager.findFragmentByTag("htp_my_home");
		giftFragment = fragmentManager.findFragmentByTag("htp_game_gift");
		newsFragment = fragmentManager.findFragmentByTag("htp_game_news");
		mbPayFragment = fragmentManager.findFragmentByTag("htp_mb_pay");

		// 初始化parentFragment
		if (myHomeFragment == null) {
			myHomeFragment = new SafetyCenterFragment();
		}
		if (giftFragment == null) {
			giftFragment = new GiftIndexFragment();
		}
		if (newsFragment == null) {
			newsFragment = new NoticeFragment();
		}
		if (mbPayFragment == null) {
			mbPayFragment = new MbPayFragment();
		}
	
		currentFragment = null;
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the tab name is saved; after recreation, onResume uses it instead of the intent
		// extra.
		outState.putString("selectedFragmentName", selectedFragmentName);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		selectedFragmentName = savedInstanceState.getString("selectedFragmentName");
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Views are looked up and listeners set on every resume, not just once, so this whole
		// block reruns each time the activity returns to the foreground.
		backButton = (Button) findViewById(HTPResources.getId(this, "htp_back"));
		closeButton = (TextView) findViewById(HTPResources.getId(this, "htp_close"));
	
		titleView = (TextView) findViewById(HTPResources.getId(this, "title"));
		firstTab = (TextView) findViewById(HTPResources.getId(this, "first"));
		secondTab = (TextView) findViewById(HTPResources.getId(this, "second"));
		thirdTab = (TextView) findViewById(HTPResources.getId(this, "third"));
		fourthTab = (TextView) findViewById(HTPResources.getId(this, "fourth"));
		
		titleView.setText(HTPResources.getString(this, "htp_my_home"));
		firstTab.setText("账户");
		secondTab.setText("礼包");
		thirdTab.setText("新闻");
		fourthTab.setText("M币充值");
		
		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		thirdTab.setOnClickListener(this);
		fourthTab.setOnClickListener(this);
		
		// Back steps through the current tab's web history when it can, and then shows the close
		// button so the user can leave in one tap; with no history or no tab shown, it finishes
		// the activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView = currentFragment == null ? null : ((BaseWebFragment)currentFragment).getWebView();
				if(webView != null) {
					if(webView.canGoBack()) {
						webView.goBack();
						closeButton.setVisibility(View.VISIBLE);
						return;
					}
				}

				finish();
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// selectedFragmentName is non-null here after a state restore, or on any resume after a
		// tab switch has recorded a name; otherwise the choice comes from the intent extra
		// "fragment".
		boolean selectionKept = true; 
		if(selectedFragmentName == null) {
			Intent intent = getIntent();
			selectedFragmentName = intent.getStringExtra("fragment");
			selectionKept = false;
		}

		//显示选中的fragment
		if ("HTPMyHomeFragment".equals(selectedFragmentName)) {
			if(selectionKept) {
				currentFragment = myHomeFragment;
			}
			switchFragment(firstTab, myHomeFragment, "htp_my_home");

		} else if ("HTPGameGiftFragment".equals(selectedFragmentName)) {
			if(selectionKept) {
				currentFragment = giftFragment;
			}
			switchFragment(secondTab, giftFragment, "htp_game_gift");

		} else if ("HTPGameNewsFragment".equals(selectedFragmentName)) {
			if(selectionKept) {
				currentFragment = newsFragment;
			}
			switchFragment(thirdTab, newsFragment, "htp_game_news");

		} else if ("HTPMBPayFragment".equals(selectedFragmentName)) {
			if(selectionKept) {
				currentFragment = mbPayFragment;
			}
			showMbPayPage();
		} else {
			switchFragment(firstTab, myHomeFragment, "htp_my_home");
		}

	}
	
	//显示m币充值页面
	private void showMbPayPage() {
		// The previous promotion config is dropped first, so a failed request leaves promotion
		// null.
		PlatformState.getInstance().promotion = null;
		// The request runs through CommonUtil.runTask while a progress dialog is up, and both
		// result callbacks dismiss that dialog.
		CommonUtil.showProgressDialog(HTPFloatMainActivity.this, "初始化m币充值活动中···");
		CommonUtil.runTask(HTPFloatMainActivity.this, new Runnable(){

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				new DataRequest().request(
						"http://m.platform.example/app/mbact/config",
						params, false, new HttpResultListener() {

							@Override
							public void onError(HTPError error) {
								Logger.logInfo("config error,"
										+ error.toString());
								CommonUtil.dismissProgressDialog(HTPFloatMainActivity.this);
								CommonUtil.showToast((error != null ? error.message : "初始化m币充值活动失败"));
								new Thread(new Runnable() {
									@Override
									public void run() {
										CommonUtil.showToast("网络异常，请检查网络后重试");
									}
								}).start();
							}

							@Override
							public void onSuccess(HttpEntity entity) {
								Logger.logInfo("config complete");
								CommonUtil.dismissProgressDialog(HTPFloatMainActivity.this);
								// A successful response without data still yields an empty
								// Promotion, so after this branch the pay fragment finds a
								// non-null promotion.
								if (entity.success) {
									if (entity.data != null) {
										Logger.logError(entity.data
												.toString());
										PlatformState.getInstance().promotion = new Promotion(
												entity.data);
									} else {
										PlatformState.getInstance().promotion = new Promotion();
									}
									
									switchFragment(fourthTab, mbPayFragment, "htp_mb_pay");
									// The tab name is recorded only here, after a successful
									// config load, so a failed load keeps the previous tab both on
									// screen and in saved state.
									selectedFragmentName = "HTPMBPayFragment";

								} else {
									CommonUtil.showToast("初始化失败");

								}
							}
						});
			}
			
		});
	}
	
	//切换fragment
	final void switchFragment(TextView tabBar, Fragment showFragment, String titleName) {
		// A fragment not yet in the container is added with titleName as its tag, hiding whichever
		// fragment was shown; an added but hidden one is shown and reloaded. Picking the tab
		// already shown changes nothing in the container.
		if (!showFragment.isAdded()) {
			if (currentFragment != null) {
				fragmentManager.beginTransaction().add(HTPResources.getId(this, "frag"), showFragment, titleName).hide(currentFragment).commit();
			} else {
				fragmentManager.beginTransaction().add(HTPResources.getId(this, "frag"), showFragment, titleName).commit();
			}
		} else if (currentFragment != showFragment) {
			fragmentManager.beginTransaction().hide(currentFragment).show(showFragment).commit();

			((BaseWebFragment)showFragment).reload();
		}
		// Recorded in every case so the next switch hides the right fragment.
		currentFragment = showFragment;
	
		// titleName doubles as the string resource name for the title; e.g. "htp_game_gift" is
		// both the fragment tag and the title key.
		titleView.setText(HTPResources.getString(this, titleName));

		int normalColor = getResources().getColor(HTPResources.getColorId(this, "TextColorBlack"));
		int selectColor = getResources().getColor(HTPResources.getColorId(this, "TextColorBlue"));

		// All tabs are reset to black and then the chosen one is turned blue, so exactly one tab
		// is highlighted.
		firstTab.setTextColor(normalColor);
		secondTab.setTextColor(normalColor);
		thirdTab.setTextColor(normalColor);
		fourthTab.setTextColor(normalColor);

		tabBar.setTextColor(selectColor);

	}
	
	/**
	 * Name of the selected tab, one of the four "HTP...Fragment" strings or null; it is written on
	 * each tab switch, saved in onSaveInstanceState and read by onResume.
	 */
	String selectedFragmentName = null;

	@Override
	public void onClick(View v) {
		if (HTPResources.getId(this, "first") == v.getId()) {
			switchFragment(firstTab, myHomeFragment, "htp_my_home");
			selectedFragmentName = "HTPMyHomeFragment";
		} else if (HTPResources.getId(this, "second") == v.getId()) {
			switchFragment(secondTab, giftFragment, "htp_game_gift");
			selectedFragmentName = "HTPGameGiftFragment";
		} else if (HTPResources.getId(this, "third") == v.getId()) {
			switchFragment(thirdTab, newsFragment, "htp_game_news");
			selectedFragmentName = "HTPGameNewsFragment";
		} else if (HTPResources.getId(this, "fourth") == v.getId()) {
			// The pay tab switches only after showMbPayPage's config request succeeds, and that
			// callback also records its name.
			showMbPayPage();
		}
	}

	/**
	 * Shared by the back button and onKeyDown, each of which fetches it again from currentFragment
	 * before use.
	 */
	WebView webView;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back first walks the current tab's web history; only then does the default handling
		// close the activity. This relies on currentFragment being a BaseWebFragment, or null
		// while no tab is shown yet.
		webView = currentFragment == null ? null : ((BaseWebFragment)currentFragment).getWebView();
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (webView != null)
				&& (webView.canGoBack())) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
		// Every result is forwarded to the pay fragment, whatever the requestCode or the tab
		// shown.
		mbPayFragment.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	protected void onDestroy() {
		Logger.logError("HTPFloatMainActivity onDestroy");
		super.onDestroy();
		// Clearing appContext here keeps PlatformState from holding the destroyed activity.
		PlatformState.getInstance().appContext = null;
	}
	
}
