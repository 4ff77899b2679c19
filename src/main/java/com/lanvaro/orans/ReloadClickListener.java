/*
 * Click handler for the error view's reload button; it reloads the mall WebView's current page.
 */
package com.lanvaro.orans;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final MallActivity activity;
	ReloadClickListener(MallActivity mallActivity){
		activity=mallActivity;
	}
	@Override
	public void onClick(View v) {
		activity.webView.reload();
	}
}
