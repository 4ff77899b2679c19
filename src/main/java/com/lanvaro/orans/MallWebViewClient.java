/*
 * Keeps navigation inside the mall WebView and records page state for MallActivity. Each link
 * click is loaded in the same view and saved as currentUrl and lastLoadedUrl. Each resource
 * request shows the WebView again, collects goods image URLs and diverts non-http schemes. A page
 * start clears the image list, and a load error switches to the error view.
 */
package com.lanvaro.orans;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class MallWebViewClient extends WebViewClient {

	final MallActivity activity;

	MallWebViewClient(MallActivity mallActivity) {
		activity = mallActivity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url != null) {
			activity.currentUrl = url;
			activity.webView.getSettings().setJavaScriptEnabled(true);
			activity.webView.loadUrl(url);
			activity.lastLoadedUrl = url;
		}
		// Returning true tells the WebView the URL is handled here, since loadUrl has already been
		// called.
		return true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// This callback runs off the UI thread, so the view change is posted to it.
		activity.runOnUiThread(new ShowWebViewRunnable(this));
		if (url == null) {
			Toast.makeText(activity, "error url", Toast.LENGTH_SHORT).show();
		}

		// 非http/data链接：交替交给外部应用打开或重新载入首页
		if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("data")) {
			// The flag alternates between requests. One non-http request opens an external viewer,
			// the next posts handler message 2 to reload the home page, and the one after that
			// opens externally again.
			if (activity.firstLaunch) {
				activity.firstLaunch = false;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				activity.startActivity(intent);
			} else {
				activity.firstLaunch = true;
				activity.handler.sendEmptyMessage(2);
			}
			return null;
		}
		// Only URLs containing "goods_img" are collected; the share dialog uses the first one.
		if (url.contains("goods_img")) {
			activity.imageUrls.add(url);
		}
		return super.shouldInterceptRequest(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Clearing here keeps the list to the images of the page that is now loading.
		activity.imageUrls.clear();
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		activity.showErrorView();
		// Replaces the failed page's body with a loading text while the error view covers the
		// WebView.
		view.loadUrl("javascript:document.body.innerHTML=\"" + "加载页面中........." + "\"");
	}
}
