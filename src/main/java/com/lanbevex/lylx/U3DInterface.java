/*
 * Every callback from native code to the engine goes through SendMessage: type names the method on
 * RECEIVER (see MessageType), and msg is its single string argument, logged first.
 */
package com.lanbevex.lylx;

import com.unity3d.player.UnityPlayer;

/**
 * Hands messages to the game object in the Unity scene that receives the platform's callbacks.
 */
public final class U3DInterface {
	public static final String RECEIVER = "SDKReceiver";

	public static void SendMessage(String type, String msg) {
		CommonBaseActivity.Print("U3DInterface.SendMessage: " + type + "-" + msg);
		UnityPlayer.UnitySendMessage(RECEIVER, type, msg);
	}
}
