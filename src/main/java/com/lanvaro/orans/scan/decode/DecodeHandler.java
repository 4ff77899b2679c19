/*
 * Runs on the decode thread's looper and turns each preview frame into a barcode result. A decode
 * message carries the frame bytes and size. The frame is cropped to the framing rectangle,
 * binarized and read with the hints given at construction. The outcome goes back to the activity's
 * handler as decode_failed, or as decode_succeeded with a grayscale thumbnail in the data bundle
 * under BARCODE_BITMAP. A quit message stops the looper, which ends the thread.
 */
package com.lanvaro.orans.scan.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lanvaro.orans.MipcaActivityCapture;
import com.lanvaro.orans.R;
import com.lanvaro.orans.qrcode.camera.CameraManager;

import java.util.Hashtable;

/**
 * 在解码线程中识别预览帧
 */
final class DecodeHandler extends Handler {

	static final String BARCODE_BITMAP = "barcode_bitmap";

	private final MipcaActivityCapture activity;
	private final MultiFormatReader multiFormatReader = new MultiFormatReader();

	DecodeHandler(MipcaActivityCapture activity, Hashtable<DecodeHintType, Object> hints) {
		this.activity = activity;
		multiFormatReader.setHints(hints);
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.decode:
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			// Quitting the looper lets the decode thread's run loop return, which lets
			// quitSynchronously's join finish.
			Looper.myLooper().quit();
			break;
		default:
			break;
		}
	}

	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		Result result = null;
		try {
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧中没有可识别的码
		} finally {
			// reset clears the reader's state between frames; being in finally, it also runs when
			// no code was found.
			multiFormatReader.reset();
		}
		Handler handler = activity.getHandler();
		if (result == null) {
			Message.obtain(handler, R.id.decode_failed).sendToTarget();
			return;
		}
		Message message = Message.obtain(handler, R.id.decode_succeeded, result);
		Bundle bundle = new Bundle();
		bundle.putParcelable(BARCODE_BITMAP, Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
				source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
		message.setData(bundle);
		message.sendToTarget();
	}
}
