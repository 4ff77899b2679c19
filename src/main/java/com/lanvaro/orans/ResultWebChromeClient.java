/*
 * Mirrors WebView load progress onto ResultActivity's progress bar, hiding the bar at 100 and
 * showing it for any lower value.
 */
package com.lanvaro.orans;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ResultWebChromeClient extends WebChromeClient {
	final ResultActivity activity;

	ResultWebChromeClient(ResultActivity resultActivity) {
		activity = resultActivity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
		activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
