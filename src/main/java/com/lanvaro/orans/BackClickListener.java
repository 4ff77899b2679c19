/*
 * Click listener that closes the scan screen by finishing the MipcaActivityCapture it was given.
 */
package com.lanvaro.orans;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final MipcaActivityCapture activity;

	BackClickListener(MipcaActivityCapture captureActivity) {
		activity = captureActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
