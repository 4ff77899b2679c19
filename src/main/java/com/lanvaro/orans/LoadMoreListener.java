/*
 * Connects ZrcListView's load-more trigger to SelectShopActivity, calling loadShops each time the
 * list scrolls to its end.
 */
package com.lanvaro.orans;

import com.lanvaro.orans.view.listview.widget.ZrcListView;

class LoadMoreListener implements ZrcListView.OnStartListener {
	final SelectShopActivity activity;

	LoadMoreListener(SelectShopActivity selectShopActivity) {
		activity = selectShopActivity;
	}

	@Override
	public void onStart() {
		activity.loadShops();
	}
}
