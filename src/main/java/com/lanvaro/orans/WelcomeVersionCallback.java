/*
 * Turns VersionChecker results into welcome-screen behaviour. A newer version shows an update
 * dialog whose two buttons share one UpdateDialogListener. No newer version, or a failed check,
 * goes straight to goToMain.
 */
package com.lanvaro.orans;

import android.app.AlertDialog;

import com.lanvaro.orans.util.VersionChecker;

class WelcomeVersionCallback implements VersionChecker.Callback {
	final WelcomeActivity activity;

	WelcomeVersionCallback(WelcomeActivity welcomeActivity) {
		activity = welcomeActivity;
	}

	@Override
	public void onNewVersion(String versionName, String apkUrl) {
		UpdateDialogListener listener = new UpdateDialogListener(activity, apkUrl);
		new AlertDialog.Builder(activity).setTitle("版本更新").setMessage("发现新版本 V" + versionName + "，是否更新？")
				.setPositiveButton("更新", listener)
				.setNegativeButton("以后再说", listener).show();
	}

	@Override
	public void onNoNewVersion() {
		activity.goToMain();
	}
}
