/*
 * Receives an HTTP task's outcome: the response body, or a cancellation notice.
 */
package com.lanbevex.sstx.qihoo;

public interface SdkHttpListener {
	public void onResponse(String result);
	public void onCancelled();
}
