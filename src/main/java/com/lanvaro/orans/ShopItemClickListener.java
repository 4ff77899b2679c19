/*
 * When a shop row is tapped, stores that shop's url through SelectShopActivity, marks the app as
 * past its first run and closes the picker.
 */
package com.lanvaro.orans;

import android.view.View;
import android.widget.AdapterView;

class ShopItemClickListener implements AdapterView.OnItemClickListener {
	final SelectShopActivity activity;

	ShopItemClickListener(SelectShopActivity selectShopActivity) {
		activity = selectShopActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the adapter holds only ShopItem objects.
		SelectShopActivity.ShopItem shop = (SelectShopActivity.ShopItem) parent.getItemAtPosition(position);
		activity.saveShopUrl(shop.url);
		activity.markNotFirstRun();
		activity.finish();
	}
}
