package com.zaltevel.platform.request;

import org.json.JSONObject;

public final class DataRequest extends JsonRequest
{
	@Override
	protected final void parseResponse(JSONObject jsonObject) 
	{
		// The listener receives result whatever errno was, so callers must check result.success.
		// After a parse error it has had onError only.
		super.parseResponse(jsonObject);
		
		if (null != listener && !parseFailed) {
			listener.onSuccess(result);
		}
	}
}
