/*
 * Parses errno, errmsg or error, and data from a JSON response into the result entity, and lets
 * subclasses deliver it. A missing errno, or a missing message under both keys, sets parseFailed
 * and calls onError.
 */
package com.zaltevel.platform.request;

import com.zaltevel.platform.model.HTPError;
import com.zaltevel.platform.model.HttpEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest extends RequestBase
{
	protected HttpEntity result = new HttpEntity();
	protected boolean parseFailed = false;

	@Override
	protected void parseResponse(JSONObject jsonObject) 
	{
		try { 		
			int errno = jsonObject.getInt("errno");
			// code holds errno as decimal text, and success is true only for 0. For example, errno
			// 1001 gives code "1001" and success false.
			result.code = "" + errno;
			if (jsonObject.has("errmsg")){
				result.message = jsonObject.getString("errmsg");
			} else {
				result.message = jsonObject.getString("error");
			}
			result.success = (0 == errno);
			
			// isNull is true for both a missing key and JSON null, so in either case the previous
			// data is kept.
			result.data = jsonObject.isNull("data") 
					? result.data : jsonObject.getJSONObject("data");
		} catch (JSONException e) {
			e.printStackTrace();
			parseFailed = true;
			if (null != listener) {
				listener.onError(HTPError.getRequestParseError());
			}
		}
	}
}
