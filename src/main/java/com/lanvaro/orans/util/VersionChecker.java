/*
 * Constructing a checker at once sends an async GET to the version URL with act=version and
 * res=android, with the checker itself as response handler. On success, the JSON versionCode is
 * compared with the installed one. A greater value calls onNewVersion with versionName and url.
 * Anything else, including malformed JSON or an HTTP failure, calls onNoNewVersion.
 */
package com.lanvaro.orans.util;

import android.content.Context;

import com.lanvaro.orans.ApiConfig;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * 向服务器查询最新版本，创建即开始查询
 */
public class VersionChecker extends TextHttpResponseHandler {

	/**
	 * 查询结果的回调
	 */
	public interface Callback {
		/**
		 * 服务器上有更新的版本
		 */
		void onNewVersion(String versionName, String apkUrl);

		/**
		 * 没有更新的版本，或查询失败
		 */
		void onNoNewVersion();
	}

	private final Context context;
	private final Callback callback;

	public VersionChecker(Context context, Callback callback) {
		this.context = context;
		this.callback = callback;
		RequestParams params = new RequestParams();
		params.put("act", "version");
		params.put("res", "android");
		new AsyncHttpClient().get(ApiConfig.getInstance(context).getVersionUrl(), params, this);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		try {
			JSONObject version = new JSONObject(responseString);
			// Example: server 12 against installed 11 reports a new version; 11 against 11 does
			// not.
			if (version.getInt("versionCode") > KeyboardUtils.getVersionCode(context)) {
				// Both strings are read before the callback runs, so a missing key lands in the
				// catch and ends in onNoNewVersion.
				callback.onNewVersion(version.getString("versionName"), version.getString("url"));
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callback.onNoNewVersion();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		callback.onNoNewVersion();
	}
}
