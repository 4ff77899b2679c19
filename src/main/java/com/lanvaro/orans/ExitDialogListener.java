/*
 * Positive-button handler for the exit dialog that MallActivity shows: clicking it finishes the
 * mall activity and closes the screen.
 */
package com.lanvaro.orans;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {
	final MallActivity activity;
	
	ExitDialogListener(MallActivity mallActivity){
		activity=mallActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
