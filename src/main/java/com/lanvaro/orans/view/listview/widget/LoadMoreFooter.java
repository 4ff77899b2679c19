/*
 * Centered loading text used as ZrcListView's footer, padded by 12 dp on each side; e.g. density
 * 2.0 gives 24 px of padding.
 */
package com.lanvaro.orans.view.listview.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 列表底部“加载中…”的视图
 */
public class LoadMoreFooter extends TextView {

	public LoadMoreFooter(Context context) {
		super(context);
		setText("加载中…");
		setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
	}

	public void setColor(int color) {
		setTextColor(color);
	}
}
