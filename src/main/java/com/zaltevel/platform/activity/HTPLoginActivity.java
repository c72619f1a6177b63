/*
 * Shows the login form and, on a tap, posts the name, password and appId to the login endpoint. A
 * good answer becomes an HTPUser stored in PlatformState. Promotion.login then runs, and its
 * onFinished hands the user to the shared baseLoginListener and closes the screen. Every failure,
 * whether network, envelope or parsing, ends in onError, which dismisses the progress dialog,
 * shows a toast and reports to that same listener.
 */
package com.zaltevel.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zaltevel.platform.common.CommonUtil;
import com.zaltevel.platform.common.HTPResources;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.listener.LoginActionListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPUser;
import com.zaltevel.platform.model.HttpEntity;
import com.zaltevel.platform.model.Promotion;
import com.zaltevel.platform.request.DataRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台登录页面
 */
public class HTPLoginActivity extends HTPBaseActivity {
	private static final String LOGIN_URL = "http://mobile.portal.example/app/user/login";

	private EditText userNameView;
	private EditText passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are resolved by name at run time, and an unknown name yields 0, so
		// the resource names must stay exactly as written here.
		setContentView(HTPResources.getLayoutId(this, "htp_activity_login"));
		userNameView = (EditText) findViewById(HTPResources.getId(this, "htp_login_username"));
		passwordView = (EditText) findViewById(HTPResources.getId(this, "htp_login_password"));
		Button loginButton = (Button) findViewById(HTPResources.getId(this, "htp_login_button"));
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the user name is trimmed; the password is sent exactly as typed.
				login(userNameView.getText().toString().trim(), passwordView.getText().toString());
			}
		});
	}

	/**
	 * 平台登录成功后再登录passport，保存cookies，然后完成登录并关闭页面
	 */
	private void login(final String userName, final String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", userName);
		params.put("password", password);
		// appId comes from PlatformState, so HTPlatform.init must have run before this screen
		// opens.
		params.put("app_id", PlatformState.getInstance().appId);
		// The dialog cannot be cancelled by the player. It closes only in onError or when
		// onFinished runs after the second login.
		CommonUtil.showProgressDialog(this, "登录中···");
		new DataRequest().request(LOGIN_URL, params, new HttpResultListener() {
			@Override
			public void onSuccess(HttpEntity httpEntity) {
				// A refused envelope or a missing data object goes through onError with the
				// server's message as code -30000, so the listener sees a single failure path.
				if (!httpEntity.success || httpEntity.data == null) {
					onError(HTPError.getCustomError(httpEntity.message));
					return;
				}
				final HTPUser user;
				// A missing field, for example no token in data, makes getString throw. The user
				// is then not stored, and the parse error -30001 is reported.
				try {
					user = new HTPUser(httpEntity.data.getString("uid"), httpEntity.data.getString("time"),
							httpEntity.data.getString("token"));
				} catch (Exception e) {
					onError(HTPError.getRequestParseError());
					return;
				}
				Logger.logInfo("login " + user);
				// The user is stored and loggedIn is set before the second login, so PayCenter.pay
				// can read uid and token from then on.
				PlatformState.getInstance().user = user;
				PlatformState.getInstance().loggedIn = true;
				// The same name and password are reused. Only onFinished is handled here, so
				// completion is reported whenever Promotion.login calls back.
				Promotion.login(HTPLoginActivity.this, userName, password, new LoginActionListener() {
					@Override
					public void onFinished() {
						CommonUtil.dismissProgressDialog(HTPLoginActivity.this);
						PlatformState.getInstance().baseLoginListener.onLoginCompleted(user);
						// The screen closes only on this path; after an error it stays open for
						// another try.
						finish();
					}
				});
			}

			@Override
			public void onError(HTPError error) {
				Logger.logError("login failed: " + error);
				CommonUtil.dismissProgressDialog(HTPLoginActivity.this);
				CommonUtil.showToast(error.message);
				// baseLoginListener is installed by HTPlatform.doLogin, the call that opens this
				// screen.
				PlatformState.getInstance().baseLoginListener.onLoginFailed(error);
			}
		});
	}
}
