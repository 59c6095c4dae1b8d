package com.lanbevex.sstx.qihoo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360用户信息，由开放平台 user/me.json 的应答解析而来
 */
public class QihooUserInfo {

	private String id;

	/**
	 * Null for null or non-JSON data, else the user of the answer.
	 */
	public static QihooUserInfo parseJson(String data) {
		if (data == null) {
			return null;
		}
		try {
			QihooUserInfo userInfo = new QihooUserInfo();
			userInfo.id = new JSONObject(data).optString("id", null);
			return userInfo;
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}
}
