/*
 * Reacts to edits in the shop search box by resetting paging to page 1 and turning load-more back
 * on for the list.
 */
package com.lanvaro.orans;

import android.text.Editable;
import android.text.TextWatcher;

class ShopSearchWatcher implements TextWatcher {
	final SelectShopActivity activity;

	ShopSearchWatcher(SelectShopActivity selectShopActivity) {
		activity = selectShopActivity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 搜索词变化后从第一页重新加载
		activity.pageNo = 1;
		// startLoadMore also clears the loading flag, so the next scroll to the end can fire a
		// load; only an emptied box calls loadShops right away.
		activity.listView.startLoadMore();
		if (s.length() == 0) {
			activity.loadShops();
		}
	}
}
