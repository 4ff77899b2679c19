/*
 * Handles both buttons of the update dialog. The positive button starts DownloadUpdateService with
 * the apk address in the "url" extra, and either button then moves on through goToMain.
 */
package com.lanvaro.orans;

import android.content.DialogInterface;
import android.content.Intent;

import com.lanvaro.orans.service.DownloadUpdateService;

class UpdateDialogListener implements DialogInterface.OnClickListener {
	final WelcomeActivity activity;
	final String apkUrl;

	UpdateDialogListener(WelcomeActivity welcomeActivity, String url) {
		activity = welcomeActivity;
		apkUrl = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 选择更新时在后台下载新版本
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startService(new Intent(activity, DownloadUpdateService.class).putExtra("url", apkUrl));
		}
		activity.goToMain();
	}
}
