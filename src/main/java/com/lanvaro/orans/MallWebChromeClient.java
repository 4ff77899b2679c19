/*
 * Reports load progress and page titles back to the mall activity. The progress bar shows during
 * loads and hides at 100, and each received title is stored for sharing.
 */
package com.lanvaro.orans;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class MallWebChromeClient extends WebChromeClient {
	final MallActivity activity;

	MallWebChromeClient(MallActivity mallActivity) {
		activity = mallActivity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Made visible on every update, so the bar reappears when a new load starts after a
		// previous one reached 100.
		activity.progressBar.setVisibility(View.VISIBLE);
		activity.progressBar.setProgress(newProgress);
		if (newProgress == 100) {
			activity.progressBar.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		activity.pageTitle = title;
	}
}
