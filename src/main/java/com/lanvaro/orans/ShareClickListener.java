/*
 * Opens the mall activity's share dialog when the share button is clicked.
 */
package com.lanvaro.orans;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
	
	final MallActivity activity;
	ShareClickListener(MallActivity mallActivity){
		activity=mallActivity;
	}

	@Override
	public void onClick(View view) {
		activity.showShareDialog();
	}
}
