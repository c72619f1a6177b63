/*
 * Models a price promotion read from JSON. Type 0 adds a rate-percent bonus, type 1 takes a
 * rate-percent discount, and a start/end time window gates isActive. A static helper also posts
 * passport credentials and routes the reply to PassportLoginCallback.
 */
package com.zaltevel.platform.model;

import android.content.Context;

import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.listener.LoginActionListener;
import com.zaltevel.platform.request.DataRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class Promotion {

	private boolean active = false;
	
	private String content = null;
	
	/**
	 * Stays -99 when JSON is absent or invalid, so neither price method changes the price.
	 */
	private int type = -99;
	
	private int rate = 0;

	private String startTime = null;
	
	private String endTime = null;
	
	
	
	public Promotion() {
		super();
	}
	
	
	/**
	 * Any missing or non-numeric field stops parsing. active stays false, while fields read before
	 * the failure keep their values.
	 */
	public Promotion(JSONObject data) {
		super();
		try{
			this.type = Integer.parseInt(data.getString("type"));
			this.content = data.getString("content");
			this.rate = Integer.parseInt(data.getString("rate"));
			this.startTime = data.getString("start_time");
			this.endTime = data.getString("end_time");
			this.active = true;
		}catch (Exception e){
			Logger.logError(e.getMessage());
			return;
		}
	}
	
	
	/**
	 * 访问passport登录接口，保存passport的cookies
	 */
	public static void login(Context context, String username, String password, LoginActionListener listener) {
		final String loginUrl = "https://account.portal.example/login/submit";
		
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("passport_51_user", username);
		param.put("passport_51_password", password);
		param.put("passport_51_ajax", "1");
		param.put("from", "mapi");
		
		DataRequest request = new DataRequest();
		HttpResultListener callback = 
				new PassportLoginCallback(context, listener);
		
		request.request(loginUrl, param, callback, context);
	}
	
	
	/**
	 * 判断活动是否生效
	 */
	public final boolean isActive(){
		// The window is parsed on every call and is active when now is in [start, end). Outside
		// it, false is returned without clearing active. A parse failure clears active for good.
		if( active ){
			// 判断时间
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try{
				Date startDay = formatter.parse(startTime);
				Date endDay = formatter.parse(endTime);
				Date now = new Date();
				
				long start = now.getTime() - startDay.getTime();
				long end = now.getTime() - endDay.getTime();
				
				if(start>=0 && end<0){
					this.active = true;
				}else{
					return false;
				}
			}catch(Exception e){
				this.active = false;
			}
		}
		return active;
	}
	
	
	public final String getContent(){
		return content;
	}
	
	
	/**
	 * 获取打折后的值
	 * @param price
	 * @return
	 */
	public final int getDiscountedPrice(int price){
		int value = price;
		if(type != 0){
			if(type == 1){
				// Rate 20 on price 150 gives round(80 * 150 / 100.0) = 120. Types other than 0 and
				// 1 return the price unchanged.
				value = (int) Math.round(((100-rate)*price)/100.0);
			}
		}
		return value;
	}
	
	
	/**
	 * 获取返现
	 * @param price
	 * @return
	 */
	public final int getMarkedUpPrice(int price){
		int value = price;
		if(type == 0){
			// Rate 20 on price 150 gives round(120 * 150 / 100.0) = 180.
			value = (int) Math.round(((100+rate)*price)/100.0);
		}
		return value;
	}
	
	
	/**
	 * 获取折扣或者返现标签
	 * @return
	 */
	public final String getRateLabel(){
		String label = "";
		if(type == 0){
			label = "(返"+rate+"%)";
		}else{
			// Any non-zero type, including -99, gets the discount label. Rate 20 gives 80 / 10.0 =
			// 8.0, so "(8.0折)".
			label = "("+(100-rate)/10.0+"折)";
		}
		
		return label; 
	}
	
}
