/*
 * Fetches a user record by access token. doRequest builds the request URL, starts an SdkHttpTask
 * GET and passes the parsed QihooUserInfo, or null on cancellation, to the listener. The task
 * reference is kept so a later request or doCancel can cancel the pending one, and either callback
 * clears it when it runs.
 */
package com.lanbevex.sstx.qihoo;

import android.content.Context;
import android.util.Log;

/**
 * 用于向360开放平台获取用户信息的工具类，返回360用户信息对象{@link QihooUserInfo}
 */
public class QihooUserInfoTask {
	public static String DEMO_APP_SERVER_URL_GET_USER = "http://10.21.210.235/hhsy/api/check_session.php?r=360&access_token=";
	
	private static final String TAG = "fswr";
	private static final String GET_360_USER_INFO_URL = "https://openapi.360.cn/user/me.json?access_token=";
	private static final String URL_FOLLOW_STRING = "&fields=id,name,avatar,sex,area";
	private SdkHttpTask mSdkHttpTask;
	public static QihooUserInfoTask newInstance(){
		return new QihooUserInfoTask();
	}

	/**
	 * 获取360用户信息，解析后回调 onGotUserInfo（），失败或取消时回调 null
	 * @param context - Android Context
	 * @param accessToken - 360 Access Token
	 * @param appKey - 应用的appKey（当前未使用）
	 * @param listener - 回调接口，获取到用户信息/下载失败时调用
	 */
	public void doRequest(Context context, String accessToken, String appKey,
			final QihooUserInfoListener listener) {
		// The token is appended as given, then the field list; token t1 gives
		// access_token=t1&fields=id,name,avatar,sex,area.
		String url = GET_360_USER_INFO_URL + accessToken + URL_FOLLOW_STRING;
		Log.d(TAG, "mSdkHttpTask=" + mSdkHttpTask);
		// Only a request started on this same instance is cancelled here.
		if (mSdkHttpTask != null){
			mSdkHttpTask.cancel(true);
		}
		
		Log.d(TAG, "url="+GET_360_USER_INFO_URL);
		mSdkHttpTask = new SdkHttpTask(context);
		mSdkHttpTask.doGet(new SdkHttpListener() {
			
			@Override
			public void onResponse(String data) {
				Log.d(TAG, "onResponse="+data);
				// The parsed result goes to the listener unchecked; the caller tests it for null
				// and validity.
				QihooUserInfo info = QihooUserInfo.parseJson(data);
				listener.onGotUserInfo(info);
				mSdkHttpTask = null;
			}
			
			@Override
			public void onCancelled() {
				Log.d(TAG, "set userInfo null");
				listener.onGotUserInfo(null);
				mSdkHttpTask = null;
			}
		}, url);
		Log.d(TAG, "url="+GET_360_USER_INFO_URL);
	}

	/**
	 * 取消请求360用户信息
	 * @return 成功取消返回true;
	 */
	public boolean doCancel() {
		// False when nothing is pending, including after either callback has cleared the field.
		if(null != mSdkHttpTask){
			return mSdkHttpTask.cancel(true);
		}else{
			return false;
		}
	}
	
}
