/*
 * Runs the QR scanner, MipcaActivityCapture, and the ResultActivity it opens under Robolectric.
 * setUp reaches the scanner the way a user would, through the mall's scan button, and builds it
 * with the intent the mall started. Decoding tests open the preview by calling surfaceCreated,
 * build NV21 preview frames with a QR code drawn into the luminance plane, and push them through
 * the ShadowCamera preview callback until the expected toast or started activity appears. The
 * other tests call handleDecode directly, or check that the return button, the back key and
 * between four and five minutes of inactivity close the scanner.
 */
package com.lanvaro.orans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvaro.orans.qrcode.camera.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	private static final String LINK = "http://localhost:8080/shop/1/index.html";

	private ActivityController<MipcaActivityCapture> controller;
	private MipcaActivityCapture capture;
	private ShadowMediaPlayer beep;

	@Before
	public void openScannerFromMall() {
		// Every media source reports a 200 ms duration and no preparation delay, so the beep
		// player can be prepared and started without waiting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		// Keeps the shadow of the last MediaPlayer created, which the link test checks for the
		// started beep.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beep = shadow);
		MallActivity mall = Robolectric.setupActivity(MallActivity.class);
		// Discards the shop list the mall starts when no shop is chosen, so the next intent is the
		// scanner's.
		shadowOf(mall).getNextStartedActivity();
		mall.findViewById(R.id.mall_btn_qrScan).performClick();
		Intent scan = shadowOf(mall).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		// Built through a controller rather than setupActivity so closeCamera can pause this same
		// instance.
		controller = Robolectric.buildActivity(MipcaActivityCapture.class, scan).setup();
		capture = controller.get();
	}

	@After
	public void closeCamera() {
		// Pausing lets the scanner run its own pause handling after each test.
		controller.pause();
	}

	/**
	 * 建立预览界面后相机开始预览，返回打开的相机
	 */
	private Camera startPreview() throws Exception {
		SurfaceView preview = (SurfaceView) capture.findViewById(R.id.preview_view);
		// Called directly so the scanner starts the camera preview without a real surface being
		// created.
		capture.surfaceCreated(preview.getHolder());
		// The Camera opened by CameraManager.get() is read from its private camera field by
		// reflection; renaming that field makes every decoding test fail with
		// NoSuchFieldException.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(CameraManager.get());
		assertTrue(shadowOf(camera).isPreviewing());
		return camera;
	}

	/**
	 * 一帧白底的预览图，中央画着 text 的二维码（text 为 null 时没有码）
	 */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 size: one luminance byte per pixel plus half as many chroma bytes, so a 320x240
		// preview needs 320*240*3/2 = 115200 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// 255 makes every luminance byte white; the chroma bytes are filled too, but nothing below
		// writes them.
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			// The code takes a third of the shorter side and is centred: for 320x240, side is 80,
			// left is 120 and top is 80.
			int side = Math.min(size.width, size.height) / 3;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (size.width - side) / 2;
			int top = (size.height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					// Only the first width*height bytes, the luminance rows, are written; dark
					// modules become 0.
					frame[(top + y) * size.width + left + x] = code.get(x, y) ? 0 : (byte) 255;
				}
			}
		}
		return frame;
	}

	private void waitForDecode(Camera camera, byte[] frame, java.util.function.BooleanSupplier done) throws Exception {
		// The same frame is delivered on every poll, so it still reaches the scanner when the
		// callback is set again only after an earlier frame has been handled.
		TestServer.waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(frame);
			return done.getAsBoolean();
		});
	}

	@Test
	public void linkCodeBeepsVibratesAndOpensResult() throws Exception {
		Camera camera = startPreview();
		// 没有码的一帧之后会再取下一帧
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		// One-element array so the lambda can hand the started intent back out.
		Intent[] result = new Intent[1];
		waitForDecode(camera, frame(camera, LINK), () -> (result[0] = shadowOf(capture).getNextStartedActivity()) != null);

		assertEquals(ResultActivity.class.getName(), result[0].getComponent().getClassName());
		assertEquals(LINK, result[0].getStringExtra("url"));
		assertTrue(capture.isFinishing());
		// A decoded link gives feedback twice: the beep player has been started and the vibrator
		// was run for 200 ms.
		assertEquals(ShadowMediaPlayer.State.STARTED, beep.getState());
		Vibrator vibrator = (Vibrator) capture.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200L, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void plainTextCodeIsNotAllowed() throws Exception {
		Camera camera = startPreview();
		// Decoded text that is not a link shows the rejection toast and opens nothing.
		waitForDecode(camera, frame(camera, "一段文字"), () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("未经允许的结果", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(capture).getNextStartedActivity());
	}

	@Test
	public void emptyResultFails() {
		// An empty decoded text with no barcode image counts as a failed scan, and the scanner
		// stays open for another try.
		capture.handleDecode(new Result("", null, null, BarcodeFormat.QR_CODE), null);
		assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
		assertFalse(capture.isFinishing());
	}

	@Test
	public void returnButtonBackKeyAndInactivityClose() {
		capture.findViewById(R.id.qr_btn_return).performClick();
		assertTrue(capture.isFinishing());

		// Built without an intent; the back key is handled on key up, not key down.
		MipcaActivityCapture second = Robolectric.setupActivity(MipcaActivityCapture.class);
		second.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());

		MipcaActivityCapture idle = Robolectric.setupActivity(MipcaActivityCapture.class);
		// After four idle minutes the scanner is still open and one more closes it, so the
		// inactivity timeout lies between four and five minutes.
		ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
		assertFalse(idle.isFinishing());
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(idle.isFinishing());
	}

	@Test
	public void resultPageLoadsLinkWithProgressAndCloses() {
		// ResultActivity reads the link from the url extra and loads it at once.
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				new Intent(capture, ResultActivity.class).putExtra("url", LINK)).setup().get();
		assertEquals(LINK, shadowOf(result.webView).getLastLoadedUrl());
		shadowOf(result.webView).getWebChromeClient().onProgressChanged(result.webView, 30);
		assertEquals(View.VISIBLE, result.progressBar.getVisibility());
		assertEquals(30, result.progressBar.getProgress());
		shadowOf(result.webView).getWebChromeClient().onProgressChanged(result.webView, 100);
		assertEquals(View.GONE, result.progressBar.getVisibility());
		// Links inside the result page stay in the same WebView: shouldOverrideUrlLoading loads
		// them and returns true.
		assertTrue(shadowOf(result.webView).getWebViewClient().shouldOverrideUrlLoading(result.webView, "http://localhost:8080/a.html"));
		assertEquals("http://localhost:8080/a.html", shadowOf(result.webView).getLastLoadedUrl());

		result.findViewById(R.id.result_imageBtn_back).performClick();
		assertTrue(result.isFinishing());
		ResultActivity second = Robolectric.buildActivity(ResultActivity.class,
				new Intent(capture, ResultActivity.class).putExtra("url", LINK)).setup().get();
		// As in the scanner, back closes the page on key up.
		second.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(second.isFinishing());
	}
}
