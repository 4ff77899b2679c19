/*
 * Finishes the given activity through FinishListener after five minutes with no onActivity call.
 * Each onActivity call cancels the pending finish and schedules a new one, and shutdown cancels
 * it. The Handler posts to the looper of the thread that built the timer.
 */
package com.lanvaro.orans.scan.decode;

import android.app.Activity;
import android.os.Handler;

/**
 * 一段时间没有扫描结果就关闭界面
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Handler handler = new Handler();
	private final FinishListener finishListener;

	public InactivityTimer(Activity activity) {
		finishListener = new FinishListener(activity);
		onActivity();
	}

	/**
	 * 重新开始计时
	 */
	public void onActivity() {
		handler.removeCallbacks(finishListener);
		handler.postDelayed(finishListener, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishListener);
	}
}
