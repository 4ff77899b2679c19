/*
 * Keeps navigation inside the result WebView: each link is loaded into the same view, and
 * returning true stops the system from handling the URL elsewhere.
 */
package com.lanvaro.orans;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ResultWebViewClient extends WebViewClient {
	final ResultActivity activity;

	ResultWebViewClient(ResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// 链接在本页打开
		view.loadUrl(url);
		return true;
	}
}
