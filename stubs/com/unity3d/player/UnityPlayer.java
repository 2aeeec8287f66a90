package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's player: the engine itself is not part of this project. It holds
 * the current activity and logs each message meant for a game object (tag "Unity").
 */
public class UnityPlayer {
	public static Activity currentActivity;

	/**
	 * Only logs, where Unity would deliver it to the game object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
