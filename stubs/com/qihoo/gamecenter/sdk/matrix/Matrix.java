/*
 * Stand-in for the 360 game SDK, a sign-in and billing service (not the SDK's code). It keeps what
 * it is asked: the callback given to init, the last screen asked for with its answer callback, each
 * statEventInfo map and each lifecycle call. Whoever plays the player answers the login,
 * switch-account and exit screens through lastCallback; a pay screen (function_code 1025) answers
 * unpaid by itself once the main looper runs, and only a test's own call answers paid.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Matrix {
	public static CPCallBackMgr.MatrixCallBack callBack;
	public static Intent lastIntent;
	public static IDispatcherCallback lastCallback;
	public static final List<HashMap> events = new ArrayList<HashMap>();
	public static final List<String> calls = new ArrayList<String>();

	public static void init(Activity activity, CPCallBackMgr.MatrixCallBack callback) {
		callBack = callback;
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		lastIntent = intent;
		lastCallback = callback;
		if (intent.getIntExtra("function_code", 0) == 1025) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFinished("{\"error_code\":1}");
				}
			});
		}
	}

	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("AppKey");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void statEventInfo(Context context, HashMap event) {
		events.add(event);
	}

	public static void onStart(Activity activity) {
		calls.add("onStart");
	}

	public static void onResume(Activity activity) {
		calls.add("onResume");
	}

	public static void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	public static void onPause(Activity activity) {
		calls.add("onPause");
	}

	public static void onStop(Activity activity) {
		calls.add("onStop");
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		calls.add("onNewIntent");
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult");
	}

	public static void destroy(Context context) {
		calls.add("destroy");
	}
}
