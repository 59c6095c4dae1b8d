/*
 * Receives the parsed user info, or null when the fetch is cancelled.
 */
package com.lanbevex.sstx.qihoo;

/**
 * 获取360用户信息的回调接口，解析出用户信息后会回调 onGotUserInfo（）
 */
public interface QihooUserInfoListener {
	public void onGotUserInfo(QihooUserInfo userInfo);
}
