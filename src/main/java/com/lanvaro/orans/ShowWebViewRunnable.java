/*
 * Posted to the UI thread by MallWebViewClient; it makes the mall WebView visible and hides the
 * error view.
 */
package com.lanvaro.orans;

class ShowWebViewRunnable implements Runnable {
	
	final MallWebViewClient webClient;
	ShowWebViewRunnable(MallWebViewClient client){
		webClient=client;
	}

	@Override
	public void run() {
		webClient.activity.showWebView();
	}
	
}
