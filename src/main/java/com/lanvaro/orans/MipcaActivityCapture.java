/*
 * Scans QR codes with the camera and opens an allowed result in ResultActivity. The camera opens
 * only once a preview surface exists: onResume opens it at once if a surface survived the pause,
 * and otherwise registers for surfaceCreated. initCamera then creates the CaptureHandler that
 * drives decoding. onPause stops that handler and closes the camera driver, and onDestroy stops
 * the inactivity timer and releases the beep player. Each decoded result arrives in handleDecode,
 * which beeps and vibrates, rejects empty or disallowed text, and otherwise forwards it and
 * finishes.
 */
package com.lanvaro.orans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.Toast;

import com.lanvaro.orans.qrcode.camera.CameraManager;
import com.lanvaro.orans.scan.decode.CaptureHandler;
import com.lanvaro.orans.scan.decode.InactivityTimer;
import com.lanvaro.orans.util.AppUtils;
import com.lanvaro.orans.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描的Activity
 * 
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback {

	/**
	 * Null while the camera is closed. It is created in initCamera and cleared in onPause, so
	 * getHandler can return null.
	 */
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to decide whether
	 * the camera can open immediately.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	private boolean playBeep;
	/**
	 * MediaPlayer volume runs from 0.0 to 1.0, so the beep plays at a tenth of full stream volume
	 * on both channels.
	 */
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private Button returnButton;

	private final MediaPlayer.OnCompletionListener beepListener = new BeepCompletionListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_qr);
		// 初始化 CameraManager
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		returnButton = (Button) findViewById(R.id.qr_btn_return);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		initListeners();
	}

	private void initListeners() {
		returnButton.setOnClickListener(new BackClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// activity在paused时但不会stopped,因此surface仍旧存在；
			// surfaceCreated()不会调用，因此在这里初始化camera
			initCamera(surfaceHolder);
		} else {
			// 等待surface创建后再初始化camera
			surfaceHolder.addCallback(this);
			// Older Android versions need this surface type for a camera preview; newer ones
			// ignore it.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Reset on each resume. initCamera passes them into any new CaptureHandler.
		decodeFormats = null;
		characterSet = null;
		playBeep = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// In silent or vibrate ringer mode the beep is skipped, but vibration still happens.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Creates the player only when beeping is allowed and no player exists yet, so repeated
		// resumes reuse it.
		initBeep();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Decoding is stopped before the camera driver closes. Nulling the handler makes the
			// next initCamera build a fresh one.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (beepPlayer != null) {
			// Released and nulled so playBeepAndVibrate no longer touches it.
			beepPlayer.release();
			beepPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * 处理扫描的结果bitmap
	 * 
	 * @param result
	 *            zxing读取到的结果
	 * @param barcode
	 *            zxing扫描得到的位图
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String resultUrl = result.getText();
		// An empty result only shows a toast; the screen stays open.
		if (resultUrl.equals("")) {
			Toast.makeText(MipcaActivityCapture.this, "扫描失败", Toast.LENGTH_SHORT).show();
		} else if (!AppUtils.isResultAllowed(this, resultUrl)) {
			Toast.makeText(MipcaActivityCapture.this, "未经允许的结果", Toast.LENGTH_SHORT).show();
		} else {
			Intent resultIntent = new Intent(MipcaActivityCapture.this, ResultActivity.class);
			Bundle bundle = new Bundle();
			// ResultActivity.readUrl reads this same "url" key back.
			bundle.putString("url", resultUrl);
			resultIntent.putExtras(bundle);
			startActivity(resultIntent);
			// Finishing keeps the scanner out of the back stack behind the result page.
			finish();
		}
	}

	/**
	 * 初始化 相机
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// An IOException or RuntimeException from opening the camera shows a toast and returns
		// before any CaptureHandler is created.
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(MipcaActivityCapture.this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(MipcaActivityCapture.this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}
		// Reuses an existing handler; a new one is built only after onPause has cleared it.
		if (handler == null) {
			handler = new CaptureHandler(MipcaActivityCapture.this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps the camera from being opened twice when onResume has already opened it
		// on this surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for a new surface.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * 初始化 音乐
	 */
	private void initBeep() {
		if (playBeep && beepPlayer == null) {
			// 调到音乐模式（非静音、振动状态下）
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				// The descriptor is closed once the player holds the data source.
				file.close();
				beepPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				beepPlayer.prepare();
			} catch (IOException e) {
				// A failed setup leaves beepPlayer null, so playBeepAndVibrate skips the sound.
				beepPlayer = null;
			}
		}
	}

	/**
	 * 播放 提示声音 并 振动
	 */
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200L);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns true for every key, so key-up events are consumed here.
		return true;
	}

}
