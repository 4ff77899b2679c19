/*
 * Closes the given activity when a dialog is cancelled, when any dialog button is clicked, or when
 * posted as a Runnable; all three paths go through run().
 */
package com.lanvaro.orans.scan.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener used to exit the app in a few cases.
 */
public final class FinishListener implements
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		Runnable {

	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	@Override
	public void run() {
		activity.finish();
	}

}
