/*
 * Opens MallActivity and finishes WelcomeActivity on the first message it receives, whatever its
 * what code; finished is set first, so later messages do nothing.
 */
package com.lanvaro.orans;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class WelcomeHandler extends Handler {
	final WelcomeActivity activity;

	WelcomeHandler(WelcomeActivity welcomeActivity) {
		activity = welcomeActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// 只进入商城一次
		if (!activity.finished) {
			activity.finished = true;
			activity.startActivity(new Intent(activity, MallActivity.class));
			activity.finish();
		}
	}
}
