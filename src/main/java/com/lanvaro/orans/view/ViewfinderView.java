/*
 * Overlay drawn above the camera preview: it shades everything outside CameraManager's framing
 * rectangle and draws a dot for each candidate point added since the last draw. The point list is
 * guarded by its own lock and refreshed with postInvalidate, so points can be added from outside
 * the UI thread. onDraw clears the list after drawing, so each point shows for one draw.
 */
package com.lanvaro.orans.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.lanvaro.orans.R;
import com.lanvaro.orans.qrcode.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖在相机预览上的取景框：框外变暗，并标出可能的定位点
 */
public final class ViewfinderView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int resultPointColor;
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = context.getResources().getColor(R.color.viewfinder_mask);
		resultPointColor = context.getResources().getColor(R.color.possible_result_points);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect frame = CameraManager.get().getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setColor(maskColor);
		// Four rectangles cover the areas above, left of, right of and below the frame, leaving
		// the frame itself clear.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(resultPointColor);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				// Point coordinates are offset by the frame's top-left corner, treating them as
				// relative to the cropped area.
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
			}
			possibleResultPoints.clear();
		}
	}

	public void drawViewfinder() {
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}
}
