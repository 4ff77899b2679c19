/*
 * Runs on the main thread and performs WebView loads that other threads request: message 1 loads
 * the home page with its settings, and message 2 reloads the home URL.
 */
package com.lanvaro.orans;

import android.os.Handler;
import android.os.Message;

class MallHandler extends Handler {
	final MallActivity activity;
	
	MallHandler(MallActivity mallActivity){
		activity=mallActivity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		//需要加载首页
		case 1:
			activity.loadHomePage();
			break;
		//需要返回首页
		case 2:
			activity.webView.loadUrl(activity.homeUrl);
			break;
		default:break;
		}
	}
}
