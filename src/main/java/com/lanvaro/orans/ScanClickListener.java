/*
 * Opens the QR scanning screen when the mall's scan button is clicked. The scanner opens
 * ResultActivity itself instead of returning a result.
 */
package com.lanvaro.orans;

import android.content.Intent;
import android.view.View;

class ScanClickListener implements View.OnClickListener {
	final MallActivity activity;
	ScanClickListener(MallActivity mallActivity){
		activity=mallActivity;
	}
	
	@Override
	public void onClick(View v) {
		// 跳转到扫描二维码界面
		activity.startActivity(new Intent(activity,
				MipcaActivityCapture.class));
	}
}
