package com.lanbevex.sstx;

import com.unity3d.player.UnityPlayer;

/**
 * Sends messages to the Unity game object that receives the SDK's answers.
 */
public class U3DInterface {
	public static final String GAME_OBJECT = "SDKManager";

	public static void SendMessage(String type, String message) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, type, message);
	}
}
