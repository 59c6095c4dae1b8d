/*
 * Stand-in for the Unity engine's player (not Unity's code). It keeps each message sent to the
 * game, as "<method>:<message>", for whoever plays Unity's part, and prints it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	public static final List<String> messages = new ArrayList<String>();

	public UnityPlayer(Activity activity) {
		currentActivity = activity;
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		messages.add(method + ":" + message);
		System.out.println("Unity " + gameObject + "." + method + "(" + message + ")");
	}
}
