/*
 * Reporting is fire-and-forget: each outcome is only logged and never returned to the caller.
 */
package com.zaltevel.platform.statistics;

import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.common.PlatformState;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HttpEntity;
import com.zaltevel.platform.request.DataRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends statistics records to the platform, each tagged with the game's appId.
 */
public final class StatisticsAgent {
	private static final String STATISTICS_HOST = "http://m.platform.example/";

	public final void send(final String path, Map<String, String> record) {
		// The caller's record is copied, so adding app_id leaves the caller's map unchanged; an
		// app_id already in the record is overwritten.
		Map<String, String> params = new HashMap<String, String>(record);
		params.put("app_id", PlatformState.getInstance().appId);
		// path is appended directly after the host's trailing slash, and the request then goes
		// through the htp.server rewrite like any other.
		new DataRequest().request(STATISTICS_HOST + path, params, new HttpResultListener() {
			@Override
			public void onSuccess(HttpEntity httpEntity) {
				Logger.logInfo("statistics " + path + ": " + httpEntity.success + "," + httpEntity.message);
			}

			@Override
			public void onError(HTPError error) {
				Logger.logError("statistics " + path + " failed: " + error);
			}
		});
	}
}
