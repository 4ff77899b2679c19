/*
 * Button handler for a MallActivity dialog that only dismisses the dialog and leaves the activity
 * running.
 */
package com.lanvaro.orans;

import android.content.DialogInterface;

class ExitCancelListener implements DialogInterface.OnClickListener {
	final MallActivity activity;

	ExitCancelListener(MallActivity mallActivity) {
		activity = mallActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
