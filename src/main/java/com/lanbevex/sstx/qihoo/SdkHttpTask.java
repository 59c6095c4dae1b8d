package com.lanbevex.sstx.qihoo;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL in the background and hands the body (UTF-8, null when the request fails) to the
 * listener on the main thread. cancel(true) makes the listener get onCancelled() instead.
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {

	private SdkHttpListener mListener;

	public SdkHttpTask(Context context) {
	}

	public void doGet(SdkHttpListener listener, String url) {
		mListener = listener;
		execute(url);
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mListener.onResponse(result);
	}

	@Override
	protected void onCancelled() {
		mListener.onCancelled();
	}
}
