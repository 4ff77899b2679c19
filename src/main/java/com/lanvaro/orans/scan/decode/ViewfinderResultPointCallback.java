/*
 * Forwards each candidate point that zxing reports while decoding to the ViewfinderView, which
 * stores it and schedules a redraw.
 */
package com.lanvaro.orans.scan.decode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.lanvaro.orans.view.ViewfinderView;

final class ViewfinderResultPointCallback implements ResultPointCallback {
	private final ViewfinderView viewfinderView;

	ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinderView.addPossibleResultPoint(point);
	}
}
