/*
 * When the beep finishes, rewinds the MediaPlayer to position 0 so the same prepared player can be
 * started again.
 */
package com.lanvaro.orans;

import android.media.MediaPlayer;

class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	final MipcaActivityCapture activity;

	BeepCompletionListener(MipcaActivityCapture captureActivity) {
		activity = captureActivity;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// 回到开头，下次扫描再播放
		mediaPlayer.seekTo(0);
	}
}
