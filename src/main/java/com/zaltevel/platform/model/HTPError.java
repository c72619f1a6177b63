/*
 * Error value passed to listeners. code holds the HTTP status for network failures, or a negative
 * platform code: -30000 for a server message, -30001 for data that cannot be read.
 */
package com.zaltevel.platform.model;

public final class HTPError {
	public int code;
	public String message;

	public HTPError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	/** 自定义错误 */
	public static HTPError getCustomError(String message) {
		return new HTPError(-30000, message);
	}

	/** 数据解析错误 */
	public static HTPError getRequestParseError() {
		return new HTPError(-30001, "数据解析错误");
	}

	@Override
	public String toString() {
		return "HTPError[code=" + code + ", message=" + message + "]";
	}
}
