/*
 * One-shot autofocus callback: after a focus attempt it posts the stored message, with the success
 * flag as obj, to the stored handler AUTO_FOCUS_INTERVAL_MS later. It then drops the handler, so
 * it fires once per setHandler call.
 */
package com.lanvaro.orans.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;

final class AutoFocusCallback implements Camera.AutoFocusCallback {
	// 两次对焦之间的间隔
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	void setHandler(Handler handler, int message) {
		autoFocusHandler = handler;
		autoFocusMessage = message;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (autoFocusHandler != null) {
			autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success),
					AUTO_FOCUS_INTERVAL_MS);
			autoFocusHandler = null;
		}
	}
}
