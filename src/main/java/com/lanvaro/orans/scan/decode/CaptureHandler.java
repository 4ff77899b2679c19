/*
 * Drives the scan loop on the scan screen's thread. The constructor starts a DecodeThread and the
 * camera preview, then requests the first frame and focus. Frames go to the decode thread's
 * handler. That handler replies here with decode_failed, which asks for another frame, or with
 * decode_succeeded, which stops the loop and passes the result and thumbnail to the activity.
 * Focus keeps cycling through auto_focus messages while decoding is true, and quitSynchronously
 * tears the loop down in order.
 */
package com.lanvaro.orans.scan.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanvaro.orans.MipcaActivityCapture;
import com.lanvaro.orans.R;
import com.lanvaro.orans.qrcode.camera.CameraManager;

import java.util.Vector;

/**
 * 扫描界面的消息处理：开启预览与解码线程，并把解码结果交给界面
 */
public final class CaptureHandler extends Handler {

	private final MipcaActivityCapture activity;
	private final DecodeThread decodeThread;
	// 是否仍在取帧解码
	private boolean decoding;

	public CaptureHandler(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		decodeThread = new DecodeThread(activity, decodeFormats, characterSet,
				new ViewfinderResultPointCallback(activity.getViewfinderView()));
		decodeThread.start();
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// Once decoding is false, the focus cycle ends here instead of re-arming.
			if (decoding) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			decoding = false;
			activity.handleDecode((Result) message.obj,
					(Bitmap) message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP));
			break;
		case R.id.decode_failed:
			// 没有识别出来，取下一帧
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		default:
			break;
		}
	}

	public void quitSynchronously() {
		// Clearing decoding first stops any pending auto_focus message from requesting more focus.
		decoding = false;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			// join waits until the decode thread's looper quits on R.id.quit, so no decode runs
			// after this; the removeMessages calls then drop replies already posted.
			decodeThread.join();
		} catch (InterruptedException e) {
			// 继续退出
		}
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		// The guard keeps a second restart from issuing duplicate frame and focus requests while a
		// cycle is running.
		if (!decoding) {
			decoding = true;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			activity.drawViewfinder();
		}
	}
}
