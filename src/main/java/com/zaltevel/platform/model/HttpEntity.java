/*
 * Mutable holder for a request outcome: flag, message, code, JSON data and an extra object.
 */
package com.zaltevel.platform.model;

import org.json.JSONObject;

public final class HttpEntity {
	public boolean success;
	public String message;
	public String code;
	public JSONObject data;
	public Object object;
}
