/*
 * Tests QiHooMainActivity against the recording Matrix and UnityPlayer classes and the local
 * OpenPlatform HTTP server. setUp clears the static records and builds a fresh resumed activity,
 * so each test's assertions see only its own calls. Tests play the player by answering the last
 * opened screen through Matrix.lastCallback with JSON. They wait for background HTTP by idling the
 * main looper through await.
 */
package com.lanbevex.sstx.qihoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.lanbevex.sstx.MessageType;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import openapi.OpenPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QiHooMainActivityTest {

	private ActivityController<QiHooMainActivity> controller;
	private QiHooMainActivity activity;

	@Before
	public void setUp() throws Exception {
		// start returns at once when the server already runs, and it routes https URLs to that
		// server before the activity makes any request.
		OpenPlatform.start();
		UnityPlayer.messages.clear();
		Matrix.events.clear();
		Matrix.calls.clear();
		Matrix.lastIntent = null;
		// setup() drives create, start and resume, so Matrix.calls already holds onStart and
		// onResume when a test begins.
		controller = Robolectric.buildActivity(QiHooMainActivity.class).setup();
		activity = controller.get();
	}

	/** Idles the main looper until done, for at most five seconds. */
	static void await(BooleanSupplier done) {
		// Returns on success or at the deadline without failing; the caller's next assertion
		// reports a timeout. Each round runs posted main-thread tasks, such as an HTTP task's
		// result, then parks 10,000,000 ns (10 ms).
		long deadline = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			LockSupport.parkNanos(10000000);
		}
	}

	/**
	 * Returns 0 when the extra is absent; a screen must have been opened since setUp set
	 * lastIntent to null.
	 */
	private static int functionCode() {
		return Matrix.lastIntent.getIntExtra("function_code", 0);
	}

	/**
	 * Answering errno 0 with a token makes the activity report to Unity and start the user lookup.
	 */
	private void login(String token) {
		activity.Login();
		assertEquals(257, functionCode());
		Matrix.lastCallback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"" + token + "\"}}");
	}

	@Test
	public void startsFromManifestAndHandsLifecycleOn() {
		assertEquals(activity, UnityPlayer.currentActivity);
		assertTrue(Matrix.callBack != null);
		assertEquals(Arrays.asList("onStart", "onResume"), Matrix.calls);
		controller.pause().stop().restart().destroy();
		assertEquals(Arrays.asList("onStart", "onResume", "onPause", "onStop", "onRestart", "onStart",
				"destroy"), Matrix.calls);
	}

	@Test
	public void initTellsUnity() {
		activity.Init();
		assertEquals(Collections.singletonList(MessageType.ON_INIT + ":"), UnityPlayer.messages);
	}

	@Test
	public void loginSendsChannelAndTokenToUnity() {
		login("t1");
		assertTrue(Matrix.lastIntent.getBooleanExtra("screen_orientation", false));
		// Unity's login message is "r=360&token=" followed by the token.
		assertEquals(Collections.singletonList(MessageType.ON_LOGIN + ":r=360&token=t1"), UnityPlayer.messages);
	}

	@Test
	public void loginWithoutTokenSendsNothing() {
		activity.Login();
		// An errno of -1 and a missing errno both toast 取消登录 (the count reaching 2 shows the
		// second toast); errno 0 without access_token toasts another text, and none of them
		// reaches Unity.
		Matrix.lastCallback.onFinished("{\"errno\":-1}");
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		Matrix.lastCallback.onFinished("{\"data\":{\"access_token\":\"t1\"}}");
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("取消登录", ShadowToast.getTextOfLatestToast());
		Matrix.lastCallback.onFinished("{\"errno\":0,\"data\":{}}");
		assertEquals("get access_token failed!", ShadowToast.getTextOfLatestToast());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void roleStatistics() {
		// Of the 14 fields, 0-6 fill the role and 10-13 become professionid, profession, gender
		// and power; "a b c" at 7-9 is checked under no key.
		activity.UpdatePlayerInfo("z1 zone r1 hero 10 3 party a b c 7 mage 1 900");
		HashMap event = Matrix.events.get(0);
		String[] expected = { "type", "enterServer", "zoneid", "z1", "zonename", "zone", "roleid", "r1",
				"rolename", "hero", "rolelevel", "10", "vip", "3", "partyname", "party", "professionid", "7",
				"profession", "mage", "gender", "1", "power", "900" };
		// expected holds key, value pairs, so i steps by 2 and the key serves as the failure
		// message.
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], event.get(expected[i]));
		}
		activity.CreateRole("z2 zone r2 hero 1 0 party a b c 7 mage 1 900");
		assertEquals("createRole", Matrix.events.get(1).get("type"));
		assertEquals("r2", Matrix.events.get(1).get("roleid"));
		activity.UpdateLevel(11);
		assertEquals("levelUp", Matrix.events.get(2).get("type"));
		assertEquals("11", Matrix.events.get(2).get("rolelevel"));
	}

	@Test
	public void loginKeepsTheUserForPayment() throws Exception {
		login(OpenPlatform.issueToken("1001", "player"));
		await(() -> activity.mQihooUserInfo != null);
		assertEquals("1001", activity.mQihooUserInfo.getId());
	}

	@Test
	public void unknownTokenKeepsNoUser() {
		// This token was never issued, so OpenPlatform answers error_code 4010201 and no user is
		// kept.
		login("unknown");
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("从应用服务器获取用户信息失败", ShadowToast.getTextOfLatestToast());
		assertNull(activity.mQihooUserInfo);
	}

	@Test
	public void cancelledUserInfoRequestGivesNull() throws Exception {
		// got starts non-null so that await can tell when the callback has delivered null.
		final QihooUserInfo[] got = { new QihooUserInfo() };
		QihooUserInfoTask task = QihooUserInfoTask.newInstance();
		task.doRequest(activity, OpenPlatform.issueToken("1001", "player"), null, userInfo -> got[0] = userInfo);
		// Cancelling before the main looper runs gives the listener null; a second doCancel
		// returns false.
		task.doCancel();
		await(() -> got[0] == null);
		assertNull(got[0]);
		assertFalse(task.doCancel());
	}

	@Test
	public void accountSwitchLogsInAgain() {
		// An SDK callback with code 257 opens no screen, while 258 opens one whose answer logs in
		// like Login.
		Matrix.callBack.execute(activity, 257, "{}");
		assertNull(Matrix.lastIntent);
		Matrix.callBack.execute(activity, 258, "{}");
		assertEquals(258, functionCode());
		Matrix.lastCallback.onFinished("{\"errno\":0,\"data\":{\"access_token\":\"t2\"}}");
		assertEquals(Collections.singletonList(MessageType.ON_LOGIN + ":r=360&token=t2"), UnityPlayer.messages);
	}

	@Test
	public void payAsksForThePayScreenAndIsAnsweredUnpaid() throws Exception {
		String token = OpenPlatform.issueToken("1001", "player");
		login(token);
		await(() -> activity.mQihooUserInfo != null);
		// Fields are money, rate, product name, product id, user name, user id and ext; money 6 is
		// sent as amount "600".
		activity.Pay("6 10 gems g1 hero u1 ext");
		assertEquals(1025, functionCode());
		Bundle pay = Matrix.lastIntent.getExtras();
		String[] expected = { "amount", "600", "rate", "10", "product_name", "gems", "product_id", "g1",
				"app_name", "sstx", "app_user_name", "hero", "app_user_id", "u1", "qihoo_user_id", "1001",
				"access_token", token, "app_ext_1", "ext",
				"notify_uri", "http://pay.example/hhsy/api/qihoo_callback.php" };
		for (int i = 0; i < expected.length; i += 2) {
			assertEquals(expected[i], expected[i + 1], pay.getString(expected[i]));
		}
		assertTrue(pay.getString("app_order_id").length() > 0);
		// Matrix answers a 1025 pay screen itself with error_code 1 once the looper runs, giving
		// 支付失败.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payRightAfterLoginAsksToLogInAgain() {
		// No await follows login, so no user is kept yet and Pay opens login screen 257 instead.
		login("t1");
		activity.Pay("6 10 gems g1 hero u1 ext");
		assertEquals(257, functionCode());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payAnswersGiveToastsAndFlags() {
		// Pairs of an error code and the toast it gives; 4009911 clears isQTValid.
		String[] answers = { "0", "支付成功", "-1", "取消支付", "-2", "正在支付中", "4009911", "请重新登录" };
		for (int i = 0; i < answers.length; i += 2) {
			activity.mPayCallback.onFinished("{\"error_code\":" + answers[i] + "}");
			assertEquals(answers[i + 1], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(QiHooMainActivity.isQTValid);
		assertTrue(QiHooMainActivity.isAccessTokenValid);
		// The flags are static; after answers 0 and 4010201, isAccessTokenValid is false and
		// isQTValid is true again.
		activity.mPayCallback.onFinished("{\"error_code\":0}");
		activity.mPayCallback.onFinished("{\"error_code\":4010201}");
		assertFalse(QiHooMainActivity.isAccessTokenValid);
		assertTrue(QiHooMainActivity.isQTValid);
	}

	@Test
	public void exitDialogOpensOneAtATime() {
		activity.Exit();
		assertEquals(2050, functionCode());
		// Cleared so that a second Exit which opens no screen shows as null until the which answer
		// closes the dialog.
		Matrix.lastIntent = null;
		activity.Exit();
		assertNull(Matrix.lastIntent);
		Matrix.lastCallback.onFinished("{\"which\":0}");
		activity.Exit();
		assertEquals(2050, functionCode());
	}
}
