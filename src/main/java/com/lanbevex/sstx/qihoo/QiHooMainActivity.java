/*
 * Connects the Unity game to the Matrix game-center SDK. Login, Pay and Exit each build a
 * ContainerActivity intent with a function_code (257 login, 258 account switch, 1025 pay, 2050
 * exit dialog) and hand it to Matrix with a callback. mLoginCallback stores the access token,
 * starts an asynchronous user-info fetch and reports the token to Unity. Pay can only run once
 * that fetch has set mQihooUserInfo. Role and level updates are sent as stat events, and the
 * lifecycle methods from onStart through onDestroy forward to Matrix.
 */
package com.lanbevex.sstx.qihoo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.unity3d.player.UnityPlayer;
import com.lanbevex.sstx.CommonActivityWithJPush;
import com.lanbevex.sstx.MessageType;
import com.lanbevex.sstx.U3DInterface;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QiHooMainActivity extends CommonActivityWithJPush {

	private static final String TAG = "fswr";

	/**
	 * Default callback address; onCreate replaces it using the CallBackFlag manifest value, so pay
	 * orders built after onCreate carry the channel-specific one.
	 */
	private static String NotifyUrl = "http://pay.example/hhsy/api/jinzhan_callback.php";

	/**
	 * These static flags are set back to true before each user-info fetch and by the ordinary pay
	 * results, and cleared by the pay callback's two re-login codes.
	 */
	protected static boolean isAccessTokenValid = true;// access_token是否有效
	protected static boolean isQTValid = true;// QT是否有效

	protected String mAccessToken = null;// 用户access_token
	protected QihooUserInfo mQihooUserInfo;// 用户信息，360SDK提供
	String payStr;
	/**
	 * Filled by UpdatePlayerInfo and read by SubmitEvent, so events sent before the first
	 * UpdatePlayerInfo carry null for these four fields.
	 */
	String power;
	String profession;
	String professionid;
	String sex;

	static {

		// Runs once when the class is initialised, before any instance exists, so the native
		// libraries are loaded by the time onCreate runs.
		System.loadLibrary("main");
		System.loadLibrary("mono");
		System.loadLibrary("unity");
		Print("end load library===========");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// gameName goes into every pay order and channelFlag into the login message sent to Unity.
		gameName = getManifestMeta(this, "GameName");
		channelFlag = getManifestMeta(this, "ChannelFlag");
		callBackFlag = getManifestMeta(this, "CallBackFlag");
		// With a CallBackFlag of abc, the notify address ends in abc_callback.php.
		NotifyUrl = "http://pay.example/hhsy/api/"
				+ callBackFlag + "_callback.php";

		// Registers mSDKCallback, through which the SDK itself can ask for an account switch (code
		// 258).
		Matrix.init(this, mSDKCallback);
		Log.d(TAG, "360 onCreate");

	}

	@Override
	public void Init() {

		super.Init();
	}

	@Override
	public void Login() {
		// The SDK activity is started from the UI thread; its result arrives in mLoginCallback.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "360.Login");
				Intent intent = getLoginIntent(true);
				Matrix.execute(QiHooMainActivity.this, intent, mLoginCallback);
			}

		});
	}

	/**
	 * function_code 257 tells ContainerActivity to show the login screen; Login always passes true
	 * for landscape.
	 */
	private Intent getLoginIntent(boolean isLandscape) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("function_code", 257);
		intent.putExtra("screen_orientation", isLandscape);// 是否横屏显示登录界面
		return intent;
	}

	@Override
	public void UpdatePlayerInfo(String roleData) {
		super.UpdatePlayerInfo(roleData);
		// roleData is space-separated and fields 10 to 13 hold profession id, profession, sex and
		// power, so fewer than 14 fields throws ArrayIndexOutOfBoundsException and no field may
		// itself contain a space.
		String[] roleSplit = roleData.split(" ");
		professionid = roleSplit[10];
		profession = roleSplit[11];
		sex = roleSplit[12];
		power = roleSplit[13];

		Print("提交数据：" + "---职业id=" + professionid + "---职业=" + profession + "---性别="
				+ sex + "---战斗力=" + power);
		// Sent after the fields are stored so the enterServer event carries them.
		SubmitEvent("enterServer");
	}

	@Override
	public void CreateRole(String roleData) {
		super.CreateRole(roleData);
		// The createRole event reuses profession, sex and power from the last UpdatePlayerInfo
		// call.
		SubmitEvent("createRole");
	}

	@Override
	public void UpdateLevel(int newLvl) {

		super.UpdateLevel(newLvl);
		SubmitEvent("levelUp");
	}

	/**
	 * Sends one stat event of the given type with a snapshot of the current role fields from this
	 * class and its base class; party ids are fixed at 0 and party role and friend list at a fixed
	 * placeholder.
	 */
	private void SubmitEvent(String eventCode) {
		HashMap eventParamsMap = new HashMap();
		eventParamsMap.put("type", eventCode);
		eventParamsMap.put("zoneid", zoneId);
		eventParamsMap.put("zonename", zoneName);
		eventParamsMap.put("roleid", roleId);
		eventParamsMap.put("rolename", roleName);
		eventParamsMap.put("professionid", professionid);
		eventParamsMap.put("profession", profession);
		eventParamsMap.put("gender", sex);
		eventParamsMap.put("rolelevel", roleLevel);
		eventParamsMap.put("power", power);
		eventParamsMap.put("vip", vip);
		eventParamsMap.put("partyid", 0);
		eventParamsMap.put("partyname", partyName);
		eventParamsMap.put("partyroleid", 0);
		eventParamsMap.put("partyrolename", "无");
		eventParamsMap.put("friendlist", "无");

		Matrix.statEventInfo(getApplicationContext(), eventParamsMap);

	}

	/**
	 * The result goes to mLoginCallback, so an account switch is handled exactly like a fresh
	 * login.
	 */
	protected void doSdkSwitchAccount(boolean isLandscape) {
		Intent intent = getSwitchAccountIntent(isLandscape);
		Matrix.invokeActivity(this, intent, mLoginCallback);
	}

	private Intent getSwitchAccountIntent(boolean isLandscape) {
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtra("screen_orientation",
				isLandscape);
		intent.putExtra("function_code", 258);
		return intent;
	}

	/**
	 * Registered through Matrix.init; it reacts only to code 258, by opening the account-switch
	 * screen in landscape, and ignores every other code.
	 */
	private CPCallBackMgr.MatrixCallBack mSDKCallback = new CPCallBackMgr.MatrixCallBack() {
		@Override
		public void execute(Context context, int functionCode,
				String bundleJson) {
			switch (functionCode) {
			case 258:// 切换账号回调
				doSdkSwitchAccount(true);
				break;
			}
		}
	};

	// 获取用户信息
	private void getUserInfo() {
		// Reset before the request so a new login clears any earlier re-login state.
		isAccessTokenValid = true;
		isQTValid = true;

		// A new task per call, so a fetch still pending from an earlier login is not cancelled;
		// the last valid result to arrive is the one kept.
		QihooUserInfoTask userInfoTask = QihooUserInfoTask.newInstance();
		userInfoTask.doRequest(this, mAccessToken, Matrix.getAppKey(this),
				new QihooUserInfoListener() {
					@Override
					public void onGotUserInfo(QihooUserInfo userInfo) {
						// mQihooUserInfo is set only on a valid result, otherwise it stays null
						// and Pay asks for a new login.
						if (userInfo != null && userInfo.isValid()) {

							mQihooUserInfo = userInfo;

						} else {
							Toast.makeText(QiHooMainActivity.this,
									"从应用服务器获取用户信息失败", Toast.LENGTH_LONG)

							.show();
						}
					}
				});
	}

	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			// errno = -1 时为取消登录
			if (!isCancelLogin(data)) {
				// Cleared first so Pay refuses to run until the new user-info fetch succeeds.
				mQihooUserInfo = null;
				Log.d(TAG, "mLoginCallback finished");
				// Null when the result is not JSON or lacks data.access_token.
				mAccessToken = parseAccessTokenFromLoginResult(data);
				if (!TextUtils.isEmpty(mAccessToken)) {
					// 获取用户信息
					getUserInfo();
					// token is what getQihooPay later puts into each order.
					token = mAccessToken;
					// For example, channelFlag abc and token t1 give r=abc&token=t1.
					String sendStr = "r=" + channelFlag + "&token="
							+ mAccessToken;
					U3DInterface.SendMessage(
							MessageType.ON_LOGIN,
							sendStr);

				} else {
					Toast.makeText(QiHooMainActivity.this,
							"get access_token failed!", Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	};

	/**
	 * Returns true, with a toast, when errno is -1 or missing (optInt falls back to -1);
	 * unparseable JSON counts as not cancelled, and the caller then finds no token.
	 */
	private boolean isCancelLogin(String data) {
		try {
			JSONObject json = new JSONObject(data);
			int errno = json.optInt("errno", -1);
			switch (errno) {
			case -1:// 这里会根据 errno 错误码判断为取消
				Toast.makeText(QiHooMainActivity.this, "取消登录",
						Toast.LENGTH_LONG).show();
				return true;
			default:
			}
		} catch (Exception e) {

		}
		return false;
	}

	// 返回json格式：
	// data:{"access_token":"xxx",...}
	private String parseAccessTokenFromLoginResult(String data) {
		// Any parse failure, including a missing data object or key, yields null, which
		// mLoginCallback reports as a failed login.
		String ret = null;
		try {
			JSONObject json = new JSONObject(data);
			JSONObject jb = json.getJSONObject("data");
			ret = jb.getString("access_token");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			Log.d(TAG, "mQuitCallback, data is " + data);
			try {
				JSONObject json = new JSONObject(data);
				// which 0 only closes the dialog and clears isOpenExit so Exit can open it again;
				// any other value, including a missing field (-1), switches to portrait, finishes
				// the activity and ends the process.
				int which = json.optInt("which", -1);
				switch (which) {
				case 0:
					// 标记关闭退出框
					isOpenExit = false;
					break;
				default:
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					finish();
					System.exit(0);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void Exit() {
		// The flag keeps a second Exit from opening another dialog while one is shown; it stays
		// set until mQuitCallback sees which 0.
		if (!isOpenExit) {
			Log.d(TAG, "360MainActivity.Exit");
			Bundle bundle = new Bundle();// 数据包
			bundle.putBoolean(
					"screen_orientation",
					true);
			bundle.putInt("function_code", 2050);// 传2050调起退出框
			Intent intent = new Intent(this, ContainerActivity.class);// 创建Intent，使用ContainerActivity
			intent.putExtras(bundle);// 把参数数据包放到intent中

			Log.d(TAG, "normal exit");

			Matrix.invokeActivity(QiHooMainActivity.this, intent,
					mQuitCallback);
			isOpenExit = true;
		}
	}

	@Override
	public void Pay(final String moneyInfo) {
		Log.d(TAG, "PayInfo: " + moneyInfo);
		// Kept as the raw request; the Runnable itself uses the final parameter.
		payStr = moneyInfo;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// getQihooPay reads the user id from mQihooUserInfo, so payment is refused until a
				// valid user-info result has arrived since the last login.
				if (mQihooUserInfo == null) {
					Toast.makeText(QiHooMainActivity.this, "请重新登录",
							Toast.LENGTH_SHORT).show();
					return;
				}
				QihooPayInfo payInfo = getQihooPay(moneyInfo);
				Intent payIntent = getPayIntent(payInfo);
				payIntent.putExtra("function_code", 1025);
				Log.d(TAG, "invokeActivity");
				Matrix.invokeActivity(QiHooMainActivity.this, payIntent,
						mPayCallback);
			}

		});
	}

	// 收到支付结果后的回调
	protected IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		@Override
		public void onFinished(String data) {
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject json = new JSONObject(data);
					// optInt gives 0 when error_code is missing, so such a result is shown as
					// success.
					int ret = json.optInt("error_code");
					switch (ret) {
					case 0: // 0 支付成功
						isAccessTokenValid = true;
						isQTValid = true;
						Toast.makeText(QiHooMainActivity.this, "支付成功",
								Toast.LENGTH_SHORT).show();
						break;
					case 1: // 1 支付失败
						isAccessTokenValid = true;
						isQTValid = true;
						Toast.makeText(QiHooMainActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();
						break;
					case -1:// -1 取消支付
						isAccessTokenValid = true;
						isQTValid = true;
						Toast.makeText(QiHooMainActivity.this, "取消支付",
								Toast.LENGTH_SHORT).show();
						break;
					case -2:// -2 支付进行中
						isAccessTokenValid = true;
						isQTValid = true;
						Toast.makeText(QiHooMainActivity.this, "正在支付中",
								Toast.LENGTH_SHORT).show();
						break;
					// Only these two codes clear a flag; codes not listed here show no toast, and
					// empty data is ignored before parsing.
					case 4009911:// QT失效
						isQTValid = false;
						Toast.makeText(QiHooMainActivity.this, "请重新登录",
								Toast.LENGTH_SHORT).show();
						break;
					case 4010201:// AccessToken失效
						isAccessTokenValid = false;
						Toast.makeText(QiHooMainActivity.this, "请重新登录",
								Toast.LENGTH_SHORT).show();
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	private String gameName;
	private String callBackFlag;
	private String channelFlag;
	private String token;

	/**
	 * moneyInfo is space-separated: amount, rate, product name, product id, user name, user id,
	 * ext field, so at least seven fields are needed; the amount gets 00 appended, so 6 becomes
	 * 600.
	 */
	private QihooPayInfo getQihooPay(String moneyInfo) {
		String[] split = moneyInfo.split(" ");
		QihooPayInfo qihoo = new QihooPayInfo();

		qihoo.setMoneyAmount(split[0] + "00");
		qihoo.setExchangeRate(split[1]);
		qihoo.setProductName(split[2]);
		qihoo.setProductId(split[3]);
		qihoo.setAppName(gameName);
		qihoo.setAppUserName(split[4]);
		qihoo.setAppUserId(split[5]);
		// Relies on Pay's null check, which runs just before on the same thread.
		qihoo.setQihooUserId(mQihooUserInfo.getId());
		qihoo.setAppExt1(split[6]);
		qihoo.setNotifyUri(NotifyUrl);
		// A random UUID per call, so every Pay gets a new order id.
		qihoo.setAppOrderId(UUID.randomUUID().toString());
		qihoo.setAccessToken(token);

		return qihoo;
	}

	/**
	 * Copies each order field into the bundle under the keys ContainerActivity reads, with
	 * landscape fixed to true.
	 */
	protected Intent getPayIntent(QihooPayInfo cpInfo) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putString("qihoo_user_id",
				cpInfo.getQihooUserId());// 360账号id
		bundle.putString("access_token", cpInfo.getAccessToken());
		bundle.putString("amount", cpInfo.getMoneyAmount());
		bundle.putString("rate", cpInfo.getExchangeRate());
		bundle.putString("product_name", cpInfo.getProductName());
		bundle.putString("product_id", cpInfo.getProductId());
		bundle.putString("notify_uri", cpInfo.getNotifyUri());
		bundle.putString("app_name", cpInfo.getAppName());
		bundle.putString("app_user_name", cpInfo.getAppUserName());
		bundle.putString("app_user_id", cpInfo.getAppUserId());
		bundle.putString("app_ext_1", cpInfo.getAppExt1());
		bundle.putString("app_order_id", cpInfo.getAppOrderId());
		bundle.putInt("function_code", 1025);// 1025：调用支付接口
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	/**
	 * Same exit request as Exit, but with the caller's orientation, an empty background picture
	 * and no isOpenExit check or update.
	 */
	protected void doSdkQuit(boolean isLandscape) {
		Bundle bundle = new Bundle();// 数据包
		bundle.putBoolean("screen_orientation",
				isLandscape);
		bundle.putString("ui_background_pictrue", "");
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(this, ContainerActivity.class);// 创建Intent，使用ContainerActivity
		intent.putExtras(bundle);// 把参数数据包放到intent中
		Log.d(TAG, "360 exit");
		Matrix.invokeActivity(QiHooMainActivity.this, intent, this.mQuitCallback);
	}
	
	
	
	@Override
	protected void onResume() {
		// Each lifecycle method here calls super first and then the matching Matrix hook;
		// onDestroy releases the SDK through Matrix.destroy.
		super.onResume();
		Matrix.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Matrix.onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Matrix.onRestart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Matrix.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Matrix.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Matrix.onStop(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Matrix.onNewIntent(this, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Matrix.destroy(this);
	}

}
