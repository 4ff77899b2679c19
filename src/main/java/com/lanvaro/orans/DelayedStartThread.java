/*
 * Background thread that keeps the welcome screen up for at least PAUSE_MILLIS after the
 * activity's startTime, then posts message 1 to the activity's handler.
 */
package com.lanvaro.orans;

class DelayedStartThread extends Thread {
	// 欢迎页至少显示的时间
	static final long PAUSE_MILLIS = 1500;
	final WelcomeActivity activity;

	DelayedStartThread(WelcomeActivity welcomeActivity) {
		activity = welcomeActivity;
	}

	@Override
	public void run() {
		activity.endTime = System.currentTimeMillis();
		// Example: startTime 1000 and endTime 1600 give left 900, so it sleeps 900 ms; a negative
		// value skips the sleep.
		long left = PAUSE_MILLIS - (activity.endTime - activity.startTime);
		if (left > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				return;
			}
		}
		activity.handler.sendEmptyMessage(1);
	}
}
