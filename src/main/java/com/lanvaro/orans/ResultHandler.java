/*
 * Handler bound to a ResultActivity that overrides no message handling.
 */
package com.lanvaro.orans;

import android.os.Handler;

class ResultHandler extends Handler {
	final ResultActivity activity;

	ResultHandler(ResultActivity resultActivity) {
		activity = resultActivity;
	}
}
