// Stand-in for the Unity engine's UnityPlayer (the engine is not part of this project): it keeps
// the current activity and logs, under the tag "Unity", each message the game code sends to the
// engine's scene.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logs here, unlike Unity, which calls the named method on the named scene object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
