/*
 * Runs barcode decoding on its own looper thread. The constructor packs the formats, character set
 * and result-point callback into a hints table, and run() builds a DecodeHandler from that table.
 * getHandler() blocks its caller on a one-count latch until run() has assigned the handler, so it
 * waits until start() has run that far or the caller is interrupted.
 */
package com.lanvaro.orans.scan.decode;

import android.os.Handler;
import android.os.Looper;

import com.lanvaro.orans.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
final class DecodeThread extends Thread {

	private final MipcaActivityCapture activity;
	private final Hashtable<DecodeHintType, Object> hints;
	private Handler handler;
	private final CountDownLatch handlerInitLatch;

	DecodeThread(MipcaActivityCapture activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet, ResultPointCallback resultPointCallback) {

		this.activity = activity;
		handlerInitLatch = new CountDownLatch(1);

		hints = new Hashtable<DecodeHintType, Object>(3);

		// Without explicit formats, fall back to 1D, QR code and Data Matrix
		if (decodeFormats == null || decodeFormats.isEmpty()) {
			decodeFormats = new Vector<BarcodeFormat>();

			decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
			decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);

		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
	}

	Handler getHandler() {
		try {
			// An interruption is swallowed here, so the method can then return a handler that is
			// still null.
			handlerInitLatch.await();
		} catch (InterruptedException ie) {
		}
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new DecodeHandler(activity, hints);
		// Counted down only after the handler is assigned, so a released caller sees it;
		// Looper.loop() then blocks for the rest of this thread's life.
		handlerInitLatch.countDown();
		Looper.loop();
	}

}
