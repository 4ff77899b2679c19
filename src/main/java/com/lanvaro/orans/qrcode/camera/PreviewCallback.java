/*
 * One-shot frame hand-off: the next preview frame goes to the stored handler as previewMessage,
 * with the width in arg1, the height in arg2 and the bytes in obj. The handler is then cleared, so
 * later frames are ignored until it is set again.
 */
package com.lanvaro.orans.qrcode.camera;

import android.hardware.Camera;
import android.os.Handler;

final class PreviewCallback implements Camera.PreviewCallback {
	private Handler previewHandler;
	private int previewMessage;

	void setHandler(Handler handler, int message) {
		previewHandler = handler;
		previewMessage = message;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (previewHandler != null) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
			previewHandler = null;
		}
	}
}
