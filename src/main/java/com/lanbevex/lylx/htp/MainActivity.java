/*
 * Connects a Unity game to the HTPlatform SDK. onCreate reads a channel id from an asset file and
 * initializes the SDK in portrait mode. Login, Pay, LoginOut and UpdatePlayerInfo then pass the
 * game's requests on to the SDK. Login keeps the user id that UpdatePlayerInfo later reports, so
 * role updates sent before a completed login carry a null uid.
 */
package com.lanbevex.lylx.htp;

import android.os.Bundle;

import com.zaltevel.platform.api.HTPlatform;
import com.zaltevel.platform.listener.HTPLoginListener;
import com.zaltevel.platform.listener.HTPPayListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HTPPayInfo;
import com.zaltevel.platform.model.HTPUser;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.lylx.CommonActivityWithJPush;
import com.lanbevex.lylx.MessageType;
import com.lanbevex.lylx.U3DInterface;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends CommonActivityWithJPush{
	private String appKey = "YOUR_APP_KEY";
	private String secretKey = "YOUR_SECRET_KEY";
	
	private String channelId;
	private String uid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The channel id read here is copied into every pay request.
		channelId = getFromAssets("channeled.txt");
		
		Print("channelId=" + channelId);
		HTPlatform.getInstance().init(this, HTPlatform.HTPlatformDirection.Portrait, appKey, secretKey,
				"诛魔仙录", "com.lanbevex.zmxl.sy51");
	}
	
	@Override
	public void Login() {
		super.Login();
		
		Print("51.Login");
		HTPlatform.getInstance().doLogin(new HTPLoginListener() {
			@Override
			public void onLoginCompleted(HTPUser user) {
				Print("51.\ufffd\ufffd\u00bc\ufffd\u0279\ufffd" + user.toString());
				
				// The user id is kept in a field so that UpdatePlayerInfo can send it with role
				// statistics.
				uid = user.getUserId();
				// For example, userId 42, time 100 and token abc give
				// "r=51zf&userId=42&time=100&token=abc".
				String loginInfo = "r=51zf&userId=" + user.getUserId() + "&time=" + user.getTime() + "&token=" + user.getToken();
				U3DInterface.SendMessage(MessageType.ON_LOGIN, loginInfo);
			}
			
			@Override
			public void onLoginFailed(HTPError error) {
				Print("51.\ufffd\ufffd\u00bc\u02a7\ufffd\u0723\ufffd" + error.message);
			}
		});
	}
	
	public void UpdatePlayerInfo(String data) {
		Print("51.\ufffd\ufffd\ufffd\ufffd\ufffd\u03e2\ufffd\ufffd\ufffd\ufffd=" + data);
		// The data holds five space-separated fields: server id, server name, role id, role name
		// and role level. Fewer fields throw inside the runnable, and a name containing spaces
		// shifts the later fields.
		final String[] parts=data.split(" ");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				Map<String, String> rolemap = new HashMap<String, String>();
				rolemap.put("uid", uid);
				rolemap.put("sid", parts[0]);
				rolemap.put("sname", parts[1]);
				rolemap.put("roleid", parts[2]);
				rolemap.put("rolename", parts[3]);
				rolemap.put("rolelevel", parts[4]);
				HTPlatform.statistics("stat/role", rolemap);
			}
		});
	}
	
	@Override
	public void LoginOut() {
		super.LoginOut();
		Print("51.LoginOut");
		HTPlatform.getInstance().doLogout();
		// Unity is told of the logout straight away, without waiting for any SDK callback.
		U3DInterface.SendMessage(MessageType.ON_LOGOUT, null);
	}
	
	@Override
	public void Pay(String payData) {
		super.Pay(payData);
		
		Print("51.payInfo="+payData);
		// payData is "amount serverId extendInfo". The amount must be an integer, or parseInt
		// throws before doPay runs.
		String[] parts=payData.split(" ");
		HTPPayInfo payInfo = new HTPPayInfo();
		payInfo.setAmount(parts[0]);
		payInfo.setName("元宝");
		payInfo.setServerId(parts[1]);
		payInfo.setChannelId(channelId);
		payInfo.setOrderId("147369" + System.currentTimeMillis());
		// For example, amount 6 gives a description for 60 units.
		payInfo.setDescription("购买" + Integer.parseInt(parts[0]) * 10 + "个元宝");
		payInfo.setExtendInfo(parts[2]);
		HTPlatform.getInstance().doPay(payInfo, new HTPPayListener() {
			// Both pay outcomes are only logged and are not reported back to Unity.
			@Override
			public void onPayFailed(HTPError error) {
				Print("51.\u05a7\ufffd\ufffd\u02a7\ufffd\u0723\ufffd" + error.toString());
			}
			
			@Override
			public void onPayCompleted() {
				Print("51.\u05a7\ufffd\ufffd\ufffd\u0279\ufffd");
			}
		});
	}
}
