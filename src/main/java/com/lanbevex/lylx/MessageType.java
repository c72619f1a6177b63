/*
 * Constant holder: each value must match, character for character, a method name on the receiving
 * Unity object, since UnitySendMessage finds the method by this string.
 */
package com.lanbevex.lylx;

/**
 * Names of the Unity callbacks that U3DInterface.SendMessage calls on the receiving game object.
 */
public final class MessageType {
	public static final String ON_LOGIN = "OnLogin";
	public static final String ON_LOGOUT = "OnLogout";
	public static final String ON_GET_INFO = "OnGetInfo";
	public static final String ON_CHANGE_NET_STATE = "OnChangeNetState";
	public static final String ON_CLICK_RETRY = "OnClickRetry";
}
