/*
 * Drives QiHooMainActivity through one whole session in a Robolectric activity: init, login, the
 * background user lookup, a role update, a pay request and exit. It prints the screen the SDK was
 * asked for after each step and, at the end, what Unity received. Each onFinished answers
 * Matrix.lastCallback, so it must come right after the call that opened that screen.
 */
package com.lanbevex.sstx.qihoo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import openapi.OpenPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Unity's part once, as the game does: mvn -q test -Dtest=QiHooMainActivityExample
 */
@RunWith(RobolectricTestRunner.class)
public class QiHooMainActivityExample {

	@Test
	public void play() throws Exception {
		QiHooMainActivity activity = Robolectric.buildActivity(QiHooMainActivity.class).setup().get();
		activity.Init();
		activity.Login();
		show("Login");
		String token = OpenPlatform.issueToken("1001", "player");
		Matrix.lastCallback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
		// The user is fetched over HTTP in the background; await idles the main looper until it
		// arrives, for at most five seconds.
		QiHooMainActivityTest.await(() -> activity.mQihooUserInfo != null);
		System.out.println("360 user id: " + activity.mQihooUserInfo.getId());
		activity.UpdatePlayerInfo("1 zone1 r1 hero 10 2 party - - - 3 warrior 1 5000");
		System.out.println("event: " + Matrix.events);
		activity.Pay("6 10 gems g1 hero u1 ext");
		show("Pay");
		// Runs the pay screen's posted unpaid answer, whose toast the earlier show call could not
		// yet see.
		shadowOf(Looper.getMainLooper()).idle();
		activity.Exit();
		show("Exit");
		Matrix.lastCallback.onFinished("{\"which\":0}");
		System.out.println("Unity received: " + UnityPlayer.messages);
	}

	private static void show(String step) {
		System.out.println(step + " -> screen " + Matrix.lastIntent.getIntExtra("function_code", 0) + " "
				+ Matrix.lastIntent.getExtras() + "; last toast: " + ShadowToast.getTextOfLatestToast());
	}
}
