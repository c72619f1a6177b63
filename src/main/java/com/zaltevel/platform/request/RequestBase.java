/*
 * All public overloads end in one private request, which records the listener, rewrites the host,
 * picks the cookie store, and sends a POST or a GET. Answers arrive on the main looper. A body
 * that is not JSON, or a transport failure, goes to onError; otherwise the body goes to
 * parseResponse, which subclasses override to interpret it.
 */
package com.zaltevel.platform.request;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.zaltevel.platform.common.Logger;
import com.zaltevel.platform.listener.HttpResultListener;
import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HttpEntity;

import org.json.JSONObject;

import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * Sends a request through AsyncHttpClient and hands the JSON body to parseResponse on the main
 * thread. The system property "htp.server" (e.g. "http://127.0.0.1:8080"), when set, replaces the
 * scheme and host of every URL.
 */
public class RequestBase {
	/**
	 * One listener per instance, so a second request on the same object would replace it; the
	 * callers shown create a new DataRequest for each call.
	 */
	protected HttpResultListener listener = null;

	public void request(String url, Map<String, String> params, HttpResultListener listener) {
		request(url, params, true, listener, null);
	}

	/** The cookies of the answer are kept in a PersistentCookieStore of the context. */
	public void request(String url, Map<String, String> params, HttpResultListener listener, Context context) {
		request(url, params, true, listener, context);
	}

	/** post false sends the parameters in the query string of a GET. */
	public void request(String url, Map<String, String> params, boolean post, HttpResultListener listener) {
		request(url, params, post, listener, null);
	}

	private void request(String url, Map<String, String> params, boolean post, HttpResultListener listener,
			Context context) {
		this.listener = listener;
		String server = System.getProperty("htp.server");
		if (server != null && server.length() > 0) {
			// The pattern matches only the leading scheme and host, so a URL ending in
			// /app/user/login keeps that path after the server value. The server string is used as
			// a regex replacement, so $ or \ in it is interpreted.
			url = url.replaceFirst("^[A-Za-z]+://[^/]+", server);
		}
		Logger.logInfo("request " + url + " " + params);
		AsyncHttpClient client = new AsyncHttpClient();
		// Only the overload with a context persists cookies; the others use the client's default
		// store.
		if (context != null) {
			client.setCookieStore(new PersistentCookieStore(context));
		}
		// Passing the main looper makes both callbacks run on the UI thread, so listeners may
		// touch views.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				JSONObject json;
				try {
					// A null or empty body, or text that is not a JSON object, throws and is
					// reported as the parse error -30001.
					json = new JSONObject(new String(body, "UTF-8"));
				} catch (Exception e) {
					Logger.logError("response parse error: " + e.getMessage());
					if (null != RequestBase.this.listener) {
						RequestBase.this.listener.onError(HTPError.getRequestParseError());
					}
					return;
				}
				parseResponse(json);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				Logger.logError("request failed: " + statusCode + ", " + error);
				if (null != RequestBase.this.listener) {
					// The status code reported by the client becomes the error code.
					RequestBase.this.listener.onError(new HTPError(statusCode, "网络请求失败"));
				}
			}
		};
		// The map becomes RequestParams: a GET puts them in the query string, a POST puts them in
		// the body.
		if (post) {
			client.post(url, new RequestParams(params), handler);
		} else {
			client.get(url, new RequestParams(params), handler);
		}
	}

	/**
	 * Hands the whole answer to the listener as the entity's object; JsonRequest reads the
	 * platform's envelope instead.
	 */
	protected void parseResponse(JSONObject jsonObject) {
		HttpEntity entity = new HttpEntity();
		// success is set to true simply because the body parsed; no envelope is checked at this
		// level.
		entity.success = true;
		entity.object = jsonObject;
		if (null != listener) {
			listener.onSuccess(entity);
		}
	}
}
