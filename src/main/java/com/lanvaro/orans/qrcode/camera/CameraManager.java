/*
 * Holds, for the whole process, the single Camera used by the scanner; init creates it once and
 * get fetches it. The expected order is init, openDriver with a surface, startPreview, then
 * repeated requestPreviewFrame and requestAutoFocus calls, and finally stopPreview or closeDriver.
 * The request methods do nothing unless the camera is open and previewing. Frames and focus
 * results reach callers through the shared PreviewCallback and AutoFocusCallback objects. The
 * framing rectangle is used both to draw the overlay and to crop frames for decoding.
 */
package com.lanvaro.orans.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * 管理扫描用的相机：打开关闭、预览、取帧与对焦，以及取景框的位置
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private final PreviewCallback previewCallback = new PreviewCallback();
	private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; later calls leave the existing manager as it is.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * 打开相机并把预览显示到指定的surface上
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open with no argument opens the first back-facing camera and returns null
			// when there is none, hence the check.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("没有可用的相机");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Clearing both callbacks' handlers means a frame or focus result that arrives after
			// stopping is not delivered.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 取下一帧预览，以 message 发给 handler，arg1、arg2 为宽高，obj 为数据
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewCallback.setHandler(handler, message);
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 对焦，完成后稍等再以 message 通知 handler
	 */
	public void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 屏幕中央的取景框（屏幕坐标）
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			// Computed once and cached. Example: a 1080x1920 screen gives side 1080*5/8 = 675,
			// left (1080-675)/2 = 202, top (1920-675)/2 = 622.
			int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
			int left = (metrics.widthPixels - side) / 2;
			int top = (metrics.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}

	/**
	 * 取预览帧中对应取景框的部分
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Rect frame = getFramingRect();
		// Scales the screen-space frame into preview coordinates; with a 1920x1080 preview on that
		// screen, left 202 becomes 202*1920/1080 = 359 and top 622 becomes 622*1080/1920 = 349.
		int left = frame.left * width / metrics.widthPixels;
		int top = frame.top * height / metrics.heightPixels;
		int right = frame.right * width / metrics.widthPixels;
		int bottom = frame.bottom * height / metrics.heightPixels;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}
}
